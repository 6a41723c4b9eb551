/*
 * Hosts the app's four tabs (square, discovery, products, settings) in a TabHost, and the checked
 * button of a radio group picks the tab by its tag. A second tap on the square or products button
 * within two seconds broadcasts a refresh message through AppManager, and
 * DoubleClickToRefreshHandler closes that two-second window. The function icon opens a popup menu:
 * its first item takes a photo with the camera and any other item picks an image from storage.
 * picturePath carries the chosen file from onItemSelected through onActivityResult to
 * PubArtActivity. Start-up also runs the update check, shows a network tip and, on the first
 * launch only, a full-screen navigation tip.
 */
package com.cynetra.bshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.preference.Preferences;
import com.cynetra.bshow.util.FileTypeUtils;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;
import com.cynetra.bshow.util.TimeUtils;
import com.cynetra.bshow.widget.TitlePopupWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class MainTabActivity extends TabActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TitlePopupWindow.ItemSelectListener, UmengDialogButtonListener
{

	/**
	 * Ends the double-tap window: message 0, sent two seconds after a first tap, clears
	 * doubleClickPending. The activity is held by a weak reference so a queued delayed message
	 * does not keep a finished activity in memory, and messages that arrive after it is collected
	 * are dropped.
	 */
	private static final class DoubleClickToRefreshHandler extends Handler
	{
		private WeakReference<MainTabActivity> activityRef;

		public DoubleClickToRefreshHandler(MainTabActivity activity)
		{
			super();
			activityRef = new WeakReference<MainTabActivity>(activity);
		}

		@Override
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			MainTabActivity activity = activityRef.get();
			if (activity != null)
			{
				AppLog.debug("MainTabActivity", "[DoubleClickToRefreshHandler handleMessage] msg.what : " + msg.what);
				switch (msg.what)
				{
				case 0:
					activity.doubleClickPending = false;
					break;
				default:
					break;
				}
			}
		}
	}

	private ImageView imageFuncFull;
	private ImageView imageFunc;

	private RadioGroup mainRadioGroup;
	private RadioButton productsRadioButton;
	private RadioButton squareRadioButton;
	private RadioButton discoveryRadioButton;
	private RadioButton settingRadioButton;
	private TabHost tabHost;
	private Intent productsIntent;
	private Intent squareIntent;
	private Intent discoveryIntent;
	private Intent settingIntent;
	private TitlePopupWindow menuPopup;

	/**
	 * Path of the image to publish. It is set before the camera starts (request 1) or from the
	 * picked URI (request 0), and read in onActivityResult.
	 */
	private String picturePath;
	private DoubleClickToRefreshHandler refreshHandler;
	/**
	 * True from a first tap on the square or products button until the second tap or the handler's
	 * timeout.
	 */
	private boolean doubleClickPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppLog.debug("MainTabActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		refreshHandler = new DoubleClickToRefreshHandler(this);
		AppManager.setCurrentActivity(this);
		MobclickAgent.updateOnlineConfig(this);

		imageFuncFull = (ImageView) findViewById(R.id.image_func_full);
		imageFunc = (ImageView) findViewById(R.id.image_func);

		mainRadioGroup = (RadioGroup) this.findViewById(R.id.main_radio_group);
		productsRadioButton = (RadioButton) this.findViewById(R.id.radio_button_products);
		squareRadioButton = (RadioButton) this.findViewById(R.id.radio_button_square);
		discoveryRadioButton = (RadioButton) this.findViewById(R.id.radio_button_discovery);
		settingRadioButton = (RadioButton) this.findViewById(R.id.radio_button_setting);

		// The checked-change listener is attached before the initial setChecked below, so that
		// call also switches the TabHost to the matching tab.
		mainRadioGroup.setOnCheckedChangeListener(this);
		imageFuncFull.setOnClickListener(this);
		imageFunc.setOnClickListener(this);
		// Only the square and products buttons get click listeners, because only they take a
		// double tap. Discovery and settings switch tabs through the checked-change listener
		// alone.
		productsRadioButton.setOnClickListener(this);
		squareRadioButton.setOnClickListener(this);

		productsIntent = new Intent(this, ProductsTabActivity.class);
		squareIntent = new Intent(this, SquareTabActivity.class);
		discoveryIntent = new Intent(this, DiscoveryTabActivity.class);
		settingIntent = new Intent(this, SettingTabActivity.class);

		// These tab tags must match the strings that onCheckedChanged passes to
		// setCurrentTabByTag.
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("square_tab").setIndicator(getString(R.string.tab_square), getResources().getDrawable(R.drawable.tab_square))
				.setContent(squareIntent));
		tabHost.addTab(tabHost.newTabSpec("discovery_tab").setIndicator(getString(R.string.tab_discovery), getResources().getDrawable(R.drawable.tab_discovery))
				.setContent(discoveryIntent));
		tabHost.addTab(tabHost.newTabSpec("products_tab").setIndicator(getString(R.string.tab_products), getResources().getDrawable(R.drawable.tab_products))
				.setContent(productsIntent));
		tabHost.addTab(tabHost.newTabSpec("setting_tab").setIndicator(getString(R.string.tab_settings), getResources().getDrawable(R.drawable.tab_settings))
				.setContent(settingIntent));

		menuPopup = new TitlePopupWindow(this, R.drawable.main_function_frame, R.style.main_menu_popup_window_animation);
		menuPopup.setItems(Arrays.asList(this.getResources().getStringArray(R.array.menu_select_dialog_items)));
		menuPopup.setOnItemSelectListener(this);

		// The start tab is fixed to square, so only the square branch below runs, and checking
		// that button fires onCheckedChanged.
		String currentTabTag = "square_tab";
		if (currentTabTag.equals("products_tab"))
		{
			productsRadioButton.setChecked(true);
		}
		else if (currentTabTag.equals("square_tab"))
		{
			squareRadioButton.setChecked(true);
		}
		else if (currentTabTag.equals("discovery_tab"))
		{
			discoveryRadioButton.setChecked(true);
		}
		else if (currentTabTag.equals("setting_tab"))
		{
			settingRadioButton.setChecked(true);
		}

		// Sets the update check to run on any network, to fetch full packages rather than deltas,
		// and to send its dialog buttons to onClick(int).
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setDialogListener(this);
		UmengUpdateAgent.update(this);
		AppManager.showNetworkTip(this);

		// getInstance is called before the static getString read. The tip shows while
		// SquareTabFirstRun reads "0", which is also its default when unset. The flag is then set
		// to "1", so later launches skip the tip. Tapping the tip or outside it closes it.
		Preferences.getInstance(this);
		if (Preferences.getString("SquareTabFirstRun", "0").equals("0"))
		{
			final Dialog dialog = new Dialog(this, R.style.Navigator_Fullscreen);
			dialog.setContentView(R.layout.square_navigator_tip);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			RelativeLayout layoutNavigator = (RelativeLayout) dialog.findViewById(R.id.layoutNavigator);
			layoutNavigator.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			dialog.show();
			Preferences.getInstance(this).putString("SquareTabFirstRun", "1");
		}
	}

	@Override
	public void onDestroy()
	{
		AppLog.debug("MainTabActivity", "====>onDestroy");
		super.onDestroy();
		AppManager.removeActivity(this);
	}

	@Override
	protected void onPause()
	{
		AppLog.debug("MainTabActivity", "====>onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		AppLog.debug("MainTabActivity", "====>onResume");
		super.onResume();
		MobclickAgent.onResume(this, AppManager.umengAppKey, AppManager.currentChannel);
	}

	/**
	 * Keeps one button checked by clearing the other three, then shows the tab whose tag matches
	 * it. Any other id changes nothing.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
		case R.id.radio_button_square:
			productsRadioButton.setChecked(false);
			discoveryRadioButton.setChecked(false);
			settingRadioButton.setChecked(false);
			tabHost.setCurrentTabByTag("square_tab");
			break;
		case R.id.radio_button_discovery:
			productsRadioButton.setChecked(false);
			squareRadioButton.setChecked(false);
			settingRadioButton.setChecked(false);
			tabHost.setCurrentTabByTag("discovery_tab");
			break;
		case R.id.radio_button_products:
			squareRadioButton.setChecked(false);
			discoveryRadioButton.setChecked(false);
			settingRadioButton.setChecked(false);
			tabHost.setCurrentTabByTag("products_tab");
			break;
		case R.id.radio_button_setting:
			productsRadioButton.setChecked(false);
			squareRadioButton.setChecked(false);
			discoveryRadioButton.setChecked(false);
			tabHost.setCurrentTabByTag("setting_tab");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The first tap opens a two-second window and queues message 0 to close it. A second tap
		// inside the window closes it and broadcasts a message with what 0 through AppManager. For
		// example, taps at 0 s and 1.5 s broadcast once, and a tap at 3 s opens a new window. The
		// tap also switches tabs through the checked-change listener.
		case R.id.radio_button_square:
		case R.id.radio_button_products:
			if (!doubleClickPending)
			{
				doubleClickPending = true;
				refreshHandler.sendEmptyMessageDelayed(0, 2000);
			}
			else
			{
				doubleClickPending = false;
				Message msg = Message.obtain();
				msg.what = 0;
				AppManager.broadcastMessage(msg);
			}
			break;
		case R.id.image_func_full:
		case R.id.image_func:
			AppLog.debug("MainTabActivity", "image_func image_func_full");
			AppLog.debug("MainTabActivity", "mPopupWindow=" + menuPopup);
			if (menuPopup != null)
			{
				if (menuPopup.isShowing())
				{
					menuPopup.dismiss();
				}
				else
				{
					// Centres the popup under imageFuncFull, which anchors both function icons.
					// For example, a 300 px popup and a 60 px icon give xOffset = 120, so the popup
					// shifts 120 px left and sits 20 px below the icon.
					int xOffset = menuPopup.getWidth() / 2 - imageFuncFull.getWidth() / 2;
					menuPopup.update();
					menuPopup.showAsDropDown(imageFuncFull, -xOffset, 20);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * With no user id, the session is cleared, the app is exited with false, this activity
	 * finishes, and the login screen starts in a new task with CLEAR_TOP. With a user, item 0
	 * starts the camera with request 1 and every other index opens an image chooser with request
	 * 0.
	 */
	@Override
	public void onItemSelected(int which, int total)
	{
		if (StringUtils.isEmpty(AppManager.currentUser.getUserId()))
		{
			AppManager.clearUserInfo();
			AppManager.exitApp(false);
			finish();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AppManager.context.startActivity(intent);
		}
		else
		{
			if (which == 0)
			{
				// The camera writes into the cache file named by EXTRA_OUTPUT,
				// art_<timestamp>.jpg. picturePath is stored first because request 1 in
				// onActivityResult publishes picturePath rather than reading the returned data.
				String timeStamp = TimeUtils.getTimeStamp();
				String imageFileName = "art_" + timeStamp + ".jpg";
				File imageFile = new File(AppManager.imageCacheDir, imageFileName);
				Uri imageUri = Uri.fromFile(imageFile);
				picturePath = AppManager.imageCacheDir + imageFileName;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				try
				{
					startActivityForResult(intent, 1);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(this, R.string.no_activity_to_pick_pic, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				try
				{
					startActivityForResult(Intent.createChooser(intent, this.getString(R.string.select_picture)), 0);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(this, R.string.no_activity_to_deal_pic, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Only RESULT_OK results are handled, so a cancelled camera or chooser does nothing. Request 0
	 * resolves the picked URI to a path and publishes it only when its suffix maps to "photo".
	 * Request 1 publishes the camera file at picturePath.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.debug("MainTabActivity", String.format("onActivityResult requestCode[%d] resultCode[%d]", requestCode, resultCode));
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 0:
				if (data == null)
				{
					AppLog.debug("MainTabActivity", "data == null");
					Toast.makeText(this, this.getString(R.string.choose_image), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Uri selectedImage = data.getData();
					// The direct URI-to-path conversion is tried first. The content query is the
					// fallback whenever that conversion gives an empty path.
					String selectedPath = ImageLoader.getPathFromUri(selectedImage);
					if (StringUtils.isEmpty(selectedPath))
					{
						picturePath = ImageLoader.queryPathFromUri(this, selectedImage);
					}
					else
					{
						picturePath = selectedPath;
					}
					AppLog.debug("MainTabActivity", "theLarge=" + picturePath);
					String fileSuffix = "";
					if (!StringUtils.isEmpty(picturePath))
					{
						// The suffix is the text after the last dot, so "/sdcard/DCIM/a.png" gives
						// "png". A path with no dot gives the whole path, since lastIndexOf
						// returns -1. An empty path leaves the suffix "".
						fileSuffix = picturePath.substring(picturePath.lastIndexOf('.') + 1);
					}
					String type = FileTypeUtils.getFileType(fileSuffix);
					if ("photo".equals(type))
					{
						launchPubArt(picturePath);
					}
					else
					{
						Toast.makeText(this, this.getString(R.string.choose_image), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1:
				launchPubArt(picturePath);
				break;
			default:
				break;
			}
		}
	}

	private void launchPubArt(String bitmapPath)
	{
		AppLog.debug("MainTabActivity", "[pubArtInfo] bitmapPath=" + bitmapPath);
		Intent intent = new Intent(this, PubArtActivity.class);
		intent.putExtra("BitmapPath", bitmapPath);
		startActivity(intent);
	}

	/**
	 * Back first closes the popup menu if it is showing. Otherwise it asks for confirmation: only
	 * the exit button calls AppManager.exitApp(true), and cancel just closes the dialog.
	 */
	@Override
	public void onBackPressed()
	{
		if (menuPopup != null && menuPopup.isShowing())
		{
			menuPopup.dismiss();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建警告对话框
			builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.tips);
			builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					AppManager.exitApp(true);
				}
			});
			builder.setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});
			builder.show();
		}
	}

	public ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{

		}

		public void onServiceDisconnected(ComponentName name)
		{

		}
	};

	/**
	 * Update dialog button callback: button code 5 stores "0" under AppFirstRun, and other codes
	 * are ignored.
	 */
	@Override
	public void onClick(int which)
	{
		switch (which)
		{
		case 5:
			Preferences.getInstance(this).putString("AppFirstRun", "0");
			break;
		default:
			break;
		}
	}
}
