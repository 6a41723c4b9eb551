// Stand-in for the Mumayi recommended-apps (app wall) SDK: the settings are accepted and no app list is shown.
package cn.android.vip.feng.ui;

import android.app.Activity;
import android.content.Context;

public class DevInstance {

	private static DevInstance instance;

	public static synchronized DevInstance getInstance() {
		if (instance == null) {
			instance = new DevInstance();
		}
		return instance;
	}

	public void initialize(Context context, String uid, String pid) {
	}

	public void setDownProgressStyle(int style) {
	}

	public void setNotificationIcon(int icon) {
	}

	public void setListName(String name) {
	}

	public void setListSkin(String skin) {
	}

	public static void loadFuns() {
		// No app-wall server: there is no list of apps to show.
	}

	public void finalize(Activity activity) {
	}
}
