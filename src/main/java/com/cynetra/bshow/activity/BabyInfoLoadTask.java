package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class BabyInfoLoadTask implements Runnable {
    final BabyInfoActivity activity;
    final String userId;
    final int babyId;

    BabyInfoLoadTask(BabyInfoActivity activity, String userId, int babyId) {
        this.activity = activity;
        this.userId = userId;
        this.babyId = babyId;
    }

    /**
     * Loads baby info by userId and babyId into mBabyInfoResponse. Sends message 1 on success and 0 on
     * any exception, when a handler is present.
     */
    public final void run() {
        try {
            activity.mBabyInfoResponse = BaoShowApi.getBabyInfo((BaoShowApplication) activity.getApplication(), userId, babyId);
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(0);
        }
    }
}
