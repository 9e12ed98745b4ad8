/*
 * Keeps one shared writable SQLite database, opened through DBHelper, and stores button key data
 * in button_info and slider thresholds in seekbar_info. commitTransDatabase walks a list of
 * ButtonInfo and, for each button marked as set, checks for a row with the same button type and
 * then updates it or inserts a new one, all in one transaction. The select methods read a whole
 * table back into new ButtonInfo or IntervalInfo objects. Lookups, updates and deletes match on
 * the type column alone; the source id argument is written only by the insert methods.
 */
package com.quavaria.bluetoothcommunication.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavaria.bluetoothcommunication.object.ButtonInfo;
import com.quavaria.bluetoothcommunication.object.IntervalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表操作类
 */

public class DatabaseManager {
    /**
     * Created lazily by the first getInstance call and then returned to every later caller.
     */
    private static DatabaseManager mInstance = null;
    private SQLiteDatabase mSQLiteDatabase;
    private DBHelper mDBHelp = null;
    private Context mContext;

    private DatabaseManager(Context context) {
        this.mContext = context;
        mDBHelp = new DBHelper(context);
        // The database is opened writable once here and held for the manager's lifetime; every
        // method below runs on this one handle.
        mSQLiteDatabase = mDBHelp.getWritableDatabase();
    }

