/*
 * Listens for the broadcast action "com.syretix.ble.state.connected" and posts CONNECTED to the
 * scan activity's handler; it ignores every other action.
 */
package com.jalnevo.xiaoxi.skin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class BluetoothConnectReceiver extends BroadcastReceiver {

	final BLEScanActivity activity;

	BluetoothConnectReceiver(BLEScanActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.syretix.ble.state.connected")) {
			Log.d("DeviceResponeReceiver",
					"action == BroadcastConsts.BROADCAST_FIND_PHONE");
			// The activity's handler updates the screen after the connect, not this receiver.
			this.activity.handler
					.obtainMessage(
							BLEScanActivity.BluetoothStatus.CONNECTED
									.getMessage()).sendToTarget();
		}
	}
}
