/*
 * Holds the standard 0x2902 descriptor expanded to a full UUID with the Bluetooth base UUID.
 */
package com.syretix.mirror.ble.gatt;

import java.util.UUID;

public class BleGattConstants {
	// 通知开关描述符 (Client Characteristic Configuration)
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
