/*
 * Builds a two-wheel stone-and-pound weight picker inside a popup, preloads it from the user's
 * target weight and writes the choice back on confirm. view() fills the shared static arrays and
 * attaches a NumberAdapter to each wheel. It also registers one selection listener that passes
 * each wheel's selected position to its adapter, so items near the selection are recoloured. All
 * state is static, so view() must run before the listener, the adapters or the scroll runnable
 * touch the wheels.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.health.R;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;

public class WheelViewSTLBWeight {

	private static Activity activity;
	/**
	 * mData1 holds 28 stone labels, 4 through 31, and mData2 holds 14 pound labels, 0 through 13,
	 * matching the 14 pounds in a stone.
	 */
	private static String[] mData1 = new String[28];
	private static String[] mData2 = new String[14];

	private static WheelView mWheel1 = null;
	private static WheelView mWheel2 = null;

	private static TextView mTextView = null;

	/**
	 * ScrollRunnable reposts itself only while this flag is true.
	 */
	private static boolean mStart = false;

	private static NumberAdapter numberAdapter1;
	private static NumberAdapter numberAdapter2;

    public static void view(final View view, Activity activity,
			final PopupWindow pop, final TextView inputWeights,
			final UserInfo user) {
		// Must be set before the adapters are built, because their constructor and getView read
		// this activity.
		WheelViewSTLBWeight.activity = activity;

		// Stone values start at 4
		for (int i = 0; i < mData1.length; i++) {
			mData1[i] = String.valueOf(i + 4);
		}

		mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
		mWheel1.setScrollCycle(true);
		numberAdapter1 = new NumberAdapter(mData1);
		mWheel1.setAdapter(numberAdapter1);
		mWheel1.setOnItemSelectedListener(mListener);

		for (int i = 0; i < mData2.length; i++) {
			mData2[i] = String.valueOf(i);
		}

		mWheel2 = (WheelView) view.findViewById(R.id.wheel2);
		mWheel2.setScrollCycle(true);
		numberAdapter2 = new NumberAdapter(mData2);
		mWheel2.setAdapter(numberAdapter2);
		mWheel2.setOnItemSelectedListener(mListener);

		CountWeight countWeight= new CountWeight();

		// A wheel index is the stone value minus 4, so a 10 st target selects position 6; the
		// pound value is cast to int to become its index.
		mWheel1.setSelection(user.getTargetWeight().getStWeight()-4);
		mWheel2.setSelection((int) user.getTargetWeight().getStlbWeight());

		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reverses the offset: position 6 becomes 10 st, while the pound position is the
				// pound value itself.
				int val1 = mWheel1.getSelectedItemPosition()+4;

				int val2 = mWheel2.getSelectedItemPosition();
				CountWeight countWeightTarget= new CountWeight();
				countWeightTarget.setStWeight(val1 ,val2,true);
				user.setTargetWeight(countWeightTarget);
				inputWeights.setText(val1 + " st " + val2 + " lb ");
				pop.dismiss();
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
	}

    /**
     * Runs for either wheel, yet refreshes both adapters from their own wheel's current selection,
     * whichever one moved.
     */
    private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view,
				int position, long id) {
			int pos1 = mWheel1.getSelectedItemPosition();
			int pos2 = mWheel2.getSelectedItemPosition();

			numberAdapter1.change(pos1);
			numberAdapter2.change(pos2);

		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};

	private static void startScrolling() {
		WheelView wheelView = mWheel1;
		wheelView.post(new ScrollRunnable(wheelView));
	}

	private static class ScrollRunnable implements Runnable {

		WheelView mWheelView;

		public ScrollRunnable(WheelView wheel) {
			this.mWheelView = wheel;
		}

		@Override
		public void run() {
			// Steps one item forward and wraps to 0 after the last; with a 0 delay it keeps
			// stepping on every message-loop turn while mStart holds.
			int pos = (mWheelView.getSelectedItemPosition() + 1)
					% mWheelView.getCount();
			mWheelView.setSelection(pos);

			if (mStart) {
				mWheelView.postDelayed(this, 0);
			}
		}
	}

	private static class NumberAdapter extends BaseAdapter {

		String[] mData;
		int mHeight = 50;

		public NumberAdapter(String[] data) {
			this.mData = data;
			// The base height of 50 is converted through Utils.pixelToDp using the static
			// activity.
			mHeight = (int) Utils.pixelToDp(activity, mHeight);
		}

		@Override
		public int getCount() {
			return mData != null ? mData.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Index that getView treats as selected; it stays 0 until change is called.
		 */
		private int currPosition = 0;

		public void change(int pos) {
			currPosition = pos;
			// Rebinds the visible rows so the highlight follows the new selection.
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView txt = null;
			if (convertView == null) {
				txt = new TextView(activity);
				TosGallery.LayoutParams params = new TosGallery.LayoutParams(-1, mHeight);
				txt.setLayoutParams(params);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				txt.setTextColor(0xFF000000);
				txt.setGravity(Gravity.CENTER);
				convertView = txt;
			} else {
				txt = (TextView) convertView;
				// Resets a recycled row to black so it keeps no highlight from its previous
				// position.
				txt.setTextColor(0xFF000000);
			}

			String number = String.valueOf(mData[position]);

			if (txt == null) {
				txt = (TextView) convertView;
			}

			// Shade the selected item and its neighbours, wrapping around the cyclic wheel
			if (currPosition <= (mData.length - 2)) {
				if (position == (currPosition + mData.length - 2)) {
					txt.setTextColor(activity.getResources().getColor(
							R.color.sele_col3));
				}
				if (position == (currPosition + mData.length - 1)) {
					txt.setTextColor(activity.getResources().getColor(
							R.color.sele_col2));
				}
			}

			if (currPosition >= (mData.length - 2)) {
				if (position == (currPosition - mData.length + 1)) {
					txt.setTextColor(activity.getResources().getColor(
							R.color.sele_col2));
				}
				if (position == (currPosition - mData.length + 2)) {
					txt.setTextColor(activity.getResources().getColor(
							R.color.sele_col3));
				}
			}

			// The selected item gets sele_col1, items one away get sele_col2 and items two away
			// get sele_col3; targets outside 0..length-1 match no row.
			if (position == (currPosition + 2)) {
				txt.setTextColor(activity.getResources().getColor(
						R.color.sele_col3));
			}
			if (position == (currPosition + 1)) {
				txt.setTextColor(activity.getResources().getColor(
						R.color.sele_col2));
			}
			if (position == currPosition) {
				txt.setTextColor(activity.getResources().getColor(
						R.color.sele_col1));
			}
			if (position == (currPosition - 1)) {
				txt.setTextColor(activity.getResources().getColor(
						R.color.sele_col2));
			}
			if (position == (currPosition - 2)) {
				txt.setTextColor(activity.getResources().getColor(
						R.color.sele_col3));
			}

			txt.setText(number);
			return convertView;
		}
	}

}
