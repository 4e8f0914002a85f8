/*
 * Shows the latest heart rate and a chart of up to seven readings from the current user on the
 * current device type. Records come newest first and are put at the front of a list, so the list
 * ends oldest to newest and its last entry is the latest reading.
 */
package com.drarebex.health;

import android.os.Bundle;
import android.widget.TextView;

import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.relative.HeartChartView;
import com.util.ActionBar.OnBackAction;
import com.util.ActionBar.zdyActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's heart rate: the latest one, and a chart of the last seven measured with the
 * current scale.
 */
public class HeartRateActivity extends BaseActivity {
	private static final int SHOWN = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_rate);
		((zdyActionBar) findViewById(R.id.ab)).setHomeAction(new OnBackAction(this, R.mipmap.icon_back, 0));
		// Stays empty when no user or device is set, which shows "- -" and a blank chart.
		List<UserRecord> rates = new ArrayList<>();
		if (MyApp.mUser != null && MyApp.mDevice != null) {
			for (UserRecord r : DAOFactory.getUserRecordDAOInstance().queryByUser(this, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType())) {
				// Records without a heart rate are skipped, and the loop stops adding at seven.
				// For example, if the newest rated records are A, B and C in that order, the list
				// becomes [C, B, A].
				if (r.getHeartRate() > 0 && rates.size() < SHOWN) {
					rates.add(0, r);
				}
			}
		}
		((TextView) findViewById(R.id.heartNum)).setText(rates.isEmpty() ? "- -"
				: rates.get(rates.size() - 1).getHeartRate() + " bpm");
		// Slot 0 of both arrays stays blank, and readings fill slots 1 to 7. With three readings,
		// slots 4 to 7 are empty strings.
		String[] x = new String[SHOWN + 1];
		String[] data = new String[SHOWN + 1];
		x[0] = "";
		data[0] = "";
		for (int i = 0; i < SHOWN; i++) {
			x[i + 1] = i < rates.size() ? MyApp.date.format(rates.get(i).getSignDate()) : "";
			data[i + 1] = i < rates.size() ? String.valueOf(rates.get(i).getHeartRate()) : "";
		}
		((HeartChartView) findViewById(R.id.heartChart)).SetInfo(x, new String[]{"", "40", "60", "80", "100", "120"}, data, SHOWN, 5, 20);
	}
}
