package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class TelephoneLoginTask implements Runnable {
    final TelephoneLoginActivity activity;

    TelephoneLoginTask(TelephoneLoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Phone login sends empty strings for nickname, user name, access token, expire in and expire time.
     * Only the ID, phone, login type, password, user head data and device token come from loginUser.
     * Sends message 1 on success and 0 on failure.
     */
    public final void run() {
        try {
            activity.loginResult = BaoShowApi.login((BaoShowApplication) activity.getApplication(), activity.loginUser.getUserId(), activity.loginUser.getPhone(), activity.loginUser.getLoginType(), "", "", "", activity.loginUser.getPassword(), "", "", activity.loginUser.getUserHeadData(), activity.loginUser.getDeviceToken());
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(0);
        }
    }
}
