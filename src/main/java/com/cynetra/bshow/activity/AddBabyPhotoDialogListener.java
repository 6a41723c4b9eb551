/*
 * Reacts to the choice in the photo-source dialog. Item 0 starts a camera capture that writes to a
 * new file in the image cache directory, and any other item opens a chooser for image content.
 * Both paths set pendingAction to 103 first and use request code 1 for the camera and 0 for the
 * chooser, so the result can be told apart. When no app can handle the intent, a toast is shown
 * instead.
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

final class AddBabyPhotoDialogListener implements DialogInterface.OnClickListener {
    final AddBabyActivity activity;

    AddBabyPhotoDialogListener(AddBabyActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // Putting TimeUtils.now() in the name gives each capture its own file in the cache
            // directory.
            String fileName = "portrait_" + TimeUtils.now() + ".jpg";
            Uri outputUri = Uri.fromFile(new File(AppManager.imageCacheDir, fileName));
            // The photo load thread and upload task both read headPath, so it is set before the
            // camera starts. It is plain concatenation, so it names the same file as outputUri
            // only when imageCacheDir ends with a separator.
            activity.headPath = AppManager.imageCacheDir + fileName;
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            try {
                // pendingAction is assigned before the launch, so it stays 103 even when the
                // launch throws.
                activity.pendingAction = 103;
                activity.startActivityForResult(captureIntent, 1);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Reached only when the camera launch threw, because a successful launch returns just
            // above.
            Toast.makeText(activity, R.string.no_activity_to_pick_pic, Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            try {
                activity.pendingAction = 103;
                activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.select_picture)), 0);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.no_activity_to_deal_pic, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
