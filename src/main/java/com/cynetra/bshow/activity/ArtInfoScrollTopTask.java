/*
 * Runnable that jumps the comment list to its first item by selecting position 0.
 */
package com.cynetra.bshow.activity;

final class ArtInfoScrollTopTask implements Runnable {
    final ArtInfoActivity activity;

    ArtInfoScrollTopTask(ArtInfoActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.mCommentListView.setSelection(0);
    }
}
