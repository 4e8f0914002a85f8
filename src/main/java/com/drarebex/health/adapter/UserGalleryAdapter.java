/*
 * Supplies the items of a Gallery of users, each drawn by a SelectUserView with a round head image
 * and a name. setmData stores the list, appending one extra entry while there are fewer than 12.
 * getView renders an entry with id -1 as an add-user tile. SetItem records which position gets
 * RequestColor and redraws the gallery.
 */
package com.drarebex.health.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.drarebex.health.R;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.relative.SelectUserView;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGalleryAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserInfo> mData = new ArrayList<>();
    /**
     * Position whose view gets RequestColor. It starts at 0, so the first item is marked until
     * SetItem is called.
     */
    private int requestPosition;

    public UserGalleryAdapter(Context c) {
        mContext = c;
    }

    public void setmData(List<UserInfo> mData) {
        // With fewer than 12 entries, one blank UserInfo is appended to the caller's own list, so
        // 3 users become 4 items. At 12 or more, nothing is added.
        if (mData.size() < 12) {
            mData.add(new UserInfo());
        }
        this.mData = mData;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mData.size();
    }

    public UserInfo getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void SetItem(int pos) {
        requestPosition = pos;
        notifyDataSetChanged();
    }

    // create or reuse a SelectUserView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectUserView iv;
        if (convertView == null) {
            iv = new SelectUserView(mContext);
            // Only newly created views get the fixed 65dp square size; recycled views keep the
            // size they already have.
            iv.setLayoutParams(new Gallery.LayoutParams(
                    DensityUtil.dip2px(mContext, 65),
                    DensityUtil.dip2px(mContext, 65)));
        } else {
            iv = (SelectUserView) convertView;
        }
        // A position past the data returns the view as it is instead of reading out of range.
        if (position >= mData.size()) {
            return iv;
        }
        UserInfo data = mData.get(position);

        if (data != null) {
            if (data.getId() == -1) {
                iv.SetInfo(
                        BitmapUtil.ToRoundBitmap(
                                BitmapFactory.decodeResource(mContext.getResources(
                                ), R.mipmap.icon_add)), mContext.getString(R.string.addUser));
            } else {
                // The head icon name is appended straight after the files directory path plus img,
                // with no separator added between them.
                iv.SetInfo(BitmapUtil.ToRoundBitmap(BitmapFactory.decodeFile(
                        mContext.getFilesDir().getPath() + "/img"
                                + data.getHeadIcon())), data.getName());
            }
            if (requestPosition == position) {
                iv.RequestColor();
            }
        }
        return iv;
    }
}
