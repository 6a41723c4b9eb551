package com.cynetra.bshow.activity;

import android.os.Looper;

import java.util.TimerTask;

/**
 * 作品信息获取定时任务
 *
 */
final class NearbyArtInfoTask extends TimerTask {
    /**
     * The timer thread has no Looper, so one is prepared before loading. loop() then keeps this
     * timer thread busy, which delays later tasks on the same Timer.
     */
    final NearbyArtInfoActivity activity;
    
    NearbyArtInfoTask(NearbyArtInfoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        activity.locationHelper.requestLocation();
        Looper.prepare();
        activity.checkLocationTimeout();
        Looper.loop();
    }
}
