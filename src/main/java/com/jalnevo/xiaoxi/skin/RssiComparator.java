/*
 * Sorts scan results by signal strength, strongest first. A higher rssi sorts earlier, so -40
 * comes before -70, and equal values compare as 0.
 */
package com.jalnevo.xiaoxi.skin;

import java.util.Comparator;

class RssiComparator implements Comparator {

	final BleScanHandler host;

	RssiComparator(BleScanHandler handler) {
		host = handler;
	}

	public int compare(Object first, Object second) {
		return compareRssi((BLEScanActivity.DeviceInfo) first, (BLEScanActivity.DeviceInfo) second);
	}

	public int compareRssi(BLEScanActivity.DeviceInfo first,
			BLEScanActivity.DeviceInfo second) {
		if (first.rssi > second.rssi)
			return -1;
		return first.rssi >= second.rssi ? 0 : 1;
	}

}
