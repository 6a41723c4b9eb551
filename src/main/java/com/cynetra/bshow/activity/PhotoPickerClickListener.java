/*
 * Acts on the portrait-source dialog: item 0 launches the camera writing to a new file in
 * AppManager.imageCacheDir, and any other item opens a chooser for image content. Both set
 * activity.editType to 103 and start for a result, with request code 1 for the camera or 0 for the
 * gallery, so the activity's result handling can tell them apart.
 */
package com.cynetra.bshow.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.util.TimeUtils;

import java.io.File;

/**
 * 选择图像提示框
 */
final class PhotoPickerClickListener implements DialogInterface.OnClickListener {
    final PersonalInfoActivity activity;
    
    PhotoPickerClickListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int item) {  
        if (item == 0) { /*拍照*/
            // 保存图片到指定的目录
            String filename="portrait_" + TimeUtils.getTimeString() + ".jpg";
            Uri imageUri = Uri.fromFile(new File(AppManager.imageCacheDir, filename));
            // headImagePath is recorded now because the camera is told through EXTRA_OUTPUT to
            // write the capture to this same file name.
            activity.headImagePath = AppManager.imageCacheDir + filename;
            // 启动系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            try {
                activity.editType = 103;
                // If no app handles the intent, ActivityNotFoundException is caught and a toast is
                // shown; editType has already been set to 103 by then.
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.no_activity_to_pick_pic, Toast.LENGTH_SHORT).show();
            }
        } else { /*选择图像*/
            // 启动图像库
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);         
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            try {
                activity.editType = 103;
                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_picture)), 0);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.no_activity_to_deal_pic, Toast.LENGTH_SHORT).show();
            } 
        }  
     }  
}
