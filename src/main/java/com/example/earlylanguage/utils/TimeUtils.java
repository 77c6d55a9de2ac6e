/*
 * Holds three time helpers: a seven-day recency check on a date string, milliseconds to mm:ss, and
 * a compact timestamp of the current time.
 */
package com.example.earlylanguage.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	public static boolean comerTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.SIMPLIFIED_CHINESE);
		// If parsing fails this stays 0, so the check compares against epoch day 7 and returns
		// false.
		long oldTime = 0;
		try {
			Date date = sdf.parse(time);// string转换成Date
			oldTime = date.getTime() / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long nowdate = new Date().getTime() / 1000 / 60 / 60 / 24;
		// The date counts as recent through the seventh day after it: parsed day N returns true
		// while today's day number is at most N+7.
		long lday = oldTime + 7;
		if (lday >= nowdate) {
			return true;
		} else {
			return false;
		}
	}

	/** 格式化时间 */
	public static String long2String(long time) {
		// For 75000 ms: second = 75, minute = 1, then second = 15, which the branches below format
		// as "01:15".
		int second = (int) time / 1000;
		int minute = second / 60;
		second %= 60;

		if (minute < 10 && second < 10)
			return "0" + minute + ":0" + second;
		else if (minute < 10) {
			return "0" + minute + ":" + second;
		} else if (second < 10) {
			return minute + ":0" + second;
		} else
			return minute + ":" + second;
	}

	public static String getCurrentTime() {
		// Gives 14 digits with no separators: year, month, day, hour, minute, second.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(System.currentTimeMillis());
	}

}
