/*
 * Shows one 65dp square tile per record, labelled with its sign date, and highlights the tile at
 * requestPosition. Both setters redraw every tile.
 */
package com.drarebex.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.SelectHisView;
import com.util.dip2px.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The months of the history, one tile each (a record of the month), the chosen one highlighted.
 */
public class HisGalleryAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts empty, so getCount is 0 before setmData. setmData keeps the caller's list itself
     * rather than a copy.
     */
    private List<UserRecord> mData = new ArrayList<>();
    /**
     * Defaults to 0, so the first tile is highlighted until SetItem is called.
     */
    private int requestPosition;

    public HisGalleryAdapter(Context context) {
        mContext = context;
    }

    public void setmData(List<UserRecord> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void SetItem(int position) {
        requestPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public UserRecord getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new view on each call and ignores convertView, so a highlight never carries
        // over to another position.
        SelectHisView view = new SelectHisView(mContext);
        view.setLayoutParams(new Gallery.LayoutParams(DensityUtil.dip2px(mContext, 65), DensityUtil.dip2px(mContext, 65)));
        view.SetInfo(mData.get(position).getSignDate());
        if (position == requestPosition) {
            view.RequestColor();
        }
        return view;
    }
}
