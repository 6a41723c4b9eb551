/*
 * Timer job that asks the activity's location helper for a fresh fix and then has the activity
 * check whether locating has timed out.
 */
package com.cynetra.bshow.activity;

import java.util.TimerTask;

/**
 * 作品信息获取定时任务
 *
 */
final class NearbyArtTimeoutTask extends TimerTask {
    /**
     * Runs on the timer thread and returns, so later tasks on the same Timer run too; nothing it
     * calls needs a Looper on this thread.
     */
    final NearbyArtInfoActivity activity;
    
    NearbyArtTimeoutTask(NearbyArtInfoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.locationHelper.requestLocation();
        activity.checkLocationTimeout();
    }
}
