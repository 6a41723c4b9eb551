/*
 * Inflates the main layout and registers itself with AppManager as the current activity on create,
 * then removes itself from AppManager on destroy.
 */
package com.cynetra.bshow.activity;

import android.os.Bundle;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.app.UcsActivity;

public class MainActivity extends UcsActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("MainActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppManager.setCurrentActivity(this);

	}

	@Override
	public void onDestroy() {
		AppLog.debug("MainActivity", "====>onDestroy");
		super.onDestroy();
		AppManager.removeActivity(this);
	}

}
