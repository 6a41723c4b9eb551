package com.cynetra.bshow.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class BabyTextEditKeyboardTask extends TimerTask {
    final BabyTextEditActivity activity;

    BabyTextEditKeyboardTask(BabyTextEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the Timer thread and toggles the soft keyboard for editText, using show flags 0 and
     * hide flag HIDE_NOT_ALWAYS.
     */
    public final void run() {
        ((InputMethodManager)activity.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
