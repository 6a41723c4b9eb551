/*
 * Shows the signed-in user's profile (portrait, display name, telephone, password row, logout
 * button) and sends edits to the server. Each edit copies the shared AppManager.currentUser fields
 * into a new LoginUser with one field changed and passes it to UserUpdateRunnable on a new thread,
 * so the shared user does not change until a reply is handled. HttpFinishedHandler handles replies
 * on the main thread: on status 200 it writes the returned user back into AppManager.currentUser,
 * saves it, redraws the view and may start a portrait upload. Bitmaps given to updateImageView go
 * to PortraitImageUpdateHandler, which shows them and submits an update carrying the image's file
 * name.
 */
package com.cynetra.bshow.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.BaseResponse;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.PasswordHasher;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The activity is its own click listener; onClick switches on the view id of each row registered
 * in onCreate.
 */
public class PersonalInfoActivity extends UcsActivity implements View.OnClickListener {
    private static final String TAG = "PersonalInfoActivity";

    private ImageView backButton;
    private RelativeLayout portraitLayout;
    private ImageView portraitImage;
    private RelativeLayout userNameLayout;
    private TextView userNameText;
    private RelativeLayout telephoneLayout;
    private TextView telephoneText;
    private RelativeLayout passwordLayout;
    private Button logoutButton;
    
    private ProgressDialog progressDialog;
    
    /**
     * Local snapshot of AppManager.currentUser, refilled by refreshUserInfoView; edit requests
     * take every field they do not change from here.
     */
    private LoginUser userInfo = new LoginUser();
    /**
     * Full path of the chosen portrait image; PortraitImageUpdateHandler sends only the part after
     * the last path separator.
     */
    String headImagePath;
    /**
     * Receives the item picked in the portrait menu dialog that onClick opens.
     */
    private DialogInterface.OnClickListener portraitMenuListener = new PhotoPickerClickListener(this);

