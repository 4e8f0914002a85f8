/*
 * Reads and writes HealthSport records in the "data" table through one writable SQLite connection
 * opened by DBOpenHelper. getInstance lazily creates a shared instance whose constructor opens
 * that connection. Each query method maps cursor rows to HealthSport objects using the same
 * column-to-argument order. Dates are stored as text in yyyyMMddHHmm form, and the range queries
 * compare them after casting to integer. saveData does an insert-or-update keyed on user and date,
 * and the delete and close methods act on the same connection.
 */
package drarebex.blelib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import drarebex.blelib.model.HealthSport;
import drarebex.blelib.utils.LOG;

public class DBTools {
    public static DBTools dbTools = null;

    /**
     * Any Context passed after the first call is ignored, because the instance already exists and
     * the Context is used only by the constructor.
     */
    public static DBTools getInstance(Context context){
        if (dbTools ==null){
            dbTools= new DBTools(context);
        }
        return dbTools;
    }

    private SQLiteDatabase db;
    private DBOpenHelper myDBOpenHelper;

    public DBTools(Context context) {

        myDBOpenHelper = new DBOpenHelper(context);// 创建数据库
        // Opening for writing runs DBOpenHelper.onCreate or onUpgrade on first use, so the table
        // exists before any query here.
        db = myDBOpenHelper.getWritableDatabase(); //修改，增加，删除，需要写
    }


    /**
     * Month is 1-based and is shifted for Calendar. Adding 24 hours reaches the next midnight and
     * rolls over month and year ends, so start and end bound one calendar day as yyyyMMddHHmm
     * strings.
     */
    public ArrayList<HealthSport> selectData(String userId, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month -1, day, 0,0,0);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        String start = simpleDateFormat.format(calendar.getTime());
        calendar.add(Calendar.HOUR_OF_DAY, 24);
        String end = simpleDateFormat.format(calendar.getTime());

        // Start is exclusive and end is inclusive, so a reading stamped exactly at midnight counts
        // toward the day that just ended.
        String sql = "select * from data WHERE user_id=? and cast(date as int) > ? " +
                "and  cast(date as int) <= ?";
        Cursor cursor = db.rawQuery(
                sql, new String[]{String.valueOf(userId), start, end});

