package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;

final class SendCommentAudioUploadTask implements Runnable {
    final SendCommentActivity activity;

    SendCommentAudioUploadTask(SendCommentActivity sendcommentactivity) {
        activity = sendcommentactivity;
    }

    /**
     * Uploads the comment audio under the request's user id and art id into commentResult. Sends message 2
     * on success and 0 on any exception.
     */
    public final void run() {
        try {
            SendCommentActivity sendcommentactivity = activity;
            BaoShowApplication baoshowapplication = (BaoShowApplication) activity.getApplication();
            String s = activity.commentRequest.getUserId();
            int i = activity.commentRequest.getArtId();
            String s1 = activity.audioFileName;
            String s2 = activity.audioFileName;
            String s3;
            // The name sent is the part after the last separator, so "/x/rec.amr" gives "rec.amr".
            // An empty audioFileName sends "".
            if (StringUtils.isEmpty(s2))
                s3 = "";
            else
                s3 = s2.substring(1 + s2.lastIndexOf(File.separator));
            sendcommentactivity.commentResult = BaoShowApi.uploadCommentAudio(baoshowapplication, s, i, s1, s3);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
