// Stand-in for JPush's JPushInterface: no push service here, so init and debug mode do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void init(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}
}
