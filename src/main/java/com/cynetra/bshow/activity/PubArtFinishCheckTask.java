/*
 * Timer job that posts message 4 to PubArtActivity's handler whenever the timer fires it, and does
 * nothing if the handler is gone.
 */
package com.cynetra.bshow.activity;

import java.util.TimerTask;

final class PubArtFinishCheckTask extends TimerTask {
    final PubArtActivity activity;

    PubArtFinishCheckTask(PubArtActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the Timer thread and only posts message 4, so the work happens on the handler's
     * thread.
     */
    public final void run() {
        if (activity.httpHandler != null)
            activity.httpHandler.sendEmptyMessage(4);
    }
}
