package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class RegisterSubmitTask implements Runnable {
    final RegisterActivity activity;
    final String verifyCode;

    RegisterSubmitTask(RegisterActivity activity, String verifyCode) {
        this.activity = activity;
        this.verifyCode = verifyCode;
    }

    /**
     * Registers using the user ID, password and device token from loginUser plus verifyCode. Sends
     * message 2 on success and 0 on failure. A null loginUser throws inside the try and also
     * yields 0.
     */
    public final void run() {
        try {
            activity.registerResult = BaoShowApi.register((BaoShowApplication) activity.getApplication(), activity.loginUser.getUserId(), activity.loginUser.getPassword(), verifyCode, activity.loginUser.getDeviceToken());
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(0);
        }
    }
}
