/*
 * Walks the first launch from SplashActivity through MainActivity, the Bluetooth enable request,
 * the privacy PDF that has to be scrolled before agreeing, and the permission statement, ending on
 * unit selection. swipeUp sends a raw upward drag, and answerPermissions plays back the system
 * permission dialog by building the result Intent the platform would deliver. Open_aPP is checked
 * to be 1 only after permissions are granted and to stay unset after a refusal.
 */
package com.drarebex.health;

import static com.drarebex.health.AppRun.app;
import static com.drarebex.health.AppRun.next;
import static com.drarebex.health.AppRun.sp;
import static com.drarebex.health.AppRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    /**
     * The finger goes down at y 400 and comes up at y 100 a tenth of a second later, a 300-pixel
     * upward drag with no move events in between; idling lets the view handle it before the next
     * swipe.
     */
    static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Answers the app's permission request as a person tapping "allow" (or "deny"). */
    static void answerPermissions(Activity activity, boolean allow) {
        // Robolectric records a permission request as an activity started for result, and its
        // intent carries the requested names under the platform's extra key.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allow) {
                // The grant is also made on the application's shadow so later permission checks
                // see it; a denial leaves the permission state untouched.
                shadowOf(app()).grantPermissions(names[i]);
            }
        }
        // The reply uses the same extra keys with one result per name, which Activity passes on to
        // onRequestPermissionsResult.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFirstRunAsksForBluetoothPrivacyAndLocationThenUnits() {
        AppRun.phone();
        // With Bluetooth off, MainActivity starts the enable request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = next(start(SplashActivity.class), MainActivity.class);
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The adapter is switched on before the OK result is delivered, so the app finds Bluetooth
        // enabled when it handles the reply.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
        PrivacyActivity privacy = next(main, PrivacyActivity.class);

        privacy.findViewById(R.id.agree_button).performClick();
        // Agreeing before scrolling only shows a toast; the two swipes over the three-page PDF
        // reach its end, after which agree opens the permission statement.
        assertEquals(app().getString(R.string.prompt_title_01), ShadowToast.getTextOfLatestToast());
        PDFView pdf = privacy.findViewById(R.id.pdfView);
        assertEquals(3, pdf.getPageCount());
        swipeUp(pdf);
        swipeUp(pdf);
        privacy.findViewById(R.id.agree_button).performClick();
        PermissionStatementActivity statement = next(privacy, PermissionStatementActivity.class);

        statement.findViewById(R.id.agree_button).performClick();
        answerPermissions(statement, true);
        // Advances the main looper by a second so work delayed after the grant runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, sp().getInt("Open_aPP", -1));
        next(statement, SelectUnitActivity.class);
        assertTrue(statement.isFinishing());
    }

    @Test
    public void bluetoothTurnedOnOnTheWelcomeScreenStillAsksForPrivacy() {
        AppRun.phone();
        MainActivity main = next(start(SplashActivity.class), MainActivity.class);
        // The state-change broadcast arrives while the welcome screen is up and must still lead on
        // to PrivacyActivity.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        next(main, PrivacyActivity.class);
    }

    @Test
    public void refusingLocationEndsTheFirstRun() {
        AppRun.phone();
        PermissionStatementActivity statement = start(PermissionStatementActivity.class);
        statement.findViewById(R.id.agree_button).performClick();
        answerPermissions(statement, false);
        assertEquals(app().getString(R.string.permissions_refuse), ShadowToast.getTextOfLatestToast());
        assertTrue(statement.isFinishing());
        // The -1 default shows that Open_aPP was never written after the refusal.
        assertEquals(-1, sp().getInt("Open_aPP", -1));
    }
}
