package com.drarebex.health.relative;

import android.app.Activity;
import java.util.Locale;

import com.lee.wheel.widget.WheelView;

/**
 * The hour (0 to 23) and minute (0 to 59) wheels of an alarm; a row's position is its value.
 */
public class WheelViewTime {

	public static void view(Activity activity, WheelView hourWheel, WheelView minuteWheel) {
		hourWheel.setScrollCycle(true);
		hourWheel.setAdapter(new WheelTextAdapter(activity, numbers(24)));
		minuteWheel.setScrollCycle(true);
		minuteWheel.setAdapter(new WheelTextAdapter(activity, numbers(60)));
	}

	private static String[] numbers(int count) {
		String[] data = new String[count];
		for (int i = 0; i < count; i++) {
			data[i] = String.format(Locale.ENGLISH, "%02d", i);
		}
		return data;
	}
}
