package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager of the curves: a CustomViewPager, which keeps the side menu from taking its swipes.
 */
public class ZdyViewPaper extends CustomViewPager {

    public ZdyViewPaper(Context context) {
        super(context);
    }

    public ZdyViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
