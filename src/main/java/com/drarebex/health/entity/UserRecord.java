/*
 * Holds one measurement record: a sign date, a CountWeight, body-composition values, and the
 * owner's name, sex, birth date, height and u_id. Each composition item is kept both as a percent
 * and as a weight, and each getter rebuilds its value from the other when its own field is 0,
 * without storing the result. isScaleFull decides by dataType which fields must be non-zero for
 * the record to count as complete, and for type 2 it also matches the owner against MyApp.mUser.
 */
package com.drarebex.health.entity;

import android.util.Log;

import com.drarebex.health.application.MyApp;
import com.util.Calendar.DateDistance;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserRecord implements Serializable {
	/**
	 * id, userId and dataType start at -1; a dataType of -1 reaches the default branch of
	 * isScaleFull, so a fresh record never counts as complete.
	 */
	private int     id=-1;
	private int     userId=-1;
	private Date      signDate;
	private int       dataType=-1;
	/**
	 * Unlike countHeight, weight starts null, and the composition getters dereference it whenever
	 * they derive a value, so set it before asking for one.
	 */
	private CountWeight weight;
	private float     bmi=0;
	private float     fatPercent=0;
	private int       bmr=0;
	private int     amr=0;
	private float    lbm=0;
	private float    visceral=0;
	private float    proteinPercent=0;
	private float    moisturePercent=0;
	private float    musclePercent=0;
	private float    bonePercent=0;
	private float   proteinWeight=0;
	private float   moistureWeight=0;
	private float   muscleWeight=0;
	private float   boneWeight=0;
	private int   heartRate=0;
	private int   bodyAge=0;
	private int   healthGrade=0;
	private String name;
	private CountHeight countHeight = new CountHeight();
	private int sex;
	private Date birthDate;
	private String u_id; 
	public int getAge(){
		// Same computation as UserInfo.getAge, over this record's own birthDate.
		long[] month = DateDistance.getDistanceDate(Calendar.getInstance().getTime(), birthDate);
		return (int) month[0];
	}
	/**姓名
	 * @return
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**性别
	 * @return
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public Date getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}
	
	
	public CountHeight getCountHeight() {
		return countHeight;
	}

	public void setCountHeight(CountHeight countHeight) {
		this.countHeight = countHeight;
	}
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

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public Date getSignDate() {
		return signDate;
	}

	public void setSignDate(String formatTimeStr) throws ParseException {
		// The pattern is fixed at year-month-day with a 24-hour time to the second, parsed in the
		// default time zone; a string that does not match throws ParseException and leaves
		// signDate unchanged.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
		Date date= dateFormat.parse(formatTimeStr);
		this.signDate = date;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public CountWeight getWeight() {
		return weight;
	}

	public void setWeight(CountWeight weight) {
		this.weight = weight;
	}

	public float getBmi() {
		return bmi;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	public float getFatPercent() {
		return fatPercent;
	}

	public void setFatPercent(float fatPercent) {
		this.fatPercent = fatPercent;
	}

	public int getBmr() {
		return bmr;
	}

	public void setBmr(int bmr) {
		this.bmr = bmr;
	}

	public int getAmr() {
		return amr;
	}

	public void setAmr(int amr) {
		this.amr = amr;
	}

	public float getLbm() {
		return lbm;
	}

	public void setLbm(float lbm) {
		this.lbm = lbm;
	}

	public float getVisceral() {
		return visceral;
	}

	public void setVisceral(float visceral) {
		this.visceral = visceral;
	}

	public float getProteinPercent() {

		// A stored 0 is treated as absent, and the percent is rebuilt as weight / kg × 1000,
		// rounded half up to one place, so 11 of 70 kg gives 157.1. The factor 1000, not 100, sets
		// this scale for every percent and weight pair below. A null weight throws
		// NullPointerException, and 0 kg makes the quotient infinite, which BigDecimal rejects.
		if (proteinPercent == 0 && proteinWeight != 0)
			return new BigDecimal(proteinWeight / weight.getKgWeight() * 1000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		else
			return proteinPercent;
	}

	public void setProteinPercent(float proteinPercent) {
		this.proteinPercent = proteinPercent;
	}

	public float getMoisturePercent() {
		if (moisturePercent == 0 && moistureWeight != 0)
			return new BigDecimal(moistureWeight / weight.getKgWeight() * 1000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		else
			return moisturePercent;
	}

	public void setMoisturePercent(float moisturePercent) {
		this.moisturePercent = moisturePercent;
	}

	public float getMusclePercent() {
		if (musclePercent == 0 && muscleWeight!=0) 
			return new BigDecimal(muscleWeight / weight.getKgWeight() * 1000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		else
			return musclePercent;
	}

	public void setMusclePercent(float musclePercent) {
		this.musclePercent = musclePercent;
	}

	public float getBonePercent() {
		if (bonePercent == 0 && boneWeight != 0)
			return new BigDecimal(boneWeight / weight.getKgWeight() * 1000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		else
			return bonePercent;
	}

	public void setBonePercent(float bonePercent) {
		this.bonePercent = bonePercent;
	}

	public float getProteinWeight() {
		// The reverse of getProteinPercent: percent × kg / 1000, so 157.1 of 70 kg gives 10.997,
		// rounded to 11.0; when both fields are 0 the result is 0.
		if (proteinWeight == 0 && proteinPercent != 0)
			return new BigDecimal((proteinPercent * weight.getKgWeight() / 1000)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		else
			return proteinWeight;
	}

	public void setProteinWeight(float proteinWeight) {
		this.proteinWeight = proteinWeight;
	}

	public float getMoistureWeight() {
		if (moistureWeight == 0 && moisturePercent != 0)
			return new BigDecimal((moisturePercent * weight.getKgWeight() / 1000)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		return moistureWeight;
	}

	public void setMoistureWeight(float moistureWeight) {
		this.moistureWeight = moistureWeight;
	}

	public float getMuscleWeight() {
		if (muscleWeight == 0 && musclePercent != 0)
			return new BigDecimal((musclePercent * weight.getKgWeight() / 1000)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		else
			return muscleWeight;
	}

	public void setMuscleWeight(float muscleWeight) {
		this.muscleWeight = muscleWeight;
	}

	public float getBoneWeight() {
		if (boneWeight == 0 && bonePercent != 0)
			return new BigDecimal((bonePercent * weight.getKgWeight() / 1000)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		else
			return boneWeight;
	}

	public void setBoneWeight(float boneWeight) {
		this.boneWeight = boneWeight;
	}
	
	/**
	 * @return the heartRate
	 */
	public int getHeartRate() {
		return heartRate;
	}
	/**
	 * @param heartRate the heartRate to set
	 */
	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}
	/**
	 * @return the bodyAge
	 */
	public int getBodyAge() {
		return bodyAge;
	}
	/**
	 * @param bodyAge the bodyAge to set
	 */
	public void setBodyAge(int bodyAge) {
		this.bodyAge = bodyAge;
	}
	/**
	 * @return the healthGrade
	 */
	public int getHealthGrade() {
		return healthGrade;
	}
	/**
	 * @param healthGrade the healthGrade to set
	 */
	public void setHealthGrade(int healthGrade) {
		this.healthGrade = healthGrade;
	}


	/**
	 *            是否数据完整
	 */
	public boolean isScaleFull() {
		// The checks read the fields directly, not the deriving getters, so a percent that could
		// be rebuilt from its weight still counts as missing.
		switch (dataType) {
		case 1:
		case 5:
		case 6:
			if (signDate == null || weight == null || bmi==0){
				return false;
			}
			else{
				return true;
			}
		case 2:
			boolean isFull;
			// The u_id==null test ensures u_id is set whenever isFull is true, which lets the
			// equals call below run on it directly; MyApp.mUser must itself be non-null.
			if (signDate == null || weight == null || bmi==0 || fatPercent==0 || bmr ==0 || moisturePercent == 0
				|| musclePercent == 0 || bonePercent == 0 || u_id==null){
				isFull = false;
			}
			else{
				isFull = true;
			}
			if(isFull){
				if (u_id!=null)
					Log.i("xxxxxxxxxx", "uid="  +u_id);
				if (MyApp.mUser.getU_id()!=null)
					Log.i("xxxxxxxxxx", "MyApp.mUser.getU_id() ="+ MyApp.mUser.getU_id());
				// A type-2 record with every field present still fails when its u_id differs from
				// the u_id of MyApp.mUser.
				if (!u_id.equals(MyApp.mUser.getU_id()))
					return false;
			}
			return isFull;
		case 3:
			if (signDate == null || weight == null || heartRate ==0 || bmi==0 || fatPercent==0 || bmr ==0 || moisturePercent == 0
			|| musclePercent == 0 || bonePercent == 0){
				return false;
			}
			else{
				return true;
			}
		case 4:
			// Type 4 checks the stored weights instead of the percents, plus body age and health
			// grade, so these records must carry weights directly.
			if (signDate == null || weight == null || bmi==0 || fatPercent==0 || bmr ==0 || proteinWeight == 0
			|| moistureWeight == 0 || muscleWeight ==0 || boneWeight==0 || bodyAge ==0 || healthGrade ==0){
				return false;
			}
			else{
				return true;
			}
		default:
			return false;
		}
	}
	
}
