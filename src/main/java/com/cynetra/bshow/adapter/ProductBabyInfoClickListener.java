/*
 * Click handler for a product list row that opens BabyInfoActivity for the baby and owner of the
 * art stored in the view's tag.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.BabyInfoActivity;
import com.cynetra.bshow.model.ArtInfo;

final class ProductBabyInfoClickListener implements View.OnClickListener {
    final ProductListAdapter adapter;

    ProductBabyInfoClickListener(ProductListAdapter productListAdapter) {
        this.adapter = productListAdapter;
    }

    public final void onClick(View v) {
        // The tag is the ArtInfo bound in getView on either the portrait or the baby info row.
        // Only the user and baby ids are passed on.
        ArtInfo art = (ArtInfo) v.getTag();
        // Precondition: the clicked view's tag must be a non-null ArtInfo, or the cast or the
        // getters throw.
        Intent intent = new Intent(this.adapter.activity, BabyInfoActivity.class);
        intent.putExtra("UserId", art.getUserId());
        intent.putExtra("BabyId", art.getBabyId());
        this.adapter.activity.startActivity(intent);
    }
}
