/*
 * Tests AppManager's static state. The current user is saved to and looked up from the local
 * user_info table by id and password hash, and clearUserInfo removes it. A named handler registry
 * passes one broadcast message to every registered handler.
 */
package com.cynetra.bshow.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynetra.bshow.db.DatabaseService;
import com.cynetra.bshow.util.PasswordHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

	@Test
	public void savedUserIsFoundByIdAndHashedPasswordUntilLogout() {
		AppManager.currentUser.setUserId("13800000000");
		AppManager.currentUser.setUserPassword(PasswordHasher.hash("secret"));
		AppManager.saveUserInfo();
		// The saved row must be in user_info with a device_token column.
		Cursor saved = DatabaseService.query("user_info", null, null);
		assertTrue(saved.getColumnIndex("device_token") >= 0);
		saved.close();

		assertEquals("13800000000", AppManager.queryUser("13800000000", PasswordHasher.hash("secret")).getUserId());
		// A lookup needs both the id and the matching hash; a wrong hash finds nothing.
		assertNull(AppManager.queryUser("13800000000", PasswordHasher.hash("wrong")));

		// Logout empties the in-memory user id and deletes the saved row.
		AppManager.clearUserInfo();
		assertEquals("", AppManager.currentUser.getUserId());
		assertNull(AppManager.queryUser("13800000000", PasswordHasher.hash("secret")));
	}

	@Test
	public void broadcastReachesEveryRegisteredHandler() {
		final ArrayList<String> received = new ArrayList<String>();
		// Each handler is registered under a name on the main looper and records what and arg1 as
		// text.
		AppManager.registerHandler("SquareTabActivity", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add("square " + msg.what + " " + msg.arg1);
			}
		});
		AppManager.registerHandler("ProductsTabActivity", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add("products " + msg.what + " " + msg.arg1);
			}
		});
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = 42;

		AppManager.broadcastMessage(msg);
		// Delivery goes through the main looper, so it must be idled before anything is received.
		shadowOf(Looper.getMainLooper()).idle();

		// Unregistered before the assertions, so a failing assert cannot leave them in the static
		// registry.
		AppManager.unregisterHandler("SquareTabActivity");
		AppManager.unregisterHandler("ProductsTabActivity");
		// Exactly two entries: each handler got the message once, with the same what and arg1.
		assertEquals(2, received.size());
		assertTrue(received.contains("square 3 42") && received.contains("products 3 42"));
	}
}
