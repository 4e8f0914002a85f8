/*
 * Carries one user's profile: identity, sex, birth date, unit and life-mode settings, current
 * weight, a CountHeight, and a target CountWeight, both created empty with the object. Age, BMI
 * and the static BMR and AMR helpers compute from these values on each call without caching, and
 * equals and hashCode rest on id alone.
 */
package com.drarebex.health.entity;

import android.util.Log;

import com.drarebex.health.application.MyApp;
import com.util.Calendar.DateDistance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class UserInfo  implements Serializable {
	private static final String TAG = "UserInfo";
	private int id = -1;
	private String u_id;

	private String name;
	
	private boolean isDc;
	
	/**
	 * The result comes from MyApp.mDevice, not from the field setDc writes, so MyApp.mDevice must
	 * be set before any call; each call also writes an error-level log line.
	 */
	public boolean isDc() {
		Log.e(TAG, "mDeviceisDc: " + MyApp.mDevice.isDC());
		return MyApp.mDevice.isDC();
	}

	public void setDc(boolean isDc) {
		this.isDc = isDc;
	}

	private CountHeight countHeight = new CountHeight();
	private CountWeight targetWeight = new CountWeight();
	public final static int Female = 1; //女
	public final static int Male = 2; //男
	private int sex; // 1 女 2 男
	private Date birthDate;  // 生日
	private int UnitType;
	private int lifeMode;
	private Date dueDate;
	private float currentWeight; // 当前体重
	public String getU_id() {
		return u_id;
	}
	public void setU_id(String u_id) {
		this.u_id = u_id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	private String headIcon;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public CountHeight getCountHeight() {
		return countHeight;
	}

	public void setCountHeight(CountHeight countHeight) {
		this.countHeight = countHeight;
	}

	public CountWeight getTargetWeight() {
		return targetWeight;
	}

	public void setTargetWeight(CountWeight targetWeight) {
		this.targetWeight = targetWeight;
	}
	
	public float getCurrentWeight() {
		return currentWeight;
	}

	public void setCurrentWeight(float currentWeight) {
		this.currentWeight = currentWeight;
	}

	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	/**
	 * Only 1 maps to the female label; 2, 0 and any other value give the male one.
	 */
	public String getSexStr(){
		if(sex == Female){
			return "女";
		}else{
			return"男";
		}
	}
	public Date getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	public int getUnitType() {
		return UnitType;
	}
	public void setUnitType(int unitType) {
		UnitType = unitType;
	}
	public int getLifeMode() {
		return lifeMode;
	}
	public void setLifeMode(int lifeMode) {
		this.lifeMode = lifeMode;
	}


	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}
	
	public int getAge(){
		long[] month = DateDistance.getDistanceDate(Calendar.getInstance().getTime(), birthDate);
		return (int) month[0];
	}

	public BigDecimal CountBmi(float weight){
		// Weight is divided by 10, and the int centimetre height is squared before dividing by
		// 10000f: 700 with 175 cm gives 70 / 3.0625 ≈ 22.86. A height of 0 makes the float
		// infinite or NaN, which new BigDecimal rejects with NumberFormatException.
		return new BigDecimal(weight/10/ (countHeight.getCmHeight() * countHeight.getCmHeight() / 10000f));
	}
	public boolean equals(Object object){  
		// Only id is compared, so two unsaved users with the default -1 are equal. A null or
		// non-UserInfo argument is not equal.
		if(!(object instanceof UserInfo)){
			return false;
		}
		UserInfo userInfo = (UserInfo)object;  
	    return getId() == userInfo.getId(); 
	}
	@Override
	public int hashCode(){
		// Hashing by id keeps hashCode consistent with equals; changing id while the object sits
		// in a hash set or map leaves it under the wrong bucket.
		return getId();
	}
	/**
	 * BMR 基础代谢
	 * @param gender 性别
	 * @param Weight 体重
	 * @param Height 身高
	 * @param age 年龄
	 * @return
	 */
	public static int ScaleBMRWithGender(int gender, float Weight, float Height, int age){
		int base;
		// Gender 1 takes the first coefficient set and anything else the second; the cast
		// truncates, so gender 1 with 60, 165 and age 30 gives 576 + 665 + 313.5 − 141 = 1413.5,
		// returned as 1413.
		if(gender == 1) //女性
		{
			base = (int) (Weight*9.6f+665+Height*1.9f-age*4.7f);
		}else{//男
			base = (int) (Weight*13.9f+66+Height*5.1f-age*6.8f);
		}
		return base;
	}
	
	public static int ScaleAMRWithGender(int gender, int BMR){
		// Same gender split; truncation turns 1413 × 1.32 = 1865.16 into 1865.
		if(gender == 1) //女性
		{
			return (int)(BMR*1.32f);
		}else{  //男
			return (int)(BMR*1.54f);
		}
	}
}
