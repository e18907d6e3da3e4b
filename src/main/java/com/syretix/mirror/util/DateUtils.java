/*
 * Parses a date string with a caller-given SimpleDateFormat pattern in UTC and returns epoch
 * milliseconds; a ParseException is printed and yields 0.
 */
package com.syretix.mirror.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	/** 将UTC格式的日期字符串转换为时间戳格式 */
	public static long parseUtcTime(String time, String format) {
		long timestamp = 0;
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date;
		try {
			date = df.parse(time);
			timestamp = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}
}
