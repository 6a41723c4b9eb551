/*
 * Background job that deletes one baby on the server by id, stores the reply on BabyListActivity
 * and reports the outcome to its handler.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class BabyListDeleteTask implements Runnable {
    final BabyListActivity activity;
    /**
     * Id of the baby to delete, fixed when the task is created.
     */
    final int babyId;

    BabyListDeleteTask(BabyListActivity activity, int babyId) {
        this.activity = activity;
        this.babyId = babyId;
    }

    /**
     * Deletes babyId on the server and stores deleteResponse. Sends message 2 on success and 0 on
     * any exception, while the list load uses 1.
     */
    public final void run() {
        try {
            // Assigned before signalling, so the handler reads this reply.
            activity.deleteResponse = BaoShowApi.deleteBaby((BaoShowApplication) activity.getApplication(), babyId);
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(0);
        }
    }
}
