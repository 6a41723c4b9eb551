package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class ArtInfoLoadTask implements Runnable {
    final ArtInfoActivity activity;
    final String name;
    final int pageIndex;
    final int pageSize;

    ArtInfoLoadTask(ArtInfoActivity artinfoactivity, String s, int i, int j) {
        activity = artinfoactivity;
        name = s;
        pageIndex = i;
        pageSize = j;
    }

    /**
     * Calls favorArt with name, pageIndex and pageSize and stores the reply in favorResponse.
     * Sends message 2 on success and 0 on any exception, when a handler exists.
     */
    public final void run() {
        try {
            activity.mFavorResponse = BaoShowApi.favorArt((BaoShowApplication) activity.getApplication(), name, pageIndex, pageSize);
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(0);
        }
    }
}
