/*
 * Turns one scale reading (ZuKang, weight) plus a UserInfo profile (sex code 1 or 2, age, height,
 * activity level) into a set of body-composition metrics stored as strings. The constructor takes
 * each supplied value or, when it is null, computes it with the Count* formulas, in a fixed order
 * because later formulas read strings set by earlier ones. Fat percentage is the gate: when it is
 * missing or zero, every metric that depends on it is set to "0". GetRange returns the band bounds
 * for a metric type code from 1 to 9, and stateResult classifies a value against those bounds. The
 * many overloads of both methods forward to one full version with nulls and a zero age filled in.
 */
package drarebex.blelib.utils;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

import drarebex.blelib.model.UserInfo;

/**
 * Apart from heartRate and weightDivision, which have setters, every field is fixed by the
 * constructor, so a deserialized copy carries the same formatted text.
 */
public class MetricalData implements Serializable {

    /**
     * Computed percentages and masses are one-decimal strings, while BMR, AMR, BodyScore,
     * VisceralFat, BodyAge and BodyType are integer strings; "0" marks a metric that could not be
     * derived.
     */
    private String DeviceId, ZuKang, WeightKG, Bmi, Fat, FatWeight, Moisture, Muscles, MuscleWeight, Bone, BoneWeight, BMR, AMR, Subfat, BodyScore, BoneMuscle, VisceralFat, Protein, BodyAge;
    private String BodyType;
    private String heartRate;
    /**
     * weightDivision and heartRate are stored exactly as passed and feed no formula.
     */
    private String weightDivision;

    /**
     * Order matters: WeightKG is set before Bmi, Bmi before Fat, Fat before everything in the if
     * branch, Muscles before MuscleWeight, BoneMuscle and BodyType, and BMR before AMR and
     * BodyAge. A non-null argument is kept as given in place of the formula. Any non-numeric
     * string reaching Float.valueOf throws NumberFormatException.
     */
    public MetricalData(UserInfo userInfo, String deviceId, String zuKang, String weightKG, String bmi, String fat, String moisture, String muscles, String bone, String bmr, String amr, String bodyScore, String weightDivision,String heartRate) {
        this.weightDivision = weightDivision;
        this.heartRate=  heartRate;

        DeviceId = deviceId;
        // A null reading becomes "0", so later Float.valueOf calls can parse it, and a zero ZuKang
        // makes CountFat return 0.
        ZuKang = zuKang == null ? "0" : zuKang;
        WeightKG = weightKG == null ? "0" : weightKG;
        // Locale.ENGLISH forces a dot decimal separator, so the text parses back with
        // Float.valueOf further down. For example, 70 kg at 175 cm gives "22.9".
        Bmi = bmi == null ? String.format(Locale.ENGLISH, "%.1f", CountBmi(WeightKG, userInfo)) : bmi;
        // CountFat receives the Bmi string assigned just above, so a computed BMI feeds straight
        // into the fat formula.
        Fat = fat == null ? String.format(Locale.ENGLISH, "%.1f", CountFat(deviceId, ZuKang, Bmi, weightKG, userInfo)) : fat;
        // If CountFat yields 0 (age 10 or under, or a sex code other than 1 or 2), Fat is "0.0",
        // this test fails, and the else branch zeroes every dependent metric.
        if (Fat != null && Float.valueOf(Fat) != 0) {
            // Mass from percentage: 70 kg at 20.0% fat gives 14.0, stored as "14.0".
            FatWeight = String.format(Locale.ENGLISH, "%.1f", Float.valueOf(WeightKG) * Float.valueOf(Fat) / 100);
            // A moisture reading of exactly "0.0" is treated like a missing one and recomputed
            // from ZuKang, weight and height.
            Moisture = moisture == null || moisture.equals("0.0") ? String.format(Locale.ENGLISH, "%.1f", CountMoisture(deviceId, ZuKang, WeightKG, userInfo)) : moisture;
            Muscles = muscles == null ? String.format(Locale.ENGLISH, "%.1f", CountMuscle(deviceId, Fat, userInfo)) : muscles;
            // Reads the Muscles string set one line above: 70 kg × 75.8% = 53.06, stored as
            // "53.1".
            MuscleWeight = String.format(Locale.ENGLISH, "%.1f", Float.valueOf(WeightKG) * Float.valueOf(Muscles) / 100);
            Bone = bone == null ? String.format(Locale.ENGLISH, "%.1f", CountBone(deviceId, Fat, userInfo)) : bone;
            BoneWeight = String.format(Locale.ENGLISH, "%.1f", Float.valueOf(WeightKG) * Float.valueOf(Bone) / 100);
            // BMR and AMR are ints, turned into text with String.valueOf and no decimals; AMR is
            // then scaled from the BMR string set here.
            BMR = bmr == null ? String.valueOf(CountBMR(deviceId, WeightKG, userInfo)) : bmr;
            AMR = amr == null ? String.valueOf(CountAMR(deviceId, BMR, userInfo)) : amr;
            // Subfat, BoneMuscle, VisceralFat, Protein, BodyAge and BodyType have no constructor
            // arguments and are still null at this point, so each null test selects the computed
            // value.
            Subfat = Subfat == null ? String.format(Locale.ENGLISH, "%.1f", CountSubFat(deviceId, WeightKG, Fat, userInfo)) : Subfat;
            BodyScore = bodyScore == null ? String.valueOf(CountBodyScore(deviceId, Fat, userInfo)) : bodyScore;
            BoneMuscle = BoneMuscle == null ? String.format(Locale.ENGLISH, "%.1f", CountBoneMuscle(deviceId, WeightKG, Moisture, Muscles, userInfo)) : BoneMuscle;
            VisceralFat = VisceralFat == null ? String.valueOf(CountVisceralFat(deviceId, WeightKG, ZuKang, userInfo)) : VisceralFat;
            Protein = Protein == null ? String.format(Locale.ENGLISH, "%.1f", CountProtein(deviceId, WeightKG, ZuKang, Fat, Moisture, Muscles, Bone, userInfo)) : Protein;
            BodyAge = BodyAge == null ? String.valueOf(CountBodyAge(deviceId, WeightKG, Bmi, ZuKang, BMR, userInfo)) : BodyAge;
            // BodyType becomes a code from 1 to 9 chosen from the Fat and Muscles strings set
            // above.
            BodyType = BodyType == null ? String.valueOf(CountBodyType(deviceId, Fat, Muscles, userInfo)) : BodyType;
        } else {
            // The zeros here are written as "0", unlike the "%.1f" strings such as "0.0" that the
            // other branch produces.
            FatWeight = "0";
            Moisture = "0";
            Muscles = "0";
            MuscleWeight = "0";
            Bone = "0";
            BoneWeight = "0";
            BMR = "0";
            AMR = "0";
            Subfat = "0";
            BodyScore = "0";
            BoneMuscle = "0";
            VisceralFat = "0";
            Protein = "0";
            BodyAge = "0";
            BodyType = "0";
        }
    }

