/*
 * Walks the length-type-data records of a BLE advertisement, keeping the name in one static field
 * that persists across calls until init clears it.
 */
package com.jalnevo.xiaoxi.ble;

import java.nio.charset.Charset;

/**
 * 从广播包中读取设备名 (AD 类型 0x09 完整名称，0x08 缩短名称)
 */
class ScanRecordParser {
	private static String name;

	static void init() {
		name = null;
	}

	static String parseName(byte[] scanRecord) {
		if (scanRecord == null) {
			return name;
		}
		int i = 0;
		while (i + 1 < scanRecord.length) {
			int len = scanRecord[i] & 0xFF;
			if (len == 0 || i + 1 + len > scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xFF;
			// A complete name always replaces the current one; a shortened name only fills an
			// empty slot.
			if (type == 0x09 || (type == 0x08 && name == null)) {
				name = new String(scanRecord, i + 2, len - 1, Charset.forName("UTF-8"));
			}
			i += len + 1;
		}
		return name;
	}
}
