// Stand-in for the Mumayi recommended-apps (app wall) SDK: the settings are kept and no app list is shown.
package cn.android.vip.feng.ui;

import android.app.Activity;
import android.content.Context;

public class DevInstance {

	private static DevInstance instance;

	String uid;
	String pid;
	int downProgressStyle;
	int notificationIcon;
	String listName;
	String listSkin;

	public static synchronized DevInstance getInstance() {
		if (instance == null) {
			instance = new DevInstance();
		}
		return instance;
	}

	public void initialize(Context context, String uid, String pid) {
		this.uid = uid;
		this.pid = pid;
	}

	public void setDownProgressStyle(int style) {
		downProgressStyle = style;
	}

	public void setNotificationIcon(int icon) {
		notificationIcon = icon;
	}

	public void setListName(String name) {
		listName = name;
	}

	public void setListSkin(String skin) {
		listSkin = skin;
	}

	public static void loadFuns() {
		// No app-wall server: there is no list of apps to show.
	}

	public void finalize(Activity activity) {
	}
}
