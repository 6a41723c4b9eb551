// Stand-in for the Umeng social SDK: which platforms this process has authorized.
package com.umeng.socialize.db;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class OauthHelper {

	private static final Set<SHARE_MEDIA> authenticated = EnumSet.noneOf(SHARE_MEDIA.class);

	public static synchronized boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return authenticated.contains(platform);
	}

	public static synchronized void setAuthenticated(SHARE_MEDIA platform) {
		authenticated.add(platform);
	}
}
