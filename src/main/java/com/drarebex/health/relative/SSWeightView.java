/*
 * Draws a round weight dial centred on the view. A background bitmap fills the view, a green dot
 * sits on a circle at an angle mapped from BMI, and centred text lines show a label, the unit, the
 * weight, the target and the difference to the target, with an arrow bitmap beside the difference.
 * setWeight stores kilograms and BMI, reloads the target from MyApp.mUser, formats the absolute
 * difference, picks the arrow and the tip, then posts a redraw. onDraw reloads the target again
 * and rebuilds the unit-dependent strings from MyApp.selectWeightUnit on every frame, so both can
 * change without a setter call.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.drarebex.health.entity.CountWeight;
import com.drarebex.health.utils.UnitUtilsV3;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SSWeightView extends View {
    private static final String TAG = "SSWeightView";

    boolean isOver;
    boolean isDisplayTarget;
    float bmi;

    /**
     * Absolute difference between the target and the current weight in kilograms, set by
     * formatValue and converted to the chosen unit in onDraw.
     */
    float sub;
    /**
     * lbWeight is filled only by the BigDecimal setWeight overloads and is what the pound display
     * shows; kgWeight drives the stone and kilogram texts and the colour choices.
     */
    float kgWeight, lbWeight, targetValue;
    /**
     * arrow points at arrowRed or arrowGreen as chosen in setWeight; bg and both arrows are
     * decoded once in init.
     */
    Bitmap bg, arrow, arrowRed, arrowGreen;
    Rect dst;
    Rect arrowRect;

    Paint mPaint;

    private double speed = 0.04;
    private double degree = 0;

    private int maxValue = 250; //最大值
    int radius;
    private int x;
    private int y;

    Rect mBound;

    /**
     * Field initialisers run after the View constructor, so getContext() is already set here; this
     * label is drawn as the top text line.
     */
    String mText = getContext().getString(R.string.ingredient_weight);
    CountWeight countWeight;
    String unitStr = "kg";
    String weightStr = "0.0";
    String targetStr = "目标体重50.0";
    String subStr = "30";
    private String tip;
    /**
     * Created lazily by formatValue; until setWeight runs it stays null and the kilogram branch of
     * onDraw leaves subStr unchanged.
     */
    DecimalFormat decimalFormat;
    float textSize, weightTextSize;

    public SSWeightView(Context context) {
        super(context);
        textSize = DensityUtil.dip2px(getContext(),18);
        weightTextSize = DensityUtil.dip2px(getContext(),25);
        init();
    }

    public SSWeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Reads the text sizes from the attributes, with 18 dp and 25 dp as defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SSWeightView);
        // index 0: text size, index 1: weight text size
        textSize = ta.getDimension(0, DensityUtil.dip2px(getContext(),18));
        weightTextSize = ta.getDimension(1, DensityUtil.dip2px(getContext(),25));
        ta.recycle();
        init();
    }

    public SSWeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SSWeightView, defStyleAttr, 0);
        textSize = ta.getDimension(0, DensityUtil.dip2px(getContext(),18));
        weightTextSize = ta.getDimension(1, DensityUtil.dip2px(getContext(),25));
        ta.recycle();
        init();
    }

    void init() {
        bg = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_ss_weight_bg);
        arrowRed = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_ss_weight_arrow);
        arrowGreen = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_ss_weight_arrow_green);
        arrow = arrowRed;
        mPaint = new Paint();

        speed = 360.0f / maxValue;
        mBound = new Rect();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(DensityUtil.dip2px(getContext(), 15));
        // Measures the label at 15 dp; mBound is shared and overwritten by every later text
        // measurement.
        mPaint.getTextBounds(mText, 0, mText.length(), mBound);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the centre, so all later coordinates, including the text offsets,
        // are relative to the middle of the view.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // dst, radius and the start point are set only on the first draw, from the size at that
        // time; radius is half the width minus a sixth of it, e.g. 300 - 100 = 200 px for a 600 px
        // wide view.
        if (dst == null) {
            dst = new Rect(-getWidth() / 2, -getHeight() / 2, getWidth() / 2, getHeight() / 2);
            radius = getWidth() / 2 - getWidth() / 2 / 3;
            x = 0;
            y = radius;
        }
        // Reloads the target every frame, which also replaces any value given through setTarget.
        initTarget();
        // Measures the difference text from the previous frame or from setWeight, at whatever size
        // the paint was left with (normally textSize from the last drawText call), to place the
        // arrow 10 to 40 px left of the text's left edge and 40 to 55 dp below the centre.
        mPaint.getTextBounds(subStr, 0, subStr.length(), mBound);
        int w = mBound.width() / 2;
        arrowRect = new Rect(-w - 40, DensityUtil.dip2px(getContext(), 40), -w - 10, DensityUtil.dip2px(getContext(), 55));
        canvas.drawBitmap(bg, null, dst, mPaint);
        // The arrow is shown once a non-zero weight has been set.
        if (kgWeight != 0)
            canvas.drawBitmap(arrow, null, arrowRect, mPaint);
        // The dot is drawn in green before any text; each drawText call then sets its own colour.
        mPaint.setColor(Color.parseColor("#3ED799"));
        drawCircle(bmi, canvas);
        mPaint.setColor(Color.BLACK);

        drawText(mText, canvas, -45, textSize);
       int unit= MyApp.selectWeightUnit;
        // Unit 1 shows pounds and unit 2 shows stones:pounds, each converted through UnitUtilsV3;
        // any other value falls back to kilograms.
        switch (unit){
            case 1:
                unitStr=getContext().getString(R.string.unit_lb);
                weightStr=lbWeight+"";
                subStr = UnitUtilsV3.kgToLb(sub) + "";
                targetStr =getContext().getString(R.string.tarWeight)+":"+ UnitUtilsV3.kgToLb(targetValue);
                break;
            case 2:
                unitStr=getContext().getString(R.string.unit_st);
                UnitUtilsV3.LtImpl lt= UnitUtilsV3.kgToSt(kgWeight);
                weightStr= lt.st + ":" + lt.lb;
                subStr = UnitUtilsV3.kgToSt(sub).st + ":" + UnitUtilsV3.kgToSt(sub).lb;
                targetStr =getContext().getString(R.string.tarWeight)+":"+ UnitUtilsV3.kgToSt(targetValue).st + ":" + UnitUtilsV3.kgToSt(targetValue).lb;
                break;
            default:
                // Restores the two-decimal kilogram text for the difference.
                if (decimalFormat != null)
                    subStr = decimalFormat.format(sub);
                weightStr=kgWeight+"";
                unitStr=getContext().getString(R.string.unit_kg);
                targetStr = getContext().getString(R.string.tarWeight)+":"+targetValue;
                break;

        }
        // Text lines are stacked by their dp offset from the centre: -45 label, -25 unit, 0
        // weight, 25 target, 48 difference.
        drawText(unitStr, canvas, -25, textSize);
        drawText(weightStr, canvas, 0, weightTextSize);
        drawText(targetStr, canvas, 25, DensityUtil.dip2px(getContext(), 12));
        // The difference is red when the weight is above the target, black while no weight is set,
        // and green otherwise, including when the weight equals the target.
        if (kgWeight > targetValue)
            drawText(subStr, canvas, 48, textSize, Color.parseColor("#EB6262"));
        else if (kgWeight == 0)
            drawText(subStr, canvas, 48, textSize);

        else
            drawText(subStr, canvas, 48, textSize, Color.parseColor("#71D49E"));

    }

    private void initTarget() {
        if (countWeight == null) {
            countWeight = new CountWeight();
        }
        countWeight = MyApp.mUser.getTargetWeight();
        // Rounds the target to one decimal, e.g. 62.46 kg becomes round(624.6) = 625, then 62.5.
        targetValue = (float) (Math.round(countWeight.getKgWeight() * 10)) / 10;
        targetStr = getContext().getString(R.string.tarWeight)+":" + targetValue;
    }

    /**
     * The angle is negated and fed to sin for x and cos for y, so 0° lies below the centre and the
     * dot moves clockwise: 90° left, 180° top, 270° right. The dot radius treats width / 100 as
     * dp, e.g. 6 dp for a 600 px view.
     */
    void drawCircle(float bmi, Canvas canvas) {
        double rad = Math.toRadians(-sortBmi(bmi));
        x = (int) (radius * Math.sin(rad));
        y = (int) (radius * Math.cos(rad));
        canvas.drawCircle(x, y, DensityUtil.dip2px(getContext(), getWidth() / 100), mPaint);
    }

    /**
     * Maps BMI to an angle with four bands of 90° each, scaling linearly inside a band, and stores
     * the band's tip string as a side effect. Chinese locales use the cutoffs 18.5, 24 and 28,
     * others 18.5, 25 and 30; e.g. with zh a BMI of 26 gives 180 + 90 × 2 / 4 = 225°. The top band
     * ends at 60, so larger values pass 360° and wrap around, e.g. 75 outside zh gives 405°, drawn
     * like 45°.
     */
    private float sortBmi(float value) {
        float startDegree = 0;
        float endDegree = 90;
        float r;
        float start, end;
        float[] bmiRank;
        String language = getContext().getResources().getConfiguration().locale.getLanguage();
        if (language.equals("zh")) {
            bmiRank = new float[]{10.0f, 18.5f, 24f, 28f, 60f};
        } else {
            bmiRank = new float[]{10.0f, 18.5f, 25f, 30f, 60f};
        }
        if (value < bmiRank[1]) {
            endDegree = 90;
            // The first quarter scales from 0 up to the first cutoff, so BMI 9.25 gives 45.
            r = (endDegree - startDegree) * value / bmiRank[1];
            tip = getContext().getString(R.string.table_Underweight1);
        } else if (value >= bmiRank[1] && value <= bmiRank[2]) {
            startDegree = 90;
            endDegree = 180;
            start = bmiRank[1];
            end = bmiRank[2];
            r = startDegree + (endDegree - startDegree) * (value - start) / (end - start);
            tip = getContext().getString(R.string.table_Normal_Weight);
        } else if (value > bmiRank[2] && value <= bmiRank[3]) {
            startDegree = 180;
            endDegree = 270;
            start = bmiRank[2];
            end = bmiRank[3];
            r = startDegree + (endDegree - startDegree) * (value - start) / (end - start);
            tip = getContext().getString(R.string.table_Overweight1);
        } else {
            startDegree = 270;
            endDegree = 360;
            start = bmiRank[3];
            end = bmiRank[4];
            r = startDegree + (endDegree - startDegree) * (value - start) / (end - start);
            tip = getContext().getString(R.string.table_Obese);
        }

        return r;
    }

    void drawText(String txt, Canvas canvas, int dip, float size) {
        drawText(txt, canvas, dip, size, Color.BLACK);
    }

    /**
     * Returns the band name from the last sortBmi call, which runs on every setWeight and every
     * draw; null before either.
     */
    public String getTip() {
        return tip;
    }

    /**
     * Centres the text horizontally on the origin and puts its baseline half the text-bound height
     * below the given dp offset; the size and colour stay set on the shared paint afterwards.
     */
    void drawText(String txt, Canvas canvas, int dip, float size, int color) {
        mPaint.setTextSize(size);
        mPaint.setColor(color);
        mPaint.getTextBounds(txt, 0, txt.length(), mBound);
        int wText = mBound.width();
        canvas.drawText(txt, -wText / 2, mBound.height() / 2 + DensityUtil.dip2px(getContext(), dip), mPaint);
    }

    /**
     * 目标体重
     *
     * @param value
     */
    public void setTarget(float value) {
        // No redraw is posted here.
        targetValue = value;
    }

    /**
     * initTarget runs first so the difference and the arrow use the current target; the green
     * arrow shows only when the target is strictly above the weight.
     */
    public void setWeight(float num, float bmi) {
        initTarget();
        kgWeight = num;
        this.bmi = bmi;
        formatValue(num);
        // Called for its side effect of setting the tip; the angle itself is recomputed in onDraw.
        sortBmi(bmi);
        if (targetValue > num)
            arrow = arrowGreen;
        else
            arrow = arrowRed;
        weightStr = num + "";
        postInvalidate();
    }

    /**
     * English symbols keep a dot as the decimal separator in every locale; e.g. target 60.0 and
     * weight 62.35 give sub 2.35 and the text "2.35".
     */
    private void formatValue(float num) {
        if (decimalFormat == null)
            decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
        sub = Math.abs(targetValue - num);
        subStr = decimalFormat.format(sub);
    }

    /**
     * 设置体重
     *
     * @param kgBigDecimal
     * @param lbBigDecimal
     * @param bmiBigDecimal
     */
    public void setWeight(BigDecimal kgBigDecimal, BigDecimal lbBigDecimal, BigDecimal bmiBigDecimal) {
        // kgWeight is set again by the two-argument setWeight; lbWeight is set only here and in
        // the four-argument overload.
        kgWeight = kgBigDecimal.floatValue();
        lbWeight = lbBigDecimal.floatValue();
        setWeight(kgWeight, bmiBigDecimal.floatValue());
    }

    /**
     * Stores the weights, then updates BMI, difference, arrow and tip and redraws; type is not
     * read.
     */
    public void setWeight(BigDecimal kgBigDecimal, BigDecimal sBigDecimal, BigDecimal bmiBigDecimal, int type) {
        kgWeight = kgBigDecimal.floatValue();
        lbWeight = sBigDecimal.floatValue();
        setWeight(kgWeight, bmiBigDecimal.floatValue());
    }

    /**
     * 体重是否超标
     *
     * @param isOver
     */
    public void setOver(boolean isOver) {
        this.isOver = isOver;
        postInvalidate();
    }

    public void setUnitType(int type) {
    }

    public void setIsDisplayTarget(boolean isDisplayTarget) {
        this.isDisplayTarget = isDisplayTarget;
    }
}
