/*
 * Shows one stored body-composition record as a report screen, or a "no report" message when none
 * exists. onCreateView inflates the layout, init binds the views and fixes icons and range scales,
 * and ReportView fills them from userRecord, querying the DAO when no record was supplied. While
 * the fragment is resumed, a broadcast receiver reacts to three custom actions. A unit change
 * redraws the same record. A user switch or a data change drops the record, resets the ranges and
 * redraws from a fresh query.
 */
package com.drarebex.health.fragment.FatWeightFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.RangeView;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * The fields are all bound in init, so init must run before ReportView or any broadcast is
 * handled.
 */
public class FatWeightReportFragment extends BaseFragment {
	private Activity activity;
	private TextView healthGrade;
	private TextView tvHealthRemark;
	private TextView signDate;
	// user info
	private TextView userName;
	private TextView userSex;
	private TextView userHeight;
	private TextView userAge;
	// data view
	private TextView weightNum;
	private TextView fatNum;
	private TextView lbmNum;
	private TextView boneNum;
	private TextView proteinNum;
	private TextView moistureNum;
	private TextView muscleNum;
	private TextView visceralNum;
	private TextView bmiNum;
	private TextView bmrNum;
	private TextView amrNum;

	/**
	 * Only the four ExpandableLayouts get the expand listener and a range indicator. The weight
	 * and bmr sections are plain LinearLayouts with neither.
	 */
	private ExpandableLayout fatExpLayout;
	private LinearLayout weightExpLayout;
	private ExpandableLayout moistureExpLayout;
	private ExpandableLayout muscleExpLayout;
	private ExpandableLayout bmiExpLayout;
	private LinearLayout bmrExpLayout;

	/**
	 * Each range is reset with SetInfo in init and again before a redraw after a user change.
	 * setPointNum's return value then picks the marker icon shown in the matching expandable
	 * layout.
	 */
	private RangeView fatRange;
	private RangeView moistureRange;
	private RangeView bmiRange;
	private RangeView muscleRange;

	/**
	 * These two are toggled as a pair: exactly one of them is visible after each ReportView.
	 */
	private LinearLayout reportLayout;
	private TextView nonReport;

	private ImageView ivHealthGrade;
	private View tabReportLayout;

	/**
	 * If this is null when ReportView runs, it is loaded from the DAO. Once set, it is reused
	 * until a user-select or data-change broadcast clears it.
	 */
	private UserRecord userRecord;
	private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();

	/**
	 * To show a chosen record instead of the queried one, this must be called before onCreateView.
	 * After a user-select or data-change broadcast, the chosen record is replaced by a queried
	 * one.
	 */
	public void setUserRecord(UserRecord userRecord) {
		this.userRecord = userRecord;
	}

	/**
	 * The view is inflated first because init looks up every child through tabReportLayout.
	 * ReportView then depends on those bound fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabReportLayout = inflater.inflate(R.layout.fragment_fat_weight_tab_report_foreign, container, false);
		activity = getActivity();
		init();
		ReportView();
		return tabReportLayout;
	}

	/**
	 * The receiver is only registered while the fragment is resumed, so broadcasts sent while it
	 * is paused cause no redraw.
	 */
	@Override
	public void onResume() {
		super.onResume();
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	/**
	 * This must stay paired with the registration in onResume. Unregistering a receiver that was
	 * never registered throws IllegalArgumentException.
	 */
	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(mGattUpdateReceiver);
	}

