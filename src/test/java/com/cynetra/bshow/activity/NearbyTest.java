/*
 * Tests the nearby-arts screen opened from the discovery tab, with location driven through
 * Robolectric's ShadowLocationManager. Arts are created on the server at chosen latitudes and a
 * fixed longitude of 20.0, so distance from a fix depends on latitude alone. The tests cover
 * turning GPS on from the settings screen, listing by distance, paging and refresh, favouring, the
 * timeout task, cleanup on destroy, and a server that has no arts.
 */
package com.cynetra.bshow.activity;

import static com.cynetra.bshow.TestServer.await;
import static com.cynetra.bshow.TestServer.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.ArtInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Set;

import stubserver.BaoShowServer;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	/**
	 * The app's location manager shadow, shared by the tests. setUp turns GPS on and individual
	 * tests turn it off or change the fix.
	 */
	private ShadowLocationManager location;

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		TestServer.register(TestServer.newPhone(), "secret");
		location = shadowOf((LocationManager) TestServer.app().getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void withLocationOffTheLocationSettingsOpen() {
		// Turned off before the screen opens, so its start-up check finds location off.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		NearbyArtInfoActivity nearby = openFromDiscovery().get();

		assertEquals(nearby.getString(R.string.discovery_open_gps), ShadowToast.getTextOfLatestToast());
		// With location off the screen opens the system location settings.
		Intent settings = shadowOf(nearby).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true); // turned on there
		// The result is a cancel, yet the screen registers for updates because the provider is now
		// on; the non-empty listener list shows it checked again on return.
		shadowOf(nearby).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertFalse(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void artsNearTheSystemFixAreListedNearestFirstUntilLeaving() throws Exception {
		int babyId = TestServer.createBaby("Tom");
		// From the fix at latitude 10.0, near is 0.001 and far 0.01 degrees north, which the list
		// shows as 111 and 1112 metres.
		createArtAt(babyId, "near", 10.001);
		createArtAt(babyId, "far", 10.01);
		// These eight at latitude 11.0 fill the first load together with near and far.
		for (int i = 0; i < 8; i++) {
			createArtAt(babyId, "town" + i, 11.0);
		}
		createArtAt(babyId, "north", 50.0); // the eleventh: a load lists ten
		// Threads running before the screen opens, so the timer thread it starts can be told apart
		// at the end.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<NearbyArtInfoActivity> controller = openFromDiscovery();
		ListView list = controller.get().findViewById(R.id.frame_list_view_arts);

		// A simulated fix starts the first load, which completes asynchronously.
		location.simulateLocation(at(LocationManager.GPS_PROVIDER, 10.0));
		await(() -> rows(list) >= 2);
		String metre = controller.get().getString(R.string.discovery_metre);
		assertEquals("111" + metre, text(row(list, 0), R.id.art_distance));
		assertEquals("1112" + metre, text(row(list, 1), R.id.art_distance));
		// Favouring a row raises its count to "1" and toasts success.
		row(list, 0).findViewById(R.id.art_good).performClick();
		await(() -> "1".equals(text(row(list, 0), R.id.art_good)));
		assertEquals(controller.get().getString(R.string.product_favor_art_success), ShadowToast.getTextOfLatestToast());
		// The last known fix moves to latitude 50.0, beside north, and the refresh below reads it.
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 50.0));
		controller.get().onRefresh(); // adds north, the one art new to the list, without repeating the others
		await(() -> rows(list) == 11);
		// After favouring a second row the list still holds 11, so favouring does not reload or
		// append rows.
		row(list, 1).findViewById(R.id.art_good).performClick();
		await(() -> "1".equals(text(row(list, 1), R.id.art_good)));
		assertEquals(11, rows(list));
		Thread timeout = new Thread(new NearbyArtTimeoutTask(controller.get())); // as the 5-minute timer runs it
		timeout.start();
		// The join is capped at 5 s, so a task that hangs fails the assertion instead of blocking
		// the test.
		timeout.join(5000);
		assertFalse(timeout.isAlive());

		controller.destroy();
		// Destroying the screen removes its location listeners.
		assertTrue(location.getLocationUpdateListeners().isEmpty());
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer"))); // its timer thread ended
	}

	@Test
	public void noArtsNearTheBaiduFixToastsNoArts() throws Exception {
		// A separate stub server on a free port (0) with an empty temporary data dir; pointing
		// httpServerPort at it makes the screen's query return no arts.
		HttpServer empty = BaoShowServer.start(0, Files.createTempDirectory("bshow-empty").toFile());
		AppManager.httpServerPort = String.valueOf(empty.getAddress().getPort());
		// A last known fix is set, so the screen has a location without simulateLocation.
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 10.0));
		try {
			openFromDiscovery();
			awaitToast(R.string.discovery_no_arts);
		} finally {
			empty.stop(0);
			TestServer.use();
		}
	}

	/**
	 * Opens the screen the way discovery's nearby_layout does, with the intent discovery builds;
	 * the controller is returned so a test can destroy it.
	 */
	private static ActivityController<NearbyArtInfoActivity> openFromDiscovery() {
		DiscoveryTabActivity discovery = Robolectric.buildActivity(DiscoveryTabActivity.class).setup().get();
		discovery.findViewById(R.id.nearby_layout).performClick();
		Intent intent = shadowOf(discovery).getNextStartedActivity();
		return Robolectric.buildActivity(NearbyArtInfoActivity.class, intent).setup();
	}

	private static Location at(String provider, double latitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		// Longitude matches the 20.0 used by createArtAt, so only latitude separates a fix from an
		// art.
		fix.setLongitude(20.0);
		return fix;
	}

	/**
	 * Creates the art straight through the API as the current user, with its position stored as
	 * strings as ArtInfo takes them.
	 */
	private static void createArtAt(int babyId, String name, double latitude) throws Exception {
		ArtInfo art = new ArtInfo();
		art.setUserId(AppManager.currentUser.getUserId());
		art.setBabyId(babyId);
		art.setArtData(name + ".jpg");
		art.setLatitude(String.valueOf(latitude));
		art.setLongitude("20.0");
		BaoShowApi.createArt(TestServer.app(), art);
	}

	private static int rows(ListView list) {
		// Header and footer views are counted by the adapter, so they are removed to get the
		// number of art rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int row) {
		// Offsets by the header count so row 0 is the first art; each call inflates a fresh row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
