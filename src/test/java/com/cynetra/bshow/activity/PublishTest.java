/*
 * Tests publishing an art, from the main tab's image menu (camera or gallery) through
 * PubArtActivity to the test server. The flow covers voice-note recording and playback, choosing
 * or adding a baby, upload failures, cancelling, and a picture that does not load. Every test
 * starts with a fresh registered user, an empty AppManager.babyList and needGps off; a test that
 * needs location turns needGps on itself. Pictures and voice notes are plain files of given sizes
 * made by TestServer.file. Uploads are checked by fetching them back from their upload URLs and
 * comparing lengths.
 */
package com.cynetra.bshow.activity;

import static com.cynetra.bshow.TestServer.await;
import static com.cynetra.bshow.TestServer.awaitToast;
import static com.cynetra.bshow.TestServer.get;
import static com.cynetra.bshow.TestServer.popupMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.util.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		TestServer.register(TestServer.newPhone(), "secret");
		// babyList is static and would otherwise keep babies from an earlier test, changing
		// whether the screen asks for a choice.
		AppManager.babyList.clear();
		// With needGps off the screens do not stop for location settings.
		AppManager.needGps = false;
	}

	@Test
	public void cameraPhotoWithVoiceNoteIsPublishedToTheSquare() throws Exception {
		int babyId = TestServer.createBaby("Tom");
		// needGps with GPS off sends the screen to the location settings. The last known fix at
		// 31.2, 121.5 is the position the published art later carries.
		AppManager.needGps = true;
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		LocationManager locationManager = (LocationManager) TestServer.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.image_func).performClick();
		// Item 0 of the image menu takes a camera photo; the gallery test uses item 1.
		popupMenu().performItemClick(null, 0, 0);
		// The photo's length is kept to compare with the uploaded image.
		long photoSize = TestServer.takePhoto(main).length();
		PubArtActivity pub = Robolectric.buildActivity(PubArtActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Location is settled before the settings result comes back, so the screen continues
		// without asking again.
		AppManager.needGps = false;
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // turned on in the settings screen
		shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		record(pub, 2000);
		// The host records nothing, so a 300-byte file is written under the name the screen
		// recorded to. ShadowMediaPlayer needs a 2000 ms media info for that path before it can
		// play it.
		File voice = TestServer.file(AppManager.audioCacheDir, new File(pub.audioFilePath).getName(), 300);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		pub.findViewById(R.id.play_btn).performClick();
		// The first click sets AudioPlayer's state to 1 and the second returns it to 0, so
		// play_btn toggles playback.
		assertEquals(1, AudioPlayer.getState());
		pub.findViewById(R.id.play_btn).performClick();
		assertEquals(0, AudioPlayer.getState());

		pub.findViewById(R.id.publish_ok_btn).performClick();
		await(pub::isFinishing);
		assertEquals(pub.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		List<Intent> broadcasts = shadowOf(TestServer.app()).getBroadcastIntents(); // GPS changes came first
		// The last broadcast must be the refresh sent after publishing.
		assertEquals("com.cynetra.bshow.refresh", broadcasts.get(broadcasts.size() - 1).getAction());
		String userId = AppManager.currentUser.getUserId();
		// Index 0 is the only art this user has.
		ArtInfo art = BaoShowApi.getAllArtList(TestServer.app(), userId).getArts().get(0);
		assertEquals(babyId, art.getBabyId());
		// The art's latitude comes from the last known fix, stored as the string "31.2".
		assertEquals("31.2", art.getLatitude());
		assertEquals(photoSize, get(UploadUrls.imageUrl(userId, art.getArtData())).length);
		assertEquals(300, get(UploadUrls.audioUrl(userId, art.getArtAudioData())).length);
		Thread timeout = new Thread(new PubArtTimeoutTask(pub)); // as the 5-minute timer runs it
		timeout.start();
		timeout.join(5000);
		// The task has 5 s to end; one still running fails here.
		assertFalse(timeout.isAlive());
	}

	@Test
	public void galleryFileThatIsNoPhotoAsksForAnImage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.image_func).performClick();
		popupMenu().performItemClick(null, 1, 1);
		File text = TestServer.file(AppManager.imageCacheDir, "notes.txt", 10);
		// A text file comes back as the gallery pick.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));

		// The pick is refused with a toast asking for an image, and no publish screen is started.
		assertEquals(main.getString(R.string.choose_image), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void tooShortRecordingIsDropped() throws Exception {
		PubArtActivity pub = open();
		record(pub, 300);

		// The too-short toast uses a custom view whose second child holds the message.
		TextView tip = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(1);
		assertEquals(pub.getString(R.string.dialog_voice_too_short), tip.getText().toString());
		// No play button means the short recording was not kept.
		assertEquals(View.GONE, pub.findViewById(R.id.play_btn).getVisibility());
	}

	@Test
	public void withSeveralBabiesTheChosenOneGetsThePictureAlone() throws Exception {
		TestServer.createBaby("Tom");
		int second = TestServer.createBaby("Lily");
		File gallery = TestServer.file(Files.createTempDirectory("gallery").toString(), "beach.jpg", 64);
		PubArtActivity pub = open(gallery);
		pub.findViewById(R.id.publish_ok_btn).performClick();
		// With two babies publishing first toasts a request to choose one and shows a list dialog.
		assertEquals(pub.getString(R.string.publish_select_one_baby), ShadowToast.getTextOfLatestToast());
		// Item 1 is Lily, the second baby created, so the art must go to her alone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		await(pub::isFinishing);
		ArtInfo art = BaoShowApi.getAllArtList(TestServer.app(), AppManager.currentUser.getUserId()).getArts().get(0);
		assertEquals(second, art.getBabyId());
		// With no voice note the art's audio data is the empty string.
		assertEquals("", art.getArtAudioData());
		// A picture chosen from outside the image cache is left in place after publishing.
		assertTrue(gallery.exists());
	}

	@Test
	public void refusedPublishingShowsTheFailure() throws Exception {
		int babyId = TestServer.createBaby("Tom");
		// Blocking image uploads makes the first publish fail; the picture is still there for a
		// retry.
		File pictures = refuse("UploadImage");
		PubArtActivity pub = open();
		publishFails(pub);
		assertTrue(new File(pub.imagePath).exists());

		// The image blocker is removed and audio uploads are blocked instead, with a real voice
		// note recorded so the audio upload is attempted.
		pictures.delete();
		refuse("UploadAudio");
		record(pub, 2000);
		TestServer.file(AppManager.audioCacheDir, new File(pub.audioFilePath).getName(), 300);
		publishFails(pub);

		// The baby is deleted on the server before the third attempt, which must fail as well.
		BaoShowApi.deleteBaby(TestServer.app(), babyId);
		publishFails(pub);
		// The screen stays open after each failure so the user can try again.
		assertFalse(pub.isFinishing());
	}

	/** Puts a file where the server keeps the current user's uploads of that kind, so that it answers them with 500. */
	private static File refuse(String folder) throws Exception {
		// The file sits at the path of the user's upload folder of that kind. The assertion makes
		// sure it was newly created and not left over from before.
		File blocker = new File(TestServer.dataDir, folder + "/" + AppManager.currentUser.getUserId());
		blocker.getParentFile().mkdirs();
		assertTrue(blocker.createNewFile());
		return blocker;
	}

	private static void publishFails(PubArtActivity pub) throws Exception {
		// Toasts are reset first so awaitToast can only match this attempt's failure.
		ShadowToast.reset();
		pub.findViewById(R.id.publish_ok_btn).performClick();
		awaitToast(R.string.app_edit_failed);
		// The progress dialog is closed after a failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withNoBabyTheBabyAddedThenIsUsed() throws Exception {
		PubArtActivity pub = open();
		pub.findViewById(R.id.publish_ok_btn).performClick();
		// With no baby publishing toasts and starts AddBabyActivity.
		assertEquals(pub.getString(R.string.publish_no_baby), ShadowToast.getTextOfLatestToast());
		Intent add = shadowOf(pub).getNextStartedActivity();
		AddBabyActivity addBaby = Robolectric.buildActivity(AddBabyActivity.class, add).setup().get();
		// The new baby's fields are filled directly on babyInfo instead of through the form views.
		addBaby.babyInfo.setName("Lily");
		addBaby.babyInfo.setBirthday("2012-05-01");
		addBaby.findViewById(R.id.add_baby_btn).performClick();
		await(addBaby::isFinishing);
		// The add screen's result is handed back by hand, and publishing then continues by itself
		// with the new baby.
		shadowOf(pub).receiveResult(add, shadowOf(addBaby).getResultCode(), shadowOf(addBaby).getResultIntent());

		await(pub::isFinishing);
		ArtInfo art = BaoShowApi.getAllArtList(TestServer.app(), AppManager.currentUser.getUserId()).getArts().get(0);
		assertEquals("Lily", art.getBabyName());
	}

	@Test
	public void cancelAsksBeforeClosing() throws Exception {
		PubArtActivity pub = open();
		pub.findViewById(R.id.publish_cancel_btn).performClick();
		// Cancelling first asks for confirmation and leaves the screen open.
		assertEquals(pub.getString(R.string.publish_confirm_cancel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(pub.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted, after which the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pub.isFinishing());
	}

	@Test
	public void pictureThatDoesNotLoadClosesTheScreen() throws Exception {
		// Makes ShadowBitmapFactory refuse data that is not a real image, so the 10 byte file
		// fails to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File broken = TestServer.file(AppManager.imageCacheDir, "broken.png", 10);
		PubArtActivity pub = Robolectric.buildActivity(PubArtActivity.class,
			new Intent(TestServer.app(), PubArtActivity.class).putExtra("BitmapPath", broken.getPath())).setup().get();

		// A picture that does not load toasts a failure and closes the screen.
		await(pub::isFinishing);
		assertEquals(pub.getString(R.string.msg_load_image_fail), ShadowToast.getTextOfLatestToast());
	}

	private static PubArtActivity open() throws Exception {
		// System.nanoTime in the name gives each call a new photo file in the image cache.
		return open(TestServer.file(AppManager.imageCacheDir, "art_" + System.nanoTime() + ".jpg", 64));
	}

	private static PubArtActivity open(File photo) {
		// The screen takes the picture to publish from the "BitmapPath" extra.
		return Robolectric.buildActivity(PubArtActivity.class,
			new Intent(TestServer.app(), PubArtActivity.class).putExtra("BitmapPath", photo.getPath())).setup().get();
	}

	/** Holds record_btn for the given time; the host's microphone records nothing. */
	private static void record(PubArtActivity pub, long millis) {
		int[] at = new int[2];
		pub.findViewById(R.id.record_btn).getLocationInWindow(at);
		// Down and up are both 5 px inside record_btn. Their event times are 0 and millis, so the
		// press lasts millis by the events as well as by the advanced looper clock.
		pub.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		pub.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
	}
}
