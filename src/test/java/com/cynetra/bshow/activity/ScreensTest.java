/*
 * Launches every activity declared in the app's manifest under Robolectric and checks that each
 * one builds its screen. A registered user with one baby and one art is created through TestServer
 * first, so screens that read the current user, the baby list or an art have data. DownService is
 * bound in advance so screens that bind to it get a working binder. For each activity the test
 * asserts that the content view has children, then uses reflection to check that every View-typed
 * field in the app's own classes was set.
 */
package com.cynetra.bshow.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.wxapi.WXEntryActivity;
import com.welrerio.ge.service.DownService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Starts every activity of the manifest, with the extras its callers give it, as a logged-in user with a baby and
	 * an art: each shows its layout and every view field it keeps was found.
	 */
	@Test
	public void everyScreenOpens() throws Exception {
		TestServer.use();
		TestServer.register(TestServer.newPhone(), "secret");
		int babyId = TestServer.createBaby("乐乐");
		TestServer.createArt(babyId, "first");
		// The art is read back through the app's API for the current user; its user id and image
		// file name feed the extras below.
		ArtInfo art = BaoShowApi.getAllArtList(TestServer.app(), AppManager.currentUser.getUserId()).getArts().get(0);
		DownService service = Robolectric.setupService(DownService.class);
		// Robolectric hands this binder to any bindService call for DownService, so a screen that
		// binds gets the service created by setupService.
		shadowOf(TestServer.app()).setComponentNameAndServiceForBindService(new ComponentName(TestServer.app(), DownService.class), service.onBind(null));

		// One intent holds every extra that any screen reads. Each launch copies it, so a screen
		// simply leaves unused keys alone.
		Intent extras = new Intent().putExtra("FirstRun", true).putExtra("ExitApp", false).putExtra("ArtInfo", art)
				.putExtra("BabyInfo", AppManager.babyList.get(0)).putExtra("OperateType", 1).putExtra("UserId", art.getUserId())
				.putExtra("BabyId", babyId).putExtra("EditType", 100).putExtra("EditMsg", "乐乐")
				.putExtra("ImageUrl", UploadUrls.imageUrl(art.getUserId(), art.getImageFile()))
				.putExtra("BitmapPath", TestServer.file(AppManager.imageCacheDir, "pick.jpg", 300).getPath());
		// GET_ACTIVITIES lists all activities in the manifest, so a newly declared screen is
		// covered without editing this test.
		for (ActivityInfo info : TestServer.app().getPackageManager().getPackageInfo(TestServer.app().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// new Intent(extras) copies the shared extras, and setClass retargets the copy.
			// setup() drives the activity through create, start and resume before the checks.
			Activity screen = Robolectric.buildActivity(type, new Intent(extras).setClass(TestServer.app(), type)).setup().get();
			// Runs work posted to the main looper during startup, so views filled in by posted
			// code are in place before the assertions.
			shadowOf(Looper.getMainLooper()).idle();
			// PushMessageListActivity (empty) and WXEntryActivity (WeChat's callback) have no layout.
			assertTrue(info.name, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0
					|| type == PushMessageListActivity.class || type == WXEntryActivity.class);
			// Walks up the class chain while the class name starts with "com.", so it stops at the
			// first framework class and checks only fields the app declares.
			for (Class<?> c = type; c.getName().startsWith("com."); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					// Any field whose declared type is View or a subclass must be non-null after
					// setup. A null here means the view was never assigned, for example because
					// its id is missing from the layout.
					if (View.class.isAssignableFrom(field.getType())) {
						field.setAccessible(true);
						assertNotNull(info.name + "." + field.getName(), field.get(screen));
					}
				}
			}
		}
	}
}
