/*
 * Sends a favor request for one art off the UI thread and reports back to NearbyArtListAdapter's
 * handler. After the call returns, it sends message 1 with the art as obj; if the call throws, it
 * sends empty message 0. The API result itself travels through the adapter's favorResult field,
 * which the handler reads.
 */
package com.cynetra.bshow.adapter;

import android.os.Message;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.ArtInfo;

final class FavorArtRunnable implements Runnable {

    final NearbyArtListAdapter adapter;
    final ArtInfo art;

    FavorArtRunnable(NearbyArtListAdapter adapter, ArtInfo art) {

        this.adapter = adapter;
        this.art = art;
    }

    @Override
    public void run() {

        try {

            // favorResult is written before the message is sent, so the handler sees this result
            // when it handles message 1.
            adapter.favorResult = BaoShowApi.favorArt((BaoShowApplication) adapter.activity.getApplication(),
                AppManager.currentUser.getUserId(), art.getBabyId(), art.getId());

            if (null != adapter.handler) {

                Message m = Message.obtain();
                m.what = 1;
                m.obj = art;
                adapter.handler.sendMessage(m);
            }
        } catch (Exception e) {

            e.printStackTrace();
            if (null != adapter.handler) {

                adapter.handler.sendEmptyMessage(0);
            }
        }
    }
}
