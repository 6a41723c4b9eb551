/*
 * Runs on a worker thread after an image is picked for a baby: it turns the returned URI into a
 * file path stored in activity.headPath, checks the extension, then either shows a toast or
 * decodes the bitmap and passes it to activity.updateImageView.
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
 * 添加宝贝图像动作
 *
 */
final class AddBabyImageThread extends Thread {
    final AddBabyActivity activity;
    final Intent intent;
    
    AddBabyImageThread(AddBabyActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
    
    @Override
    public final void run() {
        Uri originalUri = this.intent.getData();
        
        // The direct URI-to-path conversion is tried first, and the activity-based query is used
        // only when it yields an empty path.
        String path = ImageLoader.getPathFromUri(originalUri); 
        if (StringUtils.isEmpty(path)) {
            activity.headPath = ImageLoader.queryPathFromUri(activity, originalUri);
        } else {
            activity.headPath = path; 
        }
        AppLog.debug("AddBabyActivity", "theLarge=" + activity.headPath); 

        /* Verify Picture*/ 
        String fileType = FileTypeUtils.getFileType(
                StringUtils.isEmpty(activity.headPath)? "" : activity.headPath.substring(activity.headPath.lastIndexOf('.') + 1)); 
        
        // The extension is the text after the last dot, so "/sdcard/a.jpg" gives "jpg". With no
        // dot, lastIndexOf returns -1, so the whole path is passed, and an empty path passes "".
        // Any type other than "photo" stops here.
        if (!"photo".equals(fileType)) {
            // The toast is posted to the UI thread because run() executes on this background
            // thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, activity.getString(R.string.choose_image),
                            Toast.LENGTH_SHORT).show(); 
                }
            });
            return;
        }
        
        // Stays null when there is no path, and null is then passed to updateImageView.
        Bitmap pic = null;
        if (!StringUtils.isEmpty(activity.headPath)) {
            pic = ImageLoader.loadBitmap(activity.headPath);
        }
        activity.updateImageView(pic); 
    }
}
