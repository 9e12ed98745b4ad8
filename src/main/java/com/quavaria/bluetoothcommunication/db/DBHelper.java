/*
 * Opens or creates the app's SQLite file through SQLiteOpenHelper. The first time the file is
 * created, it builds the button_info and seekbar_info tables.
 */
package com.quavaria.bluetoothcommunication.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the key and slider tables. The column order is the one
 * DatabaseManager's inserts use.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "bluetoothcommunication.db";
	/**
	 * onCreate runs only when the file does not exist yet. A higher number would call onUpgrade
	 * instead, which leaves existing tables as they are.
	 */
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// isSet and isRocker are integer columns because SQLite has no boolean type. id is
		// assigned by autoincrement, so a row need not supply it.
		db.execSQL("create table button_info(id integer primary key autoincrement, source_id text, button_type integer, press_data text, up_data text, isSet integer, isRocker integer)");
		db.execSQL("create table seekbar_info(id integer primary key autoincrement, source_id text, seekbar_type integer, seekbar_data text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
