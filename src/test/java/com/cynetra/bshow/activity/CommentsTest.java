/*
 * Drives the art detail and comment screens under Robolectric against the local test server, with
 * the same art handed to both. Each test registers a fresh user, creates one baby with one art,
 * and reads that art back from the server. Text comments pick up a face through FaceActivity's
 * result. Voice comments are made by touching record_btn while the main looper's clock is
 * advanced, and the Microphone shadow fills the recorder's file so the upload has content to
 * compare. Outcomes are checked through toasts, the detail's comment count and list, and the
 * server's own comment list.
 */
package com.cynetra.bshow.activity;

import static com.cynetra.bshow.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.model.ArtInfo;
import com.cynetra.bshow.model.CommentInfo;
import com.cynetra.bshow.util.FaceResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommentsTest.Microphone.class)
public class CommentsTest {
	/** The host's microphone records nothing: this one leaves VOICE in the recorder's output file. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * The server's copy of a comment's audio is compared byte for byte with VOICE, so the test
		 * proves the recorded file itself was uploaded, not just its name.
		 */
		static final byte[] VOICE = "#!AMR\nvoice".getBytes();

		@Implementation
		protected void stop() {
			// The shadow's usual stop runs first. The file is written afterwards at getOutputPath,
			// the path the screen gave the recorder, so it exists once the screen goes on to send
			// it.
			super.stop();
			try {
				Files.write(new File(getOutputPath()).toPath(), VOICE);
			} catch (IOException e) {
				// The overridden stop declares no checked exception, so a failed write is rethrown
				// unchecked and fails the test instead of sending an empty file.
				throw new IllegalStateException(e);
			}
		}
	}

	private ArtInfo art;

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		TestServer.register(TestServer.newPhone(), "secret");
		int babyId = TestServer.createBaby("Tom");
		TestServer.createArt(babyId, "swing");
		// The art is read back rather than built locally so it carries the ids the server
		// assigned; index 0 is the only art this user has.
		art = BaoShowApi.getArtList(TestServer.app(), AppManager.currentUser.getUserId(), babyId, 0).getArts().get(0);
	}

	private Intent withArt(Class<?> screen) {
		// Both screens read the art from the "ArtInfo" extra, so either one can be opened directly
		// with this intent.
		return new Intent(TestServer.app(), screen).putExtra("ArtInfo", art);
	}

	/** The comment screen as the detail's art_comment opens it. */
	private SendCommentActivity openFromDetail(ArtInfoActivity detail) {
		detail.findViewById(R.id.art_comment).performClick();
		// Robolectric only records started activities, so the intent is captured and the comment
		// screen is built from it, with exactly the extras the detail put there.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(SendCommentActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SendCommentActivity.class, intent).setup().get();
	}

	private static List<CommentInfo> serverComments(ArtInfo art) throws Exception {
		// Asks for page 0 of the art's comments, as the current user, for the art's baby and art
		// ids.
		return BaoShowApi.getCommentList(TestServer.app(), AppManager.currentUser.getUserId(), art.getBabyId(), art.getArtId(), 0).getComments();
	}

	private static View firstComment(ArtInfoActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.frame_list_view_comment);
		// The list carries header views, so its adapter is a HeaderViewListAdapter; unwrapping it
		// makes position 0 the first comment and not a header.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Returns null while no comment is listed, which lets await poll until the detail's
		// asynchronous reload shows the new one; each call inflates a fresh row.
		return adapter.getCount() == 0 ? null : adapter.getView(0, null, list);
	}

	@Test
	public void textWithFaceIsSentAndDetailCountsAndListsIt() throws Exception {
		// The detail stays alive while the comment screen is used, so its own refresh after the
		// send can be checked.
		final ArtInfoActivity detail = Robolectric.buildActivity(ArtInfoActivity.class, withArt(ArtInfoActivity.class)).setup().get();
		final SendCommentActivity screen = openFromDetail(detail);
		// The screen starts in voice mode, where sending nothing toasts comment_audio_null; this
		// click switches it to the text editor.
		screen.findViewById(R.id.text_voice_exchange_left_icon).performClick();
		EditText edit = (EditText) screen.findViewById(R.id.comment_text_edit);
		edit.append("Nice ");

		screen.findViewById(R.id.emotion_left_icon).performClick();
		// The face picker is started for a result, so its intent is taken from the
		// started-for-result record to build the picker and to answer it later.
		Intent faceIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
		FaceActivity faces = Robolectric.buildActivity(FaceActivity.class, faceIntent).setup().get();
		GridView grid = (GridView) faces.findViewById(R.id.faceGridView);
		// Clicks grid position 2, the third face; the picker then finishes with the choice in its
		// result intent.
		grid.performItemClick(null, 2, 2);
		assertTrue(faces.isFinishing());
		// Robolectric does not deliver results by itself, so the picker's result intent is handed
		// back to the comment screen by hand.
		shadowOf(screen).receiveResult(faceIntent, Activity.RESULT_OK, shadowOf(faces).getResultIntent());
		// The chosen face is inserted as its name from FaceResources.names after the typed "Nice
		// ", and the next check shows the name is drawn as a single ImageSpan.
		String text = "Nice " + FaceResources.names[2];
		assertEquals(text, edit.getText().toString());
		assertEquals(1, edit.getText().getSpans(0, text.length(), ImageSpan.class).length);

		screen.findViewById(R.id.send_comment_text_view).performClick();
		// Sending completes asynchronously, so the test polls until the screen finishes.
		await(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
		// After the send the detail's comment_count reads "1", the one comment on an art that had
		// none.
		assertEquals("1", ((TextView) detail.findViewById(R.id.comment_count)).getText().toString());
		await(() -> firstComment(detail) != null);
		TextView shown = (TextView) firstComment(detail).findViewById(R.id.comment_content);
		assertEquals(text, shown.getText().toString());
		// The face survives the trip through the server: the listed text turns the name back into
		// one ImageSpan.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, text.length(), ImageSpan.class).length);
	}

	/**
	 * Dispatches through the activity so hit-testing delivers the event to record_btn. It lands 20
	 * px inside the button's top-left corner; dy shifts it vertically, and the tests use -200 to
	 * move above the button and cancel.
	 */
	private static void touch(Activity screen, int action, int dy) {
		int[] at = new int[2];
		screen.findViewById(R.id.record_btn).getLocationInWindow(at);
		// The down time and event time are both now, so each event stands alone.
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 20, at[1] + 20 + dy, 0));
	}

	/**
	 * Presses and then advances the main looper's clock by millis, so the screen's recording
	 * timers run as if that time had passed. Releasing is left to the caller so a test can move
	 * first.
	 */
	private static void hold(Activity screen, long millis) {
		touch(screen, MotionEvent.ACTION_DOWN, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void heldRecordingIsSentAndDetailListsItsAudio() throws Exception {
		final ArtInfoActivity detail = Robolectric.buildActivity(ArtInfoActivity.class, withArt(ArtInfoActivity.class)).setup().get();
		final SendCommentActivity screen = openFromDetail(detail);
		// A 3 s hold is long enough to be kept, unlike the 300 ms hold in the next test.
		hold(screen, 3000);
		touch(screen, MotionEvent.ACTION_UP, 0);
		await(() -> screen.isFinishing());
		assertEquals(screen.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());

		// Index 0 is the only comment on this art.
		CommentInfo sent = serverComments(art).get(0);
		// The recording stays in the audio cache under the file name the server stored for the
		// comment.
		assertTrue(new File(AppManager.audioCacheDir, sent.getAudioFile()).isFile());
		assertArrayEquals(Microphone.VOICE, TestServer.get(UploadUrls.commentAudioUrl(art.getArtId(), sent.getUserId(), sent.getAudioFile())));
		await(() -> firstComment(detail) != null);
		// A row whose comment has audio shows play_btn.
		assertEquals(View.VISIBLE, firstComment(detail).findViewById(R.id.play_btn).getVisibility());
	}

	@Test
	public void noMissingShortCancelledEmptyOrTooLongCommentIsSent() throws Exception {
		// The controller is kept so the screen can be destroyed during a recording at the end.
		ActivityController<SendCommentActivity> controller = Robolectric.buildActivity(SendCommentActivity.class, withArt(SendCommentActivity.class)).setup();
		SendCommentActivity screen = controller.get();
		screen.findViewById(R.id.send_comment_text_view).performClick();
		assertEquals(screen.getString(R.string.comment_audio_null), ShadowToast.getTextOfLatestToast());

		// A 300 ms hold is rejected. The toast uses a custom view, and its second child holds the
		// message text.
		hold(screen, 300);
		touch(screen, MotionEvent.ACTION_UP, 0);
		View tooShort = ShadowToast.getLatestToast().getView();
		assertEquals(screen.getString(R.string.dialog_voice_too_short), ((TextView) ((ViewGroup) tooShort).getChildAt(1)).getText().toString());

		// A 3 s hold that moves 200 px above the button and is released there cancels the
		// recording, so nothing is sent.
		hold(screen, 3000);
		touch(screen, MotionEvent.ACTION_MOVE, -200);
		touch(screen, MotionEvent.ACTION_UP, -200);

		screen.findViewById(R.id.text_voice_exchange_left_icon).performClick();
		EditText edit = (EditText) screen.findViewById(R.id.comment_text_edit);
		// Whitespace alone counts as an empty comment.
		edit.setText("   ");
		screen.findViewById(R.id.send_comment_text_view).performClick();
		assertEquals(screen.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
		// Builds 257 'a' characters by replacing the NUL chars of a new array; that length is
		// rejected as too long.
		edit.setText(new String(new char[257]).replace('\0', 'a'));
		screen.findViewById(R.id.send_comment_text_view).performClick();
		assertEquals(screen.getString(R.string.comment_too_long), ShadowToast.getTextOfLatestToast());
		// Switches back to voice mode and destroys the screen while still holding record_btn, so
		// an unfinished recording must not be sent.
		screen.findViewById(R.id.text_voice_exchange_left_icon).performClick();
		hold(screen, 3000);
		controller.destroy();
		// Real time passes so any background send could run, then idle runs whatever it posted to
		// the main thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The screen only finishes after a completed send, so it still not finishing means nothing
		// went out.
		assertFalse(screen.isFinishing());
		// nothing was sent: the server has no comment for the art (607)
		assertEquals(607, BaoShowApi.getCommentList(TestServer.app(), AppManager.currentUser.getUserId(), art.getBabyId(), art.getArtId(), 0).getCode());
	}

	@Test
	public void recordingStopsAtMaximumLengthAndIsSentOnce() throws Exception {
		final SendCommentActivity screen = Robolectric.buildActivity(SendCommentActivity.class, withArt(SendCommentActivity.class)).setup().get();
		// After 52 s held the dialog's countdown reads "8", the seconds left before the recording
		// stops on its own.
		hold(screen, 52000);
		TextView countDown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_count_down);
		assertEquals("8", countDown.getText().toString());
		// This first long recording is cancelled by moving up and releasing, so only the later one
		// can be sent.
		touch(screen, MotionEvent.ACTION_MOVE, -200);
		touch(screen, MotionEvent.ACTION_UP, -200);

		hold(screen, 1000);
		// A new hold starts with the countdown hidden again, so the cancelled recording's
		// countdown does not carry over.
		assertEquals(View.GONE, countDown.getVisibility());
		// The finger is never lifted: advancing 60 s lets the recording reach its limit and be
		// sent without a release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		await(() -> screen.isFinishing());
		// Waits real time so a second send, if one followed the automatic stop, would reach the
		// server before the count is checked.
		Thread.sleep(300);
		assertEquals(1, serverComments(art).size());
	}
}
