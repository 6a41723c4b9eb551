/*
 * Background job that logs a third-party platform user in with the server, using fields already
 * set on loginUser, stores loginResponse and reports the result to LoginActivity's handler.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class LoginTask implements Runnable {
    final LoginActivity activity;

    LoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Third-party login sends the platform's uid, login type, screen name, access token, avatar URL
     * and device token from loginUser, and empty strings for phone, password and expiry.
     * Sends message 1 on success and 0 on failure.
     */
    public final void run() {
        try {
            // loginUser must be filled before the task starts, because every value is read from it
            // here; a null loginUser throws and yields message 0.
            activity.loginResponse = BaoShowApi.login((BaoShowApplication) activity.getApplication(), activity.loginUser.getUserId(), "", activity.loginUser.getLoginType(), activity.loginUser.getNickName(), activity.loginUser.getScreenName(), activity.loginUser.getAccessToken(), "", "", "", activity.loginUser.getAvatarUrl(), activity.loginUser.getDeviceToken());
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(0);
        }
    }
}
