/*
 * Background job that posts the prepared commentRequest to the server as a new comment and reports
 * the reply to SendCommentActivity.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class SendCommentCreateTask implements Runnable {
    final SendCommentActivity activity;

    SendCommentCreateTask(SendCommentActivity activity) {
        this.activity = activity;
    }

    /**
     * Creates the comment from commentRequest and stores the reply in publishResult. Sends message
     * 1 on success and 0 on any exception, only when a handler exists.
     */
    public final void run() {
        try {
            // The request object is sent as it stands when the task runs, so it must be complete
            // before the thread starts.
            activity.publishResult = BaoShowApi.createComment((BaoShowApplication) activity.getApplication(), activity.commentRequest);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
