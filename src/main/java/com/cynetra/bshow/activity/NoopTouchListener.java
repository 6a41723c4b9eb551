/*
 * Touch listener that returns false for every event, so the touch is never consumed and the view's
 * normal handling still runs.
 */
package com.cynetra.bshow.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 空动作
 *
 */
final class NoopTouchListener implements View.OnTouchListener {
    final PubArtActivity activity;     // 发表照片Activity
    
    NoopTouchListener(PubArtActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
