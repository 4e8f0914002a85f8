/*
 * Builds a ready main screen and checks the side menu, switching the user and the scale on the
 * home screen, and the exit prompt. mainScreen stores two users and two scales, marks the first
 * run and the units as done, makes Ann and the weight scale the defaults, restarts the app so it
 * reads all of this, and follows SplashActivity to TabActivity. DeviceTabTest reuses mainScreen as
 * its starting point.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static com.drarebex.health.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.BleDevice;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.fragment.FatWeightFragment.Foreign.FatWeightTabHomeFragment;
import com.util.Side.DragLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Ann (default user) and Bob; a weight scale (default) and a fat scale; the app started. */
    static TabActivity mainScreen() {
        AppRun.phone();
        AppRun.grantLocation();
        UserInfo ann = ScalePlacesTest.user("Ann", UserInfo.Female, "1");
        ScalePlacesTest.user("Bob", UserInfo.Male, "2");
        BleDevice fat = new BleDevice();
        fat.setDeviceName("Fat scale");
        fat.setDeviceType(2);
        fat.setDeviceAddress("C0:11:22:33:44:21");
        DAOFactory.getBleDeviceDAOInstance().insert(app(), fat);
        BleDevice weight = new BleDevice();
        weight.setDeviceName("Weight scale");
        weight.setDeviceType(1);
        weight.setDeviceAddress("C0:11:22:33:44:22");
        DAOFactory.getBleDeviceDAOInstance().insert(app(), weight);
        // The default ids are read back from the entities after their inserts, so they name the
        // stored rows.
        sp().edit().putInt("Open_aPP", 1).putBoolean("IsFirstUnit", true).putInt("DefaultUserid", ann.getId())
                .putInt("DefaultDeviceid", weight.getId()).commit();
        // The preferences are committed before the restart so the app reads them when it starts.
        AppRun.restart();
        return next(start(SplashActivity.class), TabActivity.class);
    }

    @Test
    public void theMenuOpensEachScreenAndTheUsersAndScales() {
        TabActivity tab = mainScreen();
        DragLayout menu = tab.findViewById(R.id.id_menu);
        tab.findViewById(R.id.onBack).performClick();
        // onBack opens the side menu.
        assertTrue(menu.isOpen());

        // The arrays are paired by index: each menu button must close the menu and show the screen
        // at the same index, with home showing tab_content again; the menu is reopened before each
        // click because every click closes it.
        int[] buttons = {R.id.alarmBtn, R.id.explanationBtn, R.id.settingBtn, R.id.homeBtn};
        int[] screens = {R.id.alarmBtn1, R.id.ex_BMI, R.id.unitManagement, R.id.tab_content};
        for (int i = 0; i < buttons.length; i++) {
            menu.open();
            tab.findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(!menu.isOpen());
            assertEquals(View.VISIBLE, tab.findViewById(screens[i]).getVisibility());
            // isShown also requires every ancestor to be visible, so a screen inside a hidden
            // container fails here even if its own visibility is VISIBLE.
            assertTrue(tab.findViewById(screens[i]).isShown());
        }

        // The other users, then "add a user"; a user opens on the users tab.
        ListView users = tab.findViewById(R.id.userList);
        // Two rows while Ann is current, and row 0 is Bob, so the current user is not listed;
        // clicking Bob puts his name in the users tab.
        assertEquals(2, users.getAdapter().getCount());
        users.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Bob", ((EditText) tab.findViewById(R.id.name)).getText().toString());

        ListView scales = tab.findViewById(R.id.deviceList);
        // Row 0 of the scale list is the fat scale, the first one inserted, and it opens in the
        // fragment tagged devicefrag.
        scales.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        View deviceTab = tab.getFragmentManager().findFragmentByTag("devicefrag").getView();
        assertEquals("Fat scale", ((TextView) deviceTab.findViewById(R.id.deviceName)).getText().toString());
    }

    @Test
    public void theUserAndTheScaleAreSwitchedOnTheHomeScreen() {
        TabActivity tab = mainScreen();
        assertEquals("Ann", ((TextView) tab.findViewById(R.id.userNameTV)).getText().toString());
        ChooseUserTest.pick(tab, "Bob");
        assertEquals("Bob", MyApp.mUser.getName());
        // Switching the user stores its id under SelectUser, a different key from the
        // DefaultUserid that mainScreen wrote.
        assertEquals(MyApp.mUser.getId(), sp().getInt("SelectUser", -1));
        assertEquals("Bob", ((TextView) tab.findViewById(R.id.userNameTV)).getText().toString());

        tab.findViewById(R.id.deviceName).performClick();
        // Tapping the scale name opens a popup list; its row 0 is the fat scale, type 2, whose id
        // then becomes DefaultDeviceid.
        PopupWindow list = shadowOf(app()).getLatestPopupWindow();
        ((ListView) list.getContentView()).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, MyApp.mDevice.getDeviceType());
        assertEquals(MyApp.mDevice.getId(), sp().getInt("DefaultDeviceid", -1));
        // The home tab is rebuilt for the fat scale.
        boolean fatHome = false;
        for (Fragment f : tab.getFragmentManager().getFragments()) {
            // Passes when any visible FatWeightTabHomeFragment is attached, whatever other
            // fragments exist.
            fatHome |= f instanceof FatWeightTabHomeFragment && f.isVisible();
        }
        assertTrue(fatHome);
    }

    @Test
    public void backAsksBeforeQuitting() {
        TabActivity tab = mainScreen();
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back shows the sure_exit dialog; the negative button leaves the activity running.
        assertEquals(app().getString(R.string.sure_exit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!tab.isFinishing());
        // Back is sent again because the first dialog was dismissed, and this time the positive
        // button finishes the activity.
        tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tab.isFinishing());
    }
}
