/*
 * Single source of table and column names for the per-MAC database, read by DatabaseHelper and
 * both DAOs, and the place that issues the CREATE TABLE statements. The name fields are public and
 * not final, so every reader sees the same strings at call time.
 */
package com.syretix.mirror.database;

import android.database.sqlite.SQLiteDatabase;

import com.syretix.mirror.util.Logger;

public class TableNames {
	private static TableNames instance;
	public String flag = "flag";
	
	public String oilTable = "t_oil";
	public String oil = "oil";
	public String date = "date";
	public String type = "type";
	public String temp = "temp";
	public String humiture = "humiture";
	public String uv = "uv";
	public String form = "form";
	public String time = "time";
	
	public String deviceTable = "t_device";
	public String softVersion = "softversion";
	public String power = "power";
	public String mac = "mac";
	

	private TableNames() {
	}

	public static synchronized TableNames getInstance() {
		if (instance == null) {
			instance = new TableNames();
		}
		return instance;
	}

	/**
	 * Uses CREATE TABLE IF NOT EXISTS, so a second run from onUpgrade keeps existing tables and
	 * their rows. A null db only logs.
	 */
	public void createTables(SQLiteDatabase db) {
		if (db == null) {
			Logger.debug("TableUtil", "creat tables fail , the db is null");
			return;
		}
		StringBuilder oilBuilder = new StringBuilder();
		oilBuilder.append("CREATE TABLE IF NOT EXISTS ").append(oilTable).append("(")
				 .append(form).append(" VARCHAR(10), ")
				 .append(time).append(" LONG, ")
				 .append(type).append(" int, ")
				 .append(date).append(" int, ")
				 .append(temp).append(" int, ")
				 .append(humiture).append(" int, ")
				 .append(uv).append(" int, ")
				 .append(oil).append(" int);");
		db.execSQL(oilBuilder.toString());
		
		StringBuilder deviceBuilder = new StringBuilder();
		deviceBuilder.append("CREATE TABLE IF NOT EXISTS ").append(deviceTable).append("(")
				 .append(mac).append("  VARCHAR(17), ")
				 .append(softVersion).append(" VARCHAR(30)")
				 .append(");");
		db.execSQL(deviceBuilder.toString());
	}

	/**
	 * Clears the singleton so the next getInstance builds a new object;
	 * DatabaseHelper.resetInstances calls this.
	 */
	public void release() {
		instance = null;
	}

}
