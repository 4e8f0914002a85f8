/*
 * Draws one month item of a history selector: the year centred at the top and a filled circle
 * below it holding the month name. Everything is rendered into an offscreen bitmap that is scaled
 * by curZoom and drawn from the top-left corner. Every onDraw starts a worker thread that sends an
 * empty message every 15 ms while display is true. The handler steps curZoom by 0.01 toward 1.0
 * when selected or toward 0.9 when not, clears display at the limit and invalidates, which draws
 * again and starts a new thread. RequestColor flips the selection and restarts this loop.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.util.dip2px.DensityUtil;

import java.util.Calendar;
import java.util.Date;

public class SelectHisView extends View {

    private Date date; //时间
    private float maxZoom = 1.0f;//最大缩放倍数
    private float minZoom = 0.9f;//最小缩放倍数
    /**
     * Starts at minZoom, so an item first appears at 90 % size.
     */
    private float curZoom = 0.9f;//当前缩放倍数
    /**
     * Field initialisers run after the View constructor, so getContext() is usable; this 1 dp gap
     * separates the circle from the year text.
     */
    private int intervalY = DensityUtil.dip2px(getContext(), 1);
    private boolean display = true;//是否改变
    private boolean requestMode = false;//点击模式

    public SelectHisView(Context context) {
        this(context, null);
    }

    public SelectHisView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectHisView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * 设置各条目显示内容
     * */
    public void SetInfo(Date date) {
        // Must be called before the first draw, since onDraw reads the date through
        // Calendar.setTime.
        this.date = date;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint mPaint = new Paint();
        int textSize = DensityUtil.sp2px(getContext(), 14);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(textSize);
        // Drawing into a full-size bitmap first lets the whole item, text and circle together, be
        // scaled as one image.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasbitmap = new Canvas(bitmap);
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        ca.setTime(date); //设置为指定时间
        String year = String.valueOf(ca.get(Calendar.YEAR));//取年份
        String language = getResources().getConfiguration().locale.getLanguage();
        String mouth = "";
        // Calendar months count from 0, hence the + 1 before choosing the label.
        int curMonth = ca.get(Calendar.MONTH) + 1;//获取月
        if (language.equals("zh")) {
            mouth = curMonth + "月";
        } else {
            switch (curMonth) {
                case 1:
                    mouth = getResources().getString(R.string.Jan);
                    break;
                case 2:
                    mouth = getResources().getString(R.string.Feb);
                    break;
                case 3:
                    mouth = getResources().getString(R.string.Mar);
                    break;
                case 4:
                    mouth = getResources().getString(R.string.Apr);
                    break;
                case 5:
                    mouth = getResources().getString(R.string.May);
                    break;
                case 6:
                    mouth = getResources().getString(R.string.Jun);
                    break;
                case 7:
                    mouth = getResources().getString(R.string.Jul);
                    break;
                case 8:
                    mouth = getResources().getString(R.string.Aug);
                    break;
                case 9:
                    mouth = getResources().getString(R.string.Sept);
                    break;
                case 10:
                    mouth = getResources().getString(R.string.Oct);
                    break;
                case 11:
                    mouth = getResources().getString(R.string.Nov);
                    break;
                case 12:
                    mouth = getResources().getString(R.string.Dec);
                    break;
            }
        }


        // The circle radius R is half the width minus 10 dp, and its centre lies at R + textSize +
        // 1 dp, just below the year whose baseline is at textSize; e.g. a 200 px view at density 2
        // with 28 px text gives R = 80 and a centre at 110.
        float y = (getWidth() / 2 - DensityUtil.dip2px(getContext(), 10)) + textSize;
        if (requestMode) {
            mPaint.setColor(getResources().getColor(R.color.his_color1));//选择框颜色
            canvasbitmap.drawText(year, getWidth() / 2 - mPaint.measureText(year) / 2, textSize, mPaint);
            canvasbitmap.drawCircle(getWidth() / 2, y + intervalY, (getWidth() / 2 - DensityUtil.dip2px(getContext(), 10)), mPaint);
            mPaint.setColor(getResources().getColor(R.color.white));//文字颜色
            // The month baseline sits half a text height below the circle centre, which roughly
            // centres the label vertically.
            canvasbitmap.drawText(mouth, getWidth() / 2 - mPaint.measureText(mouth) / 2, y + intervalY + textSize / 2, mPaint);
        } else {
            mPaint.setColor(getResources().getColor(R.color.his_color2));//选择框颜色
            canvasbitmap.drawCircle(getWidth() / 2, y + intervalY, (getWidth() / 2 - DensityUtil.dip2px(getContext(), 10)), mPaint);
            mPaint.setColor(getResources().getColor(R.color.his_textcolor3));//文字颜色
            canvasbitmap.drawText(year, getWidth() / 2 - mPaint.measureText(year) / 2, textSize, mPaint);
            canvasbitmap.drawText(mouth, getWidth() / 2 - mPaint.measureText(mouth) / 2, y + intervalY + textSize / 2, mPaint);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(curZoom, curZoom);//按当前缩放倍数缩放
        // The scaled copy is curZoom times the view size and is drawn at (0, 0), so the item
        // shrinks toward its top-left corner.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, getWidth(), getHeight(), matrix, true);
        canvas.drawBitmap(result, 0, 0, null);
        // A new thread starts on every draw; when display is false its loop exits at once, which
        // ends the cycle.
        threadStart();
    }

    /*
     * 启动缩放改变线程
     */
    private void threadStart() {
        new Thread() {
            @Override
            public void run() {
                // display is written by the handler and read here on the worker thread.
                while (!isInterrupted() && display) {
                    //发送更新放大缩小消息
                    Message message = new Message();
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(15);//每过0.015s进行一次缩放改变
                    } catch (InterruptedException e) {
                        System.err.println("InterruptedException！线程关闭");
                        interrupt();
                    }
                }
            }
        }.start();
    }

    /*
     * 更新画面
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Handler() without a looper binds to the thread that creates the view, so these steps
            // run there and not on the worker; from 0.9 it takes about ten steps, around 150 ms,
            // to reach 1.0.
            if (requestMode) {
                if (maxZoom > curZoom) {
                    curZoom += 0.01;
                } else {
                    display = false;
                }
            } else {
                if (minZoom < curZoom) {
                    curZoom -= 0.01;
                } else {
                    display = false;
                }
            }

            invalidate();
        }
    };

    /*
     * 点击时切换选中状态
     */
    public void RequestColor() {
        // Selecting sets display so the next draw starts the grow loop; deselecting clears it, so
        // loops started by later draws end at once and a running one stops at its next check.
        if (requestMode) {
            requestMode = false;
            display = false;
        } else {
            requestMode = true;
            display = true;
        }
        invalidate();
    }

}
