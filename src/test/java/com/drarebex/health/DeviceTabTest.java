/*
 * Drives the side menu's scale list and the device tab against the two scales that
 * MainScreenTest.mainScreen sets up. open clicks a scale by its name and reads the name the tab
 * then shows, and unbind taps the tab's unbind button and confirms the dialog. After each unbind
 * the tests check which scale is current, what the DefaultDeviceid preference holds and how many
 * scales are still stored.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import activity.ScanActivity;

/** The device tab of the side menu: the scale's name, and unbinding it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    /**
     * Clicks every row whose device name equals name, so a missing name clicks nothing and the tab
     * keeps showing whatever it showed before.
     */
    static String open(TabActivity tab, String name) {
        ListView scales = tab.findViewById(R.id.deviceList);
        for (int i = 0; i < scales.getAdapter().getCount(); i++) {
            if (name.equals(((com.drarebex.health.entity.BleDevice) scales.getAdapter().getItem(i)).getDeviceName())) {
                scales.performItemClick(null, i, i);
            }
        }
        // Idling runs the work the click queued, so the device fragment has its view filled before
        // the name is read.
        ShadowLooper.idleMainLooper();
        return ((TextView) tab.getDeviceFragment().getView().findViewById(R.id.deviceName)).getText().toString();
    }

    static void unbind(TabActivity tab) {
        tab.getDeviceFragment().getView().findViewById(R.id.unWrapBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirmation run, so callers see the device list,
        // MyApp.mDevice and the preferences as they are after the unbind.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void unbindingTheCurrentScaleMovesToTheNextThenToTheScan() {
        TabActivity tab = MainScreenTest.mainScreen();
        assertEquals("Weight scale", open(tab, "Weight scale"));
        unbind(tab);
        // With the weight scale gone, the fat scale, the only other stored scale, becomes current,
        // and its id is saved as the default.
        assertEquals("Fat scale", MyApp.mDevice.getDeviceName());
        assertEquals(MyApp.mDevice.getId(), sp().getInt("DefaultDeviceid", -1));

        assertEquals("Fat scale", open(tab, "Fat scale"));
        unbind(tab);
        // The default of 0 shows that the key was written as -1 and is not merely missing once the
        // last scale is unbound.
        assertEquals(-1, sp().getInt("DefaultDeviceid", 0));
        assertEquals(0, DAOFactory.getBleDeviceDAOInstance().queryAll(app()).size());
        // With no scale left, the app moves on to ScanActivity.
        next(tab, ScanActivity.class);
    }

    @Test
    public void unbindingAnotherScaleKeepsTheCurrentOne() {
        TabActivity tab = MainScreenTest.mainScreen();
        int current = MyApp.mDevice.getId();
        com.drarebex.health.entity.BleDevice third = new com.drarebex.health.entity.BleDevice();
        third.setDeviceName("Third scale");
        third.setDeviceType(5);
        third.setDeviceAddress("C0:11:22:33:44:23");
        DAOFactory.getBleDeviceDAOInstance().insert(app(), third);
        // The scale is written straight to storage, so the menu list is refreshed before open
        // searches it for the new name.
        tab.getMenuView().NotiDeviceListView();
        assertEquals("Third scale", open(tab, "Third scale"));
        unbind(tab);
        // Unbinding a scale that is not current leaves both MyApp.mDevice and the stored default
        // unchanged.
        assertEquals(current, MyApp.mDevice.getId());
        assertEquals(current, sp().getInt("DefaultDeviceid", -1));
        // Two of the three stored scales remain.
        assertEquals(2, DAOFactory.getBleDeviceDAOInstance().queryAll(app()).size());
    }
}
