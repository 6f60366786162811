/*
 * Static helpers for emptiness checks, yyyy-MM-dd date strings and alarm text. Each date helper
 * makes its own SimpleDateFormat with Locale.US and returns a fallback value instead of throwing
 * when parsing fails.
 */
package com.app.obd.utils;

import android.content.Context;

import com.app.obd.generations.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/**
	 * Alarm code n maps to the string at index n, so valid codes are 0 to 12 and the order of this
	 * array fixes what each code means.
	 */
	private static final int[] ALARM_IDS = { R.string.Poweroffalarm, R.string.Parkingalarm,
			R.string.Illegal_into, R.string.Displacement_alarm, R.string.Burglar_alarm,
			R.string.Prohibition_entering_the_fence, R.string.No_exit_fence_alarm,
			R.string.Emergency_alarm, R.string.Overspeedalarm, R.string.Vibration_alarm,
			R.string.Into_line_alarm, R.string.Alarm_circuit, R.string.Alarm_remove };

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 1 when a is earlier than b, -1 when later, 0 on the same day or unparsable input.
	 */
	public static int compare_date(String a, String b) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			Date d1 = df.parse(a);
			Date d2 = df.parse(b);
			return d1.before(d2) ? 1 : d1.after(d2) ? -1 : 0;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Milliseconds from "from" to "to", both "yyyy-MM-dd HH:mm:ss"; Long.MAX_VALUE if unparsable.
	 */
	public static long getTime(String from, String to) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			// The result is negative when to is earlier than from.
			return df.parse(to).getTime() - df.parse(from).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Long.MAX_VALUE;
	}

	public static String formatDaweishitongring(int year, int month, int day) {
		return formatDate(year, month, day);
	}

	public static String formatDasulianwangring(int year, int month, int day) {
		return formatDate(year, month, day);
	}

	/**
	 * Both public format methods return this result unchanged.
	 */
	private static String formatDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are zero-based, so month is taken as 1-12 and shifted down by one;
		// clear() drops the current time of day, and the lenient Calendar rolls values over, so
		// month 13 gives January of the next year.
		c.set(year, month - 1, day);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	public static String getSpecifiedDayAfter(String specifiedDay) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(df.parse(specifiedDay));
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparsable day gives the empty string rather than an exception.
			return "";
		}
		// Calendar.add carries over month and year ends, so the last day of December becomes the
		// first of January.
		c.add(Calendar.DATE, 1);
		return df.format(c.getTime());
	}

	public static String getAlarmString(int code, Context context) {
		// Codes outside the array, including negatives, give an empty string instead of an index
		// exception.
		if (code < 0 || code >= ALARM_IDS.length) {
			return "";
		}
		return context.getString(ALARM_IDS[code]);
	}
}
