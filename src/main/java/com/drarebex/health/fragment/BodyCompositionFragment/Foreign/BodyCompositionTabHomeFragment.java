/*
 * Shows a body-composition report on one tab and builds new measurement records from scale frames
 * that arrive by broadcast. onCreateView inflates the layout, init binds the views and icons, and
 * reportView fills them from the stored record nearest to now for the current user and device
 * type, or shows dashes when there is none. While the fragment is resumed, mGattUpdateReceiver
 * passes data broadcasts to displayData. displayData parses dash-separated fields and gathers
 * weight and composition values into the shared userRecord. When the record is complete and its
 * fat percentage is in range, it is displayed, saved and announced by broadcast; other broadcasts
 * change the unit, reload the report or change the prompt text.
 */
package com.drarebex.health.fragment.BodyCompositionFragment.Foreign;

import android.app.Activity;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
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
import com.drarebex.health.relative.SSWeightView;
import com.drarebex.health.service.BroadCast;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;

public class BodyCompositionTabHomeFragment extends BaseFragment {
    /**
     * Log tag used by displayData to log each raw frame.
     */
    private static final String TAG = "BodyCompositionTabHomeF";
    /**
     * Set in onCreateView; used as the context for DAO calls, receiver registration, animations
     * and toasts.
     */
    private Activity activity;
    private View tabHomeLayout;
    private TextView weighingSign;
    private TextView healthGrade;
    private SSWeightView progressBar;
    /**
     * Device picker created together with the layout; deviceNameListener shows it and
     * ACTION_DEVICE_NOTI refreshes it.
     */
    private PopupWindow_SelectDevice popDeviceSelect;
    private TextView deviceName;

    private TextView bodyAge, fatNum, moistureNum, muscleNum, boneNum, proteinNum, bmrNum, amrNum;
    private RangeView fatRange, moistureRange, muscleRange;
    private User_InfoDAO userInfoDAO;
    private User_RecordDAO userRecordDAO;
    /**
     * Record being built from incoming frames. The constructor gives it an empty instance, and a
     * frame whose third field is "10" replaces it with a fresh one. It becomes null after a save
     * or a rejected fat value, so later frames store nothing until the next "10" frame.
     */
    private UserRecord userRecord;
    private Ble_DeviceDAO bleDeviceDAO;

    /**
     * Returns the inflated root, which is null until onCreateView has run.
     */
    public View getTabHomeLayout() {
        return tabHomeLayout;
    }


    /**
     * The empty record is created before any view exists, so frames that arrive before a "10"
     * frame still have a record to fill.
     */
    public BodyCompositionTabHomeFragment() {
        userRecord = new UserRecord();
        userInfoDAO = DAOFactory.getUserInfoDAOInstance();
        userRecordDAO = DAOFactory.getUserRecordDAOInstance();
        bleDeviceDAO = DAOFactory.getBleDeviceDAOInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: progressBar and the popup must exist before init, which sets the
        // bar's unit. reportView must follow init because it writes into the views that init looks
        // up.
        super.onCreate(savedInstanceState);
        tabHomeLayout = inflater.inflate(R.layout.layout_bodycomposition_tab_home_foreign, container, false);
        activity = getActivity();
        progressBar = (SSWeightView) tabHomeLayout.findViewById(R.id.progressBar);
        popDeviceSelect = new PopupWindow_SelectDevice(tabHomeLayout);
        init();
        reportView();
        return tabHomeLayout;
    }


