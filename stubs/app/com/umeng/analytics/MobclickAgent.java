// Stand-in for Umeng analytics' MobclickAgent: no statistics are sent and there is no online configuration.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** No online configuration exists here, so every parameter is unset. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
