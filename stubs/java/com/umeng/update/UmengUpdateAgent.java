// Stand-in for the Umeng update SDK: the settings are kept and every check finds no update, so no dialog is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	static boolean updateOnlyWifi = true;
	static boolean deltaUpdate = true;
	static UmengDialogButtonListener dialogListener;

	public static void setDefault() {
		updateOnlyWifi = true;
		deltaUpdate = true;
		dialogListener = null;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setDeltaUpdate(boolean delta) {
		deltaUpdate = delta;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void update(Context context) {
		// No update server: there is never an update, so the dialog and its listener stay unused.
	}

	public static void forceUpdate(Context context) {
		// No update server: there is never an update, so the dialog and its listener stay unused.
	}
}
