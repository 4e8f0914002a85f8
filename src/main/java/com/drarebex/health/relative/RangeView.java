/*
 * Draws a colored range bar for a body metric, marks where a measured value falls on it, and shows
 * a hint. SetInfo chooses the boundaries range_1 and range_2 (and range_3 for BMI, type 7) from
 * device type, user sex and age, or locale, and loads the hint strings. setPointNum stores a
 * value, posts a redraw and reports which band it is in. onDraw paints a rounded background and
 * the segmented bar built by createRangeImage. It then places a scaled marker within the segment
 * holding the value, interpolating linearly between that segment's bounds. BMI uses four segments;
 * every other type uses three.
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
import com.drarebex.health.application.MyApp;
import com.util.dip2px.DensityUtil;

/**
 * 指标范围状态图形
 * 
 */
@SuppressLint("DrawAllocation")
public class RangeView extends View {

	private String mess1 = "脂肪率有点偏低啦~要注意哦~";
	private String mess2 = "脂肪率在正常范围内，请保持哦～";
	private String mess3 = "脂肪率有点偏高啦～要注意哦～";

	/**
	 * These sizes are converted to px once, at construction, from the view's context.
	 */
	private int messSize = DensityUtil.sp2px(getContext(), 12);  //固定为12sp
	private int numSize = DensityUtil.sp2px(getContext(), 12);
	private int pointWidth = DensityUtil.dip2px(getContext(), 12);
	/**
	 * This is recomputed in onDraw and measured in px from the left edge of the range bar. If no
	 * branch matches, it keeps its previous value.
	 */
	private float pointLocation ;   //图标位置，相对于范围矩形框的位置

	/**
	 * These defaults apply until SetInfo assigns values for a known ModelType. Types outside 1–7
	 * keep them.
	 */
	private float range_1 = 8;
	private float range_2 = 15;
	private float range_3 = 28;

	private int intervalY = DensityUtil.dip2px(getContext(), 8);
	private int intervalX = DensityUtil.dip2px(getContext(), 15);
	private int messX = DensityUtil.dip2px(getContext(), 11);
	private int arcNum = DensityUtil.dip2px(getContext(), 9);  //圆角值 px
	private float point_Num;
	private int ModelType; // 标识为指标类型
	/**
	 * onDraw sets this, and the marker and its label are positioned above it.
	 */
	private int rangeBitY; // 方框的位置，用于确定字的Y位置  px

	public RangeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public RangeView(Context context) {
		this(context, null);
	}

