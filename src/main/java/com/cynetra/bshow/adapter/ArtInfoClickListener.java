/*
 * Opens ArtInfoActivity for the art tapped in a nearby-art row, passing the ArtInfo tag under the
 * extra key "ArtInfo"; unlike the other row listeners, it makes no login check.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.ArtInfoActivity;
import com.cynetra.bshow.model.ArtInfo;

final class ArtInfoClickListener implements View.OnClickListener {

    final NearbyArtListAdapter adapter;

    ArtInfoClickListener(NearbyArtListAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        ArtInfo art = (ArtInfo) v.getTag();
        Intent intent = new Intent(adapter.activity, ArtInfoActivity.class);
        intent.putExtra("ArtInfo", art);
        adapter.activity.startActivity(intent);
    }
}
