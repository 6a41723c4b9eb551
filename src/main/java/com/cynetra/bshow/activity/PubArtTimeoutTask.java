package com.cynetra.bshow.activity;

import android.os.Looper;

import java.util.TimerTask;

final class PubArtTimeoutTask extends TimerTask {
    final PubArtActivity activity;

    PubArtTimeoutTask(PubArtActivity artactivity) {
        activity = artactivity;
    }

    /**
     * The Timer thread has no Looper, so one is prepared for handleLocationTimeout. loop() then blocks
     * this thread until the Looper quits.
     */
    public final void run() {
        activity.locationHelper.stop();
        Looper.prepare();
        activity.handleLocationTimeout();
        Looper.loop();
    }
}
