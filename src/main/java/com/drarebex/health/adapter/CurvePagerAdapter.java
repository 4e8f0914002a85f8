/*
 * Serves a fixed list of views to a ViewPager. Each page's key object is the view itself, and
 * pages are added and removed by position.
 */
package com.drarebex.health.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of the curve pager, one view each.
 */
public class CurvePagerAdapter extends PagerAdapter {
    private final ArrayList<View> views;

    public CurvePagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position, so the list must not change while the pager is showing it.
        container.removeView(views.get(position));
    }
}
