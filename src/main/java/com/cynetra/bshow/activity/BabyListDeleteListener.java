/*
 * Dialog button listener that dismisses the dialog and then asks the baby list activity to delete
 * the baby it was built with, by that baby's ID.
 */
package com.cynetra.bshow.activity;

import android.content.DialogInterface;

import com.cynetra.bshow.model.BabyInfo;

final class BabyListDeleteListener implements DialogInterface.OnClickListener {
    final BabyListActivity activity;
    final BabyInfo baby;

    BabyListDeleteListener(BabyListActivity activity, BabyInfo baby) {
        this.activity = activity;
        this.baby = baby;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.deleteBaby(baby.getBabyId());
    }
}
