// Stand-in for the Umeng social SDK: QZone single sign-on, with the link a QZone share points to.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.controller.UMSsoHandler;

public class QZoneSsoHandler extends UMSsoHandler {

	public static String targetUrl;

	public QZoneSsoHandler(Activity activity) {
		super(5652);
	}

	public static void setTargetUrl(String url) {
		targetUrl = url;
	}
}
