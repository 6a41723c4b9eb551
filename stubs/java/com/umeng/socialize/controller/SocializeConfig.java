// Stand-in for the Umeng social SDK: the share board's configuration (platforms, their order and links, SSO handlers).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	// The platforms the share board shows, in order. QQ and WeChat appear only once they are supported.
	public final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	public final Map<SHARE_MEDIA, String> targetUrls = new EnumMap<SHARE_MEDIA, String>(SHARE_MEDIA.class);
	public final Map<SHARE_MEDIA, UMWXHandler> wxHandlers = new EnumMap<SHARE_MEDIA, UMWXHandler>(SHARE_MEDIA.class);
	public boolean qZoneAddSharePermission = true;

	SocializeConfig() {
		platforms.removeAll(Arrays.asList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE));
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.requestCode, handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}

	public void setQZoneAddSharePermission(boolean add) {
		qZoneAddSharePermission = add;
	}

	public void supportQQPlatform(Activity activity, String targetUrl) {
		support(SHARE_MEDIA.QQ, targetUrl);
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		return supportWX(SHARE_MEDIA.WEIXIN, appId, targetUrl);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		return supportWX(SHARE_MEDIA.WEIXIN_CIRCLE, appId, targetUrl);
	}

	public void removePlatform(SHARE_MEDIA... removed) {
		platforms.removeAll(Arrays.asList(removed));
	}

	// The given platforms come first, in the given order; the rest keep theirs.
	public void setPlatformOrder(SHARE_MEDIA... order) {
		List<SHARE_MEDIA> first = new ArrayList<SHARE_MEDIA>(Arrays.asList(order));
		first.retainAll(platforms);
		platforms.removeAll(first);
		platforms.addAll(0, first);
	}

	private UMWXHandler supportWX(SHARE_MEDIA platform, String appId, String targetUrl) {
		support(platform, targetUrl);
		UMWXHandler handler = new UMWXHandler(appId);
		wxHandlers.put(platform, handler);
		return handler;
	}

	private void support(SHARE_MEDIA platform, String targetUrl) {
		if (!platforms.contains(platform)) {
			platforms.add(platform);
		}
		targetUrls.put(platform, targetUrl);
	}
}
