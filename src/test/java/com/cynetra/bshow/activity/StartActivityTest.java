/*
 * Tests the launcher path. StartActivity waits on a two-second timer, finishes, and starts the
 * first-run guide, the main tabs or login. Which one it picks depends on the AppFirstRun
 * preference, a saved user, and the server's answer to that user's login. launch() is shared by
 * all cases, and each test sets preferences, users or the server port before calling it.
 */
package com.cynetra.bshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.preference.Preferences;
import com.cynetra.bshow.util.PasswordHasher;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.use();
	}

	/** Starts the manifest's launcher activity, lets its 2-second timer run and returns the screen it opens. */
	private Intent launch() throws Exception {
		Intent launcher = TestServer.app().getPackageManager().getLaunchIntentForPackage(TestServer.app().getPackageName());
		// Also checks that the manifest's launcher entry is StartActivity.
		assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
		// idleFor advances the main looper clock by two seconds so the delayed start runs. await
		// then polls until the activity is finishing, and the screen it started is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestServer.await(start::isFinishing);
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstRunOpensGuideOnceAndItsTapOpensLogin() throws Exception {
		Intent guide = launch();
		assertEquals(SplashActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getBooleanExtra("FirstRun", false));
		// The first run stores "1" under AppFirstRun, so the next launch skips the guide.
		assertEquals("1", Preferences.getString("AppFirstRun", "0"));

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, guide).setup().get();
		splash.findViewById(R.id.enterImageView).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedUserIsLoggedInRefreshedAndSaved() throws Exception {
		// Marks the app as already run so launch goes past the guide.
		Preferences.getInstance(TestServer.app()).putString("AppFirstRun", "1");
		String phone = TestServer.newPhone();
		LoginUser user = TestServer.register(phone, "secret");
		// The user is saved locally, then the nickname is changed only on the server. currentUser
		// is reloaded from the local table with an empty nickname, so the new one can only come
		// from the login during launch.
		AppManager.saveUserInfo();
		user.setNickname("乐乐妈");
		assertEquals(200, BaoShowApi.updateUserInfo(TestServer.app(), user).getCode());
		AppManager.currentUser = AppManager.queryUser(phone, PasswordHasher.hash("secret"));
		assertEquals("", AppManager.currentUser.getNickname());

		assertEquals(MainTabActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("乐乐妈", AppManager.currentUser.getNickname());
		// The refreshed nickname is also written back to the local user table.
		assertEquals("乐乐妈", AppManager.queryUser(phone, PasswordHasher.hash("secret")).getNickname());
	}

	@Test
	public void laterRunWithoutUserOrWithRefusedOrUnansweredLoginOpensLogin() throws Exception {
		Preferences.getInstance(TestServer.app()).putString("AppFirstRun", "1");
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

		TestServer.register(TestServer.newPhone(), "secret");
		// A wrong password hash on the current user makes the server refuse the launch-time login.
		AppManager.currentUser.setUserPassword(PasswordHasher.hash("wrong"));
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(TestServer.app().getString(R.string.login_user_id_or_password_error), ShadowToast.getTextOfLatestToast());

		// With the port closed the login gets no reply and the http-failed toast is shown instead.
		AppManager.httpServerPort = String.valueOf(TestServer.closedPort());
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(TestServer.app().getString(R.string.login_http_failed), ShadowToast.getTextOfLatestToast());
	}
}
