/*
 * Background job that uploads a recorded audio comment for an art, using ids from the pending
 * commentRequest, and reports the reply to SendCommentActivity's handler with message 2 or 0.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;

final class SendCommentAudioUploadTask implements Runnable {
    final SendCommentActivity activity;

    SendCommentAudioUploadTask(SendCommentActivity activity) {
        this.activity = activity;
    }

    /**
     * Uploads the comment audio under the request's user id and art id into commentResult. Sends message 2
     * on success and 0 on any exception.
     */
    public final void run() {
        try {
            BaoShowApplication application = (BaoShowApplication) activity.getApplication();
            // commentRequest must be set before the task starts; a null request throws here and
            // yields message 0.
            String userId = activity.commentRequest.getUserId();
            int artId = activity.commentRequest.getArtId();
            String audioFilePath = activity.audioFilePath;
            String audioFileName;
            // The name sent is the part after the last separator, so "/x/rec.amr" gives "rec.amr".
            // An empty audioFilePath sends "".
            if (StringUtils.isEmpty(audioFilePath))
                audioFileName = "";
            else
                audioFileName = audioFilePath.substring(1 + audioFilePath.lastIndexOf(File.separator));
            // The reply lands in commentResult, while the text comment uses publishResult and
            // message 1, so the handler can tell the two apart.
            activity.commentResult = BaoShowApi.uploadCommentAudio(application, userId, artId, audioFilePath, audioFileName);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
