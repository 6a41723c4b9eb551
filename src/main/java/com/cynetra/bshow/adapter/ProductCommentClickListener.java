/*
 * Click handler for the comment action in the product list that sends a logged-out user to a fresh
 * login screen and otherwise opens SendCommentActivity for the tagged art.
 */
package com.cynetra.bshow.adapter;

import android.content.Intent;
import android.view.View;

import com.cynetra.bshow.activity.LoginActivity;
import com.cynetra.bshow.activity.SendCommentActivity;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.util.StringUtils;

final class ProductCommentClickListener implements View.OnClickListener {
    final ProductListAdapter adapter;

    ProductCommentClickListener(ProductListAdapter productListAdapter) {
        this.adapter = productListAdapter;
    }

    public final void onClick(View v) {
        // Without a user id, the user info is cleared, the app exits and the login screen opens.
        // The start goes through AppManager.context.
        if (StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
            AppManager.clearUserInfo();
            // exitApp(false) finishes every listed screen without ending the process, so the next
            // screen is started through the shared context rather than the finishing activity.
            AppManager.exitApp(false);
            Intent intent = new Intent(this.adapter.activity, LoginActivity.class);
            // NEW_TASK is required to start an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppManager.context.startActivity(intent);
            return;
        }
        ArtInfo art = (ArtInfo) v.getTag();
        Intent intent = new Intent(this.adapter.activity, SendCommentActivity.class);
        // The whole ArtInfo bound in getView goes to the comment screen as the "ArtInfo" extra.
        intent.putExtra("ArtInfo", art);
        this.adapter.activity.startActivity(intent);
    }
}
