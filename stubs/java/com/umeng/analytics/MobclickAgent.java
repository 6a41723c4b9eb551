// Stand-in for the Umeng analytics SDK: session calls are accepted and nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context, String appKey, String channel) {
	}
}
