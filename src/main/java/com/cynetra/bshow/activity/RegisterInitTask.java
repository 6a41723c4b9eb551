package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class RegisterInitTask implements Runnable {
    final RegisterActivity activity;

    RegisterInitTask(RegisterActivity registeractivity) {
        activity = registeractivity;
    }

    /**
     * Fetches a verification code into verifyResult, then sends message 1. On failure only the
     * stack trace is printed and no message reaches the handler.
     */
    public final void run() {
        try {
            activity.verifyResult = BaoShowApi.getVerifyCode((BaoShowApplication) activity.getApplication());
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
