/*
 * Builds two cycling wheels, one for feet and one for half inches, and selects the rows that match
 * the user's current height. The inch wheel's row is the height in tenths of an inch divided by 5.
 * On confirm, the chosen rows are turned back into a new CountHeight for the user and the text is
 * written to the view. Cancel only closes the popup.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.entity.CountHeight;
import com.drarebex.health.entity.UserInfo;
import com.lee.wheel.widget.WheelView;

/**
 * The height in feet (1 to 8) and inches (0 to 11.5 in half inches), as WheelViewSTLBWeight picks
 * stone and pounds. Confirm stores it and writes it in the text view.
 */
public class WheelViewFTINHeight {
	private static final int MIN_FT = 1;
	/**
	 * The label arrays are static and shared by every call, and each call refills them with the
	 * same labels.
	 */
	private static final String[] mData1 = new String[8];
	private static final String[] mData2 = new String[24];

	public static void view(final View view, Activity activity, final PopupWindow pop,
							final TextView inputHeight, final UserInfo user) {
		for (int i = 0; i < mData1.length; i++) {
			mData1[i] = (i + MIN_FT) + " '";
		}
		for (int i = 0; i < mData2.length; i++) {
			// Row i shows i/2: row 0 is 0.0 and row 23 is 11.5.
			mData2[i] = i / 2f + " \"";
		}
		final WheelView mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
		mWheel1.setScrollCycle(true);
		mWheel1.setAdapter(new WheelTextAdapter(activity, mData1));
		final WheelView mWheel2 = (WheelView) view.findViewById(R.id.wheel2);
		mWheel2.setScrollCycle(true);
		mWheel2.setAdapter(new WheelTextAdapter(activity, mData2));

		// Inches are kept in tenths, so 65 (6.5 in) selects row 13.
		mWheel1.setSelection(user.getCountHeight().getFtHeight() - MIN_FT);
		// The selection matches the stored height only when ftHeight is 1 to 8 and inHeight is a
		// multiple of 5 from 0 to 115.
		mWheel2.setSelection(user.getCountHeight().getInHeight() / 5);

		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int ft = mWheel1.getSelectedItemPosition() + MIN_FT;
				// Turns the row back into tenths of an inch: row 13 gives 65.
				int in = mWheel2.getSelectedItemPosition() * 5;
				CountHeight countHeight = new CountHeight();
				countHeight.setFtInHeight(ft, in, 1);
				user.setCountHeight(countHeight);
				// Divides by 10 to show inches, so ft 5 and in 65 show as 5 ' 6.5 ".
				inputHeight.setText(ft + " ' " + in / (float) 10 + " \" ");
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
}
