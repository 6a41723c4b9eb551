/*
 * Signs a user in through Sina or Tencent Weibo using Umeng social login, or sends them to phone
 * login, registration or guest browsing. A Weibo click records the login type in loginUser. It
 * then fetches platform user info directly when the platform is already authenticated, or runs
 * OAuth first, whose onComplete fetches the info. LoginHandler turns the platform info (message 2)
 * into loginUser fields and starts a LoginTask thread. On message 1 it copies the server's user
 * into AppManager.currentUser, saves it and opens MainTabActivity. onCreate sets up push, loads
 * the device token and registers both SSO handlers.
 */
package com.cynetra.bshow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LoginActivity extends UcsActivity implements View.OnClickListener,
		SocializeListeners.UMAuthListener {
	private TextView sinaLoginButton;
	private TextView tencentLoginButton;
	private TextView telephoneLoginText;
	private TextView telephoneRegisterText;
	private ImageView visitLoginButton;

	UMSocialService socialService;
	ProgressDialog progressDialog;
	/**
	 * LoginHandler reads this on message 1. A null value or any code other than 200 is reported as
	 * a wrong id or password.
	 */
	LoginResponse loginResponse;
	LoginHandler handler;
	/**
	 * Filled in stages: the login type on click, then on message 2 the platform uid, token, names,
	 * avatar and AppManager.deviceToken.
	 */
	LoginUser loginUser = new LoginUser();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// SSO results return here. Each goes to the SSO handler registered for its request code,
		// and codes with no handler are ignored.
		UMSsoHandler ssoHandler = this.socialService.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		AppLog.debug("LoginActivity", "[doOauthVerify] onCancel");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina_weibo_login:
			AppLog.debug("LoginActivity", "[SINA] login button clicked");
			// login type 1: Sina Weibo
			loginUser.setLoginType(1);
			// The login type set just above decides how message 2 reads the uid, so it must be set
			// before any info request. Existing Sina authentication skips OAuth; otherwise
			// doOauthVerify reports back through this activity's UMAuthListener methods.
			if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
				if (progressDialog != null) {
					progressDialog
							.setMessage(getString(R.string.login_being_processing_tip));
					progressDialog.setCancelable(true);
					progressDialog.show();
				}
				AppLog.debug("LoginActivity", "[SINA] directly login");
				this.socialService.getPlatformInfo(this, SHARE_MEDIA.SINA,
						new PlatformInfoListener(this));
			} else {
				this.socialService.doOauthVerify(this, SHARE_MEDIA.SINA, this);
			}
			break;
		case R.id.tencent_weibo_login:
			AppLog.debug("LoginActivity", "[TENCENT] login button clicked");
			// login type 2: Tencent Weibo
			loginUser.setLoginType(2);
			if (OauthHelper.isAuthenticated(this, SHARE_MEDIA.TENCENT)) {
				if (progressDialog != null) {
					progressDialog
							.setMessage(getString(R.string.login_being_processing_tip));
					progressDialog.setCancelable(true);
					progressDialog.show();
				}
				AppLog.debug("LoginActivity", "[TENCENT] directly login");
				this.socialService.getPlatformInfo(this, SHARE_MEDIA.TENCENT,
						new PlatformInfoListener(this));
			} else {
				this.socialService
						.doOauthVerify(this, SHARE_MEDIA.TENCENT, this);
			}
			break;
		case R.id.telephone_login_text:
			startActivity(new Intent(this, TelephoneLoginActivity.class));
			break;
		case R.id.telephone_register_text:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.visit_login:
			// Guest entry opens the main tabs with no login and finishes this screen.
			startActivity(new Intent(this, MainTabActivity.class));
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(Bundle values, SHARE_MEDIA platform) {
		AppLog.debug("LoginActivity", "[doOauthVerify] onComplete");
		// A result without a uid is treated as a failed authorization, and no info request is
		// made.
		if ((values != null) && (!TextUtils.isEmpty(values.getString("uid")))) {
			if (this.progressDialog != null) {
				this.progressDialog
						.setMessage(getString(R.string.login_being_processing_tip));
				this.progressDialog.setCancelable(true);
				this.progressDialog.show();
			}
			this.socialService.getPlatformInfo(this, platform,
					new PlatformInfoListener(this));
		} else {
			Toast.makeText(this, R.string.OAUTH_AccessToken_ERROR, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("LoginActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		sinaLoginButton = (TextView) this.findViewById(R.id.sina_weibo_login);
		tencentLoginButton = (TextView) this
				.findViewById(R.id.tencent_weibo_login);
		telephoneLoginText = (TextView) this
				.findViewById(R.id.telephone_login_text);
		telephoneRegisterText = (TextView) this
				.findViewById(R.id.telephone_register_text);
		visitLoginButton = (ImageView) this.findViewById(R.id.visit_login);

		sinaLoginButton.setOnClickListener(this);
		tencentLoginButton.setOnClickListener(this);
		telephoneLoginText.setOnClickListener(this);
		telephoneRegisterText.setOnClickListener(this);
		visitLoginButton.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		handler = new LoginHandler(this);

		PushAgent.getInstance(this).enable();
		PushAgent.getInstance(this).onAppStart();
		AppManager.loadDeviceToken();

		socialService = UMServiceFactory.getUMSocialService(
				"com.umeng.login", RequestType.SOCIAL);
		// Both SSO handlers are registered so that onActivityResult can find them by request code.
		socialService.getConfig().setSsoHandler(new SinaSsoHandler());
		socialService.getConfig().setSsoHandler(new TencentWBSsoHandler());
	}

	@Override
	public void onDestroy() {
		AppLog.debug("LoginActivity", "====>onDestroy");
		super.onDestroy();
		// The dialog is dismissed and cleared here. A later message for a still-reachable activity
		// then finds null and skips the dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onError(SocializeException e, SHARE_MEDIA platform) {
		Toast.makeText(this, R.string.OAUTH_AccessToken_ERROR, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStart(SHARE_MEDIA platform) {
		AppLog.debug("LoginActivity", "[doOauthVerify] onStart");
	}

	/**
	 * The activity is held only weakly, so messages for a collected activity are dropped.
	 */
	static final class LoginHandler extends Handler {
		private WeakReference<LoginActivity> activityRef;

		public LoginHandler(LoginActivity activity) {
			activityRef = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public final void handleMessage(final Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = activityRef.get();
			if (activity == null)
				return;
			AppLog.debug("LoginActivity", "[HttpFinishedHandler handleMessage] msg.what : "
					+ msg.what);
			// 0: request failed, 1: login request finished, 2: platform user info received
			switch (msg.what) {
			case 0:
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				Toast.makeText(activity, R.string.login_http_failed, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				if ((activity.loginResponse == null)
						|| (activity.loginResponse.getCode() != 200)) {
					Toast.makeText(activity,
							R.string.login_user_id_or_password_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					// On a 200 response, each listed field of the returned user is copied into
					// AppManager.currentUser. Only then do saveUserInfo, the background task and
					// the switch to MainTabActivity run.
					AppManager.currentUser.setUserId(activity.loginResponse.getUser().getUserId());
					AppManager.currentUser.setLoginType(activity.loginResponse.getUser().getLoginType());
					AppManager.currentUser.setPhone(activity.loginResponse.getUser().getPhone());
					AppManager.currentUser.setScreenName(activity.loginResponse.getUser().getScreenName());
					AppManager.currentUser.setNickName(activity.loginResponse.getUser().getNickName());
					AppManager.currentUser.setRegisterTime(activity.loginResponse.getUser().getRegisterTime());
					AppManager.currentUser.setLevel(activity.loginResponse.getUser().getLevel());
					AppManager.currentUser
							.setAvatarUrl(activity.loginResponse.getUser().getAvatarUrl());
					AppManager.currentUser.setAccessToken(activity.loginResponse.getUser().getAccessToken());
					AppManager.currentUser.setSignature(activity.loginResponse.getUser().getSignature());
					AppManager.saveUserInfo();
					AppManager.startBackgroundTask(activity);
					activity.startActivity(new Intent(activity,
							MainTabActivity.class));
					activity.finish();
				}
				break;
			case 2:
				// Message 2 carries the platform info map; any other obj type is ignored.
				if (msg.obj instanceof Map) {
					Map map = (Map) msg.obj;
					if (activity.loginUser.getLoginType() == 1) {
						// Sina supplies the uid as a Long and Tencent as a String, so each type
						// gets its own cast. Any other login type dismisses the dialog, shows a
						// failure toast, and the break leaves the switch before LoginTask starts.
						activity.loginUser.setUserId(((Long) map.get("uid"))
								.toString());
					} else if (activity.loginUser.getLoginType() == 2) {
						activity.loginUser.setUserId((String) map.get("uid"));
					} else {
						if (activity.progressDialog != null) {
							activity.progressDialog.dismiss();
						}
						Toast.makeText(activity, R.string.login_http_failed, Toast.LENGTH_SHORT)
								.show();
						break;
					}
					activity.loginUser.setAccessToken((String) map.get("access_token"));
					activity.loginUser
							.setScreenName((String) map.get("screen_name"));
					activity.loginUser
							.setAvatarUrl((String) map.get("profile_image_url"));
					// screen_name fills both the screen name and the nickname.
					activity.loginUser
							.setNickName((String) map.get("screen_name"));
					activity.loginUser.setDeviceToken(AppManager.deviceToken);
					AppLog.debug("LoginActivity",
							"[handleUmengGetUserInfoFinished] loginUser="
									+ activity.loginUser.toString());
					// The server login runs on a new thread that is given this activity.
					new Thread(new LoginTask(activity)).start();
				}
				break;
			default:
				break;
			}
		}
	}

}
