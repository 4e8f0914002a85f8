/*
 * Checks the report, curve and history tabs of TabActivity after readings exist, binding a
 * FakeScale and opening the main screen through MeasureTest.measuring. openTab clicks a tab
 * button, idles the main looper and returns the view of the visible fragment placed in
 * tab_content, while text and slice read a TextView and a private int field of a pie view.
 * Readings come either through the FakeScale or as UserRecords inserted directly, and the tests
 * then compare what the tabs show with what storage holds.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.CurveChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import standin.FakeScale;

/** The report, curves and history tabs of the scale families, over records the scales gave. */
@RunWith(RobolectricTestRunner.class)
public class FamiliesTest {

    /** The view of the tab shown in the home screen. */
    static View shownTab(TabActivity tab) {
        // Several fragments can be attached at once; only a visible one whose view is a direct
        // child of tab_content counts, and the first such fragment wins.
        for (Fragment f : tab.getFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().getParent() == tab.findViewById(R.id.tab_content)) {
                return f.getView();
            }
        }
        // Failing here keeps a missing tab from surfacing later as a null view in findViewById.
        throw new AssertionError("no tab shown");
    }

    static View openTab(TabActivity tab, int layoutId) {
        tab.findViewById(layoutId).performClick();
        // Idling runs the work the click queued, so the new tab's fragment is in place before
        // shownTab looks for it.
        ShadowLooper.idleMainLooper();
        return shownTab(tab);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A slice of a composition pie, in degrees. */
    static int slice(View pie, String name) throws ReflectiveOperationException {
        // getDeclaredField only finds fields declared on the view's own class, not inherited ones,
        // and setAccessible is needed because the field is private.
        java.lang.reflect.Field f = pie.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(pie);
    }

    @Test
    public void eachFamilysReportShowsItsLastRecord() throws Exception {
        // A one-slot array lets measuring hand back the scale it binds, which the test then drives
        // through scale[0].
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:41");
        scale[0].measureFat(62.4f, 285, 512, 420, 38, 60, 160, 1900);
        View report = openTab(tab, R.id.report_layout);
        assertEquals(View.VISIBLE, report.findViewById(R.id.reportLayout).getVisibility());
        // Both values come from the single measureFat reading above, shown as a percentage and in
        // kilograms.
        assertEquals("28.5%", text(report, R.id.fatNum));
        assertEquals("62.4kg", text(report, R.id.weightNum));
        assertEquals(178, slice(report.findViewById(R.id.bodyCompositionView), "bodyWater"));
        assertEquals(13, slice(report.findViewById(R.id.bodyCompositionView), "bone"));
    }

    @Test
    public void theWeightFamilysReportAndCurves() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX BODY", 5, "C0:11:22:33:44:42");
        // Before any reading, the report tab shows its nonReport layout instead of the report.
        View empty = openTab(tab, R.id.report_layout);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nonReport).getVisibility());
        openTab(tab, R.id.home_layout);
        // The two weighings are taken while the home tab is shown.
        scale[0].weigh(41.2f, 0xA0);
        scale[0].weigh(62.4f, 0xAA);
        View report = openTab(tab, R.id.report_layout);
        assertEquals(View.VISIBLE, report.findViewById(R.id.reportLayout).getVisibility());
        // The first saved record of type 5 holds the later weighing, 62.4 kg.
        assertEquals(62.4f, MeasureTest.saved(5).get(0).getWeight().getKgWeight(), 0.01f);
        View curves = openTab(tab, R.id.curve_layout);
        assertNotNull(curves.findViewById(R.id.viewPager));
    }

    @Test
    public void aWeeksCurvesAndTheChosenOnes() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:43");
        // Inserts one record a day for the past seven days, oldest first, each also moved a minute
        // back so that even today's record lies before now; the weight is 60 plus the days back,
        // so six days ago gives 66 kg and today 60 kg.
        for (int day = 6; day >= 0; day--) {
            UserRecord r = new UserRecord();
            r.setUserId(MyApp.mUser.getId());
            r.setDataType(2);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -day);
            c.add(Calendar.MINUTE, -1);
            r.setSignDate(c.getTime());
            CountWeight w = new CountWeight();
            w.setKgWeight(60f + day, true);
            r.setWeight(w);
            r.setFatPercent(250 + day);
            r.setBmi(22f);
            DAOFactory.getUserRecordDAOInstance().insert(app(), r);
        }
        View curves = openTab(tab, R.id.curve_layout);
        curves.findViewById(R.id.curveWeek).performClick();
        ShadowLooper.idleMainLooper();
        CurveChartView weight = curves.findViewById(R.id.curve1);
        // Seven points for the week, with Data[0] at 66.0 and Data[6] at 60.0, so the curve runs
        // from the oldest day to today.
        assertEquals(7, weight.Data.length);
        assertEquals("66.0", weight.Data[0]);
        assertEquals("60.0", weight.Data[6]);

        // "+" chooses the curves shown.
        tab.findViewById(R.id.onAdd).performClick();
        CurveLimitActivity limit = next(tab, CurveLimitActivity.class);
        ((CheckBox) limit.findViewById(R.id.cbFat)).setChecked(false);
        // The curve tab is left for history and then reopened, so it is built again after the fat
        // box was unchecked; curve4 is hidden while curve1 stays visible.
        limit.finish();
        tab.findViewById(R.id.his_layout).performClick();
        View again = openTab(tab, R.id.curve_layout);
        assertEquals(View.GONE, again.findViewById(R.id.curve4).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.curve1).getVisibility());
    }

    @Test
    public void theHistoryListsTheMonthDeletesAndOpensAReport() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:44");
        scale[0].measureFat(62.4f, 285, 512, 420, 38, 60, 160, 1900);
        scale[0].weigh(0f, 0xA0);
        // Waits over a second so the two readings fall in different seconds, and the month list
        // below then holds two rows.
        Thread.sleep(1100);
        scale[0].measureFat(61.8f, 280, 515, 421, 38, 60, 160, 1900);
        View his = openTab(tab, R.id.his_layout);
        // Confirming the picker fills lv_his with the current month's records.
        his.findViewById(R.id.galleryConfirm).performClick();
        ListView list = his.findViewById(R.id.lv_his);
        assertEquals(2, list.getAdapter().getCount());

        tab.findViewById(R.id.onDelete).performClick();
        // The row is built fresh from the adapter so it reflects delete mode, which shows each
        // row's delete button.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.hisDelete).getVisibility());
        row.findViewById(R.id.hisDelete).performClick();
        ShadowLooper.idleMainLooper();
        // The deletion removes one saved record of type 2 and also writes one delete record for
        // this user and type, which is the kind of record HistorySyncTest relies on during sync.
        assertEquals(1, MeasureTest.saved(2).size());
        assertEquals(1, DAOFactory.getDeleteRecordDAOInstance().queryByUserId(app(), MyApp.mUser.getId(), 2).size());

        list.getAdapter().getView(0, null, list).performClick();
        HisReportActivity report = next(tab, HisReportActivity.class);
        // The remaining row reports 28.5%, the first reading, so the deleted row 0 was the later
        // 61.8 kg reading and the list puts the newest reading first.
        assertEquals("28.5%", text(report.getWindow().getDecorView(), R.id.fatNum));
        assertFalse(report.isFinishing());
        report = AppRun.recreate(report);
        // Recreating the report activity must leave one fragment, not add a second one.
        assertEquals(1, report.getFragmentManager().getFragments().size());
    }
}
