package com.cynetra.bshow.activity;

import android.view.MotionEvent;
import android.view.View;

final class SendCommentTouchListener implements android.view.View.OnTouchListener {
    final SendCommentActivity activity;

    SendCommentTouchListener(SendCommentActivity sendcommentactivity) {
        activity = sendcommentactivity;
    }

    /**
     * Returning false leaves the touch unconsumed, so the view's own touch handling still runs.
     */
    public final boolean onTouch(View view, MotionEvent motionevent) {
        return false;
    }
}
