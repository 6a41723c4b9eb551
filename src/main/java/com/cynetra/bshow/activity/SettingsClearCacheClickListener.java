/*
 * Dialog click handler in settings that closes the dialog and empties the image, audio and data
 * cache folders.
 */
package com.cynetra.bshow.activity;

import android.content.DialogInterface;

import com.cynetra.bshow.app.AppManager;

final class SettingsClearCacheClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsClearCacheClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses the dialog first, then clears the cache on the calling thread. The activity is not
     * finished here.
     */
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The cache folder paths in AppManager must be set before this runs.
        AppManager.clearCache();
    }
}
