/*
 * Keeps the DragLayout set through setmMenu from intercepting touches that pass through this
 * layout. Until a menu is set, it behaves as a plain LinearLayout.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.util.Side.DragLayout;

/**
 * A LinearLayout whose touches the side menu does not take.
 */
public class ZdyLinearLayout extends LinearLayout {
    private DragLayout mMenu;

    public ZdyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMenu(DragLayout menu) {
        mMenu = menu;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMenu != null) {
            // This is asked again on every event, because a ViewGroup clears the disallow flag at
            // the start of each new gesture.
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
