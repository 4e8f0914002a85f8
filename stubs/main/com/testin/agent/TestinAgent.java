package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Testin crash-reporting service, which can't be had here: it sends nothing and
 * only notes that crash reporting would start.
 */
public class TestinAgent {

    public static void init(Context context, String appKey, String channel) {
        Log.i("TestinAgent", "crash reporting not available (" + channel + ")");
    }
}
