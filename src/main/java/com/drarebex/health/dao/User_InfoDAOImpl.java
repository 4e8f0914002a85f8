/*
 * Maps user_info rows to UserInfo objects and back. Queries fill a list or a single object through
 * SetInfo, while update and insert write every column as a double-quoted literal built with
 * MyMessageFormat and escapeSql. Each method opens its own DBHelper and closes it before
 * returning. Dates go through the shared df pattern on both write and read, so text stored by
 * update or insert parses back in SetInfo. insert also copies the id SQLite assigned back into the
 * passed UserInfo, so callers can use it right after the call.
 */
package com.drarebex.health.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.utils.MyMessageFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用户信息接口的实现类
 */
public class User_InfoDAOImpl implements User_InfoDAO {
    /**
     * Write and read pattern for birthdate and duedate; Locale.ENGLISH keeps the text independent
     * of the device locale.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public List queryAll(Context context) {

        // Raw list whose elements are UserInfo objects.
        List list = new ArrayList();
        DBHelper userHelp = new DBHelper(context);
        Cursor cursor = userHelp.rawQuery("select * from user_info");

        // With no rows the cursor is already after the last one, so the loop is skipped and an
        // empty list comes back.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            UserInfo info = new UserInfo();
            SetInfo(info, cursor);
            list.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        userHelp.close();

        return list;
    }

    @Override
    public UserInfo queryById(Context context, int userId) {

        DBHelper mydb = new DBHelper(context);
        Cursor cursor = mydb.rawQuery(MyMessageFormat.myFormat(
                "select * from user_info"
                        + " where [user_id]=\"{0}\"", String.valueOf(userId)));

        UserInfo info = null;

        // Returns null when no row matches; only the first matching row is read.
        if (cursor.moveToFirst()) {
            info = new UserInfo();
            SetInfo(info, cursor);

        }
        cursor.close();
        mydb.close();

        return info;
    }

    /**
     * 根据体重来查找用户
     */
    @Override
    public List queryByNearWeight(Context context, float myWeight, int weightOffset) {
        List list = new ArrayList();

        DBHelper userHelp = new DBHelper(context);
        // Keeps users whose currweight is 0 and users within the offset of myWeight. Locale.CHINA
        // formats with a dot separator and one decimal. For example, myWeight 62.34 and offset 5
        // give abs([currweight]-62.3)<5, which keeps 60.0 and 67.0 but drops 57.2.
        String query = MyMessageFormat.myFormat(
                "select * from user_info"
                        + " where currweight=0 or abs([currweight]-{0})<{1} ",
                String.format(Locale.CHINA, "%.1f", myWeight),
                String.valueOf(weightOffset));
        // Logs the full SQL text at debug level.
        Log.d("queryByNearWeight", "queryByNearWeight: " + query);
        Cursor cursor = userHelp.rawQuery(query);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            UserInfo info = new UserInfo();
            SetInfo(info, cursor);
            list.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        userHelp.close();

        return list;
    }

