/*
 * Binds users to rows with a 22dp round avatar beside the name. A user with id -1 becomes the "add
 * user" row, and an avatar that cannot be loaded shows the add icon instead.
 */
package com.drarebex.health.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.entity.UserInfo;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.List;

/**
 * Lists the users of the side menu with their avatars. An entry whose id is -1 is drawn as the
 * "add user" row.
 */
public class UserListAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<UserInfo> mAppList;

    public UserListAdapter(Context context, List<UserInfo> appList) {
        mContext = context;
        mAppList = appList;
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused; the icon and text are set on each call.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list, null);
        }
        TextView textName = (TextView) convertView.findViewById(R.id.textName);
        UserInfo user = mAppList.get(position);
        int size = DensityUtil.dip2px(mContext, 22);
        Drawable icon;
        // An id of -1 marks the add row rather than a stored user.
        if (user.getId() == -1) {
            icon = mContext.getResources().getDrawable(R.mipmap.icon_add);
            textName.setText(R.string.addUser);
        } else {
            // The avatar is read from the app's files directory at "img" plus the headIcon value.
            // When the round bitmap comes back null, the add icon takes its place.
            Bitmap avatar = BitmapUtil.ToRoundBitmap(BitmapFactory.decodeFile(
                    mContext.getFilesDir().getPath() + "/img" + user.getHeadIcon()));
            icon = avatar == null ? mContext.getResources().getDrawable(R.mipmap.icon_add)
                    : new BitmapDrawable(mContext.getResources(), avatar);
            textName.setText(user.getName());
        }
        // setCompoundDrawables draws a drawable only when its bounds are set, so the icon is given
        // a size-by-size box first.
        textName.setCompoundDrawables(BitmapUtil.SetBound(icon, 0, 0, size, size), null, null, null);
        return convertView;
    }
}
