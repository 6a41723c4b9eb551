/*
 * Click listener that closes the dialog given at construction whenever the view it is attached to
 * is clicked.
 */
package com.cynetra.bshow.activity;

import android.app.Dialog;
import android.view.View;

/**
 * 关闭对话框动作
 *
 */
final class DialogDismissListener implements View.OnClickListener {
    final ProductsTabActivity activity;      // 我的宝贝Activity
    final Dialog dialog;             // 对话框
    
    DialogDismissListener(ProductsTabActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
