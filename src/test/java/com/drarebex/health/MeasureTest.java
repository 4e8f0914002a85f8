/*
 * Drives each kind of bound scale through a full measurement and checks what reaches the screen,
 * the database and the share intent. measuring seeds one user and one device of the chosen type,
 * writes the preferences that send the splash screen straight to TabActivity, restarts the app and
 * has the scale advertise so it is found. Each test then calls the FakeScale's measuring methods
 * and reads the records back through saved, which filters by the current user and the device type.
 * shared taps the share button and unwraps the intent handed to Android's chooser.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static com.drarebex.health.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import standin.FakeScale;

@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    /** Ann, 30, 165 cm, target 60 kg, and a bound scale of the type in reach; the app started and connected. */
    static TabActivity measuring(FakeScale[] scale, String name, int type, String address) throws Exception {
        AppRun.phone();
        AppRun.grantLocation();
        UserInfo ann = new UserInfo();
        ann.setName("Ann");
        ann.setSex(UserInfo.Female);
        ann.setU_id("1");
        Calendar birth = Calendar.getInstance();
        // The birth date is counted back from now, so Ann is 30 whenever the suite runs.
        birth.add(Calendar.YEAR, -30);
        ann.setBirthDate(birth.getTime());
        ann.getCountHeight().setCmHeight(165, 0);
        CountWeight target = new CountWeight();
        target.setKgWeight(60f, true);
        ann.setTargetWeight(target);
        ann.setLifeMode(2);
        DAOFactory.getUserInfoDAOInstance().insert(app(), ann);
        // The array is an out-parameter: slot 0 receives the new scale, so the caller gets both
        // the scale and the returned tab.
        scale[0] = new FakeScale(name, address);
        BleDevice d = new BleDevice();
        d.setDeviceName(name);
        d.setDeviceType(type);
        d.setDeviceAddress(address);
        DAOFactory.getBleDeviceDAOInstance().insert(app(), d);
        // These four keys route SplashActivity past MainActivity, AddUserActivity and
        // ScanActivity, as StartTest shows step by step. The two ids must be the ones the inserts
        // above just assigned.
        sp().edit().putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).putInt("DefaultUserid", ann.getId())
                .putInt("DefaultDeviceid", d.getId()).commit();
        // The restart makes MyApp reload the user and device from the preferences just written.
        AppRun.restart();
        TabActivity tab = next(start(SplashActivity.class), TabActivity.class);
        // A plain two-byte payload, unlike advertisedReading, only lets the app find the bound
        // address.
        scale[0].advertise(-60, new byte[]{0x01, 0x02});
        // For type 9 the connection is checked on the app's BluetoothLeService rather than on the
        // FakeScale, since that type's readings arrive by advertisement.
        assertTrue(type == 9 ? MyApp.mBluetoothLeService.isConnect() : scale[0].isConnected());
        return tab;
    }

    /**
     * When several records exist the newest comes first: the advertising test finds its later 63.0
     * kg reading at index 0.
     */
    static List<UserRecord> saved(int type) {
        return DAOFactory.getUserRecordDAOInstance().queryByUser(app(), MyApp.mUser.getId(), type);
    }

    @Test
    public void aWeightScaleShowsTheWeightAndSavesTheRecord() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = measuring(scale, "DRAREBEX BODY", 5, "C0:11:22:33:44:31");
        // The 0xA0 frames only feed the screen. The record count is checked after the 0xAA frame,
        // and it is exactly one.
        scale[0].weigh(41.2f, 0xA0);
        scale[0].weigh(62.4f, 0xA0);
        // 62.4 kg at 165 cm is normal weight, and 62.4 − 60.0 = 2.4 kg above the 60 kg target.
        assertEquals("Normal weight. Target 60.0kg, 2.4 kg above it", ((TextView) tab.findViewById(R.id.bmiReport)).getText().toString());
        scale[0].weigh(62.4f, 0xAA);
        List<UserRecord> records = saved(5);
        assertEquals(1, records.size());
        assertEquals(62.4f, records.get(0).getWeight().getKgWeight(), 0.01f);
        // BMI is 62.4 / 1.65² = 62.4 / 2.7225 ≈ 22.92, inside the 0.05 tolerance of 22.9.
        assertEquals(22.9f, records.get(0).getBmi(), 0.05f);
        assertEquals(app().getString(R.string.saveRecord), ShadowToast.getTextOfLatestToast());
        // The user's stored current weight is updated too, read back through the DAO rather than
        // from MyApp.mUser.
        assertEquals(62.4f, DAOFactory.getUserInfoDAOInstance().queryById(app(), MyApp.mUser.getId()).getCurrentWeight(), 0.01f);
    }

    @Test
    public void aFatScaleSavesTheBodyCompositionItMeasured() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:32");
        // Body values are passed and stored in tenths: 285 is saved as 285 and shown as 28.5%.
        scale[0].measureFat(62.4f, 285, 512, 420, 38, 60, 160, 1900);
        List<UserRecord> records = saved(2);
        assertEquals(1, records.size());
        UserRecord r = records.get(0);
        assertEquals(62.4f, r.getWeight().getKgWeight(), 0.01f);
        assertEquals(285f, r.getFatPercent(), 0.01f);
        assertEquals(512f, r.getMoisturePercent(), 0.01f);
        assertEquals(420f, r.getMusclePercent(), 0.01f);
        assertEquals(38f, r.getBonePercent(), 0.01f);
        assertEquals(60f, r.getVisceral(), 0.01f);
        // The record carries the place of the user it was measured for, Ann's "1".
        assertEquals("1", r.getU_id());
        assertTrue(r.getBmr() > 0);
        assertEquals("28.5%", ((TextView) tab.findViewById(R.id.fatNum)).getText().toString());
    }

    @Test
    public void aCloudScalesImpedanceGivesTheBodyComposition() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = measuring(scale, "drarebex cloud", 8, "C0:11:22:33:44:33");
        // Only the weight and an impedance of 520 are sent, so the app computes the rest. The
        // bounds accept any fat from 4.0% to 75.0% in tenths rather than one exact figure.
        scale[0].measureCloud(62.4f, 520);
        List<UserRecord> records = saved(8);
        assertEquals(1, records.size());
        UserRecord r = records.get(0);
        assertEquals(62.4f, r.getWeight().getKgWeight(), 0.01f);
        assertTrue(r.getFatPercent() > 40 && r.getFatPercent() < 750);
        assertTrue(r.getMoisturePercent() > 0 && r.getMusclePercent() > 0 && r.getBonePercent() > 0);
        assertTrue(r.getBmr() > 0 && r.getVisceral() > 0);
        // Locale.ENGLISH gives the expected text a '.' decimal point whatever the default locale.
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.1f%%", r.getFatPercent() / 10f),
                ((TextView) tab.findViewById(R.id.fatNum)).getText().toString());
    }

    @Test
    public void anAdvertisingScalesReadingIsSavedAndAnImpossibleFatAsked() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        measuring(scale, "IF_B7", 9, "C0:11:22:33:44:34");
        // Each reading of this scale comes inside an advertisement, here 62.4 kg with impedance
        // 520.
        scale[0].advertise(-60, FakeScale.advertisedReading(62.4f, 520, true));
        List<UserRecord> records = saved(9);
        assertEquals(1, records.size());
        assertEquals(62.4f, records.get(0).getWeight().getKgWeight(), 0.01f);
        assertTrue(records.get(0).getFatPercent() > 40);

        // A fat reading at the edge of the possible is kept only when the user says it is right.
        scale[0].advertise(-60, FakeScale.advertisedReading(63.0f, 5, true));
        // The second reading, fat input 5, is not saved at once. A popup asks instead, and the
        // count stays at 1 until btn_normal is clicked.
        PopupWindow asked = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        assertTrue(asked.isShowing());
        assertEquals(1, saved(9).size());
        asked.getContentView().findViewById(R.id.btn_normal).performClick();
        // Idling the main looper lets the confirmed save finish before the count.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(2, saved(9).size());
        // Index 0 now holds the 63.0 kg reading, so the newest record is listed first.
        assertEquals(63.0f, saved(9).get(0).getWeight().getKgWeight(), 0.01f);
    }

    @Test
    public void theHeartRateScaleShowsTheHeartRateAndItsScreen() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = measuring(scale, "DRAREBEX Heart", 3, "C0:11:22:33:44:35");
        // The frames given to afterUser carry the values the record must hold: the 1350 in the
        // 0xD0 frame becomes the BMR, and heartFrame(72) becomes the heart rate.
        scale[0].afterUser(FakeScale.frame(0xA5, 624, 1376, 0x10), FakeScale.frame(0xA5, 285, 512, 0xB0),
                FakeScale.frame(0xA5, 60, 319, 0xB1), FakeScale.frame(0xA5, 0, 160, 0xB2),
                FakeScale.frame(0xA5, 420, 0x2600, 0xC0), FakeScale.frame(0xA5, 1350, 0, 0xD0), FakeScale.heartFrame(72));
        // The record count is checked only after the 0x1A frame, and it is one.
        scale[0].weigh(62.4f, 0x10);
        scale[0].weigh(62.4f, 0x1A);
        List<UserRecord> records = saved(3);
        assertEquals(1, records.size());
        assertEquals(72, records.get(0).getHeartRate());
        assertEquals(1350, records.get(0).getBmr());
        assertEquals("72bpm", ((TextView) tab.findViewById(R.id.heartNum)).getText().toString());
        // The share intent is checked on the home tab here and again on the report tab below, so
        // both screens hand over a PNG.
        assertEquals("image/png", shared(tab).getType());

        android.view.View report = FamiliesTest.openTab(tab, R.id.report_layout);
        assertEquals("72bpm", FamiliesTest.text(report, R.id.heartNum));
        assertEquals("28.5%", FamiliesTest.text(report, R.id.fatNum));
        assertEquals("image/png", shared(tab).getType());
        FamiliesTest.openTab(tab, R.id.home_layout);
        // Back on the home tab, the heart button opens HeartRateActivity, whose label has a space
        // before bpm, unlike the tab's "72bpm".
        tab.findViewById(R.id.onHeart).performClick();
        HeartRateActivity heart = next(tab, HeartRateActivity.class);
        assertEquals("72 bpm", ((TextView) heart.findViewById(R.id.heartNum)).getText().toString());
    }

    @Test
    public void theBodyCompositionScaleSavesItsPartsWeights() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = measuring(scale, "DRAREBEX FAT PRO", 4, "C0:11:22:33:44:36");
        // This scale's frames are built with decimalFrame. The expected values match the numbers
        // placed in them: 285 in 0xB0 as fat, 28 and 85 in 0xB3 as body age and health grade, and
        // 423 in 0xC0 as muscle weight.
        scale[0].afterUser(FakeScale.frame(0xA5, 624, 1376, 0x10), FakeScale.decimalFrame(285, 0, 0xB0),
                FakeScale.decimalFrame(6, 319, 0xB1), FakeScale.decimalFrame(446, 99, 0xB2),
                FakeScale.decimalFrame(28, 85, 0xB3), FakeScale.decimalFrame(423, 2600, 0xC0), FakeScale.decimalFrame(1350, 0, 0xD0));
        scale[0].weigh(62.4f, 0x10);
        scale[0].weigh(62.4f, 0x1A);
        List<UserRecord> records = saved(4);
        assertEquals(1, records.size());
        UserRecord r = records.get(0);
        assertEquals(285f, r.getFatPercent(), 0.01f);
        assertEquals(423f, r.getMuscleWeight(), 0.01f);
        assertEquals(26f, r.getBoneWeight(), 0.01f);
        assertEquals(28, r.getBodyAge());
        assertEquals(85, r.getHealthGrade());
        assertEquals("85", ((TextView) tab.findViewById(R.id.healthGrade)).getText().toString());
        // The AMR label is the record's own value with KCAL appended, so this checks the display,
        // not the computation.
        assertEquals(r.getAmr() + "KCAL", ((TextView) tab.findViewById(R.id.amrNum)).getText().toString());
        android.view.View report = FamiliesTest.openTab(tab, R.id.report_layout);
        assertEquals(android.view.View.VISIBLE, report.findViewById(R.id.reportLayout).getVisibility());
        assertEquals("62.4kg", FamiliesTest.text(report, R.id.weightNum));
        assertEquals("28.5%", FamiliesTest.text(report, R.id.fatNum));
        assertEquals(102, FamiliesTest.slice(report.findViewById(R.id.bodyPercentageView), "bodyFat"));
    }

    @Test
    public void theShareButtonHandsAPictureOfTheScreenToAndroid() throws Exception {
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = measuring(scale, "DRAREBEX BODY", 5, "C0:11:22:33:44:37");
        // One 0xAA frame is enough here, since only the shared picture is checked.
        scale[0].weigh(62.4f, 0xAA);
        android.content.Intent send = shared(tab);
        assertEquals("image/png", send.getType());
        android.net.Uri picture = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        // The picture is read back through the content resolver from the EXTRA_STREAM uri. Its
        // width must equal the tab content view's width.
        android.graphics.Bitmap shown = android.graphics.BitmapFactory.decodeStream(app().getContentResolver().openInputStream(picture));
        assertEquals(tab.findViewById(R.id.tab_content).getWidth(), shown.getWidth());
    }

    /** The share button tapped: what the app hands to Android's chooser. */
    static android.content.Intent shared(TabActivity tab) {
        // getNextStartedActivity takes the started intent off Robolectric's queue, so every call
        // clicks share again instead of reusing an earlier intent.
        tab.findViewById(R.id.onShare).performClick();
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(tab).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual share intent travels inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
    }
}
