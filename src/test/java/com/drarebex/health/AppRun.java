package com.drarebex.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.drarebex.health.application.MyApp;
import com.util.ActionBar.zdyActionBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app as a person would: starts it, follows the screens it opens, answers Android.
 */
final class AppRun {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences sp() {
        return app().getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    /**
     * A phone with Bluetooth LE, switched on, location on; the app's service is bound. The app's
     * process-wide state starts afresh, as in a new process.
     */
    static void phone() {
        ShadowLooper.idleMainLooper();
        MyApp.division = 0;
        MyApp.temp_weight = -100;
        MyApp.IsSyncing = false;
        MyApp.NoSync = false;
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // The file provider keeps the folders of the process it first served.
            java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The app started afresh with what is stored: its old binding to the service goes first. */
    static void restart() {
        app().unbindService(((MyApp) app()).mServiceConnection);
        app().onCreate();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        controllers.put(c.get(), c);
        return c.get();
    }

    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.WeakHashMap<>();

    /** The screen rebuilt, as after a rotation. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate(T activity) {
        ActivityController<T> c = (ActivityController<T>) controllers.get(activity);
        c.recreate();
        ShadowLooper.idleMainLooper();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Back on a screen that another one covered: it pauses and resumes. */
    static void back(Activity to) {
        controllers.get(to).pause().resume();
        ShadowLooper.idleMainLooper();
    }

    /** The screen the activity opened last, started. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** Taps the bar's home action (0) or its other actions (1, 2...). */
    static void tapAction(View bar, int index) {
        ViewGroup home = (ViewGroup) ((zdyActionBar) bar).getChildAt(0);
        ViewGroup actions = (ViewGroup) ((zdyActionBar) bar).getChildAt(2);
        (index == 0 ? home.getChildAt(0) : actions.getChildAt(index - 1)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a background thread's work to reach the main thread. */
    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }
}
