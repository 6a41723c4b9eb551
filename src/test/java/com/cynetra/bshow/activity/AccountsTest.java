/*
 * Drives the account screens through Robolectric against the stub server: social and phone login,
 * guest entry, registration with the server's verify code, logout and exit. Each test first points
 * the app at the server and clears the stored user, so no test inherits a login. Each screen is
 * built from the intent the previous one started. The helpers at the end click views, type text,
 * check which screen started next, and wait for codes and toasts that arrive from worker threads.
 */
package com.cynetra.bshow.activity;

import static com.cynetra.bshow.TestServer.await;
import static com.cynetra.bshow.TestServer.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.util.PasswordHasher;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		// Every test begins with no current user.
		AppManager.clearUserInfo();
	}

	@Test
	public void socialLoginKeepsThePlatformUserAndOpensMainTabs() throws Exception {
		// The social user's id is taken from this device id, as the assert after both logins
		// shows.
		Settings.Secure.putString(TestServer.app().getContentResolver(), Settings.Secure.ANDROID_ID, "j6device");
		// Two platform buttons, each expected to store its own login type: 1, then 2.
		socialLogin(R.id.sina_weibo_login, 1);
		socialLogin(R.id.tencent_weibo_login, 2);
		assertEquals("j6device", AppManager.currentUser.getUserId());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A completion whose bundle carries no token must end in the access-token error toast
		// rather than a login.
		login.onComplete(new Bundle(), SHARE_MEDIA.SINA);
		assertToast(R.string.OAUTH_AccessToken_ERROR);
	}

	@Test
	public void guestEntersWithoutUserAndIsSentBackToLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Guest entry opens the tabs and finishes the login screen, with no user set.
		click(login, R.id.visit_login);
		assertNext(MainTabActivity.class);
		assertTrue(login.isFinishing());

		SettingTabActivity tab = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		// With no user, the personal-info row sends the guest back to login and closes the tab.
		click(tab, R.id.user_info_layout);
		assertNext(LoginActivity.class);
		assertTrue(tab.isFinishing());
	}

	@Test
	public void phoneLoginChecksInputThenKeepsUserWithBabies() throws Exception {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "secret");
		TestServer.createBaby("Tom");
		// Drops the registered user locally, so the login has to fetch it and its babies from the
		// server.
		AppManager.clearUserInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.telephone_login_text);
		TelephoneLoginActivity screen = open(TelephoneLoginActivity.class);

		// An empty form: the phone field shakes (an animation is set on it) and its toast shows,
		// both checked right after the click.
		click(screen, R.id.button_login);
		assertShakeAndToast(screen, R.id.phone_edit, R.string.login_input_telephone_null);
		text(screen, R.id.phone_edit, phone);
		click(screen, R.id.button_login);
		assertShakeAndToast(screen, R.id.password_edit, R.string.login_input_password_null);
		text(screen, R.id.password_edit, "wrong");
		// A wrong password goes to the server, and the error toast comes back through the looper,
		// hence the wait.
		click(screen, R.id.button_login);
		awaitToast(R.string.login_user_id_or_password_error);

		text(screen, R.id.password_edit, "secret");
		click(screen, R.id.button_login);
		await(() -> login.isFinishing());
		assertNext(MainTabActivity.class);
		// After the login the user is stored locally under its phone and hashed password.
		assertNotNull(AppManager.queryUser(phone, PasswordHasher.hash("secret")));
		// The babies arrive after the screen has finished, so the list is awaited.
		await(() -> AppManager.babyList.size() == 1 && "Tom".equals(AppManager.babyList.get(0).getName()));
	}

	@Test
	public void registerShowsServerCodeAndHandlesItsReplies() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.telephone_register_text);
		RegisterActivity screen = open(RegisterActivity.class);
		String phone = TestServer.newPhone();
		text(screen, R.id.phone_edit, phone);
		// Sixty-five 'a's: a new char array holds only NUL chars, and each is replaced by 'a'.
		// That length is refused with a shake and a toast, checked right after the click.
		text(screen, R.id.password_edit, new String(new char[65]).replace('\0', 'a'));
		click(screen, R.id.button_register);
		assertShakeAndToast(screen, R.id.password_edit, R.string.login_password_too_long_tip);

		text(screen, R.id.password_edit, "secret");
		// A wrong code first. After the error the screen shows a fresh code, which must match the
		// one in its registerResult.
		text(screen, R.id.verification_code_edit, "x");
		click(screen, R.id.button_register);
		awaitToast(R.string.login_verify_code_error);
		String fresh = awaitCode(screen);
		assertEquals(screen.registerResult.getVerifyCode(), fresh);
		text(screen, R.id.verification_code_edit, fresh);
		click(screen, R.id.button_register);
		awaitToast(R.string.login_register_success);
		assertNext(MainTabActivity.class);
		assertTrue(login.isFinishing());
		// For a phone user, both the id and the telephone are the phone number.
		assertEquals(phone, AppManager.currentUser.getUserId());
		assertEquals(phone, AppManager.currentUser.getTelephone());
		assertNotNull(AppManager.queryUser(phone, PasswordHasher.hash("secret")));

		// The same phone registered again, even with a valid code, is refused by the server.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		text(again, R.id.phone_edit, phone);
		text(again, R.id.password_edit, "secret");
		text(again, R.id.verification_code_edit, awaitCode(again));
		click(again, R.id.button_register);
		awaitToast(R.string.login_telephone_exist);
	}

	@Test
	public void logoutClearsTheUserAlsoForTheNextStart() throws Exception {
		String phone = TestServer.newPhone();
		TestServer.register(phone, "secret");
		TestServer.createBaby("Ann");
		// Saved, so the restart at the end shows whether logout removed the stored user as well.
		AppManager.saveUserInfo();
		PersonalInfoActivity personal = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		click(personal, R.id.user_logout_btn);
		Intent logout = shadowOf(personal).getNextStartedActivity();
		// The default is true, so reading false proves the extra was sent and asks only for a
		// logout, not a quit.
		assertFalse(logout.getBooleanExtra("ExitApp", true));

		ExitDialogActivity cancelled = Robolectric.buildActivity(ExitDialogActivity.class, logout).setup().get();
		// Cancel closes only the dialog and leaves the user logged in.
		click(cancelled, R.id.cancel_btn);
		assertTrue(cancelled.isFinishing());
		assertEquals(phone, AppManager.currentUser.getUserId());

		// A second dialog from the same intent, this time confirming the logout.
		click(Robolectric.buildActivity(ExitDialogActivity.class, logout).setup().get(), R.id.exit_btn);
		assertTrue(personal.isFinishing());
		assertEquals("", AppManager.currentUser.getUserId());
		assertTrue(AppManager.babyList.isEmpty());
		assertNext(LoginActivity.class);
		// the saved user is gone too: the next start loads nobody
		TestServer.app().onCreate();
		assertEquals("", AppManager.currentUser.getUserId());
	}

	@Test
	public void exitFromTabClosesEveryScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SettingTabActivity tab = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		tab.onBackPressed();
		Intent exit = shadowOf(tab).getNextStartedActivity();
		ExitDialogActivity dialog = Robolectric.buildActivity(ExitDialogActivity.class, exit).setup().get();
		click(dialog, R.id.exit_btn);
		// Exit finishes every open screen, including the earlier login screen, and then kills the
		// process.
		assertTrue(login.isFinishing() && tab.isFinishing() && dialog.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Each platform login must finish the login screen and open the tabs. It must also keep the
	 * type, token and nickname, and store the user locally under its id and password.
	 */
	private void socialLogin(int button, int loginType) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, button);
		await(() -> login.isFinishing());
		assertNext(MainTabActivity.class);
		assertEquals(loginType, AppManager.currentUser.getLoginType());
		assertFalse(AppManager.currentUser.getAccessToken().isEmpty() || AppManager.currentUser.getNickname().isEmpty());
		assertNotNull(AppManager.queryUser(AppManager.currentUser.getUserId(), AppManager.currentUser.getUserPassword()));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void text(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// Checks the class of the next started screen, then builds that screen from the same
		// intent so its extras reach it.
		Intent intent = shadowOf(TestServer.app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void assertNext(Class<?> cls) {
		Intent intent = shadowOf(TestServer.app()).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	private static void assertToast(int text) {
		assertEquals(TestServer.app().getString(text), ShadowToast.getTextOfLatestToast());
	}

	private static void assertShakeAndToast(Activity activity, int field, int text) {
		// Validation shakes the field by setting an animation. Clearing it means a later check on
		// the same field only sees a new shake.
		assertNotNull(activity.findViewById(field).getAnimation());
		activity.findViewById(field).clearAnimation();
		assertToast(text);
	}

	private static String awaitCode(Activity activity) throws Exception {
		TextView code = activity.findViewById(R.id.verify_code_background);
		// The code appears in this view once the server has replied, so an empty view means it has
		// not arrived yet.
		await(() -> code.length() > 0);
		return code.getText().toString();
	}
}
