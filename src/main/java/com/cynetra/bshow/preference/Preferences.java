/*
 * Opens the app's private preferences file and reads and writes string values in it.
 */
package com.cynetra.bshow.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（单例，一个SharedPreferences文件）。getInstance must run once before the static
 * getString.
 */
public final class Preferences {
	private static Preferences instance;
	private static SharedPreferences sharedPreferences;

	public static Preferences getInstance(Context context) {
		// The SharedPreferences reference is reassigned on every call, always taken from the
		// application context, so a passed-in activity is never held.
		sharedPreferences = context.getApplicationContext().getSharedPreferences("baoshow_preferences", Context.MODE_PRIVATE);
		if (instance == null) {
			instance = new Preferences();
		}
		return instance;
	}

	public static String getString(String key, String defaultValue) {
		// This throws NullPointerException if getInstance has not run yet.
		return sharedPreferences.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and returns only after the value is saved.
		sharedPreferences.edit().putString(key, value).commit();
	}
}
