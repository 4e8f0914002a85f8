/*
 * Draws a heart-rate style line chart: dashed horizontal gridlines with Y labels, weekday-style X
 * labels, and circles for each data value joined by segments. SetInfo stores the label and data
 * arrays and requests a redraw. onDraw recomputes all geometry from the current view size on every
 * pass, then draws the axes, gridlines, labels, segments and points in that order. YCoord turns
 * one data string into a pixel Y, or -999 when the string is not an integer, so the drawing loop
 * can skip that point.
 */
package com.drarebex.health.relative;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.drarebex.health.R;
import com.drarebex.health.application.MyApp;
import com.util.dip2px.DensityUtil;

public class HeartChartView extends View {
	// 与坐标起点(x轴的起点)的X轴距离
	public int XPoint ;
	// 与坐标起点(y轴的起点)的Y轴距离
	public int YPoint ;
	// X轴长度
	public int XLength ;
	// Y轴长度
	public int YLength ;
	// X轴刻度每一格代表的长度
	public int XScale ;
	// Y轴刻度每一格代表的长度
	public int YScale ;
	// viewWidth
	public int viewWidth = 456;
	// viewHeight
	public int viewHeight = 250;
	// Y轴文字的偏移量
	private int YTextOffset = 90;
	// X轴文字的偏移量
	private int XTextOffset = 15;
	// 字体大小
	private int TextSize = 50;
	/** Y轴起始值 */
	private int startingpoint =0;
	/** Y轴最大值 */
	private int endingpoint = 130;
	
	// X轴坐标
		public String[] XLabel ={"", "日", "一", "二", "三", "四", "五", "六"};
		// Y轴坐标
		public String[] YLabel ={"", "35", "40", "45","50","55","60","65"};
		// 数据
		public String[] Data;
	
    /** 一共几个X轴标值*/
    private int xCalibration = 7;
    //一共几个Y轴标值
    private int yCalibration = 6;
    
    //上一个点的X轴坐标
    private float qianXCo = 0;
    //上一个点的Y轴坐标
    private float qianYCo = 0;
    
    private float qianpoint = 0;
    private int frameworkColor;
    private int lineColor;
    private MyApp myApp;
	
	public HeartChartView(Context context) {
		this(context, null);
	}

