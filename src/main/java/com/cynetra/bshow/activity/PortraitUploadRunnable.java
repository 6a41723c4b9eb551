/*
 * Uploads the image at activity.headImagePath as AppManager.currentUser's portrait through
 * BaoShowApi and stores the reply in activity.headUploadResponse. It then notifies
 * activity.httpHandler with message 2 on success or 0 when any exception is thrown.
 */
package com.cynetra.bshow.activity;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;

/**
 * 远程请求上传用户头像Runnable
 *
 */
final class PortraitUploadRunnable implements Runnable {
    final PersonalInfoActivity activity;      // 个人信息Activity 
    
    PortraitUploadRunnable(PersonalInfoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        try {
            activity.headUploadResponse = BaoShowApi.uploadUserHead((BaoShowApplication)activity.getApplication(), AppManager.currentUser, activity.headImagePath);
            // A null handler skips the notice, but the response field is still set.
            if (activity.httpHandler != null) {
                activity.httpHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity.httpHandler != null) {
                activity.httpHandler.sendEmptyMessage(0);
            }
        }
    }
}
