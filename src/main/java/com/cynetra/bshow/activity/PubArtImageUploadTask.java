package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;

final class PubArtImageUploadTask implements Runnable {
    final PubArtActivity activity;

    PubArtImageUploadTask(PubArtActivity artactivity) {
        activity = artactivity;
    }

    /**
     * Uploads the image at imagePath with uploadArt into publishResponse. Sends message 2 on
     * success and 0 on any exception.
     */
    public final void run() {
        try {
            PubArtActivity artactivity = activity;
            BaoShowApplication baoshowapplication = (BaoShowApplication) activity.getApplication();
            LoginUser loginuser = AppManager.currentUser;
            String s = activity.imagePath;
            String s1 = activity.imagePath;
            String s2;
            // The file name is the text after the last separator, so "/a/b/cover.jpg" gives
            // "cover.jpg". An empty path sends "". A path with no separator is used whole, because
            // lastIndexOf returns -1.
            if (StringUtils.isEmpty(s1))
                s2 = "";
            else
                s2 = s1.substring(1 + s1.lastIndexOf(File.separator));
            artactivity.publishResponse = BaoShowApi.uploadArt(baoshowapplication, loginuser, s, s2);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
