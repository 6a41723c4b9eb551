/*
 * Fetches the current user's baby list into listResponse, then sends message 1 to the activity's
 * handler, or 0 if anything throws. Both sends are skipped when the handler is null.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class BabyListLoadTask implements Runnable {
    final BabyListActivity activity;

    BabyListLoadTask(BabyListActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            // A null AppManager.currentUser throws here inside the try and is reported as message
            // 0.
            activity.listResponse = BaoShowApi.getBabyList((BaoShowApplication) activity.getApplication(), AppManager.currentUser.getUserId());
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(0);
        }
    }
}
