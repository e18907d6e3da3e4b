/*
 * Immutable description of one queued GATT operation: a notification subscription or a
 * characteristic write, the UUIDs it targets, its payload, an id and the Handler to report to. The
 * fields are final, but the data array is the caller's own array, not a copy.
 */
package com.syretix.mirror.ble.communication;

import android.os.Handler;

import java.util.UUID;

/**
 * 排队等待执行的 GATT 请求
 */
class BleRequest {
	enum RequestType {
		CHARACTERISTIC_NOTIFICATION, WRITE_CHARACTERISTIC
	}

	final RequestType type;
	final UUID serviceUuid;
	final UUID characteristicUuid;
	final UUID descriptorUuid;
	final byte[] data;
	final int requestId;
	final Handler handler;

	BleRequest(RequestType type, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid,
			byte[] data, int requestId, Handler handler) {
		this.type = type;
		this.serviceUuid = serviceUuid;
		this.characteristicUuid = characteristicUuid;
		this.descriptorUuid = descriptorUuid;
		this.data = data;
		this.requestId = requestId;
		this.handler = handler;
	}
}