    private void init() {
        // Title and device icons are drawn as 22dp squares, converted to pixels for the screen
        // density.
        int width = DensityUtil.dip2px(activity, 22);
        int height = DensityUtil.dip2px(activity, 22);
        progressBar.setUnitType(MyApp.selectWeightUnit);
        TextView fatTitle = (TextView) tabHomeLayout.findViewById(R.id.fatTitle);
        // setCompoundDrawables draws a drawable only within bounds already set on it, so every
        // icon first goes through BitmapUtil.SetBound with the 0, 0, width, height rectangle. The
        // local fatTitle is reused for each title view in turn.
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_fat);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable, 0, 0, width, height), null, null, null);
        fatTitle = (TextView) tabHomeLayout.findViewById(R.id.moistureTitle);
        drawable = getResources().getDrawable(R.mipmap.icon_moisture);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable, 0, 0, width, height), null, null, null);

        fatTitle = (TextView) tabHomeLayout.findViewById(R.id.muscleTitle);
        drawable = getResources().getDrawable(R.mipmap.icon_muscle);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable, 0, 0, width, height), null, null, null);

        fatTitle = (TextView) tabHomeLayout.findViewById(R.id.boneTitle);
        drawable = getResources().getDrawable(R.mipmap.icon_bone);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable, 0, 0, width, height), null, null, null);

        fatTitle = (TextView) tabHomeLayout.findViewById(R.id.proteinTitle);
        drawable = getResources().getDrawable(R.mipmap.icon_protein);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable, 0, 0, width, height), null, null, null);

        fatTitle = (TextView) tabHomeLayout.findViewById(R.id.bmrTitle);
        drawable = getResources().getDrawable(R.mipmap.icon_bmr);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable, 0, 0, width, height), null, null, null);


        fatTitle = (TextView) tabHomeLayout.findViewById(R.id.amrTitle);
        drawable = getResources().getDrawable(R.mipmap.icon_amr);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable, 0, 0, width, height), null, null, null);

        // One listener serves all three expandable sections. It finds the child tagged
        // "ExpandImage" inside the section that changed and plays the push-in animation on expand
        // and push-out on collapse.
        ExpandableLayout.OnExpandListener listener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup ll, boolean isExpand) {
                if (isExpand) {
                    View imageView = ll.findViewWithTag("ExpandImage");
                    Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in);
                    imageView.startAnimation(animation);
                } else {
                    View imageView = ll.findViewWithTag("ExpandImage");
                    Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out);
                    imageView.startAnimation(animation);
                }
            }
        };

        ((ExpandableLayout) tabHomeLayout.findViewById(R.id.BodyFat)).setOnExpandListener(listener);
        ((ExpandableLayout) tabHomeLayout.findViewById(R.id.BodyMoisture)).setOnExpandListener(listener);
        ((ExpandableLayout) tabHomeLayout.findViewById(R.id.Muscle)).setOnExpandListener(listener);


        fatRange = (RangeView) tabHomeLayout.findViewById(R.id.fatRange);
        moistureRange = (RangeView) tabHomeLayout.findViewById(R.id.moistureRange);
        muscleRange = (RangeView) tabHomeLayout.findViewById(R.id.muscleRange);
        weighingSign = (TextView) tabHomeLayout.findViewById(R.id.weighingSign);
        healthGrade = (TextView) tabHomeLayout.findViewById(R.id.healthGrade);
        bodyAge = (TextView) tabHomeLayout.findViewById(R.id.bodyAge);
        fatNum = (TextView) tabHomeLayout.findViewById(R.id.fatNum);
        moistureNum = (TextView) tabHomeLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabHomeLayout.findViewById(R.id.muscleNum);
        boneNum = (TextView) tabHomeLayout.findViewById(R.id.boneNum);
        proteinNum = (TextView) tabHomeLayout.findViewById(R.id.proteinNum);
        bmrNum = (TextView) tabHomeLayout.findViewById(R.id.bmrNum);
        amrNum = (TextView) tabHomeLayout.findViewById(R.id.amrNum);
        deviceName = (TextView) tabHomeLayout.findViewById(R.id.deviceName);

        // Each range view gets its own kind, 1 to 3, and a starting value of 0. The same three
        // calls are repeated when the user is switched or the user's data changes.
        fatRange.SetInfo(1, 0);
        moistureRange.SetInfo(2, 0);
        muscleRange.SetInfo(3, 0);


        // Icon by device type: types 1, 5 and 6 use scan1, types 2 and 3 use scan2, and type 4
        // uses scan3. Any other type leaves the name without an icon.
        deviceName.setText(MyApp.mDevice.getDeviceName());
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
        }

        // With one stored device or none, the name stays hidden but keeps its space, and no click
        // listener is attached. Only with more than one device can tapping it open the picker.
        if (bleDeviceDAO.queryAll(getActivity()).size() <= 1) {
            deviceName.setVisibility(View.INVISIBLE);
        } else {
            deviceName.setVisibility(View.VISIBLE);
            deviceName.setOnClickListener(deviceNameListener);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on each resume and removed on each pause, so broadcasts
        // update the views only while the fragment is resumed. On API 33 and up it is registered
        // as not exported, which limits delivery to broadcasts from within the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with onResume, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Stored values are kept in tenths and divided by 10 for display; a fat value of 235 shows as
     * 23.5%. The moisture and muscle markers show each part's share of body weight. For example,
     * moisture 400 (40.0 kg) at a weight of 70.0 gives 400 × 10 / 70 = 57.14, rounded half-up to
     * 57.1.
     */
    private void reportView() {
        UserRecord temp = null;
        Calendar calendar = Calendar.getInstance();
        // Looks up the record nearest to the current time for the active user and device type;
        // null leads to the empty state below.
        temp = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser.getId(), MyApp.mDevice.getDeviceType(), calendar.getTime());
        if (temp != null) {
            // The bar gets kg, lb and BMI together. The unit is set after the weight, and getTip
            // is read after both, so the tip text matches the new value.
            progressBar.setWeight(new BigDecimal(temp.getWeight().getKgWeight()), new BigDecimal(temp.getWeight().getLbWeight()), new BigDecimal(temp.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);

            weighingSign.setText("BMI:" + temp.getBmi() + " " + progressBar.getTip());

            // Weight in kg, used as the divisor for the share-of-weight markers below.
            float weight = temp.getWeight().getKgWeight();

            float value = temp.getFatPercent();
            fatNum.setText(value / 10 + "%");
            fatRange.setPointNum(new BigDecimal((float) value / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

            value = temp.getMoistureWeight();
            moistureNum.setText(MyApp.getUnitData((float) value / 10, false));
            moistureRange.setPointNum(new BigDecimal((float) value * 10 / weight).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
            Log.i("weight", "moistureRange==" + new BigDecimal((float) value * 10 / weight).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
            value = temp.getProteinWeight();
            proteinNum.setText(MyApp.getUnitData((float) value / 10, false));
            // Protein has no range view, so its share of body weight is only logged; the same
            // holds for bone below.
            Log.i("weight", "proteinRange==" + new BigDecimal((float) value * 10 / weight).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

            // Body age and health grade are kept as floats here, and the int cast truncates them
            // for display.
            value = temp.getBodyAge();
            bodyAge.setText(String.valueOf((int) value));

            value = temp.getHealthGrade();
            healthGrade.setText(String.valueOf((int) value));

            value = temp.getMuscleWeight();
            muscleNum.setText(MyApp.getUnitData((float) value / 10, false));
            muscleRange.setPointNum(new BigDecimal((float) value * 10 / weight).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
            Log.i("weight", "muscleRange==" + new BigDecimal((float) value * 10 / weight).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
            value = temp.getBoneWeight();
            boneNum.setText(MyApp.getUnitData((float) value / 10, false));
            Log.i("weight", "boneRange==" + new BigDecimal((float) value * 10 / weight).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

            value = temp.getBmr();
            // BMR and AMR are shown as whole numbers with a KCAL suffix. AMR is read as
            // displayData saved it.
            bmrNum.setText((int) value + "KCAL");

            value = temp.getAmr();
            amrNum.setText((int) value + "KCAL");


        } else

        {
            // With no record, the bar gets zero weight and BMI, the prompt asks the user to weigh,
            // and the number fields show dashes.
            progressBar.setWeight(new BigDecimal(0), new BigDecimal(0), new BigDecimal(0));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            weighingSign.setText(R.string.pleaseWeigh2);
            clearUI();
        }
    }

    /**
     * Sets every number field to "--" and the moisture marker to -1. The fat and muscle markers
     * and the bar are left as they are.
     */
    private void clearUI() {
        fatNum.setText("--");
        moistureNum.setText("--");
        moistureRange.setPointNum(-1);

        proteinNum.setText("--");
        bodyAge.setText("--");
        healthGrade.setText("--");
        muscleNum.setText("--");
        boneNum.setText("--");
        bmrNum.setText("--");
        amrNum.setText("--");
    }


    /**
     * A frame is split at "-", and frames with seven or fewer fields are ignored. Field 6 picks
     * what the frame carries: a unit code, a weight reading, or one of the composition codes B0 to
     * D0.
     */
    private void displayData(String bleString) {
        if (bleString != null) {
            String ss[] = bleString.split("-");
            Log.d(TAG, "displayData: " + bleString);
            if (ss.length > 7) {
                // This check runs on every frame before the type checks. A "10" in field 2 starts
                // a fresh record stamped with the current user, the device type and the time of
                // arrival.
                if (ss[2].equals("10")) {
                    userRecord = new UserRecord();
                    userRecord.setUserId(MyApp.mUser.getId());
                    userRecord.setDataType(MyApp.mDevice.getDeviceType());
                    Calendar calendar = Calendar.getInstance();
                    userRecord.setSignDate(calendar.getTime());

                }


                // Field 6 values "10", "20" and "30" set the app-wide unit in MyApp to 0, 1 and 2.
                // Any other code leaves the unit unchanged.
                if ("10".equals(ss[6])) {
                    MyApp.selectWeightUnit = 0;
                }
                if ("20".equals(ss[6])) {
                    MyApp.selectWeightUnit = 1;
                }
                if ("30".equals(ss[6])) {
                    MyApp.selectWeightUnit = 2;
                }


                // A weight frame needs "FF" and "A5" in fields 0 and 1, and a field 6 found by a
                // substring test on the code list. Fields 2 and 3 are read as hex in tenths of a
                // kilogram: "02" and "BC" give 0x02BC = 700, shown as 70.0. Fields 4 and 5 carry
                // pounds in the same way.
                if (ss[1].equals("A5") && ss[0].equals("FF") &&
                        "10-1A-20-30-2A-3A".contains(ss[6])) {
                    CountWeight countWeight = new CountWeight();
                    int temp = Integer.valueOf(ss[2] + ss[3], 16);
                    BigDecimal bigDecimal = new BigDecimal(temp);
                    // CountBmi is given the undivided count (700 in the example), not the kg
                    // value.
                    BigDecimal bmi = MyApp.mUser.CountBmi(bigDecimal.floatValue());
                    countWeight.setKgWeight(bigDecimal.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue(), true);
                    // A zero reading shows the prompt and dashes the number fields. The bar below
                    // still receives the zeros, but the BMI text is not rewritten.
                    if (bigDecimal.intValue() == 0) {
                        weighingSign.setVisibility(View.VISIBLE);
                        clearUI();
                    }
                    int temp2 = Integer.valueOf(ss[4] + ss[5], 16);
                    BigDecimal lb = new BigDecimal(temp2);

                    countWeight.setLbWeight(lb.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP).floatValue());
                    // After a save or a rejection the record is null. The live weight still
                    // reaches the bar, but nothing is stored.
                    if (userRecord != null)
                        userRecord.setWeight(countWeight);
                    if (userRecord != null)
                        userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                    Log.e("ss", "kg=" + bigDecimal.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP) + ",lb=" + lb.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP) + ",bmi=" + bmi);
                    progressBar.setWeight(bigDecimal.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), lb.divide(new BigDecimal(10), 1, BigDecimal.ROUND_HALF_UP), bmi);
                    progressBar.setUnitType(MyApp.selectWeightUnit);
                    if (bigDecimal.intValue() != 0) {
                        weighingSign.setText("BMI:" + (bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) + " " + progressBar.getTip());
                    }
                }


                // These values are parsed as decimal because Integer.valueOf is called without a
                // radix. Fields "02" and "35" in a B0 frame give 235, a fat percentage of 23.5. A
                // field containing hex letters throws NumberFormatException, which reaches the
                // catch in onReceive and drops the rest of the frame.
                if (userRecord != null) {
                    if (ss[6].equals("B0")) {
                        String p1 = ss[2] + ss[3];
                        userRecord.setFatPercent(Integer.valueOf(p1).intValue());
                    }
                    if (ss[6].equals("B1")) {
                        String p1 = ss[2] + ss[3];
                        userRecord.setVisceral(Integer.valueOf(p1).intValue());
                        String p2 = ss[4] + ss[5];
                        userRecord.setMoistureWeight(Integer.valueOf(p2).intValue());
                    }
                    if (ss[6].equals("B2")) {
                        String p1 = ss[2] + ss[3];
                        userRecord.setLbm(Integer.valueOf(p1).intValue());
                        String p2 = ss[4] + ss[5];
                        userRecord.setProteinWeight(Integer.valueOf(p2).intValue());
                    }
                    if (ss[6].equals("B3")) {
                        // B3 frames read single fields: body age from field 3 and health grade
                        // from field 5.
                        int p1 = Integer.valueOf(ss[3]).intValue();
                        userRecord.setBodyAge(p1);
                        int p5 = Integer.valueOf(ss[5]).intValue();
                        userRecord.setHealthGrade(p5);
                    }
                    if (ss[6].equals("C0")) {
                        String p1 = ss[2] + ss[3];
                        userRecord.setMuscleWeight(Integer.valueOf(p1).intValue());
                        // For bone the field order is reversed: field 5 comes before field 4.
                        String p2 = ss[5] + ss[4];
                        userRecord.setBoneWeight(Integer.valueOf(p2).intValue());
                    }
                    if (ss[6].equals("D0")) {
                        String p1 = ss[2] + ss[3];
                        userRecord.setBmr(Integer.valueOf(p1).intValue());
                    }
                }
                // isScaleFull decides when the record is complete. The fat percentage is checked
                // first: below 4 or above 60 shows a warning toast and drops the record, so
                // nothing is shown or saved. For example, 35 gives 3.5 and is rejected.
                if (userRecord != null && userRecord.isScaleFull()) {
                    float weight = userRecord.getWeight().getKgWeight();
                    Log.i("weight", weight + "");
                    float value;
                    value = userRecord.getFatPercent();
                    float moisContent;
                    // value is a float, so value / 10 keeps the decimal; 605 gives 60.5, which is
                    // over the limit.
                    if (value / 10 < 4) {
                        Toast.makeText(getActivity(), "脂肪率过低", Toast.LENGTH_LONG).show();
                        userRecord = null;
                    } else if (value / 10 > 60) {
                        Toast.makeText(getActivity(), "脂肪率过高", Toast.LENGTH_LONG).show();
                        userRecord = null;
                    } else {
                        fatNum.setText((float) value / 10 + "%");
                        fatRange.setPointNum(new BigDecimal((float) value / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

                        value = userRecord.getMoistureWeight();
                        // Moisture is shown in the selected unit, and its marker is the share of
                        // body weight computed the same way as in reportView.
                        moisContent = Float.valueOf((float) value / 10);
                        moistureNum.setText(MyApp.getUnitData(moisContent, false));
                        moistureRange.setPointNum(new BigDecimal((float) value * 10 / weight).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

                        float value2;
                        // Protein is only displayed; it has no range marker.
                        value2 = userRecord.getProteinWeight();
                        proteinNum.setText(MyApp.getUnitData((float) value2 / 10, false));
                        value = userRecord.getBodyAge();
                        bodyAge.setText(String.valueOf((int) value));

                        value = userRecord.getHealthGrade();
                        healthGrade.setText(String.valueOf((int) value));

                        value = userRecord.getMuscleWeight();
                        muscleNum.setText(MyApp.getUnitData((float) value / 10, false));
                        muscleRange.setPointNum(new BigDecimal((float) value * 10 / weight).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());

                        value = userRecord.getBoneWeight();
                        boneNum.setText(MyApp.getUnitData((float) value / 10, false));

                        value = userRecord.getBmr();
                        bmrNum.setText((int) value + "KCAL");


                        // AMR = BMR scaled by a factor chosen by life mode and sex
                        switch (MyApp.mUser.getLifeMode()) {
                            // Sex 1 takes the lower factor of each pair. A BMR of 1500 in life
                            // mode 3 gives 1500 × 1.45 = 2175 for sex 1 and 2250 otherwise,
                            // rounded half-up to whole kilocalories. Life modes other than 2 to 5
                            // use 1.15 for both sexes.
                            case 2:
                                if (MyApp.mUser.getSex() == 1) {
                                    value = new BigDecimal(userRecord.getBmr() * 1.35).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                } else {
                                    value = new BigDecimal(userRecord.getBmr() * 1.4).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                }
                                userRecord.setAmr((int) value);
                                break;
                            case 3:
                                if (MyApp.mUser.getSex() == 1) {
                                    value = new BigDecimal(userRecord.getBmr() * 1.45).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                } else {
                                    value = new BigDecimal(userRecord.getBmr() * 1.5).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                }
                                userRecord.setAmr((int) value);
                                break;
                            case 4:
                                if (MyApp.mUser.getSex() == 1) {
                                    value = new BigDecimal(userRecord.getBmr() * 1.7).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                } else {
                                    value = new BigDecimal(userRecord.getBmr() * 1.85).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                }
                                userRecord.setAmr((int) value);
                                break;
                            case 5:
                                if (MyApp.mUser.getSex() == 1) {
                                    value = new BigDecimal(userRecord.getBmr() * 2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                } else {
                                    value = new BigDecimal(userRecord.getBmr() * 2.1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                }
                                userRecord.setAmr((int) value);
                                break;
                            default:
                                userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.15).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                        }
                        amrNum.setText(userRecord.getAmr() + "KCAL");
                        // The user's profile fields are copied onto the record before it is
                        // inserted, so the stored row carries them itself.
                        userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                        userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                        userRecord.setName(MyApp.mUser.getName());
                        userRecord.setSex(MyApp.mUser.getSex());
                        userRecordDAO.insert(activity, userRecord);
                        // userInfo is the same object as MyApp.mUser, so the new current weight is
                        // visible across the app before the DAO update runs.
                        UserInfo userInfo = MyApp.mUser;
                        userInfo.setCurrentWeight(userRecord.getWeight().getKgWeight());
                        userInfoDAO.update(activity, userInfo);
                        Bundle bundle = new Bundle();
                        // Announces the save, with the kg weight as a string under the key
                        // "weight".
                        bundle.putString("weight", String.valueOf(userRecord.getWeight().getKgWeight()));
                        BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", bundle);
                        // Cleared so that later frames cannot save the same record again; the next
                        // "10" frame starts a new one.
                        userRecord = null;
                    }
                }
            }
        }
    }

    /**
     * Lists the seven app-defined actions that mGattUpdateReceiver handles. It reads no fragment
     * state, so it can be static.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");


        return intentFilter;
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the data branch is wrapped in try/catch; a parse failure is printed and that
            // frame is skipped.
            final String action = intent.getAction();
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                try {
                    String bleString = intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA");
                    displayData(bleString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action)) {
                // The device list changed, so the picker refreshes its entries.
                popDeviceSelect.notiChange();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                // After a unit change, the bar switches unit and the report is reloaded from
                // storage in the new unit.
                progressBar.setUnitType(MyApp.selectWeightUnit);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                // On a user switch, the bar is redrawn and the range views are reset to their
                // starting values.
                progressBar.invalidate();
                fatRange.SetInfo(1, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                // The stored record is reloaded only when the scale is not connected. Otherwise the
                // views keep what they show.
                if (MyApp.mBluetoothLeService.mConnectionState != BluetoothProfile.STATE_CONNECTED) {
                    reportView();
                }
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                // On a change to the user's data, the views are reset and the report is always
                // reloaded.
                progressBar.invalidate();
                fatRange.SetInfo(1, 0);
                moistureRange.SetInfo(2, 0);
                muscleRange.SetInfo(3, 0);
                reportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect shows the same prompt as the empty state; discovered services show
                // the other prompt.
                weighingSign.setText(getString(R.string.pleaseWeigh2));
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            }
        }
    };

    /**
     * Attached only when more than one device is stored. It checks the view id, so only the device
     * name opens the picker.
     */
    private View.OnClickListener deviceNameListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.deviceName:

                    popDeviceSelect.show();


                    break;
            }
        }
    };

    @Override
    public View shareView() {
        // Returns the ll_layout container of the inflated tab; it needs onCreateView to have run,
        // since tabHomeLayout is null before that.
        return tabHomeLayout.findViewById(R.id.ll_layout);
    }
}
