/*
 * Gallery that, on touch dispatch, interception and handling, calls
 * requestDisallowInterceptTouchEvent(true) on the DragLayout set through setmMenu. This keeps
 * gestures that start on the gallery from being taken by that layout. With no DragLayout set, it
 * behaves as a plain Gallery.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.util.Side.DragLayout;

/**
 * Gallery is deprecated in the Android API, and this annotation silences the resulting warnings.
 */
@SuppressWarnings("deprecation")
public class GalleryView extends Gallery implements
        GestureDetector.OnGestureListener {
    private DragLayout mMenu;

    public DragLayout getmMenu() {
        return mMenu;
    }

    public void setmMenu(DragLayout mMenu) {
        this.mMenu = mMenu;

    }

    public GalleryView(Context context) {
        super(context);
    }

    public GalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);//通知父控件
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);//通知父控件
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The request is also sent here, so each event the gallery handles itself renews it.
        if (mMenu != null) {
            mMenu.requestDisallowInterceptTouchEvent(true);//通知父控件
        }
        return super.onTouchEvent(event);

    }

}
