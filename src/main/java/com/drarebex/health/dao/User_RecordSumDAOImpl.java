/*
 * Converts one row of a per-user summary query into a UserRecordSum. The row carries a row count,
 * the sign hour and month, the user id, a sign date stored as text in the df pattern, and one
 * summed value per body measurement. SetInfo reads by column name, so the query must alias its
 * sums exactly as named here, such as kgWeightSum or bmiSum.
 */
package com.drarebex.health.dao;

import android.database.Cursor;

import com.drarebex.health.entity.UserRecordSum;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class User_RecordSumDAOImpl implements User_RecordSumDAO {

    /**
     * Locale.ENGLISH keeps parsing independent of the device locale.
     */
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * 把查询到的值，赋值给实体类
     */
    private void SetInfo(UserRecordSum info, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks the alias, so
        // every column below is required.
        info.setCountNum(cursor.getInt(cursor
                .getColumnIndexOrThrow("countNum")));
        info.setSignhour(cursor.getInt(cursor.getColumnIndexOrThrow("signhour")));
        info.setSignmonth(cursor.getInt(cursor.getColumnIndexOrThrow("signmonth")));
        info.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
        try {
            // A sign_date text not in the df pattern is printed and skipped, and the sums after it
            // are still copied.
            info.setSignDate(df.parse(cursor.getString(cursor.getColumnIndexOrThrow("sign_date"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        info.setKgweightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("kgWeightSum")));
        info.setLbweightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("lbWeightSum")));
        info.setBmiSum(cursor.getFloat(cursor.getColumnIndexOrThrow("bmiSum")));
        info.setFatPercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("fatPercentSum")));
        // bmrSum is read as an int, dropping any fraction; the other sums are floats.
        info.setBmrSum(cursor.getInt(cursor.getColumnIndexOrThrow("bmrSum")));
        info.setLbmSum(cursor.getFloat(cursor.getColumnIndexOrThrow("lbmSum")));
        info.setVisceralSum(cursor.getFloat(cursor.getColumnIndexOrThrow("visceralSum")));
        info.setProteinPercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("proteinPercentSum")));
        info.setMoisturePercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("moisturePercentSum")));
        info.setMusclePercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("musclePercentSum")));
        info.setBonePercentSum(cursor.getFloat(cursor.getColumnIndexOrThrow("bonePercentSum")));
        info.setProteinWeightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("proteinWeightSum")));
        info.setMoistureWeightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("moistureWeightSum")));
        info.setMuscleWeightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("muscleWeightSum")));
        info.setBoneWeightSum(cursor.getFloat(cursor.getColumnIndexOrThrow("boneWeightSum")));

    }

}
