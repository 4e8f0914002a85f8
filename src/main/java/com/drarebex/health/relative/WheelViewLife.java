/*
 * Fills a single non-cycling wheel with the five life-mode labels and selects the user's current
 * mode. Confirm stores the chosen mode on the user and closes the popup. Cancel closes the popup
 * without changing the user.
 */
package com.drarebex.health.relative;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.entity.UserInfo;
import com.lee.wheel.widget.WheelView;

/**
 * The life mode, 1 to 5, as WheelViewSelect.viewSex picks the sex: confirm stores it and the
 * popup's dismiss listener shows it.
 */
public class WheelViewLife {

	public static void viewLife(final View view, Activity activity, final PopupWindow pop,
								final TextView inputText, final UserInfo user) {
		String[] data = {activity.getString(R.string.lifeMode1), activity.getString(R.string.lifeMode2),
				activity.getString(R.string.lifeMode3), activity.getString(R.string.lifeMode4),
				activity.getString(R.string.lifeMode5)};
		final WheelView mWheel1 = (WheelView) view.findViewById(R.id.wheel1);
		mWheel1.setScrollCycle(false);
		mWheel1.setAdapter(new WheelTextAdapter(activity, data));
		// Modes are 1 to 5 and rows are 0 to 4. Any mode outside that range, such as 0, selects
		// the first row.
		mWheel1.setSelection(user.getLifeMode() >= 1 && user.getLifeMode() <= data.length ? user.getLifeMode() - 1 : 0);
		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds 1 to turn the row back into a mode, so row 2 stores mode 3.
				user.setLifeMode(mWheel1.getSelectedItemPosition() + 1);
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
