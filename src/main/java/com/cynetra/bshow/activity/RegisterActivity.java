/*
 * Registers a new account from a phone number, password and verification code. onCreate starts a
 * background task for a verification code. onClick checks the three fields, hashes the password
 * into loginUser and starts a submit task. Results come back through RegisterHttpHandler: message
 * 1 shows the code held in verifyResult, message 2 acts on registerResult, and message 0 reports
 * failure. On success the returned user is copied into AppManager.currentUser and saved, then
 * MainTabActivity opens and this screen finishes.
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
import com.cynetra.bshow.model.VerifyCodeResponse;
import com.cynetra.bshow.util.PasswordHasher;

import java.lang.ref.WeakReference;

public class RegisterActivity extends UcsActivity implements View.OnClickListener {

	private ImageView backImage;

	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText verifyCodeEdit;
	private Button registerButton;
	private TextView verifyCodeView;

	/**
	 * Reused for every press of the register button; each submit overwrites its id, telephone,
	 * password, login type and device token before the submit task starts.
	 */
	LoginUser loginUser = new LoginUser();

	/**
	 * Read by handler message 1 and cleared once its code is shown, so a repeated message 1
	 * changes nothing.
	 */
	VerifyCodeResponse verifyResult;
	/**
	 * Read by handler message 2; a null value there gives the generic failure toast.
	 */
	LoginResponse registerResult;

	RegisterHttpHandler handler;

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.log("RegisterActivity", "====>onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);

		backImage = (ImageView) findViewById(R.id.back_image);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		verifyCodeEdit = (EditText) findViewById(R.id.verification_code_edit);
		verifyCodeView = (TextView) findViewById(R.id.verify_code_background);
		registerButton = (Button) findViewById(R.id.button_register);

		backImage.setOnClickListener(this);
		registerButton.setOnClickListener(this);

		// Created once and reused; onClick sets its message before each show, and the handler
		// dismisses it on messages 0 and 2.
		progressDialog = new ProgressDialog(this);

		// Built here, on the UI thread, so its handleMessage runs on this thread's looper and can
		// touch the views; it exists before the verify-code thread below starts.
		handler = new RegisterHttpHandler(this);

		// The code is fetched once per screen creation; after that only a 603 register reply
		// replaces the shown code.
		new Thread(new RegisterVerifyCodeTask(this)).start();
	}

	@Override
	public void onDestroy() {
		AppLog.log("RegisterActivity", "====>onDestroy");
		super.onDestroy();

		// Dismissing keeps the dialog window from outliving the activity, and the null makes the
		// handler's null checks skip it if a late message still reaches a live reference.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			this.finish();
			break;
		case R.id.button_register:
			String userId = this.phoneEdit.getEditableText().toString();
			String password = this.passwordEdit.getEditableText().toString();
			String verifyCode = this.verifyCodeEdit.getEditableText()
					.toString();
			AppLog.log("RegisterActivity",
					"[dealRegister] userId=" + userId
							+ "; verifyCode=" + verifyCode);
			// Each failed check shakes its field, shows a toast and uses break to leave the
			// switch, so no later check runs and nothing is sent.
			if (userId != null) {
				if (userId.length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					phoneEdit.startAnimation(shake);
					Toast.makeText(
							RegisterActivity.this,
							R.string.login_input_telephone_null,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				phoneEdit.startAnimation(shake);
				Toast.makeText(
						RegisterActivity.this,
						R.string.login_input_telephone_null,
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (password != null) {
				if (password.length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					passwordEdit.startAnimation(shake);
					Toast.makeText(
							RegisterActivity.this,
							R.string.login_input_password_null,
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The limit applies to the plain text before hashing; a 65-character entry stops
				// here with the too-long tip.
				if (password.length() > 64) {
					Animation shake = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					passwordEdit.startAnimation(shake);
					Toast.makeText(
							RegisterActivity.this,
							R.string.login_password_too_long_tip,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				passwordEdit.startAnimation(shake);
				Toast.makeText(
						RegisterActivity.this,
						R.string.login_input_password_null,
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (verifyCode != null) {
				if (verifyCode.length() == 0) {
					Animation shake = AnimationUtils.loadAnimation(this,
							R.anim.shake);
					verifyCodeEdit.startAnimation(shake);
					Toast.makeText(
							RegisterActivity.this,
							R.string.login_input_verify_code_null,
							Toast.LENGTH_SHORT).show();
					break;
				}
			} else {
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				verifyCodeEdit.startAnimation(shake);
				Toast.makeText(
						RegisterActivity.this,
						R.string.login_input_verify_code_null,
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (progressDialog != null) {
				progressDialog.setMessage(RegisterActivity.this
						.getString(R.string.login_registering_tip));
				// Cancelable, so back can close it while the submit thread keeps running; the
				// reply is still handled when it arrives.
				progressDialog.setCancelable(true);
				progressDialog.show();
			}

			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(phoneEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(passwordEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

			// Only this hash is put into loginUser; the plain password is not stored on it.
			String pwdSHA = PasswordHasher.hash(password);

			loginUser.setUserId(userId);
			// The phone number fills both the user id and the telephone, and login type 0 is set
			// on every register submit.
			loginUser.setTelephone(userId);
			loginUser.setPassword(pwdSHA);
			loginUser.setLoginType(0);
			loginUser.setDeviceToken(AppManager.deviceToken);
			AppLog.log("RegisterActivity",
					"[dealRegister] loginUser=" + loginUser.toString());
			// The verification code is handed to the task directly rather than stored in
			// loginUser.
			new Thread(new RegisterSubmitTask(this, verifyCode)).start();
			break;
		default:
			break;
		}
	}

	/**
	 * Static and holding the activity only through a WeakReference, so a queued message does not
	 * keep a destroyed activity alive; once the activity is collected, messages are dropped
	 * without effect.
	 */
	final static class RegisterHttpHandler extends Handler {
		private WeakReference<RegisterActivity> activityRef;

		public RegisterHttpHandler(RegisterActivity context) {
			this.activityRef = new WeakReference<RegisterActivity>(context);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			RegisterActivity context = activityRef.get();
			if (context != null) {
				AppLog.log("RegisterActivity",
						"[HttpFinishedHandler handleMessage] msg.what : "
								+ msg.what);
				switch (msg.what) {
				case 0:
					if (context.progressDialog != null) {
						context.progressDialog.dismiss();
					}
					Toast.makeText(context,
							R.string.login_register_failed,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if (context.verifyResult != null) {
						// Only a 200 reply is shown; any other code leaves both the field and
						// verifyResult unchanged.
						if (context.verifyResult.getCode() == 200) {
							context.verifyCodeView.setText(context.verifyResult.getVerifyCode());
							context.verifyResult = null;
						}
					}
					break;
				case 2:
					if (context.progressDialog != null) {
						context.progressDialog.dismiss();
					}
					if (context.registerResult != null) {
						if (context.registerResult.getCode() == 200) {
							// Copies every field of the returned user into the shared
							// AppManager.currentUser before saveUserInfo persists it; a 200 reply
							// must carry a non-null user, since getUser() is dereferenced on every
							// line.
							AppManager.currentUser.setUserId(context.registerResult.getUser()
									.getUserId());
							AppManager.currentUser.setLoginType(context.registerResult.getUser()
									.getLoginType());
							AppManager.currentUser.setPassword(context.registerResult.getUser()
									.getPassword());
							AppManager.currentUser.setNickname(context.registerResult.getUser()
									.getNickname());
							AppManager.currentUser.setAvatar(context.registerResult.getUser()
									.getAvatar());
							AppManager.currentUser.setGender(context.registerResult.getUser()
									.getGender());
							AppManager.currentUser.setLevel(context.registerResult.getUser()
									.getLevel());
							AppManager.currentUser.setSignature(context.registerResult.getUser()
									.getSignature());
							AppManager.currentUser.setUserName(context.registerResult.getUser()
									.getUserName());
							AppManager.currentUser.setTelephone(context.registerResult.getUser()
									.getTelephone());
							AppManager.currentUser.setDeviceToken(context.registerResult.getUser().getDeviceToken());
							AppManager.saveUserInfo();
							Toast.makeText(
									context,
									R.string.login_register_success,
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context,
									MainTabActivity.class);
							context.startActivity(intent);
							// The main screen is started before this one finishes, and
							// exitToActivity(LoginActivity.class) is called last.
							context.finish();

							AppManager.exitToActivity(LoginActivity.class);
						} else if (context.registerResult.getCode() == 603) {
							// wrong verify code: show the new one
							Toast.makeText(
									context,
									R.string.login_verify_code_error,
									Toast.LENGTH_SHORT).show();
							// The 603 reply carries a replacement code, which is written straight
							// into the view; clearing verifyResult stops an earlier message 1 from
							// overwriting it.
							context.verifyCodeView.setText(context.registerResult.getVerifyCode());
							context.verifyResult = null;
						} else if (context.registerResult.getCode() == 601) {
							// telephone already registered
							Toast.makeText(
									context,
									R.string.login_telephone_exist,
									Toast.LENGTH_SHORT).show();
						} else {
							// Any other reply code, like a null result, falls back to the generic
							// failure toast.
							Toast.makeText(
									context,
									R.string.login_register_failed,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context,
								R.string.login_register_failed,
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