    /**
     * Copies each field of AppManager.currentUser into userInfo and redraws the name, telephone
     * and password rows from it; the views must already be found, so onCreate calls this after
     * findViewById.
     */
    private void refreshUserInfoView() {
        userInfo.setUserId(AppManager.currentUser.getUserId());
        userInfo.setLoginType(AppManager.currentUser.getLoginType());
        userInfo.setPassword(AppManager.currentUser.getPassword());
        userInfo.setTelephone(AppManager.currentUser.getTelephone());
        userInfo.setUserName(AppManager.currentUser.getUserName());
        userInfo.setNickName(AppManager.currentUser.getNickName());
        userInfo.setExtraInfo(AppManager.currentUser.getExtraInfo());
        userInfo.setCreateTime(AppManager.currentUser.getCreateTime());
        userInfo.setUpdateTime(AppManager.currentUser.getUpdateTime());
        userInfo.setHeadImage(AppManager.currentUser.getHeadImage());
        
        // Falls back through nickname, user name, telephone and user id until one is non-empty;
        // for example an empty nickname with user name "amy" shows "amy".
        String displayName = userInfo.getNickName();
        if (displayName.equals("")) displayName = userInfo.getUserName();
        if (displayName.equals("")) displayName = userInfo.getTelephone();
        if (displayName.equals("")) displayName = userInfo.getUserId();
        userNameText.setText(displayName);
        
        telephoneText.setText(userInfo.getTelephone());
        
        // Only login type 0 shows the password row; any other type hides it with GONE, so it takes
        // no space.
        if (userInfo.getLoginType() == 0) {
            passwordLayout.setVisibility(View.VISIBLE);
        }
        else {
            passwordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The bitmap is posted as message 10 to portraitHandler, which runs on the main looper, so
     * callers may be off the UI thread; a null bitmap or a handler not yet created posts nothing.
     */
    void updateImageView(Bitmap bitmap) {
        AppLog.log(TAG, "[updateImageView] bitmap=" + bitmap);
        if (bitmap != null && portraitHandler != null) {
            Message message = new Message();
            message.what = 10;
            message.obj = bitmap;
            portraitHandler.sendMessage(message);
        }
        AppLog.log(TAG, "[updateImageView] theLarge=" + headImagePath);
    }

    /**
     * Builds a fresh LoginUser instead of changing userInfo, so the local and shared copies stay
     * as they are until HttpFinishedHandler applies a successful reply.
     */
    private void submitUserInfo(String userId, int loginType, String password, String telephone, String userName, String nickName, String extraInfo, 
            long createTime, long updateTime, String headFileName) {
        LoginUser user = new LoginUser();
        user.setUserId(userId);
        user.setLoginType(loginType);
        user.setPassword(password);
        user.setTelephone(telephone);
        user.setUserName(userName);
        user.setNickName(nickName);
        user.setExtraInfo(extraInfo);
        user.setCreateTime(createTime);
        user.setUpdateTime(updateTime);
        user.setHeadImage(headFileName);
        
        // The network update runs on a new thread and is given this activity, keeping the request
        // off the UI thread.
        new Thread(new UserUpdateRunnable(this, user)).start();
        
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.log(TAG, String.format("[onActivityResult] requestCode[%d] resultCode[%d]", requestCode, resultCode));
        // Results other than RESULT_OK are ignored, so nothing is submitted when the user backs
        // out of a picker or edit screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                //接收从相册传过来的URI
                if (data == null) {
                    AppLog.log(TAG, "data == null");
                } else {
                    // The album Intent and the activity go to PersonalImageThread, which works off
                    // the UI thread.
                    new PersonalImageThread(this, data).start();
                }
                break;
                
            case 1:
                // Request code 1 needs no returned Intent; PersonalPhotoLoadThread receives only
                // the activity.
                new PersonalPhotoLoadThread(this).start();
                break;
                
            case 100: //修改用户名
                // 从修改界面获取用户名信息
                if (data == null) {
                    AppLog.log(TAG, "data == null");
                } else {
                    // The edit screen returns its value under "NewMsg"; only the user name is
                    // swapped in, every other field comes from userInfo.
                    String newName = data.getStringExtra("NewMsg");
                    AppLog.log(TAG, "newName=" + newName);
                    // The dialog is shown before the request starts and is dismissed by
                    // HttpFinishedHandler whatever the outcome.
                    if (progressDialog != null) progressDialog.show();
                    submitUserInfo(userInfo.getUserId(), userInfo.getLoginType(), userInfo.getPassword(), userInfo.getTelephone(), newName, userInfo.getNickName(), 
                            userInfo.getExtraInfo(), userInfo.getCreateTime(), userInfo.getUpdateTime(), userInfo.getHeadImage());
                }
                break;
            case 101: //修改手机号
                // 从修改界面获取手机号信息
                if (data == null) {
                    AppLog.log(TAG, "data == null");
                } else {
                    String newTelephone = data.getStringExtra("NewMsg");
                    AppLog.log(TAG, "newTelephone=" + newTelephone);
                    if (progressDialog != null) progressDialog.show();
                    // Same pattern as the name edit, with only the telephone replaced.
                    submitUserInfo(userInfo.getUserId(), userInfo.getLoginType(), userInfo.getPassword(), newTelephone, userInfo.getUserName(), userInfo.getNickName(), 
                            userInfo.getExtraInfo(), userInfo.getCreateTime(), userInfo.getUpdateTime(), userInfo.getHeadImage());
                }
                break;
            case 102: //修改密码
                // 从修改界面获取密码信息
                if (data == null) {
                    AppLog.log(TAG, "data == null");
                } else {
                    String newPassword = data.getStringExtra("NewMsg");
                    // Only receipt is logged, never the password value.
                    AppLog.log(TAG, "newPassword received");
                    if (progressDialog != null) progressDialog.show();
                    // The new password is passed through PasswordHasher.hash before it goes into
                    // the update; all other fields are unchanged.
                    submitUserInfo(userInfo.getUserId(), userInfo.getLoginType(), PasswordHasher.hash(newPassword), userInfo.getTelephone(), userInfo.getUserName(), userInfo.getNickName(), 
                            userInfo.getExtraInfo(), userInfo.getCreateTime(), userInfo.getUpdateTime(), userInfo.getHeadImage());
                }
                break;
            }
        } 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.menu_back_btn:
            PersonalInfoActivity.this.finish();
            break;
        case R.id.user_portrait_layout:
            // 设置头像
            new AlertDialog.Builder(this).setAdapter(new ArrayAdapter<String>(this, R.layout.popup_menu_item, R.id.popup_menu_item, this
                    .getResources().getStringArray(R.array.menu_select_dialog_items)), portraitMenuListener).show();
            break;
        case R.id.user_portrait:
            // 显示头像
            Intent intent = new Intent(this, ImageViewerActivity.class);
            String imageUrl = userInfo.getHeadImage();
            if (imageUrl.startsWith("http://")) {
                intent.putExtra("ImageUrl", imageUrl);
            }
            else {
                intent.putExtra("ImageUrl", UploadUrls.userHeadUrl(userInfo.getUserId(), imageUrl));
            }
            startActivity(intent);
            break;
        case R.id.user_name_layout:
            // editType records which edit is in flight (same value as the request code) so
            // HttpFinishedHandler can pick its follow-up step.
            editType = 100;
            Intent intentName = new Intent(this, UserInfoEditActivity.class);
            intentName.putExtra("EditType", 100);
            intentName.putExtra("EditMsg", AppManager.currentUser.getUserName());
            startActivityForResult(intentName, 100);
            break;
        case R.id.user_telephone_layout:
            editType = 101;
            Intent intentTelephone = new Intent(this, UserInfoEditActivity.class);
            intentTelephone.putExtra("EditType", 101);
            intentTelephone.putExtra("EditMsg", AppManager.currentUser.getTelephone());
            startActivityForResult(intentTelephone, 101);
            break;
        case R.id.user_password_layout:
            editType = 102;
            Intent intentPassword = new Intent(this, UserInfoEditActivity.class);
            intentPassword.putExtra("EditType", 102);
            intentPassword.putExtra("EditMsg", AppManager.currentUser.getPassword());
            startActivityForResult(intentPassword, 102);
            break;
        case R.id.user_logout_btn:
            // 处理退出登陆事件
            Intent logoutIntent = new Intent(this, ExitDialogActivity.class);
            // ExitApp false is passed to ExitDialogActivity alongside the logout action.
            logoutIntent.putExtra("ExitApp", false);
            startActivity(logoutIntent);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.log(TAG, "====>onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.personal_info);
        // Both handlers are created before anything that can post to them, such as updateImageView
        // or the update threads.
        this.httpHandler = new HttpFinishedHandler(this);
        this.portraitHandler = new PortraitImageUpdateHandler(this);
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.app_editing));
        // A cancelable dialog lets the user dismiss it with back while a request is still running.
        progressDialog.setCancelable(true);

