/*
 * Tracks whether the device has a usable network connection and reports changes to the app through
 * a handler. init must be called first, because it stores the context that every other static
 * method and onReceive use, and it records the starting state and type in NetworkState. On each
 * connectivity broadcast, onReceive works out a new state (1 or 2) and network type the same way
 * init does. It compares them with the stored pair, may send a message to
 * AppManager.networkHandler, and then saves the new pair as current. A mobile connection counts as
 * usable only when the preferred APN is not one of the WAP names that isWapApn checks.
 */
package com.cynetra.bshow.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;

import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.app.AppManager;
import com.cynetra.bshow.util.StringUtils;

import java.util.List;

/**
 * Single shared receiver whose static fields hold state across broadcasts; getInstance creates it
 * lazily on first call, without synchronization.
 */
public class NetWorkReceiver extends BroadcastReceiver
{
	/**
	 * Set only by init; every method that reads it fails if init has not run.
	 */
	private static Context context;
	private static NetWorkReceiver instance = null;
	/**
	 * Content URI for the preferred APN row; both APN checks read its "apn" column.
	 */
	public static final Uri APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	
	public static Handler handler = null;
	
	public static NetWorkReceiver getInstance() {
		if (instance == null) {
			instance = new NetWorkReceiver();
		}
		return instance;
	}
	
	// Network state values: 1 = usable connection, 2 = no usable connection
	public static void init(Context c) {
		context = c;
		// A missing active network gives state 2 with type -1, the same values onReceive stores in
		// that case, so the first broadcast compares like with like.
		AppLog.log("NetWorkReceiver", "initNetWorkFlags");
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
		AppLog.log("NetWorkReceiver", "activeNet=" + activeNet);		
		if (activeNet != null) {
			NetworkState.currentType = activeNet.getType();
			if (activeNet.isAvailable() && activeNet.isConnected())
			{
				AppLog.log("NetWorkReceiver", "activeNet.getType() = " + activeNet.getType());
				// On mobile, the preferred APN decides as in onReceive: only a WAP APN counts as
				// unusable (2).
				if (activeNet.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					boolean isWapApn = isWapApn();
					if (isWapApn)
						NetworkState.currentState = 2;
					else
						NetworkState.currentState = 1;
				} else
					NetworkState.currentState = 1;
			}
			else
				NetworkState.currentState = 2;
		}
		else {
			NetworkState.currentState = 2;
			NetworkState.currentType = -1;
		}
	}
	// Returns 1 when the top activity belongs to this app, -1 otherwise
	public static int getForegroundState()
	{
		// Looks at the single topmost running task and checks whether its top activity's class
		// name starts with the app's package prefix.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List <ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (!list.isEmpty()) {
			if (list.get(0).topActivity.getClassName().startsWith("com.cynetra.bshow"))
				return 1;
			else
				return -1;
		}

		return -1;
	}
	// Returns 0 = none/unknown, 1 = wifi, 2 = mobile (wap), 3 = mobile (cmnet)
	public static int getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();
		// A mobile network with empty extra info keeps 0, so 0 covers both no network and an
		// unrecognised mobile network; for example, extra info "CMNET" gives 3 after lower-casing.
		int netType = 0;
		if (activeNet != null) {
			int netTypeValue = activeNet.getType();
			if(netTypeValue == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = activeNet.getExtraInfo();
				if(!StringUtils.isEmpty(extraInfo)) {
					if(extraInfo.toLowerCase().endsWith("cmnet")) {
						netType = 3;
					} else {
						netType = 2;
					}
				}
			} else if(netTypeValue == ConnectivityManager.TYPE_WIFI) {
				netType = 1;
			}
			AppLog.log("NetWorkReceiver", String.format("[getNetworkType] netType[%d]", netType));
		}
		return netType;
	}
	/**
	 * Reads the preferred APN row and returns true when its name ends with "net" in any case; a
	 * missing row or any exception gives false.
	 */
	private static boolean isCmnetApn() {
		boolean ret = false;
		try {
			Cursor cr = context.getContentResolver().query(APN_URI, null, null, null, null);
			if (cr != null && cr.moveToNext())
			{
				String apn = cr.getString(cr.getColumnIndex("apn"));
				cr.close();
				if (apn.toLowerCase().endsWith("net"))
					ret = true;
				else ret = false;
			} else {
				if (cr != null)
					cr.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	/**
	 * Returns true only when the preferred APN name equals one of four WAP names, ignoring case;
	 * no row, a null cursor or any exception gives false. The cursor is closed on both branches
	 * that obtain one.
	 */
	private static boolean isWapApn() {
		boolean ret = false;
		try {
			Cursor cr = context.getContentResolver().query(APN_URI, null, null, null, null);
			if (cr != null && cr.moveToNext())
			{
				String apn = cr.getString(cr.getColumnIndex("apn"));
				cr.close();
				if (apn.equalsIgnoreCase("ctwap") || apn.equalsIgnoreCase("cmwap") 
						|| apn.equalsIgnoreCase("uniwap") || apn.equalsIgnoreCase("3gwap"))
					ret = true;
			} else {
				if (cr != null)
					cr.close();
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	@Override
	public void onReceive(Context receiverContext, Intent intent)
	{
		// While networkStatus is 4, broadcasts are ignored entirely and the current state and type
		// are not updated.
		if (NetworkState.networkStatus == 4)
			return;
		NetworkState.foregroundState = getForegroundState();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNet = connectivityManager.getActiveNetworkInfo();

		if (activeNet != null) {
			NetworkState.newType = activeNet.getType();

			if (activeNet.isAvailable() && activeNet.isConnected())
			{
				if (activeNet.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					if (isWapApn())
					{
						NetworkState.newState = 2;
					}
					else
						NetworkState.newState = 1;
				}
				else
					NetworkState.newState = 1;
			}
			else
				NetworkState.newState = 2;
		}
		else {
			NetworkState.newState = 2;
			NetworkState.newType = -1;
		}
		// With the same state and type nothing is stored.
		if (NetworkState.currentState == NetworkState.newState && NetworkState.currentType == NetworkState.newType) {
			return;
		}
		// With networkStatus -1 or 0, the new values are recorded but no message is sent.
		if (NetworkState.networkStatus == -1 || NetworkState.networkStatus == 0)
		{
			NetworkState.currentState = NetworkState.newState;
			NetworkState.currentType = NetworkState.newType;
			return;
		}
		// A change between two unusable networks is recorded silently.
		if (NetworkState.currentState == 2
				&& NetworkState.newState == 2) {
			NetworkState.currentState = NetworkState.newState;
			NetworkState.currentType = NetworkState.newType;
			return;
		}
		// Usable to unusable sends 3001, and usable to usable on a different type sends 3002; both
		// also set networkStatus to 2. Unusable to usable sends 3003 and leaves networkStatus
		// unchanged.
		if(NetworkState.currentState == 1
				&& NetworkState.newState == 2)
		{
			NetworkState.networkStatus = 2;
			AppManager.networkHandler.sendEmptyMessage(3001);
		} else if (NetworkState.currentState == 1
				&& NetworkState.newState == 1) {
			NetworkState.networkStatus = 2;
			AppManager.networkHandler.sendEmptyMessage(3002);
		} else if (NetworkState.currentState == 2
				&& NetworkState.newState == 1) {
			AppManager.networkHandler.sendEmptyMessage(3003);
		}
		NetworkState.currentState = NetworkState.newState;
		NetworkState.currentType = NetworkState.newType;
	}
}
