/*
 * Keeps one height in several units at once, with Height in tenths of an inch as the hub. Each
 * multi-argument setter takes the value in one unit, stores it, then derives the rest through
 * Height with countCM, countFt and countIn. The single-argument setters change only their own
 * field, so mixing them with the multi-argument ones can leave the units out of step.
 */
package com.drarebex.health.entity;

import java.io.Serializable;
import java.math.BigDecimal;

public class CountHeight implements Serializable {

	private int inPos1 = -1;
	private int inPos2 = -2;
	private int Height;// 以0.1英寸为单位的身高
	private int cmHeight;// 厘米
	private int FtHeight; // 英尺
	private int InHeight; // 英寸

	public int getInPos1() {
		return inPos1;
	}

	public void setInPos1(int inPos1) {
		this.inPos1 = inPos1;
	}

	public int getInPos2() {
		return inPos2;
	}

	public void setInPos2(int inPos2) {
		this.inPos2 = inPos2;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
	}

	public int getCmHeight() {
		return cmHeight;
	}

	public void setCmHeight(int cmHeight) {
		this.cmHeight = cmHeight;
	}

	public int getFtHeight() {
		return FtHeight;
	}

	public void setFtHeight(int ftHeight) {
		FtHeight = ftHeight;
	}

	public int getInHeight() {
		return InHeight;
	}

	public void setInHeight(int inHeight) {
		InHeight = inHeight;
	}
	
	//所有单位都不确定，都按照正确的单位赋值
		public void setHeight(int height, int type) {
			this.Height = height;
			this.FtHeight = countFt(height);
			this.InHeight = countIn(height);
			this.cmHeight = countCM(height);
		}

		/**
		 * 从height计算cm
		 * @param height 身高
		 * @return
		 */
		public int countCM(int height) {
			// The int cast truncates: 700 gives 177.8, stored as 177.
			return (int) (height * 0.254);
		}
		/**
		 * 根据height计算ft
		 * @param height 身高
		 * @return
		 */
		public int countFt(int height){
			// Integer division by 120 tenths of an inch, so 700 gives 5.
			return height / 120;
		}
		/**
		 * 根据height计算in
		 * @param height 身高
		 * @return
		 */
		public int countIn(int height){
			// Takes the fractional part of height/120 and scales it back by 120, giving the
			// remainder past whole feet in the same tenth-inch units; rounding half up absorbs
			// double error, so 700 gives 0.8333… times 120, that is 100.
			BigDecimal dd = new BigDecimal((height / 120.00 - (height / 120)) * 120.00);
			return dd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		}

		//谁调用单位确定，都用传进来的赋值
		public void setCmHeight(int cmHeight, int type2) {
			this.cmHeight = cmHeight;
			this.Height = cmCountHeight(cmHeight);
			this.FtHeight = countFt(this.Height);
			this.InHeight = countIn(this.Height);
		}
		public int cmCountHeight(int cmheight){
			// Centimetres are first turned into tenths of an inch and rounded half up to a whole
			// number.
			BigDecimal sDataW = new BigDecimal(cmheight / 0.254);
			/** 修改精确度 **/
			sDataW = sDataW.setScale(0, BigDecimal.ROUND_HALF_UP);
			String str = String.valueOf(sDataW);

			String s_unit = "0";

			// The last digit is then snapped down to 0 or 5, so the result is a multiple of 5: 178
			// cm gives 700.79, rounded to 701, stored as 700; 180 cm gives 708.66, rounded to 709,
			// stored as 705.
			int unit = (Integer.valueOf(str.substring(str.length() - 1)));
			if (unit >= 5 && unit <= 9) // 末位取5或0
				s_unit = "5";
			else if (unit >= 0 && unit <= 4)
				s_unit = "0";

			str = str.substring(0, str.length() - 1) + s_unit;
			return Integer.valueOf(str).intValue();
		}

		public void setFtInHeight(int ft, int in, int type) {
			this.FtHeight = ft;
			this.InHeight = in;
			this.Height = FtInCountHeight(ft, in);
			this.cmHeight = countCM(this.Height);
		}
		public int FtInCountHeight(int ft , int in){
			   // 身高以0.1英寸为单位
				int nHeight = ft * 120 + in;
				return nHeight;
		}
}
