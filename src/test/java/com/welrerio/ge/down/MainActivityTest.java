/*
 * Drives MainActivity's download screen end to end under Robolectric. A random file is served by
 * BaoShowServer from the temporary folder, DownService is bound through the shadow application,
 * and the download and cancel buttons are clicked. One test waits for the progress bar to reach
 * the full size, then checks the summary texts and the saved bytes. The other starts a 64 MiB
 * download, cancels it, and checks that the partial file stops growing.
 */
package com.welrerio.ge.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.sun.net.httpserver.HttpServer;
import com.welrerio.ge.service.DownService;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import stubserver.BaoShowServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private byte[] bytes;
	private HttpServer server;

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Puts a file of the given size on the server, opens the screen and presses the download button for it. */
	private MainActivity download(String name, int size) throws Exception {
		bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		// BaoShowServer serves GET requests only below its upload folders, so the file goes under
		// UploadImage/7.
		File served = new File(data.getRoot(), "UploadImage/7/" + name);
		served.getParentFile().mkdirs();
		Files.write(served.toPath(), bytes);
		server = BaoShowServer.start(0, data.getRoot());
		int port = server.getAddress().getPort();

		Application app = RuntimeEnvironment.getApplication();
		DownService service = Robolectric.setupService(DownService.class);
		// Registers this service's binder, so that a bindService for DownService from the app
		// connects to the instance built above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownService.class), service.onBind(null));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper delivers pending main-thread work, such as the service
		// connection, before the fields are filled in.
		shadowOf(Looper.getMainLooper()).idle();
		activity.fileNameEdit.setText(name);
		activity.urlEdit.setText("http://127.0.0.1:" + port + "/UploadImage/7/" + name);
		activity.findViewById(R.dimen.bottom_tab_font_size).performClick();
		return activity;
	}

	@Test
	public void downloadShowsProgressAndSavesTheFile() throws Exception {
		MainActivity activity = download("pic.jpg", 300000);
		TestServer.await(() -> activity.pb_downloadbar.getProgress() == 300000);
		assertEquals(300000, activity.pb_downloadbar.getMax());
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		assertEquals("\n长度300000\n完成300000\n剩余0", activity.tv_down_mess.getText().toString());
		assertTrue(activity.tv_downSpeed.getText().toString().matches("平均速度：[0-9.]+[KM]"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(activity.getExternalFilesDir(null), "pic.jpg").toPath()));
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception {
		// 64 << 20 is 67,108,864 bytes, large enough that the download is still running when
		// cancel is pressed.
		MainActivity activity = download("big.jpg", 64 << 20);
		// Waits up to about 5 s for downBean to be set, taken as the sign that the download has
		// started.
		for (int i = 0; i < 5000 && activity.downBean == null; i++) {
			Thread.sleep(1);
		}
		activity.findViewById(R.dimen.alphabet_size).performClick();
		File saved = new File(activity.getExternalFilesDir(null), "big.jpg");
		long length = -1;
		// Samples the file every 200 ms, up to 50 times (10 s), until two readings agree. A length
		// that is still growing fails the equality check below, and a missing file reads as 0 and
		// fails the one after it.
		for (int i = 0; i < 50 && saved.length() != length; i++) {
			length = saved.length();
			Thread.sleep(200);
		}
		assertEquals(length, saved.length());
		assertTrue(length > 0 && length < bytes.length);
	}
}
