package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class RegisterSubmitTask implements Runnable {
    final RegisterActivity activity;
    final String text;

    RegisterSubmitTask(RegisterActivity registeractivity, String s) {
        activity = registeractivity;
        text = s;
    }

    /**
     * Registers using the user ID, password and device token from loginUser plus text. Sends
     * message 2 on success and 0 on failure. A null loginUser throws inside the try and also
     * yields 0.
     */
    public final void run() {
        try {
            activity.registerResult = BaoShowApi.register((BaoShowApplication) activity.getApplication(), activity.loginUser.getUserId(), activity.loginUser.getPassword(), text, activity.loginUser.getDeviceToken());
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(0);
        }
    }
}
