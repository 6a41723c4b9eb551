/*
 * Handles a tap on a baby in a selection dialog by opening AddBabyActivity in edit mode with that
 * baby's entry from AppManager.babyList.
 */
package com.cynetra.bshow.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.cynetra.bshow.app.AppManager;

/**
 * 选择宝贝监听事件
 *
 */
final class BabySelectListener implements DialogInterface.OnClickListener {
    final ProductsTabActivity activity;      // 我的宝贝Activity
    
    BabySelectListener(ProductsTabActivity  activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // 编辑所选宝贝信息
        if (item >= 0 && item < AppManager.babyList.size()) {
            // 进入添加宝贝Activity
            Intent intent = new Intent(activity, AddBabyActivity.class);
            // The bounds check means an item index outside babyList's current size opens nothing;
            // otherwise the extras mark the edit operation and carry the chosen entry.
            intent.putExtra("OperateType", AddBabyActivity.OPERATION_TYPE_EDIT); 
            intent.putExtra("BabyInfo", AppManager.babyList.get(item));
            activity.startActivity(intent);
        }
    }
}