        ArrayList<HealthSport> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            HealthSport healthSport = new HealthSport(cursor.getString
                    (cursor.getColumnIndex("date")),cursor.getInt(cursor.getColumnIndex("step"))
                    ,cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getInt(cursor.getColumnIndex("heart_value"))
                    ,cursor.getInt(cursor.getColumnIndex("resting_heart_value")),
                    cursor.getInt(cursor.getColumnIndex("systolic_value")),
                    cursor.getInt(cursor.getColumnIndex("diastolic_value")),
                    cursor.getInt(cursor.getColumnIndex("sleep_move")));
            list.add(healthSport);
        }
        cursor.close();

        // The query has no ORDER BY, so the rows are put in order here with
        // HealthSport.comparator.
        Collections.sort(list,HealthSport.comparator);
        return list;
    }

    /**
     * SQLite ignores the length in CHAR(2), so the inner cast keeps the whole date text before the
     * integer cast. Both bounds are inclusive, and the list is left unsorted.
     */
    public ArrayList<HealthSport> selectDataTime(String userId, String startTime , String EndTime) {
        String sql = "SELECT * FROM data WHERE cast(cast(date AS CHAR(2)) as int )>=  ?" +
                " and  cast(cast(date AS CHAR(2)) as int )<=  ? and user_id=?";
        LOG.e("SQL", sql);
        Cursor cursor = db.rawQuery(
                sql,
                new String[]{String.valueOf(startTime), String.valueOf(EndTime), String.valueOf(userId)});

        ArrayList<HealthSport> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            HealthSport healthSport = new HealthSport(cursor.getString
                    (cursor.getColumnIndex("date")),cursor.getInt(cursor.getColumnIndex("step"))
                    ,cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getInt(cursor.getColumnIndex("heart_value"))
                    ,cursor.getInt(cursor.getColumnIndex("resting_heart_value")),
                    cursor.getInt(cursor.getColumnIndex("systolic_value")),
                    cursor.getInt(cursor.getColumnIndex("diastolic_value")),
                    cursor.getInt(cursor.getColumnIndex("sleep_move")));
            list.add(healthSport);
        }
        cursor.close();
        return list;
    }

    /**
     * Sorts the user's rows by date text ascending and takes the last one; for fixed-width
     * yyyyMMddHHmm text this is the newest reading. Returns null when the user has no rows.
     */
    public HealthSport selectLastData(String userId){
        Cursor cursor = db.query("data", null, "user_id = ? ",
                new String[]{userId}, null, null, "date");
        HealthSport healthSport = null;
        if (cursor.moveToLast()){
            healthSport = new HealthSport(cursor.getString
                    (cursor.getColumnIndex("date")),cursor.getInt(cursor.getColumnIndex("step"))
                    ,cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getInt(cursor.getColumnIndex("heart_value"))
                    ,cursor.getInt(cursor.getColumnIndex("resting_heart_value")),
                    cursor.getInt(cursor.getColumnIndex("systolic_value")),
                    cursor.getInt(cursor.getColumnIndex("diastolic_value")),
                    cursor.getInt(cursor.getColumnIndex("sleep_move")));
        }
        cursor.close();
        return healthSport;
    }

    /**
     * Returns every row for the user in no defined order, or an empty list when there are none.
     */
    public ArrayList<HealthSport> selectAllData(String userId){
        Cursor cursor = db.query("data", null, "user_id = ? ",
                new String[]{userId}, null, null, null);

        ArrayList<HealthSport> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            HealthSport healthSport = new HealthSport(cursor.getString
                    (cursor.getColumnIndex("date")),cursor.getInt(cursor.getColumnIndex("step"))
                    ,cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getInt(cursor.getColumnIndex("heart_value"))
                    ,cursor.getInt(cursor.getColumnIndex("resting_heart_value")),
                    cursor.getInt(cursor.getColumnIndex("systolic_value")),
                    cursor.getInt(cursor.getColumnIndex("diastolic_value")),
                    cursor.getInt(cursor.getColumnIndex("sleep_move")));

            list.add(healthSport);
        }
        cursor.close();
        return list;
    }

    /**
     * Looks up a row with the same date and user, then updates it or inserts a new one. Returns
     * true only when a row changed or a new row id was produced.
     */
    public boolean saveData(String userId,HealthSport healthSport) {
        Cursor cursor = db.query("data", new String[]{"date", "user_id"}, "date = ? and user_id = ? ",
                new String[]{healthSport.getDate(),userId}, null, null, null);

        ContentValues values = new ContentValues();
        values.put("user_id",userId);
        values.put("date",healthSport.getDate());
        // A negative value marks a field as absent, and the field is left out: on update the
        // stored column keeps its old value, and on insert it stays NULL. For example, a reading
        // with step -1 and heart value 72 changes only heart_value.
        if (healthSport.getStep() >= 0)
            values.put("step",healthSport.getStep());
        if (healthSport.getType()>=0)
            values.put("type",healthSport.getType());
        if (healthSport.getHeartValue()>=0)
            values.put("heart_value", healthSport.getHeartValue());
        if (healthSport.getRestingHeartValue()>=0)
            values.put("resting_heart_value",healthSport.getRestingHeartValue());
        if (healthSport.getSystolicValue()>=0)
            values.put("systolic_value",healthSport.getSystolicValue());
        if (healthSport.getDiatolicValue()>=0)
            values.put("diastolic_value",healthSport.getDiatolicValue());
        if (healthSport.getSleepMove()>=0)
            values.put("sleep_move",healthSport.getSleepMove());

        // Stays 0 if update or insert throws, so the method returns false; the -1 that insert
        // returns on failure also gives false.
        long result = 0;
        try {
            if (cursor != null && cursor.getCount()> 0){
                // Returns the number of rows changed, which is at most 1 because of the unique
                // index on user and date.
                result = db.update("data", values, "date = ? and user_id = ? ", new String[]{healthSport.getDate(),userId});
            }else{
                result = db.insert("data", null, values);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return result > 0;
    }

    /**
     * Matches the stored date text exactly, so the date must be given in the same form it was
     * saved in.
     */
    public void deleteData(String userId,String date) {
        db.delete("data", "date = ? and user_id = ? ",
                new String[]{date,userId});
    }

    public void deleteAllData() {
        db.delete("data", null, null);
    }

    /**
     * The name is joined into the SQL text as given; IF EXISTS makes a missing table a no-op.
     */
    public void droptable(String str){
        db.execSQL("DROP TABLE IF EXISTS "+str);
    }

    /**
     * Closes the shared connection, but getInstance keeps returning this same object afterward.
     */
    public void close(){
        db.close();
    }

    public List<HealthSport> getHealthSport(String userId,int year,int month,int day) {
        // Queries this object's database.
        return selectData(userId,year, month, day);
    }
}
