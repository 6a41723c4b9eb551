package com.cynetra.bshow.json;

import static com.cynetra.bshow.TestServer.app;
import static com.cynetra.bshow.TestServer.createArt;
import static com.cynetra.bshow.TestServer.createBaby;
import static com.cynetra.bshow.TestServer.file;
import static com.cynetra.bshow.TestServer.newPhone;
import static com.cynetra.bshow.TestServer.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.ArtListResponse;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.model.CommentListResponse;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.util.PasswordHasher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Each public call of BaoShowApi, run from the app's side against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BaoShowApiTest {

	@Before
	public void setUp() throws Exception {
		TestServer.use();
	}

	@Test
	public void registerTakesAnIssuedCodeRefusesAWrongOneWithAFreshCodeAndATakenPhone() throws Exception {
		String phone = newPhone();
		LoginResponse wrong = BaoShowApi.register(app(), phone, PasswordHasher.hash("pw"), "wrong", "");
		assertEquals(603, wrong.getCode());
		LoginResponse created = BaoShowApi.register(app(), phone, PasswordHasher.hash("pw"), wrong.getVerifyCode(), "");
		assertEquals(200, created.getCode());
		assertEquals(phone, created.getUser().getTelephone());
		String code = BaoShowApi.getVerifyCode(app()).getVerifyCode();
		assertEquals(601, BaoShowApi.register(app(), phone, PasswordHasher.hash("pw"), code, "").getCode());
	}

	@Test
	public void phoneLoginChecksTheHashedPassword() throws Exception {
		String phone = newPhone();
		register(phone, "secret");
		LoginResponse ok = BaoShowApi.login(app(), phone, phone, 0, "", "", "", PasswordHasher.hash("secret"), "", "", "", "token");
		assertEquals(200, ok.getCode());
		assertEquals(PasswordHasher.hash("secret"), ok.getUser().getUserPassword());
		assertNotEquals(200, BaoShowApi.login(app(), phone, phone, 0, "", "", "", PasswordHasher.hash("wrong"), "", "", "", "token").getCode());
	}

	@Test
	public void weiboUsersAreCreatedOnFirstLogin() throws Exception {
		for (int type = 1; type <= 2; type++) {
			String uid = "uid" + type + newPhone();
			LoginResponse response = BaoShowApi.login(app(), uid, "", type, "Nick", "Screen", "token", "", "", "", "http://127.0.0.1/head.jpg", "token");
			assertEquals(200, response.getCode());
			assertEquals(uid, response.getUser().getUserId());
			assertEquals(type, response.getUser().getLoginType());
			assertEquals("Nick", response.getUser().getNickname());
		}
	}

	@Test
	public void updateUserInfoReturnsTheStoredUser() throws Exception {
		LoginUser user = register(newPhone(), "pw");
		user.setUserName("Mother");
		LoginResponse response = BaoShowApi.updateUserInfo(app(), user);
		assertEquals(200, response.getCode());
		assertEquals("Mother", response.getUser().getUserName());
		assertEquals(user.getTelephone(), response.getUser().getTelephone());
	}

	@Test
	public void userHeadIsServedAtItsUrl() throws Exception {
		LoginUser user = register(newPhone(), "pw");
		File head = file(AppManager.imageCacheDir, "portrait_" + user.getUserId() + ".jpg", 60);
		user.setUserHeadData(head.getName());
		assertEquals(200, BaoShowApi.updateUserInfo(app(), user).getCode());
		assertEquals(200, BaoShowApi.uploadUserHead(app(), user, head.getPath()).getCode());
		assertArrayEquals(Files.readAllBytes(head.toPath()), get(UploadUrls.userHeadUrl(user.getUserId(), head.getName())));
	}

	@Test
	public void babyIsCreatedUpdatedAndRead() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		createBaby("Tom");
		BabyInfo baby = AppManager.userList.get(AppManager.userList.size() - 1);
		baby.setName("Tommy");
		assertEquals("Tommy", BaoShowApi.updateBabyInfo(app(), baby).getBabyInfo().getBabyName());
		BabyInfo read = BaoShowApi.getBabyInfo(app(), userId, baby.getBabyId()).getBabyInfo();
		assertEquals("Tommy", read.getBabyName());
		assertEquals("2012-05-01", read.getBabyBirthday());
		assertEquals(userId, read.getUserId());
	}

	@Test
	public void babyListIsReadFromItsCacheWithoutNetwork() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		createBaby("Ann");
		createBaby("Bob");
		assertEquals("Bob", BaoShowApi.getBabyList(app(), userId).getList().get(1).getBabyName());
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		createBaby("Cid");
		List<BabyInfo> cached = BaoShowApi.getBabyList(app(), userId).getList();
		assertEquals(2, cached.size());
		assertEquals("Ann", cached.get(0).getBabyName());
	}

	@Test
	public void deletedBabyLeavesTheListEmpty() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		assertEquals(200, BaoShowApi.deleteBaby(app(), createBaby("Tom")).getCode());
		assertEquals(605, BaoShowApi.getBabyList(app(), userId).getCode());
	}

	@Test
	public void babyHeadIsServedAtItsUrl() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		File head = file(AppManager.imageCacheDir, "portrait_baby" + userId + ".jpg", 60);
		createBaby("Tom");
		BabyInfo baby = AppManager.userList.get(AppManager.userList.size() - 1);
		baby.setBabyHeadData(head.getName());
		assertEquals(200, BaoShowApi.updateBabyInfo(app(), baby).getCode());
		assertEquals(200, BaoShowApi.uploadBabyHead(app(), baby, head.getPath()).getCode());
		assertArrayEquals(Files.readAllBytes(head.toPath()), get(UploadUrls.babyHeadUrl(userId, head.getName())));
	}

	@Test
	public void publishedArtIsListedWithItsPictureAndVoiceServed() throws Exception {
		ArtInfo art = newArt("publish");
		assertEquals(AppManager.currentUser.getUserId(), art.getUserId());
		assertEquals("Tom", art.getBabyName());
		File image = new File(AppManager.imageCacheDir, art.getArtData());
		assertArrayEquals(Files.readAllBytes(image.toPath()), get(UploadUrls.imageUrl(art.getUserId(), art.getArtData())));
		assertEquals(200, get(UploadUrls.audioUrl(art.getUserId(), art.getArtAudioData())).length);
	}

	@Test
	public void artListPagesAllBabiesOrOne() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		int first = createBaby("Ann");
		int second = createBaby("Bob");
		for (int i = 0; i < 11; i++) {
			createArt(i == 0 ? first : second, "page" + i);
		}
		ArtListResponse page0 = BaoShowApi.getArtList(app(), userId, -1, 0);
		assertEquals(11, page0.getTotalCount());
		assertEquals(10, page0.getArtList().size());
		assertEquals("page10", page0.getArtList().get(0).getArtName());
		assertEquals("page0", BaoShowApi.getArtList(app(), userId, -1, 1).getArtList().get(0).getArtName());
		assertEquals(1, BaoShowApi.getArtList(app(), userId, first, 0).getTotalCount());
	}

	@Test
	public void squareListsTheNewestArtOfAllUsers() throws Exception {
		String other = newArt("other").getArtName();
		String latest = newArt("square").getArtName();
		List<ArtInfo> square = BaoShowApi.getAllArtList(app(), "").getArtList();
		assertEquals(latest, square.get(0).getArtName());
		assertEquals(other, square.get(1).getArtName());
	}

	@Test
	public void nearbyArtsAreSortedByDistanceInMetres() throws Exception {
		register(newPhone(), "pw");
		int babyId = createBaby("Tom");
		for (String latitude : new String[] {"-45.01", "-45.001"}) {
			ArtInfo art = new ArtInfo();
			art.setUserId(AppManager.currentUser.getUserId());
			art.setBabyId(babyId);
			art.setArtData("near.jpg");
			art.setLatitude(latitude);
			art.setLongitude("170.0");
			assertEquals(200, BaoShowApi.createArt(app(), art).getCode());
		}
		List<ArtInfo> nearby = BaoShowApi.getNearbyArtList(app(), "", -45.0, 170.0).getArtList();
		assertEquals("111", nearby.get(0).getDistance());
		assertEquals("1112", nearby.get(1).getDistance());
	}

	@Test
	public void artIsFavoredOnce() throws Exception {
		ArtInfo art = newArt("favor");
		String userId = AppManager.currentUser.getUserId();
		assertEquals(art.getArtId(), BaoShowApi.favorArt(app(), userId, art.getBabyId(), art.getArtId()).getId());
		assertEquals(612, BaoShowApi.favorArt(app(), userId, art.getBabyId(), art.getArtId()).getCode());
	}

	@Test
	public void commentsAreListedWithTheCommenterAndVoiceServed() throws Exception {
		ArtInfo art = newArt("comment");
		assertEquals(607, BaoShowApi.getCommentList(app(), art.getUserId(), art.getBabyId(), art.getArtId(), 0).getCode());
		LoginUser commenter = register(newPhone(), "pw");
		File voice = file(AppManager.audioCacheDir, "comment_" + commenter.getUserId() + ".amr", 120);
		CommentInfo comment = new CommentInfo();
		comment.setUserId(commenter.getUserId());
		comment.setArtId(art.getArtId());
		comment.setCommentAudio(voice.getName());
		assertEquals(200, BaoShowApi.createComment(app(), comment).getCode());
		assertEquals(200, BaoShowApi.uploadCommentAudio(app(), commenter.getUserId(), art.getArtId(), voice.getPath(), voice.getName()).getCode());
		CommentListResponse comments = BaoShowApi.getCommentList(app(), commenter.getUserId(), art.getBabyId(), art.getArtId(), 0);
		assertEquals(1, comments.getTotalCount());
		assertEquals(commenter.getUserId(), comments.getComments().get(0).getUserId());
		assertArrayEquals(Files.readAllBytes(voice.toPath()), get(UploadUrls.commentAudioUrl(art.getArtId(), commenter.getUserId(), voice.getName())));
	}

	@Test
	public void feedbackIsStored() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		assertEquals(200, BaoShowApi.feedback(app(), userId, "喜欢 " + userId).getCode());
		assertTrue(new String(Files.readAllBytes(new File(TestServer.dataDir, "db.json").toPath()), "UTF-8").contains("喜欢 " + userId));
	}

	@Test
	public void crashReportIsStored() throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		File report = file(AppManager.dataCacheDir, "crash_" + userId + ".log", 80);
		assertEquals(200, BaoShowApi.uploadCrashReport(app(), userId, report.getPath()).getCode());
		assertArrayEquals(Files.readAllBytes(report.toPath()),
				Files.readAllBytes(new File(TestServer.dataDir, "CrashReport/" + userId + "/" + report.getName()).toPath()));
	}

	@Test
	public void addressComesFromTheGeocoder() throws Exception {
		assertEquals("北纬31.23000° 东经121.47000°", BaoShowApi.getAddressByGoogle(app(), 31.23, 121.47));
	}

	@Test
	public void downloadFileFetchesIntoTheAudioCache() throws Exception {
		ArtInfo art = newArt("download");
		final List<Object> names = new ArrayList<Object>();
		ApiClient.downloadFile(UploadUrls.audioUrl(art.getUserId(), art.getArtAudioData()), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				names.add(msg.obj);
			}
		});
		for (int i = 0; i < 500 && names.isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(art.getArtAudioData(), names.get(0));
		assertEquals(200, new File(AppManager.audioCacheDir, art.getArtAudioData()).length());
	}

	/** A new user with a baby Tom and one published art, read back from the user's art list. */
	private static ArtInfo newArt(String name) throws Exception {
		String userId = register(newPhone(), "pw").getUserId();
		createArt(createBaby("Tom"), name + userId);
		return BaoShowApi.getArtList(app(), userId, -1, 0).getArtList().get(0);
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
