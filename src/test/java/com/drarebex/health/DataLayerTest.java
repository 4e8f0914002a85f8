/*
 * Exercises the DAOs directly against the app's database. It covers users by id, near weight,
 * update and delete, and weight records by nearest date, day, week, month and interval month. It
 * also covers devices, alarms replaced per type and read as week modes, and deleted records kept
 * per user and type. at builds a time some days back at a given hour and minute with seconds
 * zeroed. save inserts a weight record with a fat value of 215.
 */
package com.drarebex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarebex.health.dao.AlarmDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.DeleteRecordDAO;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.Alarm;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final User_RecordDAO records = DAOFactory.getUserRecordDAOInstance();

    /**
     * Example: at(7, 23, 59) is seven days back at 23:59:00; the milliseconds keep their current
     * value.
     */
    private Date at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    private UserRecord save(int userId, int type, Date date, float kg) {
        UserRecord r = new UserRecord();
        r.setUserId(userId);
        r.setDataType(type);
        r.setSignDate(date);
        CountWeight w = new CountWeight();
        w.setKgWeight(kg, false);
        r.setWeight(w);
        r.setFatPercent(215);
        records.insert(context, r);
        return r;
    }

    @Test
    public void usersAreSavedFoundByWeightUpdatedAndDeleted() {
        User_InfoDAO users = DAOFactory.getUserInfoDAOInstance();
        UserInfo ann = new UserInfo();
        ann.setName("Ann \"A\"");
        ann.setSex(UserInfo.Female);
        ann.setCurrentWeight(60f);
        users.insert(context, ann);
        UserInfo newcomer = new UserInfo();
        newcomer.setName("New");
        users.insert(context, newcomer);
        UserInfo far = new UserInfo();
        far.setName("Far");
        far.setCurrentWeight(90f);
        users.insert(context, far);
        // Ids are assigned in insert order, one apart.
        assertTrue(ann.getId() > 0 && newcomer.getId() == ann.getId() + 1);

        UserInfo read = users.queryById(context, ann.getId());
        assertEquals("Ann \"A\"", read.getName());
        assertEquals(UserInfo.Female, read.getSex());
        // A user without a slot on the scale reads back as the text "null", as the screens test.
        assertEquals("null", read.getU_id());

        // Users without a weight always match; the others within the offset.
        List<UserInfo> near = users.queryByNearWeight(context, 61.5f, 2);
        // Searching at 61.5 kg with offset 2, Ann at 60 kg is 1.5 away and matches, Far at 90 kg
        // does not, and New matches, which makes two.
        assertEquals(2, near.size());

        read.setName("Anna");
        read.setU_id("3");
        users.update(context, read);
        assertEquals("Anna", users.queryById(context, ann.getId()).getName());
        assertEquals("3", users.queryById(context, ann.getId()).getU_id());

        users.deleteById(context, ann.getId());
        assertNull(users.queryById(context, ann.getId()));
        // After Ann is deleted, New and Far remain.
        assertEquals(2, users.queryAll(context).size());
    }

    @Test
    public void recordsAreFoundByDayWeekAndMonth() {
        // User 1 type 2 gets four records: seven days back at 23:59, six days back at midnight,
        // and today at 08:00 and 09:30. The type 3 record and the user 2 record at 10:00 must stay
        // out of every user 1 type 2 result.
        UserRecord old = save(1, 2, at(7, 23, 59), 70f);
        save(1, 2, at(6, 0, 0), 71f);
        save(1, 2, at(0, 8, 0), 72f);
        UserRecord latest = save(1, 2, at(0, 9, 30), 73f);
        save(1, 3, at(0, 10, 0), 90f);
        save(2, 2, at(0, 10, 0), 50f);

        // The latest user 1 type 2 record at or before today 23:59 is the 09:30 one at 73 kg.
        UserRecord near = records.queryNearByUserDate(context, 1, 2, at(0, 23, 59));
        assertEquals(73f, near.getWeight().getKgWeight(), 0.001f);
        assertEquals(215f, near.getFatPercent(), 0.001f);
        // Times are compared in whole seconds, so the store only needs to keep seconds.
        assertEquals(latest.getSignDate().getTime() / 1000, near.getSignDate().getTime() / 1000);
        assertEquals(70f, records.queryNearByUserDate(context, 1, 2, at(7, 23, 59)).getWeight().getKgWeight(), 0.001f);
        // No record lies thirty days back or earlier, so the result is null.
        assertNull(records.queryNearByUserDate(context, 1, 2, at(30, 0, 0)));
        // In the window from midnight to 09:00 today, the nearest record is the 08:00 one at 72
        // kg.
        assertEquals(72f, records.queryNearByUserDate(context, 1, 2, at(0, 0, 0), at(0, 9, 0))
                .getWeight().getKgWeight(), 0.001f);
        // No record falls on the day three days back, so the result is null.
        assertNull(records.queryNearByUserDay(context, 1, 2, at(3, 12, 0)));

        // Today's records come oldest first.
        List<UserRecord> today = records.queryByUserSignDate2(context, new Date(), 1, 2);
        assertEquals(2, today.size());
        assertEquals(72f, today.get(0).getWeight().getKgWeight(), 0.001f);
        assertEquals(2, records.queryRecordDate(context, 1, 2, new Date(), new Date()).size());

        // The week starts at midnight six days ago.
        List<UserRecord> week = records.queryRecentlyWeek(context, 1, 2);
        // Midnight six days back is inside the week, while seven days back at 23:59 is outside;
        // the month holds all four.
        assertEquals(3, week.size());
        assertEquals(4, records.queryRecentlyMonth(context, 1, 2).size());
        // This gives three, so the start is compared by day rather than by hour: the record at
        // midnight six days back counts although it is earlier than noon.
        assertEquals(3, records.queryRecordDate(context, 1, 2, at(6, 12, 0), new Date()).size());
        assertEquals(4, records.queryByUser(context, 1, 2).size());

        // The record to delete is matched by its sign date formatted with MyApp.defaultDF2; only
        // the oldest one goes, leaving three.
        records.deleteByTime(context, com.drarebex.health.application.MyApp.defaultDF2.format(old.getSignDate()));
        assertEquals(3, records.queryByUser(context, 1, 2).size());
    }

    @Test
    public void monthsGiveOneRecordEachAndTheMonthsRecords() {
        // Records: day 15 two months back at 60 kg, day 16 of that month at 61 kg, and day 16 of
        // this month at 62 kg.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.add(Calendar.MONTH, -2);
        save(1, 4, c.getTime(), 60f);
        c.add(Calendar.DAY_OF_MONTH, 1);
        save(1, 4, c.getTime(), 61f);
        c.add(Calendar.MONTH, 2);
        save(1, 4, c.getTime(), 62f);

        // Each month gives one record, the later one (61, not 60), with the oldest month first.
        List<UserRecord> months = records.queryIntervalMonth(context, 1, 4);
        assertEquals(2, months.size());
        assertEquals(61f, months.get(0).getWeight().getKgWeight(), 0.001f);
        assertEquals(62f, months.get(1).getWeight().getKgWeight(), 0.001f);
        // The first result's month returns both of its records, the later one at 61 kg first.
        List<UserRecord> month = records.queryByUserSignDate(context, months.get(0).getSignDate(), 1, 4);
        assertEquals(2, month.size());
        assertEquals(61f, month.get(0).getWeight().getKgWeight(), 0.001f);
    }

    @Test
    public void devicesGetTheirIdAndAreDeleted() {
        BleDevice d = new BleDevice();
        // A new device has id -1 until insert sets it from the database.
        assertEquals(-1, d.getId());
        d.setDeviceName("Fat scale");
        d.setDc(true);
        DAOFactory.getBleDeviceDAOInstance().insert(context, d);
        assertTrue(d.getId() > 0);
        BleDevice read = DAOFactory.getBleDeviceDAOInstance().queryById(context, d.getId());
        assertEquals("Fat scale", read.getDeviceName());
        assertTrue(read.isDC());
        List<BleDevice> all = DAOFactory.getBleDeviceDAOInstance().queryAll(context);
        // The list from queryAll accepts additions; the added device is not inserted.
        all.add(new BleDevice());
        DAOFactory.getBleDeviceDAOInstance().deleteById(context, d.getId());
        assertNull(DAOFactory.getBleDeviceDAOInstance().queryById(context, d.getId()));
    }

    @Test
    public void alarmsAreReplacedByTypeAndReadAsWeekModes() {
        AlarmDAO alarms = DAOFactory.getAlarmDAOInstance();
        assertNull(alarms.queryByAlarmType(context, 1));
        Alarm a = new Alarm();
        a.setAlarmType(1);
        a.setAlarmClock("1-0-0-0-0-0-1-7-30-2");
        a.setOpen_close(1);
        // replace keeps one alarm per type, so a second replace for type 1 still leaves one row.
        alarms.replace(context, a);
        // weekIf gives 1 for the first and seventh flags, 2 for the middle five, 3 for all seven,
        // and 4 for another mix, as the assertions below show.
        assertEquals(1, alarms.queryByAlarmType(context, 1).weekIf());
        a.setAlarmClock("0-1-1-1-1-1-0-7-30-2");
        alarms.replace(context, a);
        assertEquals(1, alarms.queryAll(context).size());
        assertEquals(2, alarms.queryByAlarmType(context, 1).weekIf());
        a.setAlarmClock("1-1-1-1-1-1-1-7-30-2");
        assertEquals(3, a.weekIf());
        a.setAlarmClock("0-1-0-0-0-0-1-7-30-2");
        assertEquals(4, a.weekIf());
        assertEquals(1, alarms.queryByAlarmType(context, 1).getOpen_close());
    }

    @Test
    public void deletedRecordsAreKeptPerUserAndType() throws Exception {
        DeleteRecordDAO deleted = DAOFactory.getDeleteRecordDAOInstance();
        DeleteRecord r = new DeleteRecord();
        r.setUserId(4);
        r.setDataType(2);
        r.setSignDate("2024-03-01 08:00:00");
        CountWeight w = new CountWeight();
        w.setKgWeight(65f, false);
        r.setWeight(w);
        // insert reports success as a boolean. The sign date is given as text in defaultDF2's form
        // and reads back the same.
        assertTrue(deleted.insert(context, r));
        List<DeleteRecord> list = deleted.queryByUserId(context, 4, 2);
        assertEquals(1, list.size());
        assertEquals("2024-03-01 08:00:00", com.drarebex.health.application.MyApp.defaultDF2.format(list.get(0).getSignDate()));
        // The same user with another data type finds nothing.
        assertFalse(deleted.queryByUserId(context, 4, 8).size() > 0);
    }
}
