/*
 * View click listener that closes the dialog it was given when the view is tapped, with no other
 * effect.
 */
package com.cynetra.bshow.activity;

import android.app.Dialog;
import android.view.View;

final class BabyListDismissListener implements View.OnClickListener {
    final BabyListActivity activity;
    final Dialog dialog;

    BabyListDismissListener(BabyListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        dialog.dismiss();
    }
}
