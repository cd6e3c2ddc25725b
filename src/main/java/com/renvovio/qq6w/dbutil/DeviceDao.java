/*
 * Reads and writes the T_DEVICE table created by DeviceDbHelper. Each method opens the database,
 * runs one statement or query, and closes it again before returning, so no connection is kept
 * between calls and no transaction spans several calls. findAll turns every row into a DeviceVo
 * carrying its _id, which is the key deleteDevice and update expect.
 */
package com.renvovio.qq6w.dbutil;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvovio.qq6w.vo.DeviceVo;

import java.util.ArrayList;
import java.util.List;

/***************************************
 * 该类是操作数据库的sql语句实现方法
 */
public class DeviceDao {

	private DeviceDbHelper helper;
	/**
	 * Placeholders bind by position from the Object array, so the array order name, pass, uid must
	 * match here, with _id last in UPDATE_DEVICE.
	 */
	public static final String ADD_DEVICE = "insert into T_DEVICE(name,pass,uid) values(?,?,?)";
	public static final String DELETE_DEVICE = "delete from T_DEVICE where _id=?";
	public static final String UPDATE_DEVICE = "update T_DEVICE set name=?,pass=?,uid=? where _id=?";

	public DeviceDao(Context context) {
		helper = new DeviceDbHelper(context);
	}

	public void addDevice(DeviceVo deviceVo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				ADD_DEVICE,
				new Object[] { deviceVo.getName(), deviceVo.getPassword(),
						deviceVo.getUid() });
		db.close();
	}

	/**
	 * An _id that matches no row deletes nothing and raises no error.
	 */
	public void deleteDevice(int _id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(DELETE_DEVICE, new Object[] { _id });
		db.close();
	}

	public void update(int _id, DeviceVo deviceVo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL(
				UPDATE_DEVICE,
				new Object[] { deviceVo.getName(), deviceVo.getPassword(),
						deviceVo.getUid(), _id });
		db.close();
	}

	public List<DeviceVo> findAll() {

		List<DeviceVo> deviceVos = new ArrayList<DeviceVo>();

		SQLiteDatabase db = helper.getReadableDatabase();

		String table = "T_DEVICE";
		// All nulls make this a plain select of every column and row; with no orderBy the row
		// order is whatever SQLite returns.
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = db.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Columns are looked up by the names declared in DB_DEVICE, so renaming one there
				// breaks these reads.
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String pass = cursor.getString(cursor.getColumnIndex("pass"));
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				DeviceVo devicevo = new DeviceVo(_id, name, pass, uid);
				deviceVos.add(devicevo);
				System.out.println(devicevo.toString());
			}
			cursor.close();
		}
		// The list is fully built before the close, and an empty table gives an empty list rather
		// than null.
		db.close();
		return deviceVos;
	}

}
