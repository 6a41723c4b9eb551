/*
 * Background job that posts the assembled ArtInfo to the server as a new art and tells
 * PubArtActivity's handler whether it worked.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.ArtInfo;

/**
 * Creates the art on the server from request and stores the reply in uploadResponse. Sends message
 * 1 on success and 0 on any exception, but only if the handler is set.
 */
final class PubArtCreateTask implements Runnable {
    final PubArtActivity activity;
    /**
     * The art to create, built by the caller before the task runs.
     */
    final ArtInfo request;

    PubArtCreateTask(PubArtActivity activity, ArtInfo request) {
        this.activity = activity;
        this.request = request;
    }

    public final void run() {
        try {
            activity.uploadResponse = BaoShowApi.createArt((BaoShowApplication) activity.getApplication(), request);
            // With no handler the response is still stored, but nothing is notified.
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(1);
        } catch (Exception exception) {
            // Any exception, including a failed cast of the application, ends in message 0.
            exception.printStackTrace();
            if (activity.httpHandler != null)
                activity.httpHandler.sendEmptyMessage(0);
        }
    }
}
