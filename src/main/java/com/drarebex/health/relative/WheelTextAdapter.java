/*
 * Supplies wheel rows from a fixed string array. Each row's item is its string and its id is its
 * position. A new TextView is built and styled only when the wheel has no recycled view to pass
 * in. The text is set on every call, so recycled rows show the right string.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;

/**
 * The rows of a wheel: one text each, 50 dp high.
 */
class WheelTextAdapter extends BaseAdapter {
	private final Context context;
	private final String[] mData;
	private final int mHeight;

	WheelTextAdapter(Context context, String[] data) {
		this.context = context;
		mData = data;
		// Utils.pixelToDp turns 50 into the row height used in each row's layout params.
		mHeight = (int) Utils.pixelToDp(context, 50);
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view is a TextView made by this adapter, which is the only
		// kind of view it returns.
		TextView txt = (TextView) convertView;
		if (txt == null) {
			txt = new TextView(context);
			// -1 is MATCH_PARENT, so each row fills the wheel's width.
			txt.setLayoutParams(new TosGallery.LayoutParams(-1, mHeight));
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			txt.setTextColor(0xFF000000);
			txt.setGravity(Gravity.CENTER);
		}
		txt.setText(mData[position]);
		return txt;
	}
}
