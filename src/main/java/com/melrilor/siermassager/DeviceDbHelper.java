/*
 * SQLite helper for sieranmoqi.db at schema version 1. On the first open it creates a single
 * table, sieranmoqi, with non-null name and address columns, and an upgrade changes nothing.
 */
package com.melrilor.siermassager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DeviceDbHelper extends SQLiteOpenHelper {
    public DeviceDbHelper(Context context) {
        super(context, "sieranmoqi.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("create table sieranmoqi(name varchar(20) not null, address varchar(20) not null);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
