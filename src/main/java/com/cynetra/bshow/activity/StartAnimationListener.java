package com.cynetra.bshow.activity;

import android.view.animation.Animation;

final class StartAnimationListener implements Animation.AnimationListener {
    final StartActivity activity;

    StartAnimationListener(StartActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the end matters: checkFirstRunAndLogin runs once the animation finishes, and start and
     * repeat are ignored.
     */
    public final void onAnimationEnd(Animation animation) {
        activity.checkFirstRunAndLogin();
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
