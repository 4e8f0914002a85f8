package com.drarebex.health;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import activity.ScanActivity;

import com.drarebex.health.application.MyApp;

/**
 * The first run's choice of units: weight in kg, lb or st (0, 1, 2) and distance in cm or ft
 * (0, 1). Then on to the first missing step: a user, a scale, or the main screen.
 */
public class SelectUnitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_unit);
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int weight = ((RadioGroup) findViewById(R.id.rgWeight)).getCheckedRadioButtonId();
				int distance = ((RadioGroup) findViewById(R.id.rgDistance)).getCheckedRadioButtonId();
				MyApp.selectWeightUnit = weight == R.id.rbLb ? 1 : weight == R.id.rbSt ? 2 : 0;
				MyApp.selectDistanceUnit = distance == R.id.rbFt ? 1 : 0;
				SharedPreferences sp = getSharedPreferences("sp", MODE_PRIVATE);
				sp.edit().putInt("SelectWeightUnit", MyApp.selectWeightUnit)
						.putInt("SelectDisntanceUnit", MyApp.selectDistanceUnit)
						.putBoolean("IsFirstUnit", true).commit();
				Intent intent = new Intent();
				if (sp.getInt("DefaultUserid", -1) == -1) {
					intent.setClass(SelectUnitActivity.this, AddUserActivity.class);
				} else if (sp.getInt("DefaultDeviceid", -1) == -1) {
					intent.setClass(SelectUnitActivity.this, ScanActivity.class);
				} else {
					intent.setClass(SelectUnitActivity.this, TabActivity.class);
				}
				startActivity(intent);
				finish();
			}
		});
	}
}
