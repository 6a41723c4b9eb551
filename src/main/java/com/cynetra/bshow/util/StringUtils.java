/*
 * Small text helpers: a null-or-empty test, a trim that also drops a leading byte order mark, and
 * a relative display of stored times parsed with the shared dateFormat.
 */
package com.cynetra.bshow.util;

import com.cynetra.bshow.R;
import com.cynetra.bshow.app.AppManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串工具
 */
public final class StringUtils {

	/** Format of ArtTime/CommentTime and of the list refresh labels (UI thread only). */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Prepares a raw server reply for the JSON parser: null gives "", a leading byte order mark and
	 * surrounding white space are removed.
	 */
	public static String clean(String str) {
		if (str == null) {
			return "";
		}
		String s = str.trim();
		// The mark is removed only at the very start, and a second trim then removes any white
		// space that followed it.
		if (s.startsWith("\uFEFF")) {
			s = s.substring(1).trim();
		}
		return s;
	}

	/**
	 * Shows a time in dateFormat's pattern as "HH:mm" today, "yesterday HH:mm" for the day before,
	 * else as "yyyy-MM-dd HH:mm". A text that does not parse is shown as it is.
	 */
	public static String formatTime(String time) {
		Date date;
		try {
			date = dateFormat.parse(time);
		} catch (ParseException e) {
			return time;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		String clock = new SimpleDateFormat("HH:mm").format(date);
		// Compares calendar days, not 24-hour spans, so 23:59 yesterday and 00:01 today fall on
		// different days.
		if (sameDay(day, today)) {
			return clock;
		}
		// Moving today back one day also handles month and year boundaries: the day before 1
		// January is 31 December of the previous year.
		today.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(day, today)) {
			return AppManager.context.getString(R.string.yesterday) + " " + clock;
		}
		// Older dates and future dates both fall through to the full date.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		// Both the year and the day of the year must match, because a day-of-year number recurs
		// every year.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
