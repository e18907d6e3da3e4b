/*
 * Returns a new BleScanner for any context, since both switch branches build the same type.
 */
package com.jalnevo.xiaoxi.ble;

import android.content.Context;

public class BleHelperFactory {
	public static BleHelper create(Context context) {
		int version = 1001;
		BleHelper helper = null;
		switch (version) {
		case 1001:
			helper = new BleScanner(context);
			break;
		default:
			helper = new BleScanner(context);
			break;
		}
		return helper;
	}
}
