/*
 * Background job that asks the server for a verification code and hands the reply to
 * RegisterActivity through verifyResult and its handler.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class RegisterVerifyCodeTask implements Runnable {
    final RegisterActivity activity;

    RegisterVerifyCodeTask(RegisterActivity activity) {
        this.activity = activity;
    }

    /**
     * Fetches a verification code into verifyResult, then sends message 1; on failure message 0.
     */
    public final void run() {
        try {
            // No phone number or user is passed; the request carries only the application.
            activity.verifyResult = BaoShowApi.getVerifyCode((BaoShowApplication) activity.getApplication());
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.handler != null)
                activity.handler.sendEmptyMessage(0);
        }
    }
}
