/*
 * Draws eleven body-composition charts for the current user and device. The charts switch between
 * an hourly view of today, the last 7 days, the last 31 days and the last 12 months. Each tab
 * handler loads its records through User_RecordDAO, then calls one of three plotting methods once
 * per chart, passing a type code 1 to 11 that picks the measured field. Each plotting method fills
 * a slot array by time, adds the nearest record's value and an average over userAvgList, and
 * passes all of it to CurveChartView.SetInfo. init() must run before any tab handler, because it
 * finds the views, loads the nearest record and the average list, and clears the cached week,
 * month and year lists.
 */
package com.drarebex.health.fragment.FatWeightFragment.Foreign;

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
 * Fragment that is also the click listener for its four period tabs; onClick tells them apart by
 * view id.
 */
public class FatWeightTabCurveFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = FatWeightTabCurveFragment.class.getSimpleName();
    private Activity activity;
    private View tabCurvetLayout;

	private CheckedTextView curveDay;
	private CheckedTextView curveWeek;
	private CheckedTextView curveMonth;
	private CheckedTextView curveYear;
	/**
	 * Charts 1 to 11 match type codes 1 to 11: type 1 uses RecordUnitKgLb, 2 getBmi, 3 getLbm, 4
	 * getFatPercent, 5 getProteinPercent, 6 getMoisturePercent, 7 getMusclePercent, 8 getVisceral,
	 * 9 getBonePercent, 10 getBmr and 11 getAmr.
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
	/**
	 * Record nearest to the moment init() ran, loaded once there and reused by every tab; when it
	 * is null, every chart is drawn without points and with both averages at zero.
	 */
	private UserRecord userNearRecord;
    /**
     * Reloaded on every hourCheck() call, unlike the three lists below, which are cached.
     */
    private List<UserRecord> userHourRecordList;  //24小时前
	/**
	 * Null means not loaded yet; weekCheck, monthCheck and yearCheck fill their own list on first
	 * use, and init() resets all three to null.
	 */
	private List<UserRecord> userWeekRecordList; //7天
	private List<UserRecord> userMonthRecordList; //31天
	private List<UserRecord> userYearRecordList; //12月
    private List<UserRecord> userAvgList; //显示平均值所需要的数据

    /**
     * Every query here goes through this DAO and takes the user id from MyApp.mUser and the device
     * type from MyApp.mDevice.
     */
    private User_RecordDAO user_RecordDAO= DAOFactory.getUserRecordDAOInstance();


    /**
     * Inflates the layout, stores the host activity for later queries and string lookups, then
     * calls init(), which needs both tabCurvetLayout and activity set first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabCurvetLayout = inflater.inflate(R.layout.fragment_fat_weight_tab_curve_foreign,container,
				false);
		activity=getActivity();
		init();
		return tabCurvetLayout;
    }

    private void init() {

		// The four tabs behave as one radio group by hand: each click in onClick checks one tab
		// and unchecks the other three.
		curveDay = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveDay);
		curveWeek = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveWeek);
		curveMonth = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveMonth);
		curveYear = (CheckedTextView) tabCurvetLayout.findViewById(R.id.curveYear);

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

		// One LayoutParams object is shared by all eleven charts, so the height set here applies
		// to each of them.
		ViewGroup.LayoutParams layoutParams = curve1.getLayoutParams();
		int width = this.activity.getWindowManager().getDefaultDisplay().getWidth();
		// Height is two thirds of the screen width less 7 dip, plus 5 dip. Worked: with width 1080
		// px and dip2px returning 21 and 15, (1080 - 21) * 4 / 6 = 4236 / 6 = 706 in integer
		// division, then 706 + 15 = 721 px.
		layoutParams.height = (width - DensityUtil.dip2px(activity, 7)) * 4 / 6 +DensityUtil.dip2px(activity,5);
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
		// Runs only after every chart is found, since it sets their visibility; onResume calls it
		// again so flag changes made while paused show up.
		curveShowLimit();



        // cal holds the current time, which bounds both queries below.
        Calendar cal = Calendar.getInstance();
        // Needs MyApp.mUser and MyApp.mDevice set, since both are dereferenced without a null
        // check here and in every tab handler.
        userNearRecord =user_RecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(),
				MyApp.mDevice.getDeviceType(), cal.getTime());

		// The list every plotting method averages over, whichever tab is shown; it is loaded only
		// here, so it changes only when init() runs again.
		userAvgList = user_RecordDAO.queryByUserSignDate2(activity, cal.getTime(), MyApp.mUser
				.getId(),MyApp.mDevice.getDeviceType());


		// Clearing the caches makes the next week, month or year click query again with the
		// current user and unit.
		userWeekRecordList = null;
		userMonthRecordList = null;
		userYearRecordList = null;

		// init() always redraws the hour view and checks the hour tab to match.
		curveDay.setChecked(true);
		curveWeek.setChecked(false);
		curveMonth.setChecked(false);
		curveYear.setChecked(false);
		hourCheck();

	}

	/**
	 * Shows or hides each chart from MyApp's per-chart flags; chart n is drawn with type code n in
	 * the plotting methods.
	 */
	private void curveShowLimit() {
		// For device types 2 and 8, charts 3, 5 and 8 are turned off by clearing the shared MyApp
		// flags themselves. They therefore stay false for other code too until something sets them
		// again.
		if (MyApp.mDevice != null &&
				(MyApp.mDevice.getDeviceType() == 2 ||
				MyApp.mDevice.getDeviceType() == 8)) {

			MyApp.fatWeiCurve = false;
			MyApp.proteinCurve = false;
			MyApp.uviCurve = false;
		}

		curve1.setVisibility(MyApp.weightCurve?View.VISIBLE:View.GONE);
		curve2.setVisibility(MyApp.bmiCurve?View.VISIBLE:View.GONE);
		curve3.setVisibility(MyApp.fatWeiCurve?View.VISIBLE:View.GONE);
		curve4.setVisibility(MyApp.fatCurve?View.VISIBLE:View.GONE);
		curve5.setVisibility(MyApp.proteinCurve?View.VISIBLE:View.GONE);
		curve6.setVisibility(MyApp.moistureCurve?View.VISIBLE:View.GONE);
		curve7.setVisibility(MyApp.muscleCurve?View.VISIBLE:View.GONE);
		curve8.setVisibility(MyApp.uviCurve?View.VISIBLE:View.GONE);
		curve9.setVisibility(MyApp.boneCurve?View.VISIBLE:View.GONE);
		curve10.setVisibility(MyApp.bmrCurve?View.VISIBLE:View.GONE);
		curve11.setVisibility(MyApp.amrCurve?View.VISIBLE:View.GONE);
	}

	/**
	 * Ids other than the four tabs fall through to default and change nothing.
	 */
	public void onClick(View v) {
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
     * Queries the hourly records again on every call, then draws all eleven charts from the same
     * list and the nearest record.
     */
    public void hourCheck() {

        Calendar cal = Calendar.getInstance();
		userHourRecordList = user_RecordDAO.queryRecentlyTimeBySignDate(activity, cal.getTime(),MyApp
				.mUser.getId(), MyApp.mDevice.getDeviceType());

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
     * Draws a 7-slot chart per type; with a day count of 0 for today, slot 6 is today and slot 0
     * is six days back.
     */
    public void weekCheck() {

        // The list is loaded once and reused until init() clears it, as it does after a user or
        // unit change broadcast.
        if (userWeekRecordList == null) {
            userWeekRecordList = user_RecordDAO.queryRecentlyWeek(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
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
     * Same as weekCheck but with 31 slots and its own cached list.
     */
    public void monthCheck() {

        if (userMonthRecordList == null) {
            userMonthRecordList = user_RecordDAO.queryRecentlyMonth(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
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
     * Draws 12 monthly slots per chart from the cached year list; unlike the day views, the slot
     * count is fixed inside yearCurve.
     */
    public void yearCheck() {

        if (userYearRecordList == null) {
            userYearRecordList = user_RecordDAO.queryRecentlyYear(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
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
        yearCurve(curve11, 11, userNearRecord, userYearRecordList);
    }

    /**
     *
     * @param curve 曲线图
     * @param type 1-11依次为体重、BMI、去脂体重、体脂率等指标
     * @param nearRecord 距离现在最近的一条数据
     * @param records 具有记录的列表
     */
    private void hourCurve(CurveChartView curve, int type, UserRecord nearRecord,
			List<UserRecord> records) {
		// 25 slots: one per hour 0 to 23, plus a closing slot 24 that lines up with the third axis
		// label. Slots with no record stay null.
		String[] value = new String[25];
		float avg1 = 0;
        float avg2 =0;
        // Points and the average are computed only when a nearest record exists; otherwise the
        // chart gets all-null values and zero averages, even if records exists.
        if (nearRecord != null) {

        	// avg2 is the nearest record's value for this type and becomes the third SetInfo
        	// argument. Some fields are divided by 10 and then rounded to one decimal; setScale
        	// mode 4 is BigDecimal.ROUND_HALF_UP. For example, a fat percent of 235 gives 23.5f.
        	switch (type) {
			case 1:
				avg2 = new BigDecimal(MyApp.RecordUnitKgLb(nearRecord)).setScale(1, 4)
						.floatValue();
				break;
			case 2:
				avg2 = nearRecord.getBmi();
				break;
			case 3:
				avg2 = new BigDecimal(MyApp.NormalUnitKgLb(nearRecord.getLbm() / 10f)).setScale(1,
						4).floatValue();
				break;
			case 4:
				avg2 = new BigDecimal(nearRecord.getFatPercent() / 10f).setScale(1, 4).floatValue();
				break;
			case 5:
				avg2 = new BigDecimal(nearRecord.getProteinPercent() / 10f).setScale(1, 4)
						.floatValue();
				break;
			case 6:
				avg2 = new BigDecimal(nearRecord.getMoisturePercent() / 10f).setScale(1, 4)
						.floatValue();
				break;
			case 7:
				avg2 = new BigDecimal(nearRecord.getMusclePercent() / 10f).setScale(1, 4)
						.floatValue();
				break;
			case 8:
				avg2 = new BigDecimal(nearRecord.getVisceral() / 10f).setScale(1, 4).floatValue();
				break;
			case 9:
				avg2 = new BigDecimal(nearRecord.getBonePercent() / 10f).setScale(1, 4).floatValue();
				break;
			case 10:
				avg2 = nearRecord.getBmr();
				break;
			case 11:
				avg2 = nearRecord.getAmr();
				break;
			default:
				break;
			}

            // Each record goes into the slot of its hour of day, so two records in the same hour
            // leave only the later one in list order. Example: a record signed at 14:30 writes
            // value[14].
            for (UserRecord userRecord : records) {
                int numHours = 0;
                float Num = 0;
                switch (type) {
				case 1:
					Num = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1, 4)
							.floatValue();
					break;
				case 2:
					Num = userRecord.getBmi();
					break;
				case 3:
					Num = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f)).setScale(
							1, 4).floatValue();
					break;
				case 4:
					Num = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, 4).floatValue();
					break;
				case 5:
					Num = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1, 4)
							.floatValue();
					break;
				case 6:
					Num = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1, 4)
							.floatValue();
					break;
				case 7:
					Num = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1, 4)
							.floatValue();
					break;
				case 8:
					Num = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1, 4).floatValue();
					break;
				case 9:
					Num = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1, 4).floatValue();
					break;
				case 10:
					Num = userRecord.getBmr();
					break;
				case 11:
					Num = userRecord.getAmr();
					break;
				default:
					// Only reached for a type outside 1 to 11; the callers here pass 1 through 11.
					Num = -1;
					break;
				}

                // A fresh Calendar per record turns its sign date into HOUR_OF_DAY in the default
                // time zone.
                Calendar cal = Calendar.getInstance();
                cal.setTime(userRecord.getSignDate());
                numHours = cal.get(Calendar.HOUR_OF_DAY);
                value[numHours] = Num
                        + "";
            }

            // date holds the timeHour key of the previous record, so a run of consecutive records
            // sharing a key is counted once, and only the first of each run adds to the sum.
            String date = "";
            int avgNum = 0;
            float avgDouble = 0f;
        	for (UserRecord userRecord : userAvgList) {
				Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
				Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
				// Each record is compared only with the one just before it, so equal keys that are
				// not adjacent are each counted.
				if (!date.equals(MyApp.timeHour.format(userRecord.getSignDate()))) {
					avgNum++;
					float Num = 0f;
					switch (type) {
					case 1:
						Num = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1, 4)
								.floatValue();
						break;
					case 2:
						Num = userRecord.getBmi();
						break;
					case 3:
						Num = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f))
								.setScale(1, 4).floatValue();
						break;
					case 4:
						Num = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 5:
						Num = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 6:
						Num = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 7:
						Num = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 8:
						Num = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 9:
						Num = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 10:
						Num = userRecord.getBmr();
						break;
					case 11:
						Num = userRecord.getAmr();
						break;
					default:
						Num = -1;
						break;
					}

					avgDouble += Num;

					Log.d(TAG, "hourCurve: daySum" + avgDouble + " Num:" + Num);

					// A zero adds nothing to the sum and is also removed from the count, so it
					// does not pull the average down. Example: keys with values 70.0, 0 and 72.0
					// give sum 142.0 and count 2.
					if (Num == 0f) {

						avgNum--;
					}
				}
				date = MyApp.timeHour.format(userRecord.getSignDate());
			}
        	// An empty list or a count of zero gives an average of 0 instead of dividing by zero.
        	if (userAvgList.size() == 0) {
				avgDouble = 0f;
			} else {
        		if (avgNum != 0) {
					// The sum is scaled by 100 and truncated to an int, then divided by count
					// times 100 to one decimal, rounding half up. Continuing the example, 14200 /
					// 200 = 71.0.
					avgDouble = new BigDecimal((int) (avgDouble * 100)).divide(new BigDecimal
							(avgNum * 100), 1, 4).floatValue();
				} else {
					avgDouble = 0f;
				}
			}
			avg1 = avgDouble;
        }
        // Axis labels sit only at slots 0, 12 and 24, taken from string resources; every other
        // slot is blank.
        String[] date = new String[]{
                activity.getString(R.string.time1), "", "", "", "", "", "", "", "", "", "", "",
                activity.getString(R.string.time2), "", "", "", "", "", "", "", "", "", "", "",
                activity.getString(R.string.time1)};
        // value supplies the points, avg2 the nearest record's value and avg1 the average; the
        // other two plotting methods pass them in the same order.
        curve.SetInfo(date, value, avg2, avg1);
    }

    /**
     *
     * @param curve 曲线图
     * @param items 显示的天数
     * @param type 1-11依次为体重、BMI、去脂体重、体脂率等指标
     * @param nearRecord 距离现在最近的一条数据
     * @param records 具有记录的列表
     */
    private void recentlyCurve(CurveChartView curve, int items, int type, UserRecord nearRecord,
			List<UserRecord> records) {

		// One slot per day, items long; slots without a record stay null.
		String[] value = new String[items];
		float avg1 = 0f;
		float avg2 = 0f;
        // As in hourCurve, points and the average are built only when there is a nearest record.
        if (nearRecord != null) {
			float Num = 0f;
			switch (type) {
			case 1:
				Num = new BigDecimal(MyApp.RecordUnitKgLb(nearRecord)).setScale(1, 4).floatValue();
				break;
			case 2:
				Num = nearRecord.getBmi();
				break;
			case 3:
				Num = new BigDecimal(MyApp.NormalUnitKgLb(nearRecord.getLbm() / 10f)).setScale(1,
						4).floatValue();
				break;
			case 4:
				Num = new BigDecimal(nearRecord.getFatPercent() / 10f).setScale(1, 4).floatValue();
				break;
			case 5:
				Num = new BigDecimal(nearRecord.getProteinPercent() / 10f).setScale(1, 4)
						.floatValue();
				break;
			case 6:
				Num = new BigDecimal(nearRecord.getMoisturePercent() / 10f).setScale(1, 4)
						.floatValue();
				break;
			case 7:
				Num = new BigDecimal(nearRecord.getMusclePercent() / 10f).setScale(1, 4)
						.floatValue();
				break;
			case 8:
				Num = new BigDecimal(nearRecord.getVisceral() / 10f).setScale(1, 4).floatValue();
				break;
			case 9:
				Num = new BigDecimal(nearRecord.getBonePercent() / 10f).setScale(1, 4).floatValue();
				break;
			case 10:
				Num = nearRecord.getBmr();
				break;
			case 11:
				Num = nearRecord.getAmr();
				break;
			default:
				break;
			}
			// Num is reused below as the per-record value, so avg2 must take its copy here first.
			avg2 = Num;
        	// A ParseException from a call in this block skips the rest of it. Slots not yet
        	// filled stay null and avg1 stays 0, but the labels are still built and SetInfo still
        	// runs.
        	try {
                for (UserRecord userRecord : records) {
					// The slot number counts back from the last slot. A record whose day count
					// from now is 0 lands in value[items - 1]; with items 7, one 6 days back lands
					// in value[0]. Records are expected within the last items days, the range the
					// index allows, and a later record for the same day overwrites an earlier one.
					int date = items - SpecialCalendar.getBetweenDaysForNow(userRecord.getSignDate());
					switch (type) {
					case 1:
						Num = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1, 4)
								.floatValue();
						break;
					case 2:
						Num = userRecord.getBmi();
						break;
					case 3:
						Num = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f))
								.setScale(1, 4).floatValue();
						break;
					case 4:
						Num = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 5:
						Num = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 6:
						Num = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 7:
						Num = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 8:
						Num = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 9:
						Num = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1, 4)
								.floatValue();
						break;
					case 10:
						Num = userRecord.getBmr();
						break;
					case 11:
						Num = userRecord.getAmr();
						break;
					default:
						Num = -1f;
						break;
					}
					// The point is rounded again to two decimals from the float's exact binary
					// value. Example: 70.1f is 70.09999847… as a BigDecimal, becomes 70.10, and is
					// stored as the string "70.1".
					value[date - 1] = new BigDecimal(Num).setScale(2, 4).floatValue() + "";
				}


                // The average over userAvgList follows the same rules as in hourCurve. Consecutive
                // records with the same timeHour key count once and zeros are dropped from the
                // count. The sum is truncated at two decimals before a half-up division to one.
                String day = "";
                int avgNum = 0;
				float avgDouble = 0f;
				for (UserRecord userRecord : userAvgList) {

					Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
					Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());

					if (!day.equals(MyApp.timeHour.format(userRecord.getSignDate()))) {
						avgNum++;
						Num = 0f;
						switch (type) {
                        case 1:
                                Num = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,
										4).floatValue();
                            break;
                        case 2:
                                Num = userRecord.getBmi();
                            break;
                        case 3:
								Num = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f))
										.setScale(1, 4).floatValue();
                            break;
                        case 4:
								Num = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, 4)
										.floatValue();
                            break;
                        case 5:
								Num = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1,
										4)
										.floatValue();
                            break;
                        case 6:
								Num = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(
										1, 4)
										.floatValue();
                            break;
						case 7:
                                Num = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1,
										4)
										.floatValue();
                            break;
						case 8:
                                Num = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1, 4)
										.floatValue();
                            break;
						case 9:
								Num = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1, 4)
										.floatValue();
                            break;
                        case 10:
                                Num = userRecord.getBmr();
                            break;
                        case 11:
                                Num = userRecord.getAmr();
                            break;

                        default:
									Num = -1f;
                            break;
                    }
								avgDouble += Num;

								if (Num == 0f) {

                            avgNum--;
                        }

                    }

					day = MyApp.timeHour.format(userRecord.getSignDate());

                }

            if (userAvgList.size() == 0) {
                        avgDouble = 0f;
                    } else {
                        if (avgNum != 0) {
							avgDouble = new BigDecimal((int) (avgDouble * 100)).divide(new
									BigDecimal
									(avgNum * 100), 1, 4).floatValue();
					} else {
                            avgDouble = 0f;
                        }
                    }
					avg1 = avgDouble;

            } catch (ParseException e) {
                    e.printStackTrace();
            }

            }
		// Labels are built on every call, even without a nearest record. tempCal steps back from
		// today, so slot items - 1 is today and slot 0 is items - 1 days ago.
		String[] date = new String[items];
		Calendar nowCal = null;
		Calendar tempCal = null;
		boolean monthTag = false;
		boolean yearTag = false;
		for (int i = 0; i < date.length; i++) {
			nowCal = Calendar.getInstance();
			tempCal = Calendar.getInstance();
			tempCal.add(Calendar.DATE, i - date.length + 1);
			// The 7-day view labels every slot; the 31-day view labels only slots 0, 7, 14, 21 and
			// 28.
			if (i % 7 == 0 || items == 7) {

				if (items != 7) {
					date[i] = tempCal.get(Calendar.DATE) + "";
				} else {
					date[i] = tempCal.get(Calendar.DATE) + "";
				}

				// Labels show the day of month, except the first labeled slot outside the current
				// month and the first one inside it, which show month-day. Example: in the 31-day
				// view, if slot 0 falls in the previous month it reads month-day, while later
				// labeled slots of that month show only the day. Calendar months are zero-based,
				// hence the + 1.
				if (tempCal.get(Calendar.MONTH) != nowCal.get(Calendar.MONTH)) {
					if (!monthTag) {
						monthTag = true;
						date[i] = (tempCal.get(Calendar.MONTH) + 1) + "-" + tempCal.get(Calendar
								.DATE);
					}
				} else {
					if (!yearTag) {
						yearTag = true;
						date[i] = (tempCal.get(Calendar.MONTH) + 1) + "-" + tempCal.get(Calendar
								.DATE);
					}
				}
			} else {
				date[i] = "";
			}
		}

		curve.SetInfo(date, value, avg2, avg1);
	}

    /**
     * Same scheme as recentlyCurve with twelve monthly slots: the last is the current month and
     * the first is eleven months back.
     */
    public void yearCurve(CurveChartView curve, int type, UserRecord nearRecord,List<UserRecord> records) {
		String[] value = new String[12];
		float avg1 = 0;
		float avg2 = 0;
        if (nearRecord != null) {
			float Num = 0f;
			switch (type) {
			case 1:
				Num = new BigDecimal(MyApp.RecordUnitKgLb(nearRecord)).setScale(1, 4).floatValue();
				break;
			case 2:
                    Num = nearRecord.getBmi();
                break;
			case 3:
				Num = new BigDecimal(MyApp.NormalUnitKgLb(nearRecord.getLbm() / 10f)).setScale(1,
						4).floatValue();
                break;
			case 4:
				Num = new BigDecimal(nearRecord.getFatPercent() / 10f).setScale(1, 4).floatValue();
                break;
			case 5:
				Num = new BigDecimal(nearRecord.getProteinPercent() / 10f).setScale(1, 4)
						.floatValue();
                break;
			case 6:
				Num = new BigDecimal(nearRecord.getMoisturePercent() / 10f).setScale(1, 4)
						.floatValue();
                break;
			case 7:
				Num = new BigDecimal(nearRecord.getMusclePercent() / 10f).setScale(1, 4)
						.floatValue();
                break;
			case 8:
				Num = new BigDecimal(nearRecord.getVisceral() / 10f).setScale(1, 4).floatValue();
                break;
			case 9:
				Num = new BigDecimal(nearRecord.getBonePercent() / 10f).setScale(1, 4).floatValue();
                break;
            case 10:
                    Num = nearRecord.getBmr();
                break;
            case 11:
                    Num = nearRecord.getAmr();
                break;
            default:
                break;
            }
			avg2 = Num;
        	try {
                for (UserRecord userRecord : records) {

					// With a month count of 0 for the current month the record goes to value[11],
					// and a count of 11 goes to value[0]. A later record in the same month
					// overwrites an earlier one in list order.
					int date = 12 - SpecialCalendar.getBetweenMonthsForNow(userRecord.getSignDate());
					switch (type) {
					case 1:
						Num = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1, 4)
								.floatValue();
                        break;
                    case 2:
                            Num = userRecord.getBmi();
                        break;
					case 3:
						Num = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f))
								.setScale(1, 4).floatValue();
                        break;
                    case 4:
                            Num = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, 4).floatValue();
                        break;
					case 5:
						Num = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1, 4)
								.floatValue();
                        break;
					case 6:
						Num = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1, 4)
								.floatValue();
                        break;
					case 7:
						Num = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1, 4)
								.floatValue();
                        break;
					case 8:
						Num = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1, 4)
								.floatValue();
                        break;
					case 9:
						Num = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1, 4)
								.floatValue();
                        break;
                    case 10:
                            Num = userRecord.getBmr();
                        break;
                    case 11:
                            Num = userRecord.getAmr();
                        break;

                    default:
                            Num = -1;
                        break;
                }
						value[date - 1] = new BigDecimal(Num).setScale(2, 4).floatValue() + "";
                }

				// Same average as the other two methods, but the sum accumulates directly in avg1,
				// which holds a raw sum until the division below replaces it.
				String month = "";
				int avgNum = 0;
				for (UserRecord userRecord : userAvgList) {
					Log.i("日期", MyApp.timeHour.format(userRecord.getSignDate()));
					Log.i("日期", "体重" + userAvgList.get(0).getWeight().getKgWeight());
					if (!month.equals(MyApp.timeHour.format(userRecord.getSignDate()))) {
						avgNum++;
						Num = 0f;
						switch (type) {
                        case 1:
                                Num = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,
										4).floatValue();
                            break;
                        case 2:
                                Num = userRecord.getBmi();
                            break;
                        case 3:
								Num = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f))
										.setScale(1, 4).floatValue();
                            break;
                        case 4:
								Num = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1, 4)
										.floatValue();
                            break;
                        case 5:
								Num = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1,
										4)
										.floatValue();
                            break;
                        case 6:
								Num = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(
										1, 4)
										.floatValue();
                            break;
						case 7:
								Num = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1,
										4).floatValue();
                            break;
						case 8:
								Num = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1, 4)
										.floatValue();
                            break;
						case 9:
								Num = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1, 4)
										.floatValue();
                            break;
                        case 10:
                                Num = userRecord.getBmr();
                            break;
                        case 11:
                                Num = userRecord.getAmr();
                            break;

                        default:
									Num = -1;
                            break;
                    }
							avg1 += Num;
							if (Num == 0) {
                            avgNum--;
                        }
                    }
					month = MyApp.timeHour.format(userRecord.getSignDate());

                }

                if (userAvgList.size() == 0) {
					avg1 = 0;
				} else {
					if (avgNum != 0) {
						avg1 = new BigDecimal((int) (avg1 * 100)).divide(new
								BigDecimal(avgNum * 100), 1, 4)
								.floatValue();
					} else {
						avg1 = 0;
					}
					}

            } catch (ParseException e) {
                    e.printStackTrace();
            }

            }
		// Twelve month labels; slot i is i - 11 months from now.
		String[] date = new String[12];
		Calendar nowCal = null;
		Calendar tempCal = null;
		boolean monthTag = false;
		boolean yearTag = false;
		for (int i = 0; i < date.length; i++) {
			nowCal = Calendar.getInstance();
			tempCal = Calendar.getInstance();
			tempCal.add(Calendar.MONTH, i - date.length + 1);
			// Only slots 2, 5, 8 and 11 get a label, the month number 1 to 12. The first labeled
			// slot in an earlier year and the first in the current year show year-month instead.
			// Example: if slot 2 lies in last year it reads year-month, and slot 11, the current
			// month, also shows year-month unless an earlier slot in this year already did.
			if ((i + 1) % 3 == 0) {
				date[i] = tempCal.get(Calendar.MONTH) + 1 + "";

				if (tempCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)) {
					if (!yearTag) {
						yearTag = true;
						date[i] = tempCal.get(Calendar.YEAR) + "-" + (tempCal.get(Calendar
								.MONTH) + 1);
					}
				} else {
					if (!monthTag) {
						monthTag = true;
						date[i] = tempCal.get(Calendar.YEAR) + "-" + (tempCal.get(Calendar
								.MONTH) + 1);
					}
				}
			} else {
				date[i] = "";
			}
		}

		curve.SetInfo(date, value, avg2, avg1);
	}

	/**
	 * Registering here and removing in onPause keep the receiver active only while the fragment is
	 * resumed. The two calls must stay paired, because unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	@Override
	public void onResume() {
		super.onResume();
		curveShowLimit();
		activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * Both actions run init() again, which reloads the nearest record and the average list, drops
	 * the cached lists and returns the charts to the hour tab.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
				init();
			} else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
				init();
			}
		}
	};
	/**
	 * Static helper building the filter for exactly the two actions the receiver checks.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
		intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
		return intentFilter;
	}
}
