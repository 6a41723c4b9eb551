package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class ArtInfoCommentsTask implements Runnable {
    final ArtInfoActivity activity;
    final int index;

    ArtInfoCommentsTask(ArtInfoActivity artinfoactivity, int i) {
        activity = artinfoactivity;
        index = i;
    }

    /**
     * Loads the comment list for artInfo at index for the current user. A null currentUser or
     * artInfo throws inside the try and yields message 0.
     */
    public final void run() {
        try {
            activity.mCommentResponse = BaoShowApi.getCommentList((BaoShowApplication) activity.getApplication(), AppManager.currentUser.getUserId(), activity.mArtInfo.getBabyId(), activity.mArtInfo.getArtId(), index);
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(0);
        }
    }
}
