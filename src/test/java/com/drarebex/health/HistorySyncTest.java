/*
 * Checks that a sync merges the records kept on a fat scale and on a cloud scale into storage,
 * skipping the one that matches a DeleteRecord. deletedEarlier writes such a record for the
 * current user, daysAgo and the cloud offsets place records in time, and sync opens the history
 * tab and taps its sync button. Each test ends by checking that MyApp.IsSyncing is false once the
 * looper has idled.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import standin.FakeScale;

/** The records a scale kept while the phone was away come in on "sync", save those the user deleted. */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {

    static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    /**
     * Writes the same kind of delete record the history tab's delete produces, for the current
     * user with the given day, weight and data type.
     */
    static void deletedEarlier(Date day, float kg, int type) {
        DeleteRecord d = new DeleteRecord();
        d.setUserId(MyApp.mUser.getId());
        d.setDataType(type);
        d.setSignDate(day);
        CountWeight w = new CountWeight();
        w.setKgWeight(kg, true);
        d.setWeight(w);
        DAOFactory.getDeleteRecordDAOInstance().insert(app(), d);
    }

    static void sync(TabActivity tab) {
        FamiliesTest.openTab(tab, R.id.his_layout);
        // The sync button belongs to the history tab, so that tab is opened first; idling then
        // lets the sync finish before the results are read.
        tab.findViewById(R.id.onSynch).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aFatScalesStoredRecordsAreMerged() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:51");
        scale[0].weigh(0f, 0xA0);
        deletedEarlier(daysAgo(2), 61.0f, 2);
        // Of the three stored records, the first has the deleted record's day and weight, and the
        // third differs in its second argument and weighs 80.5 kg; only the middle one, 61.5 kg
        // from a day ago, ends up saved.
        scale[0].store(FakeScale.storedFatRecord(daysAgo(2), 1, 1, 61.0f, 280, 510, 420, 38, 1880));
        scale[0].store(FakeScale.storedFatRecord(daysAgo(1), 1, 2, 61.5f, 282, 511, 421, 38, 1890));
        scale[0].store(FakeScale.storedFatRecord(daysAgo(1), 2, 3, 80.5f, 220, 560, 470, 40, 2100));
        sync(tab);
        List<UserRecord> records = MeasureTest.saved(2);
        assertEquals(1, records.size());
        assertEquals(61.5f, records.get(0).getWeight().getKgWeight(), 0.01f);
        // The dates are compared through MyApp.defaultDF, so only the formatted fields have to
        // agree, not the exact milliseconds.
        assertEquals(MyApp.defaultDF.format(daysAgo(1)), MyApp.defaultDF.format(records.get(0).getSignDate()));
        assertFalse(MyApp.IsSyncing);
    }

    @Test
    public void aCloudScalesStoredRecordsAreMerged() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "drarebex cloud", 8, "C0:11:22:33:44:52");
        scale[0].cloudWeigh(0f, false);
        // The deletion is placed 7200 seconds before now, truncated to whole seconds, at 61.0 kg,
        // pairing it with the first stored result, which carries 7200 as its last argument; only
        // the 61.5 kg result is saved.
        deletedEarlier(new Date(System.currentTimeMillis() / 1000 * 1000 - 7200 * 1000L), 61.0f, 8);
        scale[0].store(FakeScale.cloudResult("01", "0001", 61.0f, 0, 520, 0, 0, 0, 0, 7200));
        scale[0].store(FakeScale.cloudResult("01", "0001", 61.5f, 0, 515, 0, 0, 0, 0, 3600));
        sync(tab);
        List<UserRecord> records = MeasureTest.saved(8);
        assertEquals(1, records.size());
        assertEquals(61.5f, records.get(0).getWeight().getKgWeight(), 0.01f);
        assertFalse(MyApp.IsSyncing);
    }
}