	public RangeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	
	/**
	 * Sets ModelType and point_Num without calling postInvalidate, so the new bounds show on the
	 * next draw.
	 */
	public void SetInfo(int ModelType , float point_Num){
		this.ModelType = ModelType;
		switch (ModelType) {
		
		case 1:  // 脂肪率
			// For device type 4, the bounds depend only on sex. Otherwise they also depend on age,
			// and age 30 falls in the younger band.
			if (MyApp.mDevice.getDeviceType() == 4) {
				if (MyApp.mUser.getSex() == 1) {
					this.range_1 = 18;
					this.range_2 = 28;
				} else {
					this.range_1 = 10;
					this.range_2 = 20;
				}
			} else {
				if (MyApp.mUser.getSex() == 1) {
					if (MyApp.mUser.getAge() <= 30) {
						this.range_1 = 20.6f;
						this.range_2 = 25.0f;
					} else {
						this.range_1 = 25.1f;
						this.range_2 = 30.0f;
					}
				} else {
					if (MyApp.mUser.getAge() <= 30) {
						this.range_1 = 15.6f;
						this.range_2 = 20.0f;
					} else {
						this.range_1 = 19.6f;
						this.range_2 = 24.0f;
					}
				}
			}
			break;
		
		case 2: // 水分率
			if (MyApp.mDevice.getDeviceType() == 4) {
				this.range_1 = 54;
				this.range_2 = 66;
			} else {
				if (MyApp.mUser.getSex() == 1) {
					if (MyApp.mUser.getAge() <= 30) {
						this.range_1 = 51.6f;
						this.range_2 = 54.6f;
					} else {
						this.range_1 = 48.1f;
						this.range_2 = 51.5f;
					}
				} else {
					if (MyApp.mUser.getAge() <= 30) {
						this.range_1 = 55;
						this.range_2 = 58;
					} else {
						this.range_1 = 52.3f;
						this.range_2 = 55.2f;
					}
				}
			}
			break;
		case 3: // 肌肉率
			if (MyApp.mDevice.getDeviceType() == 4) {
				this.range_1 = 67;
				this.range_2 = 83;
			} else {
				if (MyApp.mUser.getSex() == 1) {
					// The age bands are checked in ascending order, so each age falls into the
					// first band whose upper limit it does not exceed. Any age of 70 or more takes
					// the last band.
					if (MyApp.mUser.getAge() <= 14) {
						this.range_1 = 36;
						this.range_2 = 43;
					} else if (MyApp.mUser.getAge() <= 19) {
						this.range_1 = 35;
						this.range_2 = 41;
					} else if (MyApp.mUser.getAge() <= 29) {
						this.range_1 = 34;
						this.range_2 = 39;
					} else if (MyApp.mUser.getAge() <= 39) {
						this.range_1 = 33;
						this.range_2 = 38;
					} else if (MyApp.mUser.getAge() <= 49) {
						this.range_1 = 31;
						this.range_2 = 36;
					} else if (MyApp.mUser.getAge() <= 59) {
						this.range_1 = 29;
						this.range_2 = 34;
					} else if (MyApp.mUser.getAge() <= 69) {
						this.range_1 = 28;
						this.range_2 = 33;
					} else if (MyApp.mUser.getAge() >= 70) {
						this.range_1 = 27;
						this.range_2 = 32;
					}
				} else {
					if (MyApp.mUser.getAge() <= 14) {
						this.range_1 = 44;
						this.range_2 = 57;
					} else if (MyApp.mUser.getAge() <= 19) {
						this.range_1 = 43;
						this.range_2 = 56;
					} else if (MyApp.mUser.getAge() <= 29) {
						this.range_1 = 42;
						this.range_2 = 54;
					} else if (MyApp.mUser.getAge() <= 39) {
						this.range_1 = 41;
						this.range_2 = 52;
					} else if (MyApp.mUser.getAge() <= 49) {
						this.range_1 = 40;
						this.range_2 = 50;
					} else if (MyApp.mUser.getAge() <= 59) {
						this.range_1 = 39;
						this.range_2 = 48;
					} else if (MyApp.mUser.getAge() <= 69) {
						this.range_1 = 38;
						this.range_2 = 47;
					} else if (MyApp.mUser.getAge() >= 70) {
						this.range_1 = 37;
						this.range_2 = 46;
					}
				}
			}
			break;
		case 4: // 骨量值
			// 給骨盐量參考值
			this.range_1 = 4.5f;
			this.range_2 = 5.5f;
			break;
		case 5:  // 蛋白值
			this.range_1 = 13;
			this.range_2 = 17;
			break;
		case 6:
			this.range_1 = 69;
			this.range_2 = 87;
			break;
		case 7: // BMI
			// A "zh" locale moves the upper BMI cut points to 24 and 28. Any other language uses
			// 25 and 30.
			String language = getResources().getConfiguration().locale
					.getLanguage();
			if (language.equals("zh")) {
				this.range_1 = 18.5f;
				this.range_2 = 24.0f;
				this.range_3 = 28.0f;
			} else {
				this.range_1 = 18.5f;
				this.range_2 = 25.0f;
				this.range_3 = 30.0f;
			}
			break;
		default:
			break;
		}
		
		
		// 给提示文字 设置不同的文字
		if (MyApp.IsForeignVersion) {
			this.mess1 = "";
			this.mess2 = "";
			this.mess3 = "";
		}else{
			switch (ModelType) {
			case 1:  // 脂肪率
					this.mess1 = getContext().getString(R.string.fatRange1);
					this.mess2 = getContext().getString(R.string.fatRange2);
					this.mess3 = getContext().getString(R.string.fatRange3);
				break;
			case 2:  // 水分
					this.mess1 = getContext().getString(R.string.moistureRange1);
					this.mess2 = getContext().getString(R.string.moistureRange2);
					this.mess3 = getContext().getString(R.string.moistureRange3);
				break;
			case 3:  // 肌肉
					this.mess1 = getContext().getString(R.string.muscleRange1);
					this.mess2 = getContext().getString(R.string.muscleRange2);
					this.mess3 = getContext().getString(R.string.muscleRange3);
				break;
			case 4:  // 骨量值
					this.mess1 = getContext().getString(R.string.boneRange1);
					this.mess2 = getContext().getString(R.string.boneRange2);
					this.mess3 = getContext().getString(R.string.boneRange3);
				break;
			case 5:  // 蛋白值
					this.mess1 = getContext().getString(R.string.proteinRange1);
					this.mess2 = getContext().getString(R.string.proteinRange2);
					this.mess3 = getContext().getString(R.string.proteinRange3);
				break;
			case 6:
					this.mess1 = getContext().getString(R.string.proteinRange1);
					this.mess2 = getContext().getString(R.string.proteinRange2);
					this.mess3 = getContext().getString(R.string.proteinRange3);
				break;
			case 7: // BMI
					// BMI sets only mess1. onDraw's BMI path draws only mess1, so the stale mess2
					// and mess3 are never shown for type 7.
					this.mess1 = getContext().getString(R.string.bmiRangeText);
				break;
			}
		}
		
		
		this.point_Num = point_Num;
	}
	
	
	/**
	 * 设置当前点的值
	 * 
	 * @param point_Num
	 * @return 表示点在范围区域的哪一块 0 = 正常区间   1 = 偏高区间   -1 = 偏低区间
	 */
	public int setPointNum(float point_Num) {
		// Values of zero or less return 0 and leave the stored point and the drawing unchanged.
		if (point_Num <= 0) {
			return 0;
		} else {
			this.point_Num = point_Num;
			postInvalidate();
			if (point_Num == -1) {
				return 0;
			} else {
				// [range_1, range_2) counts as normal here, matching the drawing.
				if (point_Num < range_1) {
					return -1;
				} else if (point_Num >= range_1 && point_Num < range_2) {
					return 0;
				} else {
					return 1;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();

		// ///// 绘制矩形的背景
		Paint textPaint = new Paint(); // 画指示图标的笔
		textPaint.setAntiAlias(true);
		
		Paint dialPaint = new Paint(); // 画背景框的笔的设置
		dialPaint.setAntiAlias(true);
		dialPaint.setStyle(Paint.Style.FILL);
		dialPaint.setColor(getResources().getColor(R.color.mainColor));
		Paint messPaint = new Paint(); // 画提示文字的笔的设置
		messPaint.setAntiAlias(true);
		messPaint.setStyle(Paint.Style.FILL);
		messPaint.setColor(getResources().getColor(R.color.normalTextColor));
		
		messPaint.setTextSize(messSize);
		
		// The rounded background covers the whole view, with corner radius arcNum.
		RectF f1 = new RectF(0, 0, width, height);
		canvas.drawRoundRect(f1, arcNum, arcNum, dialPaint); // 圆角为 arcNum
		// The bar bitmap spans the width minus intervalX on each side, is 40dp tall, and sits
		// intervalY above the bottom edge.
		Bitmap bit = createRangeImage(width - intervalX * 2,
				DensityUtil.dip2px(getContext(), 40));
		rangeBitY = height - bit.getHeight() - intervalY;
		canvas.drawBitmap(bit, intervalX, rangeBitY, dialPaint);
		
		// A point value of 0 means there is no reading, so only the background and bar are drawn.
		if (point_Num != 0) {
			String messString = "";
			if(ModelType  ==  7 ){ //BMI
				// Each quarter of the bar maps one BMI band linearly. For example, with a 400 px
				// bar, a quarter is 100 px. With zh bounds 18.5/24, a BMI of 21.25 gives 100 +
				// 100/5.5·2.75 = 150 px, the middle of the second segment.
				int intervalType = (width-intervalX*2)/4 ; // 范围图形分为四个区间，求出point在所在区间内的位置
				if (point_Num > 0 && point_Num < range_1) {
					pointLocation =  ((float) intervalType / range_1) * point_Num;
					messString = getResources().getString(R.string.bmiRangeSlim);
				}else if (point_Num >= range_1 && point_Num < range_2){
					pointLocation = intervalType + ((float) (intervalType)/(range_2 - range_1)) *(point_Num - range_1 );
					messString = getResources().getString(R.string.bmiRangeNormal);
				}else if (point_Num >= range_2 && point_Num < range_3){
					pointLocation = intervalType*2 + ((float) (intervalType)/(range_3- range_2)) *(point_Num-range_2);
					messString = getResources().getString(R.string.bmiRangeHeavy);
				}else if (point_Num >= range_3 && point_Num < 100f){
					pointLocation = 3*(intervalType) + ((float) (intervalType)/(100f- range_3)) *(point_Num-  range_3);
					messString = getResources().getString(R.string.bmiRangeObese);
				}
			}else{
				// Each third maps one band. The first covers 0..range_1 and the last covers
				// range_2..100. For example, with a 300 px bar and bounds 20.6/25, a value of 23
				// gives 100 + 100/4.4·2.4 ≈ 154.5 px.
				int intervalType = (width - intervalX * 2) / 3;
				////// 范围图形分为三个区间，求出point在所在区间内的位置
				if ((point_Num > 0 && point_Num < range_1)) {
					pointLocation =  ((float) intervalType / range_1) * point_Num;
					messString = getResources().getString(R.string.low);
					// The band's hint is drawn at the top-left, with its baseline
					// messSize+intervalY down.
					canvas.drawText(mess1, messX, messSize + intervalY, messPaint);
				} else if (point_Num >= range_1 && point_Num < range_2) {
					messString = getResources().getString(R.string.normal);
					pointLocation = intervalType + ((float) (intervalType)/(range_2 - range_1)) *(point_Num - range_1 );
					canvas.drawText(mess2, messX, messSize + intervalY, messPaint);
				} else if (point_Num >= range_2 && point_Num < 100) {
					messString = getResources().getString(R.string.high);
					pointLocation = intervalType*2 + (float) (intervalType)/(100-range_2) *(point_Num-range_2);
					canvas.drawText(mess3, messX, messSize + intervalY, messPaint);
				}
			}
			
			Bitmap pointBit = BitmapFactory.decodeResource(getResources(),
					R.mipmap.icon_range_point);
			// Both axes are scaled by the same factor so the marker is pointWidth (12dp) wide on
			// every screen and keeps its aspect ratio.
			float scaleWidth = Float.valueOf(pointWidth)
					/ pointBit.getWidth(); // 按定值来实现，所有手机统一
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth); // 长和宽放大缩小的比例

			pointBit = Bitmap.createBitmap(pointBit, 0, 0,
					pointBit.getWidth(), pointBit.getHeight(), matrix, true);
			if (point_Num != -1) {
				// The marker is centred horizontally on intervalX+pointLocation, and its bottom
				// rests on the top of the bar bitmap.
				canvas.drawBitmap(pointBit, intervalX + pointLocation
						- pointWidth / 2, rangeBitY - pointBit.getHeight(),
						textPaint);
				
				float size = point_Num;
				String messSize = size + "%";
				// The band label is centred over the marker by shifting it left by half of (text
				// width − marker width). Its baseline is 1dp above the marker's top.
				canvas.drawText(messString, intervalX + pointLocation - pointWidth/2 -(messPaint.measureText(messString) - pointBit.getWidth())/2 , rangeBitY - pointBit.getHeight()- DensityUtil.dip2px(getContext(), 1) , messPaint);
			}

			// For BMI, the hint is drawn last, in menuColor. Other types drew their hint earlier,
			// in normalTextColor.
			if (ModelType == 7) {
				messPaint.setColor(getResources().getColor(R.color.menuColor));
				canvas.drawText(mess1, messX, messSize + intervalY, messPaint);
			}

		}

	}

	/**
	 * Returns a width×height ARGB bitmap. The top 20dp holds the colored segments, with the outer
	 * ends rounded by quadratic curves of radius arcNum. Boundary labels sit below, centred on
	 * each inner boundary. The segment count follows ModelType, and the width is split by integer
	 * division.
	 */
	private Bitmap createRangeImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		if (ModelType != 7) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			
			Paint txtPaint = new Paint();
			txtPaint.setAntiAlias(true);
			txtPaint.setTextSize(numSize);
			txtPaint.setColor(getResources().getColor(R.color.white));
			int intervalType = width / 3;
			Path path;
			RectF f;
			int hei = DensityUtil.dip2px(getContext(), 20);
			path = new Path();
			float f1 = intervalType;
			// The left segment is traced as a closed path. The top edge runs back to the corner,
			// the curve turns down, and the bottom edge returns to the boundary.
			path.moveTo(f1, 0); // 从第一段的右上角开始
			path.lineTo(arcNum, 0); // 向左画到左上角圆角处
			path.quadTo(0, 0, 0, arcNum); // 画左上角圆角
			// 左下角圆角同理
			path.lineTo(0, hei - arcNum);
			float f2 = hei;
			path.quadTo(0, f2, arcNum, f2);
			path.lineTo(f1, f2);
			path.close(); // 闭合线（其实就是连接头尾坐标）
			paint.setColor(getResources().getColor(R.color.range_color1));
			canvas.drawPath(path, paint);
			
			
			float f3 = intervalType * 2;
			f = new RectF(f1, 0, f3, f2);
			paint.setColor(getResources().getColor(R.color.range_color2));
			canvas.drawRect(f, paint);

			path = new Path();
			path.moveTo(f3, 0); // 从最后一段的左上角开始
			float f4 = 3 * intervalType;
			path.lineTo(f4 - arcNum, 0); // 向右画到右上角圆角处
			path.quadTo(f4, 0, f4, arcNum); // 画右上角圆角
			// 右下角圆角同理
			
			path.lineTo(f4, hei - arcNum);
			path.quadTo(f4, f2, f4 - arcNum, f2);
			path.lineTo(f3, f2);
			path.close(); // 闭合线（其实就是连接头尾坐标）
			// With three segments, the outer right segment uses range_color4, the same color as
			// BMI's last segment, and range_color3 is skipped.
			paint.setColor(getResources().getColor(R.color.range_color4));
			canvas.drawPath(path, paint);
			
			// The label size is reset to 12dp, while the baseline offset still uses numSize
			// (12sp).
			txtPaint.setTextSize(DensityUtil.dip2px(getContext(), 12));
			txtPaint.setColor(getResources()
					.getColor(R.color.normalTextColor));
			// Float concatenation prints a decimal, so 20.6f becomes "20.6%" and 8 becomes "8.0%".
			String s1 = range_1 + "%";
			String s2 = range_2 + "%";
			canvas.drawText(s1, f1 - txtPaint.measureText(s1) / 2, numSize + hei,
					txtPaint);
			canvas.drawText(s2, f3 - txtPaint.measureText(s2) / 2, hei + numSize,
					txtPaint);
		}else{
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			
			Paint txtPaint = new Paint();
			txtPaint.setAntiAlias(true);
			txtPaint.setTextSize(numSize);
			txtPaint.setColor(getResources().getColor(R.color.white));
			int intervalType = width / 4;
			Path path;
			RectF f;
			int hei = DensityUtil.dip2px(getContext(), 20);
			path = new Path();
			float f1 = intervalType;
			path.moveTo(f1, 0); // 从第一段的右上角开始
			path.lineTo(arcNum, 0); // 向左画到左上角圆角处
			path.quadTo(0, 0, 0, arcNum); // 画左上角圆角
			// 左下角圆角同理
			path.lineTo(0, hei - arcNum);
			float f2 = hei;
			path.quadTo(0, f2, arcNum, f2);
			path.lineTo(f1, f2);
			path.close(); // 闭合线（其实就是连接头尾坐标）
			paint.setColor(getResources().getColor(R.color.range_color1));
			canvas.drawPath(path, paint);
			
			
			float f3 = intervalType * 2;
			f = new RectF(f1, 0, f3, f2);
			paint.setColor(getResources().getColor(R.color.range_color2));
			canvas.drawRect(f, paint);
			
			float f4 = intervalType * 3;
			f = new RectF(f3, 0, f4, f2);
			paint.setColor(getResources().getColor(R.color.range_color3));
			canvas.drawRect(f, paint);

			path = new Path();
			path.moveTo(f4, 0); // 从最后一段的左上角开始
			float f5 = 4 * intervalType;
			path.lineTo(f5 - arcNum, 0); // 向右画到右上角圆角处
			path.quadTo(f5, 0, f5, arcNum); // 画右上角圆角
			// 右下角圆角同理
			
			path.lineTo(f5, hei - arcNum);
			path.quadTo(f5, f2, f5 - arcNum, f2);
			path.lineTo(f4, f2);
			path.close(); // 闭合线（其实就是连接头尾坐标）
			paint.setColor(getResources().getColor(R.color.range_color4));
			canvas.drawPath(path, paint);
			
			txtPaint.setTextSize(DensityUtil.dip2px(getContext(), 12));
			txtPaint.setColor(getResources()
					.getColor(R.color.normalTextColor));
			// BMI labels carry no unit. For example, 18.5f prints as "18.5".
			String s1 = range_1 + "";
			String s2 = range_2 + "";
			String s3 = range_3 + "";
			canvas.drawText(s1, f1 - txtPaint.measureText(s1) / 2, numSize + hei,
					txtPaint);
			canvas.drawText(s2, f3 - txtPaint.measureText(s2) / 2, numSize + hei,
					txtPaint);
			canvas.drawText(s3, f4 - txtPaint.measureText(s3) / 2, hei + numSize,
					txtPaint);
		}

		return bitmap;
	}
	
}
