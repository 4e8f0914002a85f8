/*
 * Shows the current user's latest weight and BMI on a home tab and saves readings that come from
 * the connected Bluetooth device. When the view is built it loads the stored record nearest to now
 * for the current user and device type. After that, broadcasts refresh it when the unit, the user
 * or the device list changes. Live frames arrive in two ways: as dash-separated hex strings in the
 * data-available broadcast, handled by displayData, or as Command objects over EventBus, handled
 * by onEvent. Both fill the shared countWeight and the pending userRecord, then redraw through
 * TargetView. A later user-info broadcast stores that record unless its kilogram value equals
 * MyApp.temp_weight, which a disconnect resets.
 */
package com.drarebex.health.fragment.WeightFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarebex.health.R;
import com.drarebex.health.ble.command.Command;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.event.FatCloudEvent;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.AppsLocalConfig;
import com.drarebex.health.relative.PopupWindow_SelectDevice;
import com.drarebex.health.relative.SSWeightView;
import com.drarebex.health.service.BroadCast;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes the current user, device, unit and last saved weight from MyApp statics, so changes made
 * elsewhere show here only after one of the broadcasts below triggers a refresh.
 */
public class WeightTabHomeFragment extends BaseFragment {

    private static final String TAG = "WeightTabHomeFragment";

    /**
     * Latest live reading, built by displayData or onEvent; the user-info broadcast copies it into
     * the record it saves, and it stays null until the first frame arrives.
     */
    private CountWeight countWeight;
    private View tabHomeLayout;
    private TextView deviceName;
    private TextView bmiReport;
    private TextView weighingSign;
    private TextView tvGoal;

    private PopupWindow_SelectDevice popDeviceSelect;
    private SSWeightView progressBar;
    // init
    private User_InfoDAO userInfoDAO;
    private User_RecordDAO userRecordDAO;
    private Activity activity;
    /**
     * Pending record that live frames fill in. A fresh one replaces it on each user-info
     * broadcast, and it is set to null once saved, so frames after a save update only the display
     * until the next such broadcast.
     */
    private UserRecord userRecord = new UserRecord();
    /**
     * Both hold -1 until displayData accepts a frame, then hold its kilogram and pound values
     * rounded to one decimal.
     */
    private float tempKgWeight = -1f;
    private float tempLbWeight = -1f;
    /**
     * True after a user-info broadcast found the record full, false otherwise; each frame accepted
     * by displayData clears it.
     */
    private boolean isSaved = false;

    /**
     * BMI of the latest reading, written by displayData and by the user-info branch of the
     * receiver.
     */
    private BigDecimal bmi;

    /**
     * The data access objects are fetched at construction, so they exist before any view or
     * broadcast needs them.
     */
    public WeightTabHomeFragment() {
        userInfoDAO = DAOFactory.getUserInfoDAOInstance();
        userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabHomeLayout = inflater.inflate(R.layout.layout_weight_tab_home_inland, container, false);

        activity = getActivity();

        // The device picker is anchored to the root view; the device-list broadcast asks it to
        // refresh its entries.
        popDeviceSelect = new PopupWindow_SelectDevice(tabHomeLayout);

        init();

        // 更新UI
        reportView();

        // onDestroyView unregisters this subscriber, so each newly built view registers exactly
        // once.
        EventBus.getDefault().register(this);

        return tabHomeLayout;
    }

    /**
     * Upper bounds of the first three BMI bands that TargetView uses; a BMI at or above the third
     * bound falls into the fourth band.
     */
    private float bmiRange_1, bmiRange_2, bmiRange_3;

