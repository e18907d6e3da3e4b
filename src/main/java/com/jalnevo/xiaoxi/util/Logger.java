/*
 * Thin wrapper that logs a message with its throwable at error level.
 */
package com.jalnevo.xiaoxi.util;

import android.util.Log;

public class Logger {

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
