/*
 * Draws a signal-strength meter as a row of rising bars. setSignal stores a reading and posts a
 * redraw. onDraw takes its geometry from the view height and colors each bar by comparing the
 * absolute reading with falling thresholds.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;

/**
 * 信号强度的自定义图形
 *
 */
public class ProgressBar_Signal extends View {

	private int viewWidth = 20;
	private int viewHeight = 20;

	private int targetSignal = 80;// 目前的信号强度

	
	public ProgressBar_Signal(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public ProgressBar_Signal(Context context) {
		this(context, null);
	}

	public ProgressBar_Signal(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	
	/**
	 * 设置当前的 信号强度
	 * @param targetSignal 信号强度
	 */
	public void setSignal(int targetSignal){
		this.targetSignal = targetSignal;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		viewWidth = this.getHeight();
		viewHeight = this.getHeight();
	
		int signalNum = 10 ;
		// The height is split into ten steps. For example, 40 px gives 4 px, so bar j is 4·j px
		// tall and starts at x = 4·j.
		int signalWidth = viewHeight/ signalNum;
		int currentSignal = 0;  // 已按信号强度着色的格子数
		
		// 画信号格子的笔
		Paint singnalPaint2 = new Paint();
		singnalPaint2.setAntiAlias(true);
		singnalPaint2.setStrokeWidth(1);
		// 画信号格子，并 绘制不同的颜色
		for(int j = 1; j < signalNum; j++){
			if(j%2 != 0){
				// The threshold drops by 12 for each lit bar: 90, 78, 66 and so on. Once a bar
				// fails, the count stops, so the lit bars form a leading run. For example, -70
				// lights bars 1 and 3, because 70<90 and 70<78 but 70 is not below 66.
				if(Math.abs(targetSignal) < 90 - currentSignal*12  ){
					currentSignal++;
					singnalPaint2.setColor(this.getResources().getColor(R.color.menuColor) );
					singnalPaint2.setStyle(Paint.Style.FILL);
					canvas.drawRect(0+signalWidth*j , viewHeight -(0+signalWidth*j), 0+signalWidth*j+5 ,  viewHeight , singnalPaint2);
				}else{
					singnalPaint2.setColor(this.getResources().getColor(R.color.mainColor) );
					singnalPaint2.setStyle(Paint.Style.FILL);
					canvas.drawRect(0+signalWidth*j , viewHeight -(0+signalWidth*j), 0+signalWidth*j+5 ,  viewHeight , singnalPaint2);
				}
			}
		}
	}
}
