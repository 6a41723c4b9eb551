/*
 * Records each screen with AppManager when it is created and removes it when it is destroyed, so
 * AppManager's stack holds exactly the live screens.
 */
package com.cynetra.bshow.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: each one is kept on AppManager's activity stack while it exists, so
 * AppManager.exitApp and exitToActivity can finish it.
 */
public class UcsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.removeActivity(this);
	}
}
