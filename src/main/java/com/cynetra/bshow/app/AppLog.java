/*
 * Thin wrappers over android.util.Log in which every call funnels into debug, info or error.
 */
package com.cynetra.bshow.app;

import android.util.Log;

/**
 * 日志输出（android.util.Log）
 * d = debug, e = error; log is the general trace used for HTTP requests and replies.
 */
public final class AppLog {

	public static void debug(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before logging.
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}
}
