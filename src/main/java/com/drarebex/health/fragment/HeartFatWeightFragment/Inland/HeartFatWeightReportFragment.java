/*
 * Shows a body-composition report for one user measurement record, inflating a report layout and
 * filling it with the user's profile, the measured values, range markers and a highlighted
 * body-type image. onCreateView binds every view in init() and then calls ReportView(), which
 * either uses a record handed in through setUserRecord or loads the one nearest to the current
 * time for the current user and device type. While the fragment is resumed, a broadcast receiver
 * listens for three actions and calls ReportView() again. Selecting a user or changing user data
 * first clears the cached record so that it is reloaded.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Inland;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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

public class HeartFatWeightReportFragment extends BaseFragment{

	private View tabReportLayout; // report tab layout

	private TextView userSex;
	private TextView userName;
	private TextView userHeight;
	private TextView userAge;
	private TextView weightNum;
	private TextView heartNum;
	private TextView fatNum;
	private TextView boneNum;
	private TextView moistureNum;
	private TextView muscleNum;
	private TextView bmiNum;
	private TextView bmrNum;

	private TextView healthGrade;
	private TextView tvHealthRemark;
	private ImageView ivHealthGrade;
	private Drawable[] bodyImgDefaults;
	private RangeView fatRange;
	private RangeView moistureRange;
	private RangeView bmiRange;
    private TextView nonReport;
    private LinearLayout reportLayout;
	private ExpandableLayout fatExpLayout;
	private LinearLayout weightExpLayout;

	private ExpandableLayout moistureExpLayout;
	private ExpandableLayout bmiExpLayout;
	private LinearLayout bmrExpLayout;

	private TextView signDate;
	
	/**
	 * Used only when no record was supplied or the cached one was cleared; it then loads the
	 * record nearest to now.
	 */
	private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
	/**
	 * Shared state between setUserRecord, ReportView and the receiver. A value set before
	 * onCreateView is shown instead of a queried one, and a user or data broadcast discards it.
	 */
	private UserRecord userRecord;

	/**
	 * Captured in onCreateView; onResume, onPause and the expand listener rely on it being set
	 * there first.
	 */
	private Activity activity; // activity root
	
	
	
	public void setUserRecord(UserRecord userRecord){	    
	    this.userRecord = userRecord;
	}
	

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		tabReportLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_report_inland, viewGroup, false);
		
		activity = getActivity();

		// Order matters: ReportView writes into the views that init() binds, so swapping these
		// calls would dereference null fields.
		init(); // init view
		ReportView();
		return tabReportLayout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registered here and unregistered in onPause, so refreshes only happen while the fragment
		// is visible. The two calls must stay paired, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		activity.unregisterReceiver(mGattUpdateReceiver);
	}
	
	private void init() {

		// One listener is shared by all three expandable sections. Each section must contain a
		// view tagged "ExpandImage", which is animated in on expand and out on collapse; a missing
		// tag would make v null.
		ExpandableLayout.OnExpandListener expandListener = new ExpandableLayout.OnExpandListener() {

			@Override
			public void OnExpandListener(ViewGroup expandableLayout,
					boolean expand) {
				if (expand) {
					View v = expandableLayout.findViewWithTag("ExpandImage");
					Animation animation = AnimationUtils.loadAnimation(
							activity.getApplicationContext(), R.anim.point_push_in);
					v.startAnimation(animation);
				} else {
					View v = expandableLayout.findViewWithTag("ExpandImage");
					Animation animation = AnimationUtils.loadAnimation(
							activity.getApplicationContext(), R.anim.point_push_out);
					v.startAnimation(animation);
				}
			}

		};

		fatRange = (RangeView) tabReportLayout.findViewById(R.id.fatRange);
		moistureRange = (RangeView) tabReportLayout.findViewById(R.id.moistureRange);
		bmiRange = (RangeView) tabReportLayout.findViewById(R.id.bmiRange);

		healthGrade = (TextView) tabReportLayout.findViewById(R.id.healthGrade);
		tvHealthRemark = (TextView) tabReportLayout.findViewById(R.id.tvHealthRemark);

		signDate = (TextView) tabReportLayout.findViewById(R.id.signDate);
		userName = (TextView) tabReportLayout.findViewById(R.id.userName);
		userSex = (TextView) tabReportLayout.findViewById(R.id.userSex);
		userHeight = (TextView) tabReportLayout.findViewById(R.id.userHeight);
		userAge = (TextView) tabReportLayout.findViewById(R.id.userAge);
		weightNum = (TextView) tabReportLayout.findViewById(R.id.weightNum);
		heartNum = (TextView) tabReportLayout.findViewById(R.id.heartNum);
		fatNum = (TextView) tabReportLayout.findViewById(R.id.fatNum);
		boneNum = (TextView) tabReportLayout.findViewById(R.id.boneNum);
		moistureNum = (TextView) tabReportLayout.findViewById(R.id.moistureNum);
		muscleNum = (TextView) tabReportLayout.findViewById(R.id.muscleNum);
		bmiNum = (TextView) tabReportLayout.findViewById(R.id.bmiNum);
		bmrNum = (TextView) tabReportLayout.findViewById(R.id.bmrNum);

		fatExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.fatExpandLayout);
		weightExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.weightExpandLayout);

		moistureExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.moistureExpandLayout);
		bmiExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.bmiExpandLayout);
		bmrExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.bmrExpandLayout);
		ivHealthGrade = (ImageView) tabReportLayout.findViewById(R.id.ivHealthGrade);

		fatExpLayout.setOnExpandListener(expandListener);
		moistureExpLayout.setOnExpandListener(expandListener);
		bmiExpLayout.setOnExpandListener(expandListener);

		// 22dp converted to pixels for the current density, so every title icon gets the same
		// square size on any screen.
		int WITDH = DensityUtil.dip2px(activity, 22);
		int HEIGHT = DensityUtil.dip2px(activity, 22);

		TextView weightTitle=(TextView)tabReportLayout.findViewById(R.id.weightTitle);
		// The bounds are set explicitly because setCompoundDrawables draws each drawable at its
		// existing bounds, unlike the WithIntrinsicBounds variant.
		weightTitle.setCompoundDrawables( BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_weight),0,0,WITDH,HEIGHT), null, null, null);

		TextView heartTitle=(TextView)tabReportLayout.findViewById(R.id.heartTitle);
		heartTitle.setCompoundDrawables( BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_hearttate),0,0,WITDH,HEIGHT), null, null, null);

		TextView fatTitle=(TextView)tabReportLayout.findViewById(R.id.fatTitle);
		fatTitle.setCompoundDrawables( BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat),0,0,WITDH,HEIGHT), null, null, null);

		TextView boneTitle=(TextView)tabReportLayout.findViewById(R.id.boneTitle);
		boneTitle.setCompoundDrawables( BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone),0,0,WITDH,HEIGHT), null, null, null);

		TextView moistureTitle=(TextView)tabReportLayout.findViewById(R.id.moistureTitle);
		moistureTitle.setCompoundDrawables( BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture),0,0,WITDH,HEIGHT), null, null, null);

		TextView muscleTitle=(TextView)tabReportLayout.findViewById(R.id.muscleTitle);
		muscleTitle.setCompoundDrawables( BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle),0,0,WITDH,HEIGHT), null, null, null);

		TextView bmiTitle=(TextView)tabReportLayout.findViewById(R.id.bmiTitle);
		bmiTitle.setCompoundDrawables( BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmi),0,0,WITDH,HEIGHT), null, null, null);

		TextView bmrTitle=(TextView)tabReportLayout.findViewById(R.id.bmrTitle);
		bmrTitle.setCompoundDrawables( BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr),0,0,WITDH,HEIGHT), null, null, null);

		// Exactly one of these two views is visible at a time; ReportView switches them depending
		// on whether a record exists.
		reportLayout = (LinearLayout)tabReportLayout.findViewById(R.id.reportLayout);
        nonReport = (TextView)tabReportLayout.findViewById(R.id.nonReport);

		fatRange.SetInfo(1, 0.0f);
		moistureRange.SetInfo(2, 0.0f);
		bmiRange.SetInfo(7, 0.0f);

		// Keep the unhighlighted body images so setBodyImg can restore them before each refresh.
		bodyImgDefaults = new Drawable[9];
		// The layout must contain ImageViews tagged img_body_1 to img_body_9. Array index i holds
		// the image for tag i + 1.
		for (int i = 0; i < 9; i++) {
			bodyImgDefaults[i] = ((ImageView) tabReportLayout.findViewWithTag("img_body_" + (i + 1))).getDrawable();
		}
	}
	
	/**
	 * Rebuilds the whole report from userRecord and MyApp.mUser. It is safe to call repeatedly,
	 * since every view it touches is overwritten or reset on each pass.
	 */
	private void ReportView() {
		Calendar calendar = Calendar.getInstance();
		// load the record nearest to now
		if(userRecord == null)
		    userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(),MyApp.mDevice.getDeviceType(), calendar.getTime());

		// Still null after the query means the user has no measurement, so the placeholder is
		// shown and nothing else is touched.
		if (userRecord == null) {
		    nonReport.setVisibility(View.VISIBLE);
		    reportLayout.setVisibility(View.GONE);

		    return;
		}
		nonReport.setVisibility(View.GONE);
        reportLayout.setVisibility(View.VISIBLE);
		UserInfo userInfo = MyApp.mUser;

		// A grade of 0 is treated as "not measured" and shown as "- -".
		healthGrade.setText(userRecord.getHealthGrade() == 0 ? "- -" : String
				.valueOf( userRecord.getHealthGrade()));

		// The threshold is strict: a grade of exactly 75, or an unmeasured 0, gets the poor image
		// and remark.
		if(userRecord.getHealthGrade()>75){
			ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_tr));
			tvHealthRemark.setText(getResources().getText(R.string.health_great));
		}else{
			ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_fa));
			tvHealthRemark.setText(getResources().getText(R.string.health_poor));
		}

		signDate.setText(MyApp.defaultDF.format(userRecord.getSignDate()));
		userName.setText(userInfo.getName());
		// Sex code 1 is shown as female and any other value as male; setBodyImg uses the same
		// convention.
		userSex.setText(userInfo.getSex() == 1 ? getResources().getString(R.string.female) : getResources().getString(R.string.male));
		// Height is always shown in centimetres, whatever unit setting is active.
		userHeight.setText(userInfo.getCountHeight().getCmHeight() + "cm");
		userAge.setText(String.valueOf(userInfo.getAge()));

		float fatweight = userRecord.getFatPercent()
				* userRecord.getWeight().getKgWeight() / 1000;
		float leanBodyweight = userRecord.getBoneWeight()
				+ userRecord.getWeight().getKgWeight()
				- userRecord.getFatPercent()
				* userRecord.getWeight().getKgWeight() / 1000
				+ userRecord.getMoistureWeight();
		float mwr = userRecord.getMoistureWeight() / (leanBodyweight + fatweight);
		float fatPro = (fatweight / (leanBodyweight + fatweight));

		// Only weight goes through MyApp.getUnitData, which is why a unit-change broadcast needs
		// nothing more than a redraw with the cached record.
		weightNum.setText(MyApp.getUnitData(userRecord.getWeight(), false));
		heartNum.setText(userRecord.getHeartRate() == 0 ? "- -" : userRecord.getHeartRate() + "bpm");
		// The percentages are stored in tenths of a percent. For example, a stored value of 235
		// displays as 23.5%, and 0 displays as "- -".
		fatNum.setText(userRecord.getFatPercent() == 0 ? "- -" : userRecord.getFatPercent() / 10f + "%");
		boneNum.setText(userRecord.getBonePercent() == 0 ? "- -" : userRecord.getBonePercent() / 10f + "%");
		moistureNum.setText(userRecord.getMoisturePercent() == 0 ? "- -"
                : userRecord.getMoisturePercent() / 10f + "%");
		muscleNum.setText( userRecord.getMusclePercent() == 0 ? "- -"
               : userRecord.getMusclePercent() / 10f + "%");
		bmiNum.setText(userRecord.getBmi() == 0 ? "- -" : String.valueOf(userRecord.getBmi()));
		bmrNum.setText(userRecord.getBmr() == 0 ? "- -" : userRecord.getBmr() + "kcal");

		// The tenths value is rounded half-up to one decimal before it is passed to the range
		// view. For example, 187 becomes 18.7f and then 18.7. setPointNum's int result (-1, 0 or
		// 1) picks the marker icon in setPointImage.
		setPointImage(fatExpLayout, fatRange.setPointNum(
				new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
		setPointImage(moistureExpLayout, moistureRange.setPointNum(
				new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
		setPointImage(bmiExpLayout, bmiRange.setPointNum(userRecord.getBmi()));

		// The fat value is passed as a percentage (tenths divided by 10), matching the percentage
		// thresholds in setBodyImg.
		setBodyImg(userRecord.getBmi(), userRecord.getFatPercent() / 10f);

	}
	
	/**
	 * Maps a range position to the marker image tagged "PointImage": -1 shows the low icon, 1
	 * shows the high icon, and 0 clears the image with resource id 0. Any other value leaves the
	 * previous image in place.
	 */
	private void setPointImage(ViewGroup layout,  int point) {
		switch (point) {
		case -1:
			ImageView pointLeft = (ImageView) layout.findViewWithTag("PointImage");
			pointLeft.setImageResource(R.mipmap.icon_low);
			break;
		case 0:
			ImageView pointIn = (ImageView) layout.findViewWithTag("PointImage");
			pointIn.setImageResource(0);
			break;
		case 1:
			ImageView pointRight = (ImageView) layout.findViewWithTag("PointImage");
			pointRight.setImageResource(R.mipmap.icon_heigh);
			break;

		}
	}

	/**
	 * Highlights one cell of a 3 by 3 body-type grid. The row comes from BMI (below 18.5, from
	 * 18.5 up to bmiLevel, and bmiLevel or above) and the column from fat percentage (below
	 * level1, from level1 up to level2, and level2 or above). The tag number is row * 3 + column +
	 * 1, counting both from 0.
	 */
	private void setBodyImg(float bmi,float fat){
		float level1=20,level2=25;
		float bmiLevel=25;
		// With a Chinese-language locale, the upper BMI boundary drops from 25 to 24. A BMI of
		// 24.5 therefore lands in the top row there and in the middle row elsewhere.
		boolean isZh=getResources().getConfiguration().locale.getLanguage().equals("zh");
		if(isZh){
			bmiLevel=24;
		}

		// The fat thresholds depend on sex and on age, with 30 still counting as the younger band.
		// For a female aged 25, level1 is 20.6 and level2 is 25.
		if(MyApp.mUser.getSex()==1){
			if(MyApp.mUser.getAge()<=30){
				level1=20.6f;
				level2=25;
			}else{
				level1=25.1f;
				level2=30;
			}
		}else{
			if(MyApp.mUser.getAge()<=30){
				level1=15.6f;
				level2=20;
			}else{
				level1=19.6f;
				level2=24;
			}

		}

		// Without this reset, the cell highlighted by an earlier record would stay highlighted
		// next to the new one.
		for (int i = 0; i < 9; i++) {
			((ImageView) tabReportLayout.findViewWithTag("img_body_" + (i + 1))).setImageDrawable(bodyImgDefaults[i]);
		}

		// Worked case: a female aged 25 with BMI 22 and fat 23.5 falls in the middle BMI row and
		// the middle fat column (20.6 to 25), so img_body_5 is highlighted.
		if(bmi<18.5f){
			if(fat<level1){
				ImageView ivBodyType1  =  (ImageView)tabReportLayout.findViewWithTag("img_body_1");
				ivBodyType1.setImageResource(R.mipmap.img_body_1_tr);
			}else if(fat>=level1&&fat<level2){
				ImageView ivBodyType2  =  (ImageView)tabReportLayout.findViewWithTag("img_body_2");
				ivBodyType2.setImageResource(R.mipmap.img_body_2_tr);
			}else{
				ImageView ivBodyType3  =  (ImageView)tabReportLayout.findViewWithTag("img_body_3");
				ivBodyType3.setImageResource(R.mipmap.img_body_3_tr);
			}
		}else if(bmi>=18.5f&&bmi<bmiLevel){
			if(fat<level1){
				ImageView ivBodyType4  =  (ImageView)tabReportLayout.findViewWithTag("img_body_4");
				ivBodyType4.setImageResource(R.mipmap.img_body_4_tr);
			}else if(fat>=level1&&fat<level2){
				ImageView ivBodyType5  =  (ImageView)tabReportLayout.findViewWithTag("img_body_5");
				ivBodyType5.setImageResource(R.mipmap.img_body_5_tr);
			}else{
				ImageView ivBodyType6  =  (ImageView)tabReportLayout.findViewWithTag("img_body_6");
				ivBodyType6.setImageResource(R.mipmap.img_body_6_tr);
			}
		}else{
			if(fat<level1){
				ImageView ivBodyType7  =  (ImageView)tabReportLayout.findViewWithTag("img_body_7");
				ivBodyType7.setImageResource(R.mipmap.img_body_7_tr);
			}else if(fat>=level1&&fat<level2){
				ImageView ivBodyType8  =  (ImageView)tabReportLayout.findViewWithTag("img_body_8");
				ivBodyType8.setImageResource(R.mipmap.img_body_8_tr);
			}else{
				ImageView ivBodyType9  =  (ImageView)tabReportLayout.findViewWithTag("img_body_9");
				ivBodyType9.setImageResource(R.mipmap.img_body_9_tr);
			}
		}
	}



	// refreshes the report on unit, user and user data changes
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Runs on the main thread, so calling ReportView here updates the views directly.
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// A unit change keeps the cached record and only redraws it with the new unit.
			if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
				// report update
				ReportView();
			}else if("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)){

			    // Clearing the record forces ReportView to query again for the now-current
			    // MyApp.mUser. Without this step, the previous user's record would be shown.
			    userRecord = null;
			    ReportView();
			}else if("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)){

			    userRecord = null;
			    ReportView();
			}
		}
	};
	
	/**
	 * Lists exactly the three actions that onReceive handles. An action added to one of the two
	 * places but not the other would either never arrive or be ignored.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");

		return intentFilter;
	}

}
