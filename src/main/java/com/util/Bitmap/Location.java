package com.util.Bitmap;

import android.app.Activity;

/**
 * Where things sit on the screen.
 */
public class Location {

    /**
     * @return the height of the navigation bar at the bottom of the screen, 0 without one
     */
    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
