/*
 * A compound view that inflates scale_view into itself and loops two animations on its child
 * images: imgFoot slides down 50 dp and imgScale0 fades from opaque to transparent, each over 1000
 * ms. Each of the three constructors repeats the same inflation and animator setup, so the
 * animations start as soon as the view is built, before it is attached. The animators are kept in
 * fields so that onDetachedFromWindow can cancel them.
 */
package widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import com.drarebex.health.R
import com.util.dip2px.DensityUtil

class ScaleView : LinearLayout {

    private lateinit var footAnimator: ObjectAnimator
    private lateinit var sizeAnimator: ObjectAnimator

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.scale_view, this)

        // The 50 dp distance is converted to pixels, so the slide covers the same physical length
        // on screens of any density.
        footAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgFoot), "TranslationY", 0f,
            DensityUtil.dip2px(context, 50f).toFloat()).setDuration(1000)
        sizeAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgScale0), "alpha",1f,0f).setDuration(1000)

        // -1 is ValueAnimator.INFINITE, so the animation restarts from its start value until it is
        // cancelled.
        footAnimator.repeatCount = -1
        footAnimator.start()
        sizeAnimator.repeatCount = -1
        sizeAnimator.start()

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.scale_view, this)
        footAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgFoot), "TranslationY", 0f,
            DensityUtil.dip2px(context, 50f).toFloat()).setDuration(1000)
        sizeAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgScale0), "alpha",1f,0f).setDuration(1000)

        footAnimator.repeatCount = -1
        footAnimator.start()
        sizeAnimator.repeatCount = -1
        sizeAnimator.start()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.scale_view, this)
        footAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgFoot), "TranslationY", 0f,
            DensityUtil.dip2px(context, 50f).toFloat()).setDuration(1000)
        sizeAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.imgScale0), "alpha",1f,0f).setDuration(1000)

        footAnimator.repeatCount = -1
        footAnimator.start()
        sizeAnimator.repeatCount = -1
        sizeAnimator.start()
    }

    // The endless animations would otherwise keep running after the screen is gone.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        footAnimator.cancel()
        sizeAnimator.cancel()
    }
}
