/*
 * Stores the device MAC in the device table of the database that DatabaseHelper opens for that
 * MAC. The singleton reads the MAC from Prefs once, when it is built. Only a 17-character value
 * gets a helper; without one, saveMac logs and returns -1.
 */
package com.syretix.mirror.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syretix.mirror.util.Logger;
import com.syretix.mirror.util.Prefs;

public class DeviceDao {
	private boolean debug = true;
	static DeviceDao instance = null;
	private DatabaseHelper helper;
	private SQLiteDatabase db;
	static TableNames tableNames;
	String mac = null;

	private DeviceDao(Context context) {
		mac = Prefs.getString(context, Prefs.macKey);
		if (mac != null && !mac.equals("") && mac.length() == 17) {
			this.helper = DatabaseHelper.getInstance(context, mac);
		} else {
			Logger.error("DeviceDB", "user db create fail,the user id is null");
		}
		tableNames = TableNames.getInstance();
	}

	public static synchronized DeviceDao getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceDao(context);
		}
		return instance;
	}

	/**
	 * Returns 1 once the write has run, whatever insert or update returned. Returns -1 when the
	 * mac, helper or database is null, or when an exception occurs.
	 */
	public synchronized long saveMac(String mac) {
		long result = -1;
		try {
			if (instance != null && helper != null && mac != null) {
				db = helper.getDatabase();
				if (db != null) {
					ContentValues cv = new ContentValues();
					Cursor cursor = db.rawQuery("SELECT * FROM " + tableNames.deviceTable, null);
					// An empty table gets an insert. Otherwise the update, having no where clause,
					// overwrites the mac column in every row.
					if (cursor == null || cursor.getCount() == 0) {
						cv.put(tableNames.mac, mac);
						result = db.insert(tableNames.deviceTable, null, cv);
						Logger.error("DeviceDB", "插入新Mac" + result);
					} else {
						cv.put(tableNames.mac, mac);
						result = db.update(tableNames.deviceTable, cv, null, null);
					}
					if (cursor != null) {
						cursor.close();
					}
					helper.closeDatabase();
					result = 1;
					return result;
				}
			} else if (debug) {
				Logger.debug("DeviceDB", "db handler is fail , maybe the instance or helper or calendarInfo is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			helper.closeDatabase();
		}
		return result;
	}
		
	public void release() {
		instance = null;
	}
}
