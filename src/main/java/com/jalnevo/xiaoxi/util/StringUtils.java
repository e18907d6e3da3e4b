/*
 * isEmpty treats only null and zero-length strings as empty, so a single space counts as
 * non-empty; formatDate builds a new SimpleDateFormat on each call with the default locale and
 * time zone.
 */
package com.jalnevo.xiaoxi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串工具
 */
public class StringUtils {

	/** null 或 "" 为空(不去空格) */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 按格式输出时间,millis 为毫秒 */
	public static String formatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
