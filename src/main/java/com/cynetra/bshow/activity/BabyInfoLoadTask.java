package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class BabyInfoLoadTask implements Runnable {
    final BabyInfoActivity activity;
    final String name;
    final int type;

    BabyInfoLoadTask(BabyInfoActivity babyinfoactivity, String s, int i) {
        activity = babyinfoactivity;
        name = s;
        type = i;
    }

    /**
     * Loads baby info by name and type into mBabyInfoResponse. Sends message 1 on success and 0 on
     * any exception, when a handler is present.
     */
    public final void run() {
        try {
            activity.mBabyInfoResponse = BaoShowApi.getBabyInfo((BaoShowApplication) activity.getApplication(), name, type);
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(0);
        }
    }
}
