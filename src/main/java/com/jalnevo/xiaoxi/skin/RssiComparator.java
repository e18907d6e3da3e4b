package com.jalnevo.xiaoxi.skin;

import java.util.Comparator;

class RssiComparator implements Comparator {

	final BleScanHandler host;

	RssiComparator(BleScanHandler paramConsumer) {
		host = paramConsumer;
	}

	public int compare(Object obj, Object obj1) {
		return compareRssi((BLEScanActivity.DeviceInfo) obj, (BLEScanActivity.DeviceInfo) obj1);
	}

	public int compareRssi(BLEScanActivity.DeviceInfo deviceinfo,
			BLEScanActivity.DeviceInfo deviceinfo1) {
		if (deviceinfo.rssi > deviceinfo1.rssi)
			return -1;
		return deviceinfo.rssi >= deviceinfo1.rssi ? 0 : 1;
	}

}
