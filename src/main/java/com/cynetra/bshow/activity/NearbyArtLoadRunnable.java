/*
 * Background job that loads arts near a given latitude and longitude for the logged-in user into
 * NearbyArtInfoActivity and reports completion on httpFinishedHandler.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class NearbyArtLoadRunnable implements Runnable {
    final NearbyArtInfoActivity activity;
    final double latitude;
    /**
     * Coordinates are primitive copies taken when the task is built, so a newer location fix
     * during the request does not change what is sent.
     */
    final double longitude;

    NearbyArtLoadRunnable(NearbyArtInfoActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Loads the arts near the fix for the current user into artListResponse. Sends message 1 on
     * success and 0 on any exception.
     */
    public final void run() {
        try {
            activity.artListResponse = BaoShowApi.getNearbyArtList((BaoShowApplication) activity.getApplication(), AppManager.currentUser.getUserId(), latitude, longitude);
            if (activity.httpFinishedHandler != null)
                activity.httpFinishedHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            // Every exception type ends in the same message 0, so the handler cannot tell causes
            // apart.
            exception.printStackTrace();
            if (activity.httpFinishedHandler != null)
                activity.httpFinishedHandler.sendEmptyMessage(0);
        }
    }
}
