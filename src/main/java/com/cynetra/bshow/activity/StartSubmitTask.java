/*
 * Logs in with the fields of the LoginUser it was given. The response is stored in the activity's
 * response field before message 1 goes to httpHandler. Any exception instead sends 0, and both
 * sends are skipped when the handler is null.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.LoginUser;

final class StartSubmitTask implements Runnable {
    final StartActivity activity;
    final LoginUser info;

    StartSubmitTask(StartActivity activity, LoginUser info) {
        this.activity = activity;
        this.info = info;
    }

    /**
     * A null info throws inside the try, so it also ends in message 0.
     */
    public final void run() {
        try {
            // ExpireIn and ExpireTime are numbers sent as strings, so 2 becomes "2".
            activity.response = BaoShowApi.login((BaoShowApplication) activity.getApplication(), info.getUserId(), info.getPhone(), info.getLoginType(), info.getNickname(), info.getUserName(), info.getAccessToken(), info.getPassword(), String.valueOf(info.getExpireIn()), String.valueOf(info.getExpireTime()), info.getUserHeadData(), info.getDeviceToken());
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
