/*
 * Sends the given LoginUser to the server through BaoShowApi.updateUserInfo and keeps the reply in
 * activity.userUpdateResponse. It then tells activity.httpHandler with message 1 on success or 0
 * on any exception.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.LoginUser;

/**
 * 远程请求更新用户Runnable
 *
 */
final class UserUpdateRunnable implements Runnable {
    final PersonalInfoActivity activity;      // 个人信息Activity 
    final LoginUser user;                     // 需要更新的用户
    
    UserUpdateRunnable(PersonalInfoActivity activity, LoginUser user) {
        this.activity = activity;
        this.user = user;
    }
    
    @Override
    public final void run() {
        try {
            activity.userUpdateResponse = BaoShowApi.updateUserInfo((BaoShowApplication)activity.getApplication(), user);
            if (activity.httpHandler != null) {
                // Message 1 differs from the 2 that PortraitUploadRunnable sends to the same
                // handler, so an info update and a portrait upload can be told apart.
                activity.httpHandler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity.httpHandler != null) {
                activity.httpHandler.sendEmptyMessage(0);
            }
        }
    }
}
