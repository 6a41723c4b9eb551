/*
 * Background job that uploads the recorded audio for a new art under the logged-in user, deriving
 * the file name from the path, and reports the reply to PubArtActivity's handler with message 3 or
 * 0.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;

final class PubArtAudioUploadTask implements Runnable {
    final PubArtActivity activity;

    PubArtAudioUploadTask(PubArtActivity activity) {
        this.activity = activity;
    }

    /**
     * Uploads the audio at audioFilePath with uploadAudio into audioUploadResponse. Sends message
     * 3 on success and 0 on any exception.
     */
    public final void run() {
        try {
            BaoShowApplication application = (BaoShowApplication) activity.getApplication();
            LoginUser user = AppManager.currentUser;
            // The path is read once when the task runs, so a later change on the activity does not
            // alter this upload.
            String audioFilePath = activity.audioFilePath;
            String audioFileName;
            // The file name is the part after the last separator, so "/x/rec.amr" gives "rec.amr".
            // An empty path gives "", and a path with no separator is kept whole.
            if (StringUtils.isEmpty(audioFilePath))
                audioFileName = "";
            else
                audioFileName = audioFilePath.substring(1 + audioFilePath.lastIndexOf(File.separator));
            // The full path and the derived name travel together, for example "/x/rec.amr" with
            // "rec.amr"; the whole LoginUser goes too, not only its id.
            activity.audioUploadResponse = BaoShowApi.uploadAudio(application, user, audioFilePath, audioFileName);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(3);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
