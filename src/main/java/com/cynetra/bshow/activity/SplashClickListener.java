/*
 * Tapping the splash view always finishes it. When firstRun is set, it first starts the login
 * screen so the user lands there.
 */
package com.cynetra.bshow.activity;

import android.content.Intent;
import android.view.View;

final class SplashClickListener implements View.OnClickListener {
    final SplashActivity activity;

    SplashClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        if (activity.firstRun) {
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
