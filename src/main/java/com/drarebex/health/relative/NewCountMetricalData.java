/*
 * Turns an impedance reading and a weight string into body-composition figures for one UserInfo
 * profile. The constructor, and getNewMetricalData later, call the static Count methods in a fixed
 * chain: fat first, then moisture, then muscle from that moisture, then protein, bone and body
 * score from fat, BMR from weight, height and age, AMR from BMR, and visceral fat and body age
 * from weight. Most Count methods parse their inputs from strings and return 0 for null or zero
 * input. They round half-up to one decimal with BigDecimal or cut to an int. UserInfo.isDc()
 * switches fat and moisture to a separate DC formula.
 */
package com.drarebex.health.relative;

import android.util.Log;

import com.drarebex.health.entity.UserInfo;

import java.math.BigDecimal;

/**
 * Derives one measurement's body composition from impedance, weight and the user's profile.
 * WeightKG is static, so every construction, CountFat call and setWeightKG overwrites it; each
 * instance keeps its own weight in weightKG.
 */
public class NewCountMetricalData {
	/**
	 * Values compared against UserInfo.getSex(); several switches below use the literals 1 and 2
	 * instead of these constants.
	 */
	public static final int Female = 1;
	public static final int Male = 2;
	public static String WeightKG;
	private String weightKG;
	/**
	 * Raw impedance string, kept so getNewMetricalData can rerun moisture and visceral fat without
	 * a new reading.
	 */
	private String ZuKang;
	/**
	 * Holds a percentage from CountFat: 4 to 75 for usable input, or 0 when the input was
	 * rejected.
	 */
	private float fat;// 体脂量
	private float moisture;// 水分量
	private float muscle;// 肌肉量
	private float protein;// 蛋白质
	private float bone;// 骨量
	private int bmr;// 基础代谢
	private int amr;// 活动代谢
	private int visceralFat;// 内脏脂肪
	private int bodyAge;// 身体年龄
	private int bodyScore;// 身体得分

	public NewCountMetricalData(UserInfo info, String zukangStr,
                                String weightStr, String fatStr, String moistrueStr,
                                String muscleStr, String proteinStr, String boneStr,
                                String amrStr, String visceralFatStr, String physicalStr) {

		// Both weight fields get the same string here, but later CountFat calls or setWeightKG
		// change only the static one.
		this.ZuKang = zukangStr;
		this.weightKG = weightStr;
		WeightKG = weightStr;

		// 重新计算所有的数值，仅保留体重
		fat = NewCountMetricalData.CountFat(zukangStr, weightStr, info);
		// Moisture is derived from impedance again, not from the fat above; in DC mode
		// CountMoistureDC reruns CountFatDC internally.
		moisture = NewCountMetricalData.CountMoisture(zukangStr, weightStr, info);
		// Muscle needs the moisture just computed, so this step must come after the moisture step.
		muscle = NewCountMetricalData.CountMuscle(moisture, weightStr, info);
		// Protein works out as (100 - fat) * 3 / 16, so fat 20 gives 15.0.
		protein = NewCountMetricalData.CountProtein(moisture + "", muscle + "", fat
				+ "");
		// The fat percentage is passed as the first argument, so a rejected fat of 0 also gives
		// bone 0.
		bone = NewCountMetricalData.CountBone(fat + "", info);
		// Weight is parsed again from the raw string; height in centimetres and age come from the
		// profile.
		bmr = UserInfo.ScaleBMRWithGender(info.getSex(),
				Float.valueOf(weightStr), info.getCountHeight()
						.getCmHeight(), info.getAge());
		// AMR is derived from the BMR stored just before, so these two lines must keep this order.
		amr = UserInfo.ScaleAMRWithGender(info.getSex(), bmr);
		visceralFat = NewCountMetricalData.CountVisceralFat(zukangStr, weightStr, info);
		bodyAge = NewCountMetricalData.CountBodyAge(weightStr, info);
		bodyScore = NewCountMetricalData.CountBodyScore(fat + "", info);

	}


