package com.cynetra.bshow.activity;

import java.util.TimerTask;

final class PubArtTimeoutTask extends TimerTask {
    final PubArtActivity activity;

    PubArtTimeoutTask(PubArtActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the Timer thread and returns, leaving the thread free; nothing handleLocationTimeout
     * calls needs a Looper on this thread.
     */
    public final void run() {
        activity.locationHelper.stop();
        activity.handleLocationTimeout();
    }
}
