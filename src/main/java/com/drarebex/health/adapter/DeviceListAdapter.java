/*
 * Binds a list of BleDevice entries to list rows, each row being a single TextView with an icon on
 * its left. An entry whose id is -1 becomes an add-device row with the add icon and a fixed label.
 * Every other entry shows the device icon and its device name. Rows are recycled through a holder
 * kept in each view's tag.
 */
package com.drarebex.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.entity.BleDevice;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<BleDevice> mAppList;
    private Context mContext;
    private Intent intent = new Intent();
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it carries no
     * state from one call to the next.
     */
    private buttonViewHolder holder = null;

    /**
     * Replaces the backing list only. The caller must call notifyDataSetChanged for rows to
     * redraw, and the list must be non-null because getCount reads its size.
     */
    public void setmAppList(List<BleDevice> mAppList) {
        this.mAppList = mAppList;
    }

    public DeviceListAdapter(Context context, List<BleDevice> appList) {
        mContext = context;
        this.mAppList = appList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 获得在屏幕上显示的项目的总数。
     */
    @Override
    public int getCount() {
        return mAppList.size();
    }

    /**
     * 获得指定条目位置的项目。
     */
    @Override
    public BleDevice getItem(int position) {
        return mAppList.get(position);
    }

    /**
     * 获得指定条目位置的项目的ID(也就是当前的位置position)
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    /**
     * 创建用于在屏幕上显示一个项目的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder in the tag, so the TextView lookup is skipped.
        if (convertView != null) {
            // 直接使用convertView，无需重新创建新的View了
            holder = (buttonViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_list, null);

            holder = new buttonViewHolder();

            // 获取控件对象，并存到convertView中
            holder.textName = (TextView) convertView.findViewById(R.id.textName);
            // Storing the holder in the tag is what lets the branch above find it again when this
            // row is recycled.
            convertView.setTag(holder);
        }
        BleDevice ci = mAppList.get(position);

        if (ci != null) {
            /* 填充项目信息*/
            int width = DensityUtil.dip2px(mContext, 22);
            int height = DensityUtil.dip2px(mContext, 22);
            // An id of -1 marks the add-device entry, which gets the add icon and a fixed string
            // instead of a device name.
            if (ci.getId() == -1) {
                Drawable d = mContext.getResources().getDrawable(R.mipmap.icon_add);

                // setCompoundDrawables draws a drawable at the bounds it already has rather than
                // at its intrinsic size, so the icon goes through SetBound with the 22dp box
                // before being placed on the left.
                holder.textName.setCompoundDrawables(
                        BitmapUtil.SetBound(d, 0, 0, width, height), null, null, null);
                holder.textName.setText(R.string.addDevice);
            } else {
                // Types 2, 3, 4 and any other value each load the same device icon, so rows differ
                // only by the name set below.
                switch (ci.getDeviceType()) {
                    case 2:
                        Drawable d2 = mContext.getResources().getDrawable(R.mipmap.icon_devices);
                        holder.textName.setCompoundDrawables(
                                BitmapUtil.SetBound(d2, 0, 0, width, height), null, null, null);
                        break;
                    case 3:
                        Drawable d3 = mContext.getResources().getDrawable(R.mipmap.icon_devices);
                        holder.textName.setCompoundDrawables(
                                BitmapUtil.SetBound(d3, 0, 0, width, height), null, null, null);
                        break;
                    case 4:
                        Drawable d4 = mContext.getResources().getDrawable(R.mipmap.icon_devices);
                        holder.textName.setCompoundDrawables(
                                BitmapUtil.SetBound(d4, 0, 0, width, height), null, null, null);
                        break;
                    default:
                        Drawable d = mContext.getResources().getDrawable(R.mipmap.icon_devices);
                        holder.textName.setCompoundDrawables(
                                BitmapUtil.SetBound(d, 0, 0, width, height), null, null, null);
                        break;
                }

                holder.textName.setText(ci.getDeviceName());
            }
        }
        return convertView;
    }

    /**
     * Provide a reference to the type of views you're using
     */
    public class buttonViewHolder {
        public TextView textName;
    }
}