        // 初始化层变量
        backButton = (ImageView) findViewById(R.id.menu_back_btn);
        portraitLayout = (RelativeLayout) findViewById(R.id.user_portrait_layout);
        portraitImage = (ImageView) findViewById(R.id.user_portrait);
        userNameLayout = (RelativeLayout) findViewById(R.id.user_name_layout);
        userNameText = (TextView) findViewById(R.id.user_name_text);
        telephoneLayout = (RelativeLayout) findViewById(R.id.user_telephone_layout);
        telephoneText = (TextView) findViewById(R.id.user_telephone_text);
        passwordLayout = (RelativeLayout) findViewById(R.id.user_password_layout);
        logoutButton = (Button) findViewById(R.id.user_logout_btn);

        // 设置层监听
        backButton.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        portraitImage.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        telephoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        
        // Fills userInfo first because the portrait URL below is read from it.
        refreshUserInfoView();
        String imageUrl = userInfo.getHeadImage();
        if (imageUrl.startsWith("http://")) {
            // Same full-URL-or-file-name rule as the portrait click in onClick.
            ImageLoader.displayImage(imageUrl, portraitImage, 2, null);
        }
        else {
            ImageLoader.displayImage(UploadUrls.userHeadUrl(userInfo.getUserId(), imageUrl), portraitImage, 2, null);
        }
    }

    @Override
    public void onDestroy() {
        AppLog.log(TAG, "====>onDestroy");
        // Dismissing here keeps the dialog window from outliving the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Holds the activity only through a WeakReference so queued messages do not keep a destroyed
     * activity alive; if it is gone, the message is dropped.
     */
    private static final class PortraitImageUpdateHandler extends Handler {
        private WeakReference<PersonalInfoActivity> activityRef;

        public PortraitImageUpdateHandler(PersonalInfoActivity activity) {
            activityRef = new WeakReference<PersonalInfoActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonalInfoActivity activity = activityRef.get();
            if (activity != null) {
                AppLog.log(TAG, "[PortraitImageUpdateHandler handleMessage] msg.what : " + msg.what);
                switch (msg.what) {
                case 10: // 设置用户头像显示
                    // A message without a bitmap is ignored and no update is sent.
                    if (msg.obj != null) {
                        activity.portraitImage.setImageBitmap((Bitmap)msg.obj);
                        AppLog.log(TAG, "newHeadData=" + activity.headImagePath);
                        // Shown before submitting; dismissed when HttpFinishedHandler finishes the
                        // update and any upload.
                        if (activity.progressDialog != null) activity.progressDialog.show();
                        String headFileName = activity.headImagePath;
                        // A null or empty path becomes "" so the substring below cannot fail.
                        if (StringUtils.isEmpty(headFileName)) headFileName = "";
                        // Keeps the text after the last separator: "/sdcard/pics/head.jpg" gives
                        // "head.jpg"; a path with no separator gives lastIndexOf -1, start 0, the
                        // whole string.
                        headFileName = headFileName.substring(headFileName.lastIndexOf(File.separator) + 1);
                        // Every field except the head image comes straight from
                        // AppManager.currentUser, so only the portrait file name changes.
                        activity.submitUserInfo(AppManager.currentUser.getUserId(), AppManager.currentUser.getLoginType(), AppManager.currentUser.getPassword(), AppManager
                                .currentUser.getTelephone(), AppManager.currentUser.getUserName(), AppManager.currentUser.getNickName(), AppManager.currentUser.getExtraInfo(), AppManager
                                .currentUser.getCreateTime(), AppManager.currentUser.getUpdateTime(), headFileName);
                       
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs network results on the main thread and, like the portrait handler, drops messages once
     * the activity has been collected.
     */
    static final class HttpFinishedHandler extends Handler {
        private WeakReference<PersonalInfoActivity> activityRef;

        public HttpFinishedHandler(PersonalInfoActivity activity) {
            activityRef = new WeakReference<PersonalInfoActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonalInfoActivity activity = activityRef.get();
            if (activity != null) {
                AppLog.log(TAG, "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
                switch (msg.what) {
                // Message 0 is a failed request: the dialog is closed and app_edit_failed is
                // shown.
                case 0:
                    if (activity.progressDialog != null) activity.progressDialog.dismiss();
                    Toast.makeText(activity, R.string.app_edit_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 1:// 用户信息更新
                    if (activity.userUpdateResponse != null) {
                        // Only status 200 copies the returned user into AppManager.currentUser;
                        // any other status leaves the shared user untouched and shows
                        // baby_info_update_failed.
                        if (activity.userUpdateResponse.getStatus() == 200) {
                            AppManager.currentUser.setUserId(activity.userUpdateResponse.getUser().getUserId());
                            AppManager.currentUser.setLoginType(activity.userUpdateResponse.getUser().getLoginType());
                            AppManager.currentUser.setPassword(activity.userUpdateResponse.getUser().getPassword());
                            AppManager.currentUser.setTelephone(activity.userUpdateResponse.getUser().getTelephone());
                            AppManager.currentUser.setUserName(activity.userUpdateResponse.getUser().getUserName());
                            AppManager.currentUser.setNickName(activity.userUpdateResponse.getUser().getNickName());
                            AppManager.currentUser.setExtraInfo(activity.userUpdateResponse.getUser().getExtraInfo());
                            AppManager.currentUser.setCreateTime(activity.userUpdateResponse.getUser().getCreateTime());
                            AppManager.currentUser.setUpdateTime(activity.userUpdateResponse.getUser().getUpdateTime());
                            AppManager.currentUser.setHeadImage(activity.userUpdateResponse.getUser().getHeadImage());
                            // Saved before redrawing so the stored user matches what the screen
                            // shows.
                            AppManager.saveUserInfo();
                            
                            // Refills userInfo from the new shared user, so the head image check
                            // below sees the server's value.
                            activity.refreshUserInfoView();
                            // When editType is 103 and the server now holds a non-empty head
                            // image, the upload thread starts and keeps the dialog open; otherwise
                            // the dialog closes with a success toast.
                            if (activity.editType == 103) {
                                if (!activity.userInfo.getHeadImage().equals("")) {
                                    // 头像上传
                                    new Thread(new PortraitUploadRunnable(activity)).start();
                                }
                                else {
                                    if (activity.progressDialog != null) activity.progressDialog.dismiss();
                                    Toast.makeText(activity, R.string.baby_info_update_success, Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {
                                if (activity.progressDialog != null) activity.progressDialog.dismiss();
                                Toast.makeText(activity, R.string.baby_info_update_success, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            if (activity.progressDialog != null) activity.progressDialog.dismiss();
                            Toast.makeText(activity, R.string.baby_info_update_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        if (activity.progressDialog != null) activity.progressDialog.dismiss();
                    }
                    break;
                case 2:// 头像上传
                    // Message 2 reports the portrait upload: status 200 shows the success toast,
                    // any other status the failure toast, and a null response shows none.
                    if (activity.headUploadResponse != null) {
                        if (activity.headUploadResponse.getStatus() == 200) {
                            Toast.makeText(activity, R.string.baby_info_upload_head_success, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(activity, R.string.baby_info_upload_head_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Closes the dialog in every case, including a null response, ending the chain
                    // started by the portrait update.
                    if (activity.progressDialog != null) activity.progressDialog.dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Created in onCreate; updateImageView checks it for null before posting.
     */
    PortraitImageUpdateHandler portraitHandler;
    /**
     * Created in onCreate alongside portraitHandler.
     */
    HttpFinishedHandler httpHandler;
    /**
     * Update reply read by HttpFinishedHandler on message 1; null means only the dialog is closed.
     */
    LoginResponse userUpdateResponse;
    /**
     * Upload reply read by HttpFinishedHandler on message 2; a null value shows no toast.
     */
    BaseResponse headUploadResponse;
    /**
     * Holds the last edit request code set by onClick (100, 101 or 102); HttpFinishedHandler tests
     * it for 103 to decide on a portrait upload.
     */
    int editType;
}
