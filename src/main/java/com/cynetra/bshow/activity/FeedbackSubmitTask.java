/*
 * Background job that submits feedback text for the logged-in user and hands the server's reply
 * back to FeedbackActivity through its handler.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class FeedbackSubmitTask implements Runnable {
    final FeedbackActivity activity;
    final String content;

    FeedbackSubmitTask(FeedbackActivity activity, String content) {
        this.activity = activity;
        this.content = content;
    }

    /**
     * Sends the feedback text for the current user into feedbackResponse. Sends message 1 on
     * success and 0 on any exception.
     */
    public final void run() {
        try {
            // currentUser is read on the worker thread when the task runs, not when it was
            // created; a user with an empty id still sends the request.
            activity.feedbackResponse = BaoShowApi.feedback((BaoShowApplication) activity.getApplication(), AppManager.currentUser.getUserId(), content);
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(0);
        }
    }
}
