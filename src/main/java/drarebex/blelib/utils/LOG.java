package drarebex.blelib.utils;

import android.util.Log;

/**
 * The library's log, under one tag unless another is given.
 */
public class LOG {
    private static final String TAG = "blelib";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
