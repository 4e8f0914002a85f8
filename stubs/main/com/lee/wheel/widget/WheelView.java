package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the WheelView of the com.lee.wheel library, which no package registry serves: the
 * vertical TosGallery used as a picker wheel.
 */
public class WheelView extends TosGallery {

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
