/*
 * Draws a body-composition pie ring. Three wedges are sized in degrees by body fat, body water and
 * bone, and a grey wedge fills the rest of the circle. A light disc and a body bitmap are then
 * laid over the centre. Values arrive through the setters or SetInfo, and onDraw rebuilds three
 * concentric bounds from the view width on each pass.
 */
package widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;

public class CompositionView extends View {
    private int mWidth;
    private int mHeight;
    private Paint paint;
    /**
     * These are sweep angles in degrees, not percentages. With the defaults the three wedges span
     * 70+130+40=240 degrees and the grey remainder spans 120.
     */
    private int bodyFat=70,bodyWater=130,bone=40,weight=120;
    private Rect bgRect;
    private RectF bgRect2;
    private RectF myRectf;
    private Bitmap bg;
    private int mRadius;

    private int otherColor = parseColor("#999999");
    private int weightColor = parseColor("#79C6D4");
    private int boneColor = parseColor("#8FB856");
    private int bodyWaterColor = parseColor("#5FCCF7");
    private int bodyFatColor=parseColor("#E19B9B");

    public CompositionView(Context context) {
        super(context);
        init();
    }

    public CompositionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompositionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init(){

        // Every constructor runs init, so the bitmap is decoded and the Paint is created once per
        // view.
        bg = BitmapFactory.decodeResource(getResources(), R.mipmap.body);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(weightColor);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = getWidth();
        mHeight = getHeight();
        canvas.translate(mWidth / 2, mHeight / 2);  // 画布移动中心点到画布中心
        // The radius comes from the width alone, and every rect is centred on the origin set by
        // the translate.
        mRadius = mWidth / 2;
        // Each rect is rebuilt only when its radius changes, so steady redraws allocate nothing.
        if (myRectf==null || myRectf.right != mRadius){
            myRectf = new RectF(-mRadius,-mRadius,mRadius,mRadius);
        }
        // The compound assignment casts back to int. A width of 400 gives 200 for the pie, 170 for
        // the bitmap, then 144 (144.5 truncated) for the inner disc.
        mRadius *= 0.85f;
        if (bgRect==null || bgRect.right != mRadius){
            bgRect = new Rect(-mRadius,-mRadius,mRadius,mRadius);
        }
        mRadius *= 0.85f;
        if (bgRect2==null || bgRect2.right != mRadius){
            bgRect2 = new RectF(-mRadius,-mRadius,mRadius,mRadius);
        }

            // The first wedge starts at 0 degrees, which is 3 o'clock, and the wedges run
            // clockwise, each one beginning where the previous one ended.
            int start = 0;
            paint.setColor(bodyFatColor);
            canvas.drawArc(myRectf,0, bodyFat, true, paint);
            start +=bodyFat;
            paint.setColor(bodyWaterColor);
            canvas.drawArc(myRectf,start, bodyWater, true, paint);
            start +=bodyWater;
            paint.setColor(boneColor);
            canvas.drawArc(myRectf,start, bone, true, paint);
            start +=bone;
            paint.setColor(otherColor);
            // The remainder sweep is 360 minus the running total, so the four wedges together
            // close the circle.
            canvas.drawArc(myRectf,start, (360-start), true, paint);

            // The disc is drawn after the wedges so it covers their centre and leaves only a ring
            // visible, and the bitmap is drawn on top last.
            paint.setColor(parseColor("#E5E6EA"));
            canvas.drawArc(bgRect2,0, 360, true, paint);
            canvas.drawBitmap(bg, null,bgRect, paint);
    }

    void drawArc(int color, int start , Canvas canvas){
        paint.setColor(color);
        canvas.drawArc(myRectf,start, bone, true, paint);
    }

    int parseColor(String s){
        return Color.parseColor(s);
    }

    public int getBodyFat() {
        return bodyFat;
    }

    /**
     * None of the setters redraws, so the change shows only on the next draw or after SetInfo.
     */
    public void setBodyFat(int bodyFat) {
        this.bodyFat = bodyFat;
    }

    public int getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(int bodyWater) {
        this.bodyWater = bodyWater;
    }

    public int getBone() {
        return bone;
    }

    public void setBone(int bone) {
        this.bone = bone;
    }

    /**
     * Float inputs are truncated toward zero, so 40.7 becomes 40, and postInvalidate schedules the
     * redraw.
     */
    public void SetInfo(float weightf, float bonef, float bodyWaterf, float bodyfatf){
        bone = (int)bonef;
        bodyWater = (int)bodyWaterf;
        bodyFat = (int)bodyfatf;
        postInvalidate();
    }
}
