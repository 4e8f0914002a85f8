/*
 * Robolectric checks of three app helpers: day and month distances counted back from today by
 * SpecialCalendar, settings read by AppsLocalConfig whatever type they were stored as, and the
 * DragLayout side menu's open and closed states. Each test builds its own inputs on the
 * application context; the settings test writes into the preference file named sp, so each read
 * depends on the put before it.
 */
package com.drarebex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.drarebex.health.relative.AppsLocalConfig;
import com.util.Calendar.SpecialCalendar;
import com.util.Side.DragLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UiGroundworkTest {
    /**
     * The Robolectric application supplies both the preferences and the views, so no activity has
     * to be started.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void daysAndMonthsCountBackFromToday() throws Exception {
        Calendar c = Calendar.getInstance();
        assertEquals(0, SpecialCalendar.getBetweenDaysForNow(c.getTime()));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.DAY_OF_MONTH, -6);
        assertEquals(6, SpecialCalendar.getBetweenDaysForNow(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, -400);
        assertEquals(406, SpecialCalendar.getBetweenDaysForNow(c.getTime()));
        Calendar m = Calendar.getInstance();
        // Pinning the day to the first keeps Calendar.add from clamping: eleven months back from a
        // 31st would land on a shorter month's last day.
        m.set(Calendar.DAY_OF_MONTH, 1);
        m.add(Calendar.MONTH, -11);
        assertEquals(11, SpecialCalendar.getBetweenMonthsForNow(m.getTime()));
    }

    @Test
    public void settingsReadAsTheDefaultsTypeWhateverTheyWereStoredAs() {
        // Nothing is stored under NearWeight3 yet, so the default 2 comes back.
        assertEquals(2, (int) AppsLocalConfig.readConfig(context, "sp", "NearWeight3", 2, 1));
        // A float stored under the key must still come back as the default's int type, here 3.
        context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putFloat("NearWeight3", 3f).commit();
        assertEquals(3, (int) AppsLocalConfig.readConfig(context, "sp", "NearWeight3", 2, 1));
        // Overwriting with an int gives 4, so one read serves both stored types.
        context.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putInt("NearWeight3", 4).commit();
        assertEquals(4, (int) AppsLocalConfig.readConfig(context, "sp", "NearWeight3", 2, 1));
    }

    @Test
    public void theSideMenuOpensAndCloses() {
        DragLayout drag = new DragLayout(context, null);
        View menu = new FrameLayout(context);
        View content = new FrameLayout(context);
        drag.addView(menu);
        drag.addView(content);
        // An exact 500 by 800 measure and layout gives both children real bounds before the open
        // and close checks.
        drag.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        drag.layout(0, 0, 500, 800);
        assertFalse(drag.isOpen());
        // Closed means the first child added, the menu, is hidden.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        drag.open();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Opening shows the menu and slides the second child, the content, to the right.
        assertTrue(content.getTranslationX() > 0);
        drag.close();
        assertEquals(0f, content.getTranslationX(), 0f);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }
}
