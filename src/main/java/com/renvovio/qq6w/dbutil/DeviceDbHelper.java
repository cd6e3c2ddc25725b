/*
 * Opens device.db at version 1 and creates T_DEVICE only when the file is first created; onUpgrade
 * does nothing, so raising the version would leave the schema unchanged.
 */
package com.renvovio.qq6w.dbutil;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDbHelper extends SQLiteOpenHelper {

	public static final String DB_DEVICE = "CREATE TABLE IF NOT EXISTS T_DEVICE(_id integer primary key autoincrement,name varchar(20),pass varchar(50), uid varchar(50))";

	public DeviceDbHelper(Context context) {
		super(context, "device.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_DEVICE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
