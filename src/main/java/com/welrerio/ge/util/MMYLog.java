/*
 * A thin wrapper over android.util.Log; e logs the throwable's text together with its stack trace.
 */
package com.welrerio.ge.util;

import android.util.Log;

public final class MMYLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, Throwable thr) {
		Log.e(tag, thr.toString(), thr);
	}
}
