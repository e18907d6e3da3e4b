/*
 * Reads and writes strings in the app's default SharedPreferences; macKey and nameKey are key
 * names offered to callers.
 */
package com.syretix.mirror.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

	public static String macKey = "mac";
	public static String nameKey = "name";
	 public static void putString(Context context, String key, String val) {
		try {
			SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(context).edit();
			sp.putString(key, val);
			// commit writes synchronously; any exception is printed and swallowed.
			sp.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getString(Context context,String key) {
		// Returns null when the key is absent or reading throws.
		String spString = null;
		try {
			spString = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spString;
	}
}
