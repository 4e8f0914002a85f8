package com.lee.wheel.widget;

import android.content.Context;

/**
 * Stand-in for the Utils of the com.lee.wheel library, which no package registry serves.
 */
public class Utils {

    /**
     * @return the size in pixels of the given number of dp (the name is the library's)
     */
    public static float pixelToDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
