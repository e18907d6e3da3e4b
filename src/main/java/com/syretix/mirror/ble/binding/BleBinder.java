/*
 * Starts binding to a mirror by address through a lazily created single instance. bind stores the
 * callback in MessageHandler first, so the reply is handled whichever branch runs. If a link
 * already exists it asks for binding at once; otherwise it asks VB10Service to connect to that
 * device.
 */
package com.syretix.mirror.ble.binding;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.syretix.mirror.ble.action.BleActions;
import com.syretix.mirror.ble.communication.ConnectionState;
import com.syretix.mirror.health.VB10Service;
import com.syretix.mirror.util.MessageHandler;

/**
 * 按地址绑定镜子：连上后发绑定请求，镜子回复后回调 onBound
 */
public class BleBinder {
	private static BleBinder instance;

	public static BleBinder getInstance() {
		if (instance == null) {
			instance = new BleBinder();
		}
		return instance;
	}

	public void bind(Context context, String address, BindCallback callback) {
		MessageHandler.getInstance().setBindCallback(callback);
		if (ConnectionState.isConnected()) {
			BleActions.requestBind();
		} else {
			VB10Service.getInstance(context).connect(
					BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), 8000, null);
		}
	}

	/**
	 * Adds nothing to MessageHandler.BindCallback; it lets callers name the callback from the
	 * binding package.
	 */
	public interface BindCallback extends MessageHandler.BindCallback {
	}
}
