/*
 * Horizontal scroll view whose single LinearLayout child holds a content view sized to the screen
 * width and a 200 px extra view to its right. All touches are consumed, so the extra view is
 * revealed only by open(), which smooth-scrolls right. It is hidden by close() or by any changed
 * layout, both of which scroll back to 0. setSwipeEnabled shows or hides the extra view.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.util.Side.DragLayout;

public class SlidingMenu extends HorizontalScrollView {
    private DragLayout mMenu;
    private ViewGroup contentView;
    private ViewGroup extraView;
    private int mScreenWidth;
    private int mScrollWidth;
    private int mExtraViewWidth = 200;
    private boolean once;
    private boolean SwipeEnabled = true;


    public void setmMenu(DragLayout dragLayout){
        this.mMenu = dragLayout;
    }

    public void open(){
        // Targets x = screen width minus 200 px, e.g. 880 for a 1080 px screen.
        this.smoothScrollTo(mScreenWidth - mExtraViewWidth, 0);
        invalidate();
    }
    
    public void close(){
        this.smoothScrollTo(0, 0);
        invalidate();
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child widths are set before super.onMeasure so this measure already uses them; once
        // becomes true only after a changed layout, so this repeats until then. The first child
        // must be a LinearLayout whose first two children are ViewGroups.
        if (!once) {
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            contentView = (ViewGroup) wrapper.getChildAt(0);
            extraView = (ViewGroup) wrapper.getChildAt(1);
            mScrollWidth = mExtraViewWidth/2;
            contentView.getLayoutParams().width = mScreenWidth;
            extraView.getLayoutParams().width = mExtraViewWidth;
            if(SwipeEnabled){
                extraView.setVisibility(View.VISIBLE);
            }else {
                extraView.setVisibility(View.GONE);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // 将菜单隐藏
            this.scrollTo(0, 0);
            once = true;
        }
    }

    // Consumes all touches; scrolling only happens through open() and close()
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ev.getAction();
        return true;
    }

    /**
     * Before the first measure extraView is null, so only the flag is stored and onMeasure applies
     * it.
     */
    public void setSwipeEnabled(boolean swipeEnabled){
        SwipeEnabled = swipeEnabled;
        if(extraView!=null){
            if(SwipeEnabled){
                extraView.setVisibility(View.VISIBLE);
            }else {
                extraView.setVisibility(View.GONE);
            }
        }
    }

}
