package com.cynetra.bshow.activity;

import android.content.DialogInterface;

import com.cynetra.bshow.model.BabyInfo;

final class BabyListDeleteListener implements android.content.DialogInterface.OnClickListener {
    final BabyListActivity activity;
    final BabyInfo baby;

    BabyListDeleteListener(BabyListActivity babylistactivity, BabyInfo babyinfo) {
        activity = babylistactivity;
        baby = babyinfo;
    }

    /**
     * Dismisses the dialog before deleting. The baby captured at construction decides which ID is
     * deleted.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.deleteBaby(baby.getBabyId());
    }
}
