/*
 * Checks what MyApp sets up when it is created. With an empty store, no user or device is loaded
 * but the Bluetooth service is bound. With stored ids, onCreate loads the user, device and unit
 * choices into MyApp's static fields. A second onCreate after a preference change shows that
 * SelectUser wins over DefaultUserid, and that the avatar images are copied into the files
 * directory.
 */
package com.drarebex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startsWithNoUserOrDeviceAndBindsTheService() {
        // Idling lets the service binding complete, so mBluetoothLeService is set.
        ShadowLooper.idleMainLooper();
        assertNull(MyApp.mUser);
        assertNull(MyApp.mDevice);
        assertNotNull(MyApp.mBluetoothLeService);
    }

    @Test
    public void startsWithTheStoredUserDeviceAndUnits() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        UserInfo first = new UserInfo();
        first.setName("Ann");
        DAOFactory.getUserInfoDAOInstance().insert(app, first);
        UserInfo second = new UserInfo();
        second.setName("Bob");
        DAOFactory.getUserInfoDAOInstance().insert(app, second);
        BleDevice device = new BleDevice();
        device.setDeviceAddress("AA:BB:CC:DD:EE:FF");
        device.setDeviceType(2);
        DAOFactory.getBleDeviceDAOInstance().insert(app, device);

        SharedPreferences.Editor sp = app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit();
        sp.putInt("DefaultUserid", first.getId()).putInt("DefaultDeviceid", device.getId())
                .putInt("SelectWeightUnit", 1).putInt("SelectDisntanceUnit", 1).commit();
        // onCreate is called by hand so it rereads the preferences just written.
        app.onCreate();
        assertEquals("Ann", MyApp.mUser.getName());
        assertEquals("AA:BB:CC:DD:EE:FF", MyApp.mDevice.getDeviceAddress());
        assertEquals(2, MyApp.mDevice.getDeviceType());
        assertEquals(1, MyApp.selectWeightUnit);
        assertEquals(1, MyApp.selectDistanceUnit);

        // DefaultUserid still points at Ann; the SelectUser entry is what makes Bob the loaded
        // user.
        sp.putInt("SelectUser", second.getId()).commit();
        app.onCreate();
        assertEquals("Bob", MyApp.mUser.getName());

        // The avatars are copied where the screens read them.
        File avatar = new File(app.getFilesDir(), "img/img_normal.png");
        // The copy finishes after onCreate returns, so the file is polled for up to 100 × 20 ms =
        // 2 s.
        for (int i = 0; i < 100 && !avatar.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(avatar.exists());
    }
}
