/*
 * Starts a connection to the tapped scan result. It locks the activity's right button and shows a
 * toast if Bluetooth is off. Otherwise it records the chosen address and device and asks the
 * mirror to connect, passing the value 5000.
 */
package com.jalnevo.xiaoxi.skin;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class DeviceClickListener implements AdapterView.OnItemClickListener {

	final BLEScanActivity activity;

	DeviceClickListener(BLEScanActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.rightButton.setClickable(false);
		if (!activity.bluetoothAdapter.isEnabled()) {
			Toast.makeText(activity, "蓝牙未打开", Toast.LENGTH_SHORT).show();
			activity.rightButton.setClickable(true);
			return;
		}

		if ((activity.devices != null)
				&& (activity.devices.get(position) != null)) {
			activity.startBleProgress();
			activity.connectedAddress = activity.devices
					.get(position).address;
			activity.connectedDevice = activity.devices
					.get(position).device;
			// The bind outcome comes back later through BindResultCallback, which reaches the
			// activity through this listener.
			activity.mirror
					.connect(
							activity.devices
									.get(position).device,
							5000, new BindResultCallback(this));
		}
	}

}
