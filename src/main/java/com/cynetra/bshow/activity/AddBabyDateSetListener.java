/*
 * Turns the date picked in a date dialog into a year-month-day string for the add-baby screen. In
 * edit mode it submits the whole baby record at once with only the birthday replaced. Otherwise it
 * shows the date and stores it on the activity's babyInfo.
 */
package com.cynetra.bshow.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.cynetra.bshow.app.AppLog;

final class AddBabyDateSetListener implements DatePickerDialog.OnDateSetListener {
    final AddBabyActivity activity;

    AddBabyDateSetListener(AddBabyActivity activity) {
        this.activity = activity;
    }

    public final void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker month is zero-based, hence month + 1. Month and day are padded to two digits,
        // so month 0 and day 5 give "-01-05" after the year.
        String birthday = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1)) + "-" + (day >= 10 ? "" + day : "0" + day);
        AppLog.log("AddBabyActivity", "newBirthday=" + birthday);
        // The edit branch sends every other field unchanged from babyInfo and does not update
        // babyInfo's birthday itself.
        if (activity.operateType == AddBabyActivity.OPERATION_TYPE_EDIT) {
            if (activity.progressDialog != null)
                activity.progressDialog.show();
            // 102 goes into pendingAction before the submit. The sex listener uses 101 for the
            // same submitBabyInfo call, so the value tells the two edits apart.
            activity.pendingAction = 102;
            activity.submitBabyInfo(activity.babyInfo.getUserId(), activity.babyInfo.getBabyId(), activity.babyInfo.getName(), birthday, activity.babyInfo.getSex(), activity.babyInfo.getHeadPath());
        } else {
            activity.birthdayText.setText(birthday);
            activity.babyInfo.setBirthday(birthday);
        }
    }
}
