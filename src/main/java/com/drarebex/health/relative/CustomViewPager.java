/*
 * ViewPager that, on every dispatched or intercepted touch event, calls
 * requestDisallowInterceptTouchEvent(true) on the DragLayout set through setmMenu. That asks the
 * DragLayout not to take over gestures that start on the pager. With no DragLayout set, it behaves
 * as a plain ViewPager.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.util.Side.DragLayout;

public class CustomViewPager extends ViewPager {

    private boolean isScrollable = true;
    private DragLayout mMenu;
    public CustomViewPager(Context context) {
        super(context);
    }

    public DragLayout getmMenu() {
        return mMenu;
    }

    public void setmMenu(DragLayout mMenu) {
        this.mMenu = mMenu;
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float x=0;
    float moveX;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
     return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This is repeated on each event because a ViewGroup clears the disallow flag when a new
        // gesture starts.
        if (mMenu!=null){
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenu!=null){
            mMenu.requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
