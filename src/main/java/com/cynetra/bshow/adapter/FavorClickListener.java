/*
 * Handles a tap on a product's favor button. With no user id, it clears the stored user, calls
 * exitApp(false) and opens LoginActivity. Otherwise it starts a background thread that runs
 * FavorRequestTask for the ArtInfo that getView stored in the button's tag.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.LoginActivity;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.util.StringUtils;

final class FavorClickListener implements View.OnClickListener {
    final ProductListAdapter adapter;

    FavorClickListener(ProductListAdapter productListAdapter) {
        this.adapter = productListAdapter;
    }

    public final void onClick(View v) {
        if (StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
            AppManager.clearUserInfo();
            AppManager.exitApp(false);
            Intent intent = new Intent(this.adapter.activity, LoginActivity.class);
            // NEW_TASK is set because the intent is started through AppManager.context rather than
            // the adapter's activity, and Android needs that flag when the starting context is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppManager.context.startActivity(intent);
            return;
        }
        new Thread(new FavorRequestTask(this.adapter, (ArtInfo) v.getTag())).start();
    }
}
