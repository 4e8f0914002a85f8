/*
 * Follows the first scan once a user exists. The @Before seeds Ann and the preferences that route
 * the splash screen to ScanActivity, and each test makes FakeScales advertise and weigh. The tests
 * cover skipping when nothing is heard, binding the nearer of two scales, and sending a fat scale
 * on to SetUidActivity instead of BindStatusActivity.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static com.drarebex.health.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import activity.BindStatusActivity;
import activity.ScanActivity;
import standin.FakeScale;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void aFirstUserExists() {
        AppRun.phone();
        AppRun.grantLocation();
        UserInfo user = new UserInfo();
        user.setName("Ann");
        user.setSex(UserInfo.Female);
        user.setU_id("1");
        user.getCountHeight().setCmHeight(165, 0);
        DAOFactory.getUserInfoDAOInstance().insert(app(), user);
        sp().edit().putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).putInt("DefaultUserid", user.getId()).commit();
        // MyApp.mUser is set directly, since no restart loads it here.
        MyApp.mUser = user;
    }

    static ScanActivity scanScreen() {
        return next(start(SplashActivity.class), ScanActivity.class);
    }

    /**
     * Advances the main looper's clock one second per step, for the given number of steps.
     */
    static void scanFor(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    static void heard(FakeScale scale, int rssi) throws InterruptedException {
        scale.advertise(rssi, new byte[]{0x01, 0x02});
        // settle gives the advertisement time to reach the app's scan.
        AppRun.settle(100);
    }

    @Test
    public void withNoScaleTheUserMaySkip() {
        ScanActivity scan = scanScreen();
        assertEquals(View.GONE, scan.findViewById(R.id.tvSkip).getVisibility());
        // The skip and retry links are hidden at first and appear after 11 seconds with no scale
        // heard.
        scanFor(11);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.tvSkip).getVisibility());
        assertEquals(View.VISIBLE, scan.findViewById(R.id.tvTry).getVisibility());
        scan.findViewById(R.id.tvSkip).performClick();
        next(scan, TabActivity.class);
        // Skipping leaves a device of type 0 as MyApp.mDevice.
        assertEquals(0, MyApp.mDevice.getDeviceType());
    }

    @Test
    public void theStrongestScaleIsBoundOnAStableWeight() throws Exception {
        FakeScale far = new FakeScale("DRAREBEX BODY", "C0:11:22:33:44:01");
        FakeScale near = new FakeScale("DRAREBEX BODY", "C0:11:22:33:44:02");
        ScanActivity scan = scanScreen();
        // −60 dBm is a stronger signal than −80 dBm, so near is connected after two seconds of
        // scanning and far is not.
        heard(far, -80);
        heard(near, -60);
        scanFor(2);
        assertTrue(near.isConnected());
        assertTrue(!far.isConnected());

        near.weigh(61.5f, 0xA0);
        // The 0xA0 reading is shown on the scan screen.
        assertEquals("61.5kg", ((TextView) scan.findViewById(R.id.tvWeight)).getText().toString());
        near.weigh(61.5f, 0xAA);
        // After the 0xAA reading, the default device id points at near's row, stored with type 5.
        BleDevice bound = DAOFactory.getBleDeviceDAOInstance().queryById(app(), sp().getInt("DefaultDeviceid", -1));
        assertEquals("C0:11:22:33:44:02", bound.getDeviceAddress());
        assertEquals(5, bound.getDeviceType());
        BindStatusActivity status = next(scan, BindStatusActivity.class);
        // One second on, the bind status screen moves on to TabActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        next(status, TabActivity.class);
    }

    @Test
    public void aFatScaleGoesOnToTheUsersPlaces() throws Exception {
        FakeScale fat = new FakeScale("DRAREBEX FAT", "C0:11:22:33:44:03");
        ScanActivity scan = scanScreen();
        heard(fat, -70);
        scanFor(11);
        assertTrue(fat.isConnected());
        fat.weigh(70f, 0xAA);
        // A name with FAT is stored as type 2, and this scale goes to SetUidActivity rather than
        // BindStatusActivity.
        assertEquals(2, DAOFactory.getBleDeviceDAOInstance().queryById(app(), sp().getInt("DefaultDeviceid", -1)).getDeviceType());
        next(scan, SetUidActivity.class);
    }
}
