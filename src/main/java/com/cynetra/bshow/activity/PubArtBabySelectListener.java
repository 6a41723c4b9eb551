/*
 * Dialog click handler that maps the picked row to a baby in the shared babyList and publishes the
 * art for that baby.
 */
package com.cynetra.bshow.activity;

import android.content.DialogInterface;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.model.BabyInfo;

/**
 * 宝贝选择监听事件
 *
 */
final class PubArtBabySelectListener implements DialogInterface.OnClickListener {
    /**
     * Sets the chosen baby, then publishes the art for it.
     */
    final PubArtActivity activity;     // 发表照片Activity
    
    PubArtBabySelectListener(PubArtActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int item) {
        // 选定宝贝后发表作品
        if (item >= 0 && item < AppManager.babyList.size()) {
            // Row numbers follow babyList order, so the dialog must list babies in that order;
            // negative values such as dialog button ids and rows past the end do nothing.
            BabyInfo baby = AppManager.babyList.get(item);
            // Set before publishArt so the art is published for this baby.
            activity.currentBabyId = baby.getBabyId();
            activity.publishArt();
        }
    }
}
