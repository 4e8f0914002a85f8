/*
 * Sets a weekend alarm on a type 6 scale reached through the measuring setup. It then checks the
 * frame written to the fake scale, the success toast and the alarm stored as alarm type 1. Finally
 * it checks how the menu shows the alarm, and that switching it off keeps its time.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.Alarm;
import com.lee.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.FakeScale;

/** The alarms of the scale with a clock (type 6): set, written to the scale, saved once it answers. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    @Test
    public void aWeekendAlarmIsWrittenSavedAndSwitchedOff() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        // measuring connects a fake scale advertising as DRAREBEX BODY_A with device type 6 at
        // this address, and leaves it in scale[0].
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX BODY_A", 6, "C0:11:22:33:44:81");
        MenuScreensTest.menu(tab, R.id.alarmBtn);
        tab.findViewById(R.id.alarmBtn2).performClick();
        AlarmActivity alarm = next(tab, AlarmActivity.class);
        ((CheckBox) alarm.findViewById(R.id.satCheck)).setChecked(true);
        ((CheckBox) alarm.findViewById(R.id.sunCheck)).setChecked(true);
        ((WheelView) alarm.findViewById(R.id.hour)).setSelection(7);
        ((WheelView) alarm.findViewById(R.id.minute)).setSelection(30);
        ((WheelView) alarm.findViewById(R.id.music)).setSelection(3);
        ShadowLooper.idleMainLooper();
        // Action 1 saves the alarm, which writes a frame to the scale.
        AppRun.tapAction(alarm.findViewById(R.id.ab), 1);

        List<byte[]> written = scale[0].written();
        byte[] sent = written.get(written.size() - 1);
        // The last frame written carries command byte 0x32, then hour 7, minute 30 and music 3 in
        // bytes 2 to 4, then the bytes that follow from the weekend choice.
        assertEquals(0x32, sent[1]);
        assertEquals(7, sent[2]);
        assertEquals(30, sent[3]);
        assertEquals(3, sent[4]);
        assertEquals(0x41, sent[5]);
        assertEquals(1, sent[6]);
        assertEquals(app().getString(R.string.set_suc), ShadowToast.getTextOfLatestToast());
        // The stored clock string is seven day flags followed by hour, minute and music; only the
        // first and seventh flags are set for the two weekend boxes.
        assertEquals("1-0-0-0-0-0-1-7-30-3", DAOFactory.getAlarmDAOInstance().queryByAlarmType(app(), 1).getAlarmClock());

        alarm.finish();
        // Pausing and resuming the tab makes it read the stored alarm again and show 7:30 and
        // Weekends.
        AppRun.back(tab);
        assertEquals("7:30", ((TextView) tab.findViewById(R.id.time2)).getText().toString());
        assertEquals(app().getString(R.string.Weekends), ((TextView) tab.findViewById(R.id.daySet2)).getText().toString());
        CheckBox on = tab.findViewById(R.id.checkBox2);
        assertTrue(on.isChecked());
        // Clicking the checkbox switches the alarm off: open_close becomes 0 while the clock
        // string is kept.
        on.performClick();
        Alarm off = DAOFactory.getAlarmDAOInstance().queryByAlarmType(app(), 1);
        assertEquals(0, off.getOpen_close());
        assertEquals("1-0-0-0-0-0-1-7-30-3", off.getAlarmClock());
        assertTrue(tab.findViewById(R.id.alarmBtn2).isShown());
    }
}
