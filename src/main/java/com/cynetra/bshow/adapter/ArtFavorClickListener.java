/*
 * Handles a tap on a row's favor button. An empty user id clears user info and sends the user to
 * LoginActivity. Otherwise the favor request runs on a new thread through FavorArtRunnable, whose
 * result reaches NearbyArtListAdapter's handler.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.LoginActivity;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.util.StringUtils;

final class ArtFavorClickListener implements View.OnClickListener {

    final NearbyArtListAdapter adapter;

    ArtFavorClickListener(NearbyArtListAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        if (StringUtils.isEmpty(AppManager.currentUser.getUserId())) {

            AppManager.clearUserInfo();
            AppManager.exitApp(false);
            Intent i = new Intent(adapter.activity, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppManager.context.startActivity(i);
        } else {

            ArtInfo info = (ArtInfo) v.getTag();
            // A plain thread keeps the network call off the UI thread, and the outcome comes back
            // only as a handler message.
            new Thread(new FavorArtRunnable(adapter, info)).start();
        }
    }
}
