/*
 * Tests the baby screens against the stub server. It covers the products tab's paging, baby filter
 * and first-run guide, swipe-to-delete in the baby list, and adding or editing a baby's name, sex,
 * birthday and portrait. Each test gets a freshly registered user and an empty local baby list,
 * and babies made through TestServer go both to the server and to that list. Where a test clears
 * the list afterwards, the screen under test has to fetch the babies from the server. Gestures are
 * sent as touch events, with the main looper advanced between them so the list's animations run.
 */
package com.cynetra.bshow.activity;

import static com.cynetra.bshow.TestServer.await;
import static com.cynetra.bshow.TestServer.awaitToast;
import static com.cynetra.bshow.TestServer.popupMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.TestServer;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.preference.Preferences;
import com.cynetra.bshow.widget.XListView.XListView;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BabiesTest {

	@Before
	public void setUp() throws Exception {
		TestServer.use();
		// Animations an earlier test left running keep the swipe's animations from getting frames.
		ValueAnimator.clearAllAnimations();
		// Babies from an earlier test's user must not appear in this test's lists.
		AppManager.babyList.clear();
		// A new phone for every test, so the server has no babies or arts for this user yet.
		TestServer.register(TestServer.newPhone(), "secret");
	}

	/** A finger moved across the list as a device reports it: down, a move each frame, up. */
	private static void drag(View list, float x1, float y1, float x2, float y2) {
		// Every event uses this down time, so the list sees them as one gesture.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			// Six events: a down at the start, four moves and an up at the end. With y going from
			// 10 to 900, the moves land at 232.5, 455, 677.5 and 900, and the up repeats 900
			// because step stops at 1.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float step = Math.min(i, 4) / 4f;
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x1 + (x2 - x1) * step, y1 + (y2 - y1) * step, 0));
			// Twenty milliseconds of looper time per event, so animations and delayed callbacks
			// get frames between touches.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	@Test
	public void productsTabWithNoBabyOpensAddBaby() throws Exception {
		ProductsTabActivity tab = Robolectric.buildActivity(ProductsTabActivity.class).setup().get();
		awaitToast(R.string.product_no_baby_tip);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(AddBabyActivity.class.getName(), next.getComponent().getClassName());
		// OperateType 0 is the add mode; the edit cases further down expect 1.
		assertEquals(0, next.getIntExtra("OperateType", -1));
	}

	@Test
	public void productsTabLoadsArtsPageByPageAndFiltersByBaby() throws Exception {
		int first = TestServer.createBaby("Amy");
		TestServer.createBaby("Ben");
		for (int i = 0; i < 11; i++) {
			TestServer.createArt(first, "art" + i);
		}
		// Cleared, so the tab has to load the babies from the server.
		AppManager.babyList.clear();
		// With this value stored, the first opening shows the guide dialog, recognised by its
		// navigator view.
		Preferences.getInstance(TestServer.app()).putString("TuyaTabFirstRun", "0");
		ProductsTabActivity tab = Robolectric.buildActivity(ProductsTabActivity.class).setup().get();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.layoutNavigator));
		XListView list = tab.findViewById(R.id.frame_list_view_arts);
		// These counts include the list's own rows, and the footer is the last one. The eleventh
		// art only arrives with load-more, which raises the count by one.
		await(() -> list.getAdapter().getCount() == 12);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		await(() -> list.getAdapter().getCount() == 13);
		footer.performClick();
		// Nothing is left, so this load ends in the no-more toast.
		awaitToast(R.string.product_load_more_no_more);
		// Reset, so the next assert sees only a toast raised by this click, shown without any
		// wait.
		ShadowToast.reset();
		footer.performClick();
		assertEquals(tab.getString(R.string.product_load_more_no_more), ShadowToast.getTextOfLatestToast());
		// the tab's reload (what 0) after a load-more shows the first page again
		AppManager.broadcastMessage(Message.obtain(null, 0));
		await(() -> list.getAdapter().getCount() == 12);
		footer.performClick();
		await(() -> list.getAdapter().getCount() == 13);
		// Pulling down from the top refreshes, leaving only the first page.
		drag(list, 100, 10, 100, 900);
		await(() -> list.getAdapter().getCount() == 12);

		TextView title = tab.findViewById(R.id.product_title_text);
		title.performClick();
		ListView menu = popupMenu();
		// Menu rows as used here: 0 shows all babies, 2 picks Ben, 3 adds a baby, 4 edits one. Ben
		// has no arts, so picking him gives a toast and puts his name in the title.
		menu.performItemClick(null, 2, 0);
		awaitToast(R.string.product_no_art_tip);
		assertEquals("Ben", title.getText().toString());
		menu.performItemClick(null, 0, 0);
		await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(tab.getString(R.string.product_title_all), title.getText().toString());
		menu.performItemClick(null, 2, 0);
		// Picking him again hides the list.
		await(() -> list.getVisibility() == View.INVISIBLE);
		// The refresh broadcast goes back to all babies and shows the list again.
		TestServer.app().sendBroadcast(new Intent("com.cynetra.bshow.refresh"));
		await(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(tab.getString(R.string.product_title_all), title.getText().toString());
		menu.performItemClick(null, 3, 0);
		assertEquals(AddBabyActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

		// a second opening: the babies are known, the guide is not shown again, and edit lists them
		ShadowDialog.reset();
		ProductsTabActivity again = Robolectric.buildActivity(ProductsTabActivity.class).setup().get();
		// Dialogs were reset before this opening, so null here means this opening showed no guide.
		assertNull(ShadowDialog.getLatestDialog());
		((TextView) again.findViewById(R.id.product_title_text)).performClick();
		popupMenu().performItemClick(null, 4, 0);
		// The edit dialog lists the babies. Item 1 is Ben, who opens in edit mode with his
		// BabyInfo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent edit = shadowOf(again).getNextStartedActivity();
		assertEquals(1, edit.getIntExtra("OperateType", -1));
		assertEquals("Ben", ((BabyInfo) edit.getSerializableExtra("BabyInfo")).getName());
	}

	@Test
	public void babyListEditsAndDeletesTheSwipedBaby() throws Exception {
		TestServer.createBaby("Amy");
		TestServer.createBaby("Ben");
		TestServer.createBaby("Cat");
		// The list screen has to fetch these three from the server.
		AppManager.babyList.clear();
		SettingTabActivity settings = Robolectric.buildActivity(SettingTabActivity.class).setup().get();
		settings.findViewById(R.id.my_babies_layout).performClick();
		BabyListActivity babies = Robolectric.buildActivity(BabyListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		XListView list = babies.findViewById(R.id.frame_list_view_babies);
		// Five children: the three babies plus two rows that are not babies. Amy is child 1.
		await(() -> list.getChildCount() == 5);
		// Tapping a baby opens it for editing with its BabyInfo.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals("Amy", ((BabyInfo) shadowOf(babies).getNextStartedActivity().getSerializableExtra("BabyInfo")).getName());
		babies.findViewById(R.id.add_baby_btn).performClick();
		assertEquals(0, shadowOf(babies).getNextStartedActivity().getIntExtra("OperateType", -1));

		View ben = list.getChildAt(2);
		int[] at = new int[2];
		ben.getLocationOnScreen(at);
		// A horizontal swipe across the middle of Ben's row, from near the left edge to near the
		// right.
		drag(list, 5, at[1] + ben.getHeight() / 2f, list.getWidth() - 5, at[1] + ben.getHeight() / 2f);
		// Two seconds of looper time for the swipe to settle and its confirm dialog to open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(babies.getString(R.string.setting_delete_confirm, "Ben"), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the local list and the adapter lose a row; the adapter drops from five to four.
		await(() -> AppManager.babyList.size() == 2 && list.getAdapter().getCount() == 4);
		assertEquals("Cat", AppManager.babyList.get(1).getName());
		// The server also keeps only two babies.
		assertEquals(2, BaoShowApi.getBabyList(TestServer.app(), AppManager.currentUser.getUserId()).getBabies().size());
	}

	@Test
	public void addBabyCreatesItWithNameSexBirthdayAndCameraPortrait() throws Exception {
		AddBabyActivity add = Robolectric.buildActivity(AddBabyActivity.class).setup().get();
		add.findViewById(R.id.add_baby_btn).performClick();
		// Adding with nothing filled in is refused with a toast.
		assertEquals(add.getString(R.string.baby_info_enter_baby_info), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.baby_info_name_layout).performClick();
		Intent nameRequest = shadowOf(add).getNextStartedActivity();
		BabyTextEditActivity nameEdit = Robolectric.buildActivity(BabyTextEditActivity.class, nameRequest).setup().get();
		EditText text = nameEdit.findViewById(R.id.editcard_edittext);
		// Sixty-five characters are refused and the editor stays open.
		text.setText(new String(new char[65]).replace('\0', 'a'));
		nameEdit.findViewById(R.id.editcard_ok).performClick();
		assertEquals(add.getString(R.string.baby_name_length_too_long_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(nameEdit.isFinishing());
		text.setText("Dora");
		nameEdit.findViewById(R.id.editcard_ok).performClick();
		// The editor's result is passed back to the add screen by hand, as the system would do.
		shadowOf(add).receiveResult(nameRequest, Activity.RESULT_OK, shadowOf(nameEdit).getResultIntent());

		add.findViewById(R.id.baby_info_sex_layout).performClick();
		// Sex item 1, later read back from the server as sex 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.baby_info_birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so 4 is the fifth month, which is read back as 05.
		date.updateDate(2012, 4, 9);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		add.findViewById(R.id.baby_info_portrait_layout).performClick();
		// Item 0 takes the portrait with the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestServer.takePhoto(add);
		// The head name is only set once the photo has been handled, so the add waits for it.
		await(() -> !add.babyInfo.getHead().isEmpty());

		add.findViewById(R.id.add_baby_btn).performClick();
		// The screen only finishes after the server has replied.
		await(add::isFinishing);
		assertTrue(ShadowToast.showedToast(add.getString(R.string.baby_info_add_success_and_upload_head)));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		BabyInfo saved = BaoShowApi.getBabyList(TestServer.app(), AppManager.currentUser.getUserId()).getBabies().get(0);
		// The new baby's server id is handed back to the caller in the result.
		assertEquals(saved.getBabyId(), shadowOf(add).getResultIntent().getIntExtra("BabyId", 0));
		assertEquals("Dora 1 2012-05-09", saved.getName() + " " + saved.getSex() + " " + saved.getBirthday());
		assertEquals(saved.getBabyId(), AppManager.babyList.get(0).getBabyId());
		// The portrait was uploaded as well, under the user's folder in the server's data
		// directory.
		assertTrue(new File(TestServer.dataDir, "UploadBabyHead/" + saved.getUserId() + "/" + saved.getHead()).isFile());
	}

	@Test
	public void editBabySendsEachChangeAndUploadsGalleryPortrait() throws Exception {
		TestServer.createBaby("Eve");
		// OperateType 1 opens the screen in edit mode on the first local baby.
		Intent open = new Intent(TestServer.app(), AddBabyActivity.class).putExtra("OperateType", 1).putExtra("BabyInfo", AppManager.babyList.get(0));
		AddBabyActivity edit = Robolectric.buildActivity(AddBabyActivity.class, open).setup().get();
		edit.findViewById(R.id.baby_info_sex_layout).performClick();
		// In edit mode each choice is sent to the server at once, with its own success toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		awaitToast(R.string.baby_info_update_success);
		assertEquals(0, AppManager.babyList.get(0).getSex());
		edit.findViewById(R.id.baby_info_birthday_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens at the year of the baby's stored birthday.
		assertEquals(2012, date.getDatePicker().getYear());
		// Month 0 is the first month, which is read back as 01.
		date.updateDate(2013, 0, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "2013-01-02".equals(AppManager.babyList.get(0).getBirthday()));

		edit.findViewById(R.id.baby_info_portrait_layout).performClick();
		// Item 1 picks the portrait from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(edit).getNextStartedActivity();
		File notes = TestServer.file(AppManager.imageCacheDir, "notes.txt", 10);
		// A text file is not taken as a portrait, and the screen asks for an image instead.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		awaitToast(R.string.choose_image);
		File picture = TestServer.file(AppManager.imageCacheDir, "gallery.jpg", 64);
		// A picture is uploaded, and its file name becomes the head on the server and in the local
		// list. The sex stays as it was changed above.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		awaitToast(R.string.baby_info_upload_head_success);
		BabyInfo saved = BaoShowApi.getBabyList(TestServer.app(), AppManager.currentUser.getUserId()).getBabies().get(0);
		assertEquals("gallery.jpg 0", saved.getHead() + " " + saved.getSex());
		assertEquals("gallery.jpg", AppManager.babyList.get(0).getHead());
		assertTrue(new File(TestServer.dataDir, "UploadBabyHead/" + saved.getUserId() + "/gallery.jpg").isFile());

		// a baby with no birthday on record: the picker opens at its defaults
		BabyInfo undated = AppManager.babyList.get(0);
		// The same baby with an empty birthday, opened through a copy of the first intent.
		undated.setBirthday("");
		AddBabyActivity noDate = Robolectric.buildActivity(AddBabyActivity.class, new Intent(open).putExtra("BabyInfo", undated)).setup().get();
		noDate.findViewById(R.id.baby_info_birthday_layout).performClick();
		// With no birthday, the picker shows its default year.
		assertEquals(1970, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
	}
}
