/*
 * Opens AddBabyActivity in edit mode for the baby whose avatar was tapped in BabyListAdapter,
 * passing the BabyInfo stored as the avatar's tag.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.AddBabyActivity;
import com.cynetra.bshow.model.BabyInfo;

final class BabyItemClickListener implements View.OnClickListener {

    final BabyListAdapter adapter;

    BabyItemClickListener(BabyListAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        BabyInfo babyInfo = (BabyInfo) v.getTag();
        Intent intent = new Intent(adapter.activity, AddBabyActivity.class);
        intent.putExtra("OperateType", AddBabyActivity.OPERATION_TYPE_EDIT);
        intent.putExtra("BabyInfo", babyInfo);
        // Started for a result with request code 0, so the hosting activity's onActivityResult
        // receives the outcome of the edit.
        adapter.activity.startActivityForResult(intent, 0);
    }
}
