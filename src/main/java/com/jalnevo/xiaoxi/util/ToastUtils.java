/*
 * Shows a toast at once with the given message and duration.
 */
package com.jalnevo.xiaoxi.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
