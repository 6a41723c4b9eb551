/*
 * Static holder of app-wide state and helpers shared by every screen: the logged-in user and their
 * babies, server and channel settings, cache folder paths, an ordered list of open activities, and
 * named handlers for broadcasting messages. context must be set before the helpers that use it.
 * User data moves between currentUser and the user_info table through saveUserInfo, findUser and
 * clearUserInfo, while afterLogin refreshes babyList from the server off the main thread and swaps
 * it in on the UI thread.
 */
package com.cynetra.bshow.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cynetra.bshow.R;
import com.cynetra.bshow.db.DatabaseService;
import com.cynetra.bshow.json.BaoShowApi;
import com.cynetra.bshow.model.BabyInfo;
import com.cynetra.bshow.model.BabyListResponse;
import com.cynetra.bshow.model.LoginUser;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用全局状态：当前用户、宝宝列表、缓存目录、服务器地址、Activity栈和Handler注册表。
 * BaoShowApplication.onCreate fills it before the first screen starts.
 */
public final class AppManager {
	private static final String TAG = "AppManager";

	/**
	 * Shared context used by isNetworkAvailable, loadDeviceToken and the login restart; null until
	 * set, and those calls fail before then.
	 */
	public static Context context;
	/** Never null; an empty user id means nobody is logged in. */
	public static LoginUser currentUser = new LoginUser();
	/** Babies of currentUser. */
	public static ArrayList<BabyInfo> babyList = new ArrayList<BabyInfo>();
	/** Baby shown in the products tab, -1 = all. */
	public static int selectedBabyId = -1;

	// Cache folders, each ending with File.separator
	public static String imageCacheDir;
	public static String audioCacheDir;
	public static String dataCacheDir;

	public static boolean needGps;
	public static Handler networkHandler;

	/**
	 * Server settings default to empty strings, not null, so reading them before setup gives empty
	 * text.
	 */
	public static String httpServerIp = "";
	public static String httpServerPort = "";
	public static String umengAppKey = "";
	public static String currentChannel = "";
	public static String mumayiUid = "";
	public static String mumayiPid = "";
	public static String deviceToken = "";
	public static Map<SHARE_MEDIA, ShareConfig> shareConfigs = new HashMap<SHARE_MEDIA, ShareConfig>();

	/**
	 * Open activities in the order they were last made current; the last element is the most
	 * recent.
	 */
	private static final ArrayList<Activity> activityStack = new ArrayList<Activity>();
	/**
	 * Handlers by name; registering a name again replaces the old handler.
	 */
	private static final Map<String, Handler> handlers = new HashMap<String, Handler>();

	public static String getHttpServerIp() {
		return httpServerIp;
	}

	public static String getHttpServerPort() {
		return httpServerPort;
	}

	public static void registerHandler(String name, Handler handler) {
		handlers.put(name, handler);
	}

	public static void unregisterHandler(String name) {
		handlers.remove(name);
	}

	/**
	 * Sends each registered handler its own copy of msg.
	 */
	public static void broadcastMessage(Message msg) {
		for (Handler handler : handlers.values()) {
			// A Message may be queued only once, so each handler gets a copy from
			// Message.obtain(msg) and msg itself is never sent.
			handler.sendMessage(Message.obtain(msg));
		}
	}

