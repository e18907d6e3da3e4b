/*
 * Stores water and oil readings (YNFOilInfo) in the oil table of the per-MAC database, reads them
 * back and clears them. Like DeviceDao, it is a singleton that takes the MAC from Prefs when built
 * and gets a DatabaseHelper only for a 17-character MAC; without one, each method logs and returns
 * its empty result. Methods borrow the shared connection with getDatabase and hand it back with
 * closeDatabase.
 */
package com.syretix.mirror.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syretix.mirror.entity.YNFOilInfo;
import com.syretix.mirror.util.Logger;
import com.syretix.mirror.util.Prefs;

import java.util.ArrayList;
import java.util.List;

public class OilDao {
	private boolean debug = true;
	static OilDao instance = null;
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	static TableNames tableNames;
	String mac = null;

	private OilDao(Context context) {
		mac = Prefs.getString(context, Prefs.macKey);
		// This block only logs the bad value and its length, for example 12 and the string; the
		// check below decides whether a helper is made.
		if (mac == null || mac.length() != 17) {
			if (mac != null) {
				Logger.error("YNFOilDB", "mac 地址有误，长度为" + mac.length()  + ":" + mac);
			}else {
				Logger.error("YNFOilDB", "mac 为空");
			}
		}
		if (mac != null && !mac.equals("") && mac.length() == 17) {
			this.helper = DatabaseHelper.getInstance(context, mac);
		} else {
			Logger.error("YNFOilDB", "user db create fail,the user id is null");
		}
		tableNames = TableNames.getInstance();
	}

	public static synchronized OilDao getInstance(Context context) {
		if (instance == null) {
			instance = new OilDao(context);
		}
		return instance;
	}
	
	/**
	 * Writes all entries in one transaction and returns 1. Returns -1 for a null or empty list, a
	 * missing helper or database, or an exception. On an exception, the transaction ends without
	 * being marked successful, so its inserts roll back.
	 */
	public synchronized long insertOils(List<YNFOilInfo> list) {
		long result = -1;
		try {
			if (instance != null && helper != null && list != null && list.size() != 0) {
				db = helper.getDatabase();
				if (db != null) {
					db.beginTransaction();
					for (int i = 0; i < list.size(); i++) {
						YNFOilInfo oil = list.get(i);
						ContentValues cv = new ContentValues();
						// The form column receives the reading's time, and the date column
						// receives the water value. getOils reads water from that same date
						// column, so both methods must change together.
						cv.put(tableNames.form, oil.getTime());
						cv.put(tableNames.oil, oil.getOilValue());
						cv.put(tableNames.time, oil.getTime());
						// Position is stored as its byte and rebuilt with Position.parseByte in
						// getOils.
						cv.put(tableNames.type, oil.getPosition().getByte());
						cv.put(tableNames.date, oil.getWaterValue());
						cv.put(tableNames.temp, oil.getCurrentTemp());
						cv.put(tableNames.humiture, oil.getCurrentHumiture());
						cv.put(tableNames.uv, oil.getCurrentUv());
						
						// A failed row insert returns -1 and is only logged; the loop continues
						// and the transaction still commits.
						long insert = db.insert(tableNames.oilTable, null, cv);
							if (debug) {
								Logger.info("YNFOilDB", "数据库插入水油数据时返回表时返回：" + insert);
							}
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					helper.closeDatabase();
					result = 1;
					return result;
				}
			} else if (debug) {
				Logger.debug("YNFOilDB", "db handler is fail , maybe the instance or helper or calendarInfo is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			helper.closeDatabase();
		}
		return result;
	}
	
	/**
	 * Returns every stored row in a new list, or null when the table is empty, the helper or
	 * database is missing, or reading throws.
	 */
	public synchronized List<YNFOilInfo> getOils(){
		List<YNFOilInfo> result = null;
		if (instance != null && helper != null) {
			try {
				db = helper.getDatabase();
				if (db == null) {
					return result;
				}
				Cursor cursor = db.rawQuery("SELECT * FROM " + tableNames.oilTable, null);
				if (cursor != null && cursor.getCount() != 0) {
					List<YNFOilInfo> oils = new ArrayList<YNFOilInfo>(cursor.getCount());
					while (cursor.moveToNext()) {
						YNFOilInfo oil = new YNFOilInfo();
						oil.setTime(cursor.getLong(cursor.getColumnIndex(tableNames.time)));
						oil.setOilValue(cursor.getInt(cursor.getColumnIndex(tableNames.oil)));
						oil.setWaterValue(cursor.getInt(cursor.getColumnIndex(tableNames.date)));
						oil.setPosition(YNFOilInfo.Position.parseByte(cursor.getInt(cursor.getColumnIndex(tableNames.type))));
						oil.setCurrentHumiture(cursor.getInt(cursor.getColumnIndex(tableNames.humiture)));
						oil.setCurrentTemp(cursor.getInt(cursor.getColumnIndex(tableNames.temp)));
						oil.setCurrentUv(cursor.getInt(cursor.getColumnIndex(tableNames.uv)));
						oils.add(oil);
					}
					cursor.close();
					if (debug) {
						Logger.info("YNFOilDB", "从数据库获取到指定天数水油的数据");
					}
					return oils;
				} else {
					if (cursor != null) {
						cursor.close();
						Logger.info("YNFOilDB", "数据库木有计步数据");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			helper.closeDatabase();
		} else if (debug) {
			Logger.debug("YNFOilDB", "db handler is fail , maybe the instance or helper or calendarInfo is null");
		}
		return result;
	}

	/**
	 * Removes every row of the oil table and leaves the device table as it is.
	 */
	public synchronized void deleteAll() {
		try {
			if (instance != null && helper != null) {
				db = helper.getDatabase();
				if (db != null) {
					StringBuilder builder = new StringBuilder();
					builder.append("delete from ").append(tableNames.oilTable);
					db.execSQL(builder.toString());
					helper.closeDatabase();
					return;
				}
			} else if (debug) {
				Logger.debug("YNFOilDB", "db handler is fail , maybe the instance or helper or calendarInfo is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			helper.closeDatabase();
		}
	}
		
	public void release() {
		instance = null;
	}
}
