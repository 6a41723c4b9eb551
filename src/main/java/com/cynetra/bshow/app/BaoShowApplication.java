/*
 * Initialises the shared AppManager state when the process starts, before any screen runs. It sets
 * the cache folder paths, opens the database and restores the saved user, reads the GPS setting
 * and the manifest meta-data, and then routes connectivity broadcasts to a main-thread handler.
 * The order matters: findUser needs DatabaseService.init to have run, and Preferences.getString
 * needs Preferences.getInstance to have run. Later code reads these AppManager fields as already
 * filled.
 */
package com.cynetra.bshow.app;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cynetra.bshow.db.DatabaseService;
import com.cynetra.bshow.model.LoginUser;
import com.cynetra.bshow.preference.Preferences;
import com.cynetra.bshow.receiver.NetWorkReceiver;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * 应用入口：sets up AppManager (cache folders, database and saved user, settings from the
 * manifest's application meta-data, network monitoring) before the first screen starts.
 */
public class BaoShowApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppManager.context = this;

		// When external storage is unavailable this falls back to internal cache, so the three
		// cache paths are never built on a null base.
		File base = getExternalFilesDir(null);
		if (base == null) {
			base = getCacheDir();
		}
		AppManager.imageCacheDir = cacheDir(base, "image");
		AppManager.audioCacheDir = cacheDir(base, "audio");
		AppManager.dataCacheDir = cacheDir(base, "data");

		DatabaseService.init(this);
		LoginUser savedUser = AppManager.findUser(null, null);
		// currentUser is never null after this line. With no saved user it is an empty LoginUser
		// whose string fields are "".
		AppManager.currentUser = (savedUser != null) ? savedUser : new LoginUser();

		Preferences.getInstance(this);
		// Only the stored text "1" turns GPS on. A missing key reads as "0" and so leaves it off.
		AppManager.needGps = "1".equals(Preferences.getString("need_gps", "0"));

		Bundle metaData = null;
		try {
			metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.error("BaoShowApplication", "[onCreate] " + e);
		}
		// If the lookup above failed, metaData is still null and every setting read below becomes
		// "".
		AppManager.httpServerIp = metaValue(metaData, "server_ip");
		AppManager.httpServerPort = metaValue(metaData, "server_port");
		AppManager.umengAppKey = metaValue(metaData, "UMENG_APPKEY");
		AppManager.currentChannel = metaValue(metaData, "UMENG_CHANNEL");
		AppManager.mumayiUid = metaValue(metaData, "MUMAYI_UID");
		AppManager.mumayiPid = metaValue(metaData, "MUMAYI_PID");
		AppManager.shareConfigs.put(SHARE_MEDIA.WEIXIN, new ShareConfig(metaValue(metaData, "WEIXIN_APP_ID")));

		// 3001: a usable connection was lost, 3003: one came back
		AppManager.networkHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3001 || msg.what == 3003) {
					AppManager.showNetworkTip(AppManager.context);
				}
			}
		};
		// The receiver is registered on the application object, so broadcasts reach it for the
		// whole process rather than for one screen. Nothing in this class unregisters it.
		NetWorkReceiver.init(this);
		registerReceiver(NetWorkReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Version name and code for the HTTP User-Agent.
	 */
	public PackageInfo getPackageInfo() {
		try {
			// Flag 0 asks only for the basic package fields, which include versionName and
			// versionCode.
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup is for the app's own package, so the checked exception is rethrown
			// unchecked instead of returning null.
			throw new IllegalStateException(e);
		}
	}

	private static String cacheDir(File base, String name) {
		File dir = new File(base, name);
		// The result of mkdirs is not checked. The returned path ends in a separator, for example
		// ".../image/", so callers can append a file name directly.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	// Numbers in meta-data arrive as Integer, so every value is read as text; missing gives "".
	private static String metaValue(Bundle metaData, String key) {
		Object value = (metaData != null) ? metaData.get(key) : null;
		return (value != null) ? String.valueOf(value) : "";
	}
}
