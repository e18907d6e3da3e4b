/*
 * Turns the bind result from the device library into messages on the scan activity's handler,
 * reaching the activity through the click listener that created this callback. Status 0 posts
 * BIND_FAILED, 1 posts BIND_SUCCESS and 3 posts CONNECT_LOST; any other status posts nothing, and
 * onConnected only logs.
 */
package com.jalnevo.xiaoxi.skin;

import com.syretix.mirror.health.callback.DeviceStatusListener;
import com.syretix.mirror.util.Logger;

class BindResultCallback implements DeviceStatusListener {

	/**
	 * Held only to reach the owning activity and its handler.
	 */
	final DeviceClickListener parent;

	BindResultCallback(DeviceClickListener clickListener) {
		parent = clickListener;
	}

	@Override
	public void onConnected() {
		Logger.debug(BLEScanActivity.TAG,
				"连接结果：蓝牙连接成功");
	}

	@Override
	public void onBindResult(int status) {
		if (status == 0) {
			Logger.debug(BLEScanActivity.TAG,
					"连接结果：代表绑定失败 ");
			parent.activity.handler
					.obtainMessage(
							BLEScanActivity.BluetoothStatus.BIND_FAILED
									.getMessage()).sendToTarget();
		} else if (status == 1) {
			Logger.debug(BLEScanActivity.TAG,
					"连接结果：代表绑定成功 ");
			parent.activity.handler
					.obtainMessage(
							BLEScanActivity.BluetoothStatus.BIND_SUCCESS
									.getMessage()).sendToTarget();
		} else if (status == 3) {
			Logger.debug(BLEScanActivity.TAG,
					"连接结果：代表蓝牙无法连接或断开  ");
			parent.activity.handler
					.obtainMessage(
							BLEScanActivity.BluetoothStatus.CONNECT_LOST
									.getMessage()).sendToTarget();
		}
	}

}
