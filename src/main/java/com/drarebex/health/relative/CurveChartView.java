/*
 * Draws a card for one health metric: a title, the current reading, the series maximum and
 * minimum, dashed guide lines, and a line chart with a shaded band under each segment and a ring
 * marker at each point. Callers pass data through SetInfo, which stores the labels and string
 * values, finds the non-zero minimum and maximum, and schedules a redraw. onDraw derives every
 * size from the view's width and maps values to y coordinates through YCoord. typeMode, together
 * with the device type held in MyApp, picks the title and how each number is formatted; weights go
 * through returnWeight and the app's selected weight unit. The calls share state only through
 * fields, so the plotted values and the labels reflect the most recent SetInfo call.
 */
package com.drarebex.health.relative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.util.Unit.TransFormUnit;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;

public class CurveChartView extends View {


    /**
     * Scratch text reused within onDraw: it holds the title, then the maximum label, then the
     * minimum label, and each is drawn before the next one overwrites it.
     */
    private String tmpString;
    private Canvas canvas;

    /**
     * Basic layout unit, set to width / 9 on each draw; margins, line gaps and text offsets are
     * multiples of it, and yInterval is always set equal to it.
     */
    private int xInterval;

    private int yInterval;

    private int frameworkColor;

    private int lineColor;
    /**
     * onDraw walks XLabel by index and reads Data at the same index, so Data must have at least as
     * many entries as XLabel.
     */
    public String[] XLabel;
    public String[] Data;
    private int YTextOffset;
    /**
     * XPoint/YPoint is the plot origin (left x, baseline y), XLength/YLength the plot size in
     * pixels, XScale the pixels between x positions and YScale the pixels spanned by the full
     * value range.
     */
    public int XLength, YLength;
    public int XPoint, YPoint;
    public int XScale, YScale;

    /**
     * Recomputed as 12dp in pixels on every draw; the constructor value only stands until then.
     */
    private int TextSize;

    /**
     * Smallest and largest non-zero data values; -1 means no value has been seen, and the labels
     * then show "--".
     */
    private float startPoint = -1;
    private float finalPoint = -1;
    /**
     * -1 means no reading; SetInfo turns a passed 0 into -1.
     */
    private float currData = -1;
    private float avgData = -1;
    /**
     * Metric selector from 1 to 12; it picks the title string, the number format and the unit
     * suffix.
     */
    private int typeMode;

    /**
     * Overwritten on every draw; the height is computed as two thirds of the width, not read from
     * the measured height.
     */
    public int viewWidth = 456;

    public int viewHeight = 456;


    public CurveChartView(Context context) {
        this(context, null);
    }

    public CurveChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        XLabel = new String[]{"日", "一", "二", "三", "四", "五", "六"};
        Data = new String[]{"", "", "", "", "", "", ""};
        YTextOffset = 0;

        TextSize = 40;

        typeMode = 1;

        // With the one-argument constructor attrs is null, so every attribute falls back to its
        // default: gray frame, main blue line, typeMode 1. The TypedArray must be recycled once
        // read.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LineChart);
        frameworkColor = mTypedArray.getColor(R.styleable.LineChart_frameworkcolor, Color.GRAY);
        lineColor = mTypedArray.getColor(R.styleable.LineChart_linecolor, ContextCompat.getColor(getContext(), R.color.main_color_blue));

        typeMode = mTypedArray.getInt(R.styleable.LineChart_typeMode, 1);

