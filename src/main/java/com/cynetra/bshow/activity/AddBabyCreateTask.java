/*
 * Background job that creates a baby record on the server from the activity's babyInfo, stores the
 * reply on the activity and tells the activity's handler the outcome by message.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class AddBabyCreateTask implements Runnable {
    final AddBabyActivity activity;

    AddBabyCreateTask(AddBabyActivity activity) {
        this.activity = activity;
    }

    /**
     * Creates the baby on the server from babyInfo and stores the reply in addBabyResult. Sends
     * message 1 on success and 0 if anything throws.
     */
    public final void run() {
        try {
            // The result field is assigned before the message is sent, so the handler finds the
            // new reply when it handles the success message.
            activity.addBabyResult = BaoShowApi.createBaby((BaoShowApplication) activity.getApplication(), activity.babyInfo);
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(AddBabyActivity.RECEIVE_ADD_BABY_SUCCESS);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