    /**
     * Only the first call's context is used to build the manager; contexts passed on later calls
     * are ignored.
     */
    public static DatabaseManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseManager(context);
        }
        return mInstance;
    }

    /**
     * 提交按键信息至数据库，数据库中自动生成id整形主键ID
     */
    public void commitTransDatabase(List list, String mSourceId) {
        // If any step throws, the exception is printed and swallowed, setTransactionSuccessful is
        // skipped, and endTransaction rolls back every row written in this call; the caller gets
        // no error signal.
        mSQLiteDatabase.beginTransaction();

        try {
            int buttonListSize = list.size();
            for (int i = 0; i < buttonListSize; i++) {
                // The list is raw, so each element is cast; a non-ButtonInfo element throws
                // ClassCastException, which rolls back the whole batch.
                ButtonInfo button = (ButtonInfo) list.get(i);
                // Buttons not marked as set are skipped, and any row they already have is left as
                // it is, not deleted.
                if (button.ismIsSet()) {
                    // Existence is tested by button type only, so one row serves a button id
                    // across all source ids; for example, button 3 saved under source "A" is
                    // updated, not duplicated, when committed again under source "B".
                    if (hasButtonInfoRecord(mSourceId, button)) {
                        updateButtonInfo(button, mSourceId);
                    } else {
                        insertButtonInfo(button, mSourceId);
                    }
                }
            }

            mSQLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mSQLiteDatabase.endTransaction();
        }

    }

    /**
     * 删除seekbar_info中对应id的数据
     */
    public void deleteSeekBarInfo(IntervalInfo interval, String sourceId) {
        int id = interval.getId();
        // Rows are matched by the interval id alone; sourceId is not part of the condition.
        String sql = String.format("delete from seekbar_info  where seekbar_type = %d ", id);
        mSQLiteDatabase.execSQL(sql);
    }

    /**
     * 插入按键信息至button_info
     */
    public void insertButtonInfo(ButtonInfo button, String mSourceId) {
        String sql = null;
        int isRocker = 0;
        if (button.isRocker()) {
            isRocker = 1;
        }
        // Positional insert, so the values must follow the table's column order: null for the
        // generated key, then source id, button id, press data, up data, isSet fixed at 1, and the
        // rocker flag as 0 or 1.
        sql = "insert into button_info values(null,?,?,?,?,1,?)";
        mSQLiteDatabase.execSQL(sql, new Object[] { mSourceId, button.getId(), button.getmPressData(),
                button.getmUpData(), isRocker });
    }

    /**
     * 将前端的滑动条阈值传入数据库
     */
    public void insertIntervalInfo(IntervalInfo interval, String mSourceId) {
        String sql = null;
        // Positional insert: null for the generated key, then source id, interval id and the max
        // hex string.
        sql = "insert into seekbar_info values(null,?,?,?)";
        mSQLiteDatabase.execSQL(sql, new Object[] { mSourceId, interval.getId(), interval.getMaxHex() });

    }

    /**
     * 查看buttonInfo表中是否有一条记录与mindex相对应，是，则执行upDate，否，则执行insert
     */
    public boolean hasButtonInfoRecord(String mSourceId, ButtonInfo buttonInfo) {
        boolean flag = false;
        // Matches on button_type only; mSourceId does not narrow the query.
        String sql = String.format("select * from button_info where button_type = %d", buttonInfo.getId());

        Cursor c = mSQLiteDatabase.rawQuery(sql, null);
        // Any row at all makes the result true; the loop just drains the cursor before it is
        // closed.
        while (c != null && c.moveToNext()) {
            flag = true;
        }
        c.close();
        return flag;
    }

    /**
     * 查看seekbar_info表中是否有一条记录与mindex相对应，是，则执行upDate，否，则执行insert
     */
    public boolean hasIntervalInfoRecord(String mSourceId, IntervalInfo interval) {
        String sql = null;
        boolean flag = false;
        sql = String.format("select * from seekbar_info where seekbar_type = %d", interval.getId());
        Cursor c = mSQLiteDatabase.rawQuery(sql, null);
        while (c != null && c.moveToNext()) {
            flag = true;
        }
        c.close();
        return flag;
    }

    /**
     * 查询button_info表
     */
    public ArrayList selectButtonInfo(String sqlStr) {
        ArrayList<ButtonInfo> buttonInfoList = null;
        // The format string has no placeholder, so sqlStr has no effect and the whole table is
        // read.
        String sql = String.format("select * from button_info", sqlStr);

        Cursor mCursor = mSQLiteDatabase.rawQuery(sql, null);

        // With no rows the result is an empty list; it is null only if rawQuery returns no cursor.
        if (mCursor != null) {
            buttonInfoList = new ArrayList<ButtonInfo>();
            while (mCursor.moveToNext()) {
                ButtonInfo mButtonInfo = new ButtonInfo();
                mButtonInfo.setId(mCursor.getInt(mCursor.getColumnIndexOrThrow("button_type")));
                mButtonInfo.setmPressData(mCursor.getString(mCursor.getColumnIndexOrThrow("press_data")));
                mButtonInfo.setmUpData(mCursor.getString(mCursor.getColumnIndexOrThrow("up_data")));
                boolean mIsSet = false;
                // Flags are stored as integers; only the value 1 reads as true, anything else as
                // false.
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("isSet"))==1) {
                    mIsSet = true;
                }
                boolean mIsRocker = false;
                if (mCursor.getInt(mCursor.getColumnIndexOrThrow("isRocker")) == 1) {
                    mIsRocker = true;
                }
                mButtonInfo.setmIsSet(mIsSet);
                mButtonInfo.setRocker(mIsRocker);
                buttonInfoList.add(mButtonInfo);
            }
            mCursor.close();
        }
        return buttonInfoList;
    }

    /**
     * 查询seekbar_info表
     */
    public ArrayList selectSeekbarInfo(String sqlStr) {
        ArrayList<IntervalInfo> intervalInfos = null;
        // As in selectButtonInfo, sqlStr has no effect and every seekbar_info row is returned.
        String sql = String.format("select * from seekbar_info", sqlStr);

        Cursor mCursor = mSQLiteDatabase.rawQuery(sql, null);

        if (mCursor != null) {
            intervalInfos = new ArrayList<IntervalInfo>();
            while (mCursor.moveToNext()) {
                IntervalInfo mIntervalInfo = new IntervalInfo();
                mIntervalInfo.setId(mCursor.getInt(mCursor.getColumnIndexOrThrow("seekbar_type")));
                // Only the max hex string is stored, so each loaded interval gets min "0" and
                // keeps a null max.
                mIntervalInfo.setMin("0");
                mIntervalInfo.setMaxHex(mCursor.getString(mCursor.getColumnIndexOrThrow("seekbar_data")));
                intervalInfos.add(mIntervalInfo);
            }
            mCursor.close();
        }
        return intervalInfos;
    }

    /**
     * Updates every row with this button type; the isSet column and the stored source id are left
     * unchanged.
     */
    public void updateButtonInfo(ButtonInfo button, String mSourceId) {
        String sql = null;
        
        int isRocker = 0;
        if (button.isRocker()) {
            isRocker = 1;
        }
        sql = "update button_info set press_data = ?,up_data = ?,isRocker = ? where button_type = ?";
        mSQLiteDatabase.execSQL(sql, new Object[] { button.getmPressData(), button.getmUpData(), isRocker,
                button.getId() });

    }

    /**
     * Rewrites only seekbar_data, for every row with this interval id; mSourceId is not used.
     */
    public void updateSeekBarInfo(IntervalInfo interval, String mSourceId) {
        String sql = null;
        sql = "update seekbar_info set seekbar_data = ? where seekbar_type = ? ";
        mSQLiteDatabase.execSQL(sql, new Object[] { interval.getMaxHex(), interval.getId() });

    }
}
