/*
 * A custom view that draws a BMI line, a ring bitmap rotated by BMI band, and the current weight
 * in kg, lb or stone-and-pounds, with a target-difference line below. Callers push data through
 * setWeight, setUnitType and setOver; each stores fields and calls postInvalidate so onDraw
 * repaints from that shared state. On its first draw with a non-zero width, onDraw builds paints
 * and scaled bitmaps from the measured size. Every later frame recomputes the ring angle and the
 * text layout. Target figures come from static state on MyApp.
 */
package com.drarebex.health.relative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Suppresses the lint warning about allocations in onDraw, which creates a Matrix, DecimalFormat
 * and strings on every frame.
 */
@SuppressLint("DrawAllocation")
public class RoundView extends View {

    /**
     * Five boundaries splitting BMI into four bands: below index 1, then [1,2), [2,3), and index 3
     * upward, with index 4 as the top of the last band's scale. SetInfo may replace this array.
     */
    private float[] bmiScale = {
            0,
            18.5f,
            24f,
            28f,
            60
    };
    /*
    划线最大值
     */
    private int max = 3600;
    /*
    划线进度
     */
    private int progress = 1350;
    private Paint roundPaint;
    private Bitmap circleBitmap;
    private float circleH;
    private Bitmap centreBitmap;
    private int offset;
    private int screenW;
    private int screenH;
    private Paint intTextPaint;
    private float intTextSize;
    private Paint decimalTextPaint;
    private float decimalTextSize;
    private float roundCenter;
    private int distanceValue = 0;
    private Paint bmiPaint;
    private float bmiTextSize;
    private Paint differPaint;
    private float differTextSize;
    private Paint targetPaint;
    private float targetTextSize;
    private int unitType = 0;
    private Bitmap upbitmap;
    private Bitmap downbitmap;
    private BigDecimal bmi = new BigDecimal(0);
    private BigDecimal kgWeight = new BigDecimal(0);
    private BigDecimal lbWeight = new BigDecimal(0);
    private static final String TAG = "RoundView";
    private int division = 0;
    private boolean isOver = false;
    private boolean isDisplayTarget = true;


