/*
 * Handles the sex picked in a selection dialog, where which is the item index. In edit mode the
 * full baby record is submitted at once with only the sex changed and pendingAction set to 101.
 * Otherwise the matching label from menu_select_dialog_sex is shown and the index is stored on
 * babyInfo.
 */
package com.cynetra.bshow.activity;

import android.content.DialogInterface;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;

final class AddBabySexDialogListener implements DialogInterface.OnClickListener {
    final AddBabyActivity activity;

    AddBabySexDialogListener(AddBabyActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        AppLog.log("AddBabyActivity", "newSex=" + which);
        if (activity.operateType == AddBabyActivity.OPERATION_TYPE_EDIT) {
            if (activity.progressDialog != null)
                activity.progressDialog.show();
            activity.pendingAction = 101;
            activity.submitBabyInfo(activity.babyInfo.getUserId(), activity.babyInfo.getBabyId(), activity.babyInfo.getName(), activity.babyInfo.getBirthday(), which, activity.babyInfo.getHeadPath());
        } else {
            // Indexes 0 and 1 each pick their own label, and any other index, such as 2, falls
            // through to the third entry.
            if (which == 0)
                activity.sexText.setText(activity.getResources().getTextArray(R.array.menu_select_dialog_sex)[0]);
            else
            if (which == 1)
                activity.sexText.setText(activity.getResources().getTextArray(R.array.menu_select_dialog_sex)[1]);
            else
                activity.sexText.setText(activity.getResources().getTextArray(R.array.menu_select_dialog_sex)[2]);
            // The raw dialog index is stored, not the label text.
            activity.babyInfo.setSex(which);
        }
    }
}
