/*
 * Opens the same device.db file at version 1 for a T_TIME_DEVICE table with the same columns as
 * T_DEVICE, creating it both on first creation and on every open.
 */
package com.renvovio.qq6w.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceTimeDbHelper extends SQLiteOpenHelper {

	/**
	 * IF NOT EXISTS lets this statement run on every open without failing once the table exists.
	 */
	public static final String DB_TIME_DEVICE = "CREATE TABLE IF NOT EXISTS T_TIME_DEVICE(_id integer primary key autoincrement,name varchar(20),pass varchar(50), uid varchar(50))";

	public DeviceTimeDbHelper(Context context) {
		super(context, "device.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_TIME_DEVICE);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// device.db may already exist from DeviceDbHelper, so the table is also made on open.
		db.execSQL(DB_TIME_DEVICE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
