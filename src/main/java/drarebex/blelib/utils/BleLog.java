/*
 * Writes log lines to Android's Log at error, warning, info and debug levels. The one-argument e
 * uses the fixed tag, and String.valueOf turns a null message into the text "null".
 */
package drarebex.blelib.utils;

import android.util.Log;

/**
 * The Bluetooth log of the library and the app.
 */
public class BleLog {
    private static final String TAG = "BleLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
