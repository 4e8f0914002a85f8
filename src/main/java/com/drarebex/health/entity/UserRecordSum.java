/*
 * Plain holder for totals of body measurements, one per metric, alongside a user id, a date, hour
 * and month fields and a count. It performs no arithmetic: every sum and countNum are set
 * independently through setters, and nothing here keeps countNum in step with the sums or guards a
 * zero count before a division.
 */
package com.drarebex.health.entity;

import java.util.Date;

public class UserRecordSum {
	/**
	 * getSignDate hands back this same Date object, so changing it through the getter's result
	 * changes the stored value.
	 */
	private Date        signDate;
	private int       userId;
	/**
	 * signhour and signmonth are plain ints, and no range is enforced here.
	 */
	private int signhour;
	private int signmonth;
	/**
	 * Each sum starts at 0 and countNum defaults to 0, so a newly built instance reads as an empty
	 * total.
	 */
	private float       kgweightSum=0;
	/**
	 * Kilogram and pound totals are separate fields with no conversion between them, unlike
	 * CountWeight, so each must be accumulated on its own.
	 */
	private float       lbweightSum=0;
	private float     bmiSum=0;
	private float     fatPercentSum=0;
	/**
	 * bmrSum is an int, matching the int bmr on UserRecord, so adding whole values stays exact;
	 * the other sums are float and gather rounding error as they grow.
	 */
	private int       bmrSum=0;
	private float     lbmSum=0;
	private float    visceralSum=0;
	private float    proteinPercentSum=0;
	private float    moisturePercentSum=0;
	private float    musclePercentSum=0;
	private float    bonePercentSum=0;
	private float   proteinWeightSum=0;
	private float   moistureWeightSum=0;
	private float   muscleWeightSum=0;
	private float   boneWeightSum=0;
	private int countNum;

	public int getCountNum() {
		return countNum;
	}
	public void setCountNum(int countNum) {
		this.countNum = countNum;
	}
	public int getSignhour() {
		return signhour;
	}
	public void setSignhour(int signhour) {
		this.signhour = signhour;
	}
	public int getSignmonth() {
		return signmonth;
	}
	public void setSignmonth(int signmonth) {
		this.signmonth = signmonth;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public Date getSignDate() {
		return signDate;
	}
	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}
	public float getKgweightSum() {
		return kgweightSum;
	}
	public void setKgweightSum(float kgweightSum) {
		this.kgweightSum = kgweightSum;
	}
	
	public float getLbweightSum() {
		return lbweightSum;
	}
	public void setLbweightSum(float lbweightSum) {
		this.lbweightSum = lbweightSum;
	}
	public float getBmiSum() {
		return bmiSum;
	}
	public void setBmiSum(float bmiSum) {
		this.bmiSum = bmiSum;
	}
	public float getFatPercentSum() {
		return fatPercentSum;
	}
	public void setFatPercentSum(float fatPercentSum) {
		this.fatPercentSum = fatPercentSum;
	}
	public int getBmrSum() {
		return bmrSum;
	}
	public void setBmrSum(int bmrSum) {
		this.bmrSum = bmrSum;
	}
	public float getLbmSum() {
		return lbmSum;
	}
	public void setLbmSum(float lbmSum) {
		this.lbmSum = lbmSum;
	}
	public float getVisceralSum() {
		return visceralSum;
	}
	public void setVisceralSum(float visceralSum) {
		this.visceralSum = visceralSum;
	}
	public float getProteinPercentSum() {
		return proteinPercentSum;
	}
	public void setProteinPercentSum(float proteinPercentSum) {
		this.proteinPercentSum = proteinPercentSum;
	}
	public float getMoisturePercentSum() {
		return moisturePercentSum;
	}
	public void setMoisturePercentSum(float moisturePercentSum) {
		this.moisturePercentSum = moisturePercentSum;
	}
	public float getMusclePercentSum() {
		return musclePercentSum;
	}
	public void setMusclePercentSum(float musclePercentSum) {
		this.musclePercentSum = musclePercentSum;
	}
	public float getBonePercentSum() {
		return bonePercentSum;
	}
	public void setBonePercentSum(float bonePercentSum) {
		this.bonePercentSum = bonePercentSum;
	}
	public float getProteinWeightSum() {
		return proteinWeightSum;
	}
	public void setProteinWeightSum(float proteinWeightSum) {
		this.proteinWeightSum = proteinWeightSum;
	}
	public float getMoistureWeightSum() {
		return moistureWeightSum;
	}
	public void setMoistureWeightSum(float moistureWeightSum) {
		this.moistureWeightSum = moistureWeightSum;
	}
	public float getMuscleWeightSum() {
		return muscleWeightSum;
	}
	public void setMuscleWeightSum(float muscleWeightSum) {
		this.muscleWeightSum = muscleWeightSum;
	}
	public float getBoneWeightSum() {
		return boneWeightSum;
	}
	public void setBoneWeightSum(float boneWeightSum) {
		this.boneWeightSum = boneWeightSum;
	}

}
