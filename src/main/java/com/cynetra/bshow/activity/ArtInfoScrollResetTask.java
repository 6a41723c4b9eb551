/*
 * Runnable that scrolls the comment list back to its first item when run.
 */
package com.cynetra.bshow.activity;

final class ArtInfoScrollResetTask implements Runnable {
    final ArtInfoActivity activity;

    ArtInfoScrollResetTask(ArtInfoActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.mCommentListView.setSelection(0);
    }
}
