/*
 * Writes and reads times as "yyyy-MM-dd HH:mm:ss" text: formatTimeStr produces it, and
 * parseTimeStr reads it back into a short display form. Each call makes its own SimpleDateFormat,
 * which is not thread-safe, so no instance is shared.
 */
package com.zalmerio.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times are stored as "yyyy-MM-dd HH:mm:ss".
 */
public class MyTimeHelper {
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static Date getCurTime() {
		return new Date();
	}

	public static String formatTimeStr(Date time) {
		return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(time);
	}

	/**
	 * A stored time as a short display text: "HH:mm" for today, "MM-dd HH:mm" for another day of
	 * this year, "yyyy-MM-dd" for an earlier year. Text that is not a stored time comes back as it
	 * is.
	 */
	public static String parseTimeStr(String timeStr) {
		Date time;
		try {
			time = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(timeStr);
		} catch (Exception e) {
			return timeStr;
		}

		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(time);
		String format;
		// The year is compared first, so a time on the same day of the year but in another year
		// shows yyyy-MM-dd; DAY_OF_YEAR alone would match it.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			format = "yyyy-MM-dd";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			format = "MM-dd HH:mm";
		} else {
			format = "HH:mm";
		}
		return new SimpleDateFormat(format, Locale.CHINA).format(time);
	}
}
