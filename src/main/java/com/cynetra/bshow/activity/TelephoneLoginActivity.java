/*
 * Phone-number login screen: a tap on login checks that both fields are filled, builds loginUser
 * from a cached account or from the typed number and hashed password, and starts
 * TelephoneLoginTask on a new thread. Results come back through HttpFinishedHandler, where message
 * 0 means the request failed and message 1 means it finished and loginResult is read. A 200 code
 * copies the returned user into AppManager.currentUser, saves it and switches to MainTabActivity;
 * anything else shows an error toast.
 */
package com.cynetra.bshow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.util.PasswordHasher;

import java.lang.ref.WeakReference;

/**
 * 手机登录Activity
 */
public class TelephoneLoginActivity extends UcsActivity implements View.OnClickListener {

    private static final String TAG = "TelephoneLoginActivity";

    private ImageView backImage;              //返回
    private EditText phoneEdit;               //手机号
    private EditText passwordEdit;            //密码
    private Button loginButton;               //登陆
    private Button registerButton;            //注册
    private TextView findPasswordText;        //找回密码
    /**
     * Created in onCreate and set to null in onDestroy, which is why every use checks for null.
     */
    private ProgressDialog progressDialog;    //进度条

    /** 登录结果 */
    LoginResponse loginResult;
    /** 登录用户 */
    LoginUser loginUser = new LoginUser();
    /** 处理器 */
    HttpFinishedHandler handler;
    
    /**
     * 请求处理完成
     */
    static final class HttpFinishedHandler extends Handler {
        /**
         * Held weakly so a message still queued after the screen closes does not keep the activity
         * in memory; handleMessage drops such messages when get() returns null.
         */
        private WeakReference<TelephoneLoginActivity> activityRef;
        