    /**
     * 得到体脂率
     *
     */
    public static float CountFat(String DeviceId, String ZuKang, String Bmi, String weight, UserInfo userinfo) {
        // Body fat percentage from ZuKang and BMI, with a separate formula per sex and age band.
        // Example: male, age 30, ZuKang 500, BMI 22 gives 22.818 − 45.799 + 2.028 + 37.657 =
        // 16.704, rounded to 16.7.
        float Fat = 0f;
        // Zero values are rejected here because both of them are divisors in the formulas below.
        if (ZuKang != null && Bmi != null&&Float.valueOf(ZuKang)!=0&&Float.valueOf(Bmi)!=0) {
            float Zukang = Float.valueOf(ZuKang);
            float bmi = Float.valueOf(Bmi);
            float PerCent = 0;
            int sex = Integer.valueOf(userinfo.sex);
            int age = userinfo.getAge();
            double temp;
            // Only sex codes 1 and 2 have a formula; any other code leaves PerCent at 0.
            switch (sex) {
                case 1:
                    //男性
                    if (age >= 16) {
                        temp = 11409 / Zukang + (-503791) / Zukang / bmi;
                        // setScale(1, ROUND_HALF_UP) rounds the exact double held by the
                        // BigDecimal to one decimal, so 16.704 becomes 16.7.
                        BigDecimal b = new BigDecimal(temp + age * 0.0676 + 37.657);
                        PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else if (age > 10 && age < 16) {
                        temp = 12009 / Zukang + (-506791) / Zukang / bmi;
                        BigDecimal b = new BigDecimal(temp - age * 1.121 + 63.25);
                        PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                    break;
                case 2:
                    //女性
                    if (age >= 16) {
                        temp = 17987 / Zukang + (-570021) / Zukang / bmi;
                        BigDecimal b = new BigDecimal(temp + age * 0.0276 + 43.02);
                        PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else if (age > 10 && age < 16) {
                        // Girls aged 11 to 15 get a formula with no age term.
                        BigDecimal b = new BigDecimal(17387 / Zukang + (-556421) / Zukang / bmi + 44.19f);
                        PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                    break;
            }
            Fat = PerCent;
        }
        return Fat;
    }

    /**
     * 得到总含水量，
     *
     */

    public static float CountMoisture(String DeviceId, String ZuKang, String weight, UserInfo userinfo) {
        // Water percentage from ZuKang, weight and height. Example: male, ZuKang 500, 70 kg, 175
        // cm gives 24.187 + 22.695 − 21.54 + 29.61 = 54.952, rounded to 55.0.
        float Moisture = 0f;
        if (ZuKang != null && weight != null&&Float.valueOf(ZuKang)!=0&&Float.valueOf(weight)!=0) {
            float Zukang = Float.valueOf(ZuKang);
            float Weight = Float.valueOf(weight);
            float PerCent = 0;
            int sex = Integer.valueOf(userinfo.sex);
            // Height is divided by 100 before it is squared in the formulas below.
            float Height = Float.valueOf(userinfo.height) / 100;
            switch (sex) {
                case 1:
                    //男性
                    BigDecimal b = new BigDecimal((696819f / Zukang + 299.43) / Weight + 3705.3 * Height * Height / Zukang - 10770f / Zukang + 29.61);
                    PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 2:
                    //女性
                    b = new BigDecimal((556707f / Zukang + 444.93) / Weight + 3752.4 * Height * Height / Zukang - 10276f / Zukang + 24.305);
                    PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
            }
            Moisture = PerCent;
        }
        return Moisture;
    }

    /**
     * 得到肌肉率
     *
     */
    public static float CountMuscle(String DeviceId, String hz, UserInfo userinfo) {
        // hz is the fat percentage, since the constructor passes Fat. The lean share is scaled by
        // 0.948 for sex 1 or 0.939 for sex 2: 20% fat, male gives 80 × 0.948 = 75.84, rounded to
        // 75.8. Any other sex code returns 0.
        float Muscle = 0f;
        if (hz != null&&Float.valueOf(hz)!=0) {
            float PerCent = 0;
            float fat = Float.valueOf(hz);
            int sex = Integer.valueOf(userinfo.getSex());
            switch (sex) {
                case 1:
                    //男性
                    BigDecimal b = new BigDecimal((100 - fat) * 0.948);
                    PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 2:
                    //女性
                    b = new BigDecimal((100 - fat) * 0.939);
                    PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
            }
            Muscle = PerCent;
        }
        return Muscle;
    }

    /**
     * 得到骨量,百分比
     *
     */
    public static float CountBone(String DeviceId, String Fat, UserInfo userinfo) {
        // Bone percentage is the lean share scaled per sex: 20% fat gives 80 × 0.052 = 4.16,
        // rounded to 4.2, for sex 1, and 80 × 0.061 = 4.88, rounded to 4.9, for sex 2. Any other
        // sex code returns 0.
        float Bone = 0f;
        if (Fat != null&&Float.valueOf(Fat)!=0) {
            float PerCent = 0;
            float fat = Float.valueOf(Fat);
            int sex = userinfo.getSex();
            switch (sex) {
                case 1:
                    //男性
                    BigDecimal b = new BigDecimal((100 - fat) * 0.052);
                    PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
                case 2:
                    //女性
                    b = new BigDecimal((100 - fat) * 0.061);
                    PerCent = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    break;
            }
            Bone = PerCent;
        }
        return Bone;
    }

    /**
     * 得到bmi
     *
     */
    public static float CountBmi(String weight, UserInfo user) {
        // Height is parsed before the guard, so it must be numeric even when weight is null. BMI
        // is kg / m²: 70 kg at 175 cm gives 22.857, rounded to 22.9. A zero weight or height
        // returns 0.
        float height = Float.valueOf(user.height) / 100;
        float bmi = 0f;
        if (weight != null && Float.valueOf(weight) != 0f && height != 0f) {
            float weightFloat = Float.valueOf(weight);
            float Bmi = weightFloat / (height * height);
            BigDecimal b = new BigDecimal(Bmi);
            bmi = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return bmi;
    }

    /**
     * 基础代谢率BMR
     *
     */

    public static int CountBMR(String DeviceId, String weight, UserInfo userinfo) {

        // Height goes in unscaled, without the division by 100 used for BMI. Example: male, 70 kg,
        // 175 cm, age 31 gives 973 + 66 + 892.5 − 210.8 = 1720.7, rounded to 1721. A sex code
        // other than 1 or 2 returns 0.
        float weightkg = 0f;
        float height = 0f;
        int age = 0;
        if (weight != null&&Float.valueOf(weight)!=0) {
            weightkg = Float.valueOf(weight);
            height = Float.valueOf(userinfo.getHeight());
            age = userinfo.getAge();
            int sex = userinfo.getSex();
            int BMR = 0;

            switch (sex) {
                case 1:
                    //男性
                    BMR = new BigDecimal(weightkg * 13.9 + 66.0 + height * 5.1 - age * 6.8).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    break;
                case 2:
                    //女性
                    BMR = new BigDecimal(weightkg * 9.6 + 665.0 + height * 1.9 - age * 4.7).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    break;
            }
            return BMR;
        } else {
            return 0;
        }
    }

    /**
     * AMR代谢率
     *
     */

    public static int CountAMR(String DeviceId, String BMR, UserInfo userInfo) {

        // Multiplies BMR by an activity factor chosen by getActivity() levels 1 to 5. Example: BMR
        // 1721 at level 2 gives 2366.375, rounded to 2366. BMR is parsed with Float.valueOf, so
        // "1721" and "1721.0" both work.
        int AMR = 0;
        if (BMR != null&&Float.valueOf(BMR)!=0) {
            float activity = Float.valueOf(BMR);
            int activeLevel = userInfo.getActivity();
            int sex = userInfo.getSex();
            switch (activeLevel) {
                case 1:
                    //级别1，久坐型
                    AMR = new BigDecimal(activity * 1.2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    break;
                case 2:
                    //级别2，轻活动
                    AMR = new BigDecimal(activity * 1.375).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    break;
                case 3:
                    //级别3，中等量活动
                    AMR = new BigDecimal(activity * 1.55).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    break;
                case 4:
                    //级别4，重量活动
                    AMR = new BigDecimal(activity * 1.725).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    break;
                case 5:
                    //极高级别，三级运动员
                    AMR = new BigDecimal(activity * 1.9).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    break;
                // Any activity level outside 1 to 5 uses a factor by sex instead: 1.32 for sex 2
                // and 1.54 for every other code.
                default:
                    if (sex == 2) {
                        AMR = new BigDecimal(activity * 1.32).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    } else {
                        AMR = new BigDecimal(activity * 1.54).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    }

            }
            return AMR;
        } else {
            return 0;
        }
    }

    /**
     * 蛋白质
     *
     */

    private float CountProtein(String DeviceId, String weight, String ZuKang, String Fat, String Moisture, String Muscles, String Bone, UserInfo userInfo) {

        // Protein is (100 − fat) × 3 / 16, computed in float: 20% fat gives 15.0.
        float Protein = 0f;
        if (Fat != null&&Float.valueOf(Fat)!=0) {
            float fat = Float.valueOf(Fat);
            float protein = (100 - fat) * 3 / 16;
            BigDecimal b = new BigDecimal(protein);
            Protein = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return Protein;

    }

    /**
     * 骨骼肌肉
     *
     */

    private float CountBoneMuscle(String DeviceId, String weight, String Moisture, String Muscles, UserInfo userInfo) {

        // The muscle rate is scaled by an activity factor, and for sex 2 it also loses 0.36
        // points; the result is the mass weight × rate / 100. Example: sex 2, level 1, 75% muscle,
        // 60 kg gives 0.7 × 75 − 0.36 = 52.14, then 60 × 52.14 / 100 = 31.284, rounded to 31.3.
        float boneMuscle = 0f;
        if (Muscles != null && weight != null && Float.valueOf(Muscles) != 0&&Float.valueOf(weight)!=0) {
            float Weight = Float.valueOf(weight);
            float muscles = Float.valueOf(Muscles);
            int sex = userInfo.getSex();
            if (sex == 2) {
                int activeLevel = userInfo.getActivity();
                switch (activeLevel) {
                    case 1:
                        //级别1，久坐型
                        muscles = 0.7f * muscles - 0.36f;
                        break;
                    case 2:
                        //级别2，轻活动
                        muscles = 0.72f * muscles - 0.36f;
                        break;
                    case 3:
                        //级别3，中等量活动
                        muscles = 0.74f * muscles - 0.36f;
                        break;
                    case 4:
                        //级别4，重量活动
                        muscles = 0.78f * muscles - 0.36f;
                        break;
                    case 5:
                        //极高级别，三级运动员
                        muscles = 0.81f * muscles - 0.36f;
                        break;
                    default:
                        muscles = 0.7f * muscles - 0.36f;
                }
            } else {
                // Every sex code other than 2 takes these factors, with no offset.
                int activeLevel = userInfo.getActivity();
                switch (activeLevel) {
                    case 1:
                        //级别1，久坐型
                        muscles = 0.7f * muscles;
                        break;
                    case 2:
                        //级别2，轻活动
                        muscles = 0.72f * muscles;
                        break;
                    case 3:
                        //级别3，中等量活动
                        muscles = 0.74f * muscles;
                        break;
                    case 4:
                        //级别4，重量活动
                        muscles = 0.78f * muscles;
                        break;
                    case 5:
                        //极高级别，三级运动员
                        muscles = 0.81f * muscles;
                        break;
                    default:
                        muscles = 0.7f * muscles;
                }
            }
            // Caps the adjusted rate at the input rate before the mass is taken.
            if (muscles > Float.valueOf(Muscles)) muscles = Float.valueOf(Muscles);
            BigDecimal b = new BigDecimal(Weight * muscles / 100);
            boneMuscle = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        }
        return boneMuscle;

    }

    /**
     * 皮下脂肪
     *
     */


    private float CountSubFat(String DeviceId, String weight, String fat, UserInfo userInfo) {

        // Subcutaneous fat mass: the fat rate becomes 0.898 × fat for any sex code other than 2,
        // or 0.876 × fat + 1.66 for sex 2, capped at the input fat, then multiplied by weight.
        // Example: male, 20%, 70 kg gives 17.96%, then 12.572, rounded to 12.6.
        float subFat = 0f;

        if (weight != null && fat != null && Float.valueOf(weight) != 0&&Float.valueOf(fat)!=0) {
            float Weight = Float.valueOf(weight);
            float Fat = Float.valueOf(fat);
            int sex = userInfo.getSex();
            if (sex == 2) {
                Fat = 0.876f * Fat + 1.66f;
            } else {
                Fat = 0.898f * Fat;
            }
            // For sex 2 the cap applies below about 13.4% fat, where 0.876 × f + 1.66 would exceed
            // f.
            if (Fat > Float.valueOf(fat)) Fat = Float.valueOf(fat);
            BigDecimal b = new BigDecimal(Weight * Fat / 100);
            subFat = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        }
        return subFat;

    }

    /**
     * 得到身体等级
     *
     */


    public static int CountBodyScore(String DeviceId, String fat, UserInfo userInfo) {

        // A score that rises linearly up to 17.3% fat (24.4% for sex 2) and falls after it,
        // clamped to 0–100. Examples: male 16.7% gives 99.04, so 99; male 20% gives 93.02, so 93;
        // male 60% gives −21.3, clamped to 0.
        float score = 0;
        if (fat != null && Float.valueOf(fat) != 0) {
            float Fat = Float.valueOf(fat);
            int sex = userInfo.getSex();
            if (sex == 2) {
                if (Fat <= 24.4) Fat = Fat * 2.257f + 42.8f;
                else Fat = 144.1f - Fat * 1.886f;

            } else {
                if (Fat <= 17.3) Fat = Fat * 3.2f + 45.6f;
                else Fat = 150.2f - Fat * 2.859f;
            }
            if (Fat > 100) Fat = 100;
            if (Fat < 0) Fat = 0;
            score = Fat;
        }
        // The cast truncates, so 99.9 scores 99.
        return (int) score;
    }

    /**
     * 得到内脏脂肪
     *
     */

    private int CountVisceralFat(String DeviceId, String weight, String fat, UserInfo userInfo) {

        // Computed from weight, raw height, age and sex, then truncated toward zero by the cast.
        // Example: sex 1, 70 kg, 175 cm, age 31 gives 15.68 − 44.765 + 4.681 + 31.8 = 7.396, so 7.
        // Any code other than 1 takes the second formula.
        int visceralFat = 0;

        if (weight != null && Float.valueOf(weight) != 0) {
            float Weight = Float.valueOf(weight);
            int sex = userInfo.getSex();
            int age = userInfo.getAge();
            float Height = Float.valueOf(userInfo.getHeight());

            if (sex == 1) {
                //男性
                visceralFat = (int) (0.224 * Float.valueOf(Weight) - 25.58 * Float.valueOf(Height) / 100 + 0.151 * age + 31.8);
            } else {
                //女性
                visceralFat = (int) (0.183 * Float.valueOf(Weight) - 15.34 * Float.valueOf(Height) / 100 + 0.063 * age + 16.9);
            }
        }
        return visceralFat;

    }

    /**
     * 得到身体年龄
     *
     */

    private int CountBodyAge(String DeviceId, String weight, String Bmi, String fat, String BMR, UserInfo userInfo) {

        // Body age is age × (1 + 0.00313 × age × (bmi − 21.5)), so a BMI of 21.5 returns the real
        // age and a lower BMI lowers it. Age 30 with BMI 22 gives 31.4, truncated to 31.
        int bodyAge = 0;

        if (Bmi != null && Float.valueOf(Bmi) != 0) {
            float bmi = Float.valueOf(Bmi);
            int age = userInfo.getAge();
            bodyAge = (int) (age * (1.0 + 0.00313 * age * (bmi - 21.5)));
        }
        return bodyAge;

    }

    private int CountBodyType(String DeviceId, String fat, String muscle, UserInfo userInfo) {

        // The muscle rate picks a group from the type 4 bands {10, 20, 56, 100}: below 10 gives
        // codes 9–7, 20 up to 56 gives codes 6–4, and any other value gives codes 3–1. Fat then
        // picks within the group from the type 1 bands. Example: male, age 25, muscle 75.8, fat
        // 16.7 lands in the last group with 14 ≤ 16.7 < 20.1, giving 2.
        float ratio[] = null;
        int type = 0;
        if (fat != null && muscle != null && Float.valueOf(fat) != 0 && Float.valueOf(muscle) != 0) {
            float f = Float.valueOf(fat);
            float m = Float.valueOf(muscle);
            ratio = GetRange(4, userInfo, DeviceId);
            // Fat bands depend on sex and on whether userInfo's age is 30 or under, not on the
            // device.
            float[] ratio_ = GetRange(1, userInfo);
            if (m < ratio[0]) {
                if (f < ratio_[1]) {
                    type = 9;//偏瘦型
                } else if (f >= ratio_[1] && f < ratio_[2]) {
                    type = 8;//标准型
                } else {
                    type = 7;//偏胖型
                }
            } else if (m >= ratio[1] && m < ratio[2]) {
                if (f < ratio_[1]) {
                    type = 6;//标准肌肉偏瘦型
                } else if (f >= ratio_[1] && f < ratio_[2]) {
                    type = 5;//标准肌肉标准型
                } else {
                    type = 4;//标准肌肉偏胖型
                }
            } else {
                if (f < ratio_[1]) {
                    type = 3;//偏瘦肥胖型
                } else if (f >= ratio_[1] && f < ratio_[2]) {
                    type = 2;//标准肥胖型
                } else {
                    type = 1;//肥胖型
                }
            }
        }
        return type;
    }

    public static float[] GetRange(int Type, UserInfo userInfo) {
        // Forwards with no context and age 0, so it serves only types that read neither a context
        // nor the age argument.
        return GetRange(null, Type, userInfo, 0, null);
    }

    public static float[] GetRange(int Type, UserInfo userInfo, String ZKRange) {
        return GetRange(null, Type, userInfo, 0, ZKRange);
    }

    public static float[] GetRange(Context context, int Type, UserInfo userInfo, float age, String ZKRange) {
        // Returns ascending bounds for a metric Type; the first and last entries are outer limits
        // and the inner entries split the bands that stateResult reads. An unknown Type returns
        // null. Types 1, 2, 3 and 8 call userInfo getters and need a non-null userInfo, and type 7
        // needs a context. Types 1, 7 and 9 give five entries, type 8 gives three, and the rest
        // give four.
        float[] ranges = null;
        switch (Type) {
            case 1:
                // 体脂率
                ranges = new float[5];
                ranges[0] = 0;
                ranges[4] = 60;
                int sex = userInfo.getSex();
                if (sex == 2) {
                    // The band split at 30 uses userInfo's own age, not the age argument. For
                    // example, a female aged 25 gets {0, 17, 24.1, 30.1, 60}.
                    if (userInfo.getAge() <= 30) {
                        ranges[1] = 17;
                        ranges[2] = 24.1f;
                        ranges[3] = 30.1f;
                    } else {
                        ranges[1] = 20;
                        ranges[2] = 27.1f;
                        ranges[3] = 33.1f;
                    }
                } else {
                    if (userInfo.getAge() <= 30) {
                        ranges[1] = 14;
                        ranges[2] = 20.1f;
                        ranges[3] = 25.1f;
                    } else {
                        ranges[1] = 17;
                        ranges[2] = 24.1f;
                        ranges[3] = 30.1f;
                    }
                }
                break;
            case 2:
                // 水分率
                ranges = new float[4];
                ranges[0] = 25;
                ranges[3] = 100;
                if (userInfo.getSex() == 2) {
                    ranges[1] = 50;
                    ranges[2] = 69.6f;
                } else {
                    ranges[1] = 55;
                    ranges[2] = 69.6f;
                }
                break;
            case 3:
                ranges = new float[4];
                ranges[0] = 0;
                ranges[3] = 5;
                if (userInfo.getSex() == 2) {
                    // Type 3 reads the age argument instead, so overloads that pass 0 always land
                    // in the youngest band.
                    if (age < 45) {
                        ranges[1] = 1.7f;
                        ranges[2] = 2;
                    } else {
                        ranges[1] = 2.1f;
                        ranges[2] = 2.4f;
                    }
                } else {
                    if (age < 60) {
                        ranges[1] = 2.4f;
                        ranges[2] = 2.7f;

                    } else if (age >= 60 && age < 75) {
                        ranges[1] = 2.8f;
                        ranges[2] = 3.1f;
                    } else {
                        ranges[1] = 3.1f;
                        ranges[2] = 3.4f;
                    }
                }
                break;
            case 4:
                // 肌肉率
                ranges = new float[4];
                ranges[0] = 10;
                ranges[1] = 20;
                ranges[2] = 56;
                ranges[3] = 100;
                break;
            case 5:
                ranges = new float[4];
                ranges[0] = 0;
                ranges[1] = 10;
                ranges[2] = 16;
                ranges[3] = 30;
                break;
            case 6:
                // 蛋白质
                ranges = new float[4];
                ranges[0] = 0;
                ranges[1] = 16;
                ranges[2] = 20.1f;
                ranges[3] = 40;
                break;
            case 7:
                // BMI
                ranges = new float[5];
                ranges[0] = 0;
                ranges[4] = 60;
                // BMI cut-offs follow the device's UI language: "zh" gives 24 and 28, any other
                // language 25 and 30. BMI 24.5 is therefore band 1 under "zh" and band 0
                // elsewhere.
                if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")){
                    ranges[1] = 18.5f;
                    ranges[2] = 24;
                    ranges[3] = 28;
                } else{
                    ranges[1] = 18.5f;
                    ranges[2] = 25;
                    ranges[3] = 30;
                }
                break;
            case 8:
                // 基础代谢率
                ranges = new float[3];
                ranges[0] = 0;
                ranges[2] = 2500;
                // Type 8 gives a single reference BMR at ranges[1] per age and sex bracket, with
                // 2500 as the upper limit; a male aged 31 gets 1500.
                int Age = userInfo.getAge();
                if (Age <= 2) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 700;
                    } else {
                        ranges[1] = 700;
                    }
                } else if (Age > 2 && Age <= 5) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 860;
                    } else {
                        ranges[1] = 900;
                    }
                } else if (Age > 5 && Age <= 8) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 1000;
                    } else {
                        ranges[1] = 1090;
                    }
                } else if (Age > 8 && Age <= 11) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 1180;
                    } else {
                        ranges[1] = 1290;
                    }
                } else if (Age > 11 && Age <= 14) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 1340;
                    } else {
                        ranges[1] = 1480;
                    }
                } else if (Age > 14 && Age <= 17) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 1300;
                    } else {
                        ranges[1] = 1610;
                    }
                } else if (Age > 17 && Age <= 29) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 1210;
                    } else {
                        ranges[1] = 1550;
                    }
                } else if (Age > 29 && Age <= 49) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 1170;
                    } else {
                        ranges[1] = 1500;
                    }
                } else if (Age > 49 && Age <= 69) {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 1110;
                    } else {
                        ranges[1] = 1350;
                    }
                } else {
                    if (userInfo.getSex() == 2) {
                        ranges[1] = 1010;
                    } else {
                        ranges[1] = 1220;
                    }
                }
                break;
            case 9:
                // Type 9 splits 0–100 at 60, 75 and 90.
                ranges=new float[5];
                ranges[0]=0;
                ranges[1]=60;
                ranges[2]=75;
                ranges[3]=90;
                ranges[4]=100;
                break;
        }
        return ranges;
    }

    public static int  stateResult(Context context,int Type, float value) {
        // Passes no userInfo, so only types 5, 6, 7 and 9 can be classified through this overload.
        return stateResult(context,Type, null, null, value, 0);
    }

    public static int stateResult(Context context, int Type, UserInfo userInfo, String ZKRange, float value, float age) {
        // Maps value to a band code. Most types use −1, 0, 1 and 2 from lowest to highest, type 5
        // uses 0 to 2, type 8 uses 7, 0 and 8, and type 9 uses 3 to 6. A value outside every band
        // falls through and returns 0. Example: type 1, fat 16.7 is 0 for a male aged 25 and −1
        // for a female aged 25.
        int result = 0;
        float[] ranges = null;
        switch (Type) {
            case 1:
                ranges = GetRange(Type, userInfo);
                // The lower bound is exclusive, so a value of exactly ranges[0] (0 for fat)
                // matches no band.
                if (value > ranges[0] && value < ranges[1])
                    return -1;//偏低
                else if (value >= ranges[1] && value <= ranges[2])
                    return 0;//标准
                else if (value > ranges[2] && value <= ranges[3])
                    return 1;//偏高
                else if (value > ranges[3] && value < ranges[4])
                    return 2;//超标
                break;
            case 2:
                ranges = GetRange(Type, userInfo);
                if (value > ranges[0] && value < ranges[1])
                    return -1;//偏低
                else if (value >= ranges[1] && value <= ranges[2])
                    return 0;//标准
                else if (value > ranges[2] && value <= ranges[3])
                    return 1;//充足
                break;
            case 3:
                // The age here comes from this method's argument and is passed on to GetRange, not
                // read from userInfo.
                ranges = GetRange(Type, userInfo, age);
                if (value > ranges[0] && value < ranges[1])
                    return -1;
                else if (value >= ranges[1] && value <= ranges[2])
                    return 0;
                else if (value > ranges[2] && value <= ranges[3])
                    return 1;
                break;
            case 4:
                // ZKRange is forwarded, but the type 4 bounds are fixed values.
                ranges = GetRange(Type, userInfo, ZKRange);
                if (value > ranges[0] && value < ranges[1])
                    return -1;//偏低
                else if (value >= ranges[1] && value <= ranges[2])
                    return 0;//标准
                else if (value > ranges[2] && value <= ranges[3])
                    return 1;//建议锻炼
                break;
            case 5:
                ranges = GetRange(Type);
                if (value > ranges[0] && value < ranges[1])
                    return 0;//偏低
                else if (value >= ranges[1] && value <= ranges[2])
                    return 1;//标准
                else if (value > ranges[2] && value <= ranges[3])
                    return 2;//偏高
                break;
            case 6:
                ranges = GetRange(Type);
                if (value > ranges[0] && value < ranges[1])
                    return -1;//偏低
                else if (value >= ranges[1] && value <= ranges[2])
                    return 0;//标准
                else if (value > ranges[2] && value <= ranges[3])
                    return 1;//充足
                break;
            case 7:
                ranges = GetRange(context,Type);
                if (value > ranges[0] && value < ranges[1])
                    return -1;//偏低
                else if (value >= ranges[1] && value <= ranges[2])
                    return 0;//标准
                else if (value > ranges[2] && value <= ranges[3])
                    return 1;//偏高
                else if (value > ranges[3] && value < ranges[4])
                    return 2;//肥胖
                break;
            case 8:
                // Only ranges[1] is used. Code 0 needs an exact float match with the reference, so
                // BMR 1721 for a male aged 31 (reference 1500) gives 8.
                ranges = GetRange(Type, userInfo);
                if (value > 0 && value < ranges[1])
                    return 7;//偏低
                else if (value == ranges[1])
                    return 0;//标准
                else if (value > ranges[1])
                    return 8;//偏高
                break;
            case 9:
                ranges = GetRange(Type);
                // Type 9 bands are half-open, [low, high), so exactly 100 matches none and returns
                // 0.
                if (value >=ranges[0] && value < ranges[1])
                    return 3;
                else if (value >= ranges[1] && value < ranges[2])
                    return 4;
                else if (value >= ranges[2] && value < ranges[3])
                    return 5;
                else if (value >= ranges[3] && value < ranges[4])
                    return 6;
                break;
        }
        return result;
    }

    public static float[] GetRange(Context context, int Type) {
        // Forwards with the context that type 7 needs, but with no userInfo and age 0.
        return GetRange(context,Type, null, 0, null);
    }

    public static float[] GetRange(int Type) {
        // For the fixed tables, types 4, 5, 6 and 9, which read nothing but Type.
        return GetRange(null, Type, null, 0, null);
    }

    public static float[] GetRange(int Type, UserInfo userInfo, float age) {
        // The only GetRange overload that forwards a nonzero age, for type 3.
        return GetRange(null, Type, userInfo, age, null);
    }

    public static int stateResult(int Type, float value) {
        // With no context or userInfo, only types 4, 5, 6 and 9 can be classified this way.
        return stateResult(null, Type, null, null, value, 0);
    }

    public static int stateResult(int Type, UserInfo userInfo, float value) {
        // Suits the types whose bounds depend on userInfo but not on age or context: 1, 2 and 8.
        return stateResult(null, Type, userInfo, null, value, 0);
    }

    public static int stateResult(int Type, UserInfo userInfo, float value, float age) {
        // For type 3, where the age argument selects the bone band.
        return stateResult(null, Type, userInfo, null, value, age);
    }

    public static int stateResult(int Type, UserInfo userInfo, String ZKRange, float value) {
        // For type 4, which forwards ZKRange to GetRange.
        return stateResult(null, Type, userInfo, ZKRange, value, 0);
    }

    /**
     * heartRate and weightDivision are the only values that can change after construction.
     */
    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * The getters below return the strings set in the constructor; numeric ones use a dot decimal
     * separator.
     */
    public String getDeviceId() {
        return DeviceId;
    }

    public String getZuKang() {
        return ZuKang;
    }

    public String getWeightKG() {
        return WeightKG;
    }

    public String getBmi() {
        return Bmi;
    }

    /**
     * A computed fat of zero reads "0.0", while the dependent metrics then read "0".
     */
    public String getFat() {
        return Fat;
    }

    public String getFatWeight() {
        return FatWeight;
    }

    public String getMuscles() {
        return Muscles;
    }

    public String getMuscleWeight() {
        return MuscleWeight;
    }

    public String getMoisture() {
        return Moisture;
    }

    public String getBone() {
        return Bone;
    }

    public String getBoneWeight() {
        return BoneWeight;
    }

    /**
     * BMR and AMR are whole numbers when computed, or the caller's text when supplied.
     */
    public String getBMR() {
        return BMR;
    }

    public String getAMR() {
        return AMR;
    }

    public String getSubfat() {
        return Subfat;
    }

    public String getBodyScore() {
        return BodyScore;
    }

    public String getBoneMuscle() {
        return BoneMuscle;
    }

    public String getVisceralFat() {
        return VisceralFat;
    }

    public String getProtein() {
        return Protein;
    }

    public String getBodyAge() {
        return BodyAge;
    }

    public String getWeightDivision() {
        return weightDivision;
    }

    public void setWeightDivision(String weightDivision) {
        this.weightDivision = weightDivision;
    }

    /**
     * A code from 1 to 9 as chosen in CountBodyType, or "0" when fat or muscle was zero.
     */
    public String getBodyType() {
        return BodyType;
    }
}
