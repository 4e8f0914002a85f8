/*
 * Shows the current user's newest stored body-composition record on a home tab and turns scale
 * data into stored UserRecord rows. mGattUpdateReceiver passes each dash-separated hex frame to
 * displayData for a live weighing. While MyApp.IsSyncing is set it goes instead to displayHisData,
 * which queues history records in communRecrordList for sycDB to merge into the database.
 * FatCloudEvent and BroadCastEvent readings from EventBus have their impedance turned into body
 * values through NewCountMetricalData before the record is inserted. These paths share userRecord,
 * tempCountWeight, the timeOutRunnable timer and the static isForbid flag. onCreateView builds the
 * views before onActivityCreated registers the receiver and EventBus; onDestroyView removes both.
 */
package com.drarebex.health.fragment.FatWeightFragment.Foreign;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.ble.command.DivisionUtil;
import com.drarebex.health.ble.command.FinalWeightData;
import com.drarebex.health.ble.command.TempWeightData;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.DeleteRecord;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.event.BroadCastEvent;
import com.drarebex.health.event.FatCloudEvent;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.NewCountMetricalData;
import com.drarebex.health.relative.PopupWindow_SelectDevice;
import com.drarebex.health.relative.RangeView;
import com.drarebex.health.relative.SSWeightView;
import com.drarebex.health.service.BroadCast;
import com.drarebex.health.service.BroadCastDataBean;
import com.drarebex.health.utils.FatInterceptor;
import com.drarebex.health.utils.PopFailWeightView;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

/**
 * Besides the tab content, supplies shareView, which hands BaseFragment the ll_layout view.
 */
public class FatWeightTabHomeFragment extends BaseFragment {

    private static final String TAG = "FatWeightTabHomeFragmen";
    /**
     * Static, so one value is shared by every instance of this fragment. weightFail sets it, and
     * the popup's dismiss and click handlers clear it. While it is true, reportView, onBroadCast
     * and the final-weight branch of onEvent return without changing anything.
     */
    public static boolean isForbid;
    public static boolean isShow;
    /**
     * Assigned in onBroadCast by FatInterceptor.getInstance; saveBroadcastData reads its end data,
     * so it must run only after that assignment.
     */
    FatInterceptor fatInterceptor;
    public static int isAc;
    private View tabHomeLayout;

    private SSWeightView progressBar;

    private ExpandableLayout fatExpLayout, moistureExpLayout, muscleExpLayout;
    private RangeView fatRange, moistureRange, muscleRange;
    private TextView fatNum, moistureNum, proteinNum, muscleNum, boneNum, bmrNum, amrNum, bodyAge, healthGrade;
    private TextView weighingSign;
    /**
     * Kilogram value copied from the last A0 frame in displayData and compared there by the
     * stability counter.
     */
    private float tempWeight;
    /**
     * User handed to refreshUI when the popup's confirm choice saves the held record; set before
     * weightFail on the popup paths and cleared by saveBorderData.
     */
    UserInfo TempuserInfo;
    PopFailWeightView popFailWeightView;
    private Activity activity;
    private PopupWindow_SelectDevice popDeviceSelect;
    /**
     * Latest live weight. The command 80 branch and onBroadCast fill it and the save timer stores
     * it. The final-weight branch takes it over for its record and then sets it to null, so the
     * next weighing starts a new object.
     */
    CountWeight tempCountWeight;
    boolean isSendFat;
    /**
     * Rewritten by each E2 history frame to build a sign date; reportView uses a local Calendar of
     * its own.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * History records built from final-weight commands whose flag is neither 00 nor ff; they wait
     * here until the ff command moves them into communRecrordList.
     */
    List<UserRecord> sysRecords = new ArrayList<>();
    /**
     * Record being filled by the live paths. null means no weighing is in progress; every insert
     * sets it back to null, so a later frame cannot store the same object twice.
     */
    private UserRecord userRecord = null;
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private Ble_DeviceDAO bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();
    /**
     * Partial history record filled frame by frame in displayHisData and replaced by a fresh one
     * each time it is queued or discarded.
     */
    private UserRecord hisUserRecord;
    /**
     * Group indices from the E1 and E2 frames. The start values -1 and -2 differ, so the equality
     * test in displayHisData cannot pass until both frames have set them.
     */
    private int indexNumE1 = -1;
    private int indexNumE2 = -2;
    /**
     * History records waiting for sycDB, which empties the list when it finishes.
     */
    private List<UserRecord> communRecrordList = new ArrayList<>();

