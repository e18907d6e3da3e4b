/*
 * UUID constants for the mirror's two GATT services and a name table for logging, filled once by
 * the static block and read by lookup.
 */
package com.syretix.mirror.ble.gatt;

import java.util.HashMap;
import java.util.UUID;

/**
 * 镜子的 GATT 服务
 */
public class BleGattServices {
	private static HashMap<UUID, String> names = new HashMap<UUID, String>();

	// 消息服务：BB 帧的写入与通知
	public static final UUID MESSAGE_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

	// TI OAD 固件升级服务
	public static final UUID OTA_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");

	// 升级数据走 OTA 服务，回包才会交给 responseCallback
	public static final UUID DATA_SERVICE = OTA_SERVICE_UUID;

	static {
		names.put(MESSAGE_SERVICE, "Message Service");
		names.put(OTA_SERVICE_UUID, "OTA Service");
	}

	/**
	 * Returns defaultName for any UUID that is not registered, including null.
	 */
	public static String lookup(UUID uuid, String defaultName) {
		String name = names.get(uuid);
		return name == null ? defaultName : name;
	}
}
