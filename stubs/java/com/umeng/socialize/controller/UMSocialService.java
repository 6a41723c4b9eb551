// Stand-in for the Umeng social SDK: sign-in answers with the device's own identity (ANDROID_ID); sharing keeps the content set.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();

	public String shareContent;
	public UMImage shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Completes at once, on the caller's thread, with no sign-in screen or network call; Umeng's
	 * service authorizes through the platform itself.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String deviceId = deviceId(context);
		if (deviceId == null) {
			listener.onError(new SocializeException("no device identity to authorize " + platform), platform);
			return;
		}
		OauthHelper.setAuthenticated(platform);
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(uid(platform, deviceId)));
		listener.onComplete(values, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String deviceId = deviceId(context);
		Object uid = uid(platform, deviceId);
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("access_token", UUID.nameUUIDFromBytes((platform + deviceId).getBytes()).toString());
		info.put("screen_name", platform.name().toLowerCase() + "_" + uid);
		info.put("profile_image_url", "");
		listener.onComplete(200, info);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
		// No share board: the content and image set above stay in this service, the platforms in its config.
	}

	private static String deviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// Sina names its users by number, the other platforms by string.
	private static Object uid(SHARE_MEDIA platform, String deviceId) {
		if (platform == SHARE_MEDIA.SINA) {
			return UUID.nameUUIDFromBytes(deviceId.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
		}
		return deviceId;
	}
}
