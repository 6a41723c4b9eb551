/*
 * Background job that uploads the chosen image for a new art under the logged-in user, deriving
 * the file name from the path, and reports the reply to PubArtActivity's handler with message 2 or
 * 0.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;

final class PubArtImageUploadTask implements Runnable {
    final PubArtActivity activity;

    PubArtImageUploadTask(PubArtActivity activity) {
        this.activity = activity;
    }

    /**
     * Uploads the image at imagePath with uploadArt into publishResponse. Sends message 2 on
     * success and 0 on any exception.
     */
    public final void run() {
        try {
            BaoShowApplication application = (BaoShowApplication) activity.getApplication();
            LoginUser user = AppManager.currentUser;
            // The path is read from the activity when the task runs, not when it was created.
            String imagePath = activity.imagePath;
            String imageName;
            // The file name is the text after the last separator, so "/a/b/cover.jpg" gives
            // "cover.jpg". An empty path sends "". A path with no separator is used whole, because
            // lastIndexOf returns -1.
            if (StringUtils.isEmpty(imagePath))
                imageName = "";
            else
                imageName = imagePath.substring(1 + imagePath.lastIndexOf(File.separator));
            // The reply goes to publishResponse, while the audio upload uses audioUploadResponse
            // and message 3, so both uploads can report on the same handler.
            activity.publishResponse = BaoShowApi.uploadArt(application, user, imagePath, imageName);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
