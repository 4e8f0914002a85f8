/*
 * Shows line charts of one user's body-measurement records for a chosen period: each hour of
 * today, the last 7 days, the last 31 days or the last 12 months. init() binds the views, sizes
 * the charts, loads the near record and the average list, clears the cached period lists and
 * redraws whichever period tab is checked. Each period method loads its list from User_RecordDAO
 * once, then calls a drawing method per chart with a numeric flag that picks the metric. The
 * drawing method fills one slot per hour, day or month and passes labels, values, the near value
 * and the average to CurveChartView.SetInfo. A receiver, registered only between onResume and
 * onPause, reruns init() on either of two broadcast actions, so all cached data is read again.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Inland;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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
 * The fragment is its own click listener for the four period tabs. All its state lives in the
 * fields below, and init() rebuilds that state.
 */
public class HeartFatWeightTabCurveFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Root view inflated in onCreateView. init() looks up every child view through it, so it must
	 * be set before init() runs.
	 */
	private View tabCurvetLayout;
	/**
	 * Obtained once in the constructor from DAOFactory and used for every query in this fragment.
	 */
	private User_RecordDAO user_RecordDAO;
	/**
	 * Host activity captured in onCreateView. It is the Context for queries, string lookups, the
	 * display size and receiver registration.
	 */
	private Activity activity;
	/**
	 * Period tabs. onClick keeps exactly one of them checked, and init() reads which one is
	 * checked to decide what to redraw.
	 */
	private CheckedTextView curveDay;
	private CheckedTextView curveWeek;
	private CheckedTextView curveMonth;
	private CheckedTextView curveYear;
	/**
	 * One chart per metric. The number in each name matches the flag passed to the drawing
	 * methods, and there is no curve11 or flag 11.
	 */
	private CurveChartView curve1, curve2, curve3, curve4, curve5, curve6,
			curve7, curve8, curve9, curve10, curve12;
	private static final String TAG = "HeartFatWeightTabCurveFragment";
	/**
	 * Records behind the average shown on every chart. init() loads them with queryByUserSignDate2
	 * for the current time.
	 */
	private List<UserRecord> userAvgList;
	/**
	 * Record whose value becomes the current value on every chart. When it is null, every chart is
	 * drawn with no points, a current value of 0 and an average of 0.
	 */
	private UserRecord userNearRecord;
	/**
	 * Per-period caches. Each is null until its period method first loads it, and init() resets
	 * all four to null.
	 */
	private List<UserRecord> userWeekRecordList;
	private List<UserRecord> userMonthRecordList;
	private List<UserRecord> userHourRecordList;
	private List<UserRecord> userYearRecordList;

	/**
	 * The DAO is fetched at construction, before any view exists, so init() can query as soon as
	 * the layout is inflated.
	 */
	public HeartFatWeightTabCurveFragment() {
		super();
		user_RecordDAO = DAOFactory.getUserRecordDAOInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated without attaching it to container, because the framework attaches
		// the view that onCreateView returns.
		tabCurvetLayout = inflater.inflate(
				R.layout.fragment_heart_fat_weight_tab_curve_inland, container,
				false);
		// activity must be stored before init(), which uses it for the display width, the dp
		// conversions and every DAO query.
		activity = getActivity();
		init();
		return tabCurvetLayout;
	}

	/**
	 * Rebuilds view bindings, chart sizes and data. It runs on view creation and again on each
	 * handled broadcast, so each run must leave the fragment consistent on its own.
	 */
	private void init() {
		curveDay = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
		curveWeek = (CheckedTextView) tabCurvetLayout
				.findViewById(R.id.curveWeek);
		curveMonth = (CheckedTextView) tabCurvetLayout
				.findViewById(R.id.curveMonth);
		curveYear = (CheckedTextView) tabCurvetLayout
				.findViewById(R.id.curveYear);

		// All four tabs route to onClick, which tells them apart by view id.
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
		curve12 = (CurveChartView) tabCurvetLayout.findViewById(R.id.curve12);

		// Every chart gets the same LayoutParams object, taken from curve1 and changed in place,
		// so all 11 charts share one height. The height is four sixths of the screen width minus a
		// 7 dp margin, plus 5 dp, in integer pixels. Example: a 1080 px screen with margins
		// converting to 21 px and 15 px gives (1059 * 4) / 6 = 706 after truncation, plus 15 = 721
		// px.
		ViewGroup.LayoutParams lp = curve1.getLayoutParams();
		lp.height = (((activity.getWindowManager().getDefaultDisplay().getWidth()
				- DensityUtil.dip2px(activity, 7f)) * 4) / 6 + DensityUtil
				.dip2px(activity, 5f));
		curve1.setLayoutParams(lp);
		curve2.setLayoutParams(lp);
		curve3.setLayoutParams(lp);
		curve4.setLayoutParams(lp);
		curve5.setLayoutParams(lp);
		curve6.setLayoutParams(lp);
		curve7.setLayoutParams(lp);
		curve8.setLayoutParams(lp);
		curve9.setLayoutParams(lp);
		curve10.setLayoutParams(lp);
		curve12.setLayoutParams(lp);
		// Visibility is applied before data loads. Hidden charts are still filled by the period
		// methods, so turning a flag on later needs no new query.
		curveShowLimit();
		Calendar calendar = Calendar.getInstance();
		// The near record and the average list are read again on every init() call, for the user
		// and device type then held in MyApp, using the current time as the reference.
		userNearRecord = user_RecordDAO.queryNearByUserDate(activity,
				MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),
				calendar.getTime());
		userAvgList = user_RecordDAO.queryByUserSignDate2(activity,
				calendar.getTime(), MyApp.mUser.getId(),
				MyApp.mDevice.getDeviceType());
		// The cached range lists are dropped so they are read again for the current user.
		userHourRecordList = userWeekRecordList = userMonthRecordList = userYearRecordList = null;
		// init() ends by drawing the view of the checked tab, or the day view if none is checked.
		if (curveWeek.isChecked()) {
			weekCheck();
		} else if (curveMonth.isChecked()) {
			monthCheck();
		} else if (curveYear.isChecked()) {
			yearCheck();
		} else {
			hourCheck();
		}
	}

	/**
	 * 限制哪些曲线显示
	 */
	private void curveShowLimit() {
		// Each chart is either shown or set to GONE, which takes no space, according to its own
		// MyApp flag. This runs in init() and in onResume, so a flag changed elsewhere takes
		// effect when the fragment resumes.
		curve1.setVisibility(MyApp.weightCurve ? View.VISIBLE : View.GONE);
		curve2.setVisibility(MyApp.bmiCurve ? View.VISIBLE : View.GONE);
		curve3.setVisibility(MyApp.fatWeiCurve ? View.VISIBLE : View.GONE);
		curve4.setVisibility(MyApp.fatCurve ? View.VISIBLE : View.GONE);
		curve5.setVisibility(MyApp.proteinCurve ? View.VISIBLE : View.GONE);
		curve6.setVisibility(MyApp.moistureCurve ? View.VISIBLE : View.GONE);
		curve7.setVisibility(MyApp.muscleCurve ? View.VISIBLE : View.GONE);
		curve8.setVisibility(MyApp.uviCurve ? View.VISIBLE : View.GONE);
		curve9.setVisibility(MyApp.boneCurve ? View.VISIBLE : View.GONE);
		curve10.setVisibility(MyApp.bmrCurve ? View.VISIBLE : View.GONE);
		curve12.setVisibility(MyApp.heartCurve ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// A tab click unchecks the other three tabs, checks the clicked one and redraws every
		// chart for that period. Clicks from any other view do nothing. Cached period lists are
		// reused, so switching tabs back and forth does not query again.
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
	 * 显示日实时曲线
	 */
	public void hourCheck() {
		// The current time is the reference date passed to queryRecentlyTimeBySignDate.
		Calendar calendar = Calendar.getInstance();
		// Loaded on the first call after init(). Later calls reuse this list until init() runs
		// again.
		if (userHourRecordList == null) {
			userHourRecordList = user_RecordDAO.queryRecentlyTimeBySignDate(
					activity, calendar.getTime(), MyApp.mUser.getId(),
					MyApp.mDevice.getDeviceType());
		}

		// Each chart gets the same near record and hourly list; only the flag differs. Flags 1 to
		// 10 and 12 select the metric read by the matching case in hourCurve.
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
		hourCurve(curve12, 12, userNearRecord, userHourRecordList);
	}

	/**
	 * 显示周曲线图
	 */
	public void weekCheck() {
		// Loaded once per init(). The 7 is the number of daily slots that recentlyCurve builds.
		if (userWeekRecordList == null) {
			userWeekRecordList = user_RecordDAO.queryRecentlyWeek(activity,
					MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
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
		recentlyCurve(curve12, 7, 12, userNearRecord, userWeekRecordList);
	}

	/**
	 * 显示月曲线图
	 */
	public void monthCheck() {
		// The month view always uses 31 daily slots, whatever the length of the actual month.
		if (userMonthRecordList == null) {
			userMonthRecordList = user_RecordDAO.queryRecentlyMonth(activity,
					MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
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
		recentlyCurve(curve12, 31, 12, userNearRecord, userMonthRecordList);
	}

	/**
	 * 显示年曲线图
	 */
	public void yearCheck() {
		// The year view always has 12 monthly slots, so yearCurve takes no length argument.
		if (userYearRecordList == null) {
			userYearRecordList = user_RecordDAO.queryRecentlyYear(activity,
					MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
		}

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
		yearCurve(curve12, 12, userNearRecord, userYearRecordList);
	}

	/***
	 * 画日实时曲线
	 * 
	 * @param curveView
	 *            曲线View
	 * @param flag
	 *            曲线类型
	 * @param userNearRecord
	 *            最近一条数据
	 * @param list
	 *            数据集合
	 */
	private void hourCurve(CurveChartView curveView, int flag,
			UserRecord userNearRecord, List<UserRecord> list) {
		// Holds 25 slots, indexed by hour of day 0 to 23, to match the 25 axis labels below. Slot
		// 24 is never filled by a record, and slots for hours without a record stay null.
		String[] viewData = new String[25];
		// curentData and avg stay 0 when there is no near record, and viewData then stays all
		// null.
		float curentData = 0f;
		float avg = 0;
		if (userNearRecord != null) {
			// Flag 1 goes through MyApp.RecordUnitKgLb. Flag 3 divides getLbm by 10 and goes
			// through MyApp.NormalUnitKgLb. Flags 4 to 9 are stored in tenths and divided by 10,
			// so a stored 237 becomes 23.7. Each of these is rounded half up to one decimal. BMI,
			// BMR and heart rate are used as read, and an unlisted flag leaves curentData at 0.
			switch (flag) {
			case 1:
				curentData = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(
						1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 2:
				curentData = userNearRecord.getBmi();
				break;
			case 3:
				curentData = new BigDecimal(MyApp.NormalUnitKgLb(userNearRecord.getLbm()/10f)).setScale(
						1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 4:
				curentData = new BigDecimal(userNearRecord.getFatPercent() / 10f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 5:
				curentData = new BigDecimal(userNearRecord.getProteinPercent() / 10f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 6:
				curentData = new BigDecimal(userNearRecord.getMoisturePercent() / 10f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 7:
				curentData = new BigDecimal(userNearRecord.getMusclePercent() / 10f)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 8:
				curentData = new BigDecimal(userNearRecord.getVisceral() / 10f).setScale(
						1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 9:
				curentData = new BigDecimal(userNearRecord.getBonePercent() / 10f).setScale(
						1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
			case 10:
				curentData = userNearRecord.getBmr();
				break;
			case 12:
				curentData = userNearRecord.getHeartRate();
				break;
			}

			// Each record goes into the slot for its hour of day. If two records share an hour,
			// the later one in list order overwrites the earlier. An unlisted flag stores -1.
			for (UserRecord userRecord : list) {
				float data = 0.0f;
				switch (flag) {
				case 1:
					data = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					data = userRecord.getBmi();
					break;
				case 3:
					data = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm()/10f)).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					data = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					data = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					data = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					data = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					data = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					data = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 10:
					data = userRecord.getBmr();
					break;
				case 12:
					data = userRecord.getHeartRate();
					break;
				default:
					data = -1.0f;
					break;
				}
				// A new Calendar per record converts the sign date into the local HOUR_OF_DAY.
				Calendar c = Calendar.getInstance();
				c.setTime(userRecord.getSignDate());
				int hour = c.get(Calendar.HOUR_OF_DAY);
				viewData[hour] = String.valueOf(data);
			}

			// time holds the previous record's timestamp as formatted by MyApp.timeHour. Only the
			// first of a run of adjacent records with equal formatted timestamps is counted, and
			// equal timestamps that are not adjacent are counted again.
			String time = "";
			float count = 0, day_count = 0;
			for (UserRecord userRecord : userAvgList) {
				// On every pass this logs the record's formatted date and the kg weight of the
				// first record in the list.
				Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
				Log.i("日期", "体重"
						+ userAvgList.get(0).getWeight().getKgWeight());
				if (!time.equals(MyApp.timeHour.format(userRecord.getSignDate()))) {
					float data = 0.0f;
					// day_count counts only the records that are added to count, and it is the
					// divisor of the average.
					day_count++;
					switch (flag) {
					case 1:
						data = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(
								1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						data = userRecord.getBmi();
						break;
					case 3:
						data = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm()/10f)).setScale(
								1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						data = new BigDecimal(userRecord.getFatPercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 5:
						data = new BigDecimal(userRecord.getProteinPercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 6:
						data = new BigDecimal(userRecord.getMoisturePercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 7:
						data = new BigDecimal(userRecord.getMusclePercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 8:
						data = new BigDecimal(userRecord.getVisceral() / 10f).setScale(
								1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						data = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(
								1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 10:
						data = userRecord.getBmr();
						break;
					case 12:
						data = userRecord.getHeartRate();
						break;
					default:
						data = -1.0f;
						break;
					}
					count += data;
				}
				// time is updated after every record, counted or not, so each comparison is with
				// the immediately preceding record.
				time = MyApp.timeHour.format(userRecord.getSignDate());
			}

			// The size check prevents dividing by a zero day_count when the list is empty. Both
			// sums are scaled by 100 and cut to int before dividing, which drops anything past the
			// second decimal. The quotient is then rounded half up to one decimal: readings 70.5
			// and 71.5 give 14200 / 200 = 71.0.
			if (userAvgList.size() != 0) {
				avg = new BigDecimal((int) (count * 100))
						.divide(new BigDecimal((int) (day_count * 100)), 1,
								BigDecimal.ROUND_HALF_UP).floatValue();
			}
		}
		// Axis labels, one per data slot: string resource time1 at both ends (index 0 and 24),
		// time2 at index 12, and blank elsewhere.
		String[] time = { activity.getString(R.string.time1), "", "", "", "",
				"", "", "", "", "", "", "",
				activity.getString(R.string.time2), "", "", "", "", "", "", "",
				"", "", "", "", activity.getString(R.string.time1)};
		// Labels, slot values, current value and average go to the chart together. This call is
		// the method's only output.
		curveView.SetInfo(time, viewData, curentData, avg);
	}

	/***
	 * 画周、月曲线
	 * 
	 * @param days
	 *            天数：7周，31月
	 * @param flag
	 *            曲线类型
	 * @param userNearRecord
	 *            最近一条数据
	 * @param list
	 *            原数据
	 */
	private void recentlyCurve(CurveChartView curveView, int days, int flag,
			UserRecord userNearRecord, List<UserRecord> list) {
		// One slot per day, oldest first. Slots for days without a record stay null.
		String[] viewData = new String[days];
		float curentData = 0f;
		float avg = 0;
		if (userNearRecord != null) {
			// SpecialCalendar's day-difference call can throw ParseException. If it does, the
			// stack trace is printed, the remaining records and the average are skipped, and the
			// chart is still drawn with whatever slots were already filled.
			try {
				switch (flag) {
				case 1:
					curentData = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(
							1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					curentData = userNearRecord.getBmi();
					break;
				case 3:
					curentData = new BigDecimal(MyApp.NormalUnitKgLb(userNearRecord.getLbm()/10f)).setScale(
							1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					curentData = new BigDecimal(userNearRecord.getFatPercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					curentData = new BigDecimal(userNearRecord.getProteinPercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					curentData = new BigDecimal(userNearRecord.getMoisturePercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					curentData = new BigDecimal(userNearRecord.getMusclePercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					curentData = new BigDecimal(userNearRecord.getVisceral() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					curentData = new BigDecimal(userNearRecord.getBonePercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 10:
					curentData = userNearRecord.getBmr();
					break;
				case 12:
					curentData = userNearRecord.getHeartRate();
					break;
				}

				for (UserRecord userRecord : list) {
					float data = 0.0f;
					// diff is the number of days from today, and the slot is days - diff - 1. With
					// days = 7, a record at diff 0 lands in slot 6, the last one, and a record at
					// diff 6 lands in slot 0. A later record for the same day overwrites an
					// earlier one.
					int diff = SpecialCalendar
							.getBetweenDaysForNow(userRecord.getSignDate());
					int day = days - diff;
					switch (flag) {
					case 1:
						data = new BigDecimal(MyApp
								.RecordUnitKgLb(userRecord)).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						data = userRecord.getBmi();
						break;
					case 3:
						data = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm()/10f)).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						data = new BigDecimal(userRecord.getFatPercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 5:
						data = new BigDecimal(userRecord.getProteinPercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 6:
						data = new BigDecimal(userRecord.getMoisturePercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 7:
						data = new BigDecimal(userRecord.getMusclePercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 8:
						data = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 9:
						data = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(
								1, BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 10:
						data = userRecord.getBmr();
						break;
					case 12:
						data = userRecord.getHeartRate();
						break;
					default:
						data = -1.0f;
						break;
					}
					// A second rounding, to two decimals, leaves the one-decimal values unchanged
					// and trims the values used as read.
					data = new BigDecimal(data)
							.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					viewData[day - 1] = String.valueOf(data);
				}
				// The average is computed as in hourCurve, from userAvgList rather than from the
				// weekly or monthly list, so it does not depend on the selected period.
				float count = 0;
				float day_count = 0;
				String time = "";
				for (UserRecord userRecord : userAvgList) {
					Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
					Log.i("日期", "体重"
							+ userAvgList.get(0).getWeight().getKgWeight());
					if (!time.equals(MyApp.timeHour.format(userRecord
							.getSignDate()))) {
						float data = 0.0f;
						day_count++;
						switch (flag) {
						case 1:
							data = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(
									1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							data = userRecord.getBmi();
							break;
						case 3:
							data = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm()/10f)).setScale(
									1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 4:
							data = new BigDecimal(userRecord.getFatPercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 5:
							data = new BigDecimal(userRecord.getProteinPercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 6:
							data = new BigDecimal(userRecord.getMoisturePercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 7:
							data = new BigDecimal(userRecord.getMusclePercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 8:
							data = new BigDecimal(userRecord.getVisceral() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 9:
							data = new BigDecimal(userRecord.getBonePercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 10:
							data = userRecord.getBmr();
							break;
						case 12:
							data = userRecord.getHeartRate();
							break;
						default:
							data = -1.0f;
							break;
						}
						count += data;
					}
					time = MyApp.timeHour.format(userRecord.getSignDate());
				}

				if (userAvgList.size() != 0) {
					avg = new BigDecimal((int) (count * 100))
							.divide(new BigDecimal((int) (day_count * 100)), 1,
									BigDecimal.ROUND_HALF_UP).floatValue();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Labels run from oldest to newest. Index i is i - days + 1 days from today, so the last
		// index is today.
		String[] time = new String[days];
		int before = 0;
		int this_ = 0;
		for (int i = 0; i < days; i++) {
			// calendar1 stays at the current time and is used only for the month comparison.
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, i - days + 1);
			// With 7 days every slot is labelled; with 31, only indices 0, 7, 14, 21 and 28 are. A
			// labelled day shows its day of month. The exceptions are the first labelled day in a
			// month other than today's and the first labelled day in today's month, which show
			// month-day, with Calendar's zero-based month raised by 1.
			if ((i % 7 == 0) || days == 7) {
				time[i] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

				if (calendar.get(Calendar.MONTH) != calendar1
						.get(Calendar.MONTH)) {
					if (before == 0) {
						time[i] = calendar.get(Calendar.MONTH) + 1 + "-"
								+ calendar.get(Calendar.DAY_OF_MONTH);
						before = 1;
					}
				} else {
					if (this_ == 0) {
						time[i] = calendar.get(Calendar.MONTH) + 1 + "-"
								+ calendar.get(Calendar.DAY_OF_MONTH);
						this_ = 1;
					}
				}
			} else
				time[i] = "";
		}
		curveView.SetInfo(time, viewData, curentData, avg);
	}

	/***
	 * 画年曲线
	 * 
	 * @param flag
	 *            曲线类型
	 * @param userNearRecord
	 *            最近一条数据
	 * @param list
	 *            原数据
	 */
	public void yearCurve(CurveChartView curveView, int flag,
			UserRecord userNearRecord, List<UserRecord> list) {
		// 12 monthly slots, oldest first, with the current month in the last one.
		String[] viewData = new String[12];
		float curentData = 0f;
		float avg = 0;
		if (userNearRecord != null) {
			try {
				switch (flag) {
				case 1:
					curentData = new BigDecimal(MyApp.RecordUnitKgLb(userNearRecord)).setScale(
							1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 2:
					curentData = userNearRecord.getBmi();
					break;
				case 3:
					curentData = new BigDecimal(MyApp.NormalUnitKgLb(userNearRecord.getLbm()/10f)).setScale(
							1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 4:
					curentData = new BigDecimal(userNearRecord.getFatPercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 5:
					curentData = new BigDecimal(userNearRecord.getProteinPercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 6:
					curentData = new BigDecimal(userNearRecord.getMoisturePercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 7:
					curentData = new BigDecimal(userNearRecord.getMusclePercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 8:
					curentData = new BigDecimal(userNearRecord.getVisceral() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 9:
					curentData = new BigDecimal(userNearRecord.getBonePercent() / 10f)
							.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
					break;
				case 10:
					curentData = userNearRecord.getBmr();
					break;
				case 12:
					curentData = userNearRecord.getHeartRate();
					break;

				}
				for (UserRecord userRecord : list) {
					// diff is the number of months from now, and the slot is 11 - diff. The
					// current month (diff 0) goes to slot 11 and diff 11 goes to slot 0. A later
					// record in the same month overwrites an earlier one, and a ParseException
					// from this call skips the rest as in recentlyCurve.
					int diff = SpecialCalendar
							.getBetweenMonthsForNow(userRecord.getSignDate());
					int yaer = 12 - diff;
					float data = 0.0f;
					switch (flag) {
					case 1:
						data = new BigDecimal(MyApp
								.RecordUnitKgLb(userRecord)).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 2:
						data = userRecord.getBmi();
						break;
					case 3:
						data = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm()/10f)).setScale(1,
								BigDecimal.ROUND_HALF_UP).floatValue();
						break;
					case 4:
						data = new BigDecimal(userRecord.getFatPercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 5:
						data = new BigDecimal(userRecord.getProteinPercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 6:
						data = new BigDecimal(userRecord.getMoisturePercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 7:
						data = new BigDecimal(userRecord.getMusclePercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 8:
						data = new BigDecimal(userRecord.getVisceral() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 9:
						data = new BigDecimal(userRecord.getBonePercent() / 10f)
								.setScale(1, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						break;
					case 10:
						data = userRecord.getBmr();
						break;
					case 12:
						data = userRecord.getHeartRate();
						break;
					default:
						data = -1.0f;
						break;
					}
					data = new BigDecimal(data)
							.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					viewData[yaer - 1] = String.valueOf(data);
				}

				// The average again comes from userAvgList, the same list that every period uses.
				float count = 0;
				float day_count = 0;
				String time = "";
				for (UserRecord userRecord : userAvgList) {
					Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
					Log.i("日期", "体重"
							+ userAvgList.get(0).getWeight().getKgWeight());
					if (!time.equals(MyApp.timeHour.format(userRecord
							.getSignDate()))) {
						float data = 0.0f;
						day_count++;
						switch (flag) {
						case 1:
							data = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(
									1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 2:
							data = userRecord.getBmi();
							break;
						case 3:
							data = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm()/10f)).setScale(
									1, BigDecimal.ROUND_HALF_UP).floatValue();
							break;
						case 4:
							data = new BigDecimal(userRecord.getFatPercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 5:
							data = new BigDecimal(userRecord.getProteinPercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 6:
							data = new BigDecimal(userRecord.getMoisturePercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 7:
							data = new BigDecimal(userRecord.getMusclePercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 8:
							data = new BigDecimal(userRecord.getVisceral() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 9:
							data = new BigDecimal(userRecord.getBonePercent() / 10f)
									.setScale(1, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							break;
						case 10:
							data = userRecord.getBmr();
							break;
						case 12:
							data = userRecord.getHeartRate();
							break;
						default:
							data = -1.0f;
							break;
						}
						count += data;
					}
					time = MyApp.timeHour.format(userRecord.getSignDate());
				}

				if (userAvgList.size() != 0) {
					avg = new BigDecimal((int) (count * 100))
							.divide(new BigDecimal((int) (day_count * 100)), 1,
									BigDecimal.ROUND_HALF_UP).floatValue();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Label index i is i - 11 months from now. Only indices 2, 5, 8 and 11, where (i + 1) % 3
		// == 0, get a label, showing the 1-based month. The first labelled month in an earlier
		// year and the first labelled month in the current year show year-month instead.
		String[] time = new String[12];
		int before = 0;
		int this_ = 0;
		for (int i = 0; i < 12; i++) {
			Calendar calendar = Calendar.getInstance();
			Calendar calendar1 = Calendar.getInstance();
			calendar.add(Calendar.MONTH, i - 11);
			if ((i + 1) % 3 == 0) {
				time[i] = String.valueOf(calendar.get(Calendar.MONTH) + 1);

				if (calendar.get(Calendar.YEAR) != calendar1.get(Calendar.YEAR)) {
					if (before == 0) {
						time[i] = calendar.get(Calendar.YEAR) + "-"
								+ (calendar.get(Calendar.MONTH) + 1);
						before = 1;
					}
				} else {
					if (this_ == 0) {
						time[i] = calendar.get(Calendar.YEAR) + "-"
								+ (calendar.get(Calendar.MONTH) + 1);
						this_ = 1;
					}
				}
			} else
				time[i] = "";
		}
		curveView.SetInfo(time, viewData, curentData, avg);
	}

	@Override
	public void onResume() {
		// Visibility flags are reapplied on each resume. The receiver is registered here so it
		// listens only while the fragment is resumed, and onPause must unregister it to keep the
		// pair balanced.
		super.onResume();
		curveShowLimit();
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the receiver registered in onResume. Each registration is matched by this
		// call.
		activity.unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Builds the filter for the two broadcast actions that the receiver handles.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		return intentFilter;
	}

	/**
	 * Both actions rebuild the fragment with init(). That rereads the near record and the average
	 * list and clears the cached period lists, so the next draw queries again using the user and
	 * device held in MyApp at that moment.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
				init();
			}else if("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)){
				init();//更新画线数据
			}
		}
	};
}