	public static void setCurrentActivity(Activity activity) {
		// Removing first moves an already listed activity to the end instead of listing it twice.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every screen; exit = true also ends the process (quit), false leaves it running for
	 * the login screen the caller starts next (logout).
	 */
	public static void exitApp(boolean exit) {
		// The loop runs over a copy, so the list can change during the loop without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// The stack is emptied here as well, so it ends empty whether or not finishing removed
		// each entry.
		activityStack.clear();
		if (exit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Finishes the open screens of the given class.
	 */
	public static void exitToActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Compares exact classes, so subclasses of cls stay open.
			if (activity.getClass() == cls) {
				activity.finish();
				activityStack.remove(activity);
			}
		}
	}

	/**
	 * Serializes obj with Java serialization, replacing any file at path; obj and everything it
	 * holds must be Serializable, and failures are logged, not thrown.
	 */
	public static void writeObjectToFile(Object obj, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(obj);
			} finally {
				// Closing in finally releases the file even when writeObject throws.
				out.close();
			}
		} catch (Exception e) {
			AppLog.error(TAG, "[writeObjectToFile] " + path + " " + e);
		}
	}

	/**
	 * @return the object saved in path, or null when the file is missing or unreadable
	 */
	public static Object readObjectFromFile(String path) {
		// A missing file returns null without logging; only read or class errors are logged.
		if (!new File(path).exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			AppLog.error(TAG, "[readObjectFromFile] " + path + " " + e);
			return null;
		}
	}

	public static boolean isNetworkAvailable() {
		// A null active network means no connection at all; a network that exists but is not
		// connected also counts as unavailable.
		NetworkInfo activeNet = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return activeNet != null && activeNet.isConnected();
	}

	/**
	 * Toast naming the network of the moment: wifi, mobile or none.
	 */
	public static void showNetworkTip(Context c) {
		NetworkInfo activeNet = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		int tip;
		if (activeNet == null || !activeNet.isConnected()) {
			tip = R.string.network_not_connected;
		} else if (activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
			tip = R.string.net_wifi_tip;
		} else {
			// Any connected type other than wifi, such as mobile, shows net_wap_tip.
			tip = R.string.net_wap_tip;
		}
		Toast.makeText(c, tip, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Deletes the files in the image, audio and data cache folders.
	 */
	public static void clearCache() {
		for (String dir : new String[] { imageCacheDir, audioCacheDir, dataCacheDir }) {
			// listFiles returns null for a missing folder or a non-folder, which the null check
			// skips; a null folder path makes new File throw a NullPointerException.
			File[] files = new File(dir).listFiles();
			if (files != null) {
				for (File file : files) {
					// Only direct children are deleted; File.delete fails on a non-empty
					// subfolder, and its result is ignored.
					file.delete();
				}
			}
		}
	}

	/**
	 * Sets the list's height to the sum of its rows, for a list inside a ScrollView.
	 */
	public static void fixListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with a null convertView builds a fresh row each time, so the adapter
			// inflates every item here.
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height, not
			// one limited by the list.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows only, so n rows add n - 1 dividers: three rows of 100 px with
		// a 2 px divider give 300 + 4 = 304, and an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	public static String getUniqueId(Context c) {
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static void loadDeviceToken() {
		// Needs context set; the value comes from the push SDK's registration and is kept in
		// deviceToken.
		deviceToken = PushAgent.getInstance(context).getRegistrationId();
	}

	/**
	 * Saves currentUser as the one saved user (table user_info).
	 */
	public static void saveUserInfo() {
		ContentValues values = new ContentValues();
		values.put("user_id", currentUser.getUserId());
		values.put("telephone", currentUser.getTelephone());
		values.put("login_type", currentUser.getLoginType());
		values.put("nickname", currentUser.getNickname());
		values.put("user_name", currentUser.getUserName());
		values.put("access_token", currentUser.getAccessToken());
		values.put("user_password", currentUser.getUserPassword());
		values.put("expire_in", currentUser.getExpireIn());
		values.put("expire_time", currentUser.getExpireTime());
		values.put("head_data", currentUser.getUserHeadData());
		// Clearing runs before the insert, so the new row is not among those removed and the table
		// keeps a single user.
		DatabaseService.clearTable("user_info");
		DatabaseService.insert("user_info", values);
	}

	public static void saveCurrentUser() {
		saveUserInfo();
	}

	/**
	 * @return the saved user with this id and hashed password, or null
	 */
	public static LoginUser queryUser(String userId, String password) {
		// Both values must match the stored row exactly; the password is compared as given, with
		// no hashing here.
		return findUser("user_id=? and user_password=?", new String[] { userId, password });
	}

	/**
	 * The first saved user matching the selection (null = any), or null.
	 */
	static LoginUser findUser(String selection, String[] selectionArgs) {
		Cursor cursor = DatabaseService.query("user_info", selection, selectionArgs);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			LoginUser user = new LoginUser();
			user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			user.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
			user.setLoginType(cursor.getInt(cursor.getColumnIndex("login_type")));
			user.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			user.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
			user.setAccessToken(cursor.getString(cursor.getColumnIndex("access_token")));
			user.setUserPassword(cursor.getString(cursor.getColumnIndex("user_password")));
			user.setExpireIn(cursor.getLong(cursor.getColumnIndex("expire_in")));
			user.setExpireTime(cursor.getLong(cursor.getColumnIndex("expire_time")));
			user.setUserHeadData(cursor.getString(cursor.getColumnIndex("head_data")));
			return user;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Logout: nobody is logged in, no babies, and the saved user is deleted.
	 */
	public static void clearUserInfo() {
		// A new LoginUser object replaces the old one, so code still holding the old reference
		// keeps its old values; babyList is emptied in place, so holders of the list see it empty.
		currentUser = new LoginUser();
		babyList.clear();
		selectedBabyId = -1;
		DatabaseService.clearTable("user_info");
	}

	/**
	 * After a login: loads the user's babies into babyList in the background.
	 */
	public static void afterLogin(final Activity activity) {
		final BaoShowApplication application = (BaoShowApplication) activity.getApplication();
		// The user id is captured now, so the request uses the user logged in at this call even if
		// currentUser changes before the thread runs.
		final String userId = currentUser.getUserId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final BabyListResponse response = BaoShowApi.getBabyList(application, userId);
					// Any code other than 200 leaves babyList unchanged.
					if (response.getCode() == 200) {
						// The list is replaced on the UI thread, so screens reading babyList there
						// never see it half filled.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								babyList.clear();
								babyList.addAll(response.getBabies());
							}
						});
					}
				} catch (ApiException e) {
					// Only ApiException is caught; the failure is logged and babyList keeps its
					// previous contents.
					AppLog.error(TAG, "[afterLogin] " + e);
				}
			}
		}).start();
	}

	public static void startBackgroundTask(Activity activity) {
		afterLogin(activity);
	}
}
