package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;

final class PubArtAudioUploadTask implements Runnable {
    final PubArtActivity activity;

    PubArtAudioUploadTask(PubArtActivity artactivity) {
        activity = artactivity;
    }

    /**
     * Uploads the audio at audioFilePath with uploadAudio into audioUploadResponse. Sends message
     * 3 on success and 0 on any exception.
     */
    public final void run() {
        try {
            PubArtActivity artactivity = activity;
            BaoShowApplication baoshowapplication = (BaoShowApplication) activity.getApplication();
            LoginUser loginuser = AppManager.currentUser;
            String s = activity.audioFilePath;
            String s1 = activity.audioFilePath;
            String s2;
            // The file name is the part after the last separator, so "/x/rec.amr" gives "rec.amr".
            // An empty path gives "", and a path with no separator is kept whole.
            if (StringUtils.isEmpty(s1))
                s2 = "";
            else
                s2 = s1.substring(1 + s1.lastIndexOf(File.separator));
            artactivity.audioUploadResponse = BaoShowApi.uploadAudio(baoshowapplication, loginuser, s, s2);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(3);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
