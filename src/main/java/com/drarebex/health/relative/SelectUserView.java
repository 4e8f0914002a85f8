/*
 * Draws a user item: an avatar scaled to a 46 dp square, centred at the top, with the title
 * centred below it, rendered offscreen and then scaled by curZoom. Each draw starts a thread that
 * posts a message every 15 ms while display is true. The handler moves curZoom by 0.01 toward 1.0
 * when selected or toward 0.9 otherwise, then redraws.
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

import com.util.dip2px.DensityUtil;

public class SelectUserView extends View {

    private float maxZoom = 1.0f;//最大缩放倍数
    private float minZoom = 0.9f;//最小缩放倍数
    private float curZoom = 0.9f;//当前缩放倍数
    private boolean display = true;//是否改变
    private boolean requestMode = false;//点击模式
    private Bitmap bitmap;
    private Bitmap bitmap2;
    private String title;

    public SelectUserView(Context context) {
        this(context, null);
    }

    public SelectUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectUserView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * 设置各条目显示内容
     * */
    public void SetInfo(Bitmap bitmap, String title) {
        // bitmap and title must both be set before the first draw, as onDraw reads the bitmap's
        // size and measures the title.
        this.bitmap = bitmap;
        // Titles longer than nine characters keep their first eight plus an ellipsis, e.g.
        // "abcdefghij" becomes "abcdefgh..."; titles of nine or fewer stay as given.
        if (title != null && title.length() > 9) {
            title = title.substring(0, 8) + "...";
        }
        this.title = title;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setTextSize(DensityUtil.sp2px(getContext(), 14));

        Bitmap canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(canvasBitmap);

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        Matrix matrix2 = new Matrix();
        matrix2.postScale(DensityUtil.dip2px(getContext(), 46) / width, DensityUtil.dip2px(getContext(), 46) / height);//按照水平和垂直分别进行缩放
        // The scaled copy replaces the stored bitmap, so later draws rescale an image that is
        // already 46 dp to the same size.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix2, true);

        canvas1.drawBitmap(bitmap, getWidth() / 2 - DensityUtil.dip2px(getContext(), 46) / 2, 0, mPaint);


        // The title baseline is fixed 60 dp from the top, 14 dp below the bottom of the avatar.
        canvas1.drawText(title, getWidth() / 2 - mPaint.measureText(title) / 2, DensityUtil.dip2px(getContext(), 60), mPaint);

        Matrix matrix = new Matrix();
        matrix.postScale(curZoom, curZoom);//按当前缩放倍数缩放
        // The result is curZoom times the view size and is drawn from (0, 0), so the item shrinks
        // toward its top-left corner.
        bitmap2 = Bitmap.createBitmap(canvasBitmap, 0, 0, getWidth(), getHeight(), matrix, true);

        canvas.drawBitmap(bitmap2, 0, 0, null);
        // Every draw starts a thread; once display is false it ends without sending anything.
        threadStart();
    }

    /*
     * 启动缩放改变线程
     */
    private void threadStart() {
        new Thread() {
            @Override
            public void run() {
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
        // later loops end at once.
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
