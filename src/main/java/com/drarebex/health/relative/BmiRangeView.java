/*
 * Draws a horizontal BMI bar of four equal-width coloured segments with threshold numbers beneath
 * it, plus a pointer icon and the value above it. setPointNum chooses thresholds by locale
 * language, stores the value, schedules a redraw and returns a category from -1 to 2. onDraw
 * rebuilds the bar bitmap with createRangeImage using the current thresholds, then maps the value
 * linearly within its segment to an x position. Because the thresholds are fields, calling
 * setPointNum changes both the labels and the pointer placement on the next draw.
 */
package com.drarebex.health.relative;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.util.dip2px.DensityUtil;

@SuppressLint("DrawAllocation")
public class BmiRangeView extends View {

    /**
     * X offset of the pointer inside the bar. It is kept between draws, so a value outside every
     * handled range reuses the previous position, which starts at 0.
     */
    private float pointLocation;
    private int rangeBitY;
    /**
     * Sizes are converted from sp/dp to pixels once, when the field is initialised.
     */
    private int messSize = DensityUtil.sp2px(getContext(), 12);
    private int numSize = DensityUtil.sp2px(getContext(), 12);
    private int pointWidth = DensityUtil.dip2px(getContext(), 12);
    /**
     * Default thresholds; setPointNum overwrites all three on every call.
     */
    private float range_1 = 18.5f;
    private float range_2 = 24f;
    private float range_3 = 28f;
    /**
     * Nonzero default, so a pointer at 27 is drawn before setPointNum is called; a value of 0
     * hides the pointer and number.
     */
    private float point_Num = 27;
    private int intervalY = DensityUtil.dip2px(getContext(), 8);
    private int intervalX = DensityUtil.dip2px(getContext(), 10);
    private int arcNum = DensityUtil.dip2px(getContext(), 9);


    public BmiRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public BmiRangeView(Context context) {
        this(context, null);
    }


    public BmiRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * @param pointNum
     * @return -1偏瘦,0正常,1偏重,2肥胖
     */
    public int setPointNum(float pointNum) {
        // "zh" uses 18.5/24/28 and every other language uses 18.5/25/30. For example, 24 returns 1
        // under "zh" but 0 elsewhere.
        if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            range_1 = 18.5f;
            range_2 = 24f;
             range_3 = 28;
        } else {
            range_1 = 18.5f;
            range_2 = 25f;
             range_3 = 30;
        }
        this.point_Num = pointNum;
        // postInvalidate only schedules the redraw, so the category below is returned before
        // anything is drawn.
        postInvalidate();

        if (pointNum < range_1) {
            return -1;
        } else if (pointNum >= range_1 && pointNum < range_2) {
            return 0;
        } else if (pointNum >= range_2 && pointNum < range_3) {
            return 1;
        } else {
            return 2;
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);
        Paint paintF = new Paint();
        paintF.setAntiAlias(true);
        paintF.setStyle(Paint.Style.FILL);
        paintF.setColor(getResources().getColor(R.color.white));
        Paint paintWhite = new Paint();
        paintWhite.setAntiAlias(true);
        paintWhite.setStyle(Paint.Style.FILL);
        paintWhite.setColor(getResources().getColor(R.color.normalTextColor));
        paintWhite.setTextSize(messSize);
        //画图
        Bitmap rangeBit = createRangeImage(width - intervalX * 2, DensityUtil.dip2px(getContext(), 40));

        // The bar sits intervalY above the view's bottom edge; the pointer and number are stacked
        // upward from its top.
        rangeBitY = height - rangeBit.getHeight() - intervalY;

        canvas.drawBitmap(rangeBit, intervalX, rangeBitY, paintF);
        if (point_Num != 0) {
            // Each segment gets a quarter of the bar. For example, with a 400px bar, recWidth is
            // 100, and a BMI of 21 under "zh" lands at 100 + 100/5.5*2.5 ≈ 145.5px.
            int recWidth = (width - intervalX * 2) / 4;

            // The first segment maps 0 up to range_1, so values near 0 sit at the far left.
            if (point_Num > 0 && point_Num < range_1) {
                pointLocation = recWidth / range_1 * point_Num;
            } else if (point_Num >= range_1 && point_Num < range_2) {
                pointLocation = recWidth + recWidth / (range_2 - range_1) * (point_Num - range_1);
            } else if (point_Num >= range_2 && point_Num < range_3) {
                pointLocation = recWidth * 2 + recWidth / (range_3 - range_2) * (point_Num - range_2);
            } else if (point_Num >= range_3 && point_Num < 100) {
                // The last segment spans range_3 to 100; values of 100 or more fall through and
                // keep the previous pointLocation.
                pointLocation = recWidth * 3 + recWidth / (100 - range_3) * (point_Num - range_3);
            }

            Bitmap pointBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_range_point);
            // The icon is scaled uniformly so its width becomes pointWidth (12dp).
            float scale = Float.valueOf(pointWidth) / pointBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            pointBitmap = Bitmap.createBitmap(pointBitmap, 0, 0, pointBitmap.getWidth(), pointBitmap.getHeight(), matrix, true);
            // Centred horizontally on pointLocation, with the icon's bottom touching the top of
            // the bar.
            canvas.drawBitmap(pointBitmap, intervalX + pointLocation - pointWidth / 2, rangeBitY - pointBitmap.getHeight(), paint1);

