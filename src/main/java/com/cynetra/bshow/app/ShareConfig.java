/*
 * Immutable holder of one share platform's app ID, set once at startup.
 */
package com.cynetra.bshow.app;

/**
 * 分享平台配置（AppManager.shareConfigs的值）
 */
public final class ShareConfig {
	private final String appId;

	public ShareConfig(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}
}
