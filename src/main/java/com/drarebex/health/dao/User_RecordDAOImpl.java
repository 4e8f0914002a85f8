/*
 * Stores each measurement as one "user_record" row, with weight and height spread over a column
 * per unit. Every read goes through query, which always filters by user_id and dataType and adds
 * an optional extra condition. Dates are compared as text in df's pattern, whose text order equals
 * time order. Day ranges are built by dayStart and used as half-open intervals by between. Each
 * call opens its own DBHelper and closes it before returning.
 */
package com.drarebex.health.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarebex.health.dbconnect.DBHelper;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class User_RecordDAOImpl implements User_RecordDAO {

    /**
     * sign_date is stored as this text, which sorts in time order.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Writes a null birth date as SQL NULL. Sets the record's id from the new row id, which is -1
     * if the insert fails.
     */
    @Override
    public void insert(Context context, UserRecord r) {
        ContentValues v = new ContentValues();
        v.put("user_id", r.getUserId());
        // df keeps whole seconds only, so two records in the same second get the same sign_date
        // text. deleteByTime removes both.
        v.put("sign_date", df.format(r.getSignDate()));
        v.put("dataType", r.getDataType());
        v.put("kgweight", r.getWeight().getKgWeight());
        v.put("lbweight", r.getWeight().getLbWeight());
        v.put("stweight", r.getWeight().getStWeight());
        v.put("stlbweight", r.getWeight().getStlbWeight());
        v.put("bmi", r.getBmi());
        v.put("fatPercent", r.getFatPercent());
        v.put("bmr", r.getBmr());
        v.put("amr", r.getAmr());
        v.put("lbm", r.getLbm());
        v.put("visceral", r.getVisceral());
        v.put("proteinPercent", r.getProteinPercent());
        v.put("moisturePercent", r.getMoisturePercent());
        v.put("musclePercent", r.getMusclePercent());
        v.put("bonePercent", r.getBonePercent());
        v.put("proteinWeight", r.getProteinWeight());
        v.put("moistureWeight", r.getMoistureWeight());
        v.put("muscleWeight", r.getMuscleWeight());
        v.put("boneWeight", r.getBoneWeight());
        v.put("heartRate", r.getHeartRate());
        v.put("bodyAge", r.getBodyAge());
        v.put("healthGrade", r.getHealthGrade());
        v.put("name", r.getName());
        v.put("sex", r.getSex());
        v.put("birthdate", r.getBirthDate() == null ? null : df.format(r.getBirthDate()));
        v.put("height", r.getCountHeight().getHeight());
        v.put("cmheight", r.getCountHeight().getCmHeight());
        v.put("ftheight", r.getCountHeight().getFtHeight());
        v.put("inheight", r.getCountHeight().getInHeight());
        v.put("u_id", r.getU_id());
        DBHelper helper = new DBHelper(context);
        r.setId((int) helper.getWritableDatabase().insert("user_record", null, v));
        helper.close();
    }

    @Override
    public UserRecord queryNearByUserDate(Context context, int userId, int dataType, Date date) {
        // desc order with limit 1 picks the latest record at or before date. Ties in the same
        // second go to the higher id, through the ", id desc" that query adds.
        return first(query(context, "sign_date<=?", "sign_date desc", 1, userId, dataType, df.format(date)));
    }

    @Override
    public UserRecord queryNearByUserDate(Context context, int userId, int dataType, Date from, Date to) {
        // Both ends are included, compared to the second.
        return first(query(context, "sign_date>=? and sign_date<=?", "sign_date desc", 1, userId, dataType,
                df.format(from), df.format(to)));
    }

    @Override
    public UserRecord queryNearByUserDay(Context context, int userId, int dataType, Date date) {
        // The range runs from midnight to the next midnight, newest first, limit 1.
        return first(between(context, userId, dataType, dayStart(date, 0), dayStart(date, 1), "sign_date desc", 1));
    }

    @Override
    public List<UserRecord> queryRecordDate(Context context, int userId, int dataType, Date start, Date end) {
        // Ending at the midnight after end includes all of end's day. For example, start on day 3
        // at 14:00 and end on day 5 at 09:00 gives day 3 00:00:00 up to, but not including, day 6
        // 00:00:00.
        return between(context, userId, dataType, dayStart(start, 0), dayStart(end, 1), "sign_date", 0);
    }

    @Override
    public List<UserRecord> queryByUserSignDate(Context context, Date date, int userId, int dataType) {
        // Goes back to the first of the date's month at midnight. For example, day 17 at 15:30
        // becomes day 1 at 00:00:00.
        Calendar from = Calendar.getInstance();
        from.setTime(dayStart(date, 0));
        from.set(Calendar.DAY_OF_MONTH, 1);
        Calendar to = (Calendar) from.clone();
        // Calendar carries the month over into the next year, so a December date ends at the first
        // of January.
        to.add(Calendar.MONTH, 1);
        return between(context, userId, dataType, from.getTime(), to.getTime(), "sign_date desc", 0);
    }

    @Override
    public List<UserRecord> queryByUserSignDate2(Context context, Date date, int userId, int dataType) {
        return between(context, userId, dataType, dayStart(date, 0), dayStart(date, 1), "sign_date", 0);
    }

    @Override
    public List<UserRecord> queryRecentlyTimeBySignDate(Context context, Date date, int userId, int dataType) {
        // The window is (date minus 24 hours, date]: the start is left out and the end included.
        return query(context, "sign_date>? and sign_date<=?", "sign_date", 0, userId, dataType,
                df.format(new Date(date.getTime() - 24L * 3600 * 1000)), df.format(date));
    }

    @Override
    public List<UserRecord> queryRecentlyWeek(Context context, int userId, int dataType) {
        Date now = new Date();
        // From six days back to the midnight after today is seven whole days, today included.
        return between(context, userId, dataType, dayStart(now, -6), dayStart(now, 1), "sign_date", 0);
    }

    @Override
    public List<UserRecord> queryRecentlyMonth(Context context, int userId, int dataType) {
        return queryRecentlyMonthForDate(context, userId, dataType, new Date());
    }

    @Override
    public List<UserRecord> queryRecentlyYear(Context context, int userId, int dataType) {
        Calendar from = Calendar.getInstance();
        from.setTime(dayStart(new Date(), 0));
        from.set(Calendar.DAY_OF_MONTH, 1);
        // Eleven months before this month's first day makes twelve calendar months counting this
        // one, up to the end of today.
        from.add(Calendar.MONTH, -11);
        return between(context, userId, dataType, from.getTime(), dayStart(new Date(), 1), "sign_date", 0);
    }

    @Override
    public List<UserRecord> queryRecentlyMonthForDate(Context context, int userId, int dataType, Date date) {
        // From 30 days back to the midnight after the date's day is 31 whole days.
        return between(context, userId, dataType, dayStart(date, -30), dayStart(date, 1), "sign_date", 0);
    }

    @Override
    public List<UserRecord> queryIntervalMonth(Context context, int userId, int dataType) {
        List<UserRecord> list = new ArrayList<UserRecord>();
        String month = null;
        // Reads newest first, so the first record met in each month is that month's latest.
        // Same-month records come together, so comparing with the previous key is enough.
        for (UserRecord r : query(context, null, "sign_date desc", 0, userId, dataType)) {
            // The first seven characters of df's text are year and month, "yyyy-MM".
            String m = df.format(r.getSignDate()).substring(0, 7);
            if (!m.equals(month)) {
                // Inserting at the front turns the newest-first scan into a list oldest month
                // first.
                list.add(0, r);
                month = m;
            }
        }
        return list;
    }

    @Override
    public List<UserRecord> queryByUser(Context context, int userId, int dataType) {
        return query(context, null, "sign_date desc", 0, userId, dataType);
    }

    @Override
    public void deleteByTime(Context context, String signDate) {
        DBHelper helper = new DBHelper(context);
        // Matches sign_date text exactly, for any user and type. The argument must be in df's
        // pattern or nothing is deleted.
        helper.getWritableDatabase().delete("user_record", "sign_date=?", new String[]{signDate});
        helper.close();
    }

    /**
     * Midnight of the date's day moved by the given number of days.
     */
    private static Date dayStart(Date date, int days) {
        // Uses the default time zone, so midnight is local midnight. add on DAY_OF_MONTH carries
        // into other months: days = -6 on day 3 lands on the 27th or so of the month before.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private List<UserRecord> between(Context context, int userId, int dataType, Date from, Date until,
                                     String order, int limit) {
        // Half-open: from is included and until is not, so adjacent day ranges never share a
        // record.
        return query(context, "sign_date>=? and sign_date<?", order, limit, userId, dataType,
                df.format(from), df.format(until));
    }

    private static UserRecord first(List<UserRecord> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The user's records of the type that also meet the condition, whose places take the values.
     */
    private List<UserRecord> query(Context context, String condition, String order, int limit,
                                   int userId, int dataType, String... values) {
        // The first two arguments fill user_id and dataType. values fill the places of condition
        // in order, so their order must match the "?" marks in it.
        String[] args = new String[values.length + 2];
        args[0] = String.valueOf(userId);
        args[1] = String.valueOf(dataType);
        System.arraycopy(values, 0, args, 2, values.length);
        List<UserRecord> list = new ArrayList<UserRecord>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // order must not be null; every caller passes one. id is added as a tie-break in the same
        // direction. A limit of 0 means no limit.
        Cursor c = db.query("user_record", null,
                "user_id=? and dataType=?" + (condition == null ? "" : " and " + condition), args,
                null, null, order + ", id" + (order.endsWith("desc") ? " desc" : ""),
                limit > 0 ? String.valueOf(limit) : null);
        while (c.moveToNext()) {
            list.add(read(c));
        }
        c.close();
        helper.close();
        return list;
    }

    private UserRecord read(Cursor c) {
        UserRecord r = new UserRecord();
        r.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        r.setUserId(c.getInt(c.getColumnIndexOrThrow("user_id")));
        try {
            // A ParseException from either date is printed and reading goes on. A bad sign_date
            // also leaves the birth date unread, since both are in one try.
            r.setSignDate(c.getString(c.getColumnIndexOrThrow("sign_date")));
            String birth = c.getString(c.getColumnIndexOrThrow("birthdate"));
            if (birth != null) {
                r.setBirthDate(df.parse(birth));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        r.setDataType(c.getInt(c.getColumnIndexOrThrow("dataType")));
        // Weight is rebuilt from the four unit columns. stweight is an int, the others floats.
        CountWeight weight = new CountWeight();
        weight.setKgWeight(c.getFloat(c.getColumnIndexOrThrow("kgweight")));
        weight.setLbWeight(c.getFloat(c.getColumnIndexOrThrow("lbweight")));
        weight.setStWeight(c.getInt(c.getColumnIndexOrThrow("stweight")));
        weight.setStlbWeight(c.getFloat(c.getColumnIndexOrThrow("stlbweight")));
        r.setWeight(weight);
        r.setBmi(c.getFloat(c.getColumnIndexOrThrow("bmi")));
        r.setFatPercent(c.getFloat(c.getColumnIndexOrThrow("fatPercent")));
        r.setBmr(c.getInt(c.getColumnIndexOrThrow("bmr")));
        r.setAmr(c.getInt(c.getColumnIndexOrThrow("amr")));
        r.setLbm(c.getFloat(c.getColumnIndexOrThrow("lbm")));
        r.setVisceral(c.getFloat(c.getColumnIndexOrThrow("visceral")));
        r.setProteinPercent(c.getFloat(c.getColumnIndexOrThrow("proteinPercent")));
        r.setMoisturePercent(c.getFloat(c.getColumnIndexOrThrow("moisturePercent")));
        r.setMusclePercent(c.getFloat(c.getColumnIndexOrThrow("musclePercent")));
        r.setBonePercent(c.getFloat(c.getColumnIndexOrThrow("bonePercent")));
        r.setProteinWeight(c.getFloat(c.getColumnIndexOrThrow("proteinWeight")));
        r.setMoistureWeight(c.getFloat(c.getColumnIndexOrThrow("moistureWeight")));
        r.setMuscleWeight(c.getFloat(c.getColumnIndexOrThrow("muscleWeight")));
        r.setBoneWeight(c.getFloat(c.getColumnIndexOrThrow("boneWeight")));
        r.setHeartRate(c.getInt(c.getColumnIndexOrThrow("heartRate")));
        r.setBodyAge(c.getInt(c.getColumnIndexOrThrow("bodyAge")));
        r.setHealthGrade(c.getInt(c.getColumnIndexOrThrow("healthGrade")));
        r.setName(c.getString(c.getColumnIndexOrThrow("name")));
        r.setSex(c.getInt(c.getColumnIndexOrThrow("sex")));
        // Height is written into the CountHeight object the record already holds, instead of a new
        // one as for weight.
        r.getCountHeight().setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
        r.getCountHeight().setCmHeight(c.getInt(c.getColumnIndexOrThrow("cmheight")));
        r.getCountHeight().setFtHeight(c.getInt(c.getColumnIndexOrThrow("ftheight")));
        r.getCountHeight().setInHeight(c.getInt(c.getColumnIndexOrThrow("inheight")));
        r.setU_id(c.getString(c.getColumnIndexOrThrow("u_id")));
        return r;
    }
}
