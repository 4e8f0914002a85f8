/*
 * Draws twelve body-measurement charts for the current user and device over a chosen range: today
 * by hour, the last 7 or 31 days by day, or the last 12 months by month. onCreateView inflates the
 * layout and calls init, which sizes the charts, clears the four cached lists, loads the nearest
 * record and today's records used for the average, then redraws whichever range tab is checked.
 * Each range method loads its list once from User_RecordDAO and hands it to hourCurve,
 * recentlyCurve or yearCurve for every chart; these fill a value array and axis labels and pass
 * them to CurveChartView.SetInfo. The receiver, registered in onResume and removed in onPause,
 * reruns init on user or unit changes, and onResume reruns it after every pause.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Foreign;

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
 * The fragment is its own click listener for the four range tabs, and onClick routes by view id to
 * one of the four range methods.
 */
public class HeartFatWeightTabCurveFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "HeartFatWeightTabCurveFragment";
    /**
     * Set in onCreateView before init runs; init and every curve method use it for DAO calls,
     * string resources and the window size, so it must be assigned before init.
     */
    private Activity activity;
    private View tabCurvetLayout;

    /**
     * The four range tabs. onClick leaves exactly one of them checked, and init reads which one is
     * checked to decide what to redraw.
     */
    private CheckedTextView curveDay;
    private CheckedTextView curveWeek;
    private CheckedTextView curveMonth;
    private CheckedTextView curveYear;


    /**
     * Chart n is always drawn with type n, so the numbering of these views must line up with the
     * case numbers in the switch blocks of the three curve methods.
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
    private CurveChartView curve12;

    /**
     * Obtained once when the fragment object is built and reused by every query in init and the
     * range methods.
     */
    private User_RecordDAO user_RecordDAO = DAOFactory.getUserRecordDAOInstance();
    /**
     * Per-range caches. Null means the list has not been loaded for the current user and unit; the
     * range methods query only when their list is null, and init sets all four back to null so the
     * next draw queries again.
     */
    private List<UserRecord> userHourRecordList;
    private List<UserRecord> userWeekRecordList;
    private List<UserRecord> userMonthRecordList;
    private List<UserRecord> userYearRecordList;
    /**
     * Queried with the current time in init. When it is null, every curve method skips its value
     * and average work, so each chart gets an empty value array, a latest value of 0 and an
     * average of 0.
     */
    private UserRecord userNearRecord;//最近的一条记录
    /**
     * Loaded in init for today's date and read by all three curve methods, so the average passed
     * to each chart comes from this list whichever range tab is shown.
     */
    private List<UserRecord> userAvgList;//日平均
    /**
     * True only between onCreateView and the first onResume that follows it; onResume checks it to
     * avoid running init twice in a row.
     */
    private boolean viewFresh;//视图刚创建并已加载，首次 onResume 无需再加载
    /**
     * Inflates the layout, stores the activity and runs init, so the charts are drawn by the time
     * the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        tabCurvetLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_curve_foreign, container, false);
        // Must come before init, which reads the window size and passes the activity to every DAO
        // call.
        activity =getActivity();
        init();
        // Set after init has already loaded and drawn the data, so the onResume that follows
        // creation can skip loading again.
        viewFresh = true;
        return tabCurvetLayout;
    }

    /**
     * 初始化控件并加载数据（切换用户或单位时也会调用）
     */
    private void init() {
        curveDay=(CheckedTextView)tabCurvetLayout.findViewById(R.id.curveDay);
        curveWeek=(CheckedTextView)tabCurvetLayout.findViewById(R.id.curveWeek);
        curveMonth=(CheckedTextView)tabCurvetLayout.findViewById(R.id.curveMonth);
        curveYear=(CheckedTextView)tabCurvetLayout.findViewById(R.id.curveYear);
        curveDay.setOnClickListener(this);
        curveWeek.setOnClickListener(this);
        curveMonth.setOnClickListener(this);
        curveYear.setOnClickListener(this);

        curve1=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve1);
        curve2=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve2);
        curve3=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve3);
        curve4=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve4);
        curve5=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve5);
        curve6=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve6);
        curve7=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve7);
        curve8=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve8);
        curve9=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve9);
        curve10=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve10);
        curve11=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve11);
        curve12=(CurveChartView) tabCurvetLayout.findViewById(R.id.curve12);

        // Only the height of this params object is changed; the same instance is then set on all
        // twelve charts, so they share one object and a later change to it affects all of them.
        ViewGroup.LayoutParams layoutParams = curve1.getLayoutParams();
        // Width is the screen width less 7 dp; the height below is two thirds of that plus 5 dp.
        // Example: on a 1080-pixel screen where dip2px gives 21 for 7 and 15 for 5, width is 1059
        // and height is 1059*4/6 = 706 by integer division, plus 15, giving 721.
        int subWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(activity, 7);
        int subHeight = subWidth*4/6+ DensityUtil.dip2px(activity, 5);
        layoutParams.height = subHeight;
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
        curve12.setLayoutParams(layoutParams);

        //曲线显示限制
        curveShowLimit();

        //缓存的数据可能属于之前的用户，重新查询
        userHourRecordList = null;
        userWeekRecordList = null;
        userMonthRecordList = null;
        userYearRecordList = null;

        // 获取最近一次记录
        Calendar calendar = Calendar.getInstance();//Calendar.getInstance()默认当天
        // Must run before the tab redraw below, because hourCurve, recentlyCurve and yearCurve all
        // read userNearRecord and stop early when it is null.
        userNearRecord = user_RecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(),calendar.getTime());
        //日平均数据（按小时算的）

        userAvgList =user_RecordDAO.queryByUserSignDate2(activity, calendar.getTime(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        //重绘当前选中的范围
        if (curveWeek.isChecked()) {
            // Redraws the range that was showing, so a user or unit change keeps the current tab;
            // the list cleared above is queried again inside the range method.
            weekCheck();
        } else if (curveMonth.isChecked()) {
            monthCheck();
        } else if (curveYear.isChecked()) {
            yearCheck();
        } else {
            // When no tab is checked, the day view is drawn.
            hourCheck();
        }
    }

    /**
     * Shows or hides charts from the global MyApp flags. Curves 3, 5 and 8 are not touched here,
     * so they keep the visibility they already have. Called from init and from every onResume, so
     * flag changes made elsewhere take effect when the fragment returns.
     */
    private void curveShowLimit() {
        curve1.setVisibility( MyApp.weightCurve?View.VISIBLE:View.GONE);
        curve2.setVisibility( MyApp.bmiCurve?View.VISIBLE:View.GONE);
        curve4.setVisibility( MyApp.fatCurve?View.VISIBLE:View.GONE);
        curve6.setVisibility( MyApp.moistureCurve?View.VISIBLE:View.GONE);
        curve7.setVisibility( MyApp.muscleCurve?View.VISIBLE:View.GONE);
        curve9.setVisibility( MyApp.boneCurve?View.VISIBLE:View.GONE);
        curve10.setVisibility( MyApp.bmrCurve?View.VISIBLE:View.GONE);
        curve11.setVisibility( MyApp.amrCurve?View.VISIBLE:View.GONE);
        curve12.setVisibility( MyApp.heartCurve?View.VISIBLE:View.GONE);
    }

    /**
     * Checks the tapped tab, unchecks the other three, then redraws all twelve charts for that
     * range. Because each range list is cached until init clears it, switching back to a range
     * already shown draws again without a new query. Ids other than the four tabs do nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.curveDay://天
                curveDay.setChecked(true);
                curveWeek.setChecked(false);
                curveMonth.setChecked(false);
                curveYear.setChecked(false);
                hourCheck();

                break;
            case R.id.curveWeek://周
                curveDay.setChecked(false);
                curveWeek.setChecked(true);
                curveMonth.setChecked(false);
                curveYear.setChecked(false);
                weekCheck();
                break;
            case R.id.curveMonth://月
                curveDay.setChecked(false);
                curveWeek.setChecked(false);
                curveMonth.setChecked(true);
                curveYear.setChecked(false);
                monthCheck();
                break;
            case R.id.curveYear://年
                curveDay.setChecked(false);
                curveWeek.setChecked(false);
                curveMonth.setChecked(false);
                curveYear.setChecked(true);
                yearCheck();
                break;
        }
    }

    /**
     * 今日
     */
    public void hourCheck() {

        // The current time is the date passed to the day query; the list is fetched only once per
        // init and reused on later taps of the day tab.
        Calendar calendar = Calendar.getInstance();//Calendar.getInstance()默认当天
        //获取当天数据
        if (userHourRecordList == null) {
            userHourRecordList = user_RecordDAO.queryRecentlyTimeBySignDate(activity, calendar.getTime(), MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        }
        // Each call recomputes its chart from the same shared list and nearest record, so the list
        // is not re-read per chart.
        hourCurve(curve1 , 1, userNearRecord, userHourRecordList);
        hourCurve(curve2 , 2, userNearRecord, userHourRecordList);
        hourCurve(curve3 , 3, userNearRecord, userHourRecordList);
        hourCurve(curve4 , 4, userNearRecord, userHourRecordList);
        hourCurve(curve5 , 5, userNearRecord, userHourRecordList);
        hourCurve(curve6 , 6, userNearRecord, userHourRecordList);
        hourCurve(curve7 , 7, userNearRecord, userHourRecordList);
        hourCurve(curve8 , 8, userNearRecord, userHourRecordList);
        hourCurve(curve9 , 9, userNearRecord, userHourRecordList);
        hourCurve(curve10, 10, userNearRecord, userHourRecordList);
        hourCurve(curve11, 11, userNearRecord, userHourRecordList);
        hourCurve(curve12, 12, userNearRecord, userHourRecordList);
    }

    /**
     * 最近一周
     */
    public void weekCheck() {
        // The 7 passed below sets both the length of the value array and the number of axis labels
        // in recentlyCurve, and makes every day get a label.
        if (userWeekRecordList == null) {
            userWeekRecordList = user_RecordDAO.queryRecentlyWeek(activity,MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
        }
        recentlyCurve(curve1 ,7, 1, userNearRecord, userWeekRecordList);
        recentlyCurve(curve2 ,7, 2, userNearRecord, userWeekRecordList);
        recentlyCurve(curve3 ,7, 3, userNearRecord, userWeekRecordList);
        recentlyCurve(curve4 ,7, 4, userNearRecord, userWeekRecordList);
        recentlyCurve(curve5 ,7, 5, userNearRecord, userWeekRecordList);
        recentlyCurve(curve6 ,7, 6, userNearRecord, userWeekRecordList);
        recentlyCurve(curve7 ,7, 7, userNearRecord, userWeekRecordList);
        recentlyCurve(curve8 ,7, 8, userNearRecord, userWeekRecordList);
        recentlyCurve(curve9 ,7, 9, userNearRecord, userWeekRecordList);
        recentlyCurve(curve10,7, 10, userNearRecord, userWeekRecordList);
        recentlyCurve(curve11,7, 11, userNearRecord, userWeekRecordList);
        recentlyCurve(curve12,7, 12, userNearRecord, userWeekRecordList);
    }


    /**
     * 最近一月(31天)
     */
    public void monthCheck() {
        // The 31 passed below gives one slot per day for the last 31 days, with a label on every
        // seventh slot.
        if (userMonthRecordList == null) {
            userMonthRecordList = user_RecordDAO.queryRecentlyMonth(activity,MyApp.mUser.getId(),MyApp.mDevice.getDeviceType());
        }
        recentlyCurve(curve1 ,31, 1, userNearRecord, userMonthRecordList);
        recentlyCurve(curve2 ,31, 2, userNearRecord, userMonthRecordList);
        recentlyCurve(curve3 ,31, 3, userNearRecord, userMonthRecordList);
        recentlyCurve(curve4 ,31, 4, userNearRecord, userMonthRecordList);
        recentlyCurve(curve5 ,31, 5, userNearRecord, userMonthRecordList);
        recentlyCurve(curve6 ,31, 6, userNearRecord, userMonthRecordList);
        recentlyCurve(curve7 ,31, 7, userNearRecord, userMonthRecordList);
        recentlyCurve(curve8 ,31, 8, userNearRecord, userMonthRecordList);
        recentlyCurve(curve9 ,31, 9, userNearRecord, userMonthRecordList);
        recentlyCurve(curve10,31, 10, userNearRecord, userMonthRecordList);
        recentlyCurve(curve11,31, 11, userNearRecord, userMonthRecordList);
        recentlyCurve(curve12,31, 12, userNearRecord, userMonthRecordList);
    }

    /**
     * 最近一年
     */
    public void yearCheck() {
        //获取最近一年数据
        if (userYearRecordList == null) {
            // The year list is mapped by yearCurve into 12 monthly slots, the last of which is the
            // current month.
            userYearRecordList = user_RecordDAO.queryRecentlyYear(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        }
        yearCurve(curve1 , 1, userNearRecord, userYearRecordList);
        yearCurve(curve2 , 2, userNearRecord, userYearRecordList);
        yearCurve(curve3 , 3, userNearRecord, userYearRecordList);
        yearCurve(curve4 , 4, userNearRecord, userYearRecordList);
        yearCurve(curve5 , 5, userNearRecord, userYearRecordList);
        yearCurve(curve6 , 6, userNearRecord, userYearRecordList);
        yearCurve(curve7 , 7, userNearRecord, userYearRecordList);
        yearCurve(curve8 , 8, userNearRecord, userYearRecordList);
        yearCurve(curve9 , 9, userNearRecord, userYearRecordList);
        yearCurve(curve10, 10, userNearRecord, userYearRecordList);
        yearCurve(curve11, 11, userNearRecord, userYearRecordList);
        yearCurve(curve12, 12, userNearRecord, userYearRecordList);
    }


    /**
     * 当日曲线（按小时,一天24小时）
     * @param type 类型
     * @param userRecord 最近一次记录
     * @param list 当天数据
     */
    private void hourCurve(CurveChartView curve ,int type, UserRecord userRecord, List<UserRecord> list) {
        // These defaults are what the chart receives when userRecord is null: latest value 0,
        // average 0 and a value array of nulls.
        float userObject = 0;
        float avg = 0;
        // 25 slots so the axis runs from midnight to midnight; HOUR_OF_DAY gives 0 to 23, so only
        // slots 0 to 23 are ever filled and slot 24 stays null.
        String[] vlues = new String[24+1];
        // The whole value and average computation is gated on the nearest record; without it the
        // list is not read at all.
        if (userRecord != null) {
            // Picks the latest value for the chart type. Types 2, 10, 11 and 12 are used as
            // stored; the others are rounded to one decimal with HALF_UP.
            switch (type) {
                case 1://体重
                    // Weight comes from MyApp.RecordUnitKgLb, which takes the whole record, and is
                    // rounded to one decimal, e.g. 72.25 becomes 72.3.
                    userObject = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 2://BMI
                    userObject = userRecord.getBmi();
                    break;
                case 3://瘦体重
                    // The stored lean mass is divided by 10 before MyApp.NormalUnitKgLb converts
                    // it, and the result is rounded to one decimal.
                    userObject = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 4://体脂率
                    // Types 4 to 9 store ten times the shown value, so the stored integer is
                    // divided by 10, e.g. a stored 235 becomes 23.5.
                    userObject = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 5://蛋白质
                    userObject = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 6://总水量
                    userObject = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 7://肌肉率
                    userObject = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 8://内脏
                    userObject = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 9://骨量
                    userObject = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 10://基础代谢
                    userObject = userRecord.getBmr();
                    break;
                case 11://AMR
                    userObject = userRecord.getAmr();
                    break;
                case 12://心律
                    userObject = userRecord.getHeartRate();
                    break;
            }

            // Starts at -1 and is overwritten for types 1 to 12; the same variable is reused by
            // the average loop below.
            float unitPreNum = -1;
            // Uses the same per-type conversion as the latest value above, so the hourly points
            // and the latest value are on the same scale and unit.
            for (UserRecord ur : list) {
                switch (type) {
                    case 1://体重
                        unitPreNum = new BigDecimal(MyApp.RecordUnitKgLb(ur)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2://BMI
                        unitPreNum = ur.getBmi();
                        break;
                    case 3://瘦体重
                        unitPreNum = new BigDecimal(MyApp.NormalUnitKgLb(ur.getLbm() / 10f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4://体脂率
                        unitPreNum = new BigDecimal(ur.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5://蛋白质
                        unitPreNum = new BigDecimal(ur.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6://总水量
                        unitPreNum = new BigDecimal(ur.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7://肌肉率
                        unitPreNum = new BigDecimal(ur.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8://内脏
                        unitPreNum = new BigDecimal(ur.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9://骨量
                        unitPreNum = new BigDecimal(ur.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10://基础代谢
                        unitPreNum = ur.getBmr();
                        break;
                    case 11://AMR
                        unitPreNum = ur.getAmr();
                        break;
                    case 12://心律
                        unitPreNum = ur.getHeartRate();
                        break;
                }
                //按记录所在的小时放入对应位置
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(ur.getSignDate());
                // The record's hour is the array index, so with several records in one hour the
                // last one in list order overwrites the earlier ones, and hours with no record
                // stay null.
                int index =calendar2.get(Calendar.HOUR_OF_DAY) ;//小时
                vlues[index] = String.valueOf(unitPreNum);
            }
            // Averages today's records from userAvgList: a record is counted only when the string
            // MyApp.timeHour makes from its date differs from that of the record before it. Only
            // adjacent records are compared, so list order matters; for formatted times A, A, B
            // the count j is 2, and the first A and B are summed.
            String oldTime ="";
            float sum = 0;
            int j =0;
            for (UserRecord ur : userAvgList) {
                // Both log lines run once per record; the second always reads the first element's
                // kilogram weight.
                Log.i("日期",MyApp.timeHour.format(ur.getSignDate()));
                Log.i("日期","体重"+userAvgList.get(0).getWeight().getKgWeight());
                // oldTime is updated after every record, counted or not, so a run of records
                // sharing one formatted time adds only its first value.
                if(!oldTime.equals( MyApp.timeHour.format(ur.getSignDate()))){
                    j++;
                    switch (type) {
                        case 1://体重
                            unitPreNum = new BigDecimal(MyApp.RecordUnitKgLb(ur)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 2://BMI
                            unitPreNum = ur.getBmi();
                            break;
                        case 3://瘦体重
                            unitPreNum = new BigDecimal(MyApp.NormalUnitKgLb(ur.getLbm() / 10f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 4://体脂率
                            unitPreNum = new BigDecimal(ur.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 5://蛋白质
                            unitPreNum = new BigDecimal(ur.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 6://总水量
                            unitPreNum = new BigDecimal(ur.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 7://肌肉率
                            unitPreNum = new BigDecimal(ur.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 8://内脏
                            unitPreNum = new BigDecimal(ur.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 9://骨量
                            unitPreNum = new BigDecimal(ur.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 10://基础代谢
                            unitPreNum = ur.getBmr();
                            break;
                        case 11://AMR
                            unitPreNum = ur.getAmr();
                            break;
                        case 12://心律
                            unitPreNum = ur.getHeartRate();
                            break;
                    }
                    sum+=unitPreNum;
                }
                oldTime = MyApp.timeHour.format(ur.getSignDate());
            }
            // With an empty list the division is skipped and avg stays 0.
            if(userAvgList.size()!=0){
                // The sum is scaled by 100 and cut to an int, then divided by j*100 to one decimal
                // with HALF_UP. Example: values 70.0 and 71.5 give sum 141.5, 14150 / 200 = 70.75,
                // rounded to 70.8.
                avg =new BigDecimal((int)(sum*100)) .divide(new BigDecimal(j*100),1, BigDecimal.ROUND_HALF_UP).floatValue();
            }

        }
        // 25 axis labels to match the 25 value slots: R.string.time1 at both ends (slots 0 and
        // 24), R.string.time2 at slot 12, all others blank.
        String[] keys = {activity.getString(R.string.time1), "", "","","","","","","","","","",activity.getString(R.string.time2), "","","","","","","","","","","",activity.getString(R.string.time1)};
        // Passes labels, hourly values, the latest value and the average; the chart does its own
        // drawing from these.
        curve.SetInfo(keys, vlues, userObject,avg);
    }


    /**
     * 过去一周，过去一月曲线
     * @param  days 过去多少天
     * @param type 类型
     * @param userRecord 最近一次记录
     * @param list  列表
     */
    private void recentlyCurve(CurveChartView curve ,int days, int type, UserRecord userRecord, List<UserRecord> list) {
        // Shared by the week and month ranges; days sets the number of daily slots, with the last
        // slot being today.
        float userObject = 0;
        float avg = 0;
        // Slot days-1 is today and slot 0 is days-1 days ago, matching the label loop below.
        String[] vlues = new String[days];
        if (userRecord != null) {
            // Covers the ParseException from SpecialCalendar.getBetweenDaysForNow. If one is
            // thrown, the slots already filled are kept, the average stays 0, and the labels and
            // SetInfo below still run.
            try {
                switch (type) {
                    case 1://体重
                        userObject = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2://BMI
                        userObject = userRecord.getBmi() ;
                        break;
                    case 3://瘦体重
                        userObject = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4://体脂率
                        userObject = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5://蛋白质
                        userObject = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6://总水量
                        userObject = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7://肌肉率
                        userObject = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8://内脏
                        userObject = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9://骨量
                        userObject = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10://基础代谢
                        userObject = userRecord.getBmr();
                        break;
                    case 11://AMR
                        userObject = userRecord.getAmr();
                        break;
                    case 12://心律
                        userObject = userRecord.getHeartRate();
                        break;
                }


                float unitPreNum = -1;
                for (UserRecord ur : list) {
                    // Converts days-ago into a slot. Example with days = 7: a record from today
                    // gives 0 days, index 7, slot 6; one from 6 days ago gives index 1, slot 0.
                    // The list must hold only records 0 to days-1 days old, or the array index
                    // falls outside the slots.
                    int index = days - SpecialCalendar.getBetweenDaysForNow(ur.getSignDate());//往前数..天
                    switch (type) {
                        case 1://体重
                            unitPreNum = new BigDecimal(MyApp.RecordUnitKgLb(ur)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 2://BMI
                            unitPreNum = ur.getBmi();
                            break;
                        case 3://瘦体重
                            unitPreNum = new BigDecimal(MyApp.NormalUnitKgLb(ur.getLbm() / 10f)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 4://体脂率
                            unitPreNum = new BigDecimal(ur.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 5://蛋白质
                            unitPreNum = new BigDecimal(ur.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 6://总水量
                            unitPreNum = new BigDecimal(ur.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 7://肌肉率
                            unitPreNum = new BigDecimal(ur.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 8://内脏
                            unitPreNum = new BigDecimal(ur.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 9://骨量
                            unitPreNum = new BigDecimal(ur.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 10://基础代谢
                            unitPreNum = ur.getBmr();
                            break;
                        case 11://AMR
                            unitPreNum = ur.getAmr();
                            break;
                        case 12://心律
                            unitPreNum = ur.getHeartRate();
                            break;
                    }
                    // The converted value is rounded again to two decimals before being stored as
                    // text; the last record in list order for a given day wins.
                    vlues[index-1] =String.valueOf(new BigDecimal(unitPreNum).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());
                }
                // Same average as in hourCurve, again over today's userAvgList rather than the
                // week or month list.
                String oldTime ="";
                float sum = 0;
                int j =0;
                for (UserRecord ur : userAvgList) {
                    Log.i("日期",MyApp.timeHour.format(ur.getSignDate()));
                    Log.i("日期","体重"+userAvgList.get(0).getWeight().getKgWeight());
                    if(!oldTime.equals( MyApp.timeHour.format(ur.getSignDate()))){
                        j++;
                        switch (type) {
                            case 1://体重
                                unitPreNum = new BigDecimal(MyApp.RecordUnitKgLb(ur)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 2://BMI
                                unitPreNum = ur.getBmi();
                                break;
                            case 3://瘦体重
                                unitPreNum = new BigDecimal(MyApp.NormalUnitKgLb(ur.getLbm() / 10f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 4://体脂率
                                unitPreNum = new BigDecimal(ur.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 5://蛋白质
                                unitPreNum = new BigDecimal(ur.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 6://总水量
                                unitPreNum = new BigDecimal(ur.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 7://肌肉率
                                unitPreNum = new BigDecimal(ur.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 8://内脏
                                unitPreNum = new BigDecimal(ur.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 9://骨量
                                unitPreNum = new BigDecimal(ur.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 10://基础代谢
                                unitPreNum = ur.getBmr();
                                break;
                            case 11://AMR
                                unitPreNum = ur.getAmr();
                                break;
                            case 12://心律
                                unitPreNum = ur.getHeartRate();
                                break;
                        }
                        sum+=unitPreNum;
                    }
                    oldTime = MyApp.timeHour.format(ur.getSignDate());
                }
                if(userAvgList.size()!=0){
                    // Same scaling and rounding as hourCurve: the sum times 100 truncated to int,
                    // divided by j*100, one decimal HALF_UP.
                    avg =new BigDecimal((int)(sum*100)) .divide(new BigDecimal(j*100),1, BigDecimal.ROUND_HALF_UP).floatValue();
                }

            } catch (ParseException e) {
                // The exception is only printed; execution continues to the label loop and SetInfo
                // with whatever was filled.
                e.printStackTrace();
            }
        }
        //一月需要在第1个日期下面显示月份
        String[] keys = new String[days];
        // Each flag allows one month-day label: mondayCheck for the first labelled slot in a month
        // other than the current one, sunCheck for the first labelled slot in the current month.
        // Every other labelled slot shows only the day of the month.
        boolean mondayCheck = false;//checked on month
        boolean sunCheck =false;
        // Builds one label per slot. With days = 31, slot i is i-30 days from today and labels go
        // on slots 0, 7, 14, 21 and 28; the first of these in an earlier month and the first in
        // the current month show month-day, the rest only the day number.
        for (int i = 0; i < days; i++) {
            Calendar calendarNow = Calendar.getInstance();//获得当前日期
            Calendar calendar = Calendar.getInstance();//获得当前日期

            // Offset i - days + 1 runs from -(days-1) at slot 0 up to 0 at the last slot, so the
            // labels line up with the value slots filled above.
            calendar.add(Calendar.DATE, i - days +1);//往前数..天
            // For the week every slot is labelled; for the month only every seventh slot, starting
            // at slot 0.
            if(i%7==0 || days==7){//每7天显示一次日期
                keys[i] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                // Only the month is compared, not the year, against the current date.
                if(calendar.get(Calendar.MONTH)!=calendarNow.get(Calendar.MONTH)){
                    if(!mondayCheck){
                        // Calendar months are zero-based, hence the +1 in the month-day text.
                        keys[i] =(calendar.get(Calendar.MONTH)+1)+"-"+ calendar.get(Calendar.DAY_OF_MONTH);
                        mondayCheck = true;
                    }
                }else{
                    if(!sunCheck){
                        keys[i] =(calendar.get(Calendar.MONTH)+1)+"-"+ calendar.get(Calendar.DAY_OF_MONTH);
                        sunCheck=true;
                    }
                }
            }else{
                keys[i] = "";
            }

        }
        // Same hand-off as the day view, with days value slots and days labels.
        curve.SetInfo(keys, vlues, userObject,avg);
    }
    /**
     * 过去一年曲线（按月）
     * @param type 类型
     * @param userRecord 最近一次记录
     * @param list 最近一年数据
     */
    public void yearCurve(CurveChartView curve ,int type, UserRecord userRecord, List<UserRecord> list) {
        // Monthly version of recentlyCurve: 12 slots where slot 11 is the current month, the same
        // latest value and the same average over today's userAvgList.
        float userObject = 0;
        float avg = 0;

        // Twelve slots, oldest month first, matching the label loop below.
        String[] vlues = new String[12];
        if (userRecord != null) {
            // Covers the ParseException from SpecialCalendar.getBetweenMonthsForNow; on failure
            // the chart is still drawn with the slots filled so far.
            try {
                switch (type) {
                    case 1://体重
                        userObject = new BigDecimal(MyApp.RecordUnitKgLb(userRecord)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 2://BMI
                        userObject = userRecord.getBmi();
                        break;
                    case 3://瘦体重
                        userObject = new BigDecimal(MyApp.NormalUnitKgLb(userRecord.getLbm() / 10f)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 4://体脂率
                        userObject = new BigDecimal(userRecord.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 5://蛋白质
                        userObject = new BigDecimal(userRecord.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 6://总水量
                        userObject = new BigDecimal(userRecord.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 7://肌肉率
                        userObject = new BigDecimal(userRecord.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 8://内脏
                        userObject = new BigDecimal(userRecord.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 9://骨量
                        userObject = new BigDecimal(userRecord.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                        break;
                    case 10://基础代谢
                        userObject = userRecord.getBmr();
                        break;
                    case 11://AMR
                        userObject = userRecord.getAmr();
                        break;
                    case 12://心律
                        userObject = userRecord.getHeartRate();
                        break;
                }

                float unitPreNum = -1;
                for (UserRecord ur : list) {
                    // Converts months-ago into a slot. Example: a record from this month gives 0,
                    // index 12, slot 11; one from 11 months back gives index 1, slot 0. The list
                    // must hold only records 0 to 11 months old for the index to stay in range.
                    int index =12- SpecialCalendar.getBetweenMonthsForNow(ur.getSignDate());//往前数..月
                    switch (type) {
                        case 1://体重
                            unitPreNum = new BigDecimal(MyApp.RecordUnitKgLb(ur)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 2://BMI
                            unitPreNum = ur.getBmi();
                            break;
                        case 3://瘦体重
                            unitPreNum = new BigDecimal(MyApp.NormalUnitKgLb(ur.getLbm() / 10f)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 4://体脂率
                            unitPreNum = new BigDecimal(ur.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 5://蛋白质
                            unitPreNum = new BigDecimal(ur.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 6://总水量
                            unitPreNum = new BigDecimal(ur.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 7://肌肉率
                            unitPreNum = new BigDecimal(ur.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 8://内脏
                            unitPreNum = new BigDecimal(ur.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 9://骨量
                            unitPreNum = new BigDecimal(ur.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                            break;
                        case 10://基础代谢
                            unitPreNum = ur.getBmr();
                            break;
                        case 11://AMR
                            unitPreNum = ur.getAmr();
                            break;
                        case 12://心律
                            unitPreNum = ur.getHeartRate();
                            break;
                    }
                    // Rounded to two decimals before being stored; the last record in list order
                    // for a month overwrites earlier ones in that month.
                    vlues[index-1]= String.valueOf(new BigDecimal(unitPreNum).setScale(2,BigDecimal.ROUND_HALF_UP).floatValue());
                }
                String oldTime ="";
                float sum = 0;
                int j =0;
                for (UserRecord ur : userAvgList) {
                    Log.i("日期",MyApp.timeHour.format(ur.getSignDate()));
                    Log.i("日期","体重"+userAvgList.get(0).getWeight().getKgWeight());
                    if(!oldTime.equals( MyApp.timeHour.format(ur.getSignDate()))){
                        j++;
                        switch (type) {
                            case 1://体重
                                unitPreNum = new BigDecimal(MyApp.RecordUnitKgLb(ur)).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 2://BMI
                                unitPreNum = ur.getBmi();
                                break;
                            case 3://瘦体重
                                unitPreNum = new BigDecimal(MyApp.NormalUnitKgLb(ur.getLbm() / 10f)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 4://体脂率
                                unitPreNum = new BigDecimal(ur.getFatPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 5://蛋白质
                                unitPreNum = new BigDecimal(ur.getProteinPercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 6://总水量
                                unitPreNum = new BigDecimal(ur.getMoisturePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 7://肌肉率
                                unitPreNum = new BigDecimal(ur.getMusclePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 8://内脏
                                unitPreNum = new BigDecimal(ur.getVisceral() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 9://骨量
                                unitPreNum = new BigDecimal(ur.getBonePercent() / 10f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                                break;
                            case 10://基础代谢
                                unitPreNum = ur.getBmr();
                                break;
                            case 11://AMR
                                unitPreNum = ur.getAmr();
                                break;
                            case 12://心律
                                unitPreNum = ur.getHeartRate();
                                break;
                        }
                        sum+=unitPreNum;
                    }
                    oldTime = MyApp.timeHour.format(ur.getSignDate());
                }
                if(userAvgList.size()!=0){
                    // Same average formula as the other two curve methods, so all ranges show the
                    // same average for a given type.
                    avg =new BigDecimal((int)(sum*100)) .divide(new BigDecimal(j*100),1, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        //年份-月份
        String[] keys = new String[12];
        // One year-month label is allowed for the first labelled month of an earlier year
        // (monthCheck) and one for the first labelled month of the current year (yearCheck); other
        // labelled slots show only the month number.
        boolean yearCheck = false;//checked on year
        boolean monthCheck =false;
        // Labels go on slots 2, 5, 8 and 11. Example: when the current month is 5, these are
        // months 8 and 11 of the previous year and months 2 and 5 of this year, labelled Y-8, 11,
        // Y-2 and 5, where Y is the year of that month.
        for (int i = 0; i < 12; i++) {
            Calendar calendarNow = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            // Slot i is i-11 months from now, so slot 11 is the current month, as in the value
            // mapping above.
            calendar.add(Calendar.MONTH, i-11);//往前...月
            // Every third slot gets a label, ending on the current month.
            if((i+1)%3==0){
                keys[i]=String.valueOf(calendar.get(Calendar.MONTH)+1);

                if(calendar.get(Calendar.YEAR)!=calendarNow.get(Calendar.YEAR)){
                    if(!monthCheck){
                        keys[i] =calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1) ;
                        monthCheck = true;
                    }
                }else{
                    if(!yearCheck){
                        keys[i] =calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1) ;
                        yearCheck=true;
                    }
                }
            }else{
                keys[i] = "";
            }

        }
        //设置数据
        curve.SetInfo(keys, vlues, userObject,avg);
    }

    /**
     * Reapplies the visibility flags on every resume and registers the receiver, which onPause
     * removes again. After the first resume following onCreateView, every later resume reruns init
     * so any user or unit change made while paused is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        curveShowLimit();
        // Registered here and unregistered in onPause, so the two calls stay paired across every
        // resume and pause.
        activity.registerReceiver(mGattUpdateReceiver,  makeGattUpdateIntentFilter());
        // Reload on resume, since a user or unit change made while paused was not received.
        if (!viewFresh) {
            // Clears the caches and redraws; skipped only on the resume right after onCreateView,
            // which already drew.
            init();
        }
        // Cleared on every resume so later resumes always reload.
        viewFresh = false;
    }


    /**
     * Unregisters the receiver added in onResume; unregistering a receiver that is not registered
     * throws, so this depends on onResume having run first.
     */
    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(mGattUpdateReceiver);
    }
    /**
     * Rebuilds the whole screen through init for both actions it handles. Registered without a
     * handler, so onReceive runs on the main thread and init can update the views directly.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // Selecting a user and changing the unit both rebuild through init, which clears
                // the four cached lists, reloads the nearest record and the hourly average data,
                // and redraws the selected tab.
                init();
            }else if("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)){
                // Unit changes take the same path as user changes, so values converted by
                // MyApp.RecordUnitKgLb and MyApp.NormalUnitKgLb are recomputed.
                init();
            }
        }
    };
    /**
     * The two actions added here must match the strings checked in onReceive; an action missing
     * from the filter is never delivered to the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        return intentFilter;
    }
}
