/*
 * Opens one SQLite database per user string, named that string plus ".db", and shares a single
 * connection through a reference count. Each getDatabase call raises the count and each
 * closeDatabase call lowers it; the connection closes at zero. TableNames creates the schema.
 */
package com.syretix.mirror.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance = null;
	private SQLiteDatabase database;
	private int openCount = 0;

	public static int version = 3;
	private static Context appContext;

	private DatabaseHelper(Context context, String user) {
		super(context, user + ".db", null, version);
	}

	/**
	 * Only the first call's context and user take effect; later calls with another user still get
	 * the first database until resetInstances clears it.
	 */
	public static synchronized DatabaseHelper getInstance(Context context, String user) {
		if (instance == null) {
			appContext = context;
			instance = new DatabaseHelper(context, user);
		}
		return instance;
	}

	public synchronized SQLiteDatabase getDatabase() {
		SQLiteDatabase result = null;
		if (instance != null) {
			if (database == null) {
				database = instance.getWritableDatabase();
			}
			openCount++;
			result = database;
		}
		return result;
	}

	public synchronized void closeDatabase() {
		if (database != null && --openCount == 0) {
			database.close();
			database = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TableNames.getInstance().createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		TableNames tableNames = TableNames.getInstance();
		// Visits each version from oldVersion to newVersion inclusive; for example, 1 to 3 visits
		// 1, 2 and 3. Only step 2 acts: it clears the singletons and creates any tables that are
		// absent.
		for (int i = oldVersion; i < newVersion + 1; i++) {
			switch (i) {
			case 2:
				resetInstances();
				tableNames.createTables(db);
			default:
				break;
			}
		}
	}

	// Drops the cached singletons so they are created again on next use.
	public static void resetInstances() {
		if (appContext != null) {
			DeviceDao.getInstance(appContext).release();
			OilDao.getInstance(appContext).release();
			TableNames.getInstance().release();
		}
		instance = null;
	}
}
