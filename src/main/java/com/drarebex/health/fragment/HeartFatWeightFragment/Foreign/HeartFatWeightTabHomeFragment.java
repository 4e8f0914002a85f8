/*
 * Shows the latest body-composition reading for the current user and device, and updates it live
 * from scale packets delivered as local broadcasts. When the view is created, the fragment binds
 * its views, adds icons to the titles and fills the screen from the nearest stored record through
 * reportView. A receiver registered in onActivityCreated and removed in onDestroyView handles each
 * action. A seed action starts a fresh UserRecord, and data actions pass hex strings to
 * displayData, which fills that record packet by packet. Once the record reports itself full, it
 * is shown, given an activity rate, saved, announced and dropped. Shared MyApp state (user,
 * device, unit, last saved weight) is read and written throughout.
 */
package com.drarebex.health.fragment.HeartFatWeightFragment.Foreign;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.Ble_DeviceDAO;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_InfoDAO;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.CountWeight;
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
     * Tag built from the class's simple name; the logging calls shown in this class use a literal
     * tag instead.
     */
    private static final String TAG=HeartFatWeightTabHomeFragment.class.getSimpleName();

    /**
     * Cached from getActivity() in onCreateView and used later to register and unregister the
     * receiver, so it must be set before onActivityCreated runs.
     */
    private Activity activity;
    private View tabHomeLayout;
    private RoundView progressBar;
    private TextView weighingSign;
    private TextView heartNum;
    private TextView fatNum;
    private TextView moistureNum;
    private TextView muscleNum;
    private TextView boneNum;
    private TextView bmrNum;
    private TextView healthGrade;
    private TextView bodyAge;
    private  RangeView fatRange;
    private  RangeView moistureRange;
    private ExpandableLayout fatExpLayout;
    private ExpandableLayout moistureExpLayout;
    private PopupWindow_SelectDevice popDeviceSelect;
    private TextView deviceName;
    /**
     * Measurement being assembled from live packets. It is created by the seed broadcast, filled
     * by displayData and set back to null after saving, so packets arriving while it is null
     * change only the weight display.
     */
    private UserRecord userRecord= null;
    /**
     * Data access objects come from the factory at construction; each call below passes the
     * activity as its context.
     */
    private User_InfoDAO userInfoDAO=DAOFactory.getUserInfoDAOInstance();
    private User_RecordDAO userRecordDAO=DAOFactory.getUserRecordDAOInstance();
    private Ble_DeviceDAO bleDeviceDAO=DAOFactory.getBleDeviceDAOInstance();


    /**
     * Returns the root inflated in onCreateView, or null if the view has not been created yet.
     */
    public View getTabHomeLayout() {
        return tabHomeLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        tabHomeLayout = inflater.inflate(R.layout.fragment_heart_fat_weight_tab_home_foreign, container, false);
        activity=getActivity();

        progressBar= (RoundView) tabHomeLayout.findViewById(R.id.progressBar);
        // The round weight view is configured and given the currently selected unit before any
        // weight is set on it.
        progressBar.SetInfo();
        progressBar.setUnitType(MyApp.selectWeightUnit);

        // The device selection popup is built around this layout and only shown when the device
        // name is tapped.
        popDeviceSelect=new PopupWindow_SelectDevice(tabHomeLayout);

        // init must run before reportView, because reportView writes into the fields that init
        // looks up.
        init();
        reportView();
        return tabHomeLayout;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // within the app reach it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered here to pair with the registration in onActivityCreated; unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init()
    {
        // Every title icon and the device icon is bounded to the same 22 dp square, converted to
        // pixels for this screen.
        int iconWidth = DensityUtil.dip2px(activity,22);
        int iconHeight =  DensityUtil.dip2px(activity,22);
        Drawable drawable;
        TextView heartTitle= (TextView) tabHomeLayout.findViewById(R.id.heartTitle);
        drawable= getResources().getDrawable(R.mipmap.icon_hearttate);
        heartTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,iconWidth,iconHeight), null, null, null);
        TextView fatTitle= (TextView) tabHomeLayout.findViewById(R.id.fatTitle);
        drawable= getResources().getDrawable(R.mipmap.icon_fat);
        fatTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,iconWidth,iconHeight), null, null, null);
        TextView moistureTitle= (TextView) tabHomeLayout.findViewById(R.id.moistureTitle);
        drawable= getResources().getDrawable(R.mipmap.icon_moisture);
        moistureTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,iconWidth,iconHeight), null, null, null);
        TextView muscleTitle= (TextView) tabHomeLayout.findViewById(R.id.muscleTitle);
        drawable= getResources().getDrawable(R.mipmap.icon_muscle);
        muscleTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,iconWidth,iconHeight), null, null, null);
        TextView boneTitle= (TextView) tabHomeLayout.findViewById(R.id.boneTitle);
        drawable= getResources().getDrawable(R.mipmap.icon_bone);
        boneTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,iconWidth,iconHeight), null, null, null);
        TextView bmrTitle= (TextView) tabHomeLayout.findViewById(R.id.bmrTitle);
        drawable= getResources().getDrawable(R.mipmap.icon_bmr);
        bmrTitle.setCompoundDrawables(BitmapUtil.SetBound(drawable,0,0,iconWidth,iconHeight), null, null, null);

        // Animates the expand arrow when a section opens or closes
        ExpandableLayout.OnExpandListener onExpandListener=new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup expandableView, boolean isExpand) {
                // The arrow view inside a section is found by its "ExpandImage" tag, so each
                // expandable layout must contain a view with that tag.
                if(isExpand)
                {
                    View expandImage= expandableView.findViewWithTag("ExpandImage");
                    Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in);
                    expandImage.startAnimation(animation);
                }
                else
                {
                    View expandImage= expandableView.findViewWithTag("ExpandImage");
                    Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out);
                    expandImage.startAnimation(animation);
                }
            }
        };

        // Both sections share one listener, which works because it reads the arrow from the view
        // group passed in rather than from a field.
        fatExpLayout= (ExpandableLayout) tabHomeLayout.findViewById(R.id.fatExpLayout);
        moistureExpLayout= (ExpandableLayout) tabHomeLayout.findViewById(R.id.moistureExpLayout);
        fatExpLayout.setOnExpandListener(onExpandListener);
        moistureExpLayout.setOnExpandListener(onExpandListener);

         fatRange= (RangeView) tabHomeLayout.findViewById(R.id.fatRange);
         moistureRange= (RangeView) tabHomeLayout.findViewById(R.id.moistureRange);
         weighingSign= (TextView) tabHomeLayout.findViewById(R.id.weighingSign);
         heartNum= (TextView) tabHomeLayout.findViewById(R.id.heartNum);
         fatNum= (TextView) tabHomeLayout.findViewById(R.id.fatNum);
         moistureNum= (TextView) tabHomeLayout.findViewById(R.id.moistureNum);
         muscleNum= (TextView) tabHomeLayout.findViewById(R.id.muscleNum);
         boneNum= (TextView) tabHomeLayout.findViewById(R.id.boneNum);
         bmrNum= (TextView) tabHomeLayout.findViewById(R.id.bmrNum);
         deviceName= (TextView) tabHomeLayout.findViewById(R.id.deviceName);

        // Range views start at zero; type 1 is used for the fat range and type 2 for the moisture
        // range, and the same values are restored on user changes.
        fatRange.SetInfo(1,0.0f);
        moistureRange.SetInfo(2,0.0f);

        // Label and icon come from the shared current device.
        deviceName.setText(MyApp.mDevice.getDeviceName());

        // Device types 1, 5 and 6 share the first scan icon, 2 and 3 share the second, and 4 uses
        // the third; any other type leaves the label without an icon.
        switch (MyApp.mDevice.getDeviceType())
        {
            case 1:
            case 5:
            case 6:
                Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_scan1);
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(drawable2,0,0,iconWidth,iconHeight), null, null, null);
                break;
            case 2:
                drawable2 = getResources().getDrawable(R.mipmap.icon_scan2);
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(drawable2,0,0,iconWidth,iconHeight), null, null, null);
                break;
            case 3:
                drawable2 = getResources().getDrawable(R.mipmap.icon_scan2);
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(drawable2,0,0,iconWidth,iconHeight), null, null, null);
                break;
            case 4:
                drawable2 = getResources().getDrawable(R.mipmap.icon_scan3);
                deviceName.setCompoundDrawables(BitmapUtil.SetBound(drawable2,0,0,iconWidth,iconHeight), null, null, null);
                break;
        }

        // The device chooser is offered only when more than one device is stored; with zero or one
        // device the label is hidden but still takes up space.
        if(bleDeviceDAO.queryAll(getActivity()).size()<=1)
        {
            deviceName.setVisibility(View.INVISIBLE);
        }
        else
        {
            deviceName.setVisibility(View.VISIBLE);
            deviceName.setOnClickListener(deviceNameListener);
        }


    }

    private View.OnClickListener deviceNameListener=new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The id check limits the popup to taps on the device label.
            if (view.getId() == R.id.deviceName)
            {
                popDeviceSelect.show();
            }
        }
    };
    /**
     * Fills the screen from the stored record nearest to the current time for the current user and
     * device type, or resets everything when there is none.
     */
    private void reportView()
    {
        Calendar cal = Calendar.getInstance();
        // The search covers only records of the current device type, so switching devices can show
        // a different latest reading.
        UserRecord newRecord = userRecordDAO.queryNearByUserDate(activity,MyApp.mUser.getId(),MyApp.mDevice.getDeviceType(), cal.getTime());
        if(newRecord!=null)
        {
            // The stored kg, lb and BMI floats are wrapped in BigDecimal, and the unit is applied
            // after the weight so the view shows the selected one.
            progressBar.setWeight(new BigDecimal(newRecord.getWeight().getKgWeight()),new BigDecimal(newRecord.getWeight().getLbWeight()),new BigDecimal(newRecord.getBmi()));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            int heartNumData=newRecord.getHeartRate();
            // A stored value of zero is shown as "- -", meaning no reading; for example 72 becomes
            // "72bpm".
            heartNum.setText(((heartNumData==0)?"- -":heartNumData+"bpm"));
            float fatNumData=newRecord.getFatPercent();
            // Percentages are stored in tenths: a stored 253 becomes 25.3f and is shown as
            // "25.3%". The same tenths value is passed to the range view, and its result chooses
            // the low or high marker.
            fatNum.setText((fatNumData==0)?"- -":(fatNumData/10)+"%");
            setPointImage(fatExpLayout,fatRange.setPointNum(fatNumData/10));
            float moistureNumData=newRecord.getMoisturePercent();
            moistureNum.setText((moistureNumData==0)?"- -":(moistureNumData/10)+"%");
            setPointImage(moistureExpLayout,moistureRange.setPointNum(moistureNumData/10));
            float muscleNumData=newRecord.getMusclePercent();
            muscleNum.setText((muscleNumData==0)?"- -":(muscleNumData/10)+"%");

            float boneNumData=newRecord.getBonePercent();
            boneNum.setText((boneNumData==0)?"- -":(boneNumData/10)+"%");

            int bmrNumData=newRecord.getBmr();
            bmrNum.setText((bmrNumData==0)?"- -":bmrNumData+"KCAL");

        }
        else
        {
            // With no stored record, weight and BMI are shown as zero and every metric is blanked.
            progressBar.setWeight(new BigDecimal(0),new BigDecimal(0),new BigDecimal(0));
            progressBar.setUnitType(MyApp.selectWeightUnit);
            clearUI();
        }
    }

    /**
     * Resets every metric text to "- -" and sets both markers to the low icon; weight and BMI are
     * not touched here.
     */
    public void clearUI() {
        heartNum.setText("- -");
        fatNum.setText("- -");
        // setPointNum(-1) is used for the cleared state, and its return value decides which marker
        // setPointImage draws.
        setPointImage(fatExpLayout,fatRange.setPointNum(-1));
        moistureNum.setText("- -");
        setPointImage(moistureExpLayout,moistureRange.setPointNum(-1));

        muscleNum.setText("- -");
        boneNum.setText("- -");
        bmrNum.setText("- -");
    }
    // Parses a dash-separated hex packet from the scale
    private void displayData(String indata) {
        // A null payload is ignored. Any other string is split on "-" into two-digit hex tokens,
        // for example "FF-A5-02-BC-1B-A8-10-00".
        if (indata != null) {
                String[] bytes=indata.split("-");

                // Packets with eight or fewer tokens are dropped, which ensures that index 6 and
                // below can be read without an index error.
                if(bytes.length>7) {
                    if (bytes[0].equals("FF")) {

                        // String.contains is called on the literal, so it matches whenever
                        // bytes[1] is a substring of "A5"; bytes[6] is tested the same way against
                        // "10".
                        if ("A5".contains(bytes[1])) {
                            if (bytes[0].equals("FF")) {
                                if ("10".contains(bytes[6])) {
                                    CountWeight countWeight = new CountWeight();
                                    // The kg weight is two big-endian hex bytes in tenths:
                                    // "02"+"BC" gives 0x02BC = 700, which becomes 70.0 after
                                    // dividing by 10 to one decimal place with rounding mode 4
                                    // (ROUND_HALF_UP).
                                    int temp = Integer.valueOf(bytes[2] + bytes[3], 16);
                                    BigDecimal kgWeight = new BigDecimal(temp);
                                    countWeight.setKgWeight(kgWeight.divide(new BigDecimal(10),1,4).floatValue(), true);

                                    // A zero raw weight means nothing is on the scale, so the
                                    // prompt is shown and the metrics are cleared.
                                    if (kgWeight.intValue() == 0) {
                                        weighingSign.setVisibility(View.VISIBLE);
                                        clearUI();

                                        // Resetting the last saved weight to -100 lets the next
                                        // completed reading be saved even if it matches the
                                        // previous weight exactly.
                                        MyApp.temp_weight = -100;
                                    }
                                    else {
                                        weighingSign.setVisibility(View.INVISIBLE);
                                    }

                                    // The lb weight is read the same way from bytes 4 and 5; for
                                    // example "1B"+"A8" gives 7080, shown as 708.0.
                                    temp = Integer.valueOf(bytes[4] + bytes[5], 16);
                                    BigDecimal lbWeight = new BigDecimal(temp);
                                    countWeight.setLbWeight(lbWeight.divide(new BigDecimal(10),1,4).floatValue());
                                    // BMI comes from the current user object; it is rounded to one
                                    // decimal for the record but passed unrounded to the display.
                                    BigDecimal bmi = MyApp.mUser.CountBmi(kgWeight.floatValue());

                                    // Weight is shown even when no record is being assembled; it
                                    // is stored only while a record exists.
                                    if(userRecord!=null)
                                    {
                                        userRecord.setWeight(countWeight);
                                        userRecord.setBmi(bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
                                    }
                                    progressBar.setWeight(kgWeight.divide(new BigDecimal(10),1,4),lbWeight.divide(new BigDecimal(10),1,4),bmi);
                                    progressBar.setUnitType(MyApp.selectWeightUnit);
                                }
                            }
                        }

                        // Each tag in bytes[6] below selects which fields bytes 2 to 5 hold.
                        // Several tag checks can run on the same packet, and all values are kept
                        // in their raw tenths or integer form.
                        if (bytes[6].equals("B0")) {
                            String fatPercentTemp= bytes[2] + bytes[3];
                            String waterPercentTemp= bytes[4] + bytes[5];
                            if(userRecord!=null)
                            {
                                // Fat and moisture are 16-bit big-endian values in tenths; for
                                // example "00"+"FD" stores 253, displayed later as 25.3%.
                                userRecord.setFatPercent(Integer.valueOf(fatPercentTemp, 16));
                                userRecord.setMoisturePercent(Integer.valueOf(waterPercentTemp, 16));
                            }
                        }
                        // Both values are stored as integers through the record setters; there is
                        // no scaling at this point.
                        if (bytes[6].equals("B1")) {
                            String visceralTemp = bytes[2] + bytes[3];
                            String catTemp = bytes[4] + bytes[5];
                            if(userRecord!=null) {
                                userRecord.setVisceral(Integer.valueOf(visceralTemp, 16));
                                userRecord.setMoistureWeight(Integer.valueOf(catTemp, 16));
                            }
                        }
                        // Only bytes 4 and 5 are read for this tag; bytes 2 and 3 are ignored.
                        if (bytes[6].equals("B2")) {
                            String proteinTemp = bytes[4] + bytes[5];
                            if(userRecord!=null) {
                                userRecord.setProteinPercent(Integer.valueOf(proteinTemp, 16));
                            }
                            if(userRecord!=null) {
                                if(userRecord.getFatPercent()!=0&&userRecord.getWeight() != null) {
                                    // The lean value is kg weight times ten times the non-fat
                                    // fraction: 70.0 kg with fat 250 (25.0%) gives 10 × 70 × 0.75
                                    // = 525. It is computed only when fat is non-zero and a weight
                                    // already exists, so the weight packet must come first.
                                    double lbm = 10 * userRecord.getWeight().getKgWeight() * (1 - userRecord.getFatPercent() / 1000F);
                                    userRecord.setLbm(new BigDecimal(lbm).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                }
                            }
                        }
                        // Body age and health grade are each a single byte, taken from bytes 3 and
                        // 5; for example "1E" stores 30.
                        if (bytes[6].equals("B3")) {
                            String bodyAge= bytes[3];
                            String healthGrade= bytes[5];
                            if(userRecord!=null) {
                                int bodyAgeInt = Integer.valueOf(bodyAge, 16);
                                userRecord.setBodyAge(bodyAgeInt);
                                int healthGradeInt=Integer.valueOf(healthGrade, 16);
                                userRecord.setHealthGrade(healthGradeInt);
                            }
                            
                        }
                        if (bytes[6].equals("C0")) {
                            String muscleTemp = bytes[2] + bytes[3];
                            // The bone value swaps the byte order of muscle: bytes[4]="1F" and
                            // bytes[5]="00" give "001F" = 31.
                            String boneTemp = bytes[5] + bytes[4];
                            if(userRecord!=null) {
                                userRecord.setMusclePercent(Integer.valueOf(muscleTemp, 16));
                                userRecord.setBonePercent(Integer.valueOf(boneTemp, 16));
                            }
                        }
                        // BMR is a 16-bit big-endian integer, for example "06"+"40" gives 1600 and
                        // is shown as "1600KCAL".
                        if (bytes[6].equals("D0")) {
                            String bmrTemp = bytes[2] + bytes[3];
                            if(userRecord!=null) {
                                userRecord.setBmr(Integer.valueOf(bmrTemp, 16));
                            }
                        }
                        // These packets are recognised by bytes[1] rather than bytes[6]; the heart
                        // rate is the single byte at index 2, for example "48" gives 72.
                        if (bytes[1].equals("53")) {
                            Log.i("longlong", "5353==5353");
                            String heartRate = bytes[2];
                            if(userRecord!=null) {
                                Log.i("longlong", "setHeartRate==" + Integer.valueOf(heartRate, 16));
                                userRecord.setHeartRate(Integer.valueOf(heartRate, 16));

                            }
                        }
                        // The screen and the save step wait until the record reports itself full,
                        // so partial packets only update the weight display.
                        if(userRecord!=null&&userRecord.isScaleFull()) {
                            int heartNumData=userRecord.getHeartRate();
                            heartNum.setText(((heartNumData==0)?"- -":heartNumData+"bpm"));
                            float fatNumData=userRecord.getFatPercent();
                            fatNum.setText((fatNumData==0)?"- -":(fatNumData/10)+"%");
                            setPointImage(fatExpLayout,fatRange.setPointNum(fatNumData/10));
                            float moistureNumData=userRecord.getMoisturePercent();
                            moistureNum.setText((moistureNumData==0)?"- -":(moistureNumData/10)+"%");
                            setPointImage(moistureExpLayout,moistureRange.setPointNum(moistureNumData/10));
                            float muscleNumData=userRecord.getMusclePercent();
                            muscleNum.setText((muscleNumData==0)?"- -":(muscleNumData/10)+"%");

                            float boneNumData=userRecord.getBonePercent();
                            boneNum.setText((boneNumData==0)?"- -":(boneNumData/10)+"%");

                            int bmrNumData=userRecord.getBmr();
                            bmrNum.setText((bmrNumData==0)?"- -":bmrNumData+"KCAL");

                            // Activity metabolic rate from BMR, scaled by life mode and sex
                            switch (MyApp.mUser.getLifeMode())
                            {
                                // Life modes 2 to 5 pick a BMR multiplier that depends on sex,
                                // with sex 1 taking the lower factor; for example BMR 1600 in mode
                                // 2 with sex 1 gives 1600 × 1.35 = 2160.
                                case 2:
                                    if(MyApp.mUser.getSex()==1)
                                    {
                                        userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.35).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    }
                                    else
                                    {
                                        userRecord.setAmr( new BigDecimal(userRecord.getBmr() * 1.4).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    }
                                    break;
                                case 3:
                                    if(MyApp.mUser.getSex()==1)
                                    {
                                        userRecord.setAmr( new BigDecimal(userRecord.getBmr() * 1.45).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    }
                                    else
                                    {
                                        userRecord.setAmr( new BigDecimal(userRecord.getBmr() * 1.5).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    }
                                    break;
                                case 4:
                                    if(MyApp.mUser.getSex()==1)
                                    {
                                        userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.7).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    }
                                    else
                                    {
                                        userRecord.setAmr( new BigDecimal(userRecord.getBmr() * 1.85).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    }
                                    break;
                                case 5:
                                    if(MyApp.mUser.getSex()==1)
                                    {
                                        userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    }
                                    else
                                    {
                                        userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 2.1).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    }
                                    break;
                                // Life mode 1 and any value outside 2 to 5 use a flat factor of
                                // 1.15 for both sexes: 1600 gives 1840 after half-up rounding.
                                default:
                                    userRecord.setAmr(new BigDecimal(userRecord.getBmr() * 1.15).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
                                    break;
                            }
                            // Save only once per distinct weight reading
                            if(userRecord.getWeight().getKgWeight()!=MyApp.temp_weight)
                            {
                                // The saved weight is remembered first, so later packets that
                                // complete the same reading are not inserted again.
                                MyApp.temp_weight=userRecord.getWeight().getKgWeight();
                                userRecord.setBirthDate(MyApp.mUser.getBirthDate());
                                userRecord.setCountHeight(MyApp.mUser.getCountHeight());
                                userRecord.setName(MyApp.mUser.getName());
                                userRecord.setSex(MyApp.mUser.getSex());
                                // Before inserting, the user's birth date, height, name and sex
                                // are copied onto the record; afterwards the user's current weight
                                // is updated to match.
                                userRecordDAO.insert(activity, userRecord);
                                MyApp.mUser.setCurrentWeight(userRecord.getWeight().getKgWeight());
                                userInfoDAO.update(activity, MyApp.mUser);

                                Bundle value = new Bundle();
                                value.putString("weight",String.valueOf(userRecord.getWeight().getKgWeight()));
                                // Other listeners are told about the save, with the kg weight as a
                                // string extra.
                                BroadCast.Update(activity, "com.supra_elektronik.BodyMonitor.ACTION_SAVE_RECORD", value);

                                // Dropping the record ends this measurement; further packets are
                                // ignored until the next seed broadcast creates a new one.
                                userRecord =null;
                            }
                        }
                    }
                }
        }
    }
    /**
     * Sets the marker image tagged "PointImage" in the given section from a state code: -1 shows
     * the low icon, 1 the high icon, and 0 clears the image. Any other code leaves the image as it
     * was.
     */
    private void setPointImage(ViewGroup expLayout,int state)
    {
        switch (state)
        {
            case -1:
                ImageView fatPointImage= (ImageView) expLayout.findViewWithTag("PointImage");
                fatPointImage.setImageResource(R.mipmap.icon_low);
                break;
            case 0:
                fatPointImage= (ImageView) expLayout.findViewWithTag("PointImage");
                fatPointImage.setImageResource(0);
                break;
            case 1:
                fatPointImage= (ImageView) expLayout.findViewWithTag("PointImage");
                fatPointImage.setImageResource(R.mipmap.icon_heigh);
                break;
        }

    }


    /**
     * Lists every action this screen reacts to; an action missing from this filter never reaches
     * the receiver.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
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
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }
    /**
     * Runs on the main thread, so it may update views directly; it is active only between
     * registration in onActivityCreated and removal in onDestroyView.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // This action is matched but nothing is done with it.
            if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_NOTI".equals(action)) {

            } else if ("com.supra_elektronik.BodyMonitor.ACTION_DATA_AVAILABLE".equals(action)) {
                displayData(intent.getStringExtra("com.supra_elektronik.BodyMonitor.EXTRA_DATA"));

            }
            else if("com.supra_elektronik.BodyMonitor.ACTION_SEED_USERINFO".equals(action))
            {
                // Starts a new measurement stamped with the current user, device type and time;
                // any record still being assembled is discarded.
                userRecord=new UserRecord();
                userRecord.setUserId(MyApp.mUser.getId());
                userRecord.setDataType(MyApp.mDevice.getDeviceType());
                userRecord.setSignDate(Calendar.getInstance().getTime());
            }
            else if("com.supra_elektronik.BodyMonitor.ACTION_DEVICE_NOTI".equals(action))
            {
                popDeviceSelect.notiChange();
            }
            else if("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action))
            {
                // Switches the weight unit and then reloads the stored values.
                progressBar.setUnitType(MyApp.selectWeightUnit);
                reportView();
            }
            else if("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action))
            {
                progressBar.invalidate();
                fatRange.SetInfo(1,0.0f);
                moistureRange.SetInfo(2,0.0f);
                // After a user switch the stored reading is reloaded only when the BLE service is
                // not connected, so a live measurement on screen is not overwritten.
                if(MyApp.mBluetoothLeService.mConnectionState!= BluetoothProfile.STATE_CONNECTED)
                    reportView();
            }
            else if("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action))
            {
                // User data changes always reset the ranges and reload, whatever the connection
                // state.
                progressBar.invalidate();
                fatRange.SetInfo(1,0.0f);
                moistureRange.SetInfo(2,0.0f);
                reportView();
            }
            else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_DISCONNECTED".equals(action)) {
                // The prompt text depends on the connection state; the disconnect and
                // service-discovery actions each set a different string.
                weighingSign.setText(getString(R.string.pleaseWeigh2));
            }

            else if ("com.supra_elektronik.BodyMonitor.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                weighingSign.setText(getString(R.string.pleaseWeigh));
            }
        }
    };

    @Override
    public View shareView() {
        // Returns the inner layout found by id rather than the whole root, so only that part is
        // used as the view to share.
        return tabHomeLayout.findViewById(R.id.ll_layout);
    }

}
