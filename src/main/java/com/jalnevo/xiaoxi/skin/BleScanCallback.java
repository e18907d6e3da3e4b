/*
 * Passes scanner events on as messages to the scan activity's handler, so the activity handles
 * them through its own message queue and not inside these callbacks. A finished scan and a busy
 * scan both post SCANNING, and an empty scan posts SCANNODEVICE. Each found device that is not
 * null is wrapped in a DeviceInfo and sent as the message object with SCANNEWDEVICE.
 */
package com.jalnevo.xiaoxi.skin;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.jalnevo.xiaoxi.ble.BleHelper;

class BleScanCallback implements BleHelper.BleScanListener {

	final BLEScanActivity activity;

	BleScanCallback(BLEScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScanFinished() {
		this.activity.handler
				.obtainMessage(
						BLEScanActivity.BluetoothStatus.SCANNING.getMessage())
				.sendToTarget();
	}

	@Override
	public void onNoDeviceFound() {
		this.activity.handler
				.obtainMessage(
						BLEScanActivity.BluetoothStatus.SCANNODEVICE
								.getMessage()).sendToTarget();
	}

	@Override
	public void onDeviceFound(BluetoothDevice device, String name, int rssi) {
		if (device != null) {
			// DeviceInfo is an inner class of the activity, so it has to be created through the
			// activity instance.
			BLEScanActivity.DeviceInfo deviceInfo = this.activity.new DeviceInfo();
			deviceInfo.device = device;
			deviceInfo.name = name;
			deviceInfo.address = device.getAddress();
			deviceInfo.rssi = rssi;
			Log.d(BLEScanActivity.TAG,
					"============" + "temp.name=" + deviceInfo.name + "，"
							+ "temp.mac=" + deviceInfo.address + "，"
							+ "temp.rssi=" + deviceInfo.rssi);
			this.activity.handler
					.obtainMessage(
							BLEScanActivity.BluetoothStatus.SCANNEWDEVICE
									.getMessage(), deviceInfo)
					.sendToTarget();
		}
	}

	@Override
	public void onScanBusy() {
		this.activity.handler
				.obtainMessage(
						BLEScanActivity.BluetoothStatus.SCANNING.getMessage())
				.sendToTarget();
	}

}
