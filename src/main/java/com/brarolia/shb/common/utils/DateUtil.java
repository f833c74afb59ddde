/*
 * Converts between Date and text in the default locale, and compares dates by calendar day in the
 * default time zone; only strToZhDate needs init to have stored a context first.
 */
package com.brarolia.shb.common.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateUtil {
	/**
	 * Application context, set by init; strToZhDate formats with its date settings.
	 */
	private static Context context;

	public static void init(Context cont) {
		context = cont;
	}

	/**
	 * Formats date with the given pattern.
	 */
	public static String date2Str(Date date, String pattern) {
		// A new formatter is made on every call, so no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Same as date2Str.
	 */
	public static String formatDate2Str(Date date, String pattern) {
		return date2Str(date, pattern);
	}

	/**
	 * Parses str with the given pattern; null when it does not parse.
	 */
	public static Date str2Date(String str, String pattern) {
		try {
			// parse need not consume the whole text, so a time after the date is ignored. Because
			// parsing is lenient, an out-of-range month or day rolls over instead of failing.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Turns a server date ("yyyy-MM-dd..." or "yyyyMMdd...") into yyyy-MM-dd; other text is
	 * returned as it is.
	 */
	public static String getYMD(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		// The dashed pattern is tried first. On text without dashes its year takes all the leading
		// digits, the dash is then missing, and the parse fails, so the compact pattern is tried
		// next.
		Date date = str2Date(str, "yyyy-MM-dd");
		if (date == null) {
			date = str2Date(str, "yyyyMMdd");
		}
		return date == null ? str : date2Str(date, "yyyy-MM-dd");
	}

	/**
	 * The day of date in the user's date format.
	 */
	public static String strToZhDate(Date date) {
		return android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	public static boolean isToday(Date date) {
		return isSameDay(date, new Date());
	}

	public static boolean isSameDay(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * True when date falls on a day before today.
	 */
	public static boolean isBeforeToday(Date date) {
		// Today's midnight is the cut-off, so any time earlier today does not count as before
		// today.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return date.before(today.getTime());
	}
}
