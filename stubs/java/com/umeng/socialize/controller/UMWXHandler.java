// Stand-in for the Umeng social SDK: the WeChat (friends or circle) entry of the share board.
package com.umeng.socialize.controller;

public class UMWXHandler {

	UMWXHandler() {
	}

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
