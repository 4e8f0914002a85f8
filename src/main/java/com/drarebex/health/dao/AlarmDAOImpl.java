/*
 * Keeps alarms in the "alarm" table with a type, a clock string and an on/off int. Every method
 * opens its own DBHelper and closes it before returning. Both lookups go through query.
 */
package com.drarebex.health.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmDAOImpl implements AlarmDAO {

    @Override
    public List<Alarm> queryAll(Context context) {
        return query(context, null, null);
    }

    @Override
    public Alarm queryByAlarmType(Context context, int alarmType) {
        // Returns the first match in alarm_type order, or null when no alarm of that type exists.
        List<Alarm> list = query(context, "alarm_type=?", new String[]{String.valueOf(alarmType)});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void replace(Context context, Alarm alarm) {
        ContentValues v = new ContentValues();
        v.put("alarm_type", alarm.getAlarmType());
        v.put("alarm_clock", alarm.getAlarmClock());
        v.put("open_close", alarm.getOpen_close());
        DBHelper helper = new DBHelper(context);
        // On a clash with a unique column, CONFLICT_REPLACE deletes the clashing row and inserts
        // the new one. Without a clash it simply adds a row.
        helper.getWritableDatabase().insertWithOnConflict("alarm", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        helper.close();
    }

    /**
     * A null selection reads every alarm. Rows come back ordered by alarm_type, and the cursor and
     * helper are closed before the list is returned.
     */
    private List<Alarm> query(Context context, String selection, String[] args) {
        List<Alarm> list = new ArrayList<Alarm>();
        DBHelper helper = new DBHelper(context);
        Cursor c = helper.getWritableDatabase().query("alarm", null, selection, args, null, null, "alarm_type");
        while (c.moveToNext()) {
            Alarm a = new Alarm();
            a.setAlarmType(c.getInt(c.getColumnIndexOrThrow("alarm_type")));
            a.setAlarmClock(c.getString(c.getColumnIndexOrThrow("alarm_clock")));
            a.setOpen_close(c.getInt(c.getColumnIndexOrThrow("open_close")));
            list.add(a);
        }
        c.close();
        helper.close();
        return list;
    }
}