    // 接收实时返回数据
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch compares the action text exactly, and an action with no branch ends the
            // call with no effect. DATA_NOTI returns before any other test.
            String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {
                return;
            }
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                // The same data extra goes to the live parser or to the history parser. sycDB
                // clears MyApp.IsSyncing when a history transfer ends, which sends later frames
                // back to displayData.
                if (!MyApp.IsSyncing) {
                    displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
                } else {
                    displayHisData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO".equals(action)) {
                // A new live record is started here or in the EventBus paths. displayData still
                // updates the weight display when userRecord is null, but it stores nothing until
                // a record has been seeded.
                userRecord = new UserRecord();
                userRecord.setUserId(MyApp.mUser.getId());
                userRecord.setDataType(MyApp.mDevice.getDeviceType());
                userRecord.setSignDate(Calendar.getInstance().getTime());
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                popDeviceSelect.notiChange();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // reportView reruns after the unit switch so the stored record is shown in the new
                // unit.
                progressBar.setUnitType(MyApp.selectWeightUnit);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                progressBar.invalidate();
                fatRange.invalidate();
                moistureRange.invalidate();
                muscleRange.invalidate();
                // fatRange, moistureRange and muscleRange get 1, 2 and 3 here, exactly as in init,
                // with 0 as the second value before the view is redrawn.
                fatRange.SetInfo(1, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                // Stored data is reloaded only when mConnectionState is not connected.
                if (MyApp.mBluetoothLeService.mConnectionState != BluetoothProfile.STATE_CONNECTED) {
                    reportView();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                // Unlike a user switch, changed user data always redraws from storage, whatever
                // the connection state.
                progressBar.invalidate();
                fatRange.SetInfo(1, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                // On disconnect, history records still waiting in the queue are merged through
                // sycDB before the view reloads, so records collected before the link dropped are
                // not lost.
                weighingSign.setText(getString(R.string.pleaseWeigh2));
                if (communRecrordList != null && communRecrordList.size() > 0) {
                    sycDB();
                }
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            }
        }
    };

    private View.OnClickListener deviceNameListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shows the device selection popup for clicks on the deviceName view; other ids do
            // nothing.
            int id = v.getId();
            if (id == R.id.deviceName) {
                popDeviceSelect.show();

            }

        }
    };

    @Override
    public void onDestroyView() {
        // Undoes the two registrations made in onActivityCreated, so each view lifetime registers
        // once and unregisters once.
        super.onDestroyView();
        // 接收实时返回数据
        activity.unregisterReceiver(mGattUpdateReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inflates the layout, looks up the views through init and shows the newest stored record
     * before wiring the out-of-range popup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("fragment", "onCreateView");
        super.onCreate(savedInstanceState);
        tabHomeLayout = inflater.inflate(R.layout.fragment_fat_weight_tab_home_foreign, container, false);
        activity = getActivity();
        // The weight dial gets the current unit before init and reportView fill it.
        progressBar = (SSWeightView) tabHomeLayout
                .findViewById(R.id.progressBar);
        progressBar.setUnitType(MyApp.selectWeightUnit);
        popDeviceSelect = new PopupWindow_SelectDevice(tabHomeLayout);
        // init must run before reportView, which writes to the views init looks up.
        init();
        reportView();
        popFailWeightView = new PopFailWeightView(activity);
        popFailWeightView.setPopupGravity(Gravity.CENTER);
        // Closing the popup by any means clears isForbid, so live updates resume; this path does
        // not insert the held userRecord.
        popFailWeightView.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isForbid = false;
            }
        });
        // The confirm choice stores the held out-of-range record through saveBorderData; the other
        // choice only closes the popup. Either way isForbid is cleared.
        popFailWeightView.setOnClickViewListener((view, sureIsNormal) -> {
            view.dismiss();
            if (sureIsNormal) {
                saveBorderData(); //超重的时候判断用户选择是异常还是正常
            }
            isForbid = false;
        });
        return tabHomeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered only after onCreateView has built every view the handlers write to.
        EventBus.getDefault().register(this);
        // 接收实时返回数据
        activity.registerReceiver(mGattUpdateReceiver,
                makeGattUpdateIntentFilter());
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        // The filter only lets these broadcasts in; an action has an effect only where onReceive
        // has a branch for it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_ADD_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }

    /**
     * Pass-through lifecycle overrides; registration is done only in onActivityCreated and
     * onDestroyView.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Looks up every view the other methods use; reportView, clearUI and the event handlers all
     * assume this has run.
     */
    private void init() {
        // 图标缩放
        double dotSpaceScale = 1;

        // With dotSpaceScale at 1, the title icons are 22 dp converted to pixels for the screen
        // density. Width and height are equal, so the icons stay square.
        int w = DensityUtil.dip2px(activity, (float) (22 * dotSpaceScale));
        int h = DensityUtil.dip2px(activity, (float) (22 * dotSpaceScale));

        ((TextView) tabHomeLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(BitmapUtil.SetBound(
                this.getResources().getDrawable(R.mipmap.icon_fat), 0, 0, w,
                h), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables(BitmapUtil.SetBound(
                this.getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, w,
                h), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(BitmapUtil.SetBound(
                this.getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, w,
                h), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(BitmapUtil.SetBound(
                this.getResources().getDrawable(R.mipmap.icon_bone), 0, 0, w,
                h), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.proteinTitle)).setCompoundDrawables(BitmapUtil.SetBound(
                this.getResources().getDrawable(R.mipmap.icon_protein), 0, 0, w,
                h), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(BitmapUtil.SetBound(
                this.getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, w,
                h), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.amrTitle)).setCompoundDrawables(BitmapUtil.SetBound(
                this.getResources().getDrawable(R.mipmap.icon_amr), 0, 0, w,
                h), null, null, null);

        // Plays point_push_in on the child tagged ExpandImage when a section opens and
        // point_push_out when it closes; all three expandable sections share this listener.
        ExpandableLayout.OnExpandListener onExpandListener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup view, boolean isExpanded) {
                if (isExpanded)
                    view.findViewWithTag("ExpandImage").startAnimation(AnimationUtils
                            .loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                else
                    view.findViewWithTag("ExpandImage").startAnimation(AnimationUtils
                            .loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
            }
        };

        fatExpLayout = (ExpandableLayout) tabHomeLayout.findViewById(R.id.healthView);
        moistureExpLayout = (ExpandableLayout) tabHomeLayout.findViewById(R.id.moistureView);
        muscleExpLayout = (ExpandableLayout) tabHomeLayout.findViewById(R.id.muscleView);

        fatExpLayout.setOnExpandListener(onExpandListener);
        moistureExpLayout.setOnExpandListener(onExpandListener);
        muscleExpLayout.setOnExpandListener(onExpandListener);

        fatRange = (RangeView) tabHomeLayout.findViewById(R.id.fatRange);
        moistureRange = (RangeView) tabHomeLayout.findViewById(R.id.moistureRange);
        muscleRange = (RangeView) tabHomeLayout.findViewById(R.id.muscleRange);

        weighingSign = (TextView) tabHomeLayout.findViewById(R.id.weighingSign);
        fatNum = (TextView) tabHomeLayout.findViewById(R.id.fatNum);
        moistureNum = (TextView) tabHomeLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabHomeLayout.findViewById(R.id.muscleNum);
        boneNum = (TextView) tabHomeLayout.findViewById(R.id.boneNum);
        proteinNum = (TextView) tabHomeLayout.findViewById(R.id.proteinNum);
        bmrNum = (TextView) tabHomeLayout.findViewById(R.id.bmrNum);
        amrNum = (TextView) tabHomeLayout.findViewById(R.id.amrNum);
        healthGrade = (TextView) tabHomeLayout.findViewById(R.id.healthGrade);
        bodyAge = (TextView) tabHomeLayout.findViewById(R.id.bodyAge);

        // Initial range setup with the same type numbers 1, 2 and 3 that the user broadcasts
        // reapply.
        fatRange.SetInfo(1, 0);
        moistureRange.SetInfo(2, 0);
        muscleRange.SetInfo(3, 0);

        bleDeviceDAO.queryAll(getActivity());
    }


    /**
     * 称上显示用户数据
     */
    private void reportView() {
        // Skipped entirely while the out-of-range popup is open, so the popup's pending values
        // stay on screen.
        if (isForbid)
            return;
        Calendar cal = Calendar.getInstance();
        UserRecord nearUserInfo = null;
        if (MyApp.mDevice != null) {
            // Looks up the record of this user and device type nearest to now; without a selected
            // device nothing is queried and the view is cleared below.
            nearUserInfo = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), cal.getTime());
        }

        if (nearUserInfo != null) {
            // 更新重量数据
            progressBar.setWeight(new BigDecimal(nearUserInfo.getWeight().getKgWeight()), new BigDecimal(nearUserInfo.getWeight().getLbWeight()), new BigDecimal(nearUserInfo.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);

            float Fat = nearUserInfo.getFatPercent();    //体脂率
            // Percentages are stored in tenths and 0 means absent: a stored fat of 253 shows as
            // 25.3%, a stored 0 as - -.
            fatNum.setText(Fat == 0 ? "- -" : (Fat / 10F) + "%");
            weighingSign.setText("BMI:" + nearUserInfo.getBmi() + " " + progressBar.getTip());
            float fatFloat = Fat / 10F;
            // Fat at or below 4% or at or above 75% is shown in red, the same bounds that open the
            // out-of-range popup in the event handlers.
            if (fatFloat >= 75 || fatFloat <= 4) {
                fatNum.setTextColor(Color.rgb(255, 0, 0));
            } else {
                fatNum.setTextColor(Color.rgb(0, 0, 0));

            }
            float Moisture = nearUserInfo.getMoisturePercent();  //含水率
            moistureNum.setText(Moisture == 0 ? "- -" : (Moisture / 10F) + "%");

            float Protein = nearUserInfo.getProteinPercent(); //蛋白质
            proteinNum.setText(Protein == 0 ? "- -" : (Protein / 10F) + "%");

            float Muscle = nearUserInfo.getMusclePercent();
            muscleNum.setText(Muscle == 0 ? "- -" : (Muscle / 10F) + "%");

            float Bone = nearUserInfo.getBonePercent();
            boneNum.setText(Bone == 0 ? "- -" : (Bone / 10F) + "%");

            int Bmr = nearUserInfo.getBmr();
            // BMR and AMR are whole kilocalories with no scaling; 0 again shows as - -.
            bmrNum.setText(Bmr == 0 ? "- -" : (Bmr + "KCAL"));
            int Amr = nearUserInfo.getAmr();
            amrNum.setText(Amr == 0 ? "- -" : (Amr + "KCAL"));
            // A record without fat, such as a weight-only one, gets no pointer on any of the three
            // ranges.
            if (nearUserInfo.getFatPercent() == 0) {
                setPointImage(fatExpLayout, 0);
                setPointImage(moistureExpLayout, 0);
                setPointImage(muscleExpLayout, 0);
            } else {

                // Each RangeView turns the value into a code that setPointImage maps to a pointer
                // icon.
                setPointImage(fatExpLayout, fatRange.setPointNum(fatFloat));
                setPointImage(moistureExpLayout, moistureRange.setPointNum(Moisture / 10F));
                setPointImage(muscleExpLayout, muscleRange.setPointNum(Muscle / 10F));
            }
        } else {
            // With no stored record the dial is zeroed and the value texts are cleared.
            progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            weighingSign.setText(R.string.pleaseWeigh2);
            clearUI();
        }
    }

    /**
     * Resets the value texts and sets each range pointer from setPointNum(-1); bodyAge and
     * healthGrade keep their text.
     */
    public void clearUI() {
        fatNum.setText("- -");
        moistureNum.setText("- -");
        proteinNum.setText("- -");
        muscleNum.setText("- -");
        setPointImage(fatExpLayout, fatRange.setPointNum(-1));
        setPointImage(moistureExpLayout, moistureRange.setPointNum(-1));
        setPointImage(muscleExpLayout, muscleRange.setPointNum(-1));
        boneNum.setText("- -");
        bmrNum.setText("- -");
        amrNum.setText("- -");
    }

    private void setPointImage(ViewGroup view, int num) {
        // 1 shows the arrow, -1 the green arrow and 0 removes the image; any other value leaves
        // the current image in place. Each layout must hold an ImageView tagged PointImage.
        switch (num) {
            case 1:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(R.mipmap.ic_ss_weight_arrow);
                break;
            case 0:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case -1:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(R.mipmap.ic_ss_weight_arrow_green);
                break;
        }

    }

    public View getTabHomeLayout() {
        return tabHomeLayout;
    }

    /**
     * 处理历史数据返回结果
     */
    private void displayHisData(String d) {
        // Assembles history records from the frames of one transfer, and a null extra is ignored.
        // A start frame opens hisUserRecord and later frames fill it. E1 and E2 must agree before
        // a complete record is queued, and an F0 frame finishes with sycDB.
        if (d != null) {
            String historyData = d;
            Log.i(TAG, "同步数据" + historyData);
            // Frames arrive as two-digit hex bytes joined by dashes. Index 6 holds the tag that
            // picks the branch below, and indices 2 to 5 carry the payload.
            String[] data = historyData.split("-");
            // Bytes 2 and 7 both 20, or both 21, start a new history record and reset the group
            // indices. A 21 also sets syc21, which lets the F0 frame end the sync without its
            // counter test.
            if (data[7].equals("20") && data[2].equals("20") || data[7].equals("21") && data[2].equals("21")) {
                hisUserRecord = new UserRecord();
                hisUserRecord.setUserId(MyApp.mUser.getId());
                hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                indexNumE1 = -1;
                indexNumE2 = -2;
                if (data[2].equals("21")) {
                    syc21 = true;
                }
            }
            if (data[6].equals("AA")) {
                //体重
                CountWeight countWeight = new CountWeight();
                String str = data[2] + data[3];
                // The kilogram value is bytes 2 and 3 read as one hex number in tenths. 02 and BC
                // give 0x02BC = 700, stored as 70.0 kg after rounding half up to one place. The
                // pound value in bytes 4 and 5 is scaled the same way.
                BigDecimal bigDecimal = new BigDecimal(Integer.valueOf(str, 16));
                countWeight.setKgWeight(bigDecimal.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);
                String str1 = data[4] + data[5];
                BigDecimal bigDecimal1 = new BigDecimal(Integer.valueOf(str1, 16)).divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP);
                countWeight.setLbWeight(bigDecimal1.floatValue());
                if (MyApp.mUser != null) {
                    // CountBmi gets the undivided reading in tenths of a kilogram, like the other
                    // CountBmi calls here, which pass kilograms times ten.
                    BigDecimal bmi = MyApp.mUser.CountBmi(bigDecimal.floatValue());
                    // A reading of 200 kg or more is not attached, so such a record never becomes
                    // complete.
                    if (countWeight.getKgWeight() < 200) {
                        if (hisUserRecord != null) {
                            hisUserRecord.setWeight(countWeight);
                            hisUserRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                        }
                    }
                }
            }
            // Fat and water are kept in tenths of a percent. This and the later body frames change
            // the record only after a start frame or a reset has created hisUserRecord.
            if (data[6].equals("B0") && hisUserRecord != null) {
                String fat = data[2] + data[3];
                String moisture = data[4] + data[5];
                Log.i("roshen", "hisUserRecord.setFatPercent" + Integer.valueOf(fat, 16));
                Log.i("roshen", "hisUserRecord.setMoisturePercent" + Integer.valueOf(moisture, 16));
                hisUserRecord.setFatPercent(Integer.valueOf(fat, 16));
                hisUserRecord.setMoisturePercent(Integer.valueOf(moisture, 16));
            }
            if (data[6].equals("B1") && hisUserRecord != null) {
                String visceral = data[2] + data[3];
                String moistureWeight = data[4] + data[5];
                hisUserRecord.setVisceral(Integer.valueOf(visceral, 16));
                hisUserRecord.setMoistureWeight(Integer.valueOf(moistureWeight, 16));
            }
            if (data[6].equals("B2") && hisUserRecord != null) {
                String proteinPercent = data[4] + data[5];
                hisUserRecord.setProteinPercent(Integer.valueOf(proteinPercent, 16));
                if (hisUserRecord.getFatPercent() != 0 && hisUserRecord.getWeight() != null) {
                    // Lean body mass in tenths of a kilogram: 70.0 kg with fat 250 gives 700 × (1
                    // − 0.25) = 525.
                    float lbm = hisUserRecord.getWeight().getKgWeight() * 10F * (1 - hisUserRecord.getFatPercent() / 1000F);
                    hisUserRecord.setLbm(new BigDecimal(lbm).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                }
            }
            if (data[6].equals("B3") && hisUserRecord != null) {
                // Body age and health grade are single bytes; bytes 2 and 4 are not read.
                String bodyAgeStr = data[3];
                String healthGradeStr = data[5];
                int bodyAge = Integer.valueOf(bodyAgeStr, 16);
                hisUserRecord.setBodyAge(bodyAge);
                int healthGrade = Integer.valueOf(healthGradeStr, 16);
                hisUserRecord.setHealthGrade(healthGrade);
            }
            if (data[6].equals("C0") && hisUserRecord != null) {
                String muscle = data[2] + data[3];
                // Bone takes byte 5 as its high byte and byte 4 as its low one, the opposite order
                // from muscle.
                String bone = data[5] + data[4];
                Log.i("roshen", "hisUserRecord.setMusclePercent" + Integer.valueOf(muscle, 16));
                Log.i("roshen", "hisUserRecord.setBonePercent" + Integer.valueOf(bone, 16));
                hisUserRecord.setMusclePercent(Integer.valueOf(muscle, 16));
                hisUserRecord.setBonePercent(Integer.valueOf(bone, 16));
            }
            if (data[6].equals("D0") && hisUserRecord != null) {
                int amr = Integer.valueOf(data[2] + data[3], 16);
                if (hisUserRecord.getWeight() == null)
                    return;
                // Worked example of the choice below: with a computed bmr of 1500 and amr2 of
                // 1800, a D0 value of 1750 is nearer amr2, so 1500 and 1750 are stored. A value of
                // 1550 is nearer bmr, so 1550 and 1800 are stored.
                int bmr = UserInfo.ScaleBMRWithGender(MyApp.mUser.getSex(), hisUserRecord.getWeight().getKgWeight(), MyApp.mUser.getCountHeight().getCmHeight(), MyApp.mUser.getAge());
                float amr2 = UserInfo.ScaleAMRWithGender(MyApp.mUser.getSex(), bmr);
                // The scale's D0 value is compared with the BMR and AMR computed from sex, weight,
                // height and age. If it lies nearer the computed AMR, it is stored as AMR beside
                // the computed BMR. Otherwise it is stored as BMR and the computed AMR is stored
                // as AMR. A D0 frame before any weight ends this call early.
                if (Math.abs(bmr - amr) > Math.abs(amr2 - amr)) {
                    hisUserRecord.setBmr(bmr);
                    hisUserRecord.setAmr(amr);
                } else {
                    hisUserRecord.setBmr(amr);
                    hisUserRecord.setAmr((int) amr2);

                }
            }
            // An E0 frame with a scale place other than the current user's discards the partial
            // record and resets the indices. Another user's measurements therefore never reach the
            // queue.
            if ("E0".equals(data[6])) {   //userid
                // The place number in byte 3 is compared as decimal text with the current user's
                // U_id: 0x03 becomes "3", which matches a U_id of "3".
                int num = Integer.valueOf(data[3], 16);
                if (!String.valueOf(num).equals(MyApp.mUser.getU_id())) { //过滤不是当前用户的数据
                    Log.d(TAG, "displayHisData: 过滤：当前num:" + MyApp.mUser.getU_id() + "    EO:" + num);
                    hisUserRecord = new UserRecord();
                    hisUserRecord.setUserId(MyApp.mUser.getId());
                    hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                    indexNumE1 = -1;
                    indexNumE2 = -2;
                }
            }
            if (data[6].equals("E1")) {
                // Byte 5 of E1 and byte 5 of E2 must match for the assembled fields to be treated
                // as one group.
                indexNumE1 = Integer.valueOf(data[5], 16);
                Log.i("roshen", "indexNumE1==" + indexNumE1);
            }
            if (data[6].equals("E2")) {
                String YYStr = data[2];
                // The year byte is added to 2000, and bytes 3 and 4 give the day of the year; the
                // time is set to midnight.
                int YYInt = Integer.valueOf(YYStr, 16) + 2000;
                String dayStr = data[3] + data[4];
                int day = Integer.valueOf(dayStr, 16);
                indexNumE2 = Integer.valueOf(data[5], 16);
                cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, YYInt);
                cal.set(Calendar.DAY_OF_YEAR, day);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                // The date is rebuilt by parsing year-month-day text with MyApp.defaultDF. A parse
                // failure leaves the sign date unset, which keeps the record incomplete.
                String HHStr = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
                try {
                    if (hisUserRecord != null)
                        hisUserRecord.setSignDate(MyApp.defaultDF.parse(HHStr));
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.i("roshen", "hisUserRecord.setSign_date" + hisUserRecord.getSignDate());
                }
            }
            // After every frame the record is checked. Weight, fat, muscle, water, bone and BMR
            // must be present and positive, a sign date set and both group indices received.
            if (hisUserRecord != null) {
                if (hisUserRecord.getWeight() != null && hisUserRecord.getFatPercent() > 0
                        && hisUserRecord.getMusclePercent() > 0
                        && hisUserRecord.getMoisturePercent() > 0
                        && hisUserRecord.getBonePercent() > 0
                        && hisUserRecord.getBmr() > 0
                        && hisUserRecord.getSignDate() != null
                        && indexNumE1 != -1
                        && indexNumE2 != -1) {  //完整的记录
                    Log.d("hisUserRecord", "完整: " + new Gson().toJson(hisUserRecord));
                    Log.i("roshen", "indexNumE1==" + indexNumE1 + "indexNumE2==" + indexNumE2);
                    // Matching indices mean all fields came from the same group, so the record is
                    // queued; otherwise it is dropped and a new one begun.
                    if (indexNumE1 == indexNumE2) {
                        Log.i("roshen", "数据都是同一组 那么添加");
                        // A queued record whose sign date formats to the same defaultDF text is
                        // removed first, so only the newest one per formatted date stays. The loop
                        // runs backwards so removals do not shift entries not yet visited.
                        for (int i = communRecrordList.size() - 1; i >= 0; i--) {
                            if (MyApp.defaultDF.format(hisUserRecord.getSignDate()).equals(MyApp.defaultDF.format(communRecrordList.get(i).getSignDate()))) {
                                Log.i("xcxcxc", "移除一条" + MyApp.defaultDF.format(communRecrordList.get(i).getSignDate()));
                                communRecrordList.remove(i);
                            }
                        }
                        // Records dated after the current time are dropped rather than queued.
                        if (hisUserRecord.getSignDate().getTime() < System.currentTimeMillis()) {
                            communRecrordList.add(hisUserRecord);
                        }
                        hisUserRecord = new UserRecord();
                        hisUserRecord.setUserId(MyApp.mUser.getId());
                        hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                        indexNumE1 = -1;
                        indexNumE2 = -2;
                    } else {
                        Log.d(TAG, "displayHisData: 不是同一组");
                        hisUserRecord = new UserRecord();
                        hisUserRecord.setUserId(MyApp.mUser.getId());
                        hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                        indexNumE1 = -1;
                        indexNumE2 = -2;
                    }
                } else {
                    // An incomplete record is dropped once both indices have arrived and match,
                    // since its group is over. With unequal indices it keeps waiting for frames.
                    if (indexNumE1 != -1 && indexNumE2 != -1) {

                        if (indexNumE1 == indexNumE2) {
                            Log.d(TAG, "不完整: " + new Gson().toJson(hisUserRecord));
                            hisUserRecord = new UserRecord();
                            hisUserRecord.setUserId(MyApp.mUser.getId());
                            hisUserRecord.setDataType(MyApp.mDevice.getDeviceType());
                            indexNumE1 = -1;
                            indexNumE2 = -2;
                        } else {
                            Log.d(TAG, "displayHisData: 不是同一组且数据不完整" + indexNumE1 + "   " + indexNumE2);
                        }
                    }
                }
            }

            //同步完成
            if (data[6].equals("F0") && (Integer.valueOf(data[2], 16).intValue() == Integer.valueOf(data[3], 16).intValue() || syc21)) {
                // 历史记录同步完成
                sycDB();
            }
        }
    }

    /**
     * Number of nonzero A0 frames counted by displayData; only an A0 frame with zero weight resets
     * it.
     */
    private int count = 0;
    /**
     * Set by a history start frame with bytes of 21 and cleared at the end of sycDB.
     */
    boolean syc21;

    /**
     * Merges the queued history into storage. It drops records the user deleted and removes stored
     * rows that share a queued record's time. It then rewrites all of the user's rows of this
     * device type in sorted order. Requires MyApp.mUser and MyApp.mDevice to be set.
     */
    private void sycDB() {

        // Deletions of this user and device type. A queued record matching one by defaultDF date
        // and exactly equal kilogram weight is removed, so a deleted measurement does not come
        // back from the scale.
        List<DeleteRecord> deleteRecords = DAOFactory.getDeleteRecordDAOInstance().queryByUserId(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        Log.i(TAG, (deleteRecords.size()) + "");
        for (int i = 0; i < communRecrordList.size(); i++) {

            Log.i(TAG, MyApp.defaultDF2.format(communRecrordList.get(i).getSignDate()) + "," + communRecrordList.get(i).getWeight().getKgWeight());

        }
        // Each deletion is checked against the whole queue; the inner loop runs backwards so
        // removals do not skip entries.
        if (deleteRecords.size() > 0) {
            for (int i = 0; i < deleteRecords.size(); i++) {
                for (int j = communRecrordList.size() - 1; j >= 0; j--) {
                    if (MyApp.defaultDF.format(deleteRecords.get(i).getSignDate()).equals(MyApp.defaultDF.format(communRecrordList.get(j).getSignDate()))
                            && deleteRecords.get(i).getWeight().getKgWeight() == communRecrordList.get(j).getWeight().getKgWeight()) {
                        Log.i(TAG, "移除一条");
                        communRecrordList.remove(j);
                    }
                }
            }
        }
        // A stored row whose defaultDF2 time equals a queued record's time is deleted. That
        // measurement then appears once after the merge, taken from the queue.
        List<UserRecord> list = userRecordDAO.queryByUser(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        if (list.size() > 0) {

            for (int i = 0; i < communRecrordList.size(); i++) {
                for (int j = 0; j < list.size(); j++) {
                    if (MyApp.defaultDF2.format(communRecrordList.get(i).getSignDate()).equals(MyApp.defaultDF2.format(list.get(j).getSignDate()))) {

                        Log.i(TAG, MyApp.defaultDF2.format(list.get(j).getSignDate()) + "," + list.get(j).getWeight().getKgWeight());
                        userRecordDAO.deleteByTime(activity, MyApp.defaultDF2.format(list.get(j).getSignDate()));
                    }

                }

            }

        }
        // Re-read after those deletes, so list2 holds the remaining stored rows plus the queue.
        List<UserRecord> list2 = userRecordDAO.queryByUser(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType());
        list2.addAll(communRecrordList);
        Log.d(TAG, "displayHisData: " + new Gson().toJson(list2));
        for (int i = 0; i < list2.size(); i++) {
            Log.i(TAG, MyApp.defaultDF2.format(list2.get(i).getSignDate()) + "," + list2.get(i).getWeight().getKgWeight());
        }

        // The user's rows of this scale type are deleted before reinsertion, so list2 must already
        // hold every stored row of the type that is to be kept.
        for (UserRecord stored : userRecordDAO.queryByUser(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType())) {
            userRecordDAO.deleteByTime(activity, MyApp.defaultDF2.format(stored.getSignDate()));
        }
        // 按测量时间从新到旧排序
        Collections.sort(list2,new Comparator<UserRecord>(){

                    @Override
                    public int compare(UserRecord p1, UserRecord p2) {
                        // A null sign date here would throw. Every queued record has one, since
                        // the history path requires it and the final-weight path sets it.
                        return p2.getSignDate().compareTo(p1.getSignDate());
                    }

                });
        for (UserRecord record : list2) {
            Log.i("排序", MyApp.defaultDF.format(record.getSignDate()));
        }
        // An empty list2 inserts nothing and leaves the user's current weight as it was.
        for (int i = 0; i < list2.size(); i++) {
            userRecordDAO.insert(activity, list2.get(i));
        }
        // The newest record, first after the sort, is the user's current weight.
        if (!list2.isEmpty()) {
            UserInfo userInfo = MyApp.mUser;
            userInfo.setCurrentWeight(list2.get(0).getWeight().getKgWeight());
            userInfoDAO.update(activity, userInfo);
        }
        Log.d(TAG, "displayHisData: IsSyncing" + list2.size());
        // The queue is emptied before the broadcast, so a later disconnect does not merge it
        // again. Clearing IsSyncing routes the next data frames to displayData.
        communRecrordList.clear();
        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_HISSYNC_SUCCESS");
        MyApp.IsSyncing = false;
        syc21=false;
        Log.d(TAG, "displayHisData: IsSyncing");
    }

    /**
     * 处理实时记录返回结果
     */
    private void displayData(String d) {
        // Parses one live frame. Weight frames update the dial at once and body frames fill
        // userRecord. A full record or a BE frame is saved unless its weight equals
        // MyApp.temp_weight, the weight saved last.
        if (d != null) {
            String realData = d;
            String[] data = realData.split("-");
            // 验证是否为有效数据
            if (data.length > 7) {
                if (data[1].equals("A5") && data[0].equals("FF")) {
                    // The substring test on A0-AA admits the weight tags A0 and AA.
                    if ("A5-AA".contains(data[1]) && data[0].equals("FF") && "A0-AA".contains(data[6])) {
                        // 体重：
                        tempCountWeight = new CountWeight();
                        String str = data[2] + data[3];
                        BigDecimal countWeight = new BigDecimal(Integer.valueOf(str, 16));
                        tempCountWeight.setKgWeight(countWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);
                        // A0 clears the body values and sets MyApp.temp_weight to -100. No parsed
                        // weight, being non-negative, can equal it, so the next full record of
                        // this weighing is saved.
                        if (data[6].equals("A0"))  //清除和赋值 temp_weight的地方
                        {
                            clearUI();
                            MyApp.temp_weight = -100;
                        }
                        String str1 = data[4] + data[5];
                        BigDecimal lbWeight = new BigDecimal(Integer.valueOf(str1, 16));
                        tempCountWeight.setLbWeight(lbWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());
                        // BMI comes from the undivided reading in tenths, as in the history path.
                        BigDecimal bigDecimal=MyApp.mUser.CountBmi(countWeight.floatValue());
                        // Without a seeded userRecord the weight is shown but not stored.
                        if (userRecord != null) {
                            userRecord.setWeight(tempCountWeight);
                            userRecord.setBmi(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                        }

                            progressBar.setWeight(countWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), lbWeight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), bigDecimal);
                            progressBar.setUnitType(MyApp.selectWeightUnit);

                            // A zero reading shows the weighing prompt instead of BMI.
                            if (countWeight.intValue() == 0) {
                                weighingSign.setText(getString(R.string.pleaseWeigh));
                            } else {
                                weighingSign.setText("BMI:" + bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + " " + progressBar.getTip());
                            }

                    }

                    // tempWeight is set from the same reading it is compared with next, so each A0
                    // frame with a nonzero weight raises count. From the sixth such frame on, each
                    // one restarts the 5-second save timer.
                    if (tempCountWeight != null && "A0".equals(data[6])) {
                        tempWeight = tempCountWeight.getKgWeight();
                    }
                    if (tempCountWeight != null && tempCountWeight.getKgWeight() == tempWeight && tempWeight != 0 && "A0".equals(data[6])) {
                        count++;
                        if (count >= 6 && mHandler != null) { //当检测到体重不再变化后5秒保存
                            mHandler.removeCallbacks(timeOutRunnable);
                            mHandler.postDelayed(timeOutRunnable, 5000);
                            Log.d(TAG, "displayData: postDelayed--");
                        }

                    } else {
                        // An A0 frame with zero weight resets count and cancels any pending save.
                        if ("A0".equals(data[6])) {
                            count = 0;
                            if (mHandler != null) {
                                mHandler.removeCallbacks(timeOutRunnable);
                                Log.d(TAG, "displayData: postDelayed___remove");
                            }
                        }
                    }

                    // Fat and water in tenths of a percent; without a userRecord the body frames
                    // are read and discarded.
                    if (data[6].equals("B0")) {
                        String fat = data[2] + data[3];
                        String moisture = data[4] + data[5];

                        Log.d(TAG, "displayData: fat:" + fat);
                        if (userRecord != null) {
                            userRecord.setFatPercent(Integer.valueOf(fat, 16));
                            userRecord.setMoisturePercent(Integer.valueOf(moisture, 16));
                        }

                    }

                    // BE saves the weight alone. The body percentages are zeroed, and if the
                    // weight differs from the last saved one the record is inserted. The user's
                    // current weight is then updated and ACTION_SAVE_RECORD is sent with the
                    // weight.
                    if (data[6].equals("BE")) {
                        if (userRecord != null && userRecord.getWeight() != null) {
                            userRecord.setFatPercent(0);
                            userRecord.setMoisturePercent(0);
                            userRecord.setMusclePercent(0);
                            userRecord.setBonePercent(0);
                            if (userRecord.getWeight().getKgWeight() != MyApp.temp_weight) {
                                userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                                userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                                userRecord.setName(MyApp.mUser.getName());
                                userRecord.setSex(MyApp.mUser.getSex());
                                userRecordDAO.insert(activity, userRecord);
                                UserInfo userInfo = MyApp.mUser;
                                userInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
                                userInfoDAO.update(activity, userInfo);
                                Bundle bundle = new Bundle();
                                bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                                // Remembered so that a repeated BE or full record at the same
                                // weight is not stored twice.
                                MyApp.temp_weight = userRecord.getWeight().getKgWeight();
                                userRecord = null;
                            }
                        }
                    }

                    if (data[6].equals("B1")) {
                        String visceral = data[2] + data[3];
                        String moistureWeight = data[4] + data[5];
                        if (userRecord != null) {
                            userRecord.setVisceral(Integer.valueOf(visceral, 16));
                            userRecord.setMoistureWeight(Integer.valueOf(moistureWeight, 16));
                        }

                    }

                    if (data[6].equals("B2")) {
                        String proteinPercent = data[4] + data[5];
                        if (userRecord != null)
                            userRecord.setProteinPercent(Integer.valueOf(proteinPercent, 16));

                        // Same lean body mass formula as the history path, computed once fat and
                        // weight are both present.
                        if (userRecord != null && userRecord.getFatPercent() != 0 && userRecord.getWeight() != null) {
                            float lbm = userRecord.getWeight().getKgWeight() * 10F * (1 - userRecord.getFatPercent() / 1000F);
                            userRecord.setLbm(new BigDecimal(lbm).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                        }

                    }

                    if (data[6].equals("B3")) {
                        String bodyAgeStr = data[3];
                        String healthGradeStr = data[5];
                        if (userRecord != null) {
                            int bodyAge = Integer.valueOf(bodyAgeStr, 16);
                            userRecord.setBodyAge(bodyAge);
                            int healthGrade = Integer.valueOf(healthGradeStr, 16);
                            userRecord.setHealthGrade(healthGrade);
                        }
                    }

                    if (data[6].equals("C0")) {
                        String muscle = data[2] + data[3];
                        String bone = data[5] + data[4];
                        if (userRecord != null) {
                            userRecord.setMusclePercent(Integer.valueOf(muscle, 16));
                            userRecord.setBonePercent(Integer.valueOf(bone, 16));
                        }

                    }


                    if (data[6].equals("D0")) {
                        int amr = Integer.valueOf(data[2] + data[3], 16);
                        // Needs a positive weight and a current user, since the BMR calculation
                        // uses the weight with the user's sex, height and age.
                        if (userRecord != null && userRecord.getWeight() != null && MyApp.mUser != null && userRecord.getWeight().getKgWeight() > 0) {
                            int bmr = UserInfo.ScaleBMRWithGender(MyApp.mUser.getSex(), userRecord.getWeight().getKgWeight(), MyApp.mUser.getCountHeight().getCmHeight(), MyApp.mUser.getAge());
                            int amr2 = UserInfo.ScaleAMRWithGender(MyApp.mUser.getSex(), bmr);
                            Log.i("amrbmr", "bmr=" + bmr + ",amr=" + amr2);
                            // This uses the same nearest-match rule as the history path, and the
                            // fallback also stores the computed AMR as AMR.
                            if (Math.abs(bmr - amr) > Math.abs(amr2 - amr)) {
                                userRecord.setBmr(bmr);
                                userRecord.setAmr(amr);
                            } else {
                                userRecord.setBmr(amr);
                                userRecord.setAmr(amr2);
                            }
                        }

                    }

                    // Live E0 only records the place number on userRecord; unlike the history path
                    // it filters nothing.
                    if (data[6].equals("E0")) {
                        //userid
                        int num = Integer.valueOf(data[3], 16);
                        if (userRecord != null)
                            userRecord.setU_id(String.valueOf(num));

                    }

                    // isScaleFull decides when enough body frames have arrived; an A0 frame never
                    // triggers this display or save.
                    if (userRecord != null && !"A0".equals(data[6]) && userRecord.isScaleFull()) {
                        Log.i("数据", "666666666666666666666userRecord.isScaleFull()");
                        float fat = userRecord.getFatPercent();    //体脂率
                        // Values here are shown as the plain float text of the tenths division,
                        // while refreshUI and the final-weight branch format to one decimal.
                        fatNum.setText(fat == 0 ? "- -" : (fat / 10F) + "%");
                        setPointImage(fatExpLayout, fatRange.setPointNum(fat / 10F));

                        float Moisture = userRecord.getMoisturePercent();  //含水率
                        moistureNum.setText(Moisture == 0 ? "- -" : (Moisture / 10F) + "%");
                        setPointImage(moistureExpLayout, moistureRange.setPointNum(Moisture / 10F));

                        float Protein = userRecord.getProteinPercent(); //蛋白质
                        proteinNum.setText(Protein == 0 ? "- -" : (Protein / 10F) + "%");

                        float Muscle = userRecord.getMusclePercent();
                        muscleNum.setText(Muscle == 0 ? "- -" : (Muscle / 10F) + "%");
                        setPointImage(muscleExpLayout, muscleRange.setPointNum(Muscle / 10F));

                        float Bone = userRecord.getBonePercent();
                        boneNum.setText(Bone == 0 ? "- -" : (Bone / 10F) + "%");

                        int Bmr = userRecord.getBmr();
                        bmrNum.setText(Bmr == 0 ? "- -" : (Bmr + "KCAL"));
                        int Amr = userRecord.getAmr();
                        amrNum.setText(Amr == 0 ? "- -" : (Amr + "KCAL"));

                        Log.i("ssssss", "保存记录");
                        // Saved only when the weight differs from the last saved one. The timer is
                        // cancelled first so it cannot add a weight-only copy of the same
                        // weighing.
                        if (userRecord.getWeight().getKgWeight() != MyApp.temp_weight && !"A0".equals(data[6])) {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(timeOutRunnable);
                            }
                            MyApp.temp_weight = userRecord.getWeight().getKgWeight();
                            userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                            userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                            userRecord.setName(MyApp.mUser.getName());
                            userRecord.setSex(MyApp.mUser.getSex());
                            userRecordDAO.insert(activity, userRecord);
                            UserInfo userInfo = MyApp.mUser;
                            userInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
                            userInfoDAO.update(activity, userInfo);
                            Bundle bundle = new Bundle();
                            bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                            BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                            userRecord = null;
                        }
                    }
                }
            }

        }
    }

    /**
     * 本地事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FatCloudEvent fatCloudEvent) {
        // Every event resets the prompt text before its own handling, which may overwrite it.
        weighingSign.setText(getString(R.string.pleaseWeigh));
        Command command = (Command) fatCloudEvent.obj;
        // Command 80 carries a running weight. The dial, the unit and MyApp.division follow it,
        // and userRecord and tempCountWeight are created when missing.
        if (command.getCommandType() == Command.CommandType.COMMAND_TYPE_80_TEMP_WEIGHT) {// 若该数据是一条称重数据，在这里处理
            // 这就是称重的数据对象，根据该对象实现界面内容的刷新
            TempWeightData tempWeightData = (TempWeightData) command.getCommandData();
            if (userRecord == null) {
                userRecord = new UserRecord();
            }
            if (tempCountWeight == null)
                tempCountWeight = new CountWeight();
            // A kilogram value of 65535 or more sets the dial's over flag.
            if (tempWeightData.getKgWeight() >= 65535) {
                progressBar.setOver(true);
            } else {
                progressBar.setOver(false);
            }
            // Units 0 and 1 both select unit 0, and any higher unit n selects n − 1, so 2 selects
            // 1.
            if (tempWeightData.getUnit() == 0) {
                MyApp.selectWeightUnit = 0;
            } else
                MyApp.selectWeightUnit = tempWeightData.getUnit() - 1;
            MyApp.division = tempWeightData.getDivision();
            int KgWeight = tempWeightData.getKgWeight();
            int LbWeight = tempWeightData.getLbWeight();
            // A zero reading is stored as 0 rather than converted; other readings are scaled by
            // the command's division.
            tempCountWeight.setKgWeight(KgWeight == 0 ? 0 : Float.valueOf(DivisionUtil.getWeightByDivision(tempWeightData.getDivision(), tempWeightData.getKgWeight())));
            tempCountWeight.setLbWeight(LbWeight == 0 ? 0 : Float.valueOf(DivisionUtil.getWeightByDivisionLB(tempWeightData.getDivision(), 1.0f * tempWeightData.getLbWeight())));

            userRecord.setWeight(tempCountWeight);
            // BMI takes the converted kilograms times ten, the same scale as the other CountBmi
            // calls.
            BigDecimal bigDecimal = MyApp.mUser.CountBmi(Float.valueOf(DivisionUtil.getWeightByDivision(tempWeightData.getDivision(), tempWeightData.getKgWeight())) * 10);
            clearUI(); //清除Ui
            userRecord.setBmi(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

            progressBar.setWeight(new BigDecimal(DivisionUtil.getWeightByDivision(tempWeightData.getDivision(), tempWeightData.getKgWeight())),
                    new BigDecimal(DivisionUtil.getWeightByDivisionLB(tempWeightData.getDivision(), 1.0f * tempWeightData.getLbWeight())),
                    bigDecimal, tempWeightData.getDivision());
            progressBar.setUnitType(MyApp.selectWeightUnit);

            if (KgWeight == 0) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            } else {
                weighingSign.setText("BMI:" + bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + " " + progressBar.getTip());
            }
            // Any pending save is cancelled on each reading, so a weight that keeps changing is
            // never saved by the timer.
            if (mHandler != null) {
                mHandler.removeCallbacks(timeOutRunnable);
                if (tempWeightData.isStable()) { //当检测到体重不再变化后8秒保存
                    mHandler.postDelayed(timeOutRunnable, 8000);
                }
            }
        }
        // Command 82 ends a weighing, and its impedance and weight give the body values. Flag 00
        // marks a live result that is shown and stored at once, and ff ends a history transfer.
        // Any other flag is a history result that is queued.
        if (command.getCommandType() == Command.CommandType.COMMAND_TYPE_82_FINAL_WEIGHT) {
            // 这是一条结束称重的数据
            if (mHandler != null) {
                mHandler.removeCallbacks(timeOutRunnable);
            }
            // While the popup is open the result is dropped, after the timer has already been
            // cancelled.
            if (isForbid)
                return;
            isSendFat = false;
            if (userRecord == null) {
                userRecord = new UserRecord();
            }
            FinalWeightData finalWeightData = (FinalWeightData) command.getCommandData();
            Log.d(TAG, "onEvent: " + new Gson().toJson(finalWeightData));
            int zukang = finalWeightData.getZuKang();
            String BioH = new BigDecimal(zukang).toString();
            String weight = DivisionUtil.getWeightByDivision(finalWeightData.getDivision(), finalWeightData.getKgWeight());
            UserInfo sendUserInfo = MyApp.mUser;
            Log.d(TAG, "onEvent: sendUserInfo82 " + new Gson().toJson(sendUserInfo));
            // Flag "ff" closes a history transfer. Queued sysRecords get the user's profile fields
            // and are merged by sycDB as the older scales' records are: those the user deleted
            // stay out, ACTION_HISSYNC_SUCCESS is sent and the sync ends.
            if ("ff".equalsIgnoreCase(finalWeightData.getFlag())) { //最后一个包 同步的情况

                // History records get the profile fields at merge time, as live records do before
                // their insert.
                for (UserRecord sysRecord : sysRecords) {
                    sysRecord.setBirthDate(MyApp.mUser.getBirthDate());
                    sysRecord.setCountHeight(MyApp.mUser.getCountHeight());
                    sysRecord.setName(MyApp.mUser.getName());
                    sysRecord.setSex(MyApp.mUser.getSex());
                }
                communRecrordList.addAll(sysRecords);
                sysRecords.clear();
                sycDB();
                return;
            }

            Calendar calendar = Calendar.getInstance();
            if ("00".equals(finalWeightData.getFlag())) { //实时包

                // Live results are stamped with the current time, truncated to whole seconds.
                calendar.setTimeInMillis(Calendar.getInstance().getTimeInMillis() / 1000 * 1000);
            } else {  //历史包time

                // History results are stamped getTime() seconds before now. A value of 120 gives a
                // time two minutes ago, in whole seconds.
                calendar.setTimeInMillis(calendar.getTimeInMillis() / 1000 * 1000 - (finalWeightData.getTime() * 1000));
            }
            userRecord = new UserRecord();
            userRecord.setUserId(MyApp.mUser.getId());
            userRecord.setDataType(MyApp.mDevice.getDeviceType());
            userRecord.setSignDate(calendar.getTime());
            // When no running weight arrived, the weight is taken from this command, so the record
            // is not left without one.
            if (tempCountWeight == null) { //没有测量体重时 非常重要
                tempCountWeight = new CountWeight();
                tempCountWeight.setKgWeight(Float.valueOf(DivisionUtil.getWeightByDivision(finalWeightData.getDivision(), finalWeightData.getKgWeight())), true);
                Log.d(TAG, "onEvent: tempCountWeight" + tempCountWeight.getKgWeight());
            }
            userRecord.setWeight(tempCountWeight);
            BigDecimal bigDecimal = MyApp.mUser.CountBmi(Float.valueOf(DivisionUtil.getWeightByDivision(finalWeightData.getDivision(), finalWeightData.getKgWeight())) * 10);
            userRecord.setBmi(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
            // Cleared so the next weighing builds a new weight object instead of changing this
            // record's.
            tempCountWeight = null;
            // Fat is computed from impedance. When checkDeviation accepts the scale's own value,
            // compared with the computed fat times ten, that value divided by ten replaces it.
            float fat = NewCountMetricalData.CountFat(BioH, weight, sendUserInfo);
            if (NewCountMetricalData.checkDeviation(finalWeightData.getFat(), fat * 10))
                fat = finalWeightData.getFat() / 10F;


            float moisture = NewCountMetricalData.CountMoisture(BioH, weight, sendUserInfo);
            float muscle = NewCountMetricalData.CountMuscle(moisture, weight, sendUserInfo);
            // Protein is derived from the computed water, muscle and fat, so it follows the fat
            // chosen just above.
            float protein = NewCountMetricalData.CountProtein(String.valueOf(moisture), String.valueOf(muscle), fat + "");
            float bone = NewCountMetricalData.CountBone(String.valueOf(fat), sendUserInfo);
            int bmr = UserInfo.ScaleBMRWithGender(sendUserInfo.getSex(), Float.valueOf(weight), sendUserInfo.getCountHeight().getCmHeight(), sendUserInfo.getAge());
            int amr = UserInfo.ScaleAMRWithGender(sendUserInfo.getSex(), bmr);
            int visceralFat = NewCountMetricalData.CountVisceralFat(BioH, weight, sendUserInfo);
            int bodyAge = NewCountMetricalData.CountBodyAge(weight, sendUserInfo);

            int bodyScore = NewCountMetricalData.CountBodyScore(String.valueOf(fat), sendUserInfo);

            // Fat at or below 4 or at or above 75 keeps only a weight-only record. For a realtime
            // packet saveWeight builds it without inserting and the popup opens; whether it is
            // saved is decided there. A history packet keeps its own date and is queued.
            if ((fat <= 4 || fat >= 75)) {
                if ("00".equals(finalWeightData.getFlag())) {
                    saveWeight(userRecord.getWeight());

                    weightFail();
                }
            } else {
                // Values are stored times ten, in the tenths the display divides back. Fat 22.5 is
                // stored as 225, and 70.0 kg then gives lean mass 700 × (1 − 0.225) = 542.5,
                // rounded half up to 543.
                userRecord.setFatPercent(fat * 10);
                userRecord.setLbm(new BigDecimal(userRecord.getWeight().getKgWeight() * 10F * (1 - userRecord.getFatPercent() / 1000F)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                userRecord.setBonePercent(bone * 10);
                userRecord.setMoisturePercent(moisture * 10);
                userRecord.setMusclePercent(muscle * 10);
                userRecord.setProteinPercent(protein * 10);
                userRecord.setBmr(bmr);
                userRecord.setAmr(amr);
                userRecord.setVisceral(visceralFat * 10);
                userRecord.setBodyAge(bodyAge);
                userRecord.setHealthGrade(bodyScore);
            }
            if ("00".equals(finalWeightData.getFlag())) { //实时包
                if (userRecord != null) {
                    float Fat = userRecord.getFatPercent();    //体脂率
                    float fatFloat = Fat / 10F;

                    // A record that kept no fat, such as the one saveWeight built above, also
                    // lands here. A live out-of-range result therefore calls saveWeight and
                    // weightFail again and returns before any insert.
                    if (fatFloat >= 75 || fatFloat <= 4) {
                        // Kept for saveBorderData, which passes it to refreshUI if the user
                        // confirms the value.
                        TempuserInfo = sendUserInfo;
                        saveWeight(userRecord.getWeight());
                        weightFail();
                        return;
                    }
                    fatNum.setText(Fat == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", fatFloat) + "%"));
                    setPointImage(fatExpLayout, fatRange.setPointNum(fatFloat));

                    float Moisture = userRecord.getMoisturePercent();  //含水率
                    moistureNum.setText(Moisture == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", Moisture / 10F) + "%"));
                    setPointImage(moistureExpLayout, moistureRange.setPointNum(Moisture / 10F));

                    float Protein = userRecord.getProteinPercent(); //蛋白质
                    proteinNum.setText(Protein == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", Protein / 10F) + "%"));

                    int recordBodyAge = userRecord.getBodyAge();
                    this.bodyAge.setText(recordBodyAge == 0 ? "- -" : (String.valueOf(recordBodyAge)));
                    int recordHealthGrade = userRecord.getHealthGrade();
                    this.healthGrade.setText(recordHealthGrade == 0 ? "- -" : (String.valueOf(recordHealthGrade)));

                    float Muscle = userRecord.getMusclePercent();
                    muscleNum.setText(Muscle == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", Muscle / 10F) + "%"));
                    setPointImage(muscleExpLayout, muscleRange.setPointNum(Muscle / 10F));

                    float Bone = userRecord.getBonePercent();
                    boneNum.setText(Bone == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", Bone / 10F) + "%"));

                    int Bmr = userRecord.getBmr();
                    bmrNum.setText(Bmr == 0 ? "- -" : (Bmr + "KCAL"));
                    int Amr = userRecord.getAmr();
                    amrNum.setText(Amr == 0 ? "- -" : (Amr + "KCAL"));

                    userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                    userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                    userRecord.setName(MyApp.mUser.getName());
                    userRecord.setSex(MyApp.mUser.getSex());

                    // The live record is inserted, the user's current weight updated and
                    // ACTION_SAVE_RECORD sent with the weight; userRecord is then cleared.
                    userRecordDAO.insert(activity, userRecord);
                    sendUserInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
                    userInfoDAO.update(activity, sendUserInfo);
                    Bundle bundle = new Bundle();
                    bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                    BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                    userRecord = null;


                }
            } else {  //历史包
                // The history weight is always rebuilt from this command, replacing any running
                // weight set on the record earlier.
                tempCountWeight = new CountWeight();
                tempCountWeight.setKgWeight(Float.valueOf(DivisionUtil.getWeightByDivision(finalWeightData.getDivision(), finalWeightData.getKgWeight())), true);
                userRecord.setWeight(tempCountWeight);
                Log.d(TAG, "tempCountWeight: " + tempCountWeight.getKgWeight());
                tempCountWeight = null;
                // Queued until the ff command merges it through sycDB.
                sysRecords.add(userRecord);
                userRecord = null;
            }
        }
    }

    /**
     * Runs when the user confirms an out-of-range value. It needs userRecord and TempuserInfo set,
     * and both popup paths set them before returning.
     */
    private void saveBorderData() {
        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
        userRecord.setName(MyApp.mUser.getName());
        userRecord.setSex(MyApp.mUser.getSex());
        refreshUI(TempuserInfo);
        userRecord = null;
        TempuserInfo = null;

    }

    /**
     * Handles a reading delivered as a BroadCastEvent, and each reading updates the dial. A stable
     * reading arms the 8-second weight-only save. A stable reading with impedance instead computes
     * the body values and saves at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(BroadCastEvent broadCastEvent) {
        weighingSign.setText(getString(R.string.pleaseWeigh));
        BroadCastDataBean beanCommon = (BroadCastDataBean) broadCastEvent.obj;
        Log.d(TAG, "onBroadCast: " + new Gson().toJson(beanCommon));
        if (isForbid) //判断是否弹窗了
            return;
        if (tempCountWeight == null)
            tempCountWeight = new CountWeight();
        int division = beanCommon.getDivision();
        int wei = beanCommon.getWeight();
        // An overloaded reading only sets the over flag; nothing else is updated.
        if (wei >= 65535) {
            progressBar.setOver(true);
            return;
        } else {
            progressBar.setOver(false);
        }


        // With division 0 the raw value is divided by ten in integer arithmetic, so 705 becomes
        // 70; any other division passes it unchanged.
        int weight = division == 0 ? wei / 10 : wei;
        MyApp.division = division;
        tempCountWeight.setKgWeight(Float.valueOf(DivisionUtil.getWeightByDivision(division, weight)), true);
        // The unit is taken directly, without the shift the command 80 path applies.
        MyApp.selectWeightUnit = beanCommon.getUnit();
        BigDecimal bigDecimal = MyApp.mUser.CountBmi(tempCountWeight.getKgWeight() * 10);


        clearUI();
        progressBar.setWeight(new BigDecimal(tempCountWeight.getKgWeight()), new BigDecimal(tempCountWeight.getLbWeight()), bigDecimal);
        if (tempCountWeight.getKgWeight() == 0f) {
            weighingSign.setText(getString(R.string.pleaseWeigh));
        } else {
            weighingSign.setText("BMI:" + bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + " " + progressBar.getTip());
        }

        progressBar.setUnitType(MyApp.selectWeightUnit);

        if (mHandler != null) {
            mHandler.removeCallbacks(timeOutRunnable);
            if (beanCommon.isStable()) { //当检测到体重不再变化后8秒保存
                mHandler.postDelayed(timeOutRunnable, 8000);
                Log.d(TAG, "timeOutRunnable: 保存");
            }
        }

        // Only a stable reading with positive impedance goes on to the body calculation.
        if (!beanCommon.isStable() || beanCommon.getZuKang() <= 0)
            return;

        // 有阻抗时不再等待定时保存
        if (mHandler != null) {
            mHandler.removeCallbacks(timeOutRunnable);
        }

        // 人体成分
        String BioH = new BigDecimal(beanCommon.getZuKang()).toString();
        // The weight goes to the calculators as the text of the kilogram float.
        String weight_str = "" + tempCountWeight.getKgWeight();
        UserInfo userInfo = MyApp.mUser;
        float fat = NewCountMetricalData.CountFat(BioH, weight_str, userInfo);
        float moisture = NewCountMetricalData.CountMoisture(BioH, weight_str, userInfo);
        float muscle = NewCountMetricalData.CountMuscle(moisture, weight_str, userInfo);
        float protein = NewCountMetricalData.CountProtein(String.valueOf(moisture), String.valueOf(muscle), fat + "");
        float bone = NewCountMetricalData.CountBone(String.valueOf(fat), userInfo);

        int bmr = UserInfo.ScaleBMRWithGender(userInfo.getSex(), Float.valueOf(weight_str), userInfo.getCountHeight().getCmHeight(), userInfo.getAge());

        int amr = UserInfo.ScaleAMRWithGender(userInfo.getSex(), bmr);

        int visceralFat = NewCountMetricalData.CountVisceralFat(BioH, weight_str, userInfo);

        int bodyAge = NewCountMetricalData.CountBodyAge(weight_str, userInfo);

        int bodyScore = NewCountMetricalData.CountBodyScore(String.valueOf(fat), userInfo);
        // Built only from the user, impedance and weight for FatInterceptor to judge.
        NewCountMetricalData newCountMetricalData = new NewCountMetricalData(userInfo, BioH, weight_str, null, null, null, null, null, null, null, null);
        Log.d(TAG, "onBroadCast111111111111111111: " + fat + "");
        // Out-of-range fat holds the full record for the popup instead of saving it.
        if ((fat <= 4 || fat >= 75)) {
            TempuserInfo = userInfo;
            SaveSetFatData(fat, bone, moisture, muscle, protein, bmr, amr, visceralFat, bodyAge, bodyScore, tempCountWeight);
            weightFail();
            return;
        }

        fatInterceptor = FatInterceptor.getInstance(activity, userInfo, newCountMetricalData);
        int result = fatInterceptor.getResult();
        // Results 1, 3 and 4 take the interceptor's end values, and any other result keeps the
        // values computed here. refreshUI then inserts either one.
        if (result == 1 || result == 3 || result == 4) {
            saveBroadcastData(tempCountWeight);
        } else {
            SaveSetFatData(fat, bone, moisture, muscle, protein, bmr, amr, visceralFat, bodyAge, bodyScore, tempCountWeight);
        }
        refreshUI(userInfo); //保存记录
    }

    /**
     * Stores the interceptor's end values with the current tempCountWeight field; fatInterceptor
     * must be set first.
     */
    public void saveBroadcastData(CountWeight countWeight) {
        doSaveBroadcastData(fatInterceptor.getEndMetricalData(), tempCountWeight);
    }

    private void doSaveBroadcastData(NewCountMetricalData newCountMetricalData, CountWeight tempCountWeight) {
        SaveSetFatData(newCountMetricalData.getFat(), newCountMetricalData.getBone(), newCountMetricalData.getMoisture(), newCountMetricalData.getMuscle(), newCountMetricalData.getProtein(), newCountMetricalData.getBmr(), newCountMetricalData.getAmr(), newCountMetricalData.getVisceralFat(), newCountMetricalData.getBodyAge(), newCountMetricalData.getBodyScore(), tempCountWeight);
    }

    /**
     * Builds, without inserting, a record stamped now with the given values scaled to tenths and
     * visceral fat times ten. refreshUI or saveBorderData stores it.
     */
    private void SaveSetFatData(float fat, float bone, float moisture, float muscle, float protein, int bmr, int amr, int visceralFat, int bodyAge, int bodyScore, CountWeight tempCountWeight) {
        userRecord = new UserRecord();
        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
        userRecord.setName(MyApp.mUser.getName());
        userRecord.setSex(MyApp.mUser.getSex());
        userRecord.setWeight(tempCountWeight);
        userRecord.setUserId(MyApp.mUser.getId());
        userRecord.setDataType(MyApp.mDevice.getDeviceType());
        userRecord.setSignDate(Calendar.getInstance().getTime());
        userRecord.setBmi(MyApp.mUser.CountBmi(tempCountWeight.getKgWeight() * 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
        userRecord.setFatPercent(fat * 10);
        userRecord.setLbm(new BigDecimal(userRecord.getWeight().getKgWeight() * 10F * (1 - userRecord.getFatPercent() / 1000F)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        userRecord.setBonePercent(bone * 10);
        userRecord.setMoisturePercent(moisture * 10);
        userRecord.setMusclePercent(muscle * 10);
        userRecord.setProteinPercent(protein * 10);
        userRecord.setBmr(bmr);
        userRecord.setAmr(amr);
        userRecord.setVisceral(visceralFat * 10);
        userRecord.setBodyAge(bodyAge);
        userRecord.setHealthGrade(bodyScore);
    }


    /**
     * Shows userRecord, inserts it, sets the user's current weight and sends ACTION_SAVE_RECORD.
     * userRecord must not be null on entry, and it is null afterwards.
     */
    private void refreshUI(UserInfo userInfo) {
        //记录保存到数据库
        Log.d(TAG, "onBroadCast: " + new Gson().toJson(userRecord));
        float fat = userRecord.getFatPercent();
        fatNum.setText(fat == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", fat / 10F) + "%"));
        float fatFloat = fat / 10F;
        if (fatFloat >= 75 || fatFloat <= 4) { //正常4-74.9 不正常小于4大于75
            fatNum.setTextColor(Color.rgb(255, 0, 0));
        } else {
            fatNum.setTextColor(Color.rgb(0, 0, 0));
        }
        // Pointer codes come from the same RangeView calls as in reportView.
        setPointImage(fatExpLayout, fatRange.setPointNum(fat / 10F));
        float moisture = userRecord.getMoisturePercent();  //含水率
        moistureNum.setText(moisture == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", moisture / 10F) + "%"));
        setPointImage(moistureExpLayout, moistureRange.setPointNum(moisture / 10F));
        float protein = userRecord.getProteinPercent(); //蛋白质
        proteinNum.setText(protein == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", protein / 10F) + "%"));
        int bodyAge = userRecord.getBodyAge();
        this.bodyAge.setText(bodyAge == 0 ? "- -" : (String.valueOf(bodyAge)));
        int healthGrade = userRecord.getHealthGrade();
        this.healthGrade.setText(healthGrade == 0 ? "- -" : (String.valueOf(healthGrade)));
        float Muscle = userRecord.getMusclePercent();
        muscleNum.setText(Muscle == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", Muscle / 10F) + "%"));
        setPointImage(muscleExpLayout, muscleRange.setPointNum(Muscle / 10F));
        float Bone = userRecord.getBonePercent();
        boneNum.setText(Bone == 0 ? "- -" : (String.format(Locale.ENGLISH, "%.1f", Bone / 10F) + "%"));
        int Bmr = userRecord.getBmr();
        bmrNum.setText(Bmr == 0 ? "- -" : (Bmr + "KCAL"));
        int Amr = userRecord.getAmr();
        amrNum.setText(Amr == 0 ? "- -" : (Amr + "KCAL"));
        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
        userRecord.setName(MyApp.mUser.getName());
        userRecord.setSex(MyApp.mUser.getSex());
        userRecordDAO.insert(activity, userRecord);
        userInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
        userInfoDAO.update(activity, userInfo);
        Bundle bundle = new Bundle();
        bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
        userRecord = null;
    }

    /**
     * Builds a weight-only record stamped now. It inserts nothing, so a caller must pass it to
     * refreshUI or hold it for the popup. A missing device leaves its data type unset.
     */
    private void saveWeight(CountWeight countWeight) {
        userRecord = new UserRecord();
        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
        userRecord.setName(MyApp.mUser.getName());
        userRecord.setSex(MyApp.mUser.getSex());
        userRecord.setWeight(countWeight);
        userRecord.setUserId(MyApp.mUser.getId());
        if (MyApp.mDevice != null)
            userRecord.setDataType(MyApp.mDevice.getDeviceType());
        userRecord.setSignDate(Calendar.getInstance().getTime());
        userRecord.setBmi(MyApp.mUser.CountBmi(countWeight.getKgWeight() * 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed this
     * object.
     */
    private Handler mHandler = new Handler();
    /**
     * Saves the running weight alone after a stable reading. fatNum is null before the views
     * exist, and then nothing is saved.
     */
    private Runnable timeOutRunnable = () -> {
        if (tempCountWeight != null && fatNum != null) {
            saveWeight(tempCountWeight);
            Log.d(TAG, "run: timeOutRunnable:保存完毕");
            UserInfo userInfo = MyApp.mUser;
            refreshUI(userInfo); //保存记录
        }
    };

    /**
     * Blocks updates even when the popup cannot be shown, for example without an activity. In this
     * class only the popup's handlers clear the flag.
     */
    private void weightFail() {
        isForbid = true;
        Log.e("ScaleCoreUtils", "weightFail: popFailWeightView");
        if (getActivity() != null && popFailWeightView != null && !popFailWeightView.isShowing()) {
            popFailWeightView.showPopupWindow();
        }
    }

    /**
     * Requires onCreateView to have run, since it searches the inflated layout.
     */
    @Override
    public View shareView() {
        return tabHomeLayout.findViewById(R.id.ll_layout);
    }


}
