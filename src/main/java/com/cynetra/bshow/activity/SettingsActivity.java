/*
 * Settings screen that sends row taps to cache clearing, a GPS-on-publish toggle, feedback, an
 * update check, the help guide, about, and a recommended-app list. onCreate binds the views, sets
 * the GPS checkbox from AppManager.needGps, and initializes the DevInstance singleton with app ids
 * and list styling. onDestroy releases it with finalize(this), so the list row relies on onCreate
 * having run. The GPS choice is kept in two places: in memory in AppManager.needGps and in
 * preferences as "1" or "0".
 */
package com.cynetra.bshow.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.android.vip.feng.ui.DevInstance;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.preference.Preferences;
import com.umeng.update.UmengUpdateAgent;

public class SettingsActivity extends UcsActivity implements View.OnClickListener {
	private ImageView      menuBackBtn;
	private RelativeLayout cleanMemoryLayout;
	private RelativeLayout publishWithGpsLayout;
	private CheckBox       publishGpsCheck;
	private RelativeLayout feedBackLayout;
	private RelativeLayout checkUpdateLayout;
	private RelativeLayout userHelpLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout umengRecommendAppLayout;
	private DevInstance devInstance;
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.menu_back_btn :
			finish();
			break;
		case R.id.clean_memory_layout :
			// The dialog cannot be cancelled, so one of the two buttons must be pressed. Both
			// listeners receive this activity: the positive one clears the cache and the negative
			// one dismisses.
			AlertDialog.Builder msgDialog = new AlertDialog.Builder(SettingsActivity.this);
			msgDialog.setIcon(android.R.drawable.ic_dialog_info);
			msgDialog.setTitle(R.string.tips);
			msgDialog.setMessage(R.string.setting_clean_cache_tip);
			msgDialog.setCancelable(false);
			msgDialog.setPositiveButton(R.string.menu_sure, new SettingsClearCacheClickListener(SettingsActivity.this));
			msgDialog.setNegativeButton(R.string.menu_cancel, new SettingsDismissClickListener(SettingsActivity.this));
			msgDialog.show();
			break;
		case R.id.publish_with_gps_layout :
			// The box is toggled before it is read, so the saved value is the new state. For
			// example, unchecked becomes checked, needGps becomes true, and "1" is stored under
			// "need_gps".
			publishGpsCheck.toggle();
			AppManager.needGps = publishGpsCheck.isChecked();
			String status = "0";
			if (AppManager.needGps) {
				status = "1";
			}
			Preferences.getInstance(this).putString("need_gps", status);
			break;
		case R.id.feed_back_layout :
			Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.check_update_layout :
			// The Umeng update agent is reset to its defaults, then set to check on any network
			// and fetch full packages instead of delta patches. forceUpdate then checks right
			// away.
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setDeltaUpdate(false);
			UmengUpdateAgent.forceUpdate(SettingsActivity.this);
			break;
		case R.id.user_help_layout :
			// The help row reuses the guide screen, and FirstRun false marks it as a help visit
			// rather than the first launch.
			Intent helpIntent = new Intent(SettingsActivity.this, SplashActivity.class);
			helpIntent.putExtra("FirstRun", false);
			startActivity(helpIntent);
			break;
		case R.id.about_us_layout :
			Intent aboutUsIntent = new Intent(SettingsActivity.this, AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
		case R.id.umeng_recommend_app_layout :
			// The skin setting and loadFuns depend on devInstance having been initialized in
			// onCreate.
			devInstance.setListSkin("blue");
			DevInstance.loadFuns();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("SettingsActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_settings);
		menuBackBtn            = (ImageView)      findViewById(R.id.menu_back_btn);
		cleanMemoryLayout      = (RelativeLayout) findViewById(R.id.clean_memory_layout);
		publishWithGpsLayout   = (RelativeLayout) findViewById(R.id.publish_with_gps_layout);
		publishGpsCheck            = (CheckBox)       findViewById(R.id.publish_gps_check);
		feedBackLayout         = (RelativeLayout) findViewById(R.id.feed_back_layout);
		checkUpdateLayout      = (RelativeLayout) findViewById(R.id.check_update_layout);
		userHelpLayout         = (RelativeLayout) findViewById(R.id.user_help_layout);
		aboutUsLayout          = (RelativeLayout) findViewById(R.id.about_us_layout);
		umengRecommendAppLayout = (RelativeLayout) findViewById(R.id.umeng_recommend_app_layout);
		menuBackBtn.setOnClickListener(this);
		cleanMemoryLayout.setOnClickListener(this);
		publishWithGpsLayout.setOnClickListener(this);
		feedBackLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		userHelpLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		umengRecommendAppLayout.setOnClickListener(this);
        // The checkbox shows the in-memory needGps value; preferences are not re-read here.
        publishGpsCheck.setChecked(AppManager.needGps);
        // initialize takes this activity and the app's uid and pid, and the style calls after it
        // configure the list that loadFuns shows.
        devInstance = DevInstance.getInstance();
        devInstance.initialize(this, AppManager.mumayiUid, AppManager.mumayiPid);
      	//配置列表样式
        devInstance.setDownProgressStyle(0);
        devInstance.setNotificationIcon(R.drawable.icon);
        devInstance.setListName(getString(R.string.setting_umeng_recommend_app));
	}

	@Override
	public void onDestroy() {
		AppLog.debug("SettingsActivity", "====>onDestroy");
		super.onDestroy();
        // finalize runs after super.onDestroy and pairs with the initialize call in onCreate.
        devInstance.finalize(this);
	}
	
}
