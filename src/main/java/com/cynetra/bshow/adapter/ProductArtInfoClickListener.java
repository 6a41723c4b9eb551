/*
 * Click handler for an art card image in the product list that opens ArtInfoActivity for the art
 * stored in the view's tag.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.ArtInfoActivity;
import com.cynetra.bshow.model.ArtInfo;

final class ProductArtInfoClickListener implements View.OnClickListener {
    final ProductListAdapter adapter;

    ProductArtInfoClickListener(ProductListAdapter productListAdapter) {
        this.adapter = productListAdapter;
    }

    public final void onClick(View v) {
        // The tag is the ArtInfo bound to the card image in getView. The whole object is passed as
        // the "ArtInfo" extra.
        ArtInfo art = (ArtInfo) v.getTag();
        // The adapter's activity is the context, so the new screen opens in that activity's task.
        Intent intent = new Intent(this.adapter.activity, ArtInfoActivity.class);
        intent.putExtra("ArtInfo", art);
        this.adapter.activity.startActivity(intent);
    }
}
