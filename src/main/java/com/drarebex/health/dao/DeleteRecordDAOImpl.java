/*
 * Reads, adds and removes rows of the delete_record table, each row holding a user id, sign date,
 * data type, u_id and one weight in four units. Every method opens its own DBHelper and closes it
 * before returning, so no connection outlives a call. SQL text is built by filling numbered
 * placeholders through MyMessageFormat, and SetInfo turns each cursor row into a DeleteRecord. The
 * df pattern used by insert fixes the text layout of sign_date.
 */
package com.drarebex.health.dao;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.utils.MyMessageFormat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeleteRecordDAOImpl implements DeleteRecordDAO {

    /**
     * Pattern that insert uses to write sign_date; Locale.ENGLISH keeps the output independent of
     * the device locale.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Override
    public List<DeleteRecord> queryByUserId(Context context, int userId, int dataType) {
        List<DeleteRecord> list = new ArrayList<DeleteRecord>();

        DBHelper recordHelp = new DBHelper(context);
        // Filters on both user_id and dataType, with the newest id first.
        Cursor cursor = recordHelp.rawQuery(MyMessageFormat.myFormat(
                "select * from delete_record where [user_id]=\"{0}\" and [dataType]=\"{1}\"order by id desc",
                String.valueOf(userId), String.valueOf(dataType)));

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DeleteRecord recordInfo = new DeleteRecord();
            SetInfo(recordInfo, cursor);
            list.add(recordInfo);
            cursor.moveToNext();
        }
        // The cursor is closed before its helper.
        cursor.close();
        recordHelp.close();

        return list;
    }

    /**
     * 把查询到的值，赋值给实体类
     */
    private void SetInfo(DeleteRecord info, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing from
        // the query result.
        info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
        info.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        // setSignDate is declared to throw ParseException; a failure is printed, and the rest of
        // the row is still copied.
        try {
            info.setSignDate(cursor.getString(cursor.getColumnIndexOrThrow("sign_date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        info.setDataType(cursor.getInt(cursor.getColumnIndexOrThrow("dataType")));
        info.setU_id(cursor.getString(cursor.getColumnIndexOrThrow("u_id")));
        // The four weight columns go into a fresh CountWeight; stweight is read as an int and the
        // others as floats.
        CountWeight kgWeight = new CountWeight();
        kgWeight.setKgWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("kgweight")));
        kgWeight.setLbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("lbweight")));
        kgWeight.setStWeight(cursor.getInt(cursor.getColumnIndexOrThrow("stweight")));
        kgWeight.setStlbWeight(cursor.getFloat(cursor.getColumnIndexOrThrow("stlbweight")));
        info.setWeight(kgWeight);
    }

    /**
     * 转义字符串中的双引号，避免破坏SQL语句
     */
    private static String escapeSql(String value) {
        // Doubles each double quote so a value inside a "..." literal stays one literal, e.g. a"b
        // becomes a""b; null passes through as null.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    @Override
    public boolean insert(Context context, DeleteRecord info) {
        DBHelper recordHelp = new DBHelper(context);
        // user_id fills {0}, sign_date {1} and so on, so the argument order must match the
        // placeholders. String.valueOf turns a null u_id into the text null before escaping.
        // info.getWeight() must be non-null.
        recordHelp.execSQL(MyMessageFormat.myFormat(
                "Insert Into delete_record([user_id],[sign_date],"
                        + "[dataType],[u_id],[kgweight],[lbweight],[stweight],[stlbweight]) values "
                        + "(\"{0}\",\"{1}\",\"{2}\",\"{3}\",\"{4}\",\"{5}\",\"{6}\",\"{7}\")",
                String.valueOf(info.getUserId()), df.format(info.getSignDate()),
                String.valueOf(info.getDataType()), escapeSql(String.valueOf(info.getU_id())),
                String.valueOf(info.getWeight().getKgWeight()),
                String.valueOf(info.getWeight().getLbWeight()),
                String.valueOf(info.getWeight().getStWeight()),
                String.valueOf(info.getWeight().getStlbWeight())));
        recordHelp.close();
        // Always returns true.
        return true;
    }

    @Override
    public void deleteById(Activity context, int userId) {
        DBHelper recordHelp = new DBHelper(context);
        // Removes every row for this user id, whatever its data type.
        recordHelp.execSQL(MyMessageFormat.myFormat("delete from delete_record where [user_id]=\"{0}\"",
                String.valueOf(userId)));
        recordHelp.close();
    }

    @Override
    public void deleteAll(Activity context) {
        DBHelper recordHelp = new DBHelper(context);
        // Empties the whole table.
        recordHelp.execSQL("delete from delete_record");
        recordHelp.close();

    }

}
