/*
 * Shows one check box per curve and keeps three things in step: the box, a boolean in the "sp"
 * preferences and the matching MyApp flag that the curve screens read. The boxes start from the
 * MyApp flags. Each change is written to its "*Curve" key and copied into the flag by show, so it
 * takes effect before the screen closes.
 */
package com.drarebex.health;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.drarebex.health.application.MyApp;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

/**
 * Chooses the curves that the curve screens show; each choice is stored under its "*Curve" key and
 * takes effect at once.
 */
public class CurveLimitActivity extends BaseActivity {
	/**
	 * IDS, KEYS, the shown array in onCreate and the cases of show are matched by position, so a
	 * new curve must be added at the same index in all four.
	 */
	private static final int[] IDS = {R.id.cbWeight, R.id.cbFat, R.id.cbBone, R.id.cbMoisture, R.id.cbMuscle,
			R.id.cbBmi, R.id.cbBmr, R.id.cbAmr, R.id.cbHeart};
	private static final String[] KEYS = {"WeightCurve", "FatCurve", "BoneCurve", "MoistureCurve", "MuscleCurve",
			"BmiCurve", "BmrCurve", "AmrCurve", "HeartCurve"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curve_limit);
		((zdyActionBar) findViewById(R.id.ab)).setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));
		final SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
		// Reads the live MyApp flags rather than the preferences, so the boxes show what the curve
		// screens use right now.
		boolean[] shown = {MyApp.weightCurve, MyApp.fatCurve, MyApp.boneCurve, MyApp.moistureCurve, MyApp.muscleCurve,
				MyApp.bmiCurve, MyApp.bmrCurve, MyApp.amrCurve, MyApp.heartCurve};
		for (int i = 0; i < IDS.length; i++) {
			final int index = i;
			CheckBox box = (CheckBox) findViewById(IDS[i]);
			// The box is checked before its listener is attached, so setting the starting state
			// writes nothing back.
			box.setChecked(shown[i]);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// apply() saves in the background; the MyApp flag is set straight after, so
					// the preference and the flag never differ for long.
					sp.edit().putBoolean(KEYS[index], isChecked).apply();
					show(index, isChecked);
				}
			});
		}
	}

	/**
	 * Maps an index from IDS to its MyApp flag. Index 8 reaches heartCurve only through default,
	 * so any index past 7 also lands there.
	 */
	private static void show(int index, boolean shown) {
		switch (index) {
			case 0:
				MyApp.weightCurve = shown;
				break;
			case 1:
				MyApp.fatCurve = shown;
				break;
			case 2:
				MyApp.boneCurve = shown;
				break;
			case 3:
				MyApp.moistureCurve = shown;
				break;
			case 4:
				MyApp.muscleCurve = shown;
				break;
			case 5:
				MyApp.bmiCurve = shown;
				break;
			case 6:
				MyApp.bmrCurve = shown;
				break;
			case 7:
				MyApp.amrCurve = shown;
				break;
			default:
				MyApp.heartCurve = shown;
				break;
		}
	}
}
