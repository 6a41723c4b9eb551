/*
 * Gives the Robolectric tests one stub server and points the app's AppManager address at it. Tests
 * call use() in their setup, register a user, then build babies and arts through the same
 * BaoShowApi calls the app makes, so the server holds real records. The shared static state is the
 * server, its data directory and a counter. register must come before createBaby and createArt,
 * because both read AppManager.currentUser. The await helpers pump the main looper so that
 * callbacks from the app's worker threads reach the screens.
 */
package com.cynetra.bshow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.BaoShowApplication;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.LoginResponse;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.util.PasswordHasher;
import com.sun.net.httpserver.HttpServer;

import stubserver.BaoShowServer;

/**
 * The replacement server for tests: started once, the app pointed at it, and data put there through the app's own calls;
 * also the waits and the device's answers (camera, popup menu) that several tests share.
 */
public final class TestServer {
	/**
	 * Null until the first use(). Because it is static, later use() calls reuse the same server
	 * and the records already on it for as long as this class stays loaded.
	 */
	private static HttpServer server;
	/**
	 * The server keeps uploads under this directory, and tests look for uploaded files here, e.g.
	 * UploadBabyHead/<userId>/<head>.
	 */
	public static File dataDir;
	/**
	 * Added to the time in newPhone, so two calls in the same microsecond still give different
	 * numbers.
	 */
	private static int serial;

	/** Starts the server (once) and points the app at it. */
	public static void use() throws IOException {
		if (server == null) {
			dataDir = Files.createTempDirectory("bshow-server").toFile();
			// Port 0 lets the system pick a free port; the port actually chosen is read back from
			// the server's address below.
			server = BaoShowServer.start(0, dataDir);
		}
		// Set on every call, not only when the server starts, so each test points the app at the
		// server again.
		AppManager.httpServerIp = "127.0.0.1";
		AppManager.httpServerPort = String.valueOf(server.getAddress().getPort());
	}

	public static BaoShowApplication app() {
		return (BaoShowApplication) RuntimeEnvironment.getApplication();
	}

	/** A new phone number, unique in this run. */
	public static String newPhone() {
		// Microseconds plus the counter, cut to eight digits and zero-padded. With 123456789012 µs
		// and serial 0 the remainder is 56789012, giving "13956789012".
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + serial++) % 100000000);
	}

	/** Registers a phone user with the server's verify code and makes it the current user. */
	public static LoginUser register(String phone, String password) throws Exception {
		// The code is taken from the server itself, so registration gets past the code check
		// without going through a screen.
		String code = BaoShowApi.getVerifyCode(app()).getVerifyCode();
		// The password is hashed before it is sent, which is the form the login tests later look
		// up with PasswordHasher.hash.
		LoginResponse response = BaoShowApi.register(app(), phone, PasswordHasher.hash(password), code, "");
		// Any reply code other than 200 stops the test here.
		if (response.getCode() != 200) {
			throw new IllegalStateException("register: " + response.getCode());
		}
		// The other helpers and the screens read the user from AppManager, so createBaby and
		// createArt depend on this being set.
		AppManager.currentUser = response.getUser();
		return response.getUser();
	}

	/** Creates a baby of the current user on the server and returns its id. */
	public static int createBaby(String name) throws Exception {
		BabyInfo baby = new BabyInfo();
		baby.setUserId(AppManager.currentUser.getUserId());
		baby.setName(name);
		baby.setSex(1);
		baby.setBirthday("2012-05-01");
		// The id comes from the server and is put on the local copy before the copy joins
		// AppManager.babyList. Screens that read that list therefore see the baby without fetching
		// it.
		int babyId = BaoShowApi.createBaby(app(), baby).getBabyId();
		baby.setBabyId(babyId);
		AppManager.babyList.add(baby);
		return babyId;
	}

	/** Publishes an art of the given baby with a picture and a voice file, as PubArtActivity does. */
	public static void createArt(int babyId, String name) throws Exception {
		// A 400-wide picture and a 200-byte voice. BrowsingTest depends on both sizes: the
		// viewer's fit scale and the length of the cached voice.
		File image = file(AppManager.imageCacheDir, "art_" + name + ".jpg", 400);
		File audio = file(AppManager.audioCacheDir, "voice_" + name + ".amr", 200);
		ArtInfo art = new ArtInfo();
		art.setUserId(AppManager.currentUser.getUserId());
		art.setBabyId(babyId);
		art.setArtName(name);
		art.setArtTime("2013-01-02 03:04:05");
		art.setArtData(image.getName());
		art.setArtDataThumb(image.getName());
		art.setArtAudioData(audio.getName());
		// The record is created first, then both files are uploaded under the names the record
		// gives.
		BaoShowApi.createArt(app(), art);
		BaoShowApi.uploadArt(app(), AppManager.currentUser, image.getPath(), image.getName());
		BaoShowApi.uploadAudio(app(), AppManager.currentUser, audio.getPath(), audio.getName());
		// The local voice is removed, so any copy found in the cache later must have been
		// downloaded by the app.
		audio.delete();
	}

	/** A file of the given size, or for a .jpg a picture of that width that image code decodes. */
	public static File file(String dir, String name, int size) throws IOException {
		File f = new File(dir, name);
		// For a .jpg, size is the width and half of it the height, so 400 gives 400 by 200. Any
		// other name gets size plain bytes, each one i*7 cut to 8 bits.
		if (name.endsWith(".jpg")) {
			ImageIO.write(new BufferedImage(size, size / 2, BufferedImage.TYPE_INT_RGB), "jpg", f);
			return f;
		}
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			data[i] = (byte) (i * 7);
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/** Runs the main looper until done holds, for up to 20 s: the app's HTTP calls answer from worker threads. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// Checks every 20 ms until 20 s have passed. Each round first runs whatever is queued on
		// the main looper, so callbacks posted from worker threads have run before done is read.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
		}
		// One last check after the deadline, which fails with "timed out" if done still does not
		// hold.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits until the toast with this text has been shown. */
	public static void awaitToast(int text) throws InterruptedException {
		// The resource is turned into text first, so the match is on the text the toast showed.
		await(() -> ShadowToast.showedToast(app().getString(text)));
	}

	/** The bytes the server serves at url. */
	public static byte[] get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A port of this machine on which nothing listens. */
	public static int closedPort() throws IOException {
		// Binding port 0 gets a free port; the socket closes when the try block ends, so nothing
		// listens on that port afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The menu of the popup window shown last (MainTab's image_func, ProductsTab's title). */
	public static ListView popupMenu() {
		// Only the newest popup counts, so call this right after the click that opens it.
		return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow);
	}

	/** Answers the camera request the screen started last with a picture written to its EXTRA_OUTPUT; returns the picture. */
	public static File takePhoto(Activity screen) throws IOException {
		Intent camera = shadowOf(screen).getNextStartedActivity();
		// The screen chose the output path; the test writes the picture there before it answers.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// 64 is the width when the path ends in .jpg, and otherwise the byte count.
		file(photo.getParent(), photo.getName(), 64);
		// The result carries no data, so the screen has to read the file it asked the camera to
		// write.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return photo;
	}
}
