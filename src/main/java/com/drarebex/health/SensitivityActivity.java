/*
 * Shows the automatic user choice as a switch and its weight tolerance as four radio buttons. Both
 * are read from the "sp" preferences and written back on every change.
 */
package com.drarebex.health;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

/**
 * How the user of a reading is chosen: by hand, or automatically by the nearest stored weight
 * ("AutoUser"), within a tolerance in kg ("NearWeight3").
 */
public class SensitivityActivity extends BaseActivity {
	/**
	 * Matched by index: the radio button at i stands for the tolerance at i, in kg.
	 */
	private static final int[] TOLERANCE_IDS = {R.id.near1, R.id.near2, R.id.near3, R.id.near5};
	private static final float[] TOLERANCES = {1f, 2f, 3f, 5f};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensitivity);
		((zdyActionBar) findViewById(R.id.ab)).setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));
		final SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);

		Switch autoUser = (Switch) findViewById(R.id.autoUser);
		autoUser.setChecked(sp.getBoolean("AutoUser", false));
		autoUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.edit().putBoolean("AutoUser", isChecked).apply();
			}
		});

		RadioGroup nearWeight = (RadioGroup) findViewById(R.id.nearWeight);
		// Defaults to 2 kg. A stored value that matches none of the four leaves every button
		// unchecked. The exact float compare holds because saved values always come from
		// TOLERANCES.
		float tolerance = sp.getFloat("NearWeight3", 2.0f);
		for (int i = 0; i < TOLERANCES.length; i++) {
			if (TOLERANCES[i] == tolerance) {
				// Runs before the listener is attached, so checking the stored button does not
				// save it again.
				nearWeight.check(TOLERANCE_IDS[i]);
			}
		}
		nearWeight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id outside TOLERANCE_IDS, such as -1 when the group is cleared, saves
				// nothing.
				for (int i = 0; i < TOLERANCE_IDS.length; i++) {
					if (TOLERANCE_IDS[i] == checkedId) {
						sp.edit().putFloat("NearWeight3", TOLERANCES[i]).apply();
					}
				}
			}
		});
	}
}
