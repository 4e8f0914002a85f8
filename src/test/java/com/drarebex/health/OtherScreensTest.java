package com.drarebex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.Alarm;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import standin.FakeScale;
import standin.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the action of the bar at the index (0 is the home action). */
    static void tapAction(com.util.ActionBar.zdyActionBar bar, int index) {
        ViewGroup home = (ViewGroup) bar.getChildAt(0);
        ViewGroup actions = (ViewGroup) bar.getChildAt(2);
        (index == 0 ? home.getChildAt(0) : actions.getChildAt(index - 1)).performClick();
    }

    @Test
    public void eachExplanationShowsItsTopic() {
        int[] titles = {R.string.exBMI, R.string.exFat, R.string.exHydration, R.string.exMuscle, R.string.exBone, R.string.exBMR, R.string.exAMR};
        int[] texts = {R.string.exdetailBMI, R.string.exdetailFat1, R.string.exdetailHydration1, R.string.exdetailMuscle, R.string.exdetailBone, R.string.exdetailBMR, R.string.exdetailAMR};
        for (int topic = 1; topic <= 7; topic++) {
            ExplanationDetailActivity a = start(ExplanationDetailActivity.class,
                    new Intent(app, ExplanationDetailActivity.class).putExtra("Explanation", topic));
            assertEquals(app.getString(texts[topic - 1]), ((TextView) a.findViewById(R.id.tv1_exdetail)).getText().toString());
            ViewGroup bar = a.findViewById(R.id.actionbar2);
            assertEquals(app.getString(titles[topic - 1]), ((TextView) bar.getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyTitleIsRefused() throws Exception {
        try (FeedbackServer server = new FeedbackServer()) {
            FeedBackActivity a = start(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
            ((EditText) a.findViewById(R.id.et_content)).setText("The scale reads 0.2 kg high");
            a.findViewById(R.id.btn_submit).performClick();
            assertEquals(app.getString(R.string.please_theme), ShadowToast.getTextOfLatestToast());

            ((EditText) a.findViewById(R.id.et_theme)).setText("Accuracy");
            a.findViewById(R.id.btn_submit).performClick();
            for (int i = 0; i < 200 && server.received().isEmpty(); i++) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertEquals(1, server.received().size());
            assertEquals("Accuracy", server.received().get(0).get("title"));
            assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
            assertEquals("", ((EditText) a.findViewById(R.id.et_theme)).getText().toString());
        }
    }

    @Test
    public void aSavedRecordOpensItsReport() {
        UserInfo user = new UserInfo();
        user.setName("Ann");
        user.setSex(UserInfo.Female);
        user.getCountHeight().setCmHeight(165, 0);
        DAOFactory.getUserInfoDAOInstance().insert(app, user);
        MyApp.mUser = user;
        BleDevice device = new BleDevice();
        device.setDeviceType(2);
        MyApp.mDevice = device;
        UserRecord r = new UserRecord();
        r.setUserId(user.getId());
        r.setDataType(2);
        r.setSignDate(new Date());
        CountWeight w = new CountWeight();
        w.setKgWeight(60f, false);
        r.setWeight(w);
        r.setFatPercent(245);
        r.setBmi(22.0f);
        DAOFactory.getUserRecordDAOInstance().insert(app, r);
        UserRecord saved = DAOFactory.getUserRecordDAOInstance().queryByUser(app, user.getId(), 2).get(0);

        HisReportActivity a = start(HisReportActivity.class, new Intent(app, HisReportActivity.class).putExtra("UserRecord", saved));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.reportLayout).getVisibility());
        assertEquals("24.5%", ((TextView) a.findViewById(R.id.fatNum)).getText().toString().replace(" ", ""));
    }

    @Test
    public void theChosenCurvesAndUserChoiceAreStored() {
        SharedPreferences sp = app.getSharedPreferences("sp", Context.MODE_PRIVATE);
        CurveLimitActivity curves = start(CurveLimitActivity.class, new Intent(app, CurveLimitActivity.class));
        ((CheckBox) curves.findViewById(R.id.cbBone)).setChecked(false);
        assertFalse(sp.getBoolean("BoneCurve", true));
        assertFalse(MyApp.boneCurve);

        SensitivityActivity sensitivity = start(SensitivityActivity.class, new Intent(app, SensitivityActivity.class));
        ((Switch) sensitivity.findViewById(R.id.autoUser)).setChecked(true);
        ((RadioButton) sensitivity.findViewById(R.id.near3)).setChecked(true);
        assertTrue(sp.getBoolean("AutoUser", false));
        assertEquals(3f, sp.getFloat("NearWeight3", 0f), 0f);
    }

    @Test
    public void anAlarmIsWrittenToTheScaleAndSavedWhenAcknowledged() {
        FakeScale scale = new FakeScale("DRAREBEX BODY_A", "C0:11:22:33:44:66");
        BleDevice device = new BleDevice();
        device.setDeviceType(6);
        device.setDeviceAddress("C0:11:22:33:44:66");
        MyApp.mDevice = device;
        ShadowLooper.idleMainLooper();
        MyApp.mBluetoothLeService.initialize();
        MyApp.mBluetoothLeService.connect("C0:11:22:33:44:66");
        ShadowLooper.idleMainLooper();

        AlarmActivity a = start(AlarmActivity.class, new Intent(app, AlarmActivity.class).putExtra("AlarmType", 1));
        ((CheckBox) a.findViewById(R.id.monCheck)).setChecked(true);
        ((com.lee.wheel.widget.WheelView) a.findViewById(R.id.hour)).setSelection(7);
        ((com.lee.wheel.widget.WheelView) a.findViewById(R.id.minute)).setSelection(30);
        ShadowLooper.idleMainLooper();
        tapAction(a.findViewById(R.id.ab), 1);
        ShadowLooper.idleMainLooper();

        byte[] written = scale.written().get(scale.written().size() - 1);
        assertEquals(0x32, written[1]);
        assertEquals(7, written[2]);
        assertEquals(30, written[3]);
        assertEquals(0x02, written[5]);
        Alarm saved = DAOFactory.getAlarmDAOInstance().queryByAlarmType(app, 1);
        assertNotNull(saved);
        assertEquals("0-1-0-0-0-0-0-7-30-0", saved.getAlarmClock());
        assertEquals(app.getString(R.string.set_suc), ShadowToast.getTextOfLatestToast());
    }
}
