/*
 * Calls BaoShowApi directly against TestServer to cover branches that the screen tests do not
 * reach. It checks the baby-list cache used when there is no network, and that a millisecond
 * expiry time survives a round trip. It also covers baby head upload and download, the all-users
 * art list order, crash report storage and address formatting. newArt makes a fresh user with one
 * published art for the ordering test.
 */
package com.cynetra.bshow.json;

import static com.cynetra.bshow.TestServer.app;
import static com.cynetra.bshow.TestServer.createArt;
import static com.cynetra.bshow.TestServer.createBaby;
import static com.cynetra.bshow.TestServer.file;
import static com.cynetra.bshow.TestServer.get;
import static com.cynetra.bshow.TestServer.newPhone;
import static com.cynetra.bshow.TestServer.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The BaoShowApi calls and branches that no screen test reaches, run from the app's side against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BaoShowApiTest {

	@Before
	public void setUp() throws Exception {
		TestServer.use();
	}

	@Test
	public void babyListIsReadFromItsCacheWithoutNetwork() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		createBaby("Ann");
		createBaby("Bob");
		// The first call runs online and returns both babies in creation order.
		assertEquals("Bob", BaoShowApi.getBabyList(app(), userId).getList().get(1).getBabyName());
		// Without an active network the call must return the earlier two-baby list, not the one
		// that now includes Cid.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		createBaby("Cid");
		List<BabyInfo> cached = BaoShowApi.getBabyList(app(), userId).getList();
		assertEquals(2, cached.size());
		assertEquals("Ann", cached.get(0).getBabyName());
	}

	@Test
	public void loginKeepsAnExpiryTimeInMilliseconds() throws Exception {
		LoginUser user = register(newPhone(), "pw");
		// The expiry must come back from login exactly as 1893456000000, still in milliseconds.
		user.setExpireTime(1893456000000L);
		BaoShowApi.updateUserInfo(app(), user);
		LoginResponse login = BaoShowApi.login(app(), user.getUserId(), user.getTelephone(), 0, "", "", "", user.getUserPassword(), "", "", "", "");
		assertEquals(1893456000000L, login.getUser().getExpireTime());
	}

	@Test
	public void babyHeadIsServedAtItsUrl() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		// A 60-byte file named after the user, used as the baby's head image.
		File head = file(AppManager.imageCacheDir, "portrait_baby" + userId + ".jpg", 60);
		createBaby("Tom");
		BabyInfo baby = AppManager.babyList.get(AppManager.babyList.size() - 1);
		// The head name is stored with updateBabyInfo before the upload. The bytes served at
		// babyHeadUrl must then equal the local file.
		baby.setBabyHeadData(head.getName());
		assertEquals(200, BaoShowApi.updateBabyInfo(app(), baby).getCode());
		assertEquals(200, BaoShowApi.uploadBabyHead(app(), baby, head.getPath()).getCode());
		assertArrayEquals(Files.readAllBytes(head.toPath()), get(UploadUrls.babyHeadUrl(userId, head.getName())));
	}

	@Test
	public void squareListsTheNewestArtOfAllUsers() throws Exception {
		String other = newArt("other").getArtName();
		String latest = newArt("square").getArtName();
		// An empty user id asks for all users' art. The art created later must come first.
		List<ArtInfo> square = BaoShowApi.getAllArtList(app(), "").getArtList();
		assertEquals(latest, square.get(0).getArtName());
		assertEquals(other, square.get(1).getArtName());
	}

	@Test
	public void crashReportIsStored() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		File report = file(AppManager.dataCacheDir, "crash_" + userId + ".log", 80);
		assertEquals(200, BaoShowApi.uploadCrashReport(app(), userId, report.getPath()).getCode());
		// The report must be stored byte for byte under CrashReport/<userId>/ with its original
		// name.
		assertArrayEquals(Files.readAllBytes(report.toPath()),
				Files.readAllBytes(new File(TestServer.dataDir, "CrashReport/" + userId + "/" + report.getName()).toPath()));
	}

	@Test
	public void addressComesFromTheGeocoder() throws Exception {
		// Each coordinate appears with five decimals, so 31.23 becomes 31.23000.
		assertEquals("北纬31.23000° 东经121.47000°", BaoShowApi.getAddressByGoogle(app(), 31.23, 121.47));
	}

	/** A new user with a baby Tom and one published art, read back from the user's art list. */
	private static ArtInfo newArt(String name) throws Exception {
		// A new phone per call gives a new user id, and adding it as a suffix keeps each art name
		// unique.
		String userId = register(newPhone(), "pw").getUserId();
		createArt(createBaby("Tom"), name + userId);
		// The first entry of the user's own list is the art just created.
		return BaoShowApi.getArtList(app(), userId, -1, 0).getArtList().get(0);
	}
}
