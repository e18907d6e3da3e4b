/*
 * UUID constants for the mirror's GATT characteristics, plus a name table for logging. The static
 * block fills names once when the class loads, and lookup reads it.
 */
package com.syretix.mirror.ble.gatt;

import java.util.HashMap;
import java.util.UUID;

/**
 * 镜子的 GATT 特征
 */
public class BleGattCharacteristics {
	private static HashMap<UUID, String> names = new HashMap<UUID, String>();

	// 消息服务：App 写入命令
	public static final UUID MESSAGE_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");

	// 消息服务：镜子通知数据
	public static final UUID MESSAGE_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

	// OTA 服务：镜像头 (TI OAD Image Identify)
	public static final UUID DATA_MESSAGE = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");

	// OTA 服务：镜像块 (TI OAD Image Block)
	public static final UUID DATA_REQUEST = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

	/**
	 * OTA_CRC_UUID and OTA_BLOCK_UUID are aliases of DATA_MESSAGE and DATA_REQUEST, so either name
	 * compares equal to the same characteristic.
	 */
	public static final UUID OTA_CRC_UUID = DATA_MESSAGE;

	public static final UUID OTA_BLOCK_UUID = DATA_REQUEST;

	static {
		names.put(MESSAGE_WRITE, "Message Write");
		names.put(MESSAGE_NOTIFY, "Message Notify");
		names.put(DATA_MESSAGE, "OTA Identify");
		names.put(DATA_REQUEST, "OTA Block");
	}

	/**
	 * Any UUID not in the table returns defaultName. A null UUID does too, because HashMap accepts
	 * a null key and finds nothing.
	 */
	public static String lookup(UUID uuid, String defaultName) {
		String name = names.get(uuid);
		return name == null ? defaultName : name;
	}
}
