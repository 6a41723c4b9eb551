/*
 * Touch listener that returns false for every event, so it never consumes touches and the view
 * keeps handling them normally.
 */
package com.cynetra.bshow.activity;

import android.view.MotionEvent;
import android.view.View;

final class SendCommentTouchListener implements View.OnTouchListener {
    final SendCommentActivity activity;

    SendCommentTouchListener(SendCommentActivity activity) {
        this.activity = activity;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