    /**
     * Both shorter constructors delegate to the three-argument one, which adds no setup of its
     * own; paints are built lazily in onDraw.
     */
    public RoundView(Context context) {
        this(context,null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Chooses band thresholds by locale language: "zh" keeps 24/28 as the upper band edges, any
     * other language uses 25/30. It does not invalidate, so it only affects the next draw.
     */
    public void SetInfo() {
        if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            bmiScale = new float[]{
                    0,
                    18.5f,
                    24f,
                    28f,
                    60
            };
        } else {
            bmiScale = new float[]{
                    0,
                    18.5f,
                    25f,
                    30f,
                    60
            };
        }
    }

    /**
     * 界面内容主要通过onDraw()方法里面的canvas画布来实现
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // screenW stays 0 until a frame sees a non-zero width, so initPaint runs once, using the
        // size at that first draw.
        if (screenW == 0) {
            screenW = getWidth();
            screenH = getHeight();
            initPaint();
        }
        canvas.drawColor(getResources().getColor(R.color.mainColor));
        String bmiStr;
        // BMI is rounded half-up to one decimal before choosing the band, so both the text and the
        // angle use the displayed value.
        float lessBMI = bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        if (lessBMI == 0f) {
            bmiStr = "";
            progress = 0;
        } else if (lessBMI < bmiScale[1]) {
            // Each band maps linearly onto 900 progress units (90 degrees) and the bands join end
            // to end: band 1 runs 1350 down to 450, band 2 runs 450 to -450, band 3 runs -450 to
            // -1350, band 4 runs -1350 to -2250. With zh thresholds, BMI 21.25 gives 450 -
            // 900*2.75/5.5 = 0.
            progress = (int) (360 * 5 * 3 / 4 - 360 * 5 / 2 * (lessBMI - bmiScale[0]) / (bmiScale[1] - bmiScale[0]));
            bmiStr = getResources().getString(R.string.exBMI) + "：" + lessBMI + " " + getResources().getString(R.string.bmiRangeSlim);
            bmiPaint.setColor(getResources().getColor(R.color.round_color1));
        } else if (lessBMI >= bmiScale[1] && lessBMI < bmiScale[2]) {
            progress = (int) (360 * 5 / 4 - 360 * 5 / 2 * (lessBMI - bmiScale[1]) / (bmiScale[2] - bmiScale[1]));
            bmiStr = getResources().getString(R.string.exBMI) + "：" + lessBMI + " " + getResources().getString(R.string.bmiRangeNormal);
            bmiPaint.setColor(getResources().getColor(R.color.round_color2));
        } else if (lessBMI >= bmiScale[2] && lessBMI < bmiScale[3]) {
            progress = (int) (-360 * 5 / 4 - 360 * 5 / 2 * (lessBMI - bmiScale[2]) / (bmiScale[3] - bmiScale[2]));
            bmiStr = getResources().getString(R.string.exBMI) + "：" + lessBMI + " " + getResources().getString(R.string.bmiRangeHeavy);
            bmiPaint.setColor(getResources().getColor(R.color.round_color3));
        } else {
            progress = (int) (-360 * 5 * 3 / 4 - 360 * 5 / 2 * (lessBMI - bmiScale[3]) / (bmiScale[4] - bmiScale[3]));
            bmiStr = getResources().getString(R.string.exBMI) + "：" + lessBMI + " " + getResources().getString(R.string.bmiRangeObese);
            bmiPaint.setColor(getResources().getColor(R.color.round_color4));
        }
        float bmiLength = bmiPaint.measureText(bmiStr);
        canvas.drawText(bmiStr, (screenW - bmiLength) / 2, bmiTextSize, bmiPaint);
        // Progress is in tenths of a degree. The multiply and divide are integer operations, so
        // 1350 gives 486000/3600 = 135 degrees, with any fraction dropped.
        float value = progress * 360 / max;
        float l = (screenW - circleBitmap.getWidth()) / 2;
        // circleBitmap is about 0.9 of the height, so t is about (1.1H - 0.9H)/2 = 0.1H. The ring
        // spans 0.1H to H, and its centre matches roundCenter in initPaint.
        float t = (screenH * 1.1f - circleBitmap.getHeight()) / 2;
        Matrix matrix = new Matrix();
        // Rotating about the bitmap's own centre before translating keeps the ring spinning in
        // place; reversing the order would swing it around the view origin.
        matrix.postRotate(value, circleBitmap.getWidth() / 2, circleBitmap.getHeight() / 2);
        matrix.postTranslate(l, t);
        canvas.drawBitmap(circleBitmap, matrix, roundPaint);
        // centreBitmap is offset pixels shorter than the ring, so half of offset on each side
        // centres it vertically; offset is set by createCentreImage inside initPaint.
        canvas.drawBitmap(centreBitmap, l + offset / 2 , t + offset / 2, roundPaint);


        int WC = screenW / 2;
        if (isOver) {
            canvas.drawText("Err", WC - intTextPaint.measureText("Err") / 2, roundCenter + 100, intTextPaint);
        } else {
            String weight = "";
            String mWeight = "";
            String point = ".";
            String unit = "lb";
            float allWidth = 0;
            float weightWidth = 0;
            float POINTWidth = 0;
            float weightNumberWidth = 0;
            int weightData = 0;
            switch (unitType) {
                default:
                    float kgweightData = kgWeight.floatValue();
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
                    // division 0 or -1 selects one decimal, any other value two. English symbols
                    // guarantee a '.' separator for the indexOf split below; for example, 70.46
                    // with one decimal gives "70.5", split into "70" and "5".
                    if (division == -1 || division == 0) {
                        df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.ENGLISH));
                    }
                    String kgweightDataformat = df.format(kgweightData);
                    Log.d(TAG, "onDraw: "+kgweightDataformat);
                    weight = kgweightDataformat.substring(0, kgweightDataformat.indexOf("."));
                    weightWidth = intTextPaint.measureText(weight);
                    mWeight = kgweightDataformat.substring(kgweightDataformat.indexOf(".") + 1, kgweightDataformat.length());
                    allWidth = weightWidth + decimalTextPaint.measureText(".") + decimalTextPaint.measureText(mWeight) + decimalTextPaint.measureText("kg");
                    // Half the combined width of all four pieces; drawing from WC minus this
                    // centres the whole group.
                    allWidth /= 2;
                    POINTWidth = decimalTextPaint.measureText(".");
                    weightNumberWidth = decimalTextPaint.measureText(mWeight);
                    unit = "kg";
                    break;
                case 1:
                    // Rounds the fractional pounds to tenths and carries a full 10 into the
                    // integer part. For example, 150.96 gives tenths 10, weightData 151 and
                    // mWeight "0", so it shows 151.0.
                    int tenths = new BigDecimal(10 * (lbWeight.floatValue() - lbWeight.intValue())).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    weightData = lbWeight.intValue() + tenths / 10;
                    weight = String.valueOf(weightData);
                    weightWidth = intTextPaint.measureText(weight);
                    mWeight = String.valueOf(tenths % 10);
                    allWidth = weightWidth + decimalTextPaint.measureText(".") + decimalTextPaint.measureText(mWeight) + decimalTextPaint.measureText("lb");
                    allWidth /= 2;
                    POINTWidth = decimalTextPaint.measureText(".");
                    weightNumberWidth = decimalTextPaint.measureText(mWeight);
                    break;
                case 2:
                    // Whole stones come from integer pounds. The remaining pounds are rounded to
                    // one decimal, and a rounded remainder of 14 rolls into the next stone: 167.97
                    // lb gives 11 st and 13.97, which rounds to 14.0 and becomes 12 st 0.0. The
                    // unit suffix stays "lb" and "st" takes the place of the decimal point.
                    weightData = lbWeight.intValue() / 14;
                    float weightData2 = lbWeight.floatValue() - (weightData * 14);
                    weightData2 = new BigDecimal(weightData2).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (weightData2 >= 14) {
                        weightData++;
                        weightData2 -= 14;
                    }
                    weight = String.valueOf(weightData);
                    weightWidth = intTextPaint.measureText(weight);
                    mWeight = String.valueOf(weightData2);
                    allWidth = weightWidth + decimalTextPaint.measureText("st") + decimalTextPaint.measureText(mWeight) + decimalTextPaint.measureText("lb");
                    allWidth /= 2;
                    POINTWidth = decimalTextPaint.measureText("st");
                    weightNumberWidth = decimalTextPaint.measureText(mWeight);
                    point = "st";
                    break;
            }
            // Integer part, separator, fraction and unit share one baseline; each x is the
            // previous x plus the width measured earlier with the matching paint.
            canvas.drawText(weight, distanceValue + WC - allWidth, roundCenter + decimalTextSize / 2, intTextPaint);
            canvas.drawText(point, distanceValue + WC - allWidth + weightWidth, roundCenter + decimalTextSize / 2, decimalTextPaint);
            canvas.drawText(mWeight, distanceValue + WC - allWidth + weightWidth + POINTWidth, roundCenter + decimalTextSize / 2, decimalTextPaint);
            canvas.drawText(unit, WC + distanceValue - allWidth + weightWidth + POINTWidth + weightNumberWidth, roundCenter + decimalTextSize / 2, decimalTextPaint);
            bmiPaint.setColor(getResources().getColor(R.color.white));
            String ovInfo = MyApp.getTargetDiffWeight(kgWeight, lbWeight,division);
            float targetweight = MyApp.mUser.getTargetWeight().getKgWeight();
            // A positive difference from the target kg weight draws the down arrow; zero or
            // negative draws the up arrow.
            float subWeight = kgWeight.floatValue() - targetweight;
            // Arrow width, a 10dp gap and the difference text are centred as one group; the text
            // starts after the arrow and gap.
            float totalWidth = DensityUtil.dip2px(getContext(), 10) + differPaint.measureText(ovInfo)
                    + upbitmap.getWidth();
            if (subWeight > 0) {
                // The arrow top sits differTextSize above the text baseline drawn next, and the
                // arrow was scaled to differTextSize plus 2sp tall, so it spans the text height.
                canvas.drawBitmap(downbitmap, (screenW - totalWidth) / 2,
                        roundCenter - differTextSize / 2 + decimalTextSize + DensityUtil.sp2px(getContext(), 10), differPaint);
            } else {
                canvas.drawBitmap(upbitmap, (screenW - totalWidth) / 2,
                        roundCenter - differTextSize / 2 + decimalTextSize + DensityUtil.sp2px(getContext(), 10), differPaint);
            }
            canvas.drawText(ovInfo, (screenW - totalWidth) / 2 + DensityUtil.dip2px(getContext(), 10) +
                            upbitmap.getWidth(), roundCenter + differTextSize / 2 + decimalTextSize + DensityUtil.sp2px(getContext(), 10),
                    differPaint);
            if (isDisplayTarget) {
                String tagetWeightStr = MyApp.getTargetUnitData();
                float tagetWeightLength = targetPaint.measureText(tagetWeightStr);
                // The target line's baseline is placed lower than the difference line by the
                // difference text's height plus half the target text size.
                canvas.drawText(tagetWeightStr, (screenW - tagetWeightLength) / 2,
                        roundCenter + targetTextSize / 2 + decimalTextSize + differTextSize
                                + DensityUtil.sp2px(getContext(), 10), targetPaint);
            }
        }


    }

    private void initPaint() {
        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        bmiPaint = new Paint();
        // The BMI text is 8% of the view height and is drawn with its baseline at that same
        // distance from the top.
        bmiTextSize = screenH * 0.08f;
        bmiPaint.setTextSize(bmiTextSize);
        intTextPaint = new Paint();
        intTextPaint.setStrokeWidth(0);
        intTextPaint.setColor(getResources().getColor(R.color.white));
        intTextSize = DensityUtil.sp2px(getContext(), 60);
        intTextPaint.setTextSize(intTextSize);
        decimalTextPaint = new Paint();
        decimalTextPaint.setStrokeWidth(0);
        decimalTextPaint.setColor(getResources().getColor(R.color.white));
        decimalTextSize = DensityUtil.sp2px(getContext(), 30);
        decimalTextPaint.setTextSize(decimalTextSize);
        differPaint = new Paint();
        differTextSize = DensityUtil.sp2px(getContext(), 16);
        differPaint.setTextSize(differTextSize);
        differPaint.setColor(getResources().getColor(R.color.white));
        targetPaint = new Paint();
        targetTextSize = DensityUtil.sp2px(getContext(), 16);
        targetPaint.setTextSize(targetTextSize);
        targetPaint.setColor(getResources().getColor(R.color.white));

        // 0.1H of top margin plus half of the 0.9H ring gives the ring's vertical centre, which is
        // used as the anchor for all weight text.
        roundCenter = screenH * 0.1f + screenH * 0.9f / 2;
        /*
        背景圆图与中间圆图
         */
        circleH = screenH * 0.9f;
        circleBitmap = createCircleImage((int) circleH);
        centreBitmap = createCentreImage((int) circleH);
        /*
        体重变化箭头图标
         */
        upbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_up);
        downbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_down);
        Matrix matrix = new Matrix();
        // The scale is taken from the up icon's height and applied to both icons, so both end up
        // the same size.
        float scale = (differTextSize + DensityUtil.sp2px(getContext(), 2)) * 1.0f / upbitmap.getHeight();
        matrix.postScale(scale, scale);
        upbitmap = Bitmap.createBitmap(upbitmap, 0, 0, upbitmap.getWidth(), upbitmap.getHeight(), matrix,
                true);
        downbitmap = Bitmap.createBitmap(downbitmap, 0, 0, downbitmap.getWidth(), downbitmap.getHeight(), matrix,
                true);
    }

    /**
     * 创建圆图
     *
     * @param maxR 圆图高度
     */
    private Bitmap createCircleImage(int maxR) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_round_img1);
        Matrix matrix = new Matrix();
        // Uniform scale so the height equals maxR and the width keeps the source aspect ratio;
        // filtering is on for a smoother ring.
        float scale = maxR * 1.0f / bitmap.getHeight();
        matrix.postScale(scale, scale);
        Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        return bit;
    }

    /**
     * 创建中间圆图
     */
    private Bitmap createCentreImage(int maxR) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_round_img2);
        Matrix matrix = new Matrix();
        // Sets offset as a side effect, 20dp in pixels; onDraw uses it to inset this image inside
        // the ring.
        offset = DensityUtil.dip2px(getContext(), 20);
        float scale = (maxR - offset) * 1.0f / bitmap.getHeight();
        matrix.postScale(scale, scale);
        Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, false);
        return bit;
    }


    /**
     * Stores the given references as they are and schedules a redraw; division keeps its previous
     * value.
     */
    public void setWeight(BigDecimal kgweight, BigDecimal lbweight, BigDecimal bmi) {
        this.kgWeight = kgweight;
        this.lbWeight = lbweight;
        this.bmi = bmi;
        postInvalidate();
    }

    /**
     * Also sets division, which picks the kg decimal count in onDraw and is passed to
     * MyApp.getTargetDiffWeight.
     */
    public void setWeight(BigDecimal kgweight, BigDecimal lbweight, BigDecimal bmi,int dividion) {
        this.kgWeight = kgweight;
        this.lbWeight = lbweight;
        this.bmi = bmi;
        this.division = dividion;
        postInvalidate();
    }

    /**
     * 1 shows pounds, 2 shows stones and pounds, and any other value falls to the kg default
     * branch.
     */
    public void setUnitType(int type) {
        unitType = type;
        postInvalidate();
    }

    /**
     * When true, onDraw shows "Err" in place of the weight, difference and target lines, while the
     * BMI line and ring are still drawn.
     */
    public void setOver(boolean isOver) {
        this.isOver = isOver;
        postInvalidate();
    }

    public void setIsDisplayTarget(boolean isDisplayTarget) {
        // No invalidate here, so the change appears only at the next redraw triggered elsewhere.
        this.isDisplayTarget = isDisplayTarget;
    }
}