    private void init() {

        // 根据当前语言判断显示什么样的范围
        String language = getResources().getConfiguration().locale.getLanguage();
        // A "zh" locale gives bands split at 18.5, 24 and 28, and any other language uses 18.5, 25
        // and 30. So a BMI of 24.5 lands in band 3 under Chinese and band 2 elsewhere.
        if (language.equals("zh")) {
            bmiRange_1 = 18.5f;
            bmiRange_2 = 24f;
            bmiRange_3 = 28f;
        } else {
            bmiRange_1 = 18.5f;
            bmiRange_2 = 25f;
            bmiRange_3 = 30f;
        }


        progressBar = (SSWeightView) tabHomeLayout.findViewById(R.id.progressBar);
        weighingSign = (TextView) tabHomeLayout.findViewById(R.id.weighingSign);
        bmiReport = (TextView) tabHomeLayout.findViewById(R.id.bmiReport);
        deviceName = (TextView) tabHomeLayout.findViewById(R.id.deviceName);
        tvGoal = (TextView) tabHomeLayout.findViewById(R.id.tvGoal);

        // The gauge needs the unit before any weight is set so it draws in kilograms or pounds
        // from the start.
        progressBar.setUnitType(MyApp.selectWeightUnit);

        // Icons beside the device name are bounded to 22 dp square, converted to pixels for this
        // screen.
        int width = DensityUtil.dip2px(activity, 22f);
        int height = DensityUtil.dip2px(activity, 22f);

        tvGoal.setText(MyApp.getTargetUnitData());
        progressBar.setIsDisplayTarget(false);
        deviceName.setText(MyApp.mDevice == null ? "" : MyApp.mDevice.getDeviceName());
        if (MyApp.mDevice != null) {
            // Device types 1, 5, 6 and any unlisted type share the first icon, types 2 and 3 share
            // the second, and type 4 gets the third; with no device, no icon is set and the name
            // is empty.
            switch (MyApp.mDevice.getDeviceType()) {
                case 1:
                case 5:
                case 6:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1), 0, 0, width, height), null, null, null);
                    break;
                case 2:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2), 0, 0, width, height), null, null, null);
                    break;
                case 3:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2), 0, 0, width, height), null, null, null);
                    break;
                case 4:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan3), 0, 0, width, height), null, null, null);
                    break;
                default:
                    deviceName.setCompoundDrawables(BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1), 0, 0, width, height), null, null, null);
                    break;
            }
        }
        deviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.deviceName:
                        popDeviceSelect.show();
                        break;
                }

            }
        });
    }

    /**
     * 如果接收不到蓝牙广播，查询历史数据。
     */
    private void reportView() {
        UserRecord record = null;
        Date date = Calendar.getInstance().getTime();
        try {
            // Any exception from the lookup, including a missing user or device, is printed and
            // handled the same as "no record", which falls through to the empty screen.
            record = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored weight of exactly 0 kg shows the weighing prompt instead of the BMI report, the
        // same rule the live handlers apply to a zero reading.
        if (record != null) {
            progressBar.setWeight(new BigDecimal(record.getWeight().getKgWeight()), new BigDecimal(record.getWeight().getLbWeight()), new BigDecimal(record.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            if (record.getWeight().getKgWeight() == 0) {
                weighingSign.setVisibility(View.VISIBLE);
                bmiReport.setVisibility(View.GONE);
            } else {
                weighingSign.setVisibility(View.GONE);
                bmiReport.setVisibility(View.VISIBLE);
                // Weights are rounded half-up to one decimal before comparison, so TargetView
                // compares kilograms at the same precision as the target.
                float curKg = new BigDecimal(record.getWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                float curLb = new BigDecimal(record.getWeight().getLbWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                float targetKg = new BigDecimal(MyApp.mUser.getTargetWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                float missKg = new BigDecimal(curKg - targetKg).abs().setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                TargetView(curKg, curLb, targetKg, new BigDecimal(record.getBmi()));
            }
        } else {
            // With no record, the prompt text is set here, and clearUI zeroes the gauge and hides
            // the report.
            progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            weighingSign.setText(R.string.pleaseWeigh2);
            clearUI();
        }
    }

    /**
     * Resets the gauge to zero and shows the prompt. TargetView(0, 0, 0, 0) still runs: equal
     * weights pick the reach-target text and BMI 0 picks band 1, but the report stays hidden.
     */
    private void clearUI() {
        progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
        weighingSign.setVisibility(View.VISIBLE);
        bmiReport.setVisibility(View.GONE);
        TargetView(0, 0, 0, new BigDecimal(0));
    }

    /**
     * Builds the report line from a BMI band phrase followed by a target phrase. Above target and
     * below target both include the target and the difference from MyApp.getTargetDiffWeight; an
     * exact match includes the user's sex instead.
     */
    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
    private void TargetView(float curKg, float curLb, float targetKg, BigDecimal bmi) {
        String target;
        if (curKg > targetKg) {
            // Locale.ENGLISH keeps numbers formatted with a dot decimal separator, whatever the
            // device language.
            target = String.format(Locale.ENGLISH, getString(R.string.overTarget), MyApp.getTargetUnitData(), MyApp.getTargetDiffWeight(new BigDecimal(curKg), new BigDecimal(curLb), MyApp.division));
        } else if (curKg == targetKg) {
            target = String.format(Locale.ENGLISH, getString(R.string.reachTarget), MyApp.mUser.getSex());
        } else {
            target = String.format(Locale.ENGLISH, getString(R.string.unreachTarget), MyApp.getTargetUnitData(), MyApp.getTargetDiffWeight(new BigDecimal(curKg), new BigDecimal(curLb), MyApp.division));
        }
        // Bands are checked in order; for example, BMI 26 with bounds 18.5/25/30 fails the first
        // two tests and matches band 3, while BMI 31 reaches band 4.
        if (bmi.floatValue() < bmiRange_1) {
            bmiReport.setText(getString(R.string.bmiRange1) + target);
        } else if (bmi.floatValue() < bmiRange_2 && bmi.floatValue() >= bmiRange_1) {
            bmiReport.setText(getString(R.string.bmiRange2) + target);
        } else if (bmi.floatValue() < bmiRange_3 && bmi.floatValue() >= bmiRange_2) {
            bmiReport.setText(getString(R.string.bmiRange3) + target);
        } else {
            bmiReport.setText(getString(R.string.bmiRange4) + target);
        }
    }

    /**
     * 处理蓝牙连接
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        // Dispatches on the action; every action added in makeGattUpdateIntentFilter has a branch
        // here, and the data-notify one is deliberately left empty.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                // 更新设备数量
                popDeviceSelect.notiChange();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // 单位切换
                progressBar.setUnitType(MyApp.selectWeightUnit);
                // Reloading history redraws the gauge and report in the new unit, and the goal
                // label is refreshed after it with the same unit.
                reportView();
                tvGoal.setText(MyApp.getTargetUnitData());
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                // 用户切换
                progressBar.invalidate();
                // invalidate forces the gauge to redraw before the new user's history is loaded.
                reportView();
                tvGoal.setText(MyApp.getTargetUnitData());
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // 选择当前用户
                progressBar.invalidate();
                // 未连接时才刷新历史数据
                if (MyApp.mBluetoothLeService.mConnectionState != BluetoothProfile.STATE_CONNECTED) {
                    reportView();
                }
                tvGoal.setText(MyApp.getTargetUnitData());
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {
                // 不处理
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                // 获取数据
                displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO".equals(action)) {

                // A fresh record is stamped with the current user, device type and time, and takes
                // the latest live reading.
                userRecord = new UserRecord();
                userRecord.setUserId(MyApp.mUser.getId());
                userRecord.setDataType(MyApp.mDevice.getDeviceType());
                userRecord.setSignDate(Calendar.getInstance().getTime());
                userRecord.setWeight(countWeight);
                // The BMI is worked out from countWeight, so until a reading has arrived the
                // record keeps no BMI.
                if(countWeight!=null){
                    bmi = MyApp.mUser
                            .CountBmi(countWeight.getKgWeight() * 10);
                    userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                }
                if (userRecord != null && userRecord.isScaleFull()) {
                    // Saves only when the kilogram value differs from the last saved one. For
                    // example, two broadcasts after the same 70.0 kg reading store one row, until
                    // a disconnect or an "A0" frame resets temp_weight to -100.
                    if(userRecord.getWeight().getKgWeight() != MyApp.temp_weight) {
                        MyApp.temp_weight = userRecord.getWeight().getKgWeight();
                        // Profile fields are copied from the current user onto the record so the
                        // saved row keeps the user's details as they were at weighing time.
                        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                        userRecord.setName(MyApp.mUser.getName());
                        userRecord.setSex(MyApp.mUser.getSex());
                        userRecordDAO.insert(activity, userRecord);

                        UserInfo user = MyApp.mUser;
                        // The user's current weight is updated both in the in-memory user and in
                        // the database, so other screens read the new value.
                        user.setCurrentWeight(userRecord.getWeight().getKgWeight()); // 保存到缓存
                        userInfoDAO.update(activity, user); // 保存到数据库

                        Bundle bundle = new Bundle();
                        bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                        // The save broadcast carries the kilogram value as a string under
                        // "weight".
                        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);

                        // Clearing the record stops later frames from changing a row that is
                        // already stored.
                        userRecord = null;
                    }
                    isSaved = true;
                } else {
                    isSaved = false;
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SAVE_DISCONNECT_IB_DATA".equals(action)) {
                Log.i("ib体重", "ACTION_SAVE_DISCONNECT_IB_DATA");
                Bundle bundle = intent.getBundleExtra("Bundle");
                // The record arrives serialized in a bundle under "userIB"; it is saved without
                // the temp_weight check, then the same user update and save broadcast follow.
                UserRecord data = (UserRecord) bundle.getSerializable("userIB");
                if (data != null && data.isScaleFull()) {
                    userRecordDAO.insert(activity, data);

                    UserInfo user = MyApp.mUser;
                    user.setCurrentWeight(data.getWeight().getKgWeight()); // 保存到缓存
                    userInfoDAO.update(activity, user); // 保存到数据库

                    bundle = new Bundle();
                    bundle.putString("weight", String.valueOf(data.getWeight().getKgWeight()));
                    BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh2));
                // -100 cannot equal a real reading, so the first reading after reconnecting is
                // always saved.
                MyApp.temp_weight = -100;
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must declare whether it is exported; not exported
            // means broadcasts from other apps are not delivered to it.
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    /**
     * Lists the ten actions the receiver handles; an action missing here never reaches onReceive
     * even though a branch for it exists.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SAVE_DISCONNECT_IB_DATA");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }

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
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The receiver registered on the activity in onActivityCreated is removed here, at the end of
     * the fragment's life rather than with its view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销广播
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Returns the inflated root, which is null until onCreateView has run.
     */
    public View getTabHomeLayout() {
        return tabHomeLayout;
    }

    /**
     * 获取数据
     *
     * @param data
     */
    private void displayData(String data) {
        // Frames are ignored while no device is selected, because the device type decides whether
        // the frame layout below applies.
        if (MyApp.mDevice == null) {
            return;
        }
        if (data != null) {
            // A frame needs at least eight dash-separated fields to reach indexes 0 to 6.
            String[] splitString = data.split("-");
            Log.d(TAG, "displayData: " + data);
            if (splitString.length > 7) {

                int type = MyApp.mDevice.getDeviceType();
                // Accepted only for device types 1, 5 and 6 with field 0 "FF". Fields 1 and 6 pass
                // when they appear inside "A5-AA" or "A0-AA", such as "A5" or "AA" for field 1 and
                // "A0" or "AA" for field 6.
                if ((type == 1
                        || type == 5
                        || type == 6)
                        && "A5-AA".contains(splitString[1]) && splitString[0].equals("FF") && "A0-AA".contains(splitString[6])) {

                    isSaved = false;
                    // A new reading object replaces the old one, so the user-info broadcast always
                    // copies the most recent frame.
                    countWeight = new CountWeight();

                    if ("A0".equalsIgnoreCase(splitString[6])) {
                        MyApp.temp_weight = -100;
                    }

                    // Fields 2 and 3 form a big-endian tenths-of-kilogram value. For example, "02"
                    // and "BC" give 0x02BC = 700, which is 70.0 kg; fields 4 and 5 "06" "0E" give
                    // 1550, which is 155.0 lb.
                    String hex = splitString[2] + splitString[3];
                    int value = Integer.valueOf(hex, 16);
                    BigDecimal val = new BigDecimal(value);
                    tempKgWeight = val.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                    countWeight.setKgWeight(val.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);

                    String hex2 = splitString[4] + splitString[5];
                    int value2 = Integer.valueOf(hex2, 16);

                    BigDecimal val2 = new BigDecimal(value2);
                    tempLbWeight = val2.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                    countWeight.setLbWeight(val2.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());
                    // 更新数据到缓存
                    if (userRecord != null) {
                        userRecord.setWeight(countWeight);
                    }
                    // CountBmi gets the raw tenths value (700 for 70.0 kg), matching the
                    // multiply-by-10 used by the other callers.
                    bmi = MyApp.mUser
                            .CountBmi(val.floatValue());
                    if (userRecord != null) {
                        userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                    }

                    progressBar.setWeight(val.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), val2.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), bmi);
                    progressBar.setUnitType(MyApp.selectWeightUnit);

                    // A raw zero means nothing is on the device, so the prompt shows instead of
                    // the report.
                    if (val.intValue() == 0) {
                        weighingSign.setVisibility(View.VISIBLE);
                        bmiReport.setVisibility(View.GONE);
                    } else {
                        // INVISIBLE rather than GONE keeps the prompt's space, so the layout does
                        // not shift while live values arrive.
                        weighingSign.setVisibility(View.INVISIBLE);
                        bmiReport.setVisibility(View.VISIBLE);
                        float curKg = new BigDecimal(countWeight.getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        float curLb = new BigDecimal(countWeight.getLbWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        float targetKg = new BigDecimal(MyApp.mUser.getTargetWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        TargetView(curKg, curLb, targetKg, bmi);
                    }

                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FatCloudEvent msg) {
        // The service posts the whole frame as a Command; it is read here in the dash-separated
        // hex form of ACTION_DATA_AVAILABLE.
        String data = ((Command) msg.obj).getComStr().toUpperCase().replaceAll("(..)", "$1-");
        if (data != null) {
            // The regex puts a dash after every two characters, so "AB0380" becomes "AB-03-80-"
            // and split drops the trailing empty piece, giving one field per byte.
            String[] splitString = data.split("-");

            // Only frames with field 5 "03" and field 6 "80" are handled; every other frame is
            // ignored.
            switch (splitString[5]) {
                case "03":
                    switch (splitString[6]) {
                        case "80":
                            // At least 13 fields are required even though only fields 7 to 10 are
                            // read here.
                            if (splitString.length < 13) {
                                return;
                            }
                            int kgValue = Integer.valueOf(splitString[7] + splitString[8], 16);
                            int lbValue = Integer.valueOf(splitString[9] + splitString[10], 16);
                            // Values are tenths of a kilogram, so 3000 (300.0 kg) is still
                            // accepted and 3001 is dropped before any state changes.
                            if(kgValue>3000){  // 超过300kg的数据过滤掉
                                return;
                            }
                            countWeight = new CountWeight();

                            // Raw tenths are divided by 10 and rounded half-up to one decimal, so
                            // 705 gives 70.5; zero is stored as 0 directly.
                            countWeight.setKgWeight(kgValue == 0 ? 0 : new BigDecimal(kgValue / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                            countWeight.setLbWeight(lbValue == 0 ? 0 : new BigDecimal(lbValue / 10f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                            if (kgValue == 0) {
                                weighingSign.setVisibility(View.VISIBLE);
                                bmiReport.setVisibility(View.GONE);
                            } else {
                                weighingSign.setVisibility(View.INVISIBLE);
                                bmiReport.setVisibility(View.VISIBLE);
                            }
                            // Reads the stored setting "NearWeight3" and passes it with the new
                            // weight to queryByNearWeight.
                            int nearWeight3 = (Integer) AppsLocalConfig.readConfig(activity, "sp", "NearWeight3", 2, 1);

                            List<UserInfo> userInfos = userInfoDAO.queryByNearWeight(activity, countWeight.getKgWeight(), nearWeight3);
                            // The current user is switched only when exactly one stored user
                            // matches; zero or several matches keep the current user.
                            if (userInfos.size() == 1) {
                                MyApp.setmUser(userInfos.get(0));
                            }

                            // This local shadows the field bmi, which ACTION_SEED_USERINFO
                            // works out again from countWeight.
                            BigDecimal bmi = MyApp.mUser
                                    .CountBmi(countWeight.getKgWeight() * 10);
                            // 更新数据到缓存
                            if (userRecord != null) {
                                // The pending record, when present, takes this reading and its
                                // BMI; after a save it is null and only the display changes.
                                userRecord.setWeight(countWeight);
                                userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                                Log.e(TAG, new Gson().toJson(userInfos));
                            }
                            // The gauge gets the same rounded kilogram and pound values, and then
                            // the unit, before TargetView writes the report.
                            progressBar.setWeight(new BigDecimal(kgValue / 10f).setScale(1, BigDecimal.ROUND_HALF_UP), new BigDecimal(lbValue / 10f).setScale(1, BigDecimal.ROUND_HALF_UP), bmi);
                            progressBar.setUnitType(MyApp.selectWeightUnit);
                            float curKg = new BigDecimal(countWeight.getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            float curLb = new BigDecimal(countWeight.getLbWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            float targetKg = new BigDecimal(MyApp.mUser.getTargetWeight().getKgWeight()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                            TargetView(curKg, curLb, targetKg, bmi);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public View shareView() {
        // Returns the ll_layout part of the tab rather than the whole root; it is looked up on
        // each call.
        return tabHomeLayout.findViewById(R.id.ll_layout);
    }

}