	private void init() {
		// One listener is shared by all four expandable sections. Each section plays the in or out
		// animation on its own child tagged "ExpandImage", so every such layout needs a view with
		// that tag.
		ExpandableLayout.OnExpandListener onExpandListener = new ExpandableLayout.OnExpandListener() {
			@Override
			public void OnExpandListener(ViewGroup layout, boolean opened) {
				if (opened) {
					Animation imageAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in);
					layout.findViewWithTag("ExpandImage").startAnimation(imageAnim);
				}
				else {
					Animation imageAnim = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out);
					layout.findViewWithTag("ExpandImage").startAnimation(imageAnim);
				}
			}
		};

		fatRange = (RangeView) tabReportLayout.findViewById(R.id.fatPercentRange);
		moistureRange = (RangeView) tabReportLayout.findViewById(R.id.moisturePercentRange);
		bmiRange = (RangeView) tabReportLayout.findViewById(R.id.bmiRange);
		muscleRange = (RangeView) tabReportLayout.findViewById(R.id.musclePercentRange);
		healthGrade = (TextView) tabReportLayout.findViewById(R.id.healthGrade);
		tvHealthRemark = (TextView) tabReportLayout.findViewById(R.id.tvHealthRemark);
		signDate = (TextView) tabReportLayout.findViewById(R.id.signDate);

		userName = (TextView) tabReportLayout.findViewById(R.id.userName);
		userSex = (TextView) tabReportLayout.findViewById(R.id.userSex);
		userHeight = (TextView) tabReportLayout.findViewById(R.id.userHeight);
		userAge = (TextView) tabReportLayout.findViewById(R.id.userAge);

		weightNum = (TextView) tabReportLayout.findViewById(R.id.weightNum);
		fatNum = (TextView) tabReportLayout.findViewById(R.id.fatNum);
		lbmNum = (TextView) tabReportLayout.findViewById(R.id.lbmNum);
		boneNum = (TextView) tabReportLayout.findViewById(R.id.boneNum);
		proteinNum = (TextView) tabReportLayout.findViewById(R.id.proteinNum);
		moistureNum = (TextView) tabReportLayout.findViewById(R.id.moistureNum);
		muscleNum = (TextView) tabReportLayout.findViewById(R.id.muscleNum);
		visceralNum = (TextView) tabReportLayout.findViewById(R.id.visceralNum);
		bmiNum = (TextView) tabReportLayout.findViewById(R.id.bmiNum);
		bmrNum = (TextView) tabReportLayout.findViewById(R.id.bmrNum);
		amrNum = (TextView) tabReportLayout.findViewById(R.id.amrNum);

		fatExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.fatExpandLayout);
		weightExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.weightExpandLayout);
		moistureExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.moistureExpandLayout);
		muscleExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.muscleExpandLayout);
		bmiExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.bmiExpandLayout);
		bmrExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.bmrExpandLayout);
		ivHealthGrade = (ImageView) tabReportLayout.findViewById(R.id.ivHealthGrade);

		// weightExpLayout and bmrExpLayout are LinearLayouts, so they take no expand listener.
		fatExpLayout.setOnExpandListener(onExpandListener);

		moistureExpLayout.setOnExpandListener(onExpandListener);
		muscleExpLayout.setOnExpandListener(onExpandListener);
		bmiExpLayout.setOnExpandListener(onExpandListener);
		// Each title icon is bounded to a 22dp square converted to pixels for this device, because
		// setCompoundDrawables draws nothing for a drawable without bounds.
		int iconWidth = DensityUtil.dip2px(activity, 22);
		int iconHeight = DensityUtil.dip2px(activity, 22);
		TextView weightTitle = (TextView) tabReportLayout.findViewById(R.id.weightTitle);
		weightTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_weight), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView fatTitle = (TextView) tabReportLayout.findViewById(R.id.fatTitle);
		fatTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView lbmTitle = (TextView) tabReportLayout.findViewById(R.id.lbmTitle);
		lbmTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fatfree), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView boneTitle = (TextView) tabReportLayout.findViewById(R.id.boneTitle);
		boneTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView proteinTitle = (TextView) tabReportLayout.findViewById(R.id.proteinTitle);
		proteinTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_protein), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView moistureTitle = (TextView) tabReportLayout.findViewById(R.id.moistureTitle);
		moistureTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView muscleTitle = (TextView) tabReportLayout.findViewById(R.id.muscleTitle);
		muscleTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView uviTitle = (TextView) tabReportLayout.findViewById(R.id.uviTitle);
		uviTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_uvi), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView bmiTitle = (TextView) tabReportLayout.findViewById(R.id.bmiTitle);
		bmiTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmi), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView bmrTitle = (TextView) tabReportLayout.findViewById(R.id.bmrTitle);
		bmrTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, iconWidth, iconHeight), null, null, null);
		TextView amrTitle = (TextView) tabReportLayout.findViewById(R.id.amrTitle);
		amrTitle.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_amr), 0, 0, iconWidth, iconHeight), null, null, null);

		reportLayout = (LinearLayout) tabReportLayout.findViewById(R.id.dataReportLayout);
		nonReport = (TextView) tabReportLayout.findViewById(R.id.nonReport);

		// Each range starts at 0.0 before any record is shown. The same four calls are repeated in
		// the receiver before a redraw for another user or changed data.
		fatRange.SetInfo(1, 0.0f);
		moistureRange.SetInfo(2, 0.0f);
		muscleRange.SetInfo(3, 0.0f);
		bmiRange.SetInfo(7, 0.0f);
	}

	/**
	 * The record is looked up by the current user's id, the current device type and the present
	 * time. Nothing is shown for it unless the lookup returns a record.
	 */
	private void ReportView() {
		Calendar calendar = Calendar.getInstance();
		if (userRecord == null) {
			userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), calendar.getTime());
		}
		// If no record is found, only the "no report" text shows, and the data fields keep
		// whatever they held before.
		if (userRecord == null) {
			nonReport.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.GONE);
		}
		else {
			nonReport.setVisibility(View.GONE);
			reportLayout.setVisibility(View.VISIBLE);
			
			UserInfo user = MyApp.mUser;

			// health score and other
			healthGrade.setText(String.valueOf(userRecord.getHealthGrade()));
			// Only grades above 75 count as great. For example, 76 shows the great image and text,
			// while exactly 75 shows the poor ones.
			if (userRecord.getHealthGrade() > 75) {
				ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_tr));
				tvHealthRemark.setText(getResources().getText(R.string.health_great));
			}
			else {
				ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_fa));
				tvHealthRemark.setText(getResources().getText(R.string.health_poor));
			}

			signDate.setText(MyApp.defaultDF.format(userRecord.getSignDate()));

			if (userRecord == null) {
				userName.setText(user.getName());
				userSex.setText((user.getSex() == 1) ? getResources().getString(R.string.female) : getResources().getString(R.string.male));
				switch (MyApp.selectDistanceUnit) {
					case 0:
						userHeight.setText(user.getCountHeight().getCmHeight() + " cm");
						break;
					case 1:
						userHeight.setText(user.getCountHeight().getFtHeight() + "' " + (double) user.getCountHeight().getInHeight() / 10 + "\"");
						break;
				}
				userAge.setText(String.valueOf(user.getAge()));
			}
			else {
				// Name, sex and height come from the record itself, not from the current user. Sex
				// value 1 shows female and any other value shows male.
				userName.setText(userRecord.getName());
				userSex.setText((userRecord.getSex() == 1) ? getResources().getString(R.string.female) : getResources().getString(R.string.male));

				// Unit 0 shows centimetres. Unit 1 shows feet and inches, with inches stored in
				// tenths: ft 5 and in 75 give 5' 7.5". Any other unit value leaves the height text
				// unchanged.
				switch (MyApp.selectDistanceUnit) {
					case 0:
						userHeight.setText(userRecord.getCountHeight().getCmHeight() + " cm");
						break;
					case 1:
						userHeight.setText(userRecord.getCountHeight().getFtHeight() + "' " + (double) userRecord.getCountHeight().getInHeight() / 10 + "\"");
						break;
				}

				// A record without a birth date falls back to the current user's age.
				if (userRecord.getBirthDate() == null) {
					userAge.setText(String.valueOf(user.getAge()));
				}
				else {
					userAge.setText(String.valueOf(userRecord.getAge()));
				}
			}

			userRecord.getFatPercent();
			userRecord.getBoneWeight();
			userRecord.getWeight().getKgWeight();
			userRecord.getMoistureWeight();
			userRecord.getWeight().getKgWeight();
			userRecord.getFatPercent();
			userRecord.getBoneWeight();
			userRecord.getMoistureWeight();

			// Most stored values are in tenths, so each is divided by 10 for display: a fatPercent
			// of 235 shows "23.5%". A zero value shows "- -" instead of 0.
			weightNum.setText(MyApp.getUnitData(userRecord.getWeight(), false));
			fatNum.setText((userRecord.getFatPercent() == 0.0f) ? "- -" : (userRecord.getFatPercent() / 10.0f) + "%");
			// lbm is also scaled by ten and then formatted through MyApp.getUnitData, the same way
			// as the weight on the line above.
			lbmNum.setText((userRecord.getLbm() == 0.0f) ? "- -" : MyApp.getUnitData(userRecord.getLbm() / 10.0f, false));
			boneNum.setText((userRecord.getBonePercent() == 0.0f) ? "- -" : (userRecord.getBonePercent() / 10.0f) + "%");
			proteinNum.setText((userRecord.getProteinPercent() == 0.0f) ? "- -" : (userRecord.getProteinPercent() / 10.0f) + "%");
			moistureNum.setText((userRecord.getMoisturePercent() == 0.0f) ? "- -" : (userRecord.getMoisturePercent() / 10.0f) + "%");
			muscleNum.setText((userRecord.getMusclePercent() == 0.0f) ? "- -" : (userRecord.getMusclePercent() / 10.0f) + "%");
			visceralNum.setText((userRecord.getVisceral() == 0.0f) ? "- -" : String.valueOf(userRecord.getVisceral() / 10.0f));
			bmiNum.setText((userRecord.getBmi() == 0) ? "- -" : String.valueOf(userRecord.getBmi()));
			bmrNum.setText((userRecord.getBmr() == 0) ? "- -" : userRecord.getBmr() + " KCAL");
			amrNum.setText((userRecord.getAmr() == 0) ? "- -" : userRecord.getAmr() + " KCAL");

			// A zero fat percent clears all four markers, even when the moisture, muscle or bmi
			// values are non-zero.
			if (userRecord.getFatPercent() == 0) {
				setPointImage(fatExpLayout, 0);
				setPointImage(moistureExpLayout, 0);
				setPointImage(muscleExpLayout, 0);
				setPointImage(bmiExpLayout, 0);
			}
			else {

				// Each tenths value is rounded half-up to one decimal before it is given to its
				// range. For example, 236 / 10.0f is the float 23.6000004, which rounds to 23.6.
				// bmi goes to its range unscaled.
				setPointImage(fatExpLayout, fatRange.setPointNum(new BigDecimal(userRecord.getFatPercent() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
				setPointImage(moistureExpLayout, moistureRange.setPointNum(new BigDecimal(userRecord.getMoisturePercent() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
				setPointImage(muscleExpLayout, muscleRange.setPointNum(new BigDecimal(userRecord.getMusclePercent() / 10.0f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
				setPointImage(bmiExpLayout, bmiRange.setPointNum(userRecord.getBmi()));
			}
		}
	}

	/**
	 * The value -1 shows the low icon, 1 shows the high icon and 0 clears the image. Any other
	 * value leaves the current image in place. Each layout needs a child ImageView tagged
	 * "PointImage", or the cast call fails.
	 */
	private void setPointImage(ViewGroup layout, int p) {
		switch (p) {
			case -1:
				((ImageView) layout.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
				break;
			case 0:
				((ImageView) layout.findViewWithTag("PointImage")).setImageResource(0);
				break;
			case 1:
				((ImageView) layout.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
				break;
		}
	}

	/**
	 * Runs ReportView again for the three actions accepted by makeGattUpdateIntentFilter and
	 * ignores any other action.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A unit change keeps the current record and only reformats it in the newly selected
			// units.
			if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
				ReportView();
			}
			else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
				// Clearing the record makes ReportView query again for the now-current user. The
				// ranges are reset first so no old marker value carries over.
				userRecord = null;
				fatRange.SetInfo(1, 0.0f);
				moistureRange.SetInfo(2, 0.0f);
				muscleRange.SetInfo(3, 0.0f);
				bmiRange.SetInfo(7, 0.0f);
				ReportView();
			}
			else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
				userRecord = null;
				fatRange.SetInfo(1, 0.0f);
				moistureRange.SetInfo(2, 0.0f);
				muscleRange.SetInfo(3, 0.0f);
				bmiRange.SetInfo(7, 0.0f);
				ReportView();
			}
		}
	};

	/**
	 * This filter must list every action that onReceive handles. An action handled in onReceive
	 * but missing here would never be delivered.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		return intentFilter;
	}
}
