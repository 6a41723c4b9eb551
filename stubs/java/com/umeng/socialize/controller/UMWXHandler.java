// Stand-in for the Umeng social SDK: the WeChat (friends or circle) entry of the share board.
package com.umeng.socialize.controller;

public class UMWXHandler {

	public final String appId;
	public String title;

	UMWXHandler(String appId) {
		this.appId = appId;
	}

	public void setWXTitle(String title) {
		this.title = title;
	}

	public void setCircleTitle(String title) {
		this.title = title;
	}
}
