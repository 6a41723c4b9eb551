/*
 * Background job that fetches one page of comments for the art shown by ArtInfoActivity, keyed by
 * the current user, baby and art ids, and posts 1 or 0 to the activity's handler.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class ArtInfoCommentsTask implements Runnable {
    final ArtInfoActivity activity;
    /**
     * Page to request, passed straight to getCommentList; it is fixed per task, so each page load
     * needs a new task.
     */
    final int pageIndex;

    ArtInfoCommentsTask(ArtInfoActivity activity, int pageIndex) {
        this.activity = activity;
        this.pageIndex = pageIndex;
    }

    /**
     * Loads the comment list for artInfo at pageIndex for the current user. A null currentUser or
     * artInfo throws inside the try and yields message 0.
     */
    public final void run() {
        try {
            activity.mCommentResponse = BaoShowApi.getCommentList((BaoShowApplication) activity.getApplication(), AppManager.currentUser.getUserId(), activity.mArtInfo.getBabyId(), activity.mArtInfo.getArtId(), pageIndex);
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(0);
        }
    }
}
