/*
 * Checks how the current user is chosen on the home tab: by tapping the title and picking from the
 * gallery list, by shaking the phone to open that list, or, with automatic choice on, by a stable
 * advertised weight close to a user's stored weight. bob stores a second user, and pick clicks a
 * gallery entry by name. Each test gets its fake scale and tab from MeasureTest.measuring.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.relative.ExpandableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Calendar;
import java.util.List;

import standin.FakeScale;

/** The user being weighed: picked by hand from the home title's list, or by the weight itself. */
@RunWith(RobolectricTestRunner.class)
public class ChooseUserTest {

    /**
     * Bob is stored in slot "2" with a birth date forty years back and the given current weight;
     * the update writes those back.
     */
    static UserInfo bob(float currentWeight) {
        UserInfo bob = ScalePlacesTest.user("Bob", UserInfo.Male, "2");
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -40);
        bob.setBirthDate(birth.getTime());
        bob.setCurrentWeight(currentWeight);
        DAOFactory.getUserInfoDAOInstance().update(app(), bob);
        return bob;
    }

    /**
     * Clicks every entry whose name matches, then idles once so the selection's work reaches the
     * main thread.
     */
    static void pick(TabActivity tab, String name) {
        AdapterView<?> gallery = tab.findViewById(R.id.galleryListView);
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            if (name.equals(((UserInfo) gallery.getAdapter().getItem(i)).getName())) {
                gallery.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theTitleOpensTheUsersAndThePickedProfileGoesToTheScale() throws Exception {
        // Cat is made through ScalePlacesTest.user and deleted at once, so she is not in the
        // gallery.
        DAOFactory.getUserInfoDAOInstance().deleteById(app(), ScalePlacesTest.user("Cat", UserInfo.Female, "3").getId());
        bob(0);
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:61");
        tab.findViewById(R.id.titlebar).performClick();
        assertTrue(((ExpandableLayout) tab.findViewById(R.id.expandLayout)).isExpand());
        AdapterView<?> gallery = tab.findViewById(R.id.galleryListView);
        assertEquals("Ann", ((UserInfo) gallery.getSelectedItem()).getName());
        // The frame count before picking shows that picking Bob writes a new frame.
        int before = scale[0].written().size();
        pick(tab, "Bob");
        assertEquals("Bob", MyApp.mUser.getName());
        assertEquals("Bob", ((TextView) tab.findViewById(R.id.userNameTV)).getText().toString());
        List<byte[]> written = scale[0].written();
        byte[] profile = written.get(written.size() - 1);
        assertTrue(written.size() > before);
        // The new frame has 0x10 in byte 1 and Bob's slot 2 in the low seven bits of byte 2; the
        // top bit of that byte is not compared.
        assertEquals(0x10, profile[1] & 0xFF);
        assertEquals(2, profile[2] & 0x7F);
        // The next fat reading from the scale is saved with its weight of 80.2 kg.
        scale[0].measureFat(80.2f, 215, 560, 450, 40, 90, 170, 2200);
        assertEquals(80.2f, MeasureTest.saved(2).get(0).getWeight().getKgWeight(), 0.01f);
    }

    @Test
    public void shakingThePhoneOpensTheUsers() throws Exception {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "DRAREBEX FAT", 2, "C0:11:22:33:44:62");
        // Two accelerometer readings 40 apart on x, sent 100 ms apart, count as a shake and expand
        // the user list.
        float[][] readings = {{0, 0, 9.8f}, {40, 0, 9.8f}};
        for (float[] values : readings) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), values).build());
            Thread.sleep(100);
        }
        assertTrue(((ExpandableLayout) tab.findViewById(R.id.expandLayout)).isExpand());
    }

    @Test
    public void aStableWeightPicksTheUserNearestToIt() throws Exception {
        // Bob weighs 80 kg and Ann is set to 61 kg. The sensitivity screen turns on automatic
        // choice with a 3 kg window, stored as NearWeight3 = 3.
        bob(80f);
        FakeScale[] scale = new FakeScale[1];
        TabActivity tab = MeasureTest.measuring(scale, "IF_B7", 9, "C0:11:22:33:44:63");
        MyApp.mUser.setCurrentWeight(61f);
        DAOFactory.getUserInfoDAOInstance().update(app(), MyApp.mUser);
        SensitivityActivity sensitivity = MenuScreensTest.settings(tab, R.id.sensitivityBtn, SensitivityActivity.class);
        ((android.widget.Switch) sensitivity.findViewById(R.id.autoUser)).setChecked(true);
        ((android.widget.RadioButton) sensitivity.findViewById(R.id.near3)).setChecked(true);
        assertEquals(3f, sp().getFloat("NearWeight3", 0f), 0f);
        sensitivity.finish();
        AppRun.back(tab);
        // A reading of 79.6 kg not marked stable leaves Ann chosen. The same reading marked stable
        // picks Bob, 0.4 kg away and inside the 3 kg window, while Ann is 18.6 kg away.
        scale[0].advertise(-60, FakeScale.advertisedReading(79.6f, 520, false));
        assertEquals("Ann", MyApp.mUser.getName());
        scale[0].advertise(-60, FakeScale.advertisedReading(79.6f, 520, true));
        assertEquals("Bob", MyApp.mUser.getName());
        assertEquals("Bob", ((TextView) tab.findViewById(R.id.userNameTV)).getText().toString());
    }
}
