/*
 * Shows the guide image and passes taps on it to SplashClickListener; firstRun is read from the
 * FirstRun extra, which StartActivity sets true on first launch and the settings help row sets
 * false, with false as the default.
 */
package com.cynetra.bshow.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.UcsActivity;

public class SplashActivity extends UcsActivity {
	private ImageView enterImageView;
	boolean           firstRun = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		AppLog.debug("SplashActivity", "====>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		firstRun = getIntent().getBooleanExtra("FirstRun", false);
		enterImageView = (ImageView) findViewById(R.id.enterImageView);
		enterImageView.setOnClickListener(new SplashClickListener(this));
    }
	
	@Override
	public void onDestroy() {
		AppLog.debug("SplashActivity", "====>onDestroy");
		super.onDestroy();
	}
	
}
