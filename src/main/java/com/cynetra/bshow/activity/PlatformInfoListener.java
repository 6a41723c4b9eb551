/*
 * Callback for the social SDK's user-info request that forwards the platform's user data to
 * LoginActivity's handler, or signals failure.
 */
package com.cynetra.bshow.activity;

import android.os.Message;

import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

final class PlatformInfoListener implements SocializeListeners.UMDataListener {
    final LoginActivity activity;

    PlatformInfoListener(LoginActivity activity) {
        this.activity = activity;
    }

    public final void onStart() {
    }

    /**
     * Status 200 with user info sends message 2 carrying the info map; anything else sends 0.
     */
    public final void onComplete(int status, Map<String, Object> info) {
        // With no handler the result is dropped.
        if (activity.handler == null)
            return;
        if (status == 200 && info != null) {
            // Message.obtain takes a pooled message; the info map rides in obj for the handler to
            // read.
            Message message = Message.obtain();
            message.what = 2;
            message.obj = info;
            activity.handler.sendMessage(message);
        } else {
            activity.handler.sendEmptyMessage(0);
        }
    }
}