            String num = String.valueOf(point_Num);
            float tW = paintWhite.measureText(num);

            // Half the difference between the text width and the icon width shifts the text so it
            // is centred over the icon.
            float cha = tW - pointBitmap.getWidth();

            canvas.drawText(num, intervalX + pointLocation - pointWidth / 2 - cha / 2, rangeBitY - pointBitmap.getHeight() - DensityUtil.dip2px(getContext(), 1), paintWhite);
        }
    }


    private Bitmap createRangeImage(int rw, int rh) {

        // rw must be positive because Bitmap.createBitmap rejects a zero or negative width. That
        // means the view must be wider than 2*intervalX.
        Bitmap resultBitmap = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Paint paintW = new Paint();
        paintW.setAntiAlias(true);
        paintW.setTextSize(numSize);
        paintW.setColor(getResources().getColor(R.color.white));

        // Integer division; any remainder pixels at the right end of the bitmap are left
        // transparent.
        int rectWidth = rw / 4;
        int rectHeight = DensityUtil.dip2px(getContext(), 20);

        Path bluePath = new Path();

        // Left segment with rounded outer corners: quadratic curves of radius arcNum replace the
        // top-left and bottom-left corners.
        bluePath.moveTo(rectWidth, 0);
        bluePath.lineTo(arcNum, 0);
        bluePath.quadTo(0, 0, 0, arcNum);
        bluePath.lineTo(0, rectHeight - arcNum);
        bluePath.quadTo(0, rectHeight, arcNum, rectHeight);
        bluePath.lineTo(rectWidth, rectHeight);
        bluePath.close();
        paint.setColor(getResources().getColor(R.color.new_green_week));
        canvas.drawPath(bluePath, paint);

        // The two middle segments are plain rectangles, since only the outer ends are rounded.
        RectF greenRect = new RectF(rectWidth, 0, rectWidth * 2, rectHeight);
        paint.setColor(getResources().getColor(R.color.new_green));
        canvas.drawRect(greenRect, paint);
        RectF yellowRect = new RectF(rectWidth * 2, 0, rectWidth * 3, rectHeight);
        paint.setColor(getResources().getColor(R.color.new_yellow));
        canvas.drawRect(yellowRect, paint);

        // Mirror of the left path, rounding the top-right and bottom-right corners.
        Path redPath = new Path();
        redPath.moveTo(rectWidth * 3, 0);
        redPath.lineTo(rectWidth * 4 - arcNum, 0);
        redPath.quadTo(rectWidth * 4, 0, rectWidth * 4, arcNum);
        redPath.lineTo(rectWidth * 4, rectHeight - arcNum);
        redPath.quadTo(rectWidth * 4, rectHeight, rectWidth * 4 - arcNum, rectHeight);
        redPath.lineTo(rectWidth * 3, rectHeight);
        redPath.close();
        paint.setColor(getResources().getColor(R.color.new_red));
        canvas.drawPath(redPath, paint);


        // Each label is centred in its segment, with its baseline 5dp above the bottom of the 20dp
        // band.
        canvas.drawText(getResources().getString(R.string.bmiRangeSlim), rectWidth / 2 - paintW.measureText(getResources().getString(R.string.bmiRangeSlim)) / 2, rectHeight - DensityUtil.dip2px(getContext(), 5.0f), paintW);
        canvas.drawText(getResources().getString(R.string.bmiRangeNormal), rectWidth / 2 + rectWidth - paintW.measureText(getResources().getString(R.string.bmiRangeNormal)) / 2, rectHeight - DensityUtil.dip2px(getContext(), 5.0f), paintW);
        canvas.drawText(getResources().getString(R.string.bmiRangeHeavy), rectWidth / 2 + rectWidth * 2 - paintW.measureText(getResources().getString(R.string.bmiRangeHeavy)) / 2, rectHeight - DensityUtil.dip2px(getContext(), 5.0f), paintW);
        canvas.drawText(getResources().getString(R.string.bmiRangeObese), rectWidth / 2 + rectWidth * 3 - paintW.measureText(getResources().getString(R.string.bmiRangeObese)) / 2, rectHeight - DensityUtil.dip2px(getContext(), 5), paintW);
        paintW.setTextSize(DensityUtil.dip2px(getContext(), 12));
        paintW.setColor(getResources().getColor(R.color.normalTextColor));
        String num1 = range_1 + "";
        String num2 = range_2 + "";
        String num3 = range_3 + "";
        // Threshold numbers are centred on the segment boundaries below the band, with the
        // baseline at rectHeight + numSize, which fits inside the 40dp bitmap.
        canvas.drawText(num1, rectWidth * 1 - paintW.measureText(num1) / 2, numSize + rectHeight, paintW);
        canvas.drawText(num2, rectWidth * 2 - paintW.measureText(num2) / 2, numSize + rectHeight, paintW);
        canvas.drawText(num3, rectWidth * 3 - paintW.measureText(num3) / 2, rectHeight + numSize, paintW);
        return resultBitmap;
    }


}
