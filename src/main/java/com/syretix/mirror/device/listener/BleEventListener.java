/*
 * Callback for the result of a signal-strength read: a status and the RSSI value.
 */
package com.syretix.mirror.device.listener;

public interface BleEventListener {
	void onRssiRead(int status, int rssi);
}
