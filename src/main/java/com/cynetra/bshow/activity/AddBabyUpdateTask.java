/*
 * Background job that sends an edited BabyInfo to the server, keeps the reply on the activity and
 * reports success or failure through the activity's handler.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.BabyInfo;

final class AddBabyUpdateTask implements Runnable {
    final AddBabyActivity activity;
    /**
     * The info to send, fixed when the task is built rather than read from the activity when the
     * task runs.
     */
    final BabyInfo info;

    AddBabyUpdateTask(AddBabyActivity activity, BabyInfo info) {
        this.activity = activity;
        this.info = info;
    }

    /**
     * Sends the edited info to the server and stores the reply in updateBabyResult. Sends message
     * 2 on success and 0 on any exception, if the handler is set.
     */
    public final void run() {
        try {
            activity.updateBabyResult = BaoShowApi.updateBabyInfo((BaoShowApplication) activity.getApplication(), info);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(AddBabyActivity.RECEIVE_UPDATE_BABY_SUCCESS);
        } catch (Exception exception) {
            exception.printStackTrace();
            // Failure uses its own constant here, while the create task sends 0.
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(AddBabyActivity.RECEIVE_UPDATE_BABY_FAILED);
        }
    }
}
