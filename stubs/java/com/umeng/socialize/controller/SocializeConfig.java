// Stand-in for the Umeng social SDK: the share board's configuration, its platforms in order.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	// The platforms the share board shows, in order. QQ and WeChat appear only once they are supported.
	public final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

	SocializeConfig() {
		platforms.removeAll(Arrays.asList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE));
	}

	/**
	 * The handler is dropped here; Umeng's config keeps it, so that getSsoHandler can return it
	 * for the activity result.
	 */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	// No sign-on screen is ever started (see UMSsoHandler), so no activity result belongs to a handler.
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	public void setQZoneAddSharePermission(boolean add) {
	}

	public void supportQQPlatform(Activity activity, String targetUrl) {
		support(SHARE_MEDIA.QQ);
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
		support(SHARE_MEDIA.WEIXIN);
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
		support(SHARE_MEDIA.WEIXIN_CIRCLE);
		return new UMWXHandler();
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

	private void support(SHARE_MEDIA platform) {
		if (!platforms.contains(platform)) {
			platforms.add(platform);
		}
	}
}