        public HttpFinishedHandler(TelephoneLoginActivity activity) {
            activityRef = new WeakReference<TelephoneLoginActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TelephoneLoginActivity activity = activityRef.get();
            if (activity == null)
                return;
            AppLog.debug(TAG, "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
            
            // Only codes 0 and 1 are acted on, and the dialog is dismissed in both before the
            // toast or navigation; any other code is ignored.
            switch(msg.what) {
            case 0:    // 网络请求失败
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                Toast.makeText(activity, R.string.login_http_failed, Toast.LENGTH_SHORT).show();
                break;
            // Success needs a non-null loginResult with code 200. A null result or any other code,
            // e.g. 401, falls to the credentials-error toast.
            case 1:    // 登录请求完成
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }

                // 判断登录是否成功
                if(activity.loginResult != null && activity.loginResult.getCode() == 200) {
                    // 登录成功：保存用户信息
                    AppManager.currentUser.setUserId(activity.loginResult.getData().getUserId());
                    // Each field of the returned data is copied onto the shared
                    // AppManager.currentUser object in place, and saveUserInfo and
                    // startBackgroundTask run only after all fields are set.
                    AppManager.currentUser.setUserType(activity.loginResult.getData().getUserType());
                    AppManager.currentUser.setPassword(activity.loginResult.getData().getPassword());
                    AppManager.currentUser.setNickname(activity.loginResult.getData().getNickname());
                    AppManager.currentUser.setUserName(activity.loginResult.getData().getUserName());
                    AppManager.currentUser.setGender(activity.loginResult.getData().getGender());
                    AppManager.currentUser.setBirthday(activity.loginResult.getData().getBirthday());
                    AppManager.currentUser.setHeadUrl(activity.loginResult.getData().getHeadUrl());
                    AppManager.currentUser.setAddress(activity.loginResult.getData().getAddress());
                    AppManager.currentUser.setTelephone(activity.loginResult.getData().getTelephone());
                    AppManager.currentUser.setDeviceToken(activity.loginResult.getData().getDeviceToken());
                    AppManager.saveUserInfo();
                    AppManager.startBackgroundTask(activity);

                 // 切换到主界面
                    Intent intent = new Intent(activity, MainTabActivity.class);
                    activity.startActivity(intent);
                    
                    // finish
                    activity.finish();
                    
                    // remove login activity
                    AppManager.exitToActivity(LoginActivity.class);
                }
                else {    // 登录失败：输入手机号或密码有误
                    Toast.makeText(activity, R.string.login_user_id_or_password_error, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        
        case R.id.back_image:    /*返回*/
            finish();
            break;
            
        case R.id.button_register:    /*注册*/
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            break;
            
        case R.id.button_login:    /*登录*/
            // 验证手机号码
            String userId = phoneEdit.getEditableText().toString();
            // The typed phone number is used as the user id.
            String password = passwordEdit.getEditableText().toString();
            AppLog.debug(TAG, "[dealTelephoneLogin] userId=" + userId);
            
            // Each empty field shakes that field, shows a toast and returns before the dialog,
            // keyboard or network steps. The phone is checked first, so with both fields empty
            // only the phone warning appears.
            if (userId == null) {    // 手机号码未输入
                // 震动动画
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                phoneEdit.startAnimation(shakeAnim);
                Toast.makeText(this, R.string.login_input_telephone_null, Toast.LENGTH_SHORT).show();
                return;
            } else if (userId.length() == 0) {    //手机号码未输入
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                phoneEdit.startAnimation(shakeAnim);
                Toast.makeText(this, R.string.login_input_telephone_null, Toast.LENGTH_SHORT).show();
                return;
            }
            
            // 验证密码
            if (password == null) {    //密码未输入
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                passwordEdit.startAnimation(shakeAnim);
                Toast.makeText(this, R.string.login_input_password_null, Toast.LENGTH_SHORT).show();
                return;
            } else if (password.length() == 0) {    //密码未输入
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                passwordEdit.startAnimation(shakeAnim);
                Toast.makeText(this, R.string.login_input_password_null, Toast.LENGTH_SHORT).show();
                return;
            }
            
            // The dialog is cancelable, so the user can close it while the login thread keeps
            // running; the handler dismisses it again when a result arrives.
            if (progressDialog != null) {    // 进度条
                progressDialog.setMessage(getString(R.string.login_being_processing_tip));
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            
            //隐藏键盘
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    passwordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            
            //保存访问用户ID和密码
            String cryptPassword = PasswordHasher.hash(password);
            // The typed password is hashed before the lookup, so cached accounts are matched
            // against the hash rather than the typed text.
            LoginUser cacheUser = AppManager.queryUser(userId, cryptPassword);
            // With no cached match, the existing loginUser gets the phone number as both user id
            // and telephone, the hash, and autoLogin 0. With a match, loginUser is replaced by the
            // cached object.
            if (cacheUser == null) {
                loginUser.setUserId(userId);
                loginUser.setTelephone(userId);
                loginUser.setPassword(cryptPassword);
                loginUser.setAutoLogin(0);
            } else {
                loginUser = cacheUser;
            }
            // The device token is applied in both cases, overwriting whatever the cached user
            // held.
            loginUser.setDeviceToken(AppManager.deviceToken);
            AppLog.debug(TAG, "[dealTelephoneLogin] loginUser=" + loginUser.toString());
            
            // 登录：启动登录线程
            new Thread(new TelephoneLoginTask(this)).start();
            
            break;
            
        default:
            break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "====>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telephone_login);
        
        backImage = (ImageView)findViewById(R.id.back_image);
        phoneEdit = (EditText)findViewById(R.id.phone_edit);
        passwordEdit = (EditText)findViewById(R.id.password_edit);
        loginButton = (Button)findViewById(R.id.button_login);
        registerButton = (Button)findViewById(R.id.button_register);
        findPasswordText = (TextView)findViewById(R.id.find_password);
        
        backImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findPasswordText.setOnClickListener(this);
        
        // The progress dialog and handler are created after the listeners are attached but before
        // any click can be delivered, so a login started from onClick finds both in place.
        progressDialog = new ProgressDialog(this);
        
        handler = new HttpFinishedHandler(this);
    }
    
    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "====>onDestroy");
        super.onDestroy();
        
        // The dialog is dismissed and set to null here, so a result message arriving later skips
        // it through the handler's null checks.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
