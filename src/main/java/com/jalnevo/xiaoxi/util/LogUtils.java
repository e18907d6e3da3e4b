/*
 * Sends debug messages to logcat under one fixed tag.
 */
package com.jalnevo.xiaoxi.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "xiaoxi";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
