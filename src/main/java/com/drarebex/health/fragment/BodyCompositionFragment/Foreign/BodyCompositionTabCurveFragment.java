/*
 * Shows body-composition history as eleven line charts, one per metric, over a day, 7-day, 31-day
 * or 12-month range picked by four checkable tabs. init binds the views, sizes the charts, loads
 * the most recent record and an averaging list, and draws the day range. Each tab click calls a
 * check method that fetches its range list while that list is null, then passes it to hourCurve,
 * recentlyCurve or yearCurve for each chart. Those builders turn records into per-slot value
 * strings, compute a current and an average value, build axis labels and hand it all to
 * CurveChartView.SetInfo. A receiver registered between onResume and onPause clears the cached
 * lists when the user changes and reruns init on user or unit change.
 */
package com.drarebex.health.fragment.BodyCompositionFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.CurveChartView;
import com.util.Calendar.SpecialCalendar;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click listener for the four range tabs; onClick tells them apart by view id.
 */
public class BodyCompositionTabCurveFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Root view inflated in onCreateView; every findViewById in init searches inside it.
	 */
	private View tabCurvetLayout;
	/**
	 * Range tabs; init and each onClick branch set one of them checked and the other three
	 * unchecked together.
	 */
	private CheckedTextView curveDay;
	private CheckedTextView curveWeek;
	private CheckedTextView curveMonth;
	private CheckedTextView curveYear;
	/**
	 * Charts for metrics 1 to 11: every check method passes curveN with metric index N, and the
	 * builders' switch on that index picks the record field.
	 */
	private CurveChartView curve1;
	private CurveChartView curve2;
	private CurveChartView curve3;
	private CurveChartView curve4;
	private CurveChartView curve5;
	private CurveChartView curve6;
	private CurveChartView curve7;
	private CurveChartView curve8;
	private CurveChartView curve9;
	private CurveChartView curve10;
	private CurveChartView curve11;
	//数据库视图
	private User_RecordDAO user_RecordDAO = DAOFactory.getUserRecordDAOInstance();
	/**
	 * Latest record from queryNearByUserDate at init time; it supplies each chart's current value,
	 * and when it is null every builder skips the data and the average.
	 */
	private UserRecord userNearRecord;
	/**
	 * Records averaged per metric by every builder; init re-queries this list on each call.
	 */
	private List<UserRecord> userAvgList;
	/**
	 * Per-range record lists, null until their tab is first drawn and set back to null only by the
	 * user-selection broadcast.
	 */
	private List<UserRecord> userHourRecordList;
	private List<UserRecord> userWeekRecordList;
	private List<UserRecord> userMonthRecordList;
	private List<UserRecord> userYearRecordList;
	/**
	 * Host activity captured in onCreateView; queries, resource strings, display size and receiver
	 * registration all go through it, so init must not run before it is set.
	 */
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		tabCurvetLayout = inflater.inflate(R.layout.layout_bodycomposition_tab_curve_foreign, container,false);
		// activity is assigned before init, which reads the display width and runs the queries
		// through it.
		activity = getActivity();
		init();
		return tabCurvetLayout;
	}

	/**
	 * Binds views, sizes charts, re-queries the near record and averaging list, then resets to the
	 * day tab and draws it. The receiver reruns it, so each call refreshes those two fields while
	 * the range lists keep their cached values unless cleared first.
	 */
	private void init(){

		curveDay=(CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
		curveWeek=(CheckedTextView) tabCurvetLayout.findViewById(R.id.curveWeek);
		curveMonth=(CheckedTextView) tabCurvetLayout.findViewById(R.id.curveMonth);
		curveYear=(CheckedTextView) tabCurvetLayout.findViewById(R.id.curveYear);
		curveDay.setOnClickListener(this);
		curveWeek.setOnClickListener(this);
		curveMonth.setOnClickListener(this);
		curveYear.setOnClickListener(this);

		curve1 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve1);
		curve2 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve2);
		curve3 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve3);
		curve4 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve4);
		curve5 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve5);
		curve6 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve6);
		curve7 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve7);
		curve8 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve8);
		curve9 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve9);
		curve10 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve10);
		curve11 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve11);
		// One LayoutParams instance is taken from curve1 and applied to all eleven charts, so they
		// share the height set on the next line.
		ViewGroup.LayoutParams layoutParams = curve1.getLayoutParams();
		// Height is four sixths of the screen width less 10dp, plus 5dp, in integer pixels; e.g.
		// width 1080 with dip2px giving 30 and 15 yields 1050*4/6 = 700, plus 15 = 715.
		layoutParams.height = (((activity.getWindowManager().getDefaultDisplay().getWidth()-DensityUtil.dip2px(activity, 10f))*4/6)+DensityUtil.dip2px(activity, 5f));
		curve1.setLayoutParams(layoutParams);
		curve2.setLayoutParams(layoutParams);
		curve3.setLayoutParams(layoutParams);
		curve4.setLayoutParams(layoutParams);
		curve5.setLayoutParams(layoutParams);
		curve6.setLayoutParams(layoutParams);
		curve7.setLayoutParams(layoutParams);
		curve8.setLayoutParams(layoutParams);
		curve9.setLayoutParams(layoutParams);
		curve10.setLayoutParams(layoutParams);
		curve11.setLayoutParams(layoutParams);

		// Visibility is set before drawing; hidden charts are still filled with data, only the
		// flags decide what shows.
		curveShowLimit();
		Calendar calendar=Calendar.getInstance();
		// MyApp.mUser and MyApp.mDevice must be set before init runs; both queries are keyed on
		// user id and device type, and the averaging query also on the current time.
		userNearRecord = user_RecordDAO.queryNearByUserDate(activity,MyApp.mUser.getId(),MyApp.mDevice.getDeviceType(), calendar.getTime());
		userAvgList = user_RecordDAO.queryByUserSignDate(activity,calendar.getTime(), MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
		// A fresh init always lands on the day tab, whichever tab was active before.
		curveDay.setChecked(true);
		curveWeek.setChecked(false);
		curveMonth.setChecked(false);
		curveYear.setChecked(false);
		//填充数据
		hourCheck();
	}

	/**
	 * Maps ten MyApp flags onto curve1 to curve10, VISIBLE when true and GONE, taking no layout
	 * space, when false; curve11 is not touched here and keeps the visibility its layout gives it.
	 */
	private void curveShowLimit(){
		curve1.setVisibility(MyApp.weightCurve?View.VISIBLE:View.GONE);
		curve2.setVisibility(MyApp.fatCurve?View.VISIBLE:View.GONE);
		curve3.setVisibility(MyApp.fatWeiCurve?View.VISIBLE:View.GONE);
		curve4.setVisibility(MyApp.boneCurve?View.VISIBLE:View.GONE);
		curve5.setVisibility(MyApp.proteinCurve?View.VISIBLE:View.GONE);
		curve6.setVisibility(MyApp.moistureCurve?View.VISIBLE:View.GONE);
		curve7.setVisibility(MyApp.muscleCurve?View.VISIBLE:View.GONE);
		curve8.setVisibility(MyApp.uviCurve?View.VISIBLE:View.GONE);
		curve9.setVisibility(MyApp.bmiCurve?View.VISIBLE:View.GONE);
		curve10.setVisibility(MyApp.bmrCurve?View.VISIBLE:View.GONE);
	}
	@Override
	public void onClick(View v) {
		// Each branch checks its own tab, unchecks the other three and redraws all eleven charts
		// for that range; ids other than the four tabs fall to default and do nothing.
		switch (v.getId()) {
		case R.id.curveDay:
			curveDay.setChecked(true);
			curveWeek.setChecked(false);
			curveMonth.setChecked(false);
			curveYear.setChecked(false);
			hourCheck();
			break;
		case R.id.curveWeek:
			curveDay.setChecked(false);
			curveWeek.setChecked(true);
			curveMonth.setChecked(false);
			curveYear.setChecked(false);
			weekCheck();
			break;
		case R.id.curveMonth:
			curveDay.setChecked(false);
			curveWeek.setChecked(false);
			curveMonth.setChecked(true);
			curveYear.setChecked(false);
			monthCheck();
			break;
		case R.id.curveYear:
			curveDay.setChecked(false);
			curveWeek.setChecked(false);
			curveMonth.setChecked(false);
			curveYear.setChecked(true);
			yearCheck();
			break;
		default:
			break;
		}
	}

	/**
	 * 一天曲线 
	 */
	public void hourCheck(){
		// The current time anchors the day query; it is read on every call but used only while the
		// cached list is null.
		Calendar calendar=Calendar.getInstance();
		// Each range list is queried only the first time its view is shown for a user. Later tab
		// switches, and later init calls for the same user, reuse the stored list.
		if (null==userHourRecordList) {
			userHourRecordList = user_RecordDAO.queryRecentlyTimeBySignDate(activity,calendar.getTime(), MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
		}
		// The second argument is the metric index the builders switch on: 1 kg weight, 2
		// getFatPercent, 3 getLbm, 4 getBoneWeight, 5 getProteinWeight, 6 getMoistureWeight, 7
		// getMuscleWeight, 8 getVisceral, 9 getBmi, 10 getBmr, 11 getAmr.
		hourCurve(curve1, 1, userNearRecord, userHourRecordList);
		hourCurve(curve2, 2, userNearRecord, userHourRecordList);
		hourCurve(curve3, 3, userNearRecord, userHourRecordList);
		hourCurve(curve4, 4, userNearRecord, userHourRecordList);
		hourCurve(curve5, 5, userNearRecord, userHourRecordList);
		hourCurve(curve6, 6, userNearRecord, userHourRecordList);
		hourCurve(curve7, 7, userNearRecord, userHourRecordList);
		hourCurve(curve8, 8, userNearRecord, userHourRecordList);
		hourCurve(curve9, 9, userNearRecord, userHourRecordList);
		hourCurve(curve10, 10, userNearRecord, userHourRecordList);
		hourCurve(curve11, 11, userNearRecord, userHourRecordList);
	}

	/**
	 * 7天曲线 
	 */
	public void weekCheck(){
		if (null==userWeekRecordList) {
			// Seven slots, one per day ending today, through the builder shared with the month
			// range.
			userWeekRecordList = user_RecordDAO.queryRecentlyWeek(activity, MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
		}
		recentlyCurve(curve1, 7, 1, userNearRecord, userWeekRecordList);
		recentlyCurve(curve2, 7, 2, userNearRecord, userWeekRecordList);
		recentlyCurve(curve3, 7, 3, userNearRecord, userWeekRecordList);
		recentlyCurve(curve4, 7, 4, userNearRecord, userWeekRecordList);
		recentlyCurve(curve5, 7, 5, userNearRecord, userWeekRecordList);
		recentlyCurve(curve6, 7, 6, userNearRecord, userWeekRecordList);
		recentlyCurve(curve7, 7, 7, userNearRecord, userWeekRecordList);
		recentlyCurve(curve8, 7, 8, userNearRecord, userWeekRecordList);
		recentlyCurve(curve9, 7, 9, userNearRecord, userWeekRecordList);
		recentlyCurve(curve10, 7, 10, userNearRecord, userWeekRecordList);
		recentlyCurve(curve11, 7, 11, userNearRecord, userWeekRecordList);
	}

	/**
	 * 31天曲线 
	 */
	public void monthCheck(){
		// Same flow as weekCheck with 31 day slots, so recentlyCurve puts a label only on every
		// seventh slot.
		if (null==userMonthRecordList) {
			userMonthRecordList  = user_RecordDAO.queryRecentlyMonth(activity, MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
		}
		recentlyCurve(curve1, 31, 1, userNearRecord, userMonthRecordList);
		recentlyCurve(curve2, 31, 2, userNearRecord, userMonthRecordList);
		recentlyCurve(curve3, 31, 3, userNearRecord, userMonthRecordList);
		recentlyCurve(curve4, 31, 4, userNearRecord, userMonthRecordList);
		recentlyCurve(curve5, 31, 5, userNearRecord, userMonthRecordList);
		recentlyCurve(curve6, 31, 6, userNearRecord, userMonthRecordList);
		recentlyCurve(curve7, 31, 7, userNearRecord, userMonthRecordList);
		recentlyCurve(curve8, 31, 8, userNearRecord, userMonthRecordList);
		recentlyCurve(curve9, 31, 9, userNearRecord, userMonthRecordList);
		recentlyCurve(curve10, 31, 10, userNearRecord, userMonthRecordList);
		recentlyCurve(curve11, 31, 11, userNearRecord, userMonthRecordList);
	}	

	/**
	 * 一年曲线 
	 */
	public void yearCheck(){
		if (null==userYearRecordList) {
			userYearRecordList = user_RecordDAO.queryRecentlyYear(activity,MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
		}
		// yearCurve always uses twelve monthly slots, so no slot count is passed here.
		yearCurve(curve1, 1, userNearRecord, userYearRecordList);
		yearCurve(curve2, 2, userNearRecord, userYearRecordList);
		yearCurve(curve3, 3, userNearRecord, userYearRecordList);
		yearCurve(curve4, 4, userNearRecord, userYearRecordList);
		yearCurve(curve5, 5, userNearRecord, userYearRecordList);
		yearCurve(curve6, 6, userNearRecord, userYearRecordList);
		yearCurve(curve7, 7, userNearRecord, userYearRecordList);
		yearCurve(curve8, 8, userNearRecord, userYearRecordList);
		yearCurve(curve9, 9, userNearRecord, userYearRecordList);
		yearCurve(curve10, 10, userNearRecord, userYearRecordList);
		yearCurve(curve11, 11, userNearRecord, userYearRecordList);
	}	

	/**
	 * 填充一天曲线数据
	 */
	private void hourCurve(CurveChartView curve,int itemCount,UserRecord userNearRecord,List<UserRecord> userRecordList){
		float currentData = 0;
		float aveData = 0;
		// Twenty-five slots: data slots 0 to 23 are hours of the day, slot 24 is never filled and
		// stays null, and labels sit at slots 0, 12 and 24.
		String[] data = new String[25];
		// Without a near record nothing is read, not the hour list nor the averaging list; the
		// chart then gets all-null data with current and average both 0.
		if (userNearRecord != null) {
			//最近数据
			switch (itemCount) {
			// Weight is rounded half-up to one decimal; cases 2 to 8 divide the stored value by 10
			// first, so 235 becomes 23.5; cases 9 to 11 pass through as stored.
			case 1:
				currentData = new BigDecimal(userNearRecord.getWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				currentData = new BigDecimal((float)userNearRecord.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 3:
				currentData = new BigDecimal((float)userNearRecord.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 4:
				currentData = new BigDecimal((float)userNearRecord.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 5:
				currentData = new BigDecimal((float)userNearRecord.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 6:
				currentData = new BigDecimal((float)userNearRecord.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 7:
				currentData = new BigDecimal((float)userNearRecord.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 8:
				currentData =new BigDecimal((float)userNearRecord.getVisceral()/10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 9:
				currentData = (float)userNearRecord.getBmi();
				break;
			case 10:
				currentData = (float)userNearRecord.getBmr();
				break;	
			case 11:
				currentData = (float)userNearRecord.getAmr();
				break;	
			default:
				break;
			}
			//一天的数据	
			for (UserRecord record : userRecordList) {
				// -1 survives only for an index outside 1 to 11.
				float value = -1;
				switch (itemCount) {
				case 1:					
					BigDecimal kgWeight = new BigDecimal(record.getWeight().getKgWeight());
					value = kgWeight.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					value = new BigDecimal((float)record.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 3:
					value = new BigDecimal((float)record.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();	
					break;
				case 4:
					value = new BigDecimal((float)record.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					value = new BigDecimal((float)record.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					value = new BigDecimal((float)record.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					value = new BigDecimal((float)record.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					value = new BigDecimal((float)record.getVisceral()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					value = (float)record.getBmi();
					break;
				case 10:
					value = (float)record.getBmr();
					break;
				case 11:
					value = (float)record.getAmr();
					break;
				default:
					break;
				}
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(record.getSignDate());
				// The slot is the record's hour of day, so a record at hour 14 fills data[14]; two
				// records in the same hour overwrite, the later one in list order winning.
				data[calendar.get(Calendar.HOUR_OF_DAY)]=String.valueOf(value);
			}
			//平均值
			float totalFloat = 0;
			// The average is taken over userAvgList, not the range list, with the same per-metric
			// conversion, summed as floats.
			for (UserRecord userRecord : userAvgList) {
				float value = -1;
				switch (itemCount) {
				case 1:
					BigDecimal kgWeight = new BigDecimal(userRecord.getWeight().getKgWeight());
					value = kgWeight.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:		
					value = new BigDecimal((float)userRecord.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 3:
					value = new BigDecimal((float)userRecord.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					value = new BigDecimal((float)userRecord.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					value = new BigDecimal((float)userRecord.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					value = new BigDecimal((float)userRecord.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					value = new BigDecimal((float)userRecord.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					value = new BigDecimal((float)userRecord.getVisceral()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					value = (float)userRecord.getBmi();
					break;
				case 10:
					value = (float)userRecord.getBmr();
					break;
				case 11:
					value = (float)userRecord.getAmr();
					break;
				default:
					break;
				}
				totalFloat = totalFloat+value;
			}
			//平均
			if (userAvgList.size() != 0) {
				// The sum is scaled by 100 and truncated to int, then divided by count times 100
				// to one decimal, half-up; e.g. 70.0 and 71.0 sum to 141.0, giving 14100 / 200 =
				// 70.5. The size check keeps an empty list from dividing by zero.
				aveData = new BigDecimal((int)(totalFloat*100)).divide(new BigDecimal(userAvgList.size()*100),1,BigDecimal.ROUND_HALF_UP).floatValue();
			}
		}
		
		// Labels are the time1 and time2 string resources at slots 0, 12 and 24 with empty strings
		// between; data, current and average reach the chart in one call.
		curve.SetInfo(new String[]{activity.getString(R.string.time1),"","","","","","","","","","","",activity.getString(R.string.time2),"","","","","","","","","","","",activity.getString(R.string.time1)}, data, currentData, aveData);
	}

	/**
	 * 填充一周或一月数据
	 */
	private void recentlyCurve(CurveChartView curve,int allItemNum,int itemCount,UserRecord userNearRecord,List<UserRecord> userRecordList){
		float currentData = 0;
		float aveData = 0;
		// One data slot per day; a record SpecialCalendar counts k days back lands in slot
		// allItemNum-1-k, the same slot whose label below is k days before today.
		String[] data = new String[allItemNum];
		// As in hourCurve, a null near record leaves data all null and both values 0, but the
		// labels are still built and sent.
		if (userNearRecord != null) {
			//最近数据
			try {
				// The try covers the data and average steps because the SpecialCalendar day count
				// can throw ParseException; labels below are built either way.
				switch (itemCount) {
					case 1://体重
						BigDecimal currentKgWeight = new BigDecimal(userNearRecord.getWeight().getKgWeight());
						currentData = currentKgWeight.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2://脂肪百分比
						currentData = new BigDecimal((float)userNearRecord.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 3:
						currentData = new BigDecimal((float)userNearRecord.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						currentData = new BigDecimal((float)userNearRecord.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						currentData = new BigDecimal((float)userNearRecord.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						currentData = new BigDecimal((float)userNearRecord.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						currentData = new BigDecimal((float)userNearRecord.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						currentData = new BigDecimal((float)userNearRecord.getVisceral()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						currentData = (float)userNearRecord.getBmi();
						break;
					case 10:
						currentData = (float)userNearRecord.getBmr();
						break;
					case 11:
						currentData = (float)userNearRecord.getAmr();
						break;
					default:
						break;
				}
				//一周或一月的数据	
				for (UserRecord record : userRecordList) {
					float value = -1;
					// For a week and a day count of 2, betweenDays is 5 and the value goes to
					// data[4], two slots before data[6].
					int betweenDays = allItemNum - SpecialCalendar.getBetweenDaysForNow(record.getSignDate());
					switch (itemCount) {
					case 1:
						BigDecimal kgWeight = new BigDecimal(record.getWeight().getKgWeight());
						value = kgWeight.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						value = new BigDecimal((float)record.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 3:
						value = new BigDecimal((float)record.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();	
						break;
					case 4:
						value = new BigDecimal((float)record.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						value = new BigDecimal((float)record.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						value = new BigDecimal((float)record.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						value = new BigDecimal((float)record.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						value = new BigDecimal((float)record.getVisceral()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						value = (float)record.getBmi();
						break;
					case 10:
						value = (float)record.getBmr();
						break;
					case 11:
						value = (float)record.getAmr();
						break;
					default:
						break;
					}
					// Rounded half-up to two decimals and turned back into a float before
					// String.valueOf stores it.
					value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					// Records on the same day overwrite one another, the last in list order
					// winning.
					data[betweenDays-1]=String.valueOf(value);
				}
				//与平均值对比
				float totalFloat = 0;
				// Same averaging over userAvgList as hourCurve; no SpecialCalendar call happens in
				// this loop.
				for (UserRecord userRecord : userAvgList) {
					float value = -1;
					switch (itemCount) {
					case 1:
						BigDecimal kgWeight = new BigDecimal(userRecord.getWeight().getKgWeight());
						value = kgWeight.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:		
						value = new BigDecimal((float)userRecord.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 3:
						value = new BigDecimal((float)userRecord.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						value = new BigDecimal((float)userRecord.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						value = new BigDecimal((float)userRecord.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						value = new BigDecimal((float)userRecord.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						value = new BigDecimal((float)userRecord.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						value = new BigDecimal((float)userRecord.getVisceral()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						value = (float)userRecord.getBmi();
						break;
					case 10:
						value = (float)userRecord.getBmr();
						break;
					case 11:
						value = (float)userRecord.getAmr();
						break;
					default:
						break;
					}
					totalFloat = totalFloat+value;
				}
				//平均
				if (userAvgList.size() != 0) {
					aveData = new BigDecimal((int)(totalFloat*100)).divide(new BigDecimal(userAvgList.size()*100),1,BigDecimal.ROUND_HALF_UP).floatValue();
				}
			} catch (ParseException e) {
				// On ParseException the trace is printed and the remaining records and the whole
				// average step are skipped; slots filled so far are kept and aveData stays 0.
				e.printStackTrace();
			}
		}
		//填时间
		String[] timeStr = new String[allItemNum];
		// isF marks that a current-month slot already got the month prefix, isN the same for an
		// earlier month, so each form appears at most once.
		boolean isF=false,isN=false;
		for (int i = 0; i < allItemNum; i++) {
			Calendar current=Calendar.getInstance();
			Calendar calendar=Calendar.getInstance();
			// Slot i is i-allItemNum+1 days from today: for 31 slots, slot 0 is 30 days back and
			// slot 30 is today.
			calendar.add(Calendar.DAY_OF_MONTH, i-allItemNum+1);
			// A week labels every slot; a month labels only slots 0, 7, 14, 21 and 28.
			if (i%7==0||allItemNum==7) {
				timeStr[i] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
				// The first labelled slot in an earlier month and the first in the current month
				// read as month number, dash, day; the rest show the day alone. Calendar.MONTH
				// counts from zero, hence the +1.
				if (calendar.get(Calendar.MONTH)!=current.get(Calendar.MONTH)) {		
					if (!isN) {
						timeStr[i] = String.valueOf(calendar.get(Calendar.MONTH)+1)+"-"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
						isN=true;
					}
				}else {
					if (!isF) {
						timeStr[i] = String.valueOf(calendar.get(Calendar.MONTH)+1)+"-"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
						isF=true;
					}
				}
			}else {
				// Unlabelled slots get an empty string rather than null.
				timeStr[i] = "";
			}
		}
		// The chart receives labels and data of the same length, allItemNum.
		curve.SetInfo(timeStr, data, currentData, aveData);
	}


	/**
	 * 填充一年曲线数据
	 */
	public void yearCurve(CurveChartView curve,int itemCount,UserRecord userNearRecord,List<UserRecord> userRecordList){
		float currentData = 0;
		float aveData = 0;
		// Twelve monthly slots; the flow mirrors recentlyCurve with months in place of days.
		String[] data = new String[12];
		if (userNearRecord != null) {
			//最近数据
			try {
				switch (itemCount) {
				case 1:
					BigDecimal currentKgWeight = new BigDecimal(userNearRecord.getWeight().getKgWeight());
					currentData = currentKgWeight.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					currentData = new BigDecimal((float)userNearRecord.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 3:
					currentData = new BigDecimal((float)userNearRecord.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					currentData = new BigDecimal((float)userNearRecord.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					currentData = new BigDecimal((float)userNearRecord.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					currentData = new BigDecimal((float)userNearRecord.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					currentData = new BigDecimal((float)userNearRecord.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					currentData = new BigDecimal((float)userNearRecord.getVisceral()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					currentData = (float)userNearRecord.getBmi();
					break;
				case 10:
					currentData = (float)userNearRecord.getBmr();
					break;
				case 11:
					currentData = (float)userNearRecord.getAmr();
					break;
				default:
					break;
				}
				//一年的数据	
				for (UserRecord record : userRecordList) {
					float value = -1;
					// A record SpecialCalendar counts k months back lands in data[11-k]; k of 0
					// fills the last slot, whose label is the current month.
					int betweenMonth = 12-SpecialCalendar.getBetweenMonthsForNow(record.getSignDate());
					switch (itemCount) {
					case 1:
						BigDecimal kgWeight = new BigDecimal(record.getWeight().getKgWeight());
						value = kgWeight.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						value = new BigDecimal((float)record.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 3:
						value = new BigDecimal((float)record.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();	
						break;
					case 4:
						value = new BigDecimal((float)record.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						value = new BigDecimal((float)record.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						value = new BigDecimal((float)record.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						value = new BigDecimal((float)record.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						value = new BigDecimal((float)record.getVisceral()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						value = (float)record.getBmi();
						break;
					case 10:
						value = (float)record.getBmr();
						break;
					case 11:
						value = (float)record.getAmr();
						break;
					default:
						break;
					}
					value = new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					// Records in the same month overwrite one another, the last in list order
					// winning, after the same two-decimal rounding as recentlyCurve.
					data[betweenMonth-1]=String.valueOf(value);
				}
				//与平均值对比
				float totalFloat = 0;
				for (UserRecord userRecord : userAvgList) {
					float value = -1;
					switch (itemCount) {
					case 1:
						BigDecimal kgWeight = new BigDecimal(userRecord.getWeight().getKgWeight());
						value = kgWeight.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:		
						value = new BigDecimal((float)userRecord.getFatPercent()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 3:
						value = new BigDecimal((float)userRecord.getLbm()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						value = new BigDecimal((float)userRecord.getBoneWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 5:
						value = new BigDecimal((float)userRecord.getProteinWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 6:
						value = new BigDecimal((float)userRecord.getMoistureWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 7:
						value = new BigDecimal((float)userRecord.getMuscleWeight()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 8:
						value = new BigDecimal((float)userRecord.getVisceral()/10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						value = (float)userRecord.getBmi();
						break;
					case 10:
						value = (float)userRecord.getBmr();
						break;
					case 11:
						value = (float)userRecord.getAmr();
						break;
					default:
						break;
					}
					totalFloat = totalFloat+value;
				}
				//平均
				if (userAvgList.size() != 0) {
					// Same truncate-and-divide average as the other builders, zero when
					// userAvgList is empty.
					aveData = new BigDecimal((int)(totalFloat*100)).divide(new BigDecimal(userAvgList.size()*100),1,BigDecimal.ROUND_HALF_UP).floatValue();
				}
			} catch (ParseException e) {
				// On ParseException the remaining records and the average are skipped; filled
				// slots are kept and the labels are still built.
				e.printStackTrace();
			}
		}
		//填时间
		String[] timeStr = new String[12];
		// isT marks the first labelled month in an earlier year, isF the first in the current
		// year; each shows year-month once, other labelled slots only the month number.
		boolean isT=false,isF=false;
		for (int i = 0; i < 12; i++) {
			Calendar current=Calendar.getInstance();
			Calendar calendar=Calendar.getInstance();
			// Slot i is i-11 months from now, so slot 11 is the current month and slot 0 eleven
			// months back.
			calendar.add(Calendar.MONTH, i-11);
			// Labels only slots 2, 5, 8 and 11. If the current month is March, slot 2 is June of
			// the prior year and reads year-month, slots 5 and 8 show 9 and 12, and slot 11, the
			// first current-year label, reads year-month again.
			if (i%3==2) {
				timeStr[i] = String.valueOf(calendar.get(Calendar.MONTH)+1);
				if (calendar.get(Calendar.YEAR)!=current.get(Calendar.YEAR)) {
					if (!isT) {
						timeStr[i] = String.valueOf(calendar.get(Calendar.YEAR))+"-"+String.valueOf(calendar.get(Calendar.MONTH)+1);
						isT=true;
					}
				}else {
					if (!isF) {
						timeStr[i] = String.valueOf(calendar.get(Calendar.YEAR))+"-"+String.valueOf(calendar.get(Calendar.MONTH)+1);
						isF=true;
					}
				}
			}else {
				timeStr[i] = "";
			}
		}
		// Labels and data both have twelve entries.
		curve.SetInfo(timeStr, data, currentData, aveData);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplying the flags on each resume picks up any change made to them while the fragment
		// was paused.
		curveShowLimit();
		// Registered here and unregistered in onPause, so broadcasts are handled only while
		// resumed; the two calls must stay paired, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }
	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(mGattUpdateReceiver);
	}
	/**
	 * Filters the two custom actions, user selection and unit change; onReceive compares against
	 * the same literal strings, so both places must change together.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");	
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		return intentFilter;
	}

	//选择用户或切换单位的广播
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered without a handler, so this runs on the main thread, where init's queries
			// and view updates then run too.
			final String action = intent.getAction();
			if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
				// User selection drops all four cached range lists before init, so the new user's
				// ranges are queried again when drawn.
				userHourRecordList = null;
				userWeekRecordList = null;
				userMonthRecordList = null;
				userYearRecordList = null;
				init();
			}else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
				// Unit change reruns init without clearing the caches: the near record and
				// averaging list are re-queried, and the day chart is redrawn from the cached hour
				// list.
				init();
			}
		}
	};

}