	/**
	 * 计算体脂
	 * @param zukangStr
	 * @param weight
	 * @param info
	 * @return
	 */
	public static float CountFat(String zukangStr, String weight, UserInfo info) {
		int sex = info.getSex();
		int age = info.getAge();
		float weightKG = Float.valueOf(weight);
		float heightM = (float) (Float.valueOf(info.getCountHeight().getCmHeight())/100.0f);
			// The static weight is overwritten on every call, even when the checks below then
			// return 0.
			WeightKG = weight;
		// Zero impedance, weight or height returns 0, not the 4% floor applied at the end.
		if ((zukangStr == null) || (weight == null)
				|| (Float.valueOf(zukangStr) == 0)
				|| (Float.valueOf(weight) == 0) || (heightM == 0)) {
			return 0;
		}
		float zukang = Float.valueOf(zukangStr);
		float fatPercent = 0;
		Log.v("aaaa","mDeviceisDc>>>zukangStr"+zukangStr);
		Log.v("aaaa","mDeviceisDc>>>"+ info.isDc());
		// DC devices take the other formula and skip this method's clamp; CountFatDC clamps on its
		// own.
		if (info.isDc()) {
			return CountFatDC(zukangStr, weight, info);
		}
		// Female example, age 30, impedance 500, 60 kg, 1.65 m: BMI = 22.04, so -570021/500/22.04
		// = -51.73, 17987/500 = 35.97, 0.0267*30 = 0.80, plus 43.02, giving 28.07 and then 28.1.
		if(sex== Female) {

			if (age  >= 10 && age < 16)
			fatPercent = new BigDecimal((-556421f) / zukang / (weightKG / (heightM * heightM)) + 17387 / zukang + 44.19)
					.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();


			else if (age>= 16)
				fatPercent = new BigDecimal((-570021f) / zukang / (weightKG / (heightM * heightM)) + 17987 / zukang +0.0267 * age + 43.02)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			else
				fatPercent = 0;


		}
		else if(sex == Male) {
			// Male example, age 30, impedance 500, 75 kg, 1.75 m: BMI = 24.49, so
			// -503791/500/24.49 = -41.14, +22.82, +2.03, +37.66, giving 21.4.
			if (age  >= 10 && age < 16) {
				fatPercent = new BigDecimal((-506791f) / zukang / (weightKG / (heightM * heightM)) + 12009 / zukang - 1.121 * age + 63.25)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			}else if (age>= 16 ) {
				fatPercent = new BigDecimal((-503791f) / zukang / (weightKG / (heightM * heightM)) + 11409 / zukang + 0.0676 * age+ 37.657)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			}else {
				fatPercent = 0;
			}
		}

		// Ages under 10 and sex values other than Female or Male leave fatPercent at 0, so they
		// come out as 4 here, not 0.
		if (fatPercent < 4) {
			fatPercent = 4f;
		} else if (fatPercent > 75) {
			fatPercent = 75f;
		}

		return (float) fatPercent;
	}

	/**
	 * 计算体脂（DC规则）
	 * 
	 * @param zuKangStr
	 *            阻抗
	 * @param weight
	 *            体重
	 * @param info
	 */
	public static float CountFatDC(String zuKangStr, String weight, UserInfo info) {
		int sex = info.getSex();
		int age = info.getAge();
		float weightkg = Float.valueOf(weight);
		float heightm = (float) (Float.valueOf(info.getCountHeight().getCmHeight())/100.0f);


		float fat = 0;
		// A return of 0 marks unusable input, and CountMoistureDC checks for exactly that value.
		if ((zuKangStr == null) || (weight == null)
				|| (Float.valueOf(zuKangStr) == 0)
				|| (Float.valueOf(weight) == 0) || (heightm == 0)) {
			return fat;
		}

		float r = Float.valueOf(zuKangStr);
		// Height stays in centimetres here, unlike the metres used in CountFat, because the
		// formula divides by h squared in centimetres.
		float h = Float.valueOf(info.getCountHeight().getCmHeight());


		if ((zuKangStr == null) || (weight == null)
				|| (Float.valueOf(zuKangStr) == 0)
				|| (Float.valueOf(weight) == 0) || (h == 0)) {
			return fat;
		}


		// Below 50 returns 3.9 and above 3000 returns 75.1, both before the 4 to 75 clamp.
		// Readings above 375 up to 3000 are capped at 375 before the formula.
		if (r < 50f) {
			fat = 3.9f;
			return fat;
		} else if ((r <= 3000f) && (r > 375f)) {
			r = 375f;
		} else if (r > 3000f) {
			fat = 75.1f;
			return fat;
		}


			// Sex values other than 1 and 2 leave fat at 0, which the clamp below raises to 4.
			switch (sex) {
				// Female example, r 375, age 30, 60 kg, 165 cm: 5125*8.4*60*10/27225 = 948.8, and
				// 11554 - 948.8 = 10605.2. Then 6.45E7/10605.2 = 6081.9, minus 5800 and divided by
				// 10, gives 28.2.
				case 1: {
					// 女
					double f = (6.45E7 / (11554 - (4750 + r + Math.abs(30 - age)) * 8.4
							* weightkg * 10 / (h * h)) - 5800) / 10;
					fat = new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP)
							.floatValue();
				}
				break;
				case 2: {
					// 男
					if (weightkg > 64) {
						// Only half of any weight above 64 kg counts, so 80 kg becomes 72.
						weightkg = (float) ((weightkg - 64) / 2.0 + 64);
					}
					double f = (6.37E7 / (11554 - (4750 + r + Math.abs(30 - age)) * 8.4
							* weightkg * 10 / (h * h)) - 5800)
							/ 10;
					fat = new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				}
				break;
			}
			if (fat < 4) {
				fat = 4f;
			} else if (fat > 75) {
				fat = 75f;
			}


