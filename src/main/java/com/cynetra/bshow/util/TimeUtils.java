/*
 * Gives the local time to the millisecond as 17 digits in the pattern yyyyMMddHHmmssSSS; all three
 * methods return the same value.
 */
package com.cynetra.bshow.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间戳：用于生成唯一文件名（getTimeStamp、getTimeString、now 同一功能）
 */
public final class TimeUtils {

	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	public static String getTimeString() {
		return getTimeStamp();
	}

	public static String now() {
		return getTimeStamp();
	}
}
