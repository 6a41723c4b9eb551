/*
 * Launch screen that waits two seconds and then chooses one of three paths: the first-run guide,
 * the login screen, or an automatic re-login with the saved user. onCreate first finishes a
 * duplicate launcher instance that is not the task root. It then starts a still animation whose
 * listener, a StartAnimationListener given this activity, continues startup. On re-login,
 * StartSubmitTask runs on a thread, and HttpFinishedHandler reads the response field. On success
 * it copies the returned user into AppManager.currentUser, saves it, runs afterLogin and opens
 * MainTabActivity; otherwise it falls back to LoginActivity.
 */
package com.cynetra.bshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.preference.Preferences;
import com.cynetra.bshow.util.StringUtils;

import java.lang.ref.WeakReference;

public class StartActivity extends UcsActivity {
	HttpFinishedHandler httpHandler;
    LoginResponse       response;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AppLog.debug("StartActivity", "====>onCreate");
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.start, null);
        setContentView(view);
        // 防止出现双实例
        if (!isTaskRoot()) {  
            final Intent intent = getIntent();  
            final String intentAction = intent.getAction();  
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {  
                AppLog.info("StartActivity", "Start Activity is not the root.  Finishing this Activity instead of launching.");  
                finish();  
                return;  
            }  
        }  
        httpHandler = new HttpFinishedHandler(this);
        // An alpha change from 1.0 to 1.0 is invisible, so this acts only as a 2000 ms timer whose
        // end event drives the next step.
        AlphaAnimation delayAnimation = new AlphaAnimation(1.0f, 1.0f);
        delayAnimation.setDuration(2000);
        view.startAnimation(delayAnimation);
        delayAnimation.setAnimationListener(new StartAnimationListener(this));
    }
    
    @Override
    public void onDestroy() {
    	AppLog.debug("StartActivity", "====>onDestroy");
    	super.onDestroy();
    }
    
    // 首次运行显示引导页，否则用已保存的用户登录
    void checkFirstRunAndLogin() {
        // getInstance(this) runs before the static getString read, and its return value is not
        // used.
        Preferences.getInstance(this);
        // A missing "AppFirstRun" defaults to "0", so the first launch shows the guide with
        // FirstRun true and then stores "1"; later launches go to the branches below.
        if (Preferences.getString("AppFirstRun", "0").equals("0")) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("FirstRun", true);
            startActivity(intent);
            Preferences.getInstance(this).putString("AppFirstRun", "1");
            finish();
        } else if (StringUtils.isEmpty(AppManager.currentUser.getUserId())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            LoginUser loginUser = AppManager.currentUser;
            AppLog.debug("StartActivity", "[dealDBUserLogin] loginUser=" + loginUser);
            // A saved user is re-logged in on a background thread; HttpFinishedHandler below reads
            // the response field.
            new Thread(new StartSubmitTask(this, loginUser)).start();
        }
    }
    
    /**
	 * Http 回调 Handler
	 *
	 */
	static final class HttpFinishedHandler extends Handler {
		private WeakReference<StartActivity> activityRef;
		
		public HttpFinishedHandler (StartActivity activity) {
			activityRef = new WeakReference<StartActivity>(activity);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			StartActivity activity = activityRef.get();
            if (activity != null) {
            	AppLog.debug("StartActivity", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
    			switch (msg.what) {
    			// Message 0 is a network failure: a toast is shown, then the login screen opens
    			// and this screen finishes.
    			case 0 :
    				// Toast
    				Toast.makeText(activity, R.string.login_http_failed, Toast.LENGTH_SHORT).show();
    				activity.startActivity(new Intent(activity, LoginActivity.class));
					activity.finish();
    				break;
    			case 1 :
    				// 检查
    				if (null != activity.response && activity.response.getCode() == 200) {
        					// save data
        					AppManager.currentUser.setUserId(activity.response.getUser().getUserId());
        					AppManager.currentUser.setGender(activity.response.getUser().getGender());
        					AppManager.currentUser.setPassword(activity.response.getUser().getPassword());
        					AppManager.currentUser.setNickname(activity.response.getUser().getNickname());
        					AppManager.currentUser.setRealname(activity.response.getUser().getRealname());
        					AppManager.currentUser.setBirthday(activity.response.getUser().getBirthday());
        					AppManager.currentUser.setAge(activity.response.getUser().getAge());
        					AppManager.currentUser.setLargeIcon(activity.response.getUser().getLargeIcon());
        					AppManager.currentUser.setPhone(activity.response.getUser().getPhone());
        					AppManager.currentUser.setName(activity.response.getUser().getName());
        					AppManager.currentUser.setUserName(activity.response.getUser().getUserName());
        					AppManager.saveCurrentUser();
        					AppManager.afterLogin(activity);
        					activity.startActivity(new Intent(activity, MainTabActivity.class));
        					activity.finish();
    				} else {
    						Toast.makeText(activity, R.string.login_user_id_or_password_error, Toast.LENGTH_SHORT).show();
    						activity.startActivity(new Intent(activity, LoginActivity.class));
    						activity.finish();
    				}
    				break;
    			}
            }
		}
	}

}
