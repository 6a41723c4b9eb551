/*
 * Runs off the UI thread to send one favor request and report the outcome to the adapter's
 * handler. The response goes into the adapter's shared result field before message 1, carrying the
 * art, is sent. The handler reads that field on the main thread, so the write has to come first.
 * Any exception sends message 0 instead, and result is left as it was.
 */
package com.cynetra.bshow.adapter;

import android.os.Message;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.ArtInfo;

final class FavorRequestTask implements Runnable {
    final ArtInfo art;
    final ProductListAdapter adapter;

    FavorRequestTask(ProductListAdapter productListAdapter, ArtInfo art) {
        this.adapter = productListAdapter;
        this.art = art;
    }

    public final void run() {
        try {
            // If the request throws, result keeps the value from an earlier request, but no
            // message 1 is sent to read it.
            this.adapter.result = BaoShowApi.favorArt((BaoShowApplication) this.adapter.activity.getApplication(), AppManager.currentUser.getUserId(), this.art
                    .getBabyId(), this.art.getArtId());
            if (this.adapter.handler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = this.art;
                this.adapter.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.adapter.handler != null) {
                this.adapter.handler.sendEmptyMessage(0);
            }
        }
    }
}
