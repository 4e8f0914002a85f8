/*
 * Draws weight and BMI curves for four ranges: today by hour, the last seven days, the last weeks
 * by day, and the last twelve months. Two pages share one curve layout: page one (typeMode 1)
 * plots weight in the selected unit and page two (typeMode 2) plots BMI. init builds the pages,
 * loads the latest record and today's records, then shows the day view. Each range button runs its
 * check method, which loads and caches that range's records once, then calls a builder for each
 * page. Each builder keeps the latest record per bucket, fills the point strings and reference
 * lines for CurveChartView, and passes max, min and change to CompareView. While the fragment is
 * resumed, a receiver for user or unit changes clears the caches and reruns init.
 */
package com.drarebex.health.fragment.WeightFragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarebex.health.R;
import com.drarebex.health.TabActivity;
import com.drarebex.health.adapter.CurvePagerAdapter;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.CurveChartView;
import com.drarebex.health.relative.ZdyViewPaper;
import com.drarebex.health.utils.MyMessageFormat;
import com.util.Calendar.SpecialCalendar;
import com.util.Unit.TransFormUnit;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能：曲线
 */

public class WeightTabCurveFragment extends BaseFragment implements
		View.OnClickListener {
	private static final String TAG = "WeightTabCurveFragment";
	private View tabCurvetLayout;
	private CheckedTextView selOne;// 第一个选中标记
	private CheckedTextView selTwo;// 第二个选中标记
	// 第一个页卡（组成曲线的view）
	private View view1;
	// 第二个页卡（组成曲线的view）
	private View view2;
	private Activity activity;
	private CheckedTextView curveDay, curveWeek, curveMonth, curveYear;
	private User_RecordDAO user_RecordDAO = DAOFactory.getUserRecordDAOInstance();
	/**
	 * Record lists cached per range: each check method queries only while its list is null, and
	 * the receiver sets all four back to null so the next check reloads them.
	 */
	private List<UserRecord> userHourRecordList;
	private List<UserRecord> userWeekRecordList;
	private List<UserRecord> userMonthRecordList;
	private List<UserRecord> userYearRecordList;
	/**
	 * Latest record as of init; every builder skips its point and average steps when this is null,
	 * leaving only the axis labels and the change comparison.
	 */
	private UserRecord userNearRecord;
	/**
	 * Records loaded in init for the current date; every builder averages them into the second
	 * reference line, whichever range is shown.
	 */
	private List<UserRecord> userAvgList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated before init because init looks up every view through tabCurvetLayout.
		tabCurvetLayout = inflater.inflate(
				R.layout.layout_weight_tab_curve_inland, container, false);

		// Kept for DAO calls, inflation and display size; init casts it to TabActivity, so the
		// fragment must be hosted by that activity.
		activity = getActivity();

		init();

		return tabCurvetLayout;
	}

	/**
	 * Binds views, builds both pages, runs the initial queries and draws the day range; the
	 * receiver calls it again, which inflates two new page views and sets a fresh adapter.
	 */
	private void init() {
		selOne = (CheckedTextView) tabCurvetLayout.findViewById(R.id.selOne);
		selTwo = (CheckedTextView) tabCurvetLayout.findViewById(R.id.selTwo);

		curveDay = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
		curveWeek = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveWeek);
		curveMonth = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveMonth);
		curveYear = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveYear);

		curveDay.setOnClickListener(this);
		curveWeek.setOnClickListener(this);
		curveMonth.setOnClickListener(this);
		curveYear.setOnClickListener(this);
		ZdyViewPaper viewPage = (ZdyViewPaper) tabCurvetLayout.findViewById(R.id.viewPager);
		// The pager receives the host's drag layout through setmMenu.
		viewPage.setmMenu(((TabActivity)activity).getDragLayout());
		viewPage.setOnPageChangeListener(new MyOnPageChangeListener());

		LayoutInflater inflater = LayoutInflater.from(activity);
		// Both pages inflate the same layout; the builders tell them apart only by the typeMode
		// passed with each view.
		view1 = inflater.inflate(R.layout.curve_view, null);
		view2 = inflater.inflate(R.layout.curve_view, null);

		curveView(view1);
		curveView(view2);

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		CurvePagerAdapter curvePagerAdapter = new CurvePagerAdapter(views);
		viewPage.setAdapter(curvePagerAdapter);

		// Page 0 with selOne checked matches what MyOnPageChangeListener sets for position 0.
		viewPage.setCurrentItem(0);
		selOne.setChecked(true);
		selTwo.setChecked(false);
		final Calendar calendar = Calendar.getInstance();

		//查询最近的数据
		userNearRecord = user_RecordDAO.queryNearByUserDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendar.getTime());
		//查询当天所有的数据，计算平均值
		userAvgList = user_RecordDAO.queryByUserSignDate2(activity,calendar.getTime(),MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
		Log.e(TAG,new Gson().toJson(userNearRecord));
		Log.e(TAG,new Gson().toJson(userAvgList));
		// Must run after userNearRecord and userAvgList are assigned, because hourCurve reads
		// both.
		hourCheck();

	}

	/**
	 * 设置曲线框的大小
	 */
	private void curveView(View view) {
		// Height = (screen width − 10dp) × 4 / 6 + 5dp in integer pixels; if dip2px maps 10dp to
		// 30 px and 5dp to 15 px, a 1080 px wide screen gives 1050 × 4 / 6 = 700, plus 15 = 715
		// px.
		CurveChartView curve = (CurveChartView) view.findViewById(R.id.curve);
		ViewGroup.LayoutParams params = curve.getLayoutParams();
		int heightPixels = ((activity.getWindowManager()
				.getDefaultDisplay().getWidth()) - DensityUtil.dip2px(
				activity, 10)) * 4 / 6;
		params.height = heightPixels + DensityUtil.dip2px(activity, 5);// 曲线框的高度
		curve.setLayoutParams(params);
	}

	/**
	 * 近期 日 对应算法
	 */

	public void hourCheck() {
		// Each check method sets all four range buttons, so only the active one stays checked.
		curveDay.setChecked(true);
		curveWeek.setChecked(false);
		curveMonth.setChecked(false);
		curveYear.setChecked(false);
		Calendar calendar = Calendar.getInstance();
		// Queried once; queryRecordDate gets the current time as both date arguments.
		if(userHourRecordList==null)
		userHourRecordList = user_RecordDAO.queryRecordDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendar.getTime(),calendar.getTime());

		// Both pages use the same records: page one as weight (typeMode 1), page two as BMI
		// (typeMode 2).
		hourCurve(view1, 1, userNearRecord, userHourRecordList);
		hourCurve(view2, 2, userNearRecord, userHourRecordList);
	}

	/**
	 * Buckets records by HOUR_OF_DAY and keeps the latest in each hour. It writes them into a
	 * 25-slot array indexed by hour, so slot 24 is never filled and only closes the axis.
	 */
	private void hourCurve(View view, int typeMode, UserRecord nearestUserRecord,
			List<UserRecord> userRecordList) {
		String[] xValues;
		String[] yValues;
		double avgFist;
		double currentDatajj;
		// reference is the latest value, reference1 the average of userAvgList, reference2 the
		// change against the previous day; each stays 0 when its inputs are missing.
		double reference = 0;
		double reference2 = 0;
		double reference1 = 0;
		List<UserRecord> userRecordList1 = new ArrayList<UserRecord>();

		CheckedTextView upAndDown = (CheckedTextView) view
				.findViewById(R.id.upAndDown);
		CurveChartView curve = (CurveChartView) view.findViewById(R.id.curve);
		curve.SetTypeMode(typeMode);
		TextView max = (TextView) view.findViewById(R.id.max);
		TextView compare = (TextView) view.findViewById(R.id.compare);
		TextView min = (TextView) view.findViewById(R.id.min);
		TextView measureTimes = (TextView) view.findViewById(R.id.measureTimes);
		// Shows the raw record count, taken before the per-hour reduction, with 1 as the second
		// format argument.
		measureTimes.setText(MyMessageFormat.myFormat(
				getString(R.string.measureTimes), userRecordList.size(), 1));

		Map<Integer, UserRecord> map = new HashMap<Integer, UserRecord>();
		for (UserRecord u : userRecordList) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(u.getSignDate());
			// Within an hour the later sign time wins; records at 08:10 and 08:45 both map to key
			// 8, and the 08:45 one is kept.
			UserRecord userRecord = map.get(calendar.get(Calendar.HOUR_OF_DAY));

			if (userRecord == null) {
				map.put(calendar.get(Calendar.HOUR_OF_DAY), u);
			} else {
				long t1 = userRecord.getSignDate().getTime();
				long t2 = u.getSignDate().getTime();
				if (t1 < t2) {
					map.put(calendar.get(Calendar.HOUR_OF_DAY), u);
				}
			}

		}
		//循环取得数据，若同一小时有多次数据，取最近的一次数据
		Set<?> ss = map.keySet();
		for (Object o : ss) {
			userRecordList1.add(map.get(o));
		}
		// Unmeasured hours stay null; the min/max scan below skips null slots.
		String[] weightValue = new String[25];
		if (nearestUserRecord != null) {
			// 最近一次的数据
			switch (typeMode) {
				case 1:
					currentDatajj = MyApp
							.RecordUnitKgLb(nearestUserRecord);
					// RecordUnitKgLb converts to the selected unit, then the value is rounded
					// half-up to one decimal; 72.46 becomes 72.5.
					reference = new BigDecimal(currentDatajj).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					currentDatajj = nearestUserRecord.getBmi();
					// BMI is used without rounding here.
					reference = (double) currentDatajj;
					break;
			}
			for (UserRecord userRecord : userRecordList1) {
				switch (typeMode) {
					case 1:
						currentDatajj = MyApp.RecordUnitKgLb(userRecord);
						currentDatajj = new BigDecimal(currentDatajj).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						currentDatajj = userRecord.getBmi();
						break;
					default:
						currentDatajj = -1;

				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(userRecord.getSignDate());
				// Stored as float text because SetInfo takes String arrays; 72.5 measured at 07:30
				// becomes weightValue[7] = "72.5".
				weightValue[calendar.get(Calendar.HOUR_OF_DAY)] = (float) currentDatajj
						+ "";
			}
			float sum = 0.0F;
			int dsc = 0;
			// string holds the previous record's timeHour text. A record is counted only when its
			// text differs from the one just before it, so consecutive records with the same text
			// count once.
			String string = "";
			// 平均值

			for (UserRecord userRecord : userAvgList) {
				if (!string.equals(MyApp.timeHour.format(userRecord
						.getSignDate()))) {
					Log.i("日期", MyApp.timeHour.format(userRecord
							.getSignDate()));
					Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
					dsc++;
					switch (typeMode) {
						case 1:
							currentDatajj = MyApp.RecordUnitKgLb(userRecord);
							currentDatajj = new BigDecimal(currentDatajj).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							currentDatajj = userRecord.getBmi();
							break;
						default:
							currentDatajj = -1;
					}
					sum = sum + (float) currentDatajj;

				}

				string = MyApp.timeHour.format(userRecord.getSignDate());
			}
			// The size check keeps the average from running on an empty list; reference1 then
			// stays 0.
			if (userAvgList.size() != 0) {
				// Average to one decimal: the sum is scaled by 100, truncated to int, then divided
				// by dsc × 100. Counted values 72.5 and 73.0 give 14550 / 200 = 72.75, which
				// rounds half-up to 72.8.
				avgFist = sum * 100;
				avgFist = BigDecimal.valueOf((int) avgFist)
						.divide(BigDecimal.valueOf(dsc * 100), 1,
								BigDecimal.ROUND_HALF_UP).floatValue();
				reference1 = avgFist;
			}
		}

		// Twenty-five labels for twenty-five slots: time1 at both ends, time2 at index 12, the
		// rest blank.
		xValues = new String[]{activity.getString(R.string.time1), "", "",
				"", "", "", "", "", "", "", "", "",
				activity.getString(R.string.time2), "", "", "", "", "", "", "",
				"", "", "", "", activity.getString(R.string.time1)};
		yValues = weightValue;

		// Passes the points plus two reference levels: the latest value and the average.
		curve.SetInfo(xValues, yValues, (float) reference,
				(float) reference1);
		// -1 means no value yet; CompareView prints "- -" for a box still at -1. Values 72.5, 71.8
		// and 73.0 give min 71.8 and max 73.0.
		float minBox = -1;
		float maxBox = -1;
		for (int i = 0; i < yValues.length; i++) {
			if (yValues[i] == null)
				continue;
			if (minBox > Float.valueOf(yValues[i]) || minBox == -1)
				minBox = Float.valueOf(yValues[i]);
			if (maxBox < Float.valueOf(yValues[i]) || maxBox == -1)
				maxBox = Float.valueOf(yValues[i]);
		}
		// Change = the queryNearByUserDay record for today minus the queryNearByUserDate record
		// one day back. 72.5 and 73.1 give -0.6, which CompareView shows as 0.6 with upAndDown
		// unchecked.
		Calendar calendmax = Calendar.getInstance();
		UserRecord userRecordmax = user_RecordDAO.queryNearByUserDay(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendmax.getTime());
		calendmax.add(Calendar.DATE, -1);
		UserRecord userRecordYes = user_RecordDAO.queryNearByUserDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendmax.getTime());
		// If either record is missing, reference2 stays 0 and CompareView hides the arrow.
		if (userRecordmax != null && userRecordYes != null) {
			switch (typeMode) {
				case 1:
					reference2 = MyApp.RecordUnitKgLb(userRecordmax)
							- MyApp.RecordUnitKgLb(userRecordYes);
					reference2 = new BigDecimal(reference2).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					reference2 = (double) (userRecordmax.getBmi() - userRecordYes
							.getBmi());
					reference2 = new BigDecimal(reference2).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
					break;
			}
		}
		CompareView(max, min, compare, upAndDown, maxBox, minBox,
				(float) reference2, typeMode);
	}

	/**
	 * Only weight in unit 2 goes through lbTostlb, shown as its two parts joined by ':'; every
	 * other case prints the float directly. The change is shown as an absolute value, and its sign
	 * is carried by upAndDown.
	 */
	private void CompareView(TextView max, TextView min, TextView compare,
			CheckedTextView upAndDown, float maxBox, float minBox,
			float reference2, int typeMode) {
		String maxString = null;
		String minString = null;
		String reference2String = null;

		switch (typeMode) {
			case 1:// 体重的显示已经处理
				// Any unit value other than 2 falls to plain float text, the same as unit 1.
				int a = MyApp.selectWeightUnit;
				switch (a) {
					case 1:
						maxString = (maxBox == -1) ? "- -" : maxBox + "";
						minString = (minBox == -1) ? "- -" : minBox + "";
						reference2String = Math.abs(reference2) + "";
						break;
					case 2:
						String[] maxBoxString = TransFormUnit
								.lbTostlb(maxBox);
						maxString = (maxBox == -1) ? "- -" : maxBoxString[0]
								+ ":" + maxBoxString[1];
						String[] minBoxString = TransFormUnit
								.lbTostlb(minBox);
						minString = (minBox == -1) ? "- -" : minBoxString[0]
								+ ":" + minBoxString[1];
						// Converted even when the change is zero; in that case the text is
						// replaced with "- -" below.
						String[] reference2StringTemp = TransFormUnit
								.lbTostlb(Math.abs(reference2));

						reference2String = reference2StringTemp[0] + ":"
								+ reference2StringTemp[1];
						break;
					default:
						maxString = (maxBox == -1) ? "- -" : maxBox + "";
						minString = (minBox == -1) ? "- -" : minBox + "";
						reference2String = Math.abs(reference2) + "";
						break;
				}
				break;
			case 2:
				maxString = (maxBox == -1) ? "- -" : maxBox + "";
				minString = (minBox == -1) ? "- -" : minBox + "";
				reference2String = Math.abs(reference2) + "";
				break;

		}
		max.setText(maxString);
		min.setText(minString);
		compare.setText(reference2String);
		// Positive change checks upAndDown, negative unchecks it, and zero hides it and shows "-
		// -" as the change.
		if (reference2 > 0) {
			upAndDown.setChecked(true);
			upAndDown.setVisibility(View.VISIBLE);
		} else if (reference2 < 0) {
			upAndDown.setChecked(false);
			upAndDown.setVisibility(View.VISIBLE);
		} else {
			compare.setText("- -");
			upAndDown.setVisibility(View.GONE);
		}
	}

	/**
	 * ViewPager的监听器 ViewPager页面左右滑动的时候，上面选中的标签跟着移动
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// Position 1 checks selTwo; any other position, including 0, checks selOne.
			switch (arg0) {
				default:
					selOne.setChecked(true);
					selTwo.setChecked(false);
					break;
				case 1:
					selOne.setChecked(false);
					selTwo.setChecked(true);
					break;
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	/**
	 * Both actions do the same thing. They clear all four cached lists and rerun init, which
	 * reloads the latest record and today's records and redraws the day range, whichever range
	 * button was checked before.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)){
				userHourRecordList=null;
				userMonthRecordList=null;
				userYearRecordList=null;
				userWeekRecordList=null;
				init();
			}else if("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)){
				userHourRecordList=null;
				userMonthRecordList=null;
				userYearRecordList=null;
				userWeekRecordList=null;
				init();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed and unregistered in onPause, so broadcasts sent while
		// paused do not reach this fragment.
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(mGattUpdateReceiver);
	}
	/**
	 * Matches the two actions that onReceive handles.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		return intentFilter;
	}

	@Override
	public void onClick(View view) {
		// Each button runs its range's check method; yearCheck declares ParseException, so that
		// call is wrapped and a caught exception is only printed.
		switch (view.getId()) {
			case R.id.curveDay:
				hourCheck();
				break;
			case R.id.curveWeek:
				weekCheck();
				break;
			case R.id.curveMonth:
				monthCheck();
				break;
			case R.id.curveYear:

				try {
					yearCheck();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	public void weekCheck() {
		curveDay.setChecked(false);
		curveWeek.setChecked(true);
		curveMonth.setChecked(false);
		curveYear.setChecked(false);
		Calendar calendar = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		// The window starts six days back at the current time of day, so with today it spans seven
		// calendar days, matching the 7 slots given to recentlyCurve.
		calendar.add(Calendar.DATE, -6);
		if(userWeekRecordList==null)
		userWeekRecordList = user_RecordDAO.queryRecordDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendar.getTime(),calendar1.getTime());
		recentlyCurve(view1, 7, 1, userNearRecord, userWeekRecordList);
		recentlyCurve(view2, 7, 2, userNearRecord, userWeekRecordList);
	}

	public void monthCheck() {
		curveDay.setChecked(false);
		curveWeek.setChecked(false);
		curveMonth.setChecked(true);
		curveYear.setChecked(false);
		Calendar calendar = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		// The query starts 28 days back while recentlyCurve gets 31 slots; slots earlier than the
		// query start receive no records and stay null.
		calendar.add(Calendar.DATE, -28);
		if(userMonthRecordList==null)
		userMonthRecordList = user_RecordDAO.queryRecordDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendar.getTime(),calendar1.getTime());

		recentlyCurve(view1, 31, 1, userNearRecord, userMonthRecordList);
		recentlyCurve(view2, 31, 2, userNearRecord, userMonthRecordList);
	}
	public void yearCheck() throws ParseException {
		curveDay.setChecked(false);
		curveWeek.setChecked(false);
		curveMonth.setChecked(false);
		curveYear.setChecked(true);
		Calendar calendar = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		// The year query starts at 00:00 on the first of the month eleven months back; with the
		// current month that covers twelve whole months, matching the twelve slots of yearCurve.
		// When the current month is June, the start is July 1 of the previous year.
		calendar.add(Calendar.MONTH, -11);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		if(userYearRecordList==null)
		userYearRecordList = user_RecordDAO.queryRecordDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendar.getTime(),calendar1.getTime());
		// 365 only reaches the measureTimes text; the slot count is fixed at 12 inside yearCurve.
		yearCurve(view1, 365, 1, userNearRecord, userYearRecordList);
		yearCurve(view2, 365, 2, userNearRecord, userYearRecordList);
	}
	/**
	 * 最近 和月 自己的算法
	 */
	private void recentlyCurve(View view, int RECENT_DAY, int typeMode,
			UserRecord nearestUserRecord, List<UserRecord> userRecordList) {
		String[] xValues;
		String[] yValues;
		double avgFist;
		double currentDatajj;
		double reference = 0;
		double reference2 = 0;
		double reference1 = 0;
		List<UserRecord> userRecordList1 = new ArrayList<UserRecord>();

		CheckedTextView upAndDown = (CheckedTextView) view
				.findViewById(R.id.upAndDown);
		CurveChartView curve = (CurveChartView) view.findViewById(R.id.curve);
		curve.SetTypeMode(typeMode);
		TextView max = (TextView) view.findViewById(R.id.max);
		TextView compare = (TextView) view.findViewById(R.id.compare);
		TextView min = (TextView) view.findViewById(R.id.min);
		TextView measureTimes = (TextView) view.findViewById(R.id.measureTimes);
		measureTimes.setText(MyMessageFormat.myFormat(
				getString(R.string.measureTimes), userRecordList.size(),
				RECENT_DAY));

		// Buckets records by their defaultDF text and keeps the latest record per key.
		Map<String, UserRecord> map = new HashMap<String, UserRecord>();
		for (UserRecord u : userRecordList) {
			UserRecord userRecord = map.get(MyApp.defaultDF.format(u
					.getSignDate()));

			if (userRecord == null) {
				map.put(MyApp.defaultDF.format(u.getSignDate()), u);
			} else {
				long t1 = userRecord.getSignDate().getTime();
				long t2 = u.getSignDate().getTime();
				if (t1 < t2) {
					map.put(MyApp.defaultDF.format(u.getSignDate()), u);
				}
			}

		}
		Set<?> ss = map.keySet();
		for (Object o : ss) {

			userRecordList1.add(map.get(o));
		}

		String[] weightValue = new String[RECENT_DAY];
		if (nearestUserRecord != null) {

			// 最近一次的数据
			switch (typeMode) {
				case 1:
					currentDatajj = MyApp
							.RecordUnitKgLb(nearestUserRecord);
					reference = new BigDecimal(currentDatajj).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					currentDatajj = nearestUserRecord.getBmi();
					reference = (double) currentDatajj;
					break;
			}
			try {
				for (UserRecord userRecord : userRecordList1) {
					// Slot = RECENT_DAY − getBetweenDaysForNow(...) − 1. A record for which it
					// returns 0 lands in the last slot; in the week view a return of 6 gives slot
					// 0.
					int date = RECENT_DAY
							- SpecialCalendar.getBetweenDaysForNow(userRecord

							.getSignDate());
					switch (typeMode) {
						case 1:
							currentDatajj = MyApp.RecordUnitKgLb(userRecord);
							currentDatajj = new BigDecimal(currentDatajj).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							currentDatajj = userRecord.getBmi();
							break;
						default:
							currentDatajj = -1;

					}


					// Rounded again to two decimals before storing; weights already have one
					// decimal, so this mainly shortens BMI, with 23.456 becoming 23.46.
					currentDatajj = new BigDecimal(currentDatajj).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					weightValue[date - 1] = String.valueOf((float) currentDatajj);

				}

				float sum = 0.0F;
				int dsc = 0;
				String string = "";
				// 平均值

				for (UserRecord userRecord : userAvgList) {
					if (!string.equals(MyApp.timeHour.format(userRecord
							.getSignDate()))) {
						Log.i("日期", MyApp.timeHour.format(userRecord
								.getSignDate()));
						Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
						dsc++;
						switch (typeMode) {
							case 1:
								currentDatajj = MyApp.RecordUnitKgLb(userRecord);
								currentDatajj = new BigDecimal(currentDatajj).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 2:
								currentDatajj = userRecord.getBmi();
								break;
							default:
								currentDatajj = -1;
						}
						sum = sum + (float) currentDatajj;

					}

					string = MyApp.timeHour.format(userRecord.getSignDate());
				}
				if (userAvgList.size() != 0) {

					avgFist = sum * 100;
					avgFist = BigDecimal.valueOf((int) avgFist)
							.divide(BigDecimal.valueOf(dsc * 100), 1,
									BigDecimal.ROUND_HALF_UP).floatValue();
					reference1 = avgFist;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		// Week view labels every slot; the 31-slot view labels slots 0, 7, 14, 21 and 28. The
		// first labelled date in a month other than today's, and the first in today's month, get
		// month-day form; the others show only the day number.
		String[] dateString = new String[RECENT_DAY];
		int dateCurrent = 0;
		int dateBef = 0;
		for (int i = 0; i < RECENT_DAY; i++) {
			Calendar todayCalendar = Calendar.getInstance();
			Calendar dateCalendar = Calendar.getInstance();
			// Slot i maps to today plus (i − RECENT_DAY + 1) days, so the last slot is today.
			dateCalendar.add(Calendar.DATE, i - RECENT_DAY + 1);
			if (i % 7 == 0 || RECENT_DAY == 7) {
				dateString[i] = dateCalendar.get(Calendar.DATE) + "";
				if (dateCalendar.get(Calendar.MONTH) != todayCalendar
						.get(Calendar.MONTH)) {
					if (dateCurrent == 0) {
						dateString[i] = (dateCalendar.get(Calendar.MONTH) + 1)
								+ "-" + dateCalendar.get(Calendar.DATE);
						dateCurrent = 1;
					}
				} else if (dateBef == 0) {
					dateString[i] = (dateCalendar.get(Calendar.MONTH) + 1)
							+ "-" + dateCalendar.get(Calendar.DATE);
					dateBef = 1;
				}

			} else {
				dateString[i] = "";
			}

		}
		xValues = dateString;
		yValues = weightValue;
		curve.SetInfo(xValues, yValues, (float) reference,
				(float) reference1);
		float minBox = -1;
		float maxBox = -1;
		for (int i = 0; i < yValues.length; i++) {
			if (yValues[i] == null)
				continue;
			if (minBox > Float.valueOf(yValues[i]) || minBox == -1)
				minBox = Float.valueOf(yValues[i]);
			if (maxBox < Float.valueOf(yValues[i]) || maxBox == -1)
				maxBox = Float.valueOf(yValues[i]);
		}
		// Change = the record that two-argument queryNearByUserDate returns for the window from
		// RECENT_DAY days back to now, minus the record the one-argument form returns for that
		// start date.
		Calendar calendmax = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		int ss3 = -RECENT_DAY;
		calendmax.add(Calendar.DATE, ss3);
		UserRecord userRecordmax = user_RecordDAO.queryNearByUserDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendmax.getTime(),calendar1.getTime());
		calendar1.add(Calendar.DATE, ss3);
		UserRecord User = user_RecordDAO.queryNearByUserDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendar1.getTime());
		// Without both records reference2 stays 0 and the arrow is hidden.
		if (userRecordmax != null && User != null) {
			switch (typeMode) {
				case 1:
					reference2 = MyApp.RecordUnitKgLb(userRecordmax)
							- MyApp.RecordUnitKgLb(User);
					reference2 = new BigDecimal(reference2).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					reference2 = (double) (userRecordmax.getBmi() - User
							.getBmi());
					reference2 = new BigDecimal(reference2).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
			}

		}

		CompareView(max, min, compare, upAndDown, maxBox, minBox,
				(float) reference2, typeMode);

	}
	/**
	 * Follows the flow of recentlyCurve with months. Records are bucketed by Calendar.MONTH,
	 * keeping the latest per month, and placed in twelve slots indexed by 12 −
	 * getBetweenMonthsForNow; every third slot gets a label.
	 */
	public void yearCurve(View view, int RECENT_MONTH, int typeMode,
			UserRecord nearestUserRecord, List<UserRecord> userRecordList) {
		String[] xValues;
		String[] yValues;
		double avgFist;
		double currentDatajj;
		double reference = 0;
		double reference2 = 0;
		double reference1 = 0;
		List<UserRecord> userRecordList1 = new ArrayList<UserRecord>();

		CheckedTextView upAndDown = (CheckedTextView) view
				.findViewById(R.id.upAndDown);
		CurveChartView curve = (CurveChartView) view.findViewById(R.id.curve);
		curve.SetTypeMode(typeMode);
		TextView max = (TextView) view.findViewById(R.id.max);
		TextView compare = (TextView) view.findViewById(R.id.compare);
		TextView min = (TextView) view.findViewById(R.id.min);
		TextView measureTimes = (TextView) view.findViewById(R.id.measureTimes);
		measureTimes.setText(MyMessageFormat.myFormat(
				getString(R.string.measureTimes), userRecordList.size(),
				RECENT_MONTH));

		// Keys are month numbers 0–11 only; the year is not part of the key.
		Map<Integer, UserRecord> map = new HashMap<Integer, UserRecord>();
		for (UserRecord u : userRecordList) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(u.getSignDate());
			UserRecord userRecord = map.get(calendar.get(Calendar.MONTH));

			if (userRecord == null) {
				map.put(calendar.get(Calendar.MONTH), u);
			} else {
				long t1 = userRecord.getSignDate().getTime();
				long t2 = u.getSignDate().getTime();
				if (t1 < t2) {
					map.put(calendar.get(Calendar.MONTH), u);
				}
			}

		}
		Set<?> ss = map.keySet();
		for (Object o : ss) {
			userRecordList1.add(map.get(o));
		}
		// 最近12个月，每月一个点
		String[] weightValue = new String[12];
		if (nearestUserRecord != null) {
			// 最近一次的数据

			switch (typeMode) {
				case 1:
					currentDatajj = MyApp
							.RecordUnitKgLb(nearestUserRecord);
					reference = new BigDecimal(currentDatajj).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					currentDatajj = (double) nearestUserRecord.getBmi();
					reference = currentDatajj;
					break;
			}
			try {
				for (UserRecord userRecord : userRecordList1) {
					// A record for which getBetweenMonthsForNow returns 0 goes to slot 11, the
					// current month; a return of 11 gives slot 0.
					int date = 12

							- SpecialCalendar.getBetweenMonthsForNow(userRecord
							.getSignDate());
					switch (typeMode) {
						case 1:
							currentDatajj = MyApp.RecordUnitKgLb(userRecord);
							currentDatajj = new BigDecimal(currentDatajj).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							currentDatajj = userRecord.getBmi();
							break;
						default:
							currentDatajj = -1;

					}
					currentDatajj = new BigDecimal(currentDatajj).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					weightValue[date - 1] = String.valueOf((float) currentDatajj);

				}

				float sum = 0.0F;
				int dsc = 0;
				String string = "";
				// 平均值

				for (UserRecord userRecord : userAvgList) {
					if (!string.equals(MyApp.timeHour.format(userRecord
							.getSignDate()))) {
						Log.i("日期", MyApp.timeHour.format(userRecord
								.getSignDate()));
						Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight() + "");
						dsc++;
						switch (typeMode) {
							case 1:
								currentDatajj = MyApp.RecordUnitKgLb(userRecord);
								currentDatajj = new BigDecimal(currentDatajj).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
								break;
							case 2:
								currentDatajj = userRecord.getBmi();
								break;
							default:
								currentDatajj = -1;
						}
						sum = sum + (float) currentDatajj;

					}

					string = MyApp.timeHour.format(userRecord.getSignDate());
				}
				if (userAvgList.size() != 0) {

					avgFist = sum * 100;
					avgFist = BigDecimal.valueOf((int) avgFist)
							.divide(BigDecimal.valueOf(dsc * 100), 1,
									BigDecimal.ROUND_HALF_UP).floatValue();
					reference1 = avgFist;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		String[] dateString = new String[12];
		int dateCurrent = 0;
		int dateBef = 0;
		for (int i = 0; i < 12; i++) {
			Calendar todayCalendar = Calendar.getInstance();

			Calendar dateCalendar = Calendar.getInstance();
			// Slot i is the month i − 11 from now, so slot 11 is the current month.
			dateCalendar.add(Calendar.MONTH, i - 11);
			// Labels sit at slots 2, 5, 8 and 11 and show the 1-based month. The first labelled
			// month from a year other than the current one, and the first from the current year,
			// show year-month instead.
			if ((i + 1) % 3 == 0) {
				dateString[i] = dateCalendar.get(Calendar.MONTH) + 1 + "";
				if (dateCalendar.get(Calendar.YEAR) != todayCalendar
						.get(Calendar.YEAR)) {
					if (dateCurrent == 0) {
						dateString[i] = dateCalendar.get(Calendar.YEAR) + "-"
								+ (dateCalendar.get(Calendar.MONTH) + 1);
						dateCurrent = 1;
					}
				} else if (dateBef == 0) {
					dateString[i] = dateCalendar.get(Calendar.YEAR) + "-"
							+ (dateCalendar.get(Calendar.MONTH) + 1);
					dateBef = 1;
				}
			} else {
				dateString[i] = "";
			}

		}
		xValues = dateString;
		yValues = weightValue;
		curve.SetInfo(xValues, yValues, (float) reference,
				(float) reference1);
		float minBox = -1;
		float maxBox = -1;
		for (int i = 0; i < yValues.length; i++) {
			if (yValues[i] == null)
				continue;
			if (minBox > Float.valueOf(yValues[i]) || minBox == -1)
				minBox = Float.valueOf(yValues[i]);
			if (maxBox < Float.valueOf(yValues[i]) || maxBox == -1)
				maxBox = Float.valueOf(yValues[i]);
		}
		// Change over the year: the record that the two-argument query returns for eleven months
		// back to now, minus the one-argument result for eleven months back.
		Calendar calendmax = Calendar.getInstance();
		Calendar calendar1 = Calendar.getInstance();
		calendmax.add(Calendar.MONTH, -11);
		UserRecord userRecordmax = user_RecordDAO.queryNearByUserDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendmax.getTime(),calendar1.getTime());
		calendar1.add(Calendar.MONTH, -11);
		UserRecord userRecordYes = user_RecordDAO.queryNearByUserDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendar1.getTime());
		if (userRecordmax != null && userRecordYes != null) {
			switch (typeMode) {
				case 1:
					reference2 = MyApp.RecordUnitKgLb(userRecordmax)
							- MyApp.RecordUnitKgLb(userRecordYes);
					reference2 = new BigDecimal(reference2).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					reference2 = (double) (userRecordmax.getBmi() - userRecordYes
							.getBmi());
					reference2 = new BigDecimal(reference2).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
			}

		}

		CompareView(max, min, compare, upAndDown, maxBox, minBox,
				(float) reference2, typeMode);

	}

}
