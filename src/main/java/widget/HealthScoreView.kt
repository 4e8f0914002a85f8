/*
 * Draws a round score badge: a thin stroked circle sized from the view's width, the score number
 * centred inside it, and a smaller label under it. Text sizes default to 50 and 20 dp and can be
 * set from XML attributes in the two-argument constructor. All three constructors then create the
 * shared Paint and Rect through init(). onDraw reuses that one Paint for every part, resetting
 * style, colour and size before each.
 */
package widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import com.drarebex.health.R
import com.util.dip2px.DensityUtil

import kotlin.math.abs

/**
 * 健康分数
 */
class HealthScoreView : View {

    //数字TextSize
    private var numSize = DensityUtil.dip2px(context, 50f)
    //字符TextSize
    private var strSize = DensityUtil.dip2px(context, 20f)

    /**
     * The default setter does not call invalidate(), so a new value shows only on the next redraw.
     */
    var scoreStr = "0"
    var str = "Health Score"

    private var circleColor = Color.parseColor("#A5A6AA")
    private var textColor = Color.parseColor("#BBBBC5")
    private var numColor = Color.parseColor("#437494")

    private lateinit var mPaint: Paint
    private lateinit var mRect : Rect



    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        var ta = context?.obtainStyledAttributes(
            attrs, R.styleable.HealthScoreView
        )
        // getDimension returns pixels, truncated here to Int; an absent attribute keeps the dp
        // default.
        numSize = ta?.getDimension(R.styleable.HealthScoreView_hsr_numbersize, numSize.toFloat())
            ?.toInt()!!
        strSize = ta?.getDimension(R.styleable.HealthScoreView_hsr_strsize, strSize.toFloat())
            ?.toInt()!!
        ta.recycle()
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }


    /**
     * Must run before the first onDraw, since it assigns both lateinit fields.
     */
    fun init() {
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.textAlign = Paint.Align.LEFT
        mRect = Rect()
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.translate(width / 2f, height / 2f)

        //绘制圆
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = DensityUtil.dip2px(context, 2f).toFloat()
        mPaint.color = circleColor
        // The radius is half the width minus 2 dp and height is not used, so the circle fits only
        // when the view is at least as tall as it is wide.
        canvas?.drawCircle(0f, 0f, width / 2f - DensityUtil.dip2px(context, 2f), mPaint)

        //绘制文字
        mPaint.style = Paint.Style.FILL
        mPaint.color = numColor
        mPaint.textSize = numSize.toFloat()
        mPaint.getTextBounds(scoreStr, 0, scoreStr.length, mRect)
        val fontMetrics: Paint.FontMetrics = mPaint.getFontMetrics()
        val strWidth = mRect.width()
        // Both text baselines come from this line height: with 60 px, the number's baseline is at
        // y = 15 and the label's at 20 plus the label's bound height.
        val fontHeigth: Float = abs(fontMetrics.bottom - fontMetrics.top)
        //绘制数值
        canvas?.drawText(scoreStr, -strWidth / 2f, fontHeigth / 4, mPaint)


        mPaint.textSize = strSize.toFloat()
        mPaint.getTextBounds(str, 0, str.length, mRect);
        mPaint.color = textColor
        //绘制字符串
        canvas?.drawText(
            str,
            -mRect.width() / 2f,
            fontHeigth / 3 + mRect.height().toFloat(),
            mPaint
        );

    }
}
