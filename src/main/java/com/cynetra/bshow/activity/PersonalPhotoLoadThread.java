/*
 * Decodes the image at activity.headImagePath on a background thread and passes the result to
 * activity.updateImageView. With an empty or null path no decoding happens and null is passed.
 */
package com.cynetra.bshow.activity;

import android.graphics.Bitmap;

import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

/**
 * 个人头像加载动作
 *
 */
final class PersonalPhotoLoadThread extends Thread {
    final PersonalInfoActivity activity;
    
    PersonalPhotoLoadThread(PersonalInfoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        AppLog.debug("PersonalInfoActivity", "theLarge=" + activity.headImagePath); 
        Bitmap pic = null;
        if (!StringUtils.isEmpty(activity.headImagePath)) {
            pic = ImageLoader.loadBitmap(activity.headImagePath);
        }
        activity.updateImageView(pic); 
   }
}
