/*
 * Checks how SplashActivity chooses the first screen from the stored state. Without Bluetooth LE
 * it shows a toast and finishes without starting anything. Otherwise each added piece of state
 * moves the start one step further: with no state it goes to MainActivity, with Open_aPP and
 * IsFirstUnit to AddUserActivity, and with a default user to ScanActivity. With a default device
 * and IndexShow off, after a restart, it goes to TabActivity.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static com.drarebex.health.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import activity.ScanActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutBluetoothLeTheAppSaysSoAndCloses() {
        // The feature is switched off on the shadow package manager before the splash starts, so
        // the check sees it missing.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(app().getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theStoredStateRoutesTheStart() {
        AppRun.phone();
        AppRun.grantLocation();
        next(start(SplashActivity.class), MainActivity.class);

        // The preferences are added to between starts, so each step keeps the state of the one
        // before.
        sp().edit().putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).commit();
        next(start(SplashActivity.class), AddUserActivity.class);

        UserInfo user = new UserInfo();
        user.setName("Ann");
        DAOFactory.getUserInfoDAOInstance().insert(app(), user);
        sp().edit().putInt("DefaultUserid", user.getId()).commit();
        SplashActivity splash = start(SplashActivity.class);
        next(splash, ScanActivity.class);
        // Routing runs once for both location answers.
        assertNull(shadowOf(splash).getNextStartedActivity());

        BleDevice device = new BleDevice();
        device.setDeviceType(1);
        device.setDeviceAddress("C0:11:22:33:44:77");
        DAOFactory.getBleDeviceDAOInstance().insert(app(), device);
        sp().edit().putInt("DefaultDeviceid", device.getId()).putBoolean("IndexShow", false).commit();
        // The restart makes MyApp reload the stored user, which is checked by name before the
        // splash starts.
        AppRun.restart();
        assertEquals("Ann", MyApp.mUser.getName());
        next(start(SplashActivity.class), TabActivity.class);
    }
}
