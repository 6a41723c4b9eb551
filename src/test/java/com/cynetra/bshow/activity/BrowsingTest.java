/*
 * Tests the browsing screens against the stub server: the main tabs, the square's art cards, an
 * art's detail with paged comments, favours, voice playback, baby profiles, the image viewer's
 * gestures and saving, and sharing. Each test registers a new user with one baby and one art. The
 * art's record is read back from the server, so its ids and file names are the server's. Screens
 * are opened by clicking a view and building the started activity from its intent, after passing
 * the intent through a parcel. Row counts come from the wrapped adapter, so header and footer rows
 * are left out.
 */
package com.cynetra.bshow.activity;

import static com.cynetra.bshow.TestServer.await;
import static com.cynetra.bshow.TestServer.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.util.AudioPlayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
	/**
	 * The art created in setUp, as the server lists it; tests read its ids and file names.
	 */
	private ArtInfo art;

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		TestServer.register(TestServer.newPhone(), "secret");
		TestServer.createArt(TestServer.createBaby("Lily"), "kite");
		// Read back so the art carries the id and names the server gave it.
		art = BaoShowApi.getAllArtList(TestServer.app(), AppManager.currentUser.getUserId()).getArts().get(0);
	}

	private static ListAdapter rows(Activity screen, int listId) {
		// The list's adapter wraps header and footer rows around an inner adapter that holds only
		// the data rows.
		return ((HeaderViewListAdapter) ((ListView) screen.findViewById(listId)).getAdapter()).getWrappedAdapter();
	}

	/** The square's card at position, as the list shows it now. */
	private static View card(SquareTabActivity square, int position) {
		ListAdapter cards = rows(square, R.id.frame_list_view_arts);
		// Null while too few rows are loaded, so await can poll for a card. A new view is built on
		// each call, so it shows the current data.
		return cards.getCount() <= position ? null : cards.getView(position, null, null);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static SquareTabActivity openSquare(Intent intent) throws Exception {
		final SquareTabActivity square = Robolectric.buildActivity(SquareTabActivity.class, intent).setup().get();
		await(() -> card(square, 0) != null);
		return square;
	}

	private static <T extends Activity> T follow(Activity from, View clicked, Class<T> type) {
		clicked.performClick();
		// Through a parcel, as the system hands it on: the new screen gets its own copy of the extras.
		Parcel parcel = Parcel.obtain();
		shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
		// Rewound so the intent is read from the start of what was written.
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		// Fails if the click started a different screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private File cachedVoice() {
		// Where the app caches the art's voice, under the file name the server holds.
		return new File(AppManager.audioCacheDir, art.getAudioFile());
	}

	private static void playable(File file) {
		// Registers the path with the media player shadow as a 1000 ms clip with no preparation
		// delay, so playback can start on it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void mainTabsSwitchReloadAndPublishAPicture() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Pairs of a button and its expected tab index. The loop ends on the square, which leaves
		// that tab current.
		for (int[] tab : new int[][] {{R.id.radio_button_discovery, 1}, {R.id.radio_button_products, 2}, {R.id.radio_button_setting, 3}, {R.id.radio_button_square, 0}}) {
			main.findViewById(tab[0]).performClick();
			assertEquals(tab[1], main.getTabHost().getCurrentTab());
		}
		// Runs three seconds of delayed main-looper work before the square is opened.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The square activity is built from the tab's content intent, as the tab host would build
		// it.
		final SquareTabActivity square = openSquare(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("square_tab")).getContentAsIntent());
		final int count = rows(square, R.id.frame_list_view_arts).getCount();
		TestServer.createArt(art.getBabyId(), "ball");
		// Clicking the square button while that tab is current reloads the square, which brings in
		// the new art.
		main.findViewById(R.id.radio_button_square).performClick();
		main.findViewById(R.id.radio_button_square).performClick();
		await(() -> rows(square, R.id.frame_list_view_arts).getCount() == count + 1);

		// A second main screen. Across both openings the guide dialog must have been shown only
		// once.
		Robolectric.buildActivity(MainTabActivity.class).setup();
		int tips = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			tips += dialog.findViewById(R.id.layoutNavigator) != null ? 1 : 0;
		}
		assertEquals(1, tips);

		main.findViewById(R.id.image_func).performClick();
		// Popup row 1 picks a picture from the gallery.
		TestServer.popupMenu().performItemClick(null, 1, 1);
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		File picture = TestServer.file(AppManager.imageCacheDir, "pick.jpg", 300);
		// The picked picture is passed on to the publish screen by its path.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent publish = shadowOf(main).getNextStartedActivity();
		assertEquals(PubArtActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(picture.getPath(), publish.getStringExtra("BitmapPath"));

		// Back on the main screen asks first, with a dialog.
		main.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void squareShowsTheNewestArtsAndFetchesTheirVoices() throws Exception {
		final SquareTabActivity square = openSquare(null);
		View card = card(square, 0);
		assertEquals("Lily", text(card.findViewById(R.id.baby_name)));
		// A new art has no comments and no favours yet.
		assertEquals("0", text(card.findViewById(R.id.art_comment)));
		assertEquals("0", text(card.findViewById(R.id.art_good)));
		assertFalse(text(card.findViewById(R.id.art_time)).isEmpty());
		// The card fetches the voice into the cache by itself; 200 bytes is the size createArt
		// uploaded.
		await(() -> cachedVoice().length() == 200);

		Message commented = Message.obtain();
		commented.what = 2;
		commented.arg1 = art.getArtId();
		// Message what 2 carrying this art's id raises that card's comment count, although no
		// comment exists on the server.
		AppManager.broadcastMessage(commented);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", text(card(square, 0).findViewById(R.id.art_comment)));

		final int count = rows(square, R.id.frame_list_view_arts).getCount();
		TestServer.createArt(art.getBabyId(), "swing");
		// A refresh brings in the new art as one more row.
		square.onRefresh();
		await(() -> rows(square, R.id.frame_list_view_arts).getCount() == count + 1);
		TestServer.createArt(art.getBabyId(), "slide");
		// Load-more brings in the next new art, one more row again.
		square.onLoadMore();
		await(() -> rows(square, R.id.frame_list_view_arts).getCount() == count + 2);
	}

	@Test
	public void artDetailShowsTheArtAndPagesItsComments() throws Exception {
		// a second art, so that its id and its baby's id differ
		TestServer.createArt(art.getBabyId(), "ball");
		// The first listed art gets the comments; the square's first card opens that same art
		// below.
		art = BaoShowApi.getAllArtList(TestServer.app(), AppManager.currentUser.getUserId()).getArts().get(0);
		for (int i = 0; i < 12; i++) {
			CommentInfo comment = new CommentInfo();
			comment.setUserId(AppManager.currentUser.getUserId());
			comment.setArtId(art.getArtId());
			comment.setContent("nice " + i);
			BaoShowApi.createComment(TestServer.app(), comment);
		}
		SquareTabActivity square = openSquare(null);
		final ArtInfoActivity detail = follow(square, card(square, 0).findViewById(R.id.product_card_image_view), ArtInfoActivity.class);
		assertEquals("Lily", text(detail.findViewById(R.id.baby_name)));
		// The first page holds 10 of the 12 comments, while the count text shows all 12.
		await(() -> rows(detail, R.id.frame_list_view_comment).getCount() == 10);
		assertEquals("12", text(detail.findViewById(R.id.comment_count)));

		detail.onLoadMore();
		// Load-more fetches the last two comments.
		await(() -> rows(detail, R.id.frame_list_view_comment).getCount() == 12);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			detail.onLoadMore();
			// Once everything is loaded, each further try only shows the toast, right away.
			assertEquals(detail.getString(R.string.comment_load_more_no_more), ShadowToast.getTextOfLatestToast());
		}
		detail.onRefresh();
		await(() -> rows(detail, R.id.frame_list_view_comment).getCount() == 10);
	}

	@Test
	public void favourIsCountedOnceAndEveryScreenShowsIt() throws Exception {
		final SquareTabActivity square = openSquare(null);
		final ArtInfoActivity detail = follow(square, card(square, 0).findViewById(R.id.product_card_image_view), ArtInfoActivity.class);
		detail.findViewById(R.id.art_good).performClick();
		awaitToast(R.string.product_favor_art_success);
		assertEquals("1", text(detail.findViewById(R.id.favorite_count)));
		// The card in the square shows the new count too, without a reload.
		assertEquals("1", text(card(square, 0).findViewById(R.id.art_good)));

		card(square, 0).findViewById(R.id.art_good).performClick();
		// A second favour by the same user is refused, and the server's count stays at 1.
		awaitToast(R.string.product_favor_art_exist);
		assertEquals(1, BaoShowApi.getAllArtList(TestServer.app(), AppManager.currentUser.getUserId()).getArts().get(0).getFavoriteCount());
	}

	@Test
	public void voicesAreFetchedThenPlayedAndStopped() throws Exception {
		final SquareTabActivity square = openSquare(null);
		await(() -> cachedVoice().length() == 200);
		// Deleted, so the play button has to fetch the voice again before it can play.
		assertTrue(cachedVoice().delete());
		View play = card(square, 0).findViewById(R.id.play_btn);
		play.performClick();
		await(() -> cachedVoice().exists());
		// The first click only fetched the file; from here the player can open it.
		playable(cachedVoice());
		play.performClick();
		// State 1 while playing, and 0 once the next click stops it.
		assertEquals(1, AudioPlayer.getState());
		play.performClick();
		assertEquals(0, AudioPlayer.getState());

		final File voice = TestServer.file(AppManager.audioCacheDir, "answer.amr", 100);
		CommentInfo comment = new CommentInfo();
		comment.setUserId(AppManager.currentUser.getUserId());
		comment.setArtId(art.getArtId());
		comment.setContent("hi");
		// Two comments: one with text only, then the same one with a voice file, whose audio is
		// uploaded under the art.
		BaoShowApi.createComment(TestServer.app(), comment);
		comment.setAudioFile(voice.getName());
		BaoShowApi.createComment(TestServer.app(), comment);
		BaoShowApi.uploadCommentAudio(TestServer.app(), comment.getUserId(), art.getArtId(), voice.getPath(), voice.getName());
		// Both local voices are removed, so the detail screen has to fetch them.
		assertTrue(voice.delete() && cachedVoice().delete());
		final ArtInfoActivity detail = follow(square, card(square, 0).findViewById(R.id.product_card_image_view), ArtInfoActivity.class);
		// Waits for the comment's voice to download and for both comments to load.
		await(() -> voice.exists() && rows(detail, R.id.frame_list_view_comment).getCount() == 2);
		detail.findViewById(R.id.play_btn).performClick();
		// Playback only starts after the art's voice has been fetched again, hence the wait.
		await(() -> AudioPlayer.getState() == 1);
		detail.findViewById(R.id.play_btn).performClick();
		assertEquals(0, AudioPlayer.getState());

		// The comment's voice is made playable before its row is tapped.
		playable(voice);
		ListView comments = (ListView) detail.findViewById(R.id.frame_list_view_comment);
		// Row 0 is the comment that has the voice.
		View audioRow = rows(detail, R.id.frame_list_view_comment).getView(0, null, comments);
		View row = audioRow.findViewById(R.id.comment_content_layout);
		row.performClick();
		assertEquals(1, AudioPlayer.getState());
		row.performClick();
		assertEquals(0, AudioPlayer.getState());
		// the same row reused for the text comment plays nothing
		rows(detail, R.id.frame_list_view_comment).getView(1, audioRow, comments);
		// Tapping the reused row now starts nothing.
		row.performClick();
		assertEquals(0, AudioPlayer.getState());
	}

	@Test
	public void babyProfileComesFromTheListOrTheServer() throws Exception {
		SquareTabActivity square = openSquare(null);
		// The card's portrait opens the profile. The baby is in the local list, so its name shows
		// at once.
		BabyInfoActivity baby = follow(square, card(square, 0).findViewById(R.id.baby_portrait), BabyInfoActivity.class);
		assertEquals("Lily", text(baby.findViewById(R.id.baby_name_text)));

		BabyInfo lily = BaoShowApi.getBabyInfo(TestServer.app(), art.getUserId(), art.getBabyId()).getBaby();
		File head = TestServer.file(AppManager.dataCacheDir, "lily.jpg", 96);
		lily.setHead(head.getName());
		// A 96-wide portrait is uploaded and set as Lily's head on the server.
		BaoShowApi.uploadBabyHead(TestServer.app(), lily, head.getPath());
		BaoShowApi.updateBabyInfo(TestServer.app(), lily);
		// Cleared, so the next profile has to load the baby from the server.
		AppManager.babyList.clear();
		final BabyInfoActivity loaded = follow(square, card(square, 0).findViewById(R.id.product_baby_info), BabyInfoActivity.class);
		await(() -> "Lily".equals(text(loaded.findViewById(R.id.baby_name_text))));
		// Sex 1 is shown as the second entry of the sex names.
		assertEquals(loaded.getResources().getStringArray(R.array.menu_select_dialog_sex)[1], text(loaded.findViewById(R.id.baby_sex_text)));
		assertEquals("2012-05-01", text(loaded.findViewById(R.id.baby_birthday_text)));
		ImageView portrait = loaded.findViewById(R.id.baby_portrait);
		// The portrait shows the uploaded picture once the bitmap is 96 wide.
		await(() -> ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 96);
		final ImageViewerActivity viewer = follow(loaded, portrait, ImageViewerActivity.class);
		// The switcher shows child 1 once the picture has loaded.
		await(() -> ((ViewSwitcher) viewer.findViewById(R.id.image_zoom_dialog_view_switcher)).getDisplayedChild() == 1);

		// a baby the server does not have: a toast, and its empty portrait opens nothing
		Intent unknown = new Intent(loaded, BabyInfoActivity.class).putExtra("UserId", art.getUserId()).putExtra("BabyId", 9999);
		BabyInfoActivity missing = Robolectric.buildActivity(BabyInfoActivity.class, unknown).setup().get();
		// The server has no baby with this id, so loading fails with a toast.
		awaitToast(R.string.app_load_failed);
		missing.findViewById(R.id.baby_portrait).performClick();
		// With no portrait, a tap starts no screen.
		assertNull(shadowOf(missing).getNextStartedActivity());
	}

	/** A touch on view with one pointer per (x, y) pair. */
	private static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, so four values give two pointers, with ids 0 and 1.
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pointers.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float matrixValue(ImageViewerActivity viewer, int index) {
		// The 3x3 matrix flattened into nine values; MSCALE_X and MTRANS_X select the horizontal
		// scale and shift.
		float[] values = new float[9];
		viewer.matrix.getValues(values);
		return values[index];
	}

	/** A gallery that takes no picture, as on a device that denies the app its storage. */
	public static class DeniedGallery extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Uri insert(Uri uri, ContentValues values) { return uri; }
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void imageViewerFitsZoomsMovesSavesAndClosesOnATap() throws Exception {
		ArtInfoActivity detail = Robolectric.buildActivity(ArtInfoActivity.class, new Intent(TestServer.app(), ArtInfoActivity.class).putExtra("ArtInfo", art)).setup().get();
		final ImageViewerActivity viewer = follow(detail, detail.findViewById(R.id.product_card_image_view), ImageViewerActivity.class);
		await(() -> ((ViewSwitcher) viewer.findViewById(R.id.image_zoom_dialog_view_switcher)).getDisplayedChild() == 1);
		// The 400-wide art image is scaled to the screen width, so a 320-pixel screen gives 0.8.
		float fit = viewer.getResources().getDisplayMetrics().widthPixels / 400f;
		assertEquals(fit, matrixValue(viewer, Matrix.MSCALE_X), 0.001);

		viewer.findViewById(R.id.save_btn).performClick();
		assertEquals(viewer.getString(R.string.save_picture_success), ShadowToast.getTextOfLatestToast());
		// From here the media store is served by DeniedGallery, and saving shows no toast at all.
		Robolectric.setupContentProvider(DeniedGallery.class, MediaStore.AUTHORITY);
		ShadowToast.reset();
		viewer.findViewById(R.id.save_btn).performClick();
		assertNull(ShadowToast.getLatestToast());

		View image = viewer.findViewById(R.id.image_zoom_dialog_image);
		touch(image, MotionEvent.ACTION_DOWN, 100, 200);
		// Two fingers 100 apart spread to 200 apart (from 50 to 250), which doubles the scale.
		touch(image, MotionEvent.ACTION_POINTER_DOWN, 100, 200, 200, 200);
		touch(image, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
		touch(image, MotionEvent.ACTION_POINTER_UP, 50, 200, 250, 200);
		touch(image, MotionEvent.ACTION_UP, 50, 200);
		assertEquals(2 * fit, matrixValue(viewer, Matrix.MSCALE_X), 0.001);
		float left = matrixValue(viewer, Matrix.MTRANS_X);
		// One finger moved 40 pixels left shifts the image by -40.
		touch(image, MotionEvent.ACTION_DOWN, 100, 200);
		touch(image, MotionEvent.ACTION_MOVE, 60, 200);
		touch(image, MotionEvent.ACTION_UP, 60, 200);
		assertEquals(left - 40, matrixValue(viewer, Matrix.MTRANS_X), 0.001);
		// Gestures that moved do not close the viewer.
		assertFalse(viewer.isFinishing());

		// A tap with no move between down and up closes it.
		touch(image, MotionEvent.ACTION_DOWN, 200, 300);
		touch(image, MotionEvent.ACTION_UP, 200, 300);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void imageThatDoesNotLoadClosesTheViewer() throws Exception {
		// Points at a file the server does not have.
		Intent intent = new Intent(TestServer.app(), ImageViewerActivity.class).putExtra("ImageUrl", UploadUrls.imageUrl(art.getUserId(), "missing.jpg"));
		final ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
		// The viewer closes itself and shows a failure toast.
		await(() -> viewer.isFinishing());
		assertEquals(viewer.getString(R.string.msg_load_image_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareHandsTheArtOrTheAppToTheSharePanel() throws Exception {
		ArtInfoActivity detail = Robolectric.buildActivity(ArtInfoActivity.class, new Intent(TestServer.app(), ArtInfoActivity.class).putExtra("ArtInfo", art)).setup().get();
		detail.findViewById(R.id.menu_share_btn).performClick();
		// Looked up by descriptor; the asserts read the content and media the screens set on it.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// The art's share text is the share_content format filled with the baby's name and the
		// art's description. Its media is the URL of the art's image.
		assertEquals(String.format(detail.getString(R.string.share_content), "Lily", art.getDescription()), share.shareContent);
		assertEquals(UploadUrls.imageUrl(art.getUserId(), art.getImageFile()), share.shareMedia.url);
		// The first listed platform.
		assertEquals(SHARE_MEDIA.WEIXIN, share.getConfig().platforms.get(0));

		DiscoveryTabActivity discovery = Robolectric.buildActivity(DiscoveryTabActivity.class).setup().get();
		// The app-sharing screen is reached from the discovery tab.
		CustomMadeActivity custom = follow(discovery, discovery.findViewById(R.id.custom_made_layout), CustomMadeActivity.class);
		custom.findViewById(R.id.menu_share_btn).performClick();
		// Its share replaces the content on the same service with the app text and the share icon.
		assertEquals(custom.getString(R.string.share_app_content), share.shareContent);
		assertEquals(R.drawable.share_icon, share.shareMedia.resourceId);
	}
}
