package com.cynetra.bshow.activity;

import android.content.DialogInterface;

final class SettingsDismissClickListener implements android.content.DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsDismissClickListener(SettingsActivity settingsactivity) {
        activity = settingsactivity;
    }

    /**
     * Only closes the dialog; the held activity reference is not used.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
    }
}
