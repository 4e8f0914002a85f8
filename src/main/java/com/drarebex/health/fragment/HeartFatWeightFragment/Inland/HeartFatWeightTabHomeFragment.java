/*
 * Shows the current user's latest body-composition reading for the selected device on a home tab
 * and parses live scale frames that arrive by broadcast. onCreateView inflates the layout, init()
 * binds views and icons, and reportView() fills them from the stored record nearest to now.
 * mGattUpdateReceiver is registered in onActivityCreated and unregistered in onDestroy. A
 * SEED_USERINFO broadcast starts a new userRecord, DATA_AVAILABLE frames fill it through
 * displayData, and once it reports itself full it is shown, saved and cleared. Shared state lives
 * in MyApp static fields: mUser, mDevice, selectWeightUnit and temp_weight.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Inland;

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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.PopupWindow_SelectDevice;
import com.drarebex.health.relative.RangeView;
import com.drarebex.health.relative.RoundView;
import com.drarebex.health.service.BroadCast;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;

public class HeartFatWeightTabHomeFragment extends BaseFragment {

    /**
     * Set in onCreateView; the listeners, the receiver registration in onActivityCreated and the
     * unregistration in onDestroy all depend on it being assigned first.
     */
    private Activity activity;
    private static final String TAG = "HeartFatWeightTabHomeFragment";
    private View tabHomeLayout;
    private RoundView progressBar;
    private ExpandableLayout fatExpLayout, moistureExpLayout;//定义展开View
    /**
     * Record being assembled from live frames: null until a SEED_USERINFO broadcast arrives, and
     * reset to null after saving. While it is null, frames still update the weight display but
     * store nothing.
     */
    private UserRecord userRecord = null;
    private TextView weighingSign, heartNum, fatNum, moistureNum, muscleNum, boneNum, bmrNum, deviceName;//定义本页的各项数值
    private RangeView fatRange, moistureRange;//定义展开后各自的动画View
    private PopupWindow_SelectDevice popDeviceSelect;//定义切换设备的悬浮窗口
    private User_InfoDAO userInfoDAO = DAOFactory.getUserInfoDAOInstance();//定义用户信息操作数据库类
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();//定义当前用户记录数据库类


    /**
     * Returns null until onCreateView has run.
     */
    public View getTabHomeLayout() {
        return tabHomeLayout;
    }

    //展开与收起时播放指示图动画
    ExpandableLayout.OnExpandListener expandListener = new ExpandableLayout.OnExpandListener() {
        @Override
        public void OnExpandListener(ViewGroup expansionHeaderView, boolean expanded) {
            // Both expandable sections share this listener. It finds the child tagged
            // "ExpandImage" in the header and plays push-in on expand and push-out on collapse, so
            // each header must contain a view with that tag.
            if (expanded) {
                expansionHeaderView.findViewWithTag("ExpandImage").startAnimation(
                        AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
            } else {
                expansionHeaderView.findViewWithTag("ExpandImage").startAnimation(
                        AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        tabHomeLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_home_inland, container, false);
        activity = this.getActivity();
        progressBar = (RoundView) tabHomeLayout.findViewById(R.id.progressBar);
        progressBar.SetInfo();
        // The unit is set before any weight is given, so the first value drawn already uses the
        // selected unit.
        progressBar.setUnitType(MyApp.selectWeightUnit);

        popDeviceSelect = new PopupWindow_SelectDevice(tabHomeLayout);
        // init() must come before reportView(), because reportView writes into the views init()
        // binds; reversing them would dereference null fields.
        init();

        reportView();

        return tabHomeLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From Android 13 a runtime receiver can be given an export flag; RECEIVER_NOT_EXPORTED
        // keeps these app-defined actions from being delivered by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is registered on the activity, not the fragment, so onDestroy must
            // unregister it from the same activity.
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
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
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on onActivityCreated having registered it.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    private void init() {

        // setCompoundDrawables draws nothing for a drawable without bounds, so every icon below
        // goes through SetBound with a 0, 0, with, heigth box of 22dp.
        int with = DensityUtil.dip2px(activity, 22f), heigth = DensityUtil.dip2px(activity, 22f);

        ((TextView) tabHomeLayout.findViewById(R.id.heartTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_hearttate), 0, 0, with, heigth), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_fat), 0, 0, with, heigth), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, with, heigth), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, with, heigth), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bone), 0, 0, with, heigth), null, null, null);
        ((TextView) tabHomeLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, with, heigth), null, null, null);

        fatExpLayout = (ExpandableLayout) tabHomeLayout.findViewById(R.id.fatExpLayout);
        moistureExpLayout = (ExpandableLayout) tabHomeLayout.findViewById(R.id.moistureExpLayout);
        // Both sections share expandListener, so their headers animate the same way.
        fatExpLayout.setOnExpandListener(expandListener);
        moistureExpLayout.setOnExpandListener(expandListener);

        fatRange = (RangeView) tabHomeLayout.findViewById(R.id.fatRange);
        moistureRange = (RangeView) tabHomeLayout.findViewById(R.id.moistureRange);

        weighingSign = (TextView) tabHomeLayout.findViewById(R.id.weighingSign);
        heartNum = (TextView) tabHomeLayout.findViewById(R.id.heartNum);
        fatNum = (TextView) tabHomeLayout.findViewById(R.id.fatNum);
        moistureNum = (TextView) tabHomeLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabHomeLayout.findViewById(R.id.muscleNum);
        boneNum = (TextView) tabHomeLayout.findViewById(R.id.boneNum);
        bmrNum = (TextView) tabHomeLayout.findViewById(R.id.bmrNum);

        deviceName = (TextView) tabHomeLayout.findViewById(R.id.deviceName);

        // Both range views start from a zero reading until a record is shown.
        fatRange.SetInfo(1, 0.0f);
        moistureRange.SetInfo(2, 0.0f);
        // With no device selected the label is empty and gets no icon, because the switch below
        // runs only for a device.
        deviceName.setText(MyApp.mDevice == null ? "" : MyApp.mDevice.getDeviceName());
        if (MyApp.mDevice != null){
            // Types 1, 5, 6 and any unlisted type use icon_scan1, types 2 and 3 use icon_scan2,
            // and type 4 uses icon_scan3.
            switch (MyApp.mDevice.getDeviceType()) {
                case 1:
                    deviceName.setCompoundDrawables(
                            BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1), 0, 0, with, heigth),
                            null, null, null);
                    break;
                case 2:
                    deviceName.setCompoundDrawables(
                            BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2), 0, 0, with, heigth),
                            null, null, null);
                    break;
                case 3:
                    deviceName.setCompoundDrawables(
                            BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan2), 0, 0, with, heigth),
                            null, null, null);
                    break;
                case 4:
                    deviceName.setCompoundDrawables(
                            BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan3), 0, 0, with, heigth),
                            null, null, null);
                    break;
                case 5:
                    deviceName.setCompoundDrawables(
                            BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1), 0, 0, with, heigth),
                            null, null, null);
                    break;
                case 6:
                    deviceName.setCompoundDrawables(
                            BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1), 0, 0, with, heigth),
                            null, null, null);
                    break;
                default:
                    deviceName.setCompoundDrawables(
                            BitmapUtil.SetBound(getResources().getDrawable(R.mipmap.icon_scan1), 0, 0, with, heigth),
                            null, null, null);
                    break;
            }
        }

        deviceName.setOnClickListener(deviceNameListener);

    }

    private View.OnClickListener deviceNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener acts only when the clicked view's id is deviceName, which is the only
            // view it is attached to.
            switch (v.getId()) {
                case R.id.deviceName:
                    popDeviceSelect.show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 查询当前用户在当前设备下最近的记录,显示各项数值
     */
    private void reportView() {
        Calendar c = Calendar.getInstance();
        // This requires MyApp.mUser to be set, and treats a missing MyApp.mDevice as no record. It
        // picks the record nearest to now for this user and device type.
        UserRecord currentRecord = MyApp.mDevice == null ? null : userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), c.getTime());
        if (currentRecord != null) {

            // Weight is shown in both kg and lb with the stored BMI, and setUnitType then picks
            // which one is displayed.
            progressBar.setWeight(new BigDecimal(currentRecord.getWeight().getKgWeight()), new BigDecimal(currentRecord.getWeight().getLbWeight()), new BigDecimal(currentRecord.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);

            int heart = currentRecord.getHeartRate();
            // A zero value means the field was not measured, so it is shown as "- -" instead of
            // "0bpm".
            heartNum.setText(heart == 0 ? "- -" : heart + "bpm");

            float fatPercent = currentRecord.getFatPercent();
            // Percentages are stored in tenths: a stored 235 prints as 235f / 10 + "%" = "23.5%".
            // The same value goes to setPointNum, whose int result selects the indicator in
            // setPointImage.
            fatNum.setText(fatPercent == 0 ? "- -" : fatPercent / 10 + "%");
            setPointImage(fatExpLayout, fatRange.setPointNum(fatPercent / 10));

            float moisturePercent = currentRecord.getMoisturePercent();
            moistureNum.setText(moisturePercent == 0 ? "- -" : moisturePercent / 10 + "%");
            setPointImage(moistureExpLayout, moistureRange.setPointNum(moisturePercent / 10));

            float musclePercent = currentRecord.getMusclePercent();
            muscleNum.setText(musclePercent == 0 ? "- -" : musclePercent / 10 + "%");

            float bonePercent = currentRecord.getBonePercent();
            boneNum.setText(bonePercent == 0 ? "- -" : bonePercent / 10 + "%");

            int bmr = currentRecord.getBmr();
            // BMR is stored as whole kilocalories, so it is printed without scaling.
            bmrNum.setText(bmr == 0 ? "- -" : bmr + "KCAL");

        } else {
            // With no record, weight and BMI are drawn as zero and every other field is reset to
            // dashes.
            progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            clearUI();
        }
    }

    /**
     * 清空显示的各项数值
     */
    private void clearUI() {
        // Resets the text fields and indicators only; the progress ring and weighingSign are left
        // unchanged.
        heartNum.setText("- -");

        fatNum.setText("- -");
        // The fat and moisture indicators are recomputed from -1 so they leave the state of the
        // last reading.
        setPointImage(fatExpLayout, fatRange.setPointNum(-1));

        moistureNum.setText("- -");
        setPointImage(moistureExpLayout, moistureRange.setPointNum(-1));

        muscleNum.setText("- -");

        boneNum.setText("- -");

        bmrNum.setText("- -");
    }

    /**
     * 接收返回的用户体重组数据,填充至根据组设备不同的记录存储表格之中,显示各项数值
     *
     * @param data 以"-"分隔的十六进制字节串
     */
    private void displayData(String data) {
        // A frame looks like "FF-A5-02-BC-...": fields are split on "-" and each field is read as
        // hex.
        if (data != null) {
            String info[] = data.split("-");
            // At least eight fields are needed because fields up to index 6 are read below;
            // shorter frames or ones not starting with "FF" are ignored.
            if (info.length > 7 && info[0].equals("FF")) {

                // A weight frame is recognised by info[1] and info[6], both tested with
                // String.contains against "A5" and "10".
                if ("A5".contains(info[1]) && info[0].equals("FF") && "10".contains(info[6])) {
                    CountWeight cw = new CountWeight();

                    // Weight is two bytes, high then low, in tenths of a kilogram: "02" + "BC" =
                    // 0x02BC = 700, which the next line turns into 70.0.
                    BigDecimal weight = new BigDecimal(Integer.valueOf(info[2] + info[3], 16));//高位低位换算重量的整数部分
                    float floatWeight = weight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();//保存的中间值
                    cw.setKgWeight(floatWeight, true);

                    // A zero weight means no reading yet: the weighing hint is shown, values are
                    // cleared, and temp_weight is set to -100 so the next real weight cannot equal
                    // it and will be saved.
                    if (weight.intValue() == 0){
                        weighingSign.setVisibility(View.VISIBLE);
                        clearUI();
                        MyApp.temp_weight = -100f;
                    }else
                        weighingSign.setVisibility(View.INVISIBLE);

                    // Pounds use the same two-byte tenths encoding in fields 4 and 5.
                    BigDecimal lbs = new BigDecimal(Integer.valueOf(info[4] + info[5], 16));
                    cw.setLbWeight(lbs.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());//保存磅

                    // CountBmi receives the undivided raw value (700 for 70.0 kg), not the
                    // one-decimal kilogram value.
                    BigDecimal bi = MyApp.mUser.CountBmi(weight.floatValue());

                    // Weight and BMI are kept only while a record is open; the progress ring below
                    // is updated either way.
                    if (userRecord != null) {
                        userRecord.setWeight(cw);
                        userRecord.setBmi(bi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                    }

                    // Both weights are rounded half up to one decimal for display.
                    progressBar.setWeight(weight.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), lbs.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), bi);
                    progressBar.setUnitType(MyApp.selectWeightUnit);
                }

                // The checks below are separate ifs, not else-ifs, so one frame can match several
                // of them, including the heart check on info[1].
                if (info[6].equals("B0")) {//压缩组头字段读取

                    String fat = info[2] + info[3];//高位低位换算脂肪率百分比
                    String moisture = info[4] + info[5];//高位低位换算水分百分比


                    if (userRecord != null) {
                        // Fat and moisture are kept raw, in tenths of a percent, and divided by 10
                        // only for display.
                        userRecord.setFatPercent(Integer.valueOf(fat, 16));
                        userRecord.setMoisturePercent(Integer.valueOf(moisture, 16));
                    }

                }
                if (info[6].equals("B1")) {//压缩组头字段读取

                    String visceral = info[2] + info[3];//高位低位换算内脏脂肪等级
                    String water = info[4] + info[5];//高位低位换算体内水百分比

                    if (userRecord != null) {
                        userRecord.setVisceral(Integer.valueOf(visceral, 16));
                        userRecord.setMoistureWeight(Integer.valueOf(water, 16));
                    }
                }

                if(info[6].equals("B2")){//压缩组头字段读取

                    // Only fields 4 and 5 carry the protein value in this frame.
                    String proteinRatio = info[4]+info[5];//高位低位换算蛋白质百分比
                    if (userRecord != null) {
                        userRecord.setProteinPercent(Integer.valueOf(proteinRatio, 16));
                    }

                    //去脂体重运算
                    if (userRecord !=null && userRecord.getFatPercent() != 0 && userRecord.getWeight() != null){
                        double f = (userRecord.getWeight().getKgWeight() * 10) * (1 - ((float) userRecord.getFatPercent() / 1000));
                        BigDecimal lbm = new BigDecimal(f);
                        userRecord.setLbm(lbm.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                    }

                }

                if (info[6].equals("B3")) {//压缩组头字段读取
                    Log.i("longlong", "B3B3==B3B3");
                    // Body age and health grade are each a single byte, taken from fields 3 and 5.
                    String bodyAge = info[3];//换算身体年龄
                    String healthGrade = info[5];//换算健康评分
                    if (userRecord != null) {
                        int age = (Integer.valueOf(bodyAge, 16));
                        userRecord.setBodyAge(age);
                        int sorce = (Integer.valueOf(healthGrade, 16));
                        userRecord.setHealthGrade(sorce);

                        Log.i("longlong", "setBodyAge=="+age);
                        Log.i("longlong", "setHealthGrade=="+sorce);
                    }

                }

                if (info[6].equals("C0")) {//压缩组头字段读取

                    String muscle = info[2] + info[3];//高位低位换算肌肉率百分比
                    // The bone bytes are reversed: info[4] = "1E" and info[5] = "00" give "001E" =
                    // 30, shown as 3.0%.
                    String bone = info[5] + info[4];//高位低位换算骨骼率百分比(骨头低位high高位low)
                    if (userRecord != null) {
                        userRecord.setMusclePercent(Integer.valueOf(muscle, 16));
                        userRecord.setBonePercent(Integer.valueOf(bone, 16));
                    }

                }

                if (info[6].equals("D0")) {//压缩组头字段读取
                    String bmr = info[2] + info[3];//高位低位换算基础代谢
                    if (userRecord != null) {
                        userRecord.setBmr(Integer.valueOf(bmr, 16));
                    }
                }


                // Heart-rate frames are identified by info[1] alone, whatever info[6] holds, and
                // carry one byte in field 2.
                if (info[1].equals("53")) {//压缩组头字段读取
                    Log.i("longlong", "5353==5353");
                    String hart = info[2];//换算心率
                    if (userRecord != null) {
                        Log.i("longlong", "setHeartRate=="+(Integer.valueOf(hart, 16)));
                        userRecord.setHeartRate(Integer.valueOf(hart, 16));
                    }
                }


                // Values are shown and saved only after the record reports itself complete; until
                // then the frames only accumulate.
                if (userRecord != null && userRecord.isScaleFull()) {
                    int heart = userRecord.getHeartRate();
                    heartNum.setText(heart == 0 ? "- -" : heart + "bpm");

                    float fatPercent = userRecord.getFatPercent();
                    fatNum.setText(fatPercent == 0 ? "- -" : fatPercent / 10 + "%");
                    setPointImage(fatExpLayout, fatRange.setPointNum(fatPercent / 10));

                    float moisturePercent = userRecord.getMoisturePercent();
                    moistureNum.setText(moisturePercent == 0 ? "- -" : moisturePercent / 10 + "%");
                    setPointImage(moistureExpLayout, moistureRange.setPointNum(moisturePercent / 10));

                    float musclePercent = userRecord.getMusclePercent();
                    muscleNum.setText(musclePercent == 0 ? "- -" : musclePercent / 10 + "%");

                    float bonePercent = userRecord.getBonePercent();
                    boneNum.setText(bonePercent == 0 ? "- -" : bonePercent / 10 + "%");

                    int bmr = userRecord.getBmr();
                    bmrNum.setText(bmr == 0 ? "- -" : bmr + "KCAL");

                    //Amr运算, 根据生活方式与性别选择系数
                    switch (MyApp.mUser.getLifeMode()) {
                        case 2:
                            userRecord.setAmr((MyApp.mUser.getSex() == 1 ? new BigDecimal(userRecord.getBmr() * 1.35) : new BigDecimal(userRecord.getBmr() * 1.4)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                            break;
                        case 3:
                            userRecord.setAmr((MyApp.mUser.getSex() == 1 ? new BigDecimal(userRecord.getBmr() * 1.45) : new BigDecimal(userRecord.getBmr() * 1.5)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                            break;
                        case 4:
                            userRecord.setAmr((MyApp.mUser.getSex() == 1 ? new BigDecimal(userRecord.getBmr() * 1.7) : new BigDecimal(userRecord.getBmr() * 1.85)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                            break;
                        case 5:
                            userRecord.setAmr((MyApp.mUser.getSex() == 1 ? new BigDecimal(userRecord.getBmr() * 2) : new BigDecimal(userRecord.getBmr() * 2.1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                            break;
                        default:
                            userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.15).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                            break;
                    }





                    //完成数据后进行数据存储
                    if (userRecord.getWeight().getKgWeight() != MyApp.temp_weight) {
                        MyApp.temp_weight = userRecord.getWeight().getKgWeight();//设置临时体重值，避免重复存储
                        //整合之需的静态信息
                        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                        userRecord.setName(MyApp.mUser.getName());
                        userRecord.setSex(MyApp.mUser.getSex());
                        //保存此次体重历史
                        userRecordDAO.insert(activity, userRecord);
                        //更新当前用户的当前体重并写入数据库
                        UserInfo updateUser = MyApp.mUser;
                        updateUser.setCurrentWeight(userRecord.getWeight().getKgWeight());
                        userInfoDAO.update(activity, updateUser);
                        // Broadcasts the save so that other receivers of this action can refresh.
                        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD");
                        // Clearing the record means later frames are not stored until the next
                        // SEED_USERINFO starts a new record.
                        userRecord = null;
                    }
                }
            }

        }
    }

    private void setPointImage(ViewGroup view, int i) {
        // 1 shows the high icon, -1 the low icon, 0 clears the image, and any other value leaves
        // it unchanged.
        switch (i) {
            case 1:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;
            case 0:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case -1:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
            default:
                break;
        }
    }


    /**
     * 处理GATT服务接收到的相关命令
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // DATA_NOTI is registered and received but needs no handling here.
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO".equals(action)) {
                // Starts a new record for the current user and device type, stamped with the
                // current time. It reads MyApp.mUser and MyApp.mDevice without null checks, so
                // both must be set when this broadcast arrives.
                userRecord = new UserRecord();
                userRecord.setUserId(MyApp.mUser.getId());
                userRecord.setDataType(MyApp.mDevice.getDeviceType());
                userRecord.setSignDate(Calendar.getInstance().getTime());
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                popDeviceSelect.notiChange();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // The unit is applied and the stored record reloaded, so the shown values are
                // redrawn from the database.
                progressBar.setUnitType(MyApp.selectWeightUnit);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                progressBar.invalidate();
                //未连接时从数据库刷新显示
                if (MyApp.mBluetoothLeService.mConnectionState != BluetoothProfile.STATE_CONNECTED)
                    reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                progressBar.invalidate();
            }
        }
    };

    /**
     * Static because it only builds the action list; it has to match the actions handled in
     * onReceive.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        //Received data
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        // device_noti
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        //seed_userinfo
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        return intentFilter;
    }

}
