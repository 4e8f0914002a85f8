package com.drarebex.health.dao;

import android.content.Context;

import com.drarebex.health.entity.UserRecord;

import java.util.Date;
import java.util.List;

/**
 * A user's measurements by device type (dataType). Lists come oldest first unless said otherwise, and
 * are empty, never null, when nothing matches.
 */
public interface User_RecordDAO {
    void insert(Context context, UserRecord record);

    /** The latest record at or before the date, or null. */
    UserRecord queryNearByUserDate(Context context, int userId, int dataType, Date date);

    /** The latest record from one date to the other, both included, or null. */
    UserRecord queryNearByUserDate(Context context, int userId, int dataType, Date from, Date to);

    /** The latest record on the date's day, or null. */
    UserRecord queryNearByUserDay(Context context, int userId, int dataType, Date date);

    /** The records from the first date's day to the last date's day. */
    List<UserRecord> queryRecordDate(Context context, int userId, int dataType, Date start, Date end);

    /** The records of the date's month, newest first. */
    List<UserRecord> queryByUserSignDate(Context context, Date date, int userId, int dataType);

    /** The records of the date's day. */
    List<UserRecord> queryByUserSignDate2(Context context, Date date, int userId, int dataType);

    /** The records of the 24 hours up to the date. */
    List<UserRecord> queryRecentlyTimeBySignDate(Context context, Date date, int userId, int dataType);

    /** The records of the last 7 days, today included. */
    List<UserRecord> queryRecentlyWeek(Context context, int userId, int dataType);

    /** The records of the last 31 days, today included. */
    List<UserRecord> queryRecentlyMonth(Context context, int userId, int dataType);

    /** The records of the last 12 months, this one included. */
    List<UserRecord> queryRecentlyYear(Context context, int userId, int dataType);

    /** The records of the 31 days up to the date's day. */
    List<UserRecord> queryRecentlyMonthForDate(Context context, int userId, int dataType, Date date);

    /** The latest record of each month that has one. */
    List<UserRecord> queryIntervalMonth(Context context, int userId, int dataType);

    /** All of the user's records, newest first. */
    List<UserRecord> queryByUser(Context context, int userId, int dataType);

    void deleteByTime(Context context, String signDate);
}
