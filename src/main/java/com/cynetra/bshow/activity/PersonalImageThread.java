/*
 * Worker-thread handling of a picked portrait: it resolves the returned URI to a file path in
 * activity.headImagePath and accepts it only if FileTypeUtils reports "photo" for its extension.
 * It then decodes the file and passes the bitmap to activity.updateImageView.
 */
package com.cynetra.bshow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.util.FileTypeUtils;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

/**
 * 个人头像存储动作
 *
 */
final class PersonalImageThread extends Thread {
    final PersonalInfoActivity activity;
    final Intent intent;
    
    PersonalImageThread(PersonalInfoActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
    
    @Override
    public final void run() {
        Uri originalUri = intent.getData();
        // The direct conversion is tried first, and the activity-based query only when it returns
        // an empty path.
        String path = ImageLoader.getPathFromUri(originalUri);
        if (StringUtils.isEmpty(path)) {
            activity.headImagePath = ImageLoader.queryPathFromUri(activity, originalUri);
        } else {
            activity.headImagePath = path;
        }
        AppLog.debug("PersonalInfoActivity", "theLarge=" + activity.headImagePath);

        /* Verify Picture*/ 
        String fileType = FileTypeUtils.getFileType(
                StringUtils.isEmpty(activity.headImagePath)? "" : activity.headImagePath.substring(activity.headImagePath.lastIndexOf('.') + 1));
        
        // The extension decides the type: "/x/y.png" passes "png", and a path with no dot passes
        // the whole path. A non-photo leaves headImagePath already set but shows a toast and
        // stops.
        if (!"photo".equals(fileType)) {
            // The toast is posted to the UI thread since this code runs off it.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.choose_image),
                            Toast.LENGTH_SHORT).show(); 
                }
            });
            return;
        }
        
        // 加载图片
        Bitmap pic = null;
        if (!StringUtils.isEmpty(activity.headImagePath)) {
            pic = ImageLoader.loadBitmap(activity.headImagePath);
        }
        // 保存头像
        activity.updateImageView(pic); 
    }
}
