/*
 * Loads the full article list for the current user into data, then sends message 1 to httpHandler,
 * or 0 if the call throws.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class SquareTabLoadTask implements Runnable {
    final SquareTabActivity activity;

    SquareTabLoadTask(SquareTabActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // A null AppManager.currentUser throws here and is reported as message 0.
            activity.data = BaoShowApi.getAllArtList((BaoShowApplication) activity.getApplication(), AppManager.currentUser.getUserId());
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
