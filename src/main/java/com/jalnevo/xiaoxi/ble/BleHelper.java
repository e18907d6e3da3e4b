/*
 * Abstract base for Bluetooth LE scanning: subclasses report whether LE is supported and run scans
 * that answer through BleScanListener's four callbacks.
 */
package com.jalnevo.xiaoxi.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public abstract class BleHelper {
	BleHelper(Context context) {

	}

	public interface BleScanListener {
		void onDeviceFound(BluetoothDevice device, String name, int rssi);
		void onScanFinished();
		void onScanBusy();
		void onNoDeviceFound();
	}

	public abstract boolean isSupported();
	public abstract void startScan(BleScanListener listener);
}