	public HeartChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeartChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The cast throws ClassCastException unless the application object is a MyApp.
		myApp = (MyApp) context.getApplicationContext();
		// Reads the LineChart styled attributes, falling back to menuColor for the frame and
		// heartred for the line. The TypedArray must be recycled once both colors are read.
		TypedArray ta = context.obtainStyledAttributes(attrs,
			      R.styleable.LineChart);
			    frameworkColor = ta.getColor(
                       R.styleable.LineChart_frameworkColor, getResources().getColor(
                               R.color.menuColor));
			    lineColor = ta.getColor(R.styleable.LineChart_lineColor, getResources().getColor(
                          R.color.heartred));
			    ta.recycle();
	}
	
	/**
	 * 设置图表数据
	 * xCalibration是X轴刻度数
	 */
	public void SetInfo(String[] XLabel, String[] YLabel,String[] Data,int xCalibration,int yCalibration, int startingpoint) {
		// The arrays are kept by reference, so onDraw's replacement of null X labels with "" also
		// changes the caller's array.
		this.XLabel = XLabel;
		this.YLabel = YLabel;
		this.Data = Data;
		this.xCalibration = xCalibration;
		this.yCalibration = yCalibration;
		this.startingpoint = startingpoint;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reserves 90 px on the left for Y labels and 50 px on the right. 140 px of height is
		// reserved, 60 above the plot and 80 below for X labels. Example: for a 400 px tall view,
		// viewHeight is 260 and YPoint is 320.
		viewWidth = this.getWidth() - YTextOffset-50;
		viewHeight = this.getHeight() - 80 - 60;
		// 得到本方法所需参数
		// 与坐标起点(x轴的起点)的X轴距离
		XPoint = YTextOffset;
		// 与坐标起点(y轴的起点)的Y轴距离
		YPoint = viewHeight + 60;
		// X轴刻度每一格代表的长度
		XScale = xCalibration == 0 ? 0:viewWidth / xCalibration;
		// Y轴刻度每一格代表的长度
		YScale = yCalibration == 0 ? 0:viewHeight / yCalibration;
		// X轴长度
		XLength = this.getWidth() - YTextOffset-50;
		// Y轴长度
		YLength = viewHeight;
		// 字体大小
		TextSize = DensityUtil.sp2px(getContext(), 11);

		// 画笔
		/** 边框画笔 */
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(frameworkColor);
		mPaint.setTextSize(TextSize);
		
		/** 折线和圆点画笔 */
		Paint txtPaint = new Paint();
		txtPaint.setStyle(Paint.Style.FILL);
		txtPaint.setAntiAlias(true);
		txtPaint.setTextSize(TextSize);
		txtPaint.setColor(lineColor);
		txtPaint.setStrokeWidth(3);

		/** X轴文字画笔 */
		Paint ArrayHeadPaint = new Paint();
		ArrayHeadPaint.setStyle(Paint.Style.STROKE);
		ArrayHeadPaint.setAntiAlias(true);
		ArrayHeadPaint.setColor(getResources().getColor(R.color.menuColor));
		ArrayHeadPaint.setTextSize(TextSize);
		
		// Y轴
		canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, mPaint);

		// Y轴方向上的刻度线
		for (int i = 0; i < YLabel.length; i++) {
			// Null or empty labels get no gridline, so the default blank YLabel[0] leaves the
			// baseline to the solid X axis. Each drawn label sits at i * YScale above YPoint.
			if(YLabel[i]==null||YLabel[i].isEmpty()){
				continue;
			}
			Path mPath = new Path();
			mPath.moveTo(XPoint, YPoint - i * YScale);
			mPath.lineTo(XPoint + XLength, YPoint - i * YScale);
			// 虚线
			mPaint.setPathEffect(new DashPathEffect(new float[] { 8, 8, 8, 8 },
					2));
			// The dash effect stays on mPaint until it is cleared after this loop.
			canvas.drawPath(mPath, mPaint);
			// The label starts at x 0. The +5 lowers the baseline so the text sits roughly level
			// with its gridline.
			canvas.drawText(YLabel[i], XPoint - YTextOffset, YPoint - i * YScale + 5, mPaint);
			
		}

		// X轴
		mPaint.setPathEffect(null);
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, mPaint);

		// X轴方向上的刻度
		for (int i = 0; i < XLabel.length; i++) {
			// Any exception for one index skips the rest of that index's drawing, for example when
			// Data is shorter than XLabel. The X label has already been drawn by then.
			try {

				// X轴上的值
				if(XLabel[i]==null){
					XLabel[i]="";
				}
				// X轴上的值
				canvas.drawText(XLabel[i], XPoint + i * XScale - XTextOffset, YPoint + (YTextOffset -40), ArrayHeadPaint);
				// 向前查找最近的有效点并连线
				for(int k = 1 ; ( (i-k) < i) && k <= i ; k++){
					if(i > 0 && YCoord(Data[i])!=-999 && YCoord(Data[i-k]) != -999){
						
						float startX = XPoint + i * XScale; // 当前点X位置
						float startY = YCoord(Data[i]); // 当前点Y位置
						float stopX = XPoint + (i - k) * XScale; // 前一个有效点X位置
						float stopY = YCoord(Data[i - k]); // 前一个有效点Y位置
						double sinA;// 与X轴夹角的正弦值
						double cosA;// 与X轴夹角的余弦值
						sinA = (startY - stopY) / (Math.sqrt((stopY - startY) * (stopY - startY) + (startX-stopX )* (startX-stopX ) )); // 计算正弦值
						cosA = (startX - stopX) / (Math.sqrt((stopY - startY) * (stopY - startY) + (startX-stopX )* (startX-stopX )  ) ); // 计算余弦值

						// 画与前一个有效坐标点的连结线
						double lineRadius = 8 * 0.5;// 连结线两端留出的距离
						// Shortens the segment by 4 px at each end along its own direction.
						// Example: for two points at the same height, cosA is 1 and sinA is 0, so
						// each end moves 4 px inward horizontally.
						float offsetX = (float) (cosA * lineRadius);
						float offsetY = (float) (sinA * lineRadius);
						canvas.drawLine(stopX + offsetX, stopY + offsetY,
											startX - offsetX, startY - offsetY, txtPaint);
						break;
					}
				}

				// Setting STROKE makes the circles hollow. Lines drawn with this paint look the
				// same with either style.
				txtPaint.setStyle(Paint.Style.STROKE);
				// X轴数值坐标上点
				if(Data.length == 1){
					// A single value is centred horizontally instead of being placed at the first
					// tick.
					canvas.drawCircle(XPoint + XLength/2 , YCoord(Data[i]), 6, txtPaint);
				}else{
					canvas.drawCircle(XPoint + i * XScale, YCoord(Data[i]), 6, txtPaint);
				}
				
				
				if (xCalibration > 10) {
					if(Math.abs(YCoord(Data[i]) - qianYCo) > 60){//当前点的Y轴减去上一点的Y轴，如果相差的数值大于60
						
						qianXCo = XPoint + i * XScale-(viewWidth*30/1032);//储存当前点的X轴
						
						qianYCo = YCoord(Data[i]);//储存当前点的Y轴
						qianpoint = 1;//代表画过一个点了，下一个应该不需要画
					}else if(Math.abs(XPoint + i * XScale-(viewWidth*30/1032)-qianXCo) > 100){
						qianXCo = XPoint + i * XScale-(viewWidth*30/1032);
						qianYCo = YCoord(Data[i]);//储存当前点的Y轴
						
						
						qianpoint = 1;
					}else if(qianpoint == 0){//如果是没画之前就要画，如果点之间相隔太远就要画
						qianXCo = XPoint + i * XScale-(viewWidth*30/1032);//储存当前点的X轴
						qianYCo = YCoord(Data[i]);//储存当前点的Y轴
						qianpoint = 1;//代表画过一个点了，下一个应该不需要画
					}else{//如果值一样就不画，防止文字重叠
						qianpoint = 0;//代表要画点的文字了，下一个应该不需要画
					}
				}

			} catch (Exception e) {
			}
		}
		qianXCo = 0;
		qianYCo = 0;
		qianpoint = 0;
	}

	

	private float YCoord(String dt) {
		float value;
		try {
			// Integer.valueOf rejects non-integer strings such as "72.5", which then return -999
			// through the catch. Integers are clamped to the range startingpoint to endingpoint
			// (130).
			if (Integer.valueOf(dt) < startingpoint)
				dt = String.valueOf(startingpoint);
			if (Integer.valueOf(dt) > endingpoint)
				dt = String.valueOf(endingpoint);
			if(Float.valueOf(dt) < startingpoint)
				return -999;
			value = Float.valueOf(dt) - startingpoint;
		} catch (Exception e) {
			return -999;
		}
		try {//当前Y轴坐标转换计算方式
			// Maps the value so that YLabel[1] lands on the first gridline. Example: startingpoint
			// 30, YLabel[1] "35", YScale 43, data "45" gives a value of 15, and 15*43/5 = 129. The
			// point is drawn at YPoint-129, on the third gridline.
			return YPoint - value*YScale/(Float.valueOf(YLabel[1]) - startingpoint);
		} catch (Exception e) {
			return value;
		}

	}
	
}
