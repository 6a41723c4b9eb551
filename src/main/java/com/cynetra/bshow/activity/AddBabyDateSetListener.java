package com.cynetra.bshow.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.cynetra.bshow.app.AppLog;

final class AddBabyDateSetListener implements android.app.DatePickerDialog.OnDateSetListener {
    final AddBabyActivity activity;

    AddBabyDateSetListener(AddBabyActivity addbabyactivity) {
        activity = addbabyactivity;
    }

    public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
        // The picker month is zero-based, hence j + 1. Month and day are padded to two digits, so
        // month 0 and day 5 give "-01-05" after the year.
        String s = (new StringBuilder()).append(i).append("-").append(j + 1 < 10 ? (new StringBuilder()).append("0").append(j + 1).toString() : (new StringBuilder()).append("").append(j + 1).toString()).append("-").append(k >= 10 ? (new StringBuilder()).append("").append(k).toString() : (new StringBuilder()).append("0").append(k).toString()).toString();
        AppLog.log("AddBabyActivity", (new StringBuilder()).append("newBirthday=").append(s).toString());
        // With operateType 1 the birthday is submitted at once with pendingAction 102. Otherwise
        // it is only kept in the label and babyInfo.
        if (activity.operateType == 1) {
            if (activity.progressDialog != null)
                activity.progressDialog.show();
            activity.pendingAction = 102;
            activity.submitBabyInfo(activity.babyInfo.getUserId(), activity.babyInfo.getBabyId(), activity.babyInfo.getName(), s, activity.babyInfo.getSex(), activity.babyInfo.getHeadPath());
        } else {
            activity.birthdayText.setText(s);
            activity.babyInfo.setBirthday(s);
        }
    }
}
