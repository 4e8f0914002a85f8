/*
 * Creates the SQLite database file with five tables the first time it is opened. It also offers
 * two shortcuts that run SQL on the writable database. The tables share no foreign keys.
 * user_record, delete_record and user_info each carry a user_id column and a u_id text column,
 * which callers can use to join them.
 */
package com.drarebex.health.dbconnect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: users, their records, deleted records, bound devices and alarms.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "health.db";
    /**
     * onUpgrade is empty, so raising this number leaves the tables already on a device as they
     * are.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not yet exist, so these statements run
        // once per install.
        db.execSQL("CREATE TABLE user_info (user_id INTEGER PRIMARY KEY AUTOINCREMENT, head_icon TEXT, name TEXT,"
                + " sex INTEGER, birthdate TEXT, height INTEGER, cmheight INTEGER, ftheight INTEGER, inheight INTEGER,"
                + " kgweight REAL, lbweight REAL, stweight INTEGER, stlbweight REAL, currweight REAL, unittype INTEGER,"
                + " lifemode INTEGER, duedate TEXT, u_id TEXT)");
        db.execSQL("CREATE TABLE user_record (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, sign_date TEXT,"
                + " dataType INTEGER, kgweight REAL, lbweight REAL, stweight INTEGER, stlbweight REAL, bmi REAL,"
                + " fatPercent REAL, bmr INTEGER, amr INTEGER, lbm REAL, visceral REAL, proteinPercent REAL,"
                + " moisturePercent REAL, musclePercent REAL, bonePercent REAL, proteinWeight REAL, moistureWeight REAL,"
                + " muscleWeight REAL, boneWeight REAL, heartRate INTEGER, bodyAge INTEGER, healthGrade INTEGER,"
                + " name TEXT, sex INTEGER, birthdate TEXT, height INTEGER, cmheight INTEGER, ftheight INTEGER,"
                + " inheight INTEGER, u_id TEXT)");
        db.execSQL("CREATE TABLE delete_record (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, sign_date TEXT,"
                + " dataType INTEGER, u_id TEXT, kgweight REAL, lbweight REAL, stweight INTEGER, stlbweight REAL)");
        db.execSQL("CREATE TABLE ble_device (id INTEGER PRIMARY KEY AUTOINCREMENT, device_name TEXT,"
                + " device_address TEXT, device_type INTEGER, manu_data TEXT, dc INTEGER)");
        // alarm_type is the primary key, so the table holds at most one row per alarm type, and a
        // second plain insert of the same type fails.
        db.execSQL("CREATE TABLE alarm (alarm_type INTEGER PRIMARY KEY, alarm_clock TEXT, open_close INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The query takes no bind arguments, so every value must already be in the SQL text. The
     * caller owns the returned cursor and must close it.
     */
    public Cursor rawQuery(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    /**
     * The first call to either method opens the database and, when the file is new, runs onCreate
     * before the statement.
     */
    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }
}
