/*
 * Drives the settings area against TestServer with a freshly registered user. It covers tab
 * navigation, profile and password edits, portrait upload, cache cleaning, the GPS switch, help,
 * about and feedback, and the connectivity and phone-state receivers. Profile edits use a
 * start-for-result round trip: edit clicks a row on PersonalInfoActivity and builds the editor
 * from the intent it started, and returnTo hands the editor's result back to the info screen.
 * Outcomes are checked through toast text, views, the local user table, the server's files and the
 * stored preferences.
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.preference.Preferences;
import com.cynetra.bshow.receiver.PhoneStateReceiver;
import com.cynetra.bshow.util.PasswordHasher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Registered in setUp; tests use its id and password to check the server and the local table.
	 */
	private LoginUser user;

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		user = TestServer.register(TestServer.newPhone(), "secret");
	}

	private static String latestToast() {
		// String.valueOf turns "no toast" (null) into the text "null", so a missing toast can be
		// compared with assertEquals.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The row click must start an activity for result. getNextStartedActivityForResult consumes
	 * that entry, so each call picks up the activity started by this click.
	 */
	private static UserInfoEditActivity edit(PersonalInfoActivity info, int row) {
		info.findViewById(row).performClick();
		return open(UserInfoEditActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
	}

	private static void returnTo(PersonalInfoActivity info, UserInfoEditActivity editor) {
		// Robolectric finds the request code from the request intent, so passing the editor's
		// starting intent delivers its result code and data to the info screen's onActivityResult.
		shadowOf(info).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void settingTabShowsTheUserAndOpensItsScreens() {
		SettingTabActivity tab = open(SettingTabActivity.class, null);
		assertEquals(user.getUserId(), text(tab, R.id.user_name_text));
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i].
		int[] rows = { R.id.user_info_layout, R.id.my_babies_layout, R.id.settings_layout };
		Class<?>[] screens = { PersonalInfoActivity.class, BabyListActivity.class, SettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void profileNameAndPhoneAreCheckedSentAndSaved() throws Exception {
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		UserInfoEditActivity editor = edit(info, R.id.user_name_layout);
		EditText name = editor.findViewById(R.id.editcard_edittext);
		// new char[65] is filled with '\0', and replace turns that into 65 'a' characters, which
		// the editor rejects as too long.
		name.setText(new String(new char[65]).replace('\0', 'a'));
		editor.findViewById(R.id.editcard_ok).performClick();
		assertEquals(editor.getString(R.string.baby_name_length_too_long_tip), latestToast());
		name.setText("Mum");
		editor.findViewById(R.id.editcard_ok).performClick();
		// OK only sets the editor's result. The success toast is awaited after the result reaches
		// the info screen, and the new name is then checked on the info row, in the local user
		// table and on a freshly opened tab.
		returnTo(info, editor);
		awaitToast(R.string.baby_info_update_success);
		assertEquals("Mum", text(info, R.id.user_name_text));
		assertEquals("Mum", AppManager.queryUser(user.getUserId(), user.getPassword()).getUserName());
		assertEquals("Mum", text(open(SettingTabActivity.class, null), R.id.user_name_text));

		UserInfoEditActivity phone = edit(info, R.id.user_telephone_layout);
		((EditText) phone.findViewById(R.id.editcard_edittext)).setText("12345678901234567");
		// 17 digits make the counter show -1, one character past the limit, before OK is even
		// pressed.
		assertEquals("-1", text(phone, R.id.left_count_text));
		phone.findViewById(R.id.editcard_ok).performClick();
		assertEquals(phone.getString(R.string.setting_telephone_length_too_long_tip), latestToast());
	}

	/**
	 * Returns the latest toast after OK, which is whatever toast came last if this click showed
	 * none.
	 */
	private static String changePassword(UserInfoEditActivity editor, String old, String password, String confirm) {
		((EditText) editor.findViewById(R.id.origin_password_edit)).setText(old);
		((EditText) editor.findViewById(R.id.new_password_edit)).setText(password);
		((EditText) editor.findViewById(R.id.confirm_password_edit)).setText(confirm);
		editor.findViewById(R.id.editcard_ok).performClick();
		return latestToast();
	}

	@Test
	public void passwordChangeIsCheckedAndTakenByTheNextPhoneLogin() throws Exception {
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		UserInfoEditActivity editor = edit(info, R.id.user_password_layout);
		// The old password is checked first. The second call gives the right old password but a
		// confirmation that differs from the new one.
		assertEquals(editor.getString(R.string.setting_old_pwd_is_not_match), changePassword(editor, "wrong", "new", "new"));
		assertEquals(editor.getString(R.string.setting_new_pwd_is_not_match), changePassword(editor, "secret", "new", "other"));
		// A valid change; the toast is not read because success is only reported after the result
		// is delivered back.
		changePassword(editor, "secret", "new", "new");
		returnTo(info, editor);
		awaitToast(R.string.baby_info_update_success);

		String id = user.getUserId();
		// The local user table now matches on the hash of the new password.
		assertTrue(AppManager.queryUser(id, PasswordHasher.hash("new")) != null);
		// The server accepts a login with the new hash and refuses the old one, so the change
		// reached both sides.
		assertEquals(200, BaoShowApi.login(TestServer.app(), id, id, 0, "", "", "", PasswordHasher.hash("new"), "", "", "", "").getCode());
		assertFalse(BaoShowApi.login(TestServer.app(), id, id, 0, "", "", "", PasswordHasher.hash("secret"), "", "", "", "").getCode() == 200);
	}

	@Test
	public void portraitFromCameraOrGalleryIsUploadedAndShownOnTheTab() throws Exception {
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		// Server-side folder where portraits uploaded for this user are written.
		File heads = new File(TestServer.dataDir, "UploadUserHead/" + user.getUserId());
		info.findViewById(R.id.user_portrait_layout).performClick();
		// Item 0 of the portrait dialog takes the camera path, which is completed by
		// TestServer.takePhoto.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File photo = TestServer.takePhoto(info);
		awaitToast(R.string.baby_info_upload_head_success);
		assertTrue(new File(heads, photo.getName()).exists());

		info.findViewById(R.id.user_portrait_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(info).getNextStartedActivity();
		// An 8-byte .txt file is picked first and must be refused with the choose_image toast. A
		// 64-byte .jpg is picked next and uploaded.
		File text = TestServer.file(AppManager.dataCacheDir, "picked.txt", 8);
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		awaitToast(R.string.choose_image);
		File picked = TestServer.file(AppManager.dataCacheDir, "picked.jpg", 64);
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Polled with await rather than asserted once, since the upload result is not ready when
		// receiveResult returns.
		await(() -> new File(heads, "picked.jpg").exists());
		assertEquals("picked.jpg", AppManager.currentUser.getHeadImage());

		open(SettingTabActivity.class, null);
		// Opening the tab must leave exactly one cached file ending in picked.jpg in
		// imageCacheDir.
		await(() -> new File(AppManager.imageCacheDir).list((dir, name) -> name.endsWith("picked.jpg")).length == 1);
	}

	@Test
	public void settingsCleanCacheAndKeepTheGpsSwitchForTheNextStart() throws Exception {
		// Each cache directory gets an 8-byte file; after the confirmed clean all three must be
		// empty.
		String[] caches = { AppManager.imageCacheDir, AppManager.audioCacheDir, AppManager.dataCacheDir };
		for (String dir : caches) {
			TestServer.file(dir, "cached.amr", 8);
		}
		SettingsActivity settings = open(SettingsActivity.class, null);
		settings.findViewById(R.id.clean_memory_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.setting_clean_cache_tip), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything the confirm click posted to the main looper before the directories are
		// listed.
		shadowOf(Looper.getMainLooper()).idle();
		for (String dir : caches) {
			assertEquals(0, new File(dir).list().length);
		}

		// The starting value is recorded so the test holds whichever way the switch began. The
		// click must flip the checkbox and store "1" or "0" under need_gps.
		boolean gps = AppManager.needGps;
		settings.findViewById(R.id.publish_with_gps_layout).performClick();
		assertEquals(!gps, ((CheckBox) settings.findViewById(R.id.publish_gps_check)).isChecked());
		assertEquals(gps ? "0" : "1", Preferences.getString("need_gps", ""));
		// The static field is set back to the old value and Application.onCreate runs again. Only
		// a value reloaded from preferences can make needGps come out flipped.
		AppManager.needGps = gps;
		TestServer.app().onCreate();
		assertEquals(!gps, AppManager.needGps);
	}

	@Test
	public void helpClosesOnTapAboutShowsTheVersionAndOutsideServicesOpen() {
		SettingsActivity settings = open(SettingsActivity.class, null);
		settings.findViewById(R.id.user_help_layout).performClick();
		// Help opens SplashActivity. Tapping its image must only finish it, with no follow-on
		// screen started.
		SplashActivity help = open(SplashActivity.class, shadowOf(settings).getNextStartedActivity());
		help.findViewById(R.id.enterImageView).performClick();
		assertTrue(help.isFinishing());
		assertNull(shadowOf(help).getNextStartedActivity());

		settings.findViewById(R.id.about_us_layout).performClick();
		AboutUsActivity about = open(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity());
		// The version line is the setting_version_tip string followed by "1.0".
		assertEquals(about.getString(R.string.setting_version_tip) + "1.0", text(about, R.id.about_version));

		// These two clicks only have to run without throwing; nothing they start is checked.
		settings.findViewById(R.id.check_update_layout).performClick();
		settings.findViewById(R.id.umeng_recommend_app_layout).performClick();
	}

	@Test
	public void feedbackIsCheckedSentAndKeptByTheServer() throws Exception {
		SettingsActivity settings = open(SettingsActivity.class, null);
		settings.findViewById(R.id.feed_back_layout).performClick();
		FeedbackActivity feedback = open(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity());
		EditText content = feedback.findViewById(R.id.feedback_content);
		// The conversation button is clicked first; publishing with empty content must then give
		// the not-empty toast.
		feedback.findViewById(R.id.menu_conversation_btn).performClick();
		feedback.findViewById(R.id.feedback_publish).performClick();
		assertEquals(feedback.getString(R.string.setting_feedback_not_empty), latestToast());
		// 257 characters put the counter at -1 and are refused as too long.
		content.setText(new String(new char[257]).replace('\0', 'x'));
		assertEquals("-1", text(feedback, R.id.left_count_text));
		feedback.findViewById(R.id.feedback_publish).performClick();
		assertEquals(feedback.getString(R.string.setting_feedback_length_too_long_tip), latestToast());

		// The user id makes the text unique to this run, so finding it in the server's db.json
		// proves this feedback was stored.
		content.setText("Nice app " + user.getUserId());
		feedback.findViewById(R.id.feedback_publish).performClick();
		// A successful send finishes the activity; the success toast is checked only after that.
		await(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.setting_feedback_success), latestToast());
		assertTrue(new String(Files.readAllBytes(new File(TestServer.dataDir, "db.json").toPath()), "UTF-8").contains("Nice app " + user.getUserId()));
	}

	@Test
	public void feedbackWithoutReplyFails() throws Exception {
		// Pointing the app at a closed port means the request gets no reply, which must produce
		// the failure toast.
		AppManager.httpServerPort = String.valueOf(TestServer.closedPort());
		FeedbackActivity feedback = open(FeedbackActivity.class, null);
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("Nice app");
		feedback.findViewById(R.id.feedback_publish).performClick();
		awaitToast(R.string.setting_feedback_failed);
	}

	/**
	 * Sets the active network, sends CONNECTIVITY_ACTION and idles the main looper so the
	 * registered receiver runs, then returns the toast it left.
	 */
	private static String tipAfterBroadcast(NetworkInfo network) {
		ConnectivityManager connectivity = (ConnectivityManager) TestServer.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		TestServer.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		return latestToast();
	}

	@Test
	public void connectivityChangesToastTheNetworkOfTheMoment() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		Context app = TestServer.app();
		// the app started on mobile: the same network is no change
		assertEquals("null", tipAfterBroadcast(mobile));
		// The sequence alternates between no network and each network type, so every later
		// broadcast is a real change with its own tip.
		assertEquals(app.getString(R.string.network_not_connected), tipAfterBroadcast(null));
		assertEquals(app.getString(R.string.net_wifi_tip), tipAfterBroadcast(wifi));
		assertEquals(app.getString(R.string.network_not_connected), tipAfterBroadcast(null));
		assertEquals(app.getString(R.string.net_wap_tip), tipAfterBroadcast(mobile));
	}

	/**
	 * The call state is set on the TelephonyManager shadow before each broadcast. The intents here
	 * carry no state extra, only an incoming number or an outgoing-call action.
	 */
	private static void callBroadcast(int state, Intent intent) {
		shadowOf((TelephonyManager) TestServer.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		TestServer.app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callStatesKeepRingingAndTheIncomingNumber() {
		Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "10086");
		callBroadcast(TelephonyManager.CALL_STATE_RINGING, ringing);
		assertTrue(PhoneStateReceiver.isRinging);
		callBroadcast(TelephonyManager.CALL_STATE_IDLE, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertFalse(PhoneStateReceiver.isRinging);
		// The number from the ringing broadcast is still kept after the call returns to idle.
		assertEquals("10086", PhoneStateReceiver.incomingNumber);
		callBroadcast(TelephonyManager.CALL_STATE_RINGING, ringing);
		// An outgoing-call broadcast clears isRinging even though the call state is still RINGING.
		callBroadcast(TelephonyManager.CALL_STATE_RINGING, new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertFalse(PhoneStateReceiver.isRinging);
	}
}
