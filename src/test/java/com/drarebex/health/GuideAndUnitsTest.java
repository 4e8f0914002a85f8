/*
 * Covers two routes out of SplashActivity that are chosen by preferences, with Open_aPP set to 1
 * in both so the first-run screens are skipped. With IndexShow set, the three-page guide opens and
 * its start button leads to ScanActivity; without it and with IsFirstUnit unset,
 * SelectUnitActivity stores the chosen units and opens AddUserActivity.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static com.drarebex.health.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.relative.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import activity.ScanActivity;

@RunWith(RobolectricTestRunner.class)
public class GuideAndUnitsTest {

    @Test
    public void theGuidePagesLeadToTheScanScreen() {
        AppRun.phone();
        AppRun.grantLocation();
        sp().edit().putInt("Open_aPP", 1).putBoolean("IndexShow", true).commit();
        IndexActivity guide = next(start(SplashActivity.class), IndexActivity.class);
        CustomViewPager pager = guide.findViewById(R.id.viewPage);
        assertEquals(3, pager.getAdapter().getCount());
        View start = guide.findViewById(R.id.useBtn);
        // The start button stays hidden until the last page is reached.
        assertEquals(View.GONE, start.getVisibility());
        LinearLayout dots = guide.findViewById(R.id.ll);
        // The dot of the current page is disabled and the others are enabled; clicking dot 1 turns
        // the pager to page 1.
        assertFalse(dots.getChildAt(0).isEnabled());
        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        start.performClick();
        // The default of true shows that start wrote false, so the guide is not shown again.
        assertFalse(sp().getBoolean("IndexShow", true));
        next(guide, ScanActivity.class);
    }

    @Test
    public void theChosenUnitsAreStoredAndTheFirstUserComesNext() {
        AppRun.phone();
        AppRun.grantLocation();
        sp().edit().putInt("Open_aPP", 1).commit();
        SelectUnitActivity units = next(start(SplashActivity.class), SelectUnitActivity.class);
        ((RadioButton) units.findViewById(R.id.rbSt)).setChecked(true);
        ((RadioButton) units.findViewById(R.id.rbFt)).setChecked(true);
        units.findViewById(R.id.btnConfirm).performClick();
        // With rbSt and rbFt checked, weight unit 2 and distance unit 1 are stored, IsFirstUnit is
        // set, and the weight unit is also held in MyApp.selectWeightUnit.
        assertEquals(2, sp().getInt("SelectWeightUnit", 0));
        assertEquals(1, sp().getInt("SelectDisntanceUnit", 0));
        assertTrue(sp().getBoolean("IsFirstUnit", false));
        assertEquals(2, MyApp.selectWeightUnit);
        next(units, AddUserActivity.class);
    }
}