		return fat;
	}

	/**
	 * 偏差检查
	 * @param currFat
	 * @param lastFat
	 * @return
	 */
	public static boolean checkDeviation(int currFat,float lastFat) {
		// True when the two values differ by at most 3 either way: 20 against 22.5 is true, 20
		// against 23.5 is false.
		return Math.abs(currFat - lastFat)<=3 ? true : false;

	}


	/**
	 * 计算水分
	 * @param zukangStr
	 * @param weight
	 * @param info
	 * @return
	 */
	public static float CountMoisture(String zukangStr, String weight,
									  UserInfo info) {

		// DC mode returns before the checks below and derives moisture from the DC fat instead of
		// from impedance directly.
		if (info.isDc()) {
			float binding = CountMoistureDC(zukangStr, weight, info);

			return binding;
		}
		if ((zukangStr == null) || (weight == null)
				|| (Float.valueOf(zukangStr) == 0)
				|| (Float.valueOf(weight) == 0)) {
			return 0;

		}

		float zukang = Float.valueOf(zukangStr);
		float weightKG = Float.valueOf(weight);
		int sex = info.getSex();
		float heightM =(float) (Float.valueOf(info.getCountHeight().getCmHeight()) /100.0f);

		float moisture = 0;
		// Sex values other than 1 and 2 return 0.
		switch (sex) {
			case 1:// 女
				moisture = new BigDecimal((556707f / zukang + 444.93) / weightKG
						+ 3752.4 * heightM * heightM / zukang - 10276f
						/ zukang + 24.305)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				break;
			case 2:// 男
				moisture = new BigDecimal((696819f / zukang + 299.43) / weightKG
						+ 3705.3 * heightM * heightM / zukang - 10770f
						/ zukang + 29.61)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
				break;
		}
		return moisture;
	}

	/**
	 * 计算水分（DC规则）
	 *
	 * @param zukangStr
	 *            阻抗
	 * @param weight
	 *            体重
	 * @param info
	 * @return
	 */
	public static float CountMoistureDC(String zukangStr, String weight,
										UserInfo info) {
		float moisture = 0;

			float fat = CountFatDC(zukangStr, weight, info);
			if (fat == 0) {
				return moisture;
			}
			// Moisture is 11/16 of the non-fat share, so fat 20 gives 80 * 11 / 16 = 55.0.
			moisture = (100f - fat) * 11f / 16f;
			moisture = new BigDecimal(moisture)
					.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		return moisture;
	}

	/**
	 * 计算肌肉量
	 *
	 * @param moisture
	 * @param weight
	 * @param info
	 * @return
	 */
	public static float CountMuscle(float moisture, String weight,
									UserInfo info) {
		int sex = info.getSex();
		int age = info.getAge();

		float heightCM = Float.valueOf(info.getCountHeight().getCmHeight());
		float muscle = 0;



		// Only a null weight is rejected; a moisture of 0 from a rejected earlier step makes the
		// product, and so the muscle, 0.
		if (weight == null) {
			return 0;
		}
		float weightKG = Float.valueOf(weight);
		// Female example, moisture 50, age 30, 60 kg, 165 cm: 0.78 - 0.0289 - 0.0413 = 0.7099, and
		// 50 * 0.7099 = 35.5.
		switch (sex) {

			case 1:// 女
				muscle = new BigDecimal(moisture * (0.78 - 0.0578 * age / weightKG - 0.00025 * heightCM))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				break;
			case 2:// 男
				muscle = new BigDecimal(moisture * (0.85 - 0.0578 * age / weightKG - 0.00038 * heightCM))
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				break;
		}
		return muscle;
	}

	/*
	 * 新的波罗分 瘦体重=（100-脂肪率）*瘦体重系数（男=0.948、女=0.939）
	 * */
	public static float CountMuscleNewPolo(String zdStr, UserInfo info) {

		if ((zdStr == null)|| (Float.valueOf(zdStr) == 0)) {
			return 0;
		}

		// r goes straight into (100 - r): for a male, r 20 gives 80 * 0.948 = 75.84, then 75.8;
		// other sex values return 0.
		float r = Float.valueOf(zdStr);

		int sex = info.getSex();

		float muscleNewPolo = 0;
		switch (sex) {
			case 1:// 女
				muscleNewPolo = new BigDecimal((100 - r) * 0.939).setScale(
						1, BigDecimal.ROUND_HALF_UP).floatValue();


				break;
			case 2:// 男
				muscleNewPolo = new BigDecimal(
						(100 - r) * 0.948).setScale(1,
						BigDecimal.ROUND_HALF_UP).floatValue();


				break;
		}

		return muscleNewPolo;
	}

	/**
	 * 计算骨量
	 */
	public static float CountBone(String zukangStr, UserInfo info) {

		if ((zukangStr == null)
				|| (Float.valueOf(zukangStr) == 0)) {
			return 0;
		}

		// The constructor and getNewMetricalData pass the fat percentage here. For fat 20, a
		// female gets 80 * 0.061 = 4.88, then 4.9, and a male gets 80 * 0.052 = 4.16, then 4.2.
		float r = Float.valueOf(zukangStr);

		int sex = info.getSex();

		float bone = 0f;
		
			switch (sex) {
				case 1:// 女
					bone = new BigDecimal((100 - r) * 0.061).setScale(
							1, BigDecimal.ROUND_HALF_UP).floatValue();


					break;
				case 2:// 男
					bone = new BigDecimal((100 - r) * 0.052).setScale(1,
							BigDecimal.ROUND_HALF_UP).floatValue();


					break;
			}


		return bone;
	}

	/**
	 * 计算身体质量指数
	 *
	 * @param weight
	 * @param info
	 * @return
	 */
	public static float CountBmi(String weight, UserInfo info) {
		float heightM = Float.valueOf(info.getCountHeight().getCmHeight()) / 100.0f;
		float weightKG = 0;
		float bmi = 0;
		if ((weight == null) || (Float.valueOf(weight) == 0) || (heightM == 0)) {
			return 0;
		}
		weightKG = Float.valueOf(weight);
		// Example: 70 kg at 175 cm gives 70 / 3.0625 = 22.857, rounded to 22.9.
		bmi = weightKG / (heightM * heightM);
		Log.e("bmi","weight:"+weightKG+" height:"+heightM+" bmi:"+bmi);
		return new BigDecimal(bmi).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * 计算蛋白质
	 *
	 * @param moisture
	 * @param muscle
	 * @param fat
	 * @return
	 */
	public static float CountProtein(String moisture, String muscle,
									 String fat) {
		float protein = 0;
		if ((fat == null) || (Float.valueOf(fat) == 0)) {
			return protein;
		}

		float r = Float.valueOf(fat);

		// Example: fat 20 gives 80 * 3 / 16 = 15.0.
		protein = new BigDecimal((100f - r) * 3 / 16f).setScale(1,
				BigDecimal.ROUND_HALF_UP).floatValue();

		return protein;
	}

	/**
	 * 计算骨骼肌
	 *
	 * @param zuKang
	 * @param weight
	 * @param fat
	 * @param bone
	 * @param info
	 * @return
	 */
	public static float CountBoneMuscle(String zuKang, String weight,
										String fat, String bone, UserInfo info) {
		float boneIndex = 0;

		if ((fat == null) || (weight == null)
				|| (Float.valueOf(fat) == 0) || (Float.valueOf(weight) == 0)) {
			return boneIndex;
		}

		float r = Float.valueOf(fat);
		float w = Float.valueOf(weight);

		int sex = info.getSex();


		// Example with fat 20 and 60 kg: a female gets (17.14 - 0.36) * 0.6 = 10.07, then 10.1,
		// and a male gets 20 * 0.895 * 0.6 = 10.74, then 10.7; other sex values return 0.
		switch (sex) {
			case 1:// 女
				boneIndex = new BigDecimal((r * 0.857 - 0.36) * w / 100d)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				break;
			case 2:// 男
				boneIndex = new BigDecimal(r * 0.895 * w / 100d)
						.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();


				break;
		}

		return boneIndex;
	}

	/**
	 * 计算皮下脂肪
	 *
	 * @param zukang
	 * @param weight
	 * @param fat
	 * @param info
	 * @return
	 */
	public static float CountSubFat(String zukang, String weight,
									String fat, UserInfo info) {
		float subFat = 0f;

		if ((weight == null) || (fat == null)
				|| (Float.valueOf(weight) == 0) || (Float.valueOf(fat) == 0)) {
			return subFat;
		}
		// Here r holds the weight and wt the fat percentage.
		float r = Float.valueOf(weight);
		float wt = Float.valueOf(fat);

		// Only sex 2 takes the male formula; every other value takes the female one. Male example,
		// fat 20 and 70 kg: 20 * 0.898 * 70 / 100 = 12.57, then 12.6.
		if (info.getSex()==2) {
			subFat = new BigDecimal(wt * 0.898 * r / 100)
					.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		} else {
			subFat = new BigDecimal((wt * 0.876 + 1.66) * r / 100)
					.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();


		}
		return subFat;
	}


	/**
	 * 身体状态分
	 *
	 * @param fat
	 * @param info
	 * @return
	 */
	public static int CountBodyScore(String fat, UserInfo info) {
		if ((fat == null) || (Float.valueOf(fat) == 0)) {
			return 0;
		}

		float wt = Float.valueOf(fat);

		int sex = info.getSex();

		float score = 0f;
			// The score rises with fat up to a pivot (24.4 female, 17.3 male) and falls above it.
			// Any sex value other than 1 takes the male branch. Female example: fat 30 gives 144.1
			// - 56.58 = 87.52, which becomes 87.
			switch (sex) {
				case 1:// 女
					if (wt <= 24.4)
						score = 42.8f + 2.257f * wt;
					else
						score = 144.1f - 1.886f * wt;
					break;
				default:// 男
					if (wt <= 17.3)
						score = 45.6f + 3.2f * wt;
					else
						score = 150.2f - 2.859f * wt;
					break;
			}

			// Clamping to the range 0 to 100 happens before the int cast cuts off the fraction, so
			// a male at fat 17.3 gets 100.96 clamped to 100.
			if (score > 100)
				score = 100f;
			if (score < 0)
				score = 0f;

		return (int) score;
	}

	/*
	 * 计算内脏脂肪等级
	 */
	public static int CountVisceralFat(String zuKangStr, String weigthStr,
									   UserInfo info) {
		int level = 0;

		if ((zuKangStr == null) || (weigthStr == null)
				|| (Float.valueOf(zuKangStr) == 0)
				|| (Float.valueOf(weigthStr) == 0)) {
			return level;
		}
		float r = Float.valueOf(zuKangStr);
		float w = Float.valueOf(weigthStr);
		int sex = info.getSex();
		// Height is converted to metres; the formulas use its square.
		float h = new BigDecimal(info.getCountHeight().getCmHeight())
				.floatValue() / 100f;
		int age = info.getAge();


			// The default branch covers every sex value except 2.
			switch (sex) {
				default:// 女
					double visceralFat = (71.92 / r + 0.0876) * w
							+ (-1261.7 / r - 2.88) * h * h - 1545.6 / r + 0.068
							* age + 5.9;
					level = new BigDecimal(visceralFat).setScale(0,
							BigDecimal.ROUND_HALF_UP).intValue();

					break;
				case 2:// 男
					visceralFat = (77.216 / r + 0.0678) * w
							+ (-5489 / r + 2.8) * h * h + 6096.3 / r + 0.1668
							* age - 1.22;
					level = new BigDecimal(visceralFat).setScale(0,
							BigDecimal.ROUND_HALF_UP).intValue();

					break;
			}
		// Results of 0 or below are raised to 1, so input that passed the checks gives at least
		// level 1, while rejected input returns 0.
		if (level <= 0) {
			level = 1;
		}
		return level;
	}

	/**
	 * 计算身体年龄
	 *
	 * @param weigth
	 * @param info
	 * @return
	 */
	public static int CountBodyAge(String weigth, UserInfo info) {
		int bodyAge = 0;
		float h = (float) (Float.valueOf(info.getCountHeight().getCmHeight())/100.0f);
		int age = info.getAge();
		float w = 0;
		if ((weigth == null) || (Float.valueOf(weigth) == 0) || (h == 0)) {
			return bodyAge;
		}
		w = Float.valueOf(weigth);
			double BMI = w / (h * h);
			//身体年龄=年齢×（1+0.00313×年齢×（BMI-21.5））
			bodyAge = (int) (age * (1 + 0.00313 * age * (BMI - 21.5)));
			// The result is kept within 10 years of the real age, so the 57 above becomes 50.
			if (bodyAge - age > 10) {
				bodyAge = age + 10;
			} else if (bodyAge - age < -10) {
				bodyAge = age - 10;
			}

		return bodyAge;
	}

	/**
	 * Returns the index i of the open interval (range[i-1], range[i]) holding value, else -1. Ends
	 * are excluded: with {10, 20, 30}, 15 gives 1 but 20 gives -1, and arrays shorter than two
	 * always give -1.
	 */
	public static int GetRangeLevel(float value, float[] range) {
		int level = -1;

		if (range.length > 1) {
			for (int i = 1; i < range.length; i++) {
				if ((value > range[i - 1]) && (value < range[i])) {
					return i;
				}
			}
		}
		return level;
	}

	/**
	 * Returns this instance's weight, which is unchanged by later writes to the static WeightKG.
	 */
	public String getWeightKG() {
		return weightKG;
	}

	/**
	 * Writes only the shared static field, not any instance's weightKG.
	 */
	public static void setWeightKG(String weightKG) {
		WeightKG = weightKG;
	}

	public float getFat() {
		return fat;
	}

	public void setFat(float fat) {
		this.fat = fat;
	}

	public float getMoisture() {
		return moisture;
	}

	public void setMoisture(float moisture) {
		this.moisture = moisture;
	}

	public float getMuscle() {
		return muscle;
	}

	public void setMuscle(float muscle) {
		this.muscle = muscle;
	}

	public float getProtein() {
		return protein;
	}

	public void setProtein(float protein) {
		this.protein = protein;
	}

	public float getBone() {
		return bone;
	}

	public void setBone(float bone) {
		this.bone = bone;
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

	public int getVisceralFat() {
		return visceralFat;
	}

	public void setVisceralFat(int visceralFat) {
		this.visceralFat = visceralFat;
	}

	public int getBodyAge() {
		return bodyAge;
	}

	public void setBodyAge(int bodyAge) {
		this.bodyAge = bodyAge;
	}

	public int getBodyScore() {
		return bodyScore;
	}

	public void setBodyScore(int bodyScore) {
		this.bodyScore = bodyScore;
	}

	/**
	 * Keeps the supplied fat and recomputes the rest from the stored impedance and this
	 * instance's weight. In DC mode moisture still comes from impedance, not from this fat.
	 */
	public NewCountMetricalData getNewMetricalData(float fat,UserInfo info) {
		// The supplied fat is stored as given, without the 4 to 75 clamp that CountFat applies.
		this.fat = fat;
		// Moisture and visceral fat use the stored impedance and this instance's weight, not the
		// static WeightKG.
		moisture = NewCountMetricalData.CountMoisture(ZuKang, weightKG, info);
		muscle = NewCountMetricalData.CountMuscle(moisture, weightKG, info);
		// Protein, bone and body score all follow the supplied fat, so they change with it.
		protein = NewCountMetricalData.CountProtein(moisture + "", muscle + "", fat
				+ "");
		bone = NewCountMetricalData.CountBone(fat + "", info);
		bmr = UserInfo.ScaleBMRWithGender(info.getSex(),
				Float.valueOf(weightKG), info.getCountHeight()
						.getCmHeight(), info.getAge());
		amr = UserInfo.ScaleAMRWithGender(info.getSex(), bmr);
		visceralFat = NewCountMetricalData.CountVisceralFat(ZuKang, weightKG, info);
		bodyAge = NewCountMetricalData.CountBodyAge(weightKG, info);
		bodyScore = NewCountMetricalData.CountBodyScore(this.fat + "", info);
		return this;
	}
}
