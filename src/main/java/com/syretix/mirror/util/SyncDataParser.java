/*
 * Decodes skin-reading records from raw bytes into YNFOilInfo objects. parseRecords splits a sync
 * payload into fixed-size records and queues the valid ones in an in-memory list; dispatchResults
 * later writes that list to OilDao, reports to a ResponseCallback and empties it. decodeRecord and
 * parseTimestamp apply the same date rules to a single record or a bare timestamp. Dates are read
 * as big-endian bytes, range-checked and converted by DateUtils, and records whose date fails are
 * dropped.
 */
package com.syretix.mirror.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.syretix.mirror.database.OilDao;
import com.syretix.mirror.entity.YNFOilInfo;
import com.syretix.mirror.health.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 同步数据解析工具类
 */
public class SyncDataParser {

	private static final String TAG = "SyncDataParserUtils";
	/**
	 * Pending records shared between parseRecords and dispatchResults; only dispatchResults or
	 * clear empties it.
	 */
	private ArrayList<YNFOilInfo> records = new ArrayList<YNFOilInfo>();
	private int syncCount = 0;

	private static SyncDataParser instance;

	public static SyncDataParser getInstance() {
		if (instance == null) {
			instance = new SyncDataParser();
		}
		return instance;
	}

	public SyncDataParser() {
	}

	public void clear() {
		records.clear();
	}

	@SuppressLint("NewApi")
	public void parseRecords(byte[] data) {
		if (null == data || data.length < 9) {
			Logger.error(TAG, "Sync data is null or its length is error!");
			return;
		}

		// 单条13字节记录，否则按10字节分段
		int len = 10;
		if (data.length == 13) {
			len = 13;
		}
		int offset = 0;
		// copyOfRange zero-pads past the end, so a trailing partial slice reads oil as 0 and is
		// discarded. For example, 25 bytes give slices at 0, 10 and 20, and the last slice has
		// five padding bytes.
		for (int j = offset; j < data.length; j += len) {
				byte[] perRecord = Arrays.copyOfRange(data, j, j + len);
				parseRecord(perRecord);
		}
	}

	/**
	 * 获取全部数据
	 */
	public void dispatchResults(Context context, ResponseCallback listener) {
		if (null == listener) {
			Logger.error(TAG, "null == listener");
			return;
		}
		if (null != records && 0 != records.size()) {
			OilDao.getInstance(context).insertOils(records);
		}

		// The whole stored history is read back after the insert, so the listener gets old and new
		// records together, not only this batch.
		listener.onHistoryLoaded(1, OilDao.getInstance(context)
				.getOils());
		records.clear();
	}

	@SuppressLint("NewApi")
	private void parseRecord(byte[] data) {
		if (null == data && data.length < 17) {
			return;
		}
		// Layout: byte 0 holds the position code and bytes 1-2 the year, big-endian. Bytes 3 to 7
		// hold month, day, hour, minute and second, byte 8 water and byte 9 oil. In 13-byte
		// records, bytes 10 to 12 hold temperature, humidity and UV.
		byte positionByte = data[0];
		int year = bytesToInt(Arrays.copyOfRange(data, 0 + 1, 2 + 1));
        int month = bytesToInt(Arrays.copyOfRange(data, 2 + 1, 3 + 1));
        int day = bytesToInt(Arrays.copyOfRange(data, 3 + 1, 4 + 1));
        int hour = bytesToInt(Arrays.copyOfRange(data, 4 + 1, 5 + 1));
        int minute = bytesToInt(Arrays.copyOfRange(data, 5 + 1, 6 + 1));
        int second = bytesToInt(Arrays.copyOfRange(data, 6 + 1, 7 + 1));

		final long  time = buildTimestamp(year, month, day, hour, minute, second);
		// Rejects the -1 that buildTimestamp returns for out-of-range fields, as well as any time
		// below this cutoff.
		if (time < 1430000000000L) {
			Logger.error(TAG, "过滤错误时间，非系统错误！");
			return;
		}
		byte waterValue = data[8];
		byte oilValue = data[9];
		byte currentTemp = 0;
		byte currentHumiture = 0;
		byte currentUv = 0;
		Logger.error(TAG, "----len---" + data.length);
		// Only 13-byte records carry the environment bytes; 10-byte records keep zero for all
		// three.
		if (data.length >= 14 - 1) {
			currentTemp = data[10];
			currentHumiture = data[11];
			currentUv = data[12];
		}
		if (0 == oilValue || 0 == waterValue) {
			return;
		}
		YNFOilInfo record = new YNFOilInfo(YNFOilInfo.Position.parseByte(positionByte), time,
				oilValue, waterValue, currentTemp, currentHumiture, currentUv);
		records.add(record);
	}