        mTypedArray.recycle();
    }

    /**
     * Does not invalidate; the new mode shows on the next draw.
     */
    public void SetTypeMode(int type) {
        typeMode = type;
    }

    /**
     * Number of gaps between x positions, used as the divisor for XScale; SetInfo sets it to the
     * data length minus one, so seven values give six gaps.
     */
    private int xCalibration = 7;

    /**
     * Loads a new series and the current and average readings. Labels and values must line up by
     * index, and every non-null value must be a numeric string.
     */
    public void SetInfo(String[] xLabels, String[] yData, float currDataTmp, float avgDataTmp) {

        // Reset so the extremes of a previous series cannot carry over into the new min/max scan.
        startPoint = -1;
        finalPoint = -1;

        if (currDataTmp == 0) {
            currData = -1;
        } else {
            currData = currDataTmp;
        }

        if (avgDataTmp == 0) {
            avgData = -1;
        } else {
            avgData = avgDataTmp;
        }

        XLabel = xLabels;


        // startPoint and finalPoint become the minimum and maximum of the non-null, non-zero entries, with
        // -1 meaning none seen yet. Every non-null entry must parse as a float, or Float.valueOf
        // throws out of this method.
        for (int i = 0; i < yData.length; i++) {
            if (yData[i] != null) {
                if (Float.valueOf(yData[i]) != 0 && (startPoint > Float.valueOf(yData[i]) || startPoint == -1)) {
                    startPoint = Float.valueOf(yData[i]);
                }
                if (Float.valueOf(yData[i]) != 0 && (finalPoint < Float.valueOf(yData[i]) || finalPoint == -1)) {
                    finalPoint = Float.valueOf(yData[i]);
                }
                // A zero becomes null, so YCoord cannot parse it and the point is not plotted. The
                // write goes into the caller's own array.
                if (Float.valueOf(yData[i]) == 0) {
                    yData[i] = null;
                }
            }


        }

        // Data keeps a reference to the caller's array, not a copy, so later changes to that array
        // show on the next draw.
        Data = yData;
        // A one-entry array gives 0 here, and the integer division that computes XScale in onDraw
        // then throws ArithmeticException.
        xCalibration = yData.length - 1;
        // postInvalidate can be called from a background thread; the redraw happens later on the
        // UI thread.
        postInvalidate();
    }



    /**
     * The lint warning is suppressed because every Paint, Path and shader is created inside onDraw
     * on each draw.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        // For a width of 900: xInterval 100, viewHeight 600, XPoint 100, YPoint 400, XLength 700,
        // YLength 200, and YTextOffset 180, which puts the x labels at y 580.
        xInterval = this.getWidth() / 9;
        yInterval = xInterval;
        viewWidth = this.getWidth();
        viewHeight = this.getWidth() * 2 / 3;


        XPoint = this.xInterval;
        YPoint = viewHeight - xInterval * 2;
        XLength = viewWidth - yInterval * 2;
        YLength = viewHeight - xInterval * 4;
        // Integer division truncates: 700 / 6 gives 116, so with seven points the last one sits at
        // x 796, not 800.
        XScale = XLength / xCalibration;
        // The whole value range spans YLength pixels, so the maximum plots YLength above YPoint
        // and the minimum plots on YPoint.
        YScale = (YLength);
        YTextOffset = xInterval * 2 - 20;


        Paint framePaint = new Paint();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setAntiAlias(true);
        // Dashes of 8 pixels on and 8 off, starting 2 pixels into the pattern.
        float[] lines = {8, 8, 8, 8};
        DashPathEffect dashPathEffect = new DashPathEffect(lines, 2);

        framePaint.setPathEffect(dashPathEffect);
        framePaint.setColor(frameworkColor);




        // Stroke paint for the chart segments and for the outer ring of each marker.
        Paint normal_point_paint = new Paint();
        normal_point_paint.setStyle(Paint.Style.STROKE);
        normal_point_paint.setAntiAlias(true);
        normal_point_paint.setColor(lineColor);
        normal_point_paint.setStrokeWidth(3);


        Paint middle_line_paint = new Paint();
        middle_line_paint.setStyle(Paint.Style.STROKE);
        middle_line_paint.setColor(lineColor);
        middle_line_paint.setPathEffect(dashPathEffect);


        // Converted from 12dp to pixels so that text size and measureText results match the screen
        // density.
        TextSize = DensityUtil.dip2px(getContext(), 12);
        Paint TextPaint = new Paint();
        TextPaint.setStyle(Paint.Style.FILL);
        TextPaint.setAntiAlias(true);
        TextPaint.setColor(getResources().getColor(R.color.normalTextColor));
        TextPaint.setTextSize(TextSize);


        Paint textPaintCur = new Paint();
        textPaintCur.setStyle(Paint.Style.FILL);
        textPaintCur.setAntiAlias(true);
        textPaintCur.setColor(getResources().getColor(R.color.black));
        textPaintCur.setTextSize(DensityUtil.dip2px(getContext(), 16));


        Paint textPaintLabel = new Paint();
        textPaintLabel.setStyle(Paint.Style.FILL);
        textPaintLabel.setAntiAlias(true);
        textPaintLabel.setColor(getResources().getColor(R.color.white));
        textPaintLabel.setTextSize(DensityUtil.dip2px(getContext(), 13));


        Paint curPaint = new Paint();
        curPaint.setAntiAlias(true);
        curPaint.setStyle(Paint.Style.FILL);




        switch (typeMode) {
            case 1:
                curPaint.setColor(getResources().getColor(R.color.curr_bg1));
                break;
            case 2:
                curPaint.setColor(getResources().getColor(R.color.curr_bg2));
                break;
            case 3:
                curPaint.setColor(getResources().getColor(R.color.curr_bg3));
                break;
            case 4:
                curPaint.setColor(getResources().getColor(R.color.curr_bg4));
                break;
            case 5:
                curPaint.setColor(getResources().getColor(R.color.curr_bg5));
                break;
            case 6:
                curPaint.setColor(getResources().getColor(R.color.curr_bg6));
                break;
            case 7:
                curPaint.setColor(getResources().getColor(R.color.curr_bg7));
                break;
            case 8:
                curPaint.setColor(getResources().getColor(R.color.curr_bg8));
                break;
            case 9:
                curPaint.setColor(getResources().getColor(R.color.curr_bg9));
                break;
            case 10:
                curPaint.setColor(getResources().getColor(R.color.curr_bg10));
                break;
            case 11:
                curPaint.setColor(getResources().getColor(R.color.curr_bg11));
                break;
            case 12:
                curPaint.setColor(getResources().getColor(R.color.curr_bg12));
                break;
            default:
                break;
        }

        // The card background and the inner dot of every marker are drawn in this white.
        curPaint.setColor(Color.WHITE);


        // Background card spanning the full width and the computed height, with corner radii 20 by
        // 15.
        RectF rectF = new RectF(0, 0, viewWidth, (float) (viewHeight));
        canvas.drawRoundRect(rectF, 20, 15, curPaint);


        Shader mShader;
        switch (typeMode) {
            case 1:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg1)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 2:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg2)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 3:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg3)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 4:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg4)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 5:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg5)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 6:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg6)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 7:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg7)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 8:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg8)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 9:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg9)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 10:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg10)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 11:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg11)},
                        null, Shader.TileMode.MIRROR);
                break;
            case 12:
                mShader = new LinearGradient(0, 150, 0, YPoint,
                        new int[]{Color.WHITE, getResources().getColor(R.color.curr_bg12)},
                        null, Shader.TileMode.MIRROR);
                break;
            default:
                break;
        }


        // Fill for the area under the segments: white at the baseline YPoint, fading to the main
        // blue at y 150. CLAMP keeps the end colors beyond that span.
        mShader = new LinearGradient(0, YPoint, 0, 150,
                new int[]{Color.WHITE, getResources().getColor(R.color.main_color_blue)}, null, Shader.TileMode.CLAMP);


        Paint mPaint = new Paint();
        // Alpha 150 out of 255 makes the area fill partly transparent.
        mPaint.setAlpha(150);
        mPaint.setShader(mShader);





        float measureTextWidth;
        if (avgData == -1) {
            tmpString = "--";
        } else {

            if (MyApp.mDevice.getDeviceType() == 1 || MyApp.mDevice.getDeviceType() == 2
                    || MyApp.mDevice.getDeviceType() == 3
                    || MyApp.mDevice.getDeviceType() == 5
                    || MyApp.mDevice.getDeviceType() == 8
                    || MyApp.mDevice.getDeviceType() == 9
                    ) {
                switch (typeMode) {
                    case 1:
                        tmpString = returnWeight(avgData);
                        break;
                    case 2:
                        tmpString = new BigDecimal(avgData).setScale(1, 4).toString();
                        break;

                    case 3:
                        tmpString = returnWeight(avgData);
                        break;

                    case 8:
                        tmpString = new BigDecimal(avgData).setScale(1, 4).toString();
                        break;
                    case 10:
                    case 11:
                        tmpString = new BigDecimal(avgData).setScale(0, 4) + " kcal";
                        break;
                    case 12:
                        tmpString = new BigDecimal(avgData).setScale(0, 4) + " bpm";
                        break;
                    default:
                        tmpString = new BigDecimal(avgData).setScale(1, 4) + " %";
                        break;
                }
            } else if (MyApp.mDevice.getDeviceType() == 4) {
                switch (typeMode) {

                    case 2:
                        tmpString = new BigDecimal(avgData).setScale(1, 4) + " %";
                        break;
                    case 8:
                    case 9:
                        tmpString = new BigDecimal(avgData).setScale(1, 4).toString();
                        break;
                    case 10:
                    case 11:
                        tmpString = new BigDecimal(avgData).setScale(0, 4) + " kcal";
                        break;
                    case 12:
                        tmpString = new BigDecimal(avgData).setScale(0, 4) + " bpm";
                        break;
                    default:
                        tmpString = returnWeight(avgData);
                        break;
                }

            }
        }

        // Text for the current reading at the top right; the switches below also set tmpString to
        // the metric's title.
        String currDataTmp = "";

        // Device types 1, 2, 3, 5, 8 and 9 share one mapping of typeMode to metric, and all others
        // use a second one. For example, typeMode 2 is BMI in the first group and fat percentage
        // in the second, and typeModes 4 to 7 are shown as weights only in the second group.
        if (MyApp.mDevice.getDeviceType() == 1 || MyApp.mDevice.getDeviceType() == 2
                || MyApp.mDevice.getDeviceType() == 3
                || MyApp.mDevice.getDeviceType() == 5
                || MyApp.mDevice.getDeviceType() == 8
                || MyApp.mDevice.getDeviceType() == 9
                ) {
            switch (typeMode) {
                case 1:
                    tmpString = getResources().getString(R.string.ingredient_weight);
                    currDataTmp = returnWeight(currData);
                    break;
                case 2:
                    tmpString = getResources().getString(R.string.ingredient_bmi);
                    // setScale(1, 4) uses ROUND_HALF_UP, so 22.46 becomes "22.5". new
                    // BigDecimal(float) uses the float's exact binary value, so a decimal that
                    // looks half-way can round either way.
                    currDataTmp = new BigDecimal(currData).setScale(1, 4).toString();
                    break;

                case 3:
                    tmpString = getResources().getString(R.string.ingredient_fatwei);
                    currDataTmp = returnWeight(currData);
                    break;

                case 4:
                    tmpString = getResources().getString(R.string.ingredient_fat_per);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4) + " %";
                    break;

                case 5:
                    tmpString = getResources().getString(R.string.ingredient_protein);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4) + "  %";
                    break;

                case 6:
                    tmpString = getResources().getString(R.string.ingredient_moisture);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4) + "  %";
                    break;

                case 7:
                    tmpString = getResources().getString(R.string.ingredient_muscle);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4) + "  %";
                    break;

                case 8:
                    tmpString = getResources().getString(R.string.ingredient_visceral);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4).toString();
                    break;

                case 9:
                    tmpString = getResources().getString(R.string.ingredient_bone_per);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4) + "  %";
                    break;

                case 10:
                    tmpString = getResources().getString(R.string.ingredient_bmr);
                    // Scale 0 rounds to a whole number, for example 1523.6 gives "1524 kcal".
                    currDataTmp = new BigDecimal(currData).setScale(0, 4) + " kcal";
                    break;

                case 11:
                    tmpString = getResources().getString(R.string.ingredient_amr);
                    currDataTmp = new BigDecimal(currData).setScale(0, 4) + " kcal";
                    break;
                case 12:
                    tmpString = getResources().getString(R.string.ingredient_heart);
                    currDataTmp = new BigDecimal(currData).setScale(0, 4) + " bpm";
                    break;
                default:
                    break;
            }
        } else {
            switch (typeMode) {
                case 1:
                    tmpString = getResources().getString(R.string.ingredient_weight);
                    currDataTmp = returnWeight(currData);
                    break;
                case 2:
                    tmpString = getResources().getString(R.string.ingredient_fat_per);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4) + " %";
                    break;

                case 3:
                    tmpString = getResources().getString(R.string.ingredient_fatwei);
                    currDataTmp = returnWeight(currData);
                    break;


                case 4:
                    tmpString = getResources().getString(R.string.ingredient_bone);
                    currDataTmp = returnWeight(currData);
                    break;

                case 5:
                    tmpString = getResources().getString(R.string.ingredient_protein);
                    currDataTmp = returnWeight(currData);

                    break;

                case 6:
                    tmpString = getResources().getString(R.string.ingredient_moisture);
                    currDataTmp = returnWeight(currData);
                    break;

                case 7:
                    tmpString = getResources().getString(R.string.ingredient_muscle);
                    currDataTmp = returnWeight(currData);
                    break;

                case 8:
                    tmpString = getResources().getString(R.string.ingredient_visceral);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4).toString();
                    break;

                case 9:
                    tmpString = getResources().getString(R.string.ingredient_bmi);
                    currDataTmp = new BigDecimal(currData).setScale(1, 4).toString();
                    break;

                case 10:
                    tmpString = getResources().getString(R.string.ingredient_bmr);
                    currDataTmp = new BigDecimal(currData).setScale(0, 4) + " kcal";
                    break;

                case 11:
                    tmpString = getResources().getString(R.string.ingredient_amr);
                    currDataTmp = new BigDecimal(currData).setScale(0, 4) + " kcal";
                    break;

                case 12:
                    tmpString = getResources().getString(R.string.ingredient_heart);
                    currDataTmp = new BigDecimal(currData).setScale(0, 4) + " bpm";
                    break;
                default:
                    break;
            }
        }


        // Overrides whatever the switch produced, so a missing reading shows "--" instead of a
        // formatted -1.
        if (currData == -1) {
            currDataTmp = "--";
        }




        // The title baseline is at (XPoint / 2, xInterval / 2), which is (50, 50) for a width of
        // 900. For a typeMode outside 1 to 12 the title keeps whatever tmpString already holds.
        canvas.drawText(tmpString, XPoint / 2, xInterval / 2, textPaintCur);

        float textDataWidth = textPaintCur.measureText(currDataTmp);
        // Right-aligned: XPoint + XLength + xInterval equals the width when the width divides by
        // 9, so the text ends 40 pixels from the right edge. Its baseline, 400 - 200 - 100 - 50 =
        // 50 in the 900 example, matches the title's.
        canvas.drawText(currDataTmp, XPoint + XLength + xInterval - textDataWidth - 40, YPoint - YLength - xInterval - xInterval / 2, textPaintCur);


        Path path2 = new Path();
        // Dashed guide across half the card height, inset 20 pixels from each side.
        path2.moveTo((XPoint - xInterval + 20), viewHeight / 2);
        path2.lineTo(XPoint + XLength + xInterval - 20, viewHeight / 2);

        canvas.drawPath(path2, middle_line_paint);



        // Guide lines at the top (y 110 in the 900 example), the bottom (y 500) and the middle (y
        // 300); the chart itself runs from y 200 down to y 400.
        canvas.drawLine(XPoint - xInterval + 20, YPoint - YLength - xInterval + 10, XPoint + XLength + xInterval - 20, YPoint - YLength - xInterval + 10, framePaint);
        canvas.drawLine(XPoint - xInterval + 20, YPoint + xInterval, XPoint + XLength + xInterval - 20, YPoint + xInterval, framePaint);
        canvas.drawLine(XPoint - xInterval + 20, viewHeight / 2, XPoint + XLength + xInterval - 20, viewHeight / 2, framePaint);

        // Maximum label; "--" when SetInfo found no non-zero value.
        if (finalPoint == -1) {
            tmpString = "--";
        } else {

            if (MyApp.mDevice.getDeviceType() == 1 || MyApp.mDevice.getDeviceType() == 2
                    || MyApp.mDevice.getDeviceType() == 3
                    || MyApp.mDevice.getDeviceType() == 5
                    || MyApp.mDevice.getDeviceType() == 8
                    || MyApp.mDevice.getDeviceType() == 9
                    ) {
                // First device group: typeModes 1 and 3 are weights, 2 and 8 are plain numbers
                // with one decimal, 10 and 11 are kcal, 12 is bpm, and any other mode is shown as
                // a percentage.
                switch (typeMode) {
                    case 1:
                        tmpString = returnWeight(finalPoint);
                        break;
                    case 2:
                        tmpString = new BigDecimal(finalPoint).setScale(1, 4).toString();
                        break;
                    case 3:
                        tmpString = returnWeight(finalPoint);
                        break;
                    case 8:
                        tmpString = new BigDecimal(finalPoint).setScale(1, 4).toString();
                        break;
                    case 10:
                        tmpString = new BigDecimal(finalPoint).setScale(0, 4) + " kcal";
                        break;

                    case 11:
                        tmpString = new BigDecimal(finalPoint).setScale(0, 4) + " kcal";
                        break;


                    case 12:
                        tmpString = new BigDecimal(finalPoint).setScale(0, 4) + " bpm";
                        break;
                    default:
                        tmpString = new BigDecimal(finalPoint).setScale(1, 4) + " %";
                        break;
                }
            } else {
                // Second device group: 2 is a percentage, 8 and 9 are plain numbers, 10 to 12
                // carry kcal or bpm, and every other mode is shown as a weight.
                switch (typeMode) {
                    case 1:
                        tmpString = returnWeight(finalPoint);
                        break;
                    case 2:
                        tmpString = new BigDecimal(finalPoint).setScale(1, 4) + " %";
                        break;

                    case 3:
                        tmpString = returnWeight(finalPoint);
                        break;
                    case 8:
                    case 9:
                        tmpString = new BigDecimal(finalPoint).setScale(1, 4).toString();
                        break;

                    case 10:
                        tmpString = new BigDecimal(finalPoint).setScale(0, 4) + " kcal";
                        break;

                    case 11:
                        tmpString = new BigDecimal(finalPoint).setScale(0, 4) + " kcal";
                        break;
                    case 12:
                        tmpString = new BigDecimal(finalPoint).setScale(0, 4) + " bpm";
                        break;

                    default:
                        tmpString = returnWeight(finalPoint);
                        break;
                }
            }
        }

        measureTextWidth = TextPaint.measureText(tmpString);

        // Right-aligned like the current reading, with its baseline TextSize + 10 below the top
        // guide line, which is y 110 in the 900 example.
        canvas.drawText(tmpString, XPoint + XLength + xInterval - measureTextWidth - 40, YPoint - YLength - xInterval + TextSize + 10, TextPaint);


        // Minimum label, formatted by the same rules as the maximum.
        if (startPoint == -1) {
            tmpString = "--";
        } else {

            if (MyApp.mDevice.getDeviceType() == 1 || MyApp.mDevice.getDeviceType() == 2
                    || MyApp.mDevice.getDeviceType() == 3
                    || MyApp.mDevice.getDeviceType() == 5
                    || MyApp.mDevice.getDeviceType() == 8
                    || MyApp.mDevice.getDeviceType() == 9
                    ) {
                switch (typeMode) {
                    case 1:
                        tmpString = returnWeight(startPoint);
                        break;
                    case 2:
                        tmpString = new BigDecimal(startPoint).setScale(1, 4).toString();
                        break;
                    case 3:
                        tmpString = returnWeight(startPoint);
                        break;
                    case 8:
                        tmpString = new BigDecimal(startPoint).setScale(1, 4).toString();
                        break;
                    case 10:
                    case 11:
                        tmpString = new BigDecimal(startPoint).setScale(0, 4) + " kcal";
                        break;
                    case 12:
                        tmpString = new BigDecimal(startPoint).setScale(0, 4) + " bpm";
                        break;
                    default:
                        tmpString = new BigDecimal(startPoint).setScale(1, 4) + " %";
                        break;
                }
            } else {
                switch (typeMode) {
                    case 1:
                        tmpString = returnWeight(startPoint);
                        break;
                    case 2:
                        tmpString = new BigDecimal(startPoint).setScale(1, 4) + " %";
                        break;

                    case 3:
                        tmpString = returnWeight(startPoint);
                        break;
                    case 8:
                    case 9:
                        tmpString = new BigDecimal(startPoint).setScale(1, 4).toString();
                        break;
                    case 10:
                    case 11:
                        tmpString = new BigDecimal(startPoint).setScale(0, 4) + " kcal";
                        break;

                    case 12:
                        tmpString = new BigDecimal(startPoint).setScale(0, 4) + " bpm";
                        break;

                    default:
                        tmpString = returnWeight(startPoint);
                        break;
                }
            }
        }

        measureTextWidth = TextPaint.measureText(tmpString);
        // Sits 10 pixels above the bottom guide line, at y 490 in the 900 example.
        canvas.drawText(tmpString, XPoint + XLength + xInterval - measureTextWidth - 40, YPoint + xInterval - 10, TextPaint);


        // Each label is centered on its x position, XPoint + XScale * i.
        for (int i = 0; i < XLabel.length; i++) {
            float textWidth = TextPaint.measureText(XLabel[i]);
            canvas.drawText(XLabel[i],
                    XPoint + XScale * i - textWidth / 2, YPoint + YTextOffset, TextPaint);
            // connect to the nearest earlier point that can be plotted
            for (int k = 1; k - 1 < i; k++) {
                // Example: with Data = ["60", null, "62"] at i = 2, k = 1 hits the unplottable
                // entry, so k = 2 links index 0 to index 2 across the gap. At most one segment
                // ends at each point because of the break.
                if (YCoord(Data[i]) != -999) {
                    if (i > 0 && YCoord(Data[i - k]) != -999) {
                        canvas.drawLine(XPoint + XScale * (i - k),
                                YCoord(Data[i - k]),
                                XPoint + XScale * i,
                                YCoord(Data[i]),
                                normal_point_paint);

                        // Trapezoid between the segment and the baseline YPoint, filled with the
                        // translucent gradient.
                        Path path = new Path();

                        path.moveTo(XPoint + XScale * (i - k), YCoord(Data[i - k]));
                        path.lineTo(XPoint + XScale * i, YCoord(Data[i]));
                        path.lineTo(XPoint + XScale * i, YPoint);
                        path.lineTo(XPoint + XScale * (i - k), YPoint);
                        path.close();

                        canvas.drawPath(path, mPaint);

                        // The earlier point's marker is drawn again after the fill so that it sits
                        // on top of the shading.
                        canvas.drawCircle(XPoint + XScale * (i - k), YCoord(Data[i - k]), 6, normal_point_paint);
                        canvas.drawCircle(XPoint + XScale * (i - k), YCoord(Data[i - k]), 4, curPaint);
                        break;
                    }
                }
            }
            // A marker is drawn for every index: a radius-6 ring in the line color, then a
            // radius-4 white dot. An unplottable entry gets y = -999, which lies above the top of
            // the view.
            canvas.drawCircle(XPoint + XScale * i, YCoord(Data[i]), 6, normal_point_paint);
            canvas.drawCircle(XPoint + XScale * i, YCoord(Data[i]), 4, curPaint);
        }
    }


    // Returns -999 for values that cannot be plotted (missing, unparsable or below the minimum)
    private float YCoord(String value) {
        // A null value makes Float.valueOf throw NullPointerException and an empty or non-numeric
        // string makes it throw NumberFormatException; both are caught, and both give -999.
        float origin;
        try {
            if (Float.valueOf(value) < startPoint) {
                return -999;
            }
            origin = Float.valueOf(value) - startPoint;
        } catch (Exception e) {
            return -999;
        }
        float range = finalPoint - startPoint;
        // When all non-zero values are equal the range is 0; they are drawn on one line, xInterval
        // above the baseline, and the division below is avoided.
        if (range == 0) {
            return YPoint - xInterval;
        }
        // Linear mapping, where larger values plot higher. Example: with startPoint 60, finalPoint
        // 70, YScale 200 and YPoint 400, the value 65 gives 400 - 5 * 200 / 10 = 300.
        return YPoint - origin * YScale / range;
    }


    /**
     * Formats a weight for the app's selected unit. The number is not converted here; the unit
     * setting only changes the rounding and the suffix.
     */
    private String returnWeight(float textWeight) {
        String showCal;
        switch (MyApp.selectWeightUnit) {
            case 1:
                // Rounded half-up to one decimal and printed as a float, so 65 becomes "65.0 lb".
                showCal = new BigDecimal(textWeight).setScale(1, 4).floatValue() + " lb";
                break;
            case 2:
                // TransFormUnit.lbTostlb returns two parts, joined as "<first> st<second> lb" with
                // no space before the second part.
                String[] lbTostlb = TransFormUnit.lbTostlb(textWeight);
                showCal = lbTostlb[0] + " st" + (lbTostlb[1]) + " lb";
                break;
            default:
                // Any unit setting other than 1 or 2 shows kilograms with one decimal.
                showCal = new BigDecimal(textWeight).setScale(1, 4).floatValue() + " kg";
                break;
        }
        return showCal;

    }
}
