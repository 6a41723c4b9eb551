/*
 * Handles a tap on a nearby-art row's comment button. With no logged-in user id, it clears user
 * info, exits through AppManager and opens LoginActivity. Otherwise it opens SendCommentActivity
 * with the row's ArtInfo, which NearbyArtListAdapter.getView stores as the button's tag.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.LoginActivity;
import com.cynetra.bshow.activity.SendCommentActivity;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.util.StringUtils;

final class ArtCommentClickListener implements View.OnClickListener {

    final NearbyArtListAdapter adapter;

    ArtCommentClickListener(NearbyArtListAdapter adapter) {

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

            // The tag is the ArtInfo bound in the latest getView call, so it matches the row now
            // shown even after the view is recycled.
            ArtInfo info = (ArtInfo) v.getTag();
            Intent intent = new Intent(adapter.activity, SendCommentActivity.class);
            intent.putExtra("ArtInfo", info);
            adapter.activity.startActivity(intent);
        }
    }
}
