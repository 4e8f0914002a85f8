/*
 * Renders one body-composition measurement as a report tab: a health grade, user details,
 * composition values with range markers, a proportion chart and a 3x3 body-shape grid.
 * onCreateView inflates the layout, init looks up and prepares the views, and ReportView fills
 * them from the record given through setUserRecord or, if none, the record the DAO finds nearest
 * to now for the current user and device type. A broadcast receiver, registered only between
 * onResume and onPause, re-runs ReportView. On a user-select or user-data-change action it first
 * drops the held record and resets the range views. setBodyImg depends on the default grid images
 * that init captures.
 */
package com.drarebex.health.fragment.BodyCompositionFragment.Foreign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.dao.DAOFactory;
import com.drarebex.health.dao.User_RecordDAO;
import com.drarebex.health.entity.UserInfo;
import com.drarebex.health.entity.UserRecord;
import com.drarebex.health.fragment.BaseFragment;
import com.drarebex.health.relative.ExpandableLayout;
import com.drarebex.health.relative.RangeView;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.util.Calendar;

import widget.CompositionView;

public class BodyCompositionTabReportFragment extends BaseFragment {
    private Activity activity;
    /**
     * Taken from the factory when the fragment object is constructed, so it is available before
     * any view exists.
     */
    private User_RecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
    private View tabReportLayout;
    private TextView nonReport;
    private LinearLayout reportLayout;

    private TextView txtNormal;
    private TextView txtObesity;
    private TextView weightNum, bmiNum, bmrNum, amrNum;
    private TextView fatNum, lbmNum, boneNum, proteinNum, moistureNum, muscleNum, visceralNum;

    private RangeView fatRange, lbmRange, boneRange, proteinRange, moistureRange, muscleRange, bmiRange;
    private ExpandableLayout fatExpLayout, boneExpLayout, lbmExpLayout, proteinExpLayout, moistureExpLayout,
            muscleExpLayout, bmiExpLayout;
    private LinearLayout weightExpLayout, bmrExpLayout, amrExpandLayout, uviExpLayout;

    private ImageView ivHealthGrade;
    private TextView healthGrade;
    private TextView tvHealthRemark;
    private TextView signDate;
    private TextView userName;
    private TextView userSex;
    private TextView userHeight;
    private TextView userAge;

    private CompositionView bodyPercentageView;

    /**
     * Record being shown. Once ReportView loads one it is kept here, so later renders reuse it
     * until the receiver clears it.
     */
    private UserRecord userRecord;

    /**
     * Original image of each grid cell, indexed 0 to 8 for tags img_body_1 to img_body_9.
     * setBodyImg restores cells from these, so the size must match the number of tagged cells.
     */
    private Drawable[] bodyImgDefaults = new Drawable[9];


    /**
     * 设置要显示的体检记录
     *
     * @param userRecord
     */
    public void setUserRecord(UserRecord userRecord) {
        // The first render happens only in onCreateView, so a record set afterwards is shown only
        // when a later broadcast re-renders.
        this.userRecord = userRecord;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        this.tabReportLayout = inflater.inflate(R.layout.layout_bodycomposition_tab_report_foreign, container, false);
        this.activity = getActivity();
        // init must run first: ReportView writes into the view fields that init assigns.
        init();
        ReportView();
        return tabReportLayout;
    }

