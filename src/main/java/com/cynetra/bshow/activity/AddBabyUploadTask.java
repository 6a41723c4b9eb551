/*
 * Uploads the baby's head image at headPath and stores the result in uploadHeadResult. It then
 * signals httpHandler with RECEIVE_UPLOAD_HEAD_FINISHED, or with message 0 if anything throws.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class AddBabyUploadTask implements Runnable {
    final AddBabyActivity activity;

    AddBabyUploadTask(AddBabyActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        try {
            activity.uploadHeadResult = BaoShowApi.uploadBabyHead((BaoShowApplication) activity.getApplication(), activity.babyInfo, activity.headPath);
            // The result is assigned before the message is sent, so the handler can read it.
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(AddBabyActivity.RECEIVE_UPLOAD_HEAD_FINISHED);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
