package com.cynetra.bshow.activity;

import android.content.DialogInterface;

import com.cynetra.bshow.app.AppManager;

final class SettingsClearCacheClickListener implements android.content.DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsClearCacheClickListener(SettingsActivity settingsactivity) {
        activity = settingsactivity;
    }

    /**
     * Dismisses the dialog first, then clears the cache on the calling thread. The activity is not
     * finished here.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        AppManager.clearCache();
    }
}
