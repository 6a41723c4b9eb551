/*
 * Shows the signed-in user's portrait and display name on the settings tab and sends taps on three
 * rows to other screens. onCreate binds the views and makes this activity their click listener.
 * onResume reloads the portrait and name from AppManager.currentUser each time the tab comes back.
 * onClick checks for an empty user id before opening the profile or baby list, and on an empty id
 * it clears the user, exits and opens the login screen.
 */
package com.cynetra.bshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;
import com.cynetra.bshow.json.UploadUrls;
import com.cynetra.bshow.util.ImageLoader;
import com.cynetra.bshow.util.StringUtils;

public class SettingTabActivity extends UcsActivity implements View.OnClickListener {
	private RelativeLayout userInfoLayout;
	private ImageView      userPortrait;
	private TextView       userNameText;
	private RelativeLayout myBabiesLayout;
	private RelativeLayout settingsLayout;
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so the tab is not finished here; it opens ExitDialogActivity
		// with ExitApp set to true.
		Intent intent = new Intent(this, ExitDialogActivity.class);
		intent.putExtra("ExitApp", true);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.user_info_layout :
			// An empty user id means no session; the my-babies case repeats this same logout
			// branch.
			if (StringUtils.isEmpty( AppManager.currentUser.getUserId())) {
                // logout
                AppManager.clearUserInfo();
                AppManager.exitApp(false);
                finish();
                // This activity has already been finished, so login is started through
                // AppManager.context. NEW_TASK is what Android requires when that context is not
                // an Activity, and CLEAR_TOP drops activities above an existing login instance.
                Intent intentLogin = new Intent(this, LoginActivity.class);
				intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				AppManager.context.startActivity(intentLogin);
            } else {
            	Intent intent = new Intent(this, PersonalInfoActivity.class);
    			startActivity(intent);
            }
			break;
		case R.id.my_babies_layout :
			if (StringUtils.isEmpty( AppManager.currentUser.getUserId())) {
                // logout
                AppManager.clearUserInfo();
                AppManager.exitApp(false);
                finish();
                Intent intentLogin = new Intent(this, LoginActivity.class);
				intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				AppManager.context.startActivity(intentLogin);
            } else {
            	Intent intent = new Intent(this, BabyListActivity.class);
    			startActivity(intent);
            }
			break;
		// Unlike the two rows above, settings opens without a user id check.
		case R.id.settings_layout :
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingsIntent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("SettingTabActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_setting);
		userInfoLayout = (RelativeLayout) findViewById(R.id.user_info_layout);
		userPortrait   = (ImageView)      findViewById(R.id.user_portrait);
		userNameText   = (TextView)       findViewById(R.id.user_name_text);
		myBabiesLayout = (RelativeLayout) findViewById(R.id.my_babies_layout);
		settingsLayout = (RelativeLayout) findViewById(R.id.settings_layout);
		userInfoLayout.setOnClickListener(this);
		myBabiesLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		AppLog.debug("SettingTabActivity", "====>onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		AppLog.debug("SettingTabActivity", "====>onResume");
		super.onResume();
		// 头像
		String largeIcon = AppManager.currentUser.getLargeIcon();
		if (largeIcon.startsWith("http://")) {
			ImageLoader.displayImage(largeIcon, userPortrait, 2, null);
		} else {
			largeIcon = UploadUrls.userHeadUrl(AppManager.currentUser.getUserId(), largeIcon);
			ImageLoader.displayImage(largeIcon, userPortrait, 2, null);
		}
		// 昵称:nickname > realname > name > id
		String displayName = AppManager.currentUser.getNickname();
		// Worked fallback: with an empty nickname and a realname of "R", the name shown is "R",
		// and name and id are never read.
		if (displayName.equals("")) {
			displayName = AppManager.currentUser.getRealname();
		}
		if (displayName.equals("")) {
			displayName = AppManager.currentUser.getName();
		}
		if (displayName.equals("")) {
			displayName = AppManager.currentUser.getUserId();
		}
		userNameText.setText(displayName);
		
	}
	
}