    /**
     * 转义字符串中的双引号，避免破坏SQL语句
     */
    private static String escapeSql(String value) {
        // Doubles double quotes so the value stays within its "..." literal: a"b becomes a""b;
        // null stays null.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    @Override
    public void update(Context context, UserInfo info) {

        DBHelper mydb = new DBHelper(context);

        // Placeholder {0} is the user id used in the where clause, and {1} to {17} fill the set
        // list in the order of the arguments below, so adding a column means renumbering both. A
        // null birth or due date is written as an empty string. getCountHeight() and
        // getTargetWeight() must return non-null objects.
        mydb.execSQL(MyMessageFormat
                .myFormat(
                        "update  user_info set "
                                + "[head_icon]=\"{1}\",[name]=\"{2}\","
                                + "[sex]=\"{3}\",[birthdate]=\"{4}\""
                                + ",[height]=\"{5}\",[cmheight]=\"{6}\""
                                + ",[ftheight]=\"{7}\","
                                + "[inheight]=\"{8}\",[kgweight]=\"{9}\","
                                + "[lbweight]=\"{10}\""
                                + ",[stweight]=\"{11}\","
                                + "[stlbweight]=\"{12}\","
                                + "[currweight]=\"{13}\",[unittype]=\"{14}\""
                                + ",[lifemode]=\"{15}\","
                                + "[duedate]=\"{16}\",[u_id]=\"{17}\""
                                + "where [user_id]=\"{0}\"",
                        String.valueOf(info.getId()), escapeSql(info.getHeadIcon()),
                        escapeSql(info.getName()), String.valueOf(info.getSex()),
                        info.getBirthDate() == null ? "" : df.format(info.getBirthDate()),
                        String.valueOf(info.getCountHeight().getHeight()),
                        String.valueOf(info.getCountHeight().getCmHeight()),
                        String.valueOf(info.getCountHeight().getFtHeight()),
                        String.valueOf(info.getCountHeight().getInHeight()),
                        String.valueOf(info.getTargetWeight().getKgWeight()),
                        String.valueOf(info.getTargetWeight().getLbWeight()),
                        String.valueOf(info.getTargetWeight().getStWeight()),
                        String.valueOf(info.getTargetWeight().getStlbWeight()),
                        String.valueOf(info.getCurrentWeight()),
                        String.valueOf(info.getUnitType()),
                        String.valueOf(info.getLifeMode()),
                        info.getDueDate() == null ? "" : df.format(info
                                .getDueDate()), escapeSql(info.getU_id())));
        mydb.close();


    }

    @Override
    public void insert(Context context, UserInfo info) {
        DBHelper mydb = new DBHelper(context);
        // user_id is left out of the column list so SQLite assigns it. Placeholders {0} to {16}
        // follow the argument order. Null dates are passed as null here, not as the empty string
        // update uses.
        mydb.execSQL(MyMessageFormat.myFormat(
                "Insert Into user_info("
                        + "[head_icon],[name],"
                        + "[sex],[birthdate],[height],[cmheight],"
                        + "[ftheight],[inheight],[kgweight],"
                        + "[lbweight],[stweight],[stlbweight],"
                        + "[currweight],[unittype],[lifemode],"
                        + "[duedate],[u_id]" + " ) values "
                        + "(\"{0}\",\"{1}\",\"{2}\",\"{3}\","
                        + "\"{4}\",\"{5}\",\"{6}\",\"{7}\","
                        + "\"{8}\",\"{9}\",\"{10}\",\"{11}\","
                        + "\"{12}\",\"{13}\",\"{14}\",\"{15}\","
                        + "\"{16}\"" + ");", escapeSql(info.getHeadIcon()),
                escapeSql(info.getName()), String.valueOf(info.getSex()),
                info.getBirthDate() == null ? null : df.format(info
                        .getBirthDate()),
                String.valueOf(info.getCountHeight().getHeight()),
                String.valueOf(info.getCountHeight().getCmHeight()),
                String.valueOf(info.getCountHeight().getFtHeight()),
                String.valueOf(info.getCountHeight().getInHeight()),
                String.valueOf(info.getTargetWeight().getKgWeight()),
                String.valueOf(info.getTargetWeight().getLbWeight()),
                String.valueOf(info.getTargetWeight().getStWeight()),
                String.valueOf(info.getTargetWeight().getStlbWeight()),
                String.valueOf(info.getCurrentWeight()),
                String.valueOf(info.getUnitType()),
                String.valueOf(info.getLifeMode()), info.getDueDate() == null ? null
                        : df.format(info.getDueDate()),
                escapeSql(info.getU_id())));
        // 从自增序列表中取回新插入用户的id
        Cursor c = mydb.rawQuery("SELECT * from SQLITE_SEQUENCE; ");
        // sqlite_sequence has one row per AUTOINCREMENT table, with the table name in column 0 and
        // the highest id issued in column 1. The loop copies the user_info value into info, and it
        // reads this on the same connection right after the insert.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Rows for other tables in the sequence table are skipped.
            if (c.getString(0).equals("user_info")) {
                info.setId(c.getInt(1));
            }
            c.moveToNext();
        }
        c.close();
        mydb.close();
    }

    @Override
    public void deleteAll(Context context) {
        DBHelper recordHelp = new DBHelper(context);
        // Removes every user row; other tables are untouched.
        recordHelp.execSQL("delete from user_info");
        recordHelp.close();
    }

    @Override
    public void deleteById(Context context, int userId) {
        DBHelper recordHelp = new DBHelper(context);
        // user_id is the column that SetInfo maps to the UserInfo id.
        recordHelp.execSQL(MyMessageFormat.myFormat(
                "delete from user_info where [user_id]=\"{0}\"",
                String.valueOf(userId)));
        recordHelp.close();

    }

    /**
     * 把查询到的值，赋值给实体类
     */
    private void SetInfo(UserInfo info, Cursor cursor) {
        // The user_id column becomes the entity id, which update later sends back as {0}.
        info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        info.setHeadIcon(cursor.getString(cursor.getColumnIndexOrThrow("head_icon")));
        info.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        info.setSex(cursor.getInt(cursor.getColumnIndexOrThrow("sex")));
        try {
            // A birthdate that does not match df is printed and not set, and the remaining columns
            // are still read.
            info.setBirthDate(df.parse(cursor.getString(cursor.getColumnIndexOrThrow("birthdate"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Writes into the holders returned by getCountHeight and getTargetWeight, so UserInfo must
        // supply them non-null.
        info.getCountHeight().setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
        info.getCountHeight().setCmHeight(cursor.getInt(cursor.getColumnIndexOrThrow("cmheight")));
        info.getCountHeight().setFtHeight(cursor.getInt(cursor.getColumnIndexOrThrow("ftheight")));
        info.getCountHeight().setInHeight(cursor.getInt(cursor.getColumnIndexOrThrow("inheight")));
        info.getTargetWeight().setKgWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("kgweight")));
        info.getTargetWeight().setLbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("lbweight")));
        info.getTargetWeight().setStWeight(cursor.getInt(cursor.getColumnIndexOrThrow("stweight")));
        info.getTargetWeight().setStlbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("stlbweight")));
        info.setCurrentWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("currweight")));
        info.setUnitType(cursor.getInt(cursor.getColumnIndexOrThrow("unittype")));
        info.setLifeMode(cursor.getInt(cursor.getColumnIndexOrThrow("lifemode")));
        info.setU_id(cursor.getString(cursor.getColumnIndexOrThrow("u_id")));
        // Read last, so a failed duedate parse cannot keep any other field from being set.
        try {
            info.setDueDate(df.parse(cursor.getString(cursor.getColumnIndexOrThrow("duedate"))));
        } catch (ParseException e) {
            // 预产期可为空，解析失败时忽略
        }
    }

}
