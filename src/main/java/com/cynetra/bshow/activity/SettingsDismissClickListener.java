/*
 * Dialog button listener that only dismisses the clicked dialog, whichever button index it
 * receives.
 */
package com.cynetra.bshow.activity;

import android.content.DialogInterface;

final class SettingsDismissClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsDismissClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
