/*
 * Opens BabyInfoActivity for the baby behind a tapped portrait or info area in a nearby-art row,
 * passing the owner's user id and the baby id from the tagged ArtInfo rather than the whole
 * object.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.BabyInfoActivity;
import com.cynetra.bshow.model.ArtInfo;

final class BabyInfoClickListener implements View.OnClickListener {

    final NearbyArtListAdapter adapter;

    BabyInfoClickListener(NearbyArtListAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        ArtInfo info = (ArtInfo) v.getTag();
        Intent intent = new Intent(adapter.activity, BabyInfoActivity.class);
        intent.putExtra("UserId", info.getUserId());
        intent.putExtra("BabyId", info.getBabyId());
        adapter.activity.startActivity(intent);
    }
}
