/*
 * Holds one weight as kilograms, pounds, and whole stones plus leftover pounds. Each setter with
 * the extra boolean takes one unit and derives the others, while the plain setters touch only
 * their own field.
 */
package com.drarebex.health.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 体重体重单位的值都是有限数据
 */
public class CountWeight implements Serializable{
	
	private float kgWeight;// 公斤
	private float lbWeight;// 磅
	private int stWeight; // 英石
	private float stlbWeight; // 英石以外剩余的磅
	
	public float getKgWeight() {
		return kgWeight;
	}

	public float getLbWeight() {
		return lbWeight;
	}

	public int getStWeight() {
		return stWeight;
	}

	public float getStlbWeight() {
		return stlbWeight;
	}

	public void setStlbWeight(float stlbWeight) {
		this.stlbWeight = stlbWeight;
	}

	public void setKgWeight(float kgWeight) {
		this.kgWeight = kgWeight;
	}

	public void setLbWeight(float lbWeight) {
		this.lbWeight = lbWeight;
	}

	public void setStWeight(int stWeight) {
		this.stWeight = stWeight;
	}
	
	/**
	 * 所有单位都不确定，都按照正确的单位赋值
	 * 这里直接算出正确的单位
	 */
	public void setKgWeight(float mKgWeight, boolean isDC){
		kgWeight = mKgWeight;
		// Truncating kg×10×2.2046 to int and clearing its lowest bit with >>1<<1 makes the pound
		// value a multiple of 0.2: 70 kg gives 1543.22, then 1543, then 1542, so 154.2 lb.
		lbWeight = (float) (((int) (kgWeight*10*2.2046)>>1)<<1)/10;
		lbWeight=new BigDecimal(lbWeight).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		// The cast applies to lbWeight before dividing, so 154.2 gives 11 st; rounding the
		// remainder to one place removes float residue from 154.2 − 154, leaving 0.2.
		stWeight = (int) lbWeight / 14;
		stlbWeight = lbWeight - stWeight*14;
		stlbWeight=new BigDecimal(stlbWeight).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();

	}
	public void setLbWeight(int mLbWeight, boolean isDC){
		lbWeight = mLbWeight;
		// Passing the scaled BigDecimal through String leaves kgWeight at one decimal: 154 lb
		// gives 69.85…, stored as 69.9.
		BigDecimal numkg= new BigDecimal( (lbWeight/2.2046));
		numkg = numkg.setScale(1, BigDecimal.ROUND_HALF_UP);
		kgWeight = Float.valueOf(String.valueOf(numkg));
		stWeight = mLbWeight / 14;
		stlbWeight = mLbWeight - stWeight*14;
	}
	public void setStWeight(int mStWeight, int mStLbWeight, boolean isDC){
		stWeight = mStWeight;
		stlbWeight = mStLbWeight;
		lbWeight = stWeight*14 + mStLbWeight;
		BigDecimal numkg= new BigDecimal(lbWeight/2.2046).setScale(1, BigDecimal.ROUND_HALF_UP);
		kgWeight = Float.valueOf(String.valueOf(numkg));
	}
}
