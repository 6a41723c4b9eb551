package com.cynetra.bshow.json;

import com.cynetra.bshow.app.AppManager;

public final class UploadUrls {

	public static String imageUrl(String strUserId, String strPic) {
		StringBuffer strBuf = new StringBuffer("http://");
		strBuf.append(AppManager.getHttpServerIp());
		strBuf.append(":");
		strBuf.append(AppManager.getHttpServerPort());
		strBuf.append("/UploadImage/");
		strBuf.append(strUserId);
		strBuf.append("/");
		strBuf.append(strPic);
		return strBuf.toString();
	}

	/**
	 * The show id comes before the user id and is written in decimal, so show 7 gives
	 * /UploadCommentAudio/7/u1/name.
	 */
	public static String commentAudioUrl(int nShowId, String strUserId, String strName) {
		StringBuffer strBuf = new StringBuffer("http://");
		strBuf.append(AppManager.getHttpServerIp());
		strBuf.append(":");
		strBuf.append(AppManager.getHttpServerPort());
		strBuf.append("/UploadCommentAudio/");
		strBuf.append(nShowId);
		strBuf.append("/");
		strBuf.append(strUserId);
		strBuf.append("/");
		strBuf.append(strName);
		return strBuf.toString();
	}

	/**
	 * Same shape as imageUrl, under the UploadAudio folder.
	 */
	public static String audioUrl(String strUserId, String strName) {
		StringBuffer strBuf = new StringBuffer("http://");
		strBuf.append(AppManager.getHttpServerIp());
		strBuf.append(":");
		strBuf.append(AppManager.getHttpServerPort());
		strBuf.append("/UploadAudio/");
		strBuf.append(strUserId);
		strBuf.append("/");
		strBuf.append(strName);
		return strBuf.toString();
	}

	/**
	 * Same shape as imageUrl, under the UploadUserHead folder.
	 */
	public static String userHeadUrl(String userId, String strName) {
		StringBuffer strBuf = new StringBuffer("http://");
		strBuf.append(AppManager.getHttpServerIp());
		strBuf.append(":");
		strBuf.append(AppManager.getHttpServerPort());
		strBuf.append("/UploadUserHead/");
		strBuf.append(userId);
		strBuf.append("/");
		strBuf.append(strName);
		return strBuf.toString();
	}

	/**
	 * Same shape as imageUrl, under the UploadBabyHead folder.
	 */
	public static String babyHeadUrl(String userId, String strName) {
		StringBuffer strBuf = new StringBuffer("http://");
		strBuf.append(AppManager.getHttpServerIp());
		strBuf.append(":");
		strBuf.append(AppManager.getHttpServerPort());
		strBuf.append("/UploadBabyHead/");
		strBuf.append(userId);
		strBuf.append("/");
		strBuf.append(strName);
		return strBuf.toString();
	}
}
