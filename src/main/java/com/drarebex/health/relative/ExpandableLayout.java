/*
 * LinearLayout that shows or hides a child LinearLayout tagged "ExpandValue" by animating that
 * child's height between 0 and its measured height over 300 ms. onFinishInflate finds the child
 * and hides it. Each onMeasure records the child's natural height and installs a click listener
 * that toggles it. ExpandOpen and ExpandClose do the same from code. The registered
 * OnExpandListener receives the new state after every toggle. The state lives in isExpand, which
 * all the paths share.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

	private LinearLayout mContentView;
	/**
	 * This is overwritten on every onMeasure, so a value from setmContentHeight lasts only until
	 * the next measure pass.
	 */
	int mContentHeight = 0;
	OnExpandListener mOnExpandListener = null;
	private Context mContext;
	private Animation animationUp;
	private Animation animationDown;
	private boolean isExpand;
	/**
	 * This gates only click toggling; ExpandOpen and ExpandClose ignore it.
	 */
	private boolean isClick = true;
	/**
	 * This instance is not the one onMeasure installs, but clicks on it change the same isExpand
	 * state.
	 */
	private ExpandListener expandListener = new ExpandListener();
	public void setIsClick(boolean isClick) {
		this.isClick = isClick;
	}
	public boolean isExpand(){
		return isExpand;
	}
	public ExpandListener getExpandListener(){
		return expandListener;
	}
	public void setmContentHeight(int mContentHeight) {
		this.mContentHeight = mContentHeight;
	}
	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// A height spec of 0 is UNSPECIFIED, so the child reports its full natural height even
		// while GONE. This needs onFinishInflate to have found mContentView first.
		mContentView.measure(widthMeasureSpec, 0);
		mContentHeight = mContentView.getMeasuredHeight();
		setOnClickListener(new ExpandListener());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must contain a LinearLayout with this tag. Otherwise the cast or
		// setVisibility call fails.
		mContentView = (LinearLayout) findViewWithTag("ExpandValue");
		mContentView.setVisibility(View.GONE);
	}
	public void ExpandClose(){
		clearAnimation();
		// The listener is still notified when the layout was already closed, reporting false.
		if (isExpand) {
			isExpand=false;
			animationUp = new DropDownAnim(mContentView, mContentHeight, false);
			animationUp.setStartOffset(0);
			animationUp.setDuration(300);
			startAnimation(animationUp);
		}
		if (mOnExpandListener != null) {
			mOnExpandListener.OnExpandListener(ExpandableLayout.this, isExpand);
		}

	}
	public void ExpandOpen(){
		clearAnimation();
		if (!isExpand) {
			isExpand=true;
			animationDown = new DropDownAnim(mContentView,
					mContentHeight, true);
			animationDown.setStartOffset(0);
			animationDown.setDuration(300);
			startAnimation(animationDown);
		}
		if (mOnExpandListener != null) {
			mOnExpandListener.OnExpandListener(ExpandableLayout.this, isExpand);
		}

	}
	class DropDownAnim extends Animation {

		/** control view */
		private View view;
		/** target height */
		private int targetHeight;
		/** is down? */
		private boolean down;

		/**
		 * 
		 * @param view
		 *            view whose height is animated
		 * @param targetHeight
		 *            targetHeight
		 * @param down
		 *            is down?
		 */
		public DropDownAnim(View view, int targetHeight, boolean down) {
			this.view = view;
			this.targetHeight = targetHeight;
			this.down = down;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation trans) {
			int newHeight;
			if (down) {
				// The height changes linearly with interpolatedTime. With a target of 200 at time
				// 0.25, opening gives 50 and closing gives 150. After closing, the child stays
				// VISIBLE with height 0.
				newHeight = (int) (targetHeight * interpolatedTime);
			} else {
				newHeight = (int) (targetHeight * (1 - interpolatedTime));
			}
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
			// The first frame makes the hidden child visible so its growing height can be seen.
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * onclick listener
	 */
	public class ExpandListener implements OnClickListener {
		/**
		 * With a private constructor, outside code gets an instance only through
		 * getExpandListener.
		 */
		private ExpandListener() {
		}

		@Override
		public final void onClick(View view) {
			if (isClick) {
				clearAnimation();
				if (!isExpand) {
					animationDown = new DropDownAnim(mContentView,
							mContentHeight, true);
					animationDown.setStartOffset(0);
					animationDown.setDuration(300);
					startAnimation(animationDown);
					isExpand = true;
				} else {
					isExpand = false;
					animationUp = new DropDownAnim(mContentView, mContentHeight,
							false);
					animationUp.setStartOffset(0);
					animationUp.setDuration(300);
					startAnimation(animationUp);
				}
				if (mOnExpandListener != null) {
					mOnExpandListener.OnExpandListener(ExpandableLayout.this,
							isExpand);
				}
			}
		}
	}

	public void setOnExpandListener(OnExpandListener onExpandListener) {
		this.mOnExpandListener = onExpandListener;
	}

	public interface OnExpandListener {
		public void OnExpandListener(ViewGroup view, boolean isExpand);
	}
}
