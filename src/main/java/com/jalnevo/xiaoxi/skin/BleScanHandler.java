/*
 * Turns Bluetooth scan, connect and bind status messages posted to this handler into updates of
 * the owning scan activity's device list, buttons, toasts and dialogs. Each message's what code is
 * mapped to a status through the activity's fromWhat, and statuses without a case fall to the
 * empty default. A new-device message carries its DeviceInfo in obj. A bind success returns the
 * connected address to the caller under MIRROR_ID and closes the activity.
 */
package com.jalnevo.xiaoxi.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Collections;

class BleScanHandler extends Handler {

	final BLEScanActivity activity;

	BleScanHandler(BLEScanActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		BLEScanActivity.BluetoothStatus status = BLEScanActivity.BluetoothStatus
				.fromWhat(message.what);
		switch (status) {
		default:
			break;

		case SCAN_START:
			// A new scan starts from an empty list with no selection and a zero retry count, so
			// entries and choices from an earlier scan cannot carry over.
			activity.devices.clear();
			activity.updateUi(false);
			activity.selectedAddress = null;
			activity.retryCount = 0;
			activity.selectedDevice = null;
			activity.deviceAdapter.notifyDataSetChanged();
			break;

		case CONNECT_START:
			Toast.makeText(activity, "连接中", Toast.LENGTH_LONG).show();
			break;

		case CONNECTED:
			activity.stopBleProgress();
			activity.showBindDialog();
			break;

		case CONNECT_LOST:
			activity.stopBleProgress();
			activity.rightButton.setClickable(true);
			Toast.makeText(activity, "断开链接", Toast.LENGTH_LONG).show();
			break;

		case BIND_SUCCESS:
			activity.rightButton.setClickable(true);
			Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("MIRROR_ID", activity.connectedAddress);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.dismissBindDialog();
			activity.finish();
			break;

		case BIND_FAILED:
			activity.stopBleProgress();
			activity.rightButton.setClickable(true);
			if (activity.visible) {
				Toast.makeText(activity, "绑定失败", Toast.LENGTH_SHORT).show();
			}

			// After a failed bind the device link is dropped, if one exists, so the next attempt
			// starts disconnected.
			if (activity.mirror != null) {
				activity.mirror.disconnect();
			}

			activity.dismissBindDialog();
			break;

		case SCANNEWDEVICE:
			BLEScanActivity.DeviceInfo deviceInfo = (BLEScanActivity.DeviceInfo) message.obj;
			activity.devices.add(deviceInfo);
			// The list is re-sorted with RssiComparator after every addition, so the displayed
			// order can change as each device arrives.
			Collections.sort(activity.devices, new RssiComparator(this));
			activity.deviceAdapter.notifyDataSetChanged();
			break;

		case CLOSE_TIMEDIALOG:
			activity.dismissBindDialog();
			activity.finish();
			break;
		}
	}
}