    private void init() {
        // One listener is shared by every expandable section. On expand it plays point_push_in on
        // the child tagged "ExpandImage", and on collapse it plays point_push_out. Each section
        // therefore needs a view with that tag, or findViewWithTag returns null and startAnimation
        // fails.
        ExpandableLayout.OnExpandListener propertyOnExpandListener = new ExpandableLayout.OnExpandListener() {
            @Override
            public void OnExpandListener(ViewGroup viewgroup, boolean isExpand) {
                if (isExpand) {
                    viewgroup.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_in));
                } else {
                    viewgroup.findViewWithTag("ExpandImage").startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.point_push_out));

                }
            }
        };

        fatRange = (RangeView) tabReportLayout.findViewById(R.id.fatRange);
        lbmRange = (RangeView) tabReportLayout.findViewById(R.id.lbmRange);
        boneRange = (RangeView) tabReportLayout.findViewById(R.id.boneRange);
        proteinRange = (RangeView) tabReportLayout.findViewById(R.id.proteinRange);
        moistureRange = (RangeView) tabReportLayout.findViewById(R.id.moistureRange);
        muscleRange = (RangeView) tabReportLayout.findViewById(R.id.muscleRange);
        bmiRange = (RangeView) tabReportLayout.findViewById(R.id.bmiRange);

        ivHealthGrade = (ImageView) tabReportLayout.findViewById(R.id.ivHealthGrade);
        healthGrade = (TextView) tabReportLayout.findViewById(R.id.healthGrade);
        tvHealthRemark = (TextView) tabReportLayout.findViewById(R.id.tvHealthRemark);
        signDate = (TextView) tabReportLayout.findViewById(R.id.signDate);
        userName = (TextView) tabReportLayout.findViewById(R.id.userName);
        userSex = (TextView) tabReportLayout.findViewById(R.id.userSex);
        userHeight = (TextView) tabReportLayout.findViewById(R.id.userHeight);
        userAge = (TextView) tabReportLayout.findViewById(R.id.userAge);

        weightNum = (TextView) tabReportLayout.findViewById(R.id.weightNum);
        fatNum = (TextView) tabReportLayout.findViewById(R.id.fatNum);
        lbmNum = (TextView) tabReportLayout.findViewById(R.id.lbmNum);
        boneNum = (TextView) tabReportLayout.findViewById(R.id.boneNum);
        proteinNum = (TextView) tabReportLayout.findViewById(R.id.proteinNum);
        moistureNum = (TextView) tabReportLayout.findViewById(R.id.moistureNum);
        muscleNum = (TextView) tabReportLayout.findViewById(R.id.muscleNum);
        visceralNum = (TextView) tabReportLayout.findViewById(R.id.visceralNum);
        bmiNum = (TextView) tabReportLayout.findViewById(R.id.bmiNum);
        bmrNum = (TextView) tabReportLayout.findViewById(R.id.bmrNum);
        amrNum = (TextView) tabReportLayout.findViewById(R.id.amrNum);

        txtObesity = (TextView) tabReportLayout.findViewById(R.id.txtObesity);
        txtNormal = (TextView) tabReportLayout.findViewById(R.id.txtNormal);

        fatExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.fatExpandLayout);
        weightExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.weightExpandLayout);
        lbmExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.lbmExpandLayout);
        boneExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.boneExpandLayout);
        proteinExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.proteinExpandLayout);
        moistureExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.moistureExpandLayout);
        muscleExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.muscleExpandLayout);
        uviExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.uviExpandLayout);
        bmiExpLayout = (ExpandableLayout) tabReportLayout.findViewById(R.id.bmiExpandLayout);
        bmrExpLayout = (LinearLayout) tabReportLayout.findViewById(R.id.bmrExpandLayout);
        amrExpandLayout = (LinearLayout) tabReportLayout.findViewById(R.id.amrExpandLayout);

        // Only the seven ExpandableLayout sections get the listener; weight, uvi, bmr and amr are
        // plain LinearLayouts with nothing to expand.
        fatExpLayout.setOnExpandListener(propertyOnExpandListener);
        lbmExpLayout.setOnExpandListener(propertyOnExpandListener);
        boneExpLayout.setOnExpandListener(propertyOnExpandListener);
        proteinExpLayout.setOnExpandListener(propertyOnExpandListener);
        moistureExpLayout.setOnExpandListener(propertyOnExpandListener);
        muscleExpLayout.setOnExpandListener(propertyOnExpandListener);
        bmiExpLayout.setOnExpandListener(propertyOnExpandListener);

        // Title icons are sized to 22dp squares. setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws each drawable with the bounds it already carries, so
        // each one goes through SetBound with 0, 0, width, height first.
        int pixelWidth = DensityUtil.dip2px(activity, 22f);
        int pixelHeight = DensityUtil.dip2px(activity, 22f);

        ((TextView) tabReportLayout.findViewById(R.id.weightTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_weight), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.fatTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_fat), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.lbmTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_fatfree), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.boneTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_bone), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.proteinTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_protein), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.moistureTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_moisture), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.muscleTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_muscle), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.uviTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_uvi), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.bmiTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_bmi), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.bmrTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_bmr), 0, 0, pixelWidth, pixelHeight), null, null, null);
        ((TextView) tabReportLayout.findViewById(R.id.amrTitle)).setCompoundDrawables(
                BitmapUtil.SetBound(this.getResources().getDrawable(R.mipmap.icon_amr), 0, 0, pixelWidth, pixelHeight), null, null, null);

        bodyPercentageView = (CompositionView) tabReportLayout.findViewById(R.id.bodyPercentageView);
        // Captured before setBodyImg ever swaps in a highlighted image, so these are the layout's
        // own drawables.
        for (int i = 0; i < 9; i++) {
            bodyImgDefaults[i] = ((ImageView) tabReportLayout.findViewWithTag("img_body_" + (i + 1))).getDrawable();
        }

        reportLayout = (LinearLayout) tabReportLayout.findViewById(R.id.reportLayout);
        nonReport = (TextView) tabReportLayout.findViewById(R.id.nonReport);

        // Puts every range view into its starting state with value 0. The receiver repeats the
        // same seven calls before reloading for a different user or changed data.
        fatRange.SetInfo(1, 0.0f);
        lbmRange.SetInfo(6, 0.0f);
        boneRange.SetInfo(4, 0.0f);
        proteinRange.SetInfo(5, 0.0f);
        moistureRange.SetInfo(2, 0.0f);
        muscleRange.SetInfo(3, 0.0f);
        bmiRange.SetInfo(7, 0.0f);
        // BMI band labels depend on the device language. "zh" shows 18.5-23.9 normal and 24.0-28.0
        // obese; any other language shows 18.5-24.9 and 25.0-29.9. setBodyImg uses the matching
        // upper bound of 24 or 25.
        if (this.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            txtNormal.setText("18.5-23.9");
            txtObesity.setText("24.0-28.0");
        } else {
            txtNormal.setText("18.5-24.9");
            txtObesity.setText("25.0-29.9");
        }

    }


    /**
     * Fills the report from userRecord. It shows a placeholder message instead when no record can
     * be found.
     */
    private void ReportView() {
        UserRecord lastUserRecord;
        UserInfo userInfo;
        // Current time, used as the reference point for the nearest-record query.
        Calendar c = Calendar.getInstance();
        // Queries only when nothing is held, so a unit-change re-render keeps showing the same
        // record.
        if (userRecord == null) {
            userRecord = userRecordDAO.queryNearByUserDate(activity, MyApp.mUser
                    .getId(), MyApp.mDevice.getDeviceType(), c.getTime());
        }
        lastUserRecord = userRecord;
        // No record stored for this user and device type: show the nonReport message and hide the
        // whole report.
        if (lastUserRecord == null) {
            nonReport.setVisibility(View.VISIBLE);
            reportLayout.setVisibility(View.GONE);
        } else {
            nonReport.setVisibility(View.GONE);
            reportLayout.setVisibility(View.VISIBLE);
            userInfo = MyApp.mUser;

            healthGrade.setText(String.valueOf(lastUserRecord.getHealthGrade()));
            // Strictly greater than 75 counts as great, so a grade of exactly 75 shows the poor
            // image and text.
            if (lastUserRecord.getHealthGrade() > 75) {
                ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_tr));
                tvHealthRemark.setText(getResources().getText(R.string.health_great));
            } else {
                ivHealthGrade.setImageDrawable(getResources().getDrawable(R.mipmap.img_health_status_fa));
                tvHealthRemark.setText(getResources().getText(R.string.health_poor));
            }

            signDate.setText(MyApp.defaultDF.format(lastUserRecord.getSignDate()));
            userName.setText(userInfo.getName());
            // Sex value 1 is shown as female; every other value is shown as male.
            userSex.setText(userInfo.getSex() == 1 ? getResources().getString(R.string.female) : getResources()
                    .getString(R.string.male));
            // Unit 0 shows centimetres. Unit 1 shows feet and inches, with the stored inch value
            // divided by 10, so a stored 57 appears as 5.7". Any other unit leaves the previous
            // height text in place.
            if (MyApp.selectDistanceUnit == 0) {
                userHeight.setText(userInfo.getCountHeight().getCmHeight() + " cm");
            } else if (MyApp.selectDistanceUnit == 1) {
                userHeight.setText(userInfo.getCountHeight().getFtHeight() + "\' "
                        + (userInfo.getCountHeight().getInHeight() / 10.0) + "\"");
            }
            userAge.setText(String.valueOf(userInfo.getAge()));

            // Fat percent is stored in tenths of a percent, as the later divide by 10 for display
            // shows. Bone and moisture weights are stored in tenths of a kilogram, so dividing by
            // kg times 10 gives a fraction of body weight. Example: bone 30 with weight 60 kg
            // gives 30 / 600 = 0.05.
            float FatPercent = lastUserRecord.getFatPercent();
            float boneRate = lastUserRecord.getBoneWeight() / (lastUserRecord.getWeight().getKgWeight() * 10f);// 骨骼含量百分比
            float bodyWaterRate = lastUserRecord.getMoistureWeight()
                    / (lastUserRecord.getWeight().getKgWeight() * 10f);// 身体水分百分比

            // Each share is converted to degrees of a full circle. Example: fat 225 gives 225 /
            // 1000 * 360 = 81, and bone fraction 0.05 gives 18. The int cast drops any fraction of
            // a degree.
            bodyPercentageView.setBodyFat((int) (FatPercent / 1000 * 360));
            bodyPercentageView.setBone((int) (boneRate * 360));
            bodyPercentageView.setBodyWater((int) (bodyWaterRate * 360));
            // Asks the chart to redraw with the new angles; postInvalidate may be called from any
            // thread.
            bodyPercentageView.postInvalidate();

            // Values stored in tenths are divided by 10 before display. Weight, lbm, bone,
            // protein, moisture and muscle go through MyApp.getUnitData for the chosen unit, fat
            // gets a "%" suffix, visceral is shown bare, and BMR and AMR get "kcal".
            weightNum.setText(MyApp.getUnitData(lastUserRecord.getWeight(), false));
            fatNum.setText(lastUserRecord.getFatPercent() / 10F + "%");
            lbmNum.setText(MyApp.getUnitData(lastUserRecord.getLbm() / 10F, false));
            boneNum.setText(MyApp.getUnitData(lastUserRecord.getBoneWeight() / 10F, false));
            proteinNum.setText(MyApp.getUnitData(lastUserRecord.getProteinWeight() / 10F, false));
            moistureNum.setText(MyApp
                    .getUnitData(lastUserRecord.getMoistureWeight() / 10F, false));
            muscleNum.setText(MyApp.getUnitData(lastUserRecord.getMuscleWeight() / 10F, false));
            visceralNum.setText(String.valueOf(lastUserRecord.getVisceral() / 10F));
            bmiNum.setText(String.valueOf(lastUserRecord.getBmi()));
            bmrNum.setText(lastUserRecord.getBmr() + "kcal");
            amrNum.setText(lastUserRecord.getAmr() + "kcal");

            // Each marker value is a percentage rounded half-up to one decimal through BigDecimal.
            // Fat is fat / 10. The weight-based items are the tenths-of-kg value / kg * 10, so lbm
            // 480 at 60 kg gives 480 / 60 * 10 = 80.0. The int returned by setPointNum then
            // chooses the section's point icon.
            this.setPointImage(fatExpLayout, fatRange.setPointNum(new BigDecimal(lastUserRecord.getFatPercent() / 10F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            this.setPointImage(lbmExpLayout, lbmRange.setPointNum(new BigDecimal(lastUserRecord.getLbm() / lastUserRecord.getWeight().getKgWeight() * 10F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            this.setPointImage(boneExpLayout, boneRange.setPointNum(new BigDecimal(lastUserRecord.getBoneWeight() / lastUserRecord.getWeight().getKgWeight() * 10F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            this.setPointImage(proteinExpLayout, proteinRange.setPointNum(new BigDecimal(lastUserRecord.getProteinWeight() / lastUserRecord.getWeight().getKgWeight() * 10F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            this.setPointImage(moistureExpLayout, moistureRange.setPointNum(new BigDecimal(lastUserRecord.getMoistureWeight() / lastUserRecord.getWeight().getKgWeight() * 10F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            this.setPointImage(muscleExpLayout, muscleRange.setPointNum(new BigDecimal(lastUserRecord.getMuscleWeight() / lastUserRecord.getWeight().getKgWeight() * 10F).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()));
            // BMI goes to its range view unconverted, because the record already holds it as a
            // plain BMI value.
            this.setPointImage(bmiExpLayout, bmiRange.setPointNum(lastUserRecord.getBmi()));

            // The grid needs fat as a whole percent, so the tenths value is divided by 10 to
            // compare with the thresholds in setBodyImg.
            setBodyImg(lastUserRecord.getBmi(), lastUserRecord.getFatPercent() / 10F);
            // Same locale-based labels that init sets, written again after every render.
            if (this.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                txtNormal.setText("18.5-23.9");
                txtObesity.setText("24.0-28.0");
            } else {
                txtNormal.setText("18.5-24.9");
                txtObesity.setText("25.0-29.9");
            }
        }
    }

    /**
     * Sets the icon of the child tagged "PointImage" from a range result. 0 clears it with
     * resource id 0, 1 shows icon_heigh and -1 shows icon_low. Any other value leaves the current
     * icon unchanged.
     */
    private void setPointImage(ViewGroup view, int point) {
        switch (point) {
            case 0:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(0);
                break;
            case 1:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_heigh);
                break;
            case -1:
                ((ImageView) view.findViewWithTag("PointImage")).setImageResource(R.mipmap.icon_low);
                break;
        }
    }

    /**
     * Lights one cell of a 3x3 body-shape grid. BMI picks the row (below 18.5, below fatHigh, the
     * rest). Body fat percent picks the column (below fatLow, below fatHighMax, the rest). This
     * gives img_body_1 to img_body_9. Only the matching image is lit; the others are restored to
     * their layout images.
     */
    private void setBodyImg(float bmi, float bfr) {

        // Despite its name this is the upper BMI bound for the middle row: 24 for "zh" and 25
        // otherwise, matching the band labels.
        float fatHigh = this.getResources().getConfiguration().locale.getLanguage().equals("zh") ? 24f : 25f;
        float fatLow, fatHighMax;
        // Fat-percent column bounds depend on sex and age. Sex 1 uses 20.6/25 up to age 30 and
        // 25.1/30 above. Other users use 15.6/20 up to 30 and 19.6/24 above. Example: sex 0, age
        // 35, BMI 22, fat 21.0 falls in the middle row and the 19.6 to 24 column, lighting
        // img_body_5.
        if (MyApp.mUser.getSex() == 1) {
            if (MyApp.mUser.getAge() <= 30) {
                fatLow = 20.6f;
                fatHighMax = 25f;
            } else {
                fatLow = 25.1f;
                fatHighMax = 30f;
            }
        } else {
            if (MyApp.mUser.getAge() <= 30) {
                fatLow = 15.6f;
                fatHighMax = 20f;
            } else {
                fatLow = 19.6f;
                fatHighMax = 24f;
            }
        }

        // Resets every cell first; otherwise the cell lit by a previous render would stay
        // highlighted next to the new one.
        for (int i = 0; i < 9; i++) {
            ((ImageView) tabReportLayout.findViewWithTag("img_body_" + (i + 1))).setImageDrawable(bodyImgDefaults[i]);
        }
        if (bmi < 18.5f) {
            if (bfr < fatLow) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_1")).setImageResource(R.mipmap.img_body_1_tr);
            } else if (bfr >= fatLow && bfr < fatHighMax) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_2")).setImageResource(R.mipmap.img_body_2_tr);
            } else {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_3")).setImageResource(R.mipmap.img_body_3_tr);
            }
        } else if (bmi >= 18.5f && bmi < fatHigh) {
            if (bfr < fatLow) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_4")).setImageResource(R.mipmap.img_body_4_tr);
            } else if (bfr >= fatLow && bfr < fatHighMax) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_5")).setImageResource(R.mipmap.img_body_5_tr);
            } else {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_6")).setImageResource(R.mipmap.img_body_6_tr);
            }
        } else {
            if (bfr < fatLow) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_7")).setImageResource(R.mipmap.img_body_7_tr);
            } else if (bfr >= fatLow && bfr < fatHighMax) {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_8")).setImageResource(R.mipmap.img_body_8_tr);
            } else {
                ((ImageView) tabReportLayout.findViewWithTag("img_body_9")).setImageResource(R.mipmap.img_body_9_tr);
            }
        }

    }

    /**
     * Registration here pairs with unregistration in onPause. Broadcasts sent while the fragment
     * is paused are not received, so the report does not refresh from them.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        activity.unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Keeps the report in step with app-wide changes. It runs on the main thread, so it may update
     * views directly.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A different user was selected: drop the held record so ReportView queries again for
            // MyApp.mUser, and reset the range views before it sets new values.
            if ("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER".equals(action)) {
                userRecord = null;
                fatRange.SetInfo(1, 0.0f);
                lbmRange.SetInfo(6, 0.0f);
                boneRange.SetInfo(4, 0.0f);
                proteinRange.SetInfo(5, 0.0f);
                moistureRange.SetInfo(2, 0.0f);
                muscleRange.SetInfo(3, 0.0f);
                bmiRange.SetInfo(7, 0.0f);
                ReportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE".equals(action)) {
                ReportView();
            } else if ("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE".equals(action)) {
                userRecord = null;
                fatRange.SetInfo(1, 0.0f);
                lbmRange.SetInfo(6, 0.0f);
                boneRange.SetInfo(4, 0.0f);
                proteinRange.SetInfo(5, 0.0f);
                moistureRange.SetInfo(2, 0.0f);
                muscleRange.SetInfo(3, 0.0f);
                bmiRange.SetInfo(7, 0.0f);
                ReportView();
            }
        }
    };

    /**
     * Lists the three actions the receiver handles; other broadcasts never reach it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_SELECT_USER");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_UNIT_CHANGE");
        intentFilter.addAction("com.supra_elektronik.BodyMonitor.ACTION_USER_DATA_CHANGE");
        return intentFilter;
    }

    /**
     * Returns only the report container, the part that is visible when a record exists, without
     * the no-report message.
     */
    @Override
    public View shareView() {
        return tabReportLayout.findViewById(R.id.reportLayout);
    }
}
