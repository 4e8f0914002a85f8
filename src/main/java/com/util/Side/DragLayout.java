/*
 * Places the menu child over the left 80% of the width and reveals it by shifting the content
 * child right by that much. Touch handling claims wide horizontal drags and decides between open
 * and close from the finger's net travel on release.
 */
package com.util.Side;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The side menu: its first child is the menu, its second the content, which slides right to show
 * the menu (open) and back to cover it (close). A swipe from left to right opens it, the other way
 * closes it.
 */
public class DragLayout extends FrameLayout {
    private static final float MENU_WIDTH = 0.8f;
    private boolean open;
    private float downX;

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * With only one child, that child is the content and there is no menu.
     */
    private View menu() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        open = true;
        slide();
    }

    public void close() {
        open = false;
        slide();
    }

    private void slide() {
        View menu = menu();
        if (menu != null) {
            menu.setVisibility(open ? VISIBLE : INVISIBLE);
        }
        View content = content();
        if (content != null) {
            content.setTranslationX(open ? getWidth() * MENU_WIDTH : 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // slide runs after every layout because the content offset depends on the width, which is
        // zero before the first pass; with a width of 1000, the open content shifts by 800.
        super.onLayout(changed, left, top, right, bottom);
        View menu = menu();
        if (menu != null) {
            menu.layout(0, 0, (int) ((right - left) * MENU_WIDTH), bottom - top);
        }
        slide();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Once the gesture is claimed here, later events go to onTouchEvent, which never sees
            // the down, so downX must be recorded above.
            return Math.abs(ev.getX() - downX) > getWidth() / 10f;
        } else if (open && ev.getAction() == MotionEvent.ACTION_UP && ev.getX() > getWidth() * MENU_WIDTH) {
            close();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (dx > getWidth() / 10f) {
                open();
            } else if (dx < -getWidth() / 10f || (open && ev.getX() > getWidth() * MENU_WIDTH)) {
                close();
            }
        }
        // Returning true keeps the rest of the gesture here. With a width of 1000, a release 150
        // px right of the down opens the menu, and a release 150 px left closes it.
        return true;
    }
}
