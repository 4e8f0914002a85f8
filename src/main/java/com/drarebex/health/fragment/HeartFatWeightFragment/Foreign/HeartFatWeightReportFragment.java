/*
 * Shows one body-composition measurement as a report page. The record is either one passed in
 * through setUserRecord or one queried from the DAO by the current user's id, the device type and
 * the current time. onCreateView inflates the layout, init looks up the views and sets their
 * icons, and ReportView then fills them. init must run before ReportView because ReportView writes
 * to the fields init assigns. While the fragment is resumed, a broadcast receiver re-runs
 * ReportView on unit, user-selection and user-data changes. shareView hands out the filled report
 * container.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HeartFatWeightReportFragment  extends BaseFragment {
	
	private Activity activity;
	
	private View tabReportLayout;
	
	private RangeView fatRange, moistureRange, bmiRange;
	private TextView signDate, userName, userSex, userHeight, weightNum,
					 heartNum, fatNum, boneNum, moistureNum,
					 muscleNum, bmiNum, bmrNum, amrNum;
	private TextView healthGrade;
	private ImageView ivHealthGrade;
	private TextView tvHealthRemark;
	private ExpandableLayout fatExpLayout, moistureExpLayout, bmiExpLayout;

	private LinearLayout weightExpLayout, bmrExpLayout;
	private LinearLayout reportLayout;
	private TextView nonReport;
	
	/**
	 * Record currently shown; null tells ReportView to query one. The receiver sets it back to
	 * null so the next ReportView loads a fresh record for the current user.
	 */
	private UserRecord userRecord;
	private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();

	private TextView lbmNum ;
	private TextView proteinNum ;
	private TextView visceralNum ;

	private TextView userAge ;
	private TextView bodyAge ;

	public HeartFatWeightReportFragment() {
	}

	/**
	 * Only stores the reference and redraws nothing, so it takes effect only if called before
	 * onCreateView or before the next ReportView run.
	 */
	public void setUserRecord(UserRecord userRecord) {
		this.userRecord = userRecord;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tabReportLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_report_foreign, container, false);

		activity = getActivity();
		init();
		ReportView();
		return tabReportLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the calls paired, so the receiver
		// runs only while the fragment is resumed. Android throws if a receiver that was never
		// registered is unregistered.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(mGattUpdateReceiver);
	}
	
	private void init() {
		
		//Expand Listener
		ExpandableLayout.OnExpandListener expandListener = new ExpandableLayout.OnExpandListener() {
			
			// One listener is shared by the fat, moisture and BMI sections. On each toggle it
			// animates the child tagged "ExpandImage" inside that section, so every section's
			// layout needs a view with that tag or startAnimation is called on null.
			@Override
			public void OnExpandListener(ViewGroup relativeLayout, boolean isExpand) {
				if(isExpand){
					relativeLayout.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
				}else{
					relativeLayout.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
				}
			}
		};
		
		fatRange = (RangeView) tabReportLayout.findViewById(R.id.fatRange);
		moistureRange = (RangeView) tabReportLayout.findViewById(R.id.moistureRange);
		bmiRange = (RangeView) tabReportLayout.findViewById(R.id.bmiRange);

		healthGrade = (TextView) tabReportLayout.findViewById(R.id.healthGrade);
		tvHealthRemark = (TextView) tabReportLayout.findViewById(R.id.tvHealthRemark);
		signDate = (TextView) tabReportLayout.findViewById(R.id.signDate);

		userName = (TextView) tabReportLayout.findViewById(R.id.user_name);
		userSex = (TextView) tabReportLayout.findViewById(R.id.user_sex);
		userHeight = (TextView) tabReportLayout.findViewById(R.id.user_height);
		weightNum = (TextView) tabReportLayout.findViewById(R.id.user_weight);
		
		heartNum = (TextView) tabReportLayout.findViewById(R.id.heartNum);
		fatNum = (TextView) tabReportLayout.findViewById(R.id.fatNum);
		boneNum = (TextView) tabReportLayout.findViewById(R.id.boneNum);
		moistureNum = (TextView) tabReportLayout.findViewById(R.id.moistureNum);
		muscleNum = (TextView) tabReportLayout.findViewById(R.id.muscleNum);
		bmiNum = (TextView) tabReportLayout.findViewById(R.id.bmiNum);
		bmrNum = (TextView) tabReportLayout.findViewById(R.id.bmrNum);
		amrNum = (TextView) tabReportLayout.findViewById(R.id.amrNum);

		fatExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.fatExpandLayout);
		weightExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.weightExpandLayout);
		moistureExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.moistureExpandLayout);
		bmiExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.bmiExpandLayout);
		bmrExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.bmrExpandLayout);

		ivHealthGrade = (ImageView) tabReportLayout.findViewById(R.id.ivHealthGrade);
		
		fatExpLayout.setOnExpandListener(expandListener);
		moistureExpLayout.setOnExpandListener(expandListener);
		bmiExpLayout.setOnExpandListener(expandListener);
		
		// The 22dp size is converted to pixels once so every title icon gets the same bounds.
		// setCompoundDrawables draws with whatever bounds the drawable already has, which here
		// come from SetBound with 0, 0, w, h.
		int w = DensityUtil.dip2px(activity, 22f);
		int h = DensityUtil.dip2px(activity, 22f);
		//Weight Info Icon
		TextView icon = (TextView) tabReportLayout.findViewById(R.id.weightTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_weight), 0, 0, w, h), null, null, null);
		//Heart Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.heartTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_hearttate), 0, 0, w, h), null, null, null);
		//Fat Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.fatTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, w, h), null, null, null);
		//LBM Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.lbmTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fatfree), 0, 0, w, h), null, null, null);
		//Bone Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.boneTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, w, h), null, null, null);
		//Protein Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.proteinTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_protein), 0, 0, w, h), null, null, null);
		//Water Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.moistureTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, w, h), null, null, null);
		//Muscle Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.muscleTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, w, h), null, null, null);
		//UVI Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.uviTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_uvi), 0, 0, w, h), null, null, null);
		//BMI Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.bmiTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmi), 0, 0, w, h), null, null, null);
		//BMR Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.bmrTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, w, h), null, null, null);
		//AMR Info Icon
		icon = (TextView) tabReportLayout.findViewById(R.id.amrTitle);
		icon.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_amr), 0, 0, w, h), null, null, null);
		
		reportLayout = (LinearLayout) tabReportLayout.findViewById(R.id.report);
		nonReport = (TextView) tabReportLayout.findViewById(R.id.nonReport);

		// The receiver repeats these three calls before every re-query, so each newly loaded
		// record starts from the same bar setup.
		fatRange.SetInfo(1, 0);
		moistureRange.SetInfo(2, 0);
		bmiRange.SetInfo(7, 0);
	}
	
	private void ReportView(){

		Calendar cal = Calendar.getInstance();
		// A record supplied through setUserRecord wins; only a missing one triggers the DAO
		// lookup.
		if(userRecord==null){
			userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(),
					MyApp.mDevice.getDeviceType(), cal.getTime());
		}
		
		// Checked again because the lookup may also return null, for example for a user with no
		// stored measurement. In that case only the empty-state text is shown.
		if(userRecord == null) {
			nonReport.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.GONE);
		}else{
			nonReport.setVisibility(View.GONE);
			reportLayout.setVisibility(View.VISIBLE);

			UserInfo user = MyApp.mUser;
			healthGrade.setText(String.valueOf(userRecord.getHealthGrade()));
			// The threshold is strict: a grade of 76 gets the good badge and text, while 75 gets
			// the poor one.
			if (userRecord.getHealthGrade()>75){
				ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_tr));
				tvHealthRemark.setText(getResources().getText(R.string.health_great));
			}else{
				ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_fa));
				tvHealthRemark.setText(getResources().getText(R.string.health_poor));
			}
			signDate.setText(MyApp.defaultDF.format(userRecord.getSignDate()));

			userName.setText(user.getName());
			// Only a sex value of 1 shows female; every other value shows male.
			userSex.setText(user.getSex()==1 ? getResources().getString(R.string.female) : getResources().getString(R.string.male));
			// 0 = metric, 1 = feet/inches
			switch(MyApp.selectDistanceUnit){
				case 0:
					userHeight.setText(user.getCountHeight().getCmHeight() + " cm");
					break;
				case 1:
					// Inches are stored in tenths, so feet 5 and inches 83 display as 5' 8.3".
					userHeight.setText(user.getCountHeight().getFtHeight() + "' " + ((double) user.getCountHeight().getInHeight()) / 10 + "\"");
					break;
			}

			userRecord.getFatPercent();
			userRecord.getBoneWeight();
			userRecord.getWeight().getKgWeight();
			userRecord.getMoistureWeight();
			userRecord.getWeight().getKgWeight();

			userRecord.getFatPercent();
			userRecord.getBoneWeight();
			userRecord.getMoistureWeight();

			weightNum.setText(MyApp.getUnitData(userRecord.getWeight(), false));
			// A stored zero means no reading and displays as "- -". Percentages are stored in
			// tenths, so a fat value of 235 displays as 23.5% through float division.
			heartNum.setText(userRecord.getHeartRate() == 0 ? "- -" : userRecord.getHeartRate() + "bpm");
			fatNum.setText(userRecord.getFatPercent() == 0 ? "- -" : userRecord.getFatPercent() / 10f + "%");
			boneNum.setText(userRecord.getBonePercent() == 0 ? "- -" : userRecord.getBonePercent() / 10f + "%");
			moistureNum.setText(userRecord.getMoisturePercent() == 0 ? "- -" : (userRecord.getMoisturePercent() / 10f + "%"));
			muscleNum.setText(userRecord.getMusclePercent() == 0 ? "- -" : (userRecord.getMusclePercent() / 10f + "%"));
			bmiNum.setText(userRecord.getBmi() == 0 ? "- -" : String.valueOf(userRecord.getBmi()));
			bmrNum.setText(userRecord.getBmr() == 0 ? "- -" : userRecord.getBmr() + "kcal");
			amrNum.setText(userRecord.getAmr() == 0 ? "- -" : userRecord.getAmr() + "kcal");

			// setPointNum places the value on the bar and returns an int class that setPointImage
			// turns into an icon. The tenths are rounded half-up to one decimal through
			// BigDecimal. For example, 233 / 10f is slightly below 23.3 in binary and becomes
			// exactly 23.3.
			setPointImage(fatExpLayout, fatRange.setPointNum(new BigDecimal(userRecord.getFatPercent() / 10f).setScale(
					1, BigDecimal.ROUND_HALF_UP).floatValue()));
			setPointImage(moistureExpLayout, moistureRange.setPointNum(new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(
					1, BigDecimal.ROUND_HALF_UP).floatValue()));
			// BMI is passed unscaled, unlike the two percentage bars above.
			setPointImage(bmiExpLayout, bmiRange.setPointNum(userRecord.getBmi()));
		}
	}
	
	/**
	 * -1 shows the low icon, 1 the high icon and 0 clears the image. Any other value leaves the
	 * previous icon in place. Each section must contain a child tagged "PointImage".
	 */
	private void setPointImage(ViewGroup relativeLayout, int type){
		switch(type){
        case -1://low
        	((ImageView)relativeLayout.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
        	break;
        case 0:
        	((ImageView)relativeLayout.findViewWithTag("PointImage")).setImageResource(0);
        	break;
        case 1:
        	((ImageView)relativeLayout.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
        	break;
		}
	}
	
	/**
	 * Dispatches on the three actions listed in makeGattUpdateIntentFilter. Without a handler
	 * argument to registerReceiver, onReceive runs on the main thread, so it can touch views
	 * directly.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A unit change keeps the cached record and only reformats it: weight goes through
			// getUnitData and height through the unit switch.
			if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
				ReportView();
			}else if("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)){
				userRecord = null;
				fatRange.SetInfo(1, 0);
				moistureRange.SetInfo(2, 0);
				bmiRange.SetInfo(7, 0);
				ReportView();
			}else if("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)){
				// Handled the same as a user switch, so edited user data is re-read rather than
				// shown from the stale record.
				userRecord = null;
				fatRange.SetInfo(1, 0);
				moistureRange.SetInfo(2, 0);
				bmiRange.SetInfo(7, 0);
				ReportView();
			}
		}
	};
	
	/**
	 * Static because it uses no instance state. Its actions must match the receiver's branches, or
	 * a listed action would arrive and be ignored.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		return intentFilter;
	}

	/**
	 * Returns the filled report container. Before onCreateView has run, the field is still null.
	 */
	@Override
	public View shareView() {
		return reportLayout;
	}
	
}
