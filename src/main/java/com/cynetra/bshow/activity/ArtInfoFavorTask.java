/*
 * Background job that marks an art as a favourite for a user on the server, stores the reply on
 * the activity and signals the result to its handler.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

final class ArtInfoFavorTask implements Runnable {
    final ArtInfoActivity activity;
    final String userId;
    final int babyId;
    /**
     * The ids are captured at construction, so the request does not read the activity's mArtInfo
     * on the worker thread.
     */
    final int artId;

    ArtInfoFavorTask(ArtInfoActivity activity, String userId, int babyId, int artId) {
        this.activity = activity;
        this.userId = userId;
        this.babyId = babyId;
        this.artId = artId;
    }

    /**
     * Calls favorArt with userId, babyId and artId and stores the reply in mFavorResponse.
     * Sends message 2 on success and 0 on any exception, when a handler exists.
     */
    public final void run() {
        try {
            activity.mFavorResponse = BaoShowApi.favorArt((BaoShowApplication) activity.getApplication(), userId, babyId, artId);
            // Message 2 keeps this reply apart from the comment load, which signals 1 on the same
            // handler.
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(2);
        } catch (Exception exception) {
            exception.printStackTrace();
            if (activity.mHttpHandler != null)
                activity.mHttpHandler.sendEmptyMessage(0);
        }
    }
}
