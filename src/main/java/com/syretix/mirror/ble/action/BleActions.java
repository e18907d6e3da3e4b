/*
 * Builds command frames for the mirror and hands every one to the VB10Service instance through the
 * private send. Each public method makes an OutgoingMessage of one message type, fills its body
 * when the command carries data, and sends it. prepareSync, stopSync and requestHistoryData only
 * delegate to sendDateTime, confirmSyncEnd and sendSyncBytes.
 */
package com.syretix.mirror.ble.action;

import com.syretix.mirror.ble.message.OutgoingMessage;
import com.syretix.mirror.ble.message.YNFMessageType;
import com.syretix.mirror.health.VB10Service;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 发给镜子的命令，帧格式 BB type 长度 body
 */
public class BleActions {

	/**
	 * 设置时间：yyyy(2字节) MM dd HH mm ss，UTC，与收到数据的时间解析一致
	 */
	public static void sendDateTime() {
		OutgoingMessage message = new OutgoingMessage(YNFMessageType.SEND_DATE);
		// A UTC calendar makes the fields UTC wall-clock values whatever the phone's time zone is.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		ByteBuffer body = message.getBody();
		// The body is 7 bytes: the year as a short, then month, day, hour, minute and second as
		// one byte each.
		body.putShort((short) calendar.get(Calendar.YEAR));
		// Calendar months start at 0, so January (0) is sent as 1.
		body.put((byte) (calendar.get(Calendar.MONTH) + 1));
		body.put((byte) calendar.get(Calendar.DAY_OF_MONTH));
		body.put((byte) calendar.get(Calendar.HOUR_OF_DAY));
		body.put((byte) calendar.get(Calendar.MINUTE));
		body.put((byte) calendar.get(Calendar.SECOND));
		send(message);
	}

	/**
	 * 同步前先校准时间
	 */
	public static void prepareSync() {
		sendDateTime();
	}

	/**
	 * 请求历史数据
	 */
	public static void requestHistoryData() {
		// A one-element array, so the history request body is a single zero byte.
		sendSyncBytes(new byte[1]);
	}

	public static void sendSyncBytes(byte[] data) {
		OutgoingMessage message = new OutgoingMessage(YNFMessageType.SYN_HISTORY_DATA);
		// The whole array is copied into the body, so its length sets the body size.
		message.getBody().put(data);
		send(message);
	}

	/**
	 * 请求绑定，镜子回复 RESPONSE_BIND
	 */
	public static void requestBind() {
		send(new OutgoingMessage(YNFMessageType.REQUEST_BIND));
	}

	/**
	 * 查询固件版本，镜子回复 RESPONSE_DEVICE_VERSION
	 */
	public static void requestVersion() {
		send(new OutgoingMessage(YNFMessageType.GET_DEVICE_VERSION));
	}

	/**
	 * 结束正在进行的同步
	 */
	public static void stopSync() {
		confirmSyncEnd();
	}

	public static void confirmSyncEnd() {
		send(new OutgoingMessage(YNFMessageType.CONFIRM_SYN_END));
	}

	public static void confirmHumiture() {
		send(new OutgoingMessage(YNFMessageType.CONFIRM_HUMITURE));
	}

	public static void confirmUv() {
		send(new OutgoingMessage(YNFMessageType.CONFIRM_UV));
	}

	private static void send(OutgoingMessage message) {
		// getInstance receives a null context here, unlike the connect path in BleBinder, which
		// passes a real one.
		VB10Service.getInstance(null).sendMessage(message);
	}
}
