package com.cynetra.bshow.activity;

import android.graphics.Bitmap;

import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

final class AddBabyPhotoLoadThread extends Thread {
    final AddBabyActivity activity;

    AddBabyPhotoLoadThread(AddBabyActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs off the UI thread. An empty headPath skips loading and passes null, so
     * updateImageView must accept null.
     */
    public final void run() {
        Bitmap bitmap = null;
        AppLog.log("AddBabyActivity", "theLarge=" + activity.headPath);
        if (!StringUtils.isEmpty(activity.headPath))
            bitmap = ImageLoader.loadBitmap(activity.headPath);
        activity.updateImageView(bitmap);
    }
}
