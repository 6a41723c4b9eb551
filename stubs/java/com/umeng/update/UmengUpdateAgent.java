// Stand-in for the Umeng update SDK: the settings are accepted and every check finds no update, so no dialog is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setDefault() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDeltaUpdate(boolean delta) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void update(Context context) {
		// No update server: there is never an update, so the dialog and its listener stay unused.
	}

	public static void forceUpdate(Context context) {
		// No update server: there is never an update, so the dialog and its listener stay unused.
	}
}
