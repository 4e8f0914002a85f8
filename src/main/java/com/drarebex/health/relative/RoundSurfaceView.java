/*
 * Draws a translucent SurfaceView gauge that shows a BMI label, a ring bitmap rotated according to
 * the BMI, the current weight in kg, lb or stone plus pounds, and the user's target weight. The
 * surface callbacks drive it: surfaceCreated reads the view size, builds paints and scaled bitmaps
 * in initPaint, then posts ImageRunnable. ImageRunnable calls draw and reposts itself on the same
 * Handler until surfaceDestroyed removes it. setWeight and setUnitType only replace fields, so new
 * values appear on the next frame. All layout sizes derive from the view height captured when the
 * surface was created.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.util.dip2px.DensityUtil;

import java.math.BigDecimal;

public class RoundSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    private SurfaceHolder sfh;

    private Canvas canvas;

    /**
     * Created with the no-argument constructor while the view is being constructed, so it posts to
     * the looper of the constructing thread, normally the UI thread, and draw runs there.
     */
    private Handler handler = new Handler();

    private ImageRunnable imageRunnable = new ImageRunnable();// 刷新图片

    /** 屏幕高 */
    private int screenH;

    /** 屏幕宽 */
    private int screenW;

    private Bitmap bmp;

    private float bmpW;

    private float bmpH;

    private float imageX;

    private float imageY;

    private Matrix matrix;

    private boolean flag;// 线程循环标记位

    private Bitmap downbitmap, upbitmap;// 升高降低的箭头

    /**
     * 底部的大圆
     */
    private Bitmap circleBitmap;

    /**
     * 中间的圆圈
     */
    private Bitmap centreBitmap;

    /**
     * 大圆的高度 宽度等等
     */
    private float circleH;

    /**
     * bmi的描述文字
     */
    private Paint bmiPaint;

    private Paint roundPaint;

    private Paint intTextPaint, decimalTextPaint;

    private float intTextSize;

    private float decimalTextSize;

    private float bmiTextSize;

    /**
     * 体重中心位置
     */
    private float roundCenter;

    /**
     * Band edges for BMI; draw picks a band by comparing the rounded BMI with these edges and
     * interpolates progress linearly between the two edges of that band.
     */
    float[] bmiScale =
            {
                    0, 18.5f, 24f, 28f, 60f
            };// bmi分度

    /**
     * Progress units per full turn of the ring: degree = progress * 360 / max, so 10 units make
     * one degree.
     */
    private int max = 3600;

    /**
     * Recomputed from the BMI on every draw; the initial 1350 would correspond to 135 degrees.
     */
    private int progress = 1350;

    /**
     * Horizontal shift added to every x coordinate in the weight row; at 0 the row is centred on
     * the view.
     */
    private int distanceValue = 0;// 调整体重数值的位置

    private BigDecimal bmi = new BigDecimal(0);

    /**
     * Tenths of a kilogram, because draw splits the value by 10: the initial 156 is drawn as 15.6
     * kg.
     */
    private BigDecimal kgWeight = new BigDecimal(156);

    private BigDecimal lbWeight = new BigDecimal(1560);

    /**
     * Any value other than 1 or 2 falls through to the kg branch in draw.
     */
    private int unitType = 2; // 1:lb ;2: st;3:kg

    private Paint differPaint;

    private float differTextSize;

    private Paint targetPaint;

    private float targetTextSize;

    /**
     * Inset in pixels (20 dp) between the ring and the centre image; it is set as a side effect of
     * createCentreImage and read by draw, so initPaint must run first.
     */
    private int offset;

    public RoundSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        sfh = this.getHolder();
        sfh.addCallback(this);
        // The translucent format lets views behind the surface show through its transparent
        // pixels.
        sfh.setFormat(PixelFormat.TRANSLUCENT);// 使得surf为透明
        this.setFocusable(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        System.out.println("ImageSurfaceView is surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        System.out.println("ImageSurfaceView is surfaceCreated");

        // Sizes are captured only here; surfaceChanged does not rebuild the paints or bitmaps.
        screenH = this.getHeight();
        screenW = this.getWidth();
        // initPaint has to run before the first post, because draw reads its paints, its bitmaps
        // and offset.
        initPaint();
        flag = true;
        // 开始刷新
        handler.post(imageRunnable);
    }

    private void initPaint()
    {
        roundPaint = new Paint();
        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);

        bmiPaint = new Paint();
        // The top label size is 8% of the view height, and draw uses that size as its baseline y,
        // so the label sits at the top edge.
        bmiTextSize = screenH * 0.08f;
        bmiPaint.setTextSize(bmiTextSize);
        bmiPaint.setColor(getResources().getColor(R.color.white));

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

        // Evaluates to 0.55 of the height: a 0.1 band for the BMI label plus half of the 0.9-high
        // ring, which makes it the ring's vertical centre.
        roundCenter = screenH * 0.1f + 0.9f * screenH / 2;
        circleH = screenH * 0.9f;
        circleBitmap = createCircleImage((int) circleH);
        centreBitmap = createCentreImage((int) circleH);
        upbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_up);
        downbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_down);

        Matrix imageM = new Matrix();
        // Scales the arrow so its height equals the difference text size plus 2 sp; the same
        // factor is applied to the down arrow.
        float scalesss = 1 * (differTextSize + DensityUtil.sp2px(getContext(), 2)) / upbitmap.getHeight();
        imageM.postScale(scalesss, scalesss);

        upbitmap = Bitmap.createBitmap(upbitmap, 0, 0, upbitmap.getWidth(), upbitmap.getHeight(), imageM, true);
        downbitmap = Bitmap.createBitmap(downbitmap, 0, 0, downbitmap.getWidth(), downbitmap.getHeight(), imageM, true);
    }

    public void draw()
    {
        // Every draw must end in unlockCanvasAndPost; keeping the locked canvas in a field lets
        // ImageRunnable's error path release it.
        canvas = sfh.lockCanvas();

        // 底色
        canvas.drawColor(getResources().getColor(R.color.mainColor));

        // bmi值
        String content;

        // The BMI is rounded half-up to one decimal before banding, so 18.46 becomes 18.5, falls
        // into the second band, and the label shows the rounded value.
        float data = bmi.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        // A BMI of 0 clears the label and sets progress to 0; bmiPaint keeps whatever colour it
        // last had.
        if (data == 0)
        {
            progress = 0;
            content = "";
        }
        else if (data < bmiScale[1])
        {
            // Each band spans 900 progress units (90 degrees): here BMI 0 gives 1350 and 18.5
            // gives 450.
            progress = (int) (1350 - 900 * (data - bmiScale[0]) / (bmiScale[1] - bmiScale[0]));
            content = "BMI：" + data + " 偏瘦";
            bmiPaint.setColor(getResources().getColor(R.color.round_color1));
        }
        else if (data >= bmiScale[1] && data < bmiScale[2])
        {
            // Example: BMI 21.0 gives 450 - 900 * 2.5 / 5.5 = 40.9, which the int cast truncates
            // to 40.
            progress = (int) (450 - 900 * (data - bmiScale[1]) / (bmiScale[2] - bmiScale[1]));
            content = "BMI：" + data + " 正常";
            bmiPaint.setColor(getResources().getColor(R.color.round_color2));
        }
        else if (data >= bmiScale[2] && data < bmiScale[3])
        {
            progress = (int) (-450 - 900 * (data - bmiScale[2]) / (bmiScale[3] - bmiScale[2]));
            content = "BMI：" + data + " 偏壮";
            bmiPaint.setColor(getResources().getColor(R.color.round_color3));
        }
        else
        {
            // Covers BMI 28 and above: 60 reaches -2250, and larger values keep extrapolating past
            // that edge.
            progress = (int) (-1350 - 900 * (data - bmiScale[3]) / (bmiScale[4] - bmiScale[3]));
            content = "BMI：" + data + " 偏肥";
            bmiPaint.setColor(getResources().getColor(R.color.round_color4));
        }
        float bmiWidth = bmiPaint.measureText(content);
        canvas.drawText(content, (screenW - bmiWidth) / 2, bmiTextSize, bmiPaint);

        float circleX = (screenW - circleBitmap.getWidth()) / 2;
        // With circleBitmap about 0.9H tall, this puts its top near 0.1H and its centre at 0.55H,
        // which matches roundCenter.
        float circleY = (float) (1.1f * screenH - circleBitmap.getHeight()) / 2;
        // progress * 360 / max is evaluated in integer arithmetic, so the angle is a whole number
        // of degrees truncated toward zero: 40 * 360 / 3600 = 4.
        float degree = progress * 360 / max;
        Matrix matrix2 = new Matrix();
        // The rotation is about the bitmap's own centre and the translate comes after it, so the
        // ring turns in place.
        matrix2.postRotate(degree, circleBitmap.getWidth() / 2, circleBitmap.getHeight() / 2);
        matrix2.postTranslate(circleX, circleY);
        canvas.drawBitmap(circleBitmap, matrix2, roundPaint);
        // The centre image is offset pixels shorter than the ring, so shifting it by offset / 2
        // keeps it vertically centred inside the ring.
        canvas.drawBitmap(centreBitmap, circleX + offset / 2, circleY + offset / 2, roundPaint);

        // 体重

        int intWeight = screenW / 2;
        float intW, decimalW, kw, weightW, weightDW, tw, ow;
        switch (unitType)
        {
        case 1:
            // lbWeight holds tenths of a pound: 1560 splits into tw 156 and data 0 and is drawn as
            // 156.0 lb; intValue drops any fraction first.
            tw = lbWeight.intValue() / 10;
            data = lbWeight.intValue() - tw * 10;
            content = String.valueOf((int) (tw));
            intW = intTextPaint.measureText(content);
            content = String.valueOf((int) data);
            decimalW = decimalTextPaint.measureText(content);
            content = String.valueOf(".");
            kw = decimalTextPaint.measureText(content);
            content = "lb";
            weightW = decimalTextPaint.measureText(content);
            // Half of the row's total measured width; subtracting it from the centre x centres the
            // four pieces on screenW / 2 plus distanceValue.
            weightDW = (float) (intW + kw + decimalW + weightW) / 2;

            // 体重整数
            content = String.valueOf((int) (tw));
            // All pieces share one baseline, roundCenter plus half the small text size, and each
            // piece starts where the measured width of the previous one ends.
            canvas.drawText(content, intWeight + distanceValue - weightDW, roundCenter + decimalTextSize / 2,
                    intTextPaint);
            // 小数点
            canvas.drawText(".", intWeight + distanceValue - weightDW + intW, roundCenter + decimalTextSize / 2,
                    decimalTextPaint);
            // 体重小数
            content = String.valueOf((int) data);
            canvas.drawText(content, intWeight + distanceValue - weightDW + intW + kw, roundCenter + decimalTextSize
                    / 2, decimalTextPaint);
            // 体重单位
            content = "lb";
            canvas.drawText(content, intWeight + distanceValue - weightDW + intW + kw + decimalW, roundCenter
                    + decimalTextSize / 2, decimalTextPaint);

            break;
        case 2:
            // Example with lbWeight 1560: 1560 / 14 = 111, then / 10 = 11 stone; b = 156.0 - 154 =
            // 2.0 pounds, so the row reads 11 st 2.0 lb.
            int a = ((int) (lbWeight.intValue() / 14)) / 10;// 斯通
            float b = (float) ((lbWeight.floatValue() / 10) - a * 14f);// 磅
            // Rounds the leftover pounds half-up to two decimals through BigDecimal and parses
            // them back to float, so the label shows at most two decimals.
            b = Float.valueOf(String.valueOf(new BigDecimal(b).setScale(2, BigDecimal.ROUND_HALF_UP)));

            int stW = (int) a;
            content = String.valueOf(stW);
            intW = intTextPaint.measureText(content);
            content = String.valueOf(b);
            decimalW = decimalTextPaint.measureText(content);
            content = String.valueOf("st");
            // In this branch kw measures the st unit, which sits between the stone count and the
            // pounds where the other units put the decimal point.
            kw = decimalTextPaint.measureText(content);
            content = "lb";
            weightW = decimalTextPaint.measureText(content);
            weightDW = (float) (intW + kw + decimalW + weightW) / 2;

            // st整数
            content = String.valueOf(a);
            canvas.drawText(content, intWeight + distanceValue - weightDW, roundCenter + decimalTextSize / 2,
                    intTextPaint);
            // st单位
            canvas.drawText("st", intWeight + distanceValue - weightDW + intW, roundCenter + decimalTextSize / 2,
                    decimalTextPaint);
            // 磅数
            content = String.valueOf(b);
            canvas.drawText(content, intWeight + distanceValue - weightDW + intW + kw, roundCenter + decimalTextSize
                    / 2, decimalTextPaint);
            // lb单位
            content = "lb";
            canvas.drawText(content, intWeight + distanceValue - weightDW + intW + kw + decimalW, roundCenter
                    + decimalTextSize / 2, decimalTextPaint);

            break;
        default:
            // Handles every unitType other than 1 and 2; since kgWeight is in tenths, 156 splits
            // into 15 and 6 and is drawn as 15.6 kg.
            ow = kgWeight.intValue() / 10;
            data = kgWeight.intValue() - ow * 10;
            content = String.valueOf((int) ow);
            intW = intTextPaint.measureText(content);
            content = String.valueOf((int) data);
            decimalW = decimalTextPaint.measureText(content);
            content = String.valueOf(".");
            kw = decimalTextPaint.measureText(content);
            content = "kg";
            weightW = decimalTextPaint.measureText(content);
            weightDW = (float) (intW + kw + decimalW + weightW) / 2;

            // 体重整数
            content = String.valueOf((int) ow);
            canvas.drawText(content, intWeight + distanceValue - weightDW, roundCenter + decimalTextSize / 2,
                    intTextPaint);
            // 小数点
            canvas.drawText(".", intWeight + distanceValue - weightDW + intW, roundCenter + decimalTextSize / 2,
                    decimalTextPaint);
            // 体重小数
            content = String.valueOf((int) data);
            canvas.drawText(content, intWeight + distanceValue - weightDW + intW + kw, roundCenter + decimalTextSize
                    / 2, decimalTextPaint);
            // 体重单位
            content = "kg";
            canvas.drawText(content, intWeight + distanceValue - weightDW + intW + kw + decimalW, roundCenter
                    + decimalTextSize / 2, decimalTextPaint);
            break;
        }
        content = "体重";
        float descW = (screenW - bmiPaint.measureText(content)) / 2;
        // The label's baseline is one large-text height above roundCenter, above the weight row;
        // it uses bmiPaint, so it takes the colour of the current BMI band.
        canvas.drawText(content, descW, roundCenter - intTextSize, bmiPaint);
        content = "目标体重 ";
        String weight;
        kgWeight.intValue();
        MyApp.mUser.getTargetWeight().getKgWeight();
        // The target weight is read from MyApp.mUser on every frame and formatted in the same unit
        // as the current weight; any exception thrown here is caught in ImageRunnable.
        switch (unitType)
        {
        case 1:
            weight = MyApp.mUser.getTargetWeight().getLbWeight() + " lb";
            break;
        case 2:
            weight = MyApp.mUser.getTargetWeight().getStWeight() + " st " + MyApp.mUser.getTargetWeight().getStlbWeight()
                    + " lb";
            break;
        default:
            weight = MyApp.mUser.getTargetWeight().getKgWeight() + " kg";
            break;
        }

        content += weight;
        float tcW = (screenW - targetPaint.measureText(content)) / 2;
        float dept = 10;
        // Puts the baseline below the weight row by half the target text size, plus the small and
        // difference text sizes and a 10 sp gap.
        float targetCenter = roundCenter + targetTextSize / 2 + decimalTextSize + differTextSize
                + DensityUtil.sp2px(getContext(), dept);
        canvas.drawText(content, tcW, targetCenter, targetPaint);

        // The field is cleared before posting, so the catch block in ImageRunnable never tries to
        // unlock this canvas a second time.
        Canvas locked = canvas;
        canvas = null;
        sfh.unlockCanvasAndPost(locked);
    }

    /**
     * Decodes the ring image and scales it uniformly, with filtering, so its height equals the
     * given height while its aspect ratio is kept.
     */
    private Bitmap createCircleImage(int height)
    {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_round_img1);
        Matrix imageM = new Matrix();
        float scalesss = height * 1.0f / bitmap.getHeight();
        imageM.postScale(scalesss, scalesss);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageM, true);
        return bitmap;
    }

    /**
     * Scales the centre image without filtering to the given height minus 20 dp, and stores that
     * inset in offset for draw.
     */
    private Bitmap createCentreImage(int height)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_round_img2);

        Matrix imageM = new Matrix();
        offset = DensityUtil.dip2px(getContext(), 20);
        float scalesss = (height - offset) * 1.0f / bitmap.getHeight();
        imageM.postScale(scalesss, scalesss);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageM, false);
        return bitmap;
    }

    /**
     * Stores the three references as given; draw divides kg and lb by 10, so they are expected in
     * tenths, and the new values appear on the next frame.
     */
    public void setWeight(BigDecimal kgWeight, BigDecimal lbWeight, BigDecimal bmi)
    {
        this.kgWeight = kgWeight;
        this.lbWeight = lbWeight;
        this.bmi = bmi;
    }

    /**
     * 设置单位
     */
    public void setUnitType(int unitType)
    {
        // 1 selects lb, 2 selects stone plus pounds, and any other value selects kg.
        this.unitType = unitType;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        System.out.println("ImageSurfaceView is surfaceDestroyed");
        flag = false;
        // Removing the posted runnable is what ends the redraw loop, because run reposts itself
        // after every frame whether or not draw failed.
        handler.removeCallbacks(imageRunnable);
    }

    /**
     * Runs one draw per call and then reschedules itself on handler, so frames run one after
     * another on the handler's thread.
     */
    class ImageRunnable implements Runnable
    {
        @Override
        public void run()
        {
            long startTime = System.currentTimeMillis();

            try
            {
                // Any exception from draw is logged, a still locked canvas is released, and the next
                // frame is still scheduled below.
                draw();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (canvas != null)
                {
                    Canvas locked = canvas;
                    canvas = null;
                    try
                    {
                        sfh.unlockCanvasAndPost(locked);
                    }
                    catch (Exception e2)
                    {
                        e2.printStackTrace();
                    }
                }
            }

            long endTime = System.currentTimeMillis();
            long time = endTime - startTime;
            // A 30 ms draw is followed by a 70 ms delay, aiming at one frame every 100 ms; a draw
            // of 500 ms or more reposts with no delay.
            if (time < 500)
            {
                handler.postDelayed(this, 100 - time);
            }
            else
            {
                handler.post(this);
            }
        }
    }
}