	@SuppressLint("NewApi")
	public static YNFOilInfo decodeRecord(byte[] data) {
		if (null == data && data.length < 17) {
			return null;
		}
		byte positionByte = data[0];
		int year = bytesToInt(Arrays.copyOfRange(data, 0 + 1, 2 + 1));
        int month = bytesToInt(Arrays.copyOfRange(data, 2 + 1, 3 + 1));
        int day = bytesToInt(Arrays.copyOfRange(data, 3 + 1, 4 + 1));
        int hour = bytesToInt(Arrays.copyOfRange(data, 4 + 1, 5 + 1));
        int minute = bytesToInt(Arrays.copyOfRange(data, 5 + 1, 6 + 1));
        int second = bytesToInt(Arrays.copyOfRange(data, 6 + 1, 7 + 1));

		final long  time = buildTimestamp(year, month, day, hour, minute, second);
		if (time < 1430000000000L) {
			Logger.error(TAG, "过滤错误时间，非系统错误！");
			return null;
		}
		byte waterValue = data[8];
		byte oilValue = data[9];
		byte currentTemp = 0;
		byte currentHumiture = 0;
		byte currentUv = 0;
		if (data.length >= 13) {
			currentTemp = data[10];
			currentHumiture = data[11];
			currentUv = data[12];
		}
		if (0 == oilValue || 0 == waterValue) {
			return null;
		}
		return new YNFOilInfo(YNFOilInfo.Position.parseByte(positionByte), time,
				oilValue, waterValue, currentTemp, currentHumiture, currentUv);
	}

	/**
	 * 解析时间戳
	 * @param isCommand true 格式时间格式为命令
	 */
	@SuppressLint("NewApi")
	public static long parseTimestamp(boolean isCommand, byte[] data) {

		if (null == data && data.length < 7) {
			return 0;
		}

		Logger.error(TAG, "时间"+HexUtils.toHexString(data));
		// With isCommand, every field shifts one byte right, skipping a leading byte as in a sync
		// record. A rejected time comes back as 0.
		final int add = isCommand?1:0;
		int year = bytesToInt(Arrays.copyOfRange(data, 0+add, 2+add));
		Logger.error(TAG, "year"+year);
		int month = bytesToInt(Arrays.copyOfRange(data, 2+add, 3+add));
		Logger.error(TAG, "month"+month);
		int day = bytesToInt(Arrays.copyOfRange(data, 3+add, 4+add));
		Logger.error(TAG, "day"+day);
		int hour = bytesToInt(Arrays.copyOfRange(data, 4+add, 5+add));
		Logger.error(TAG, "hour"+hour);
		int minute = bytesToInt(Arrays.copyOfRange(data, 5+add, 6+add));
		Logger.error(TAG, "minute"+minute);
		int second = bytesToInt(Arrays.copyOfRange(data, 6+add, 7+add));
		Logger.error(TAG, "second"+second);
		final long time = buildTimestamp(year, month, day, hour, minute, second);
		if (time < 1430000000000L) {
			Logger.error(TAG, "过滤错误时间，非系统错误！");
			return 0;
		}
		return time;
	}

	// 字节数组转化成整型数据

	private static int bytesToInt(byte[] data) {
		// Reads 1 to 4 bytes as an unsigned big-endian number; for example, {0x07, 0xE1} gives
		// 7*256 + 225 = 2017. Null, empty or longer input yields 0.
		int value = 0;
		if (data == null || data.length == 0 || data.length > 4) {
			return value;
		}

		for (int i = 0; i < data.length; i++) {
			int offset = (data.length - i - 1) * 8;
			value += (data[i] & 0xFF) << offset;
		}

		return value;
	}

	/**
	 * 获取时间戳
	 */
	private static long buildTimestamp(int year, int month, int day, int hour,
			int minute, int second) {
		String timeString = "";
		// Only the year has a lower bound; the other fields are checked against upper limits only,
		// and a failure returns -1.
		if (year < 2014 || month > 12 || day > 31 || hour > 24 || minute > 59
				|| second > 59) {
			Logger.error(TAG, "The time of receiving from bt is error!");
			return -1;
		}

		String yearString = year + "";
		String monthString = month + "";
		String dayString = day + "";
		String hourString = hour + "";
		String minuteString = minute + "";
		String secondString = second + "";

		// Each field below 10 gets a leading zero so the string matches the pattern; for example,
		// 2017, 3, 5, 9, 7, 2 becomes 20170305090702.
		if (month < 10) {
			monthString = "0" + month;
		}
		if (day < 10) {
			dayString = "0" + day;
		}
		if (hour < 10) {
			hourString = "0" + hour;
		}
		if (minute < 10) {
			minuteString = "0" + minute;
		}
		if (second < 10) {
			secondString = "0" + second;
		}
		timeString = yearString + monthString + dayString + hourString
				+ minuteString + secondString;
		return DateUtils.parseUtcTime(timeString, "yyyyMMddHHmmss");
	}
}
