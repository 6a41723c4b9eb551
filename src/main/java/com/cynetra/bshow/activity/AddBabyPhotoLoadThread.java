package com.cynetra.bshow.activity;

import android.graphics.Bitmap;

import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

final class AddBabyPhotoLoadThread extends Thread {
    final AddBabyActivity activity;

    AddBabyPhotoLoadThread(AddBabyActivity addbabyactivity) {
        activity = addbabyactivity;
    }

    /**
     * Runs off the UI thread. An empty headPath skips loading and passes null, so
     * updateImageView must accept null.
     */
    public final void run() {
        Object obj = null;
        AppLog.log("AddBabyActivity", (new StringBuilder()).append("theLarge=").append(activity.headPath).toString());
        if (!StringUtils.isEmpty(activity.headPath))
            obj = ImageLoader.loadBitmap(activity.headPath);
        activity.updateImageView(((Bitmap) (obj)));
    }
}
