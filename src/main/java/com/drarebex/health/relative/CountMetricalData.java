/*
 * Static helpers that turn scale readings passed as strings (weight, ADC, fat percentages) and a
 * UserInfo's sex, height in centimetres and age into body-composition figures. Each method parses
 * its strings with Float.valueOf, so text that is not a number throws NumberFormatException, and a
 * null or zero reading returns 0 before any formula runs. Most formulas branch on sex 1 or 2.
 * Float results are rounded to one decimal with BigDecimal HALF_UP, and the score, age and level
 * methods return whole numbers. No state is kept, so the methods can be called in any order.
 */
package com.drarebex.health.relative;

import android.util.Log;

import com.drarebex.health.entity.UserInfo;

import java.math.BigDecimal;

public class CountMetricalData {

    /**
     * 根据体重、阻抗 获取水分，UserInfo 性别 身高
     * */
    public static float CountMoisture(String weight, String ADC , UserInfo userInfo) {
        // Besides rejecting missing readings, the zero checks keep the divisions by weight and ADC
        // below from producing Infinity.
        if (weight == null || ADC == null || Float.valueOf(weight) == 0 || Float.valueOf(ADC)==0) {
            return 0;
        }
        float ft_weight = Float.valueOf(weight);
        float ft_ADC = Float.valueOf(ADC);
        int userGender = userInfo.getSex();
        // getCmHeight gives centimetres and the division turns it into metres, so 175 becomes 1.75
        // for the height-squared term.
        float ft_userheight = (float) Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100;
        double ftWater;
        // Only sex codes 1 and 2 have formulas; any other value returns 0.
        switch (userGender) {
            case 1:
                ftWater = (556707 / ft_weight + 444.93) / ft_ADC + 3752.4 * ft_userheight * ft_userheight / ft_weight
                        - 10276 / ft_weight + 24.305;
                // new BigDecimal(double) takes the exact binary value, so a result that prints as
                // x.x5 may round either way.
                return new BigDecimal(ftWater).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                ftWater = (696819 / ft_weight + 299.43) / ft_ADC + 3705.3 * ft_userheight * ft_userheight / ft_weight
                        - 10770 / ft_weight + 29.61;
                return new BigDecimal(ftWater).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            default:
                return 0;
        }
    }

    /**
     * 肌肉 根据脂肪和UserInfo
     * */
    public static float CountMuscle(String FatPercent ,UserInfo userInfo){
        if(FatPercent ==null || Float.valueOf(FatPercent)==0){
            return 0;
        }
        float fatperent = Float.valueOf(FatPercent);
        double Muscle ;
        int userGender = userInfo.getSex();
        switch (userGender){
            case 1:
                // Example: fat 20 with sex 1 gives 80 × 0.939 = 75.12, returned as 75.1.
                Muscle = (100-fatperent)*0.939;
                return new BigDecimal(Muscle).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                Muscle = (100-fatperent)*0.948;
                return new BigDecimal(Muscle).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            default:
                return 0;

        }
    }

    /**
     * 骨量 根据脂肪和UserInfo
     * */
    public static float CountBone(String FatPercent ,UserInfo userInfo){
        if(FatPercent ==null || Float.valueOf(FatPercent)==0){
            return 0;
        }
        float fatperent = Float.valueOf(FatPercent);
        double Bone ;
        int userGender = userInfo.getSex();
        switch (userGender){
            case 1:
                // Example: fat 20 with sex 1 gives 80 × 0.061 = 4.88, returned as 4.9.
                Bone = (100-fatperent)*0.061;
                return new BigDecimal(Bone).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                Bone = (100-fatperent)*0.052;
                return new BigDecimal(Bone).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            default:
                return 0;

        }
    }

    /**
     * BMI 根据体重和UserInfo
     * */
    public static float CountBmi(String weight , UserInfo userInfo){
        // Height is read before the weight checks. A zero height returns 0, which keeps the
        // division below from giving Infinity.
        float userheight = (float) Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100;
        if(weight ==null || Float.valueOf(weight)==0||userheight==0){
            return 0;
        }
        float fataweight = Float.valueOf(weight);
        float Bmi ;
        // Example: 70 kg at 175 cm gives 70 / 3.0625 = 22.857, returned as 22.9.
        Bmi= (float) ((fataweight)/(userheight*userheight));
        Log.e("bmi","weight:"+fataweight+" height:"+userheight+" bmi:"+Bmi);
        return new BigDecimal(Bmi).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();

    }

    /**
     * 蛋白质 根据体重和总含量
     * */
    public static float CountProtein(String ADC , String weight){

        if(weight ==null || ADC==null||Float.valueOf(weight)==0||Float.valueOf(ADC)==0){
            return 0;
        }
        float fataweight = Float.valueOf(weight);
        float fatadc = Float.valueOf(ADC);
        float Protein ;
        // The result is weight minus ADC, so 70 and 55 give 15.0.
        Protein= (float) (fataweight-fatadc);
        return new BigDecimal(Protein).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 骨骼肌 根据阻抗 体重 水分和UserInfo
     * */
    public static float CountBoneMuscle(String Weight ,String FatPercent ,String ADC ,String Reserved ,UserInfo userInfo){
        if(ADC ==null || FatPercent==null||Float.valueOf(ADC)==0||Float.valueOf(FatPercent)==0){
            return 0;
        }
        // fataweight holds the parsed ADC and fatadc the parsed FatPercent, so for sex 1 the
        // result is (0.857 × ADC − 0.36) × FatPercent / 100.
        float fataweight = Float.valueOf(ADC);
        float fatadc = Float.valueOf(FatPercent);
        double BoneMuscle ;
        int userGender = userInfo.getSex();
        switch (userGender){
            case 1:
                BoneMuscle = (0.857*fataweight-0.36)*fatadc/100;
                return new BigDecimal(BoneMuscle).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                BoneMuscle = (0.895*fataweight)*fatadc/100;
                return new BigDecimal(BoneMuscle).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            default:
                return 0;

        }
    }

    /**
     * 皮下脂肪 根据体重 皮下脂肪阻抗 和UserInfo
     * */
    public static float CountSubFat(String Weight ,String skinADC ,String skinPercent ,UserInfo userInfo){
        if(skinADC ==null || skinPercent==null||Float.valueOf(skinADC)==0||Float.valueOf(skinPercent)==0){
            return 0;
        }
        // fatadc holds skinADC and fatadca holds skinPercent. Example for sex 1: skinADC 40 and
        // skinPercent 20 give (17.52 + 1.66) × 0.4 = 7.672, returned as 7.7.
        float fatadc = Float.valueOf(skinADC);
        float fatadca = Float.valueOf(skinPercent);
        double SubFat ;
        int userGender = userInfo.getSex();
        switch (userGender){
            // The default branch covers sex 1 and every code other than 2.
            default:
                SubFat = (0.876*fatadca+1.66)*fatadc/100;
                return new BigDecimal(SubFat).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
            case 2:
                SubFat = (0.898*fatadca)*fatadc/100;
                return new BigDecimal(SubFat).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();

        }
    }

    /**
     * body 分析
     * */
    public static int CountBodyScore(String Bmi ,UserInfo userInfo){
        if(Bmi ==null || Float.valueOf(Bmi)==0){
            return 0;
        }
        float fatbmi = Float.valueOf(Bmi);
        float score ;
        int userGender = userInfo.getSex();
        // Sex 1 has its own curve, and every other code, including 2, uses the default curve.
        switch (userGender){
            case 1:
                // The score rises with BMI up to the break point and falls after it. Example: BMI
                // 22.9 gives 22.9 × 2.257 + 42.8 = 94.49, returned as 94.
                if(fatbmi<=24.4){
                    score = fatbmi*2.257F+42.8F;
                }else{
                    score = 144.1F-fatbmi*1.886F;
                }
                // The score is clamped to 0–100 before the cast drops the fraction.
                if (score>100)
                    score=100;
                if(score<0)
                    score=0;
                return (int)score;
            default:
                if(fatbmi<=17.3){
                    score = fatbmi*3.2F+45.6F;
                }else{
                    score = 150.2F-fatbmi*2.859F;
                }
                if (score>100)
                    score=100;
                if(score<0)
                    score=0;
                return (int)score;

        }
    }

    /**
     * 内脏脂肪
     * */
    public static int CountVisceralFat(String weight ,String ADC,UserInfo userInfo){
        if(weight ==null || ADC==null ||Float.valueOf(weight)==0||Float.valueOf(ADC)==0){
            return 0;
        }
        // fatadc holds the parsed weight and fataweight holds the parsed ADC, so the formula
        // divides by weight and scales ADC.
        float fatadc = Float.valueOf(weight);
        float fataweight = Float.valueOf(ADC);
        double VisceralFat ;
        int level;
        int userheight = userInfo.getCountHeight().getCmHeight();
        float fathight = new BigDecimal(userheight).floatValue()/100;
        int userGender = userInfo.getSex();
        int userage=userInfo.getAge();
        switch (userGender){
            default:
                VisceralFat = (0.0876+71.920/fatadc)*fataweight+(-2.88-1261.7/fatadc)
                        *fathight*fathight-1545.6/fatadc+0.068*userage+5.9;
                // The result is rounded to a whole level. Any level of 0 or below is raised to 1,
                // so valid input never yields 0.
                level = new BigDecimal(VisceralFat).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                return level<=0?1:level;
            case 2:
                VisceralFat = (0.0678+77.216/fatadc)*fataweight+(2.8-5489/fatadc)
                        *fathight*fathight+6096.3/fatadc+0.1668*userage-1.22;
                level = new BigDecimal(VisceralFat).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
                return level<=0?1:level;

        }
    }

    /**
     * 体年龄，与实际年龄相差不超过10岁
     * */
    public static int CountBodyAge(String weight ,UserInfo userInfo){
        float fatheight = (float) Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100;
        if(weight ==null || Float.valueOf(weight)==0||fatheight==0){
            return 0;
        }
        float fatadc = Float.valueOf(weight);
        int userage = userInfo.getAge();
        // The body age grows with the gap between BMI and 21.5. Example: age 30 with BMI 25 gives
        // 30 × (1 + 0.00313 × 30 × 3.5) = 39.86, truncated to 39.
        int BodyAge = (int) (userage*(1+0.00313*userage*(fatadc/(fatheight*fatheight)-21.5)));
        // This keeps the result within 10 years of the real age either way.
        if(BodyAge -userage>10){
            return userage + 10;
        } else if (BodyAge-userage<-10) {
            return userage-10;
        }
        return BodyAge;
    }

    /**
     * 等级判断
     * */
    public static int GetRangeLevel(float measure,float[] Range) {
        int Level = -1;
        if (Range.length > 1) {
            for (int i = 1; i < Range.length; i++) {
                if ((Range[i - 1] <= measure && measure <= Range[i])) {
                    Level = i;
                    break;
                }
            }

        }

        return Level;
    }

    /**
     * 心率
     * */
    public static String CountScoreByHRV(String HRVData) {
        // Integer.valueOf throws on null or non-integer text. Integer division truncates toward
        // zero. Example: 80 gives diff 120, then 40, then a score of 60. Inputs above 200 push the
        // score past 100, since nothing clamps it.
        int diff = 200 - Integer.valueOf(HRVData);
        int score = 100 - diff / 3;
        return String.valueOf(score);
    }

    /**
     * 体脂
     * */
    public static float CountFat(String weight,String ADC , UserInfo userInfo) {
        // The whole-metre height squared divides ADC, giving an ADC-per-height² term in each
        // formula.
        float userheight = (float) Float.valueOf(userInfo.getCountHeight().getCmHeight()) / 100;
        if(weight ==null || ADC == null ||Float.valueOf(weight)==0||Float.valueOf(ADC)==0||userheight==0){
            return 0;
        }

        float fatWeight = Float.valueOf(weight);
        float fatADC = Float.valueOf(ADC);
        int usertime = userInfo.getAge();
        int Gender = userInfo.getSex();
        switch (Gender){
            case 1:

                // Ages 11–15 and 16+ use separate formulas. For sex 1 at age 10 or below, control
                // falls into case 2, whose age tests also fail, so the method reaches the final
                // return 0.
                if(usertime>10&&usertime<16){
                    return new BigDecimal(-556421 / fatWeight / (fatADC / (userheight * userheight))
                            + 17387 / fatWeight + 44.19).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                } else if (usertime>=16){
                    return new BigDecimal(-570021 / fatWeight / (fatADC / (userheight * userheight))
                            + 17987 / fatWeight + 0.0267 * usertime + 43.02).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                }
            case 2:
                if(usertime>10&&usertime<16){
                    return new BigDecimal(-506791 / fatWeight / (fatADC / (userheight * userheight))
                            + 12009 / fatWeight -1.121 * usertime + 63.25).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                } else if (usertime>=16){
                    return new BigDecimal(-503791 / fatWeight / (fatADC / (userheight * userheight))
                            + 11409 / fatWeight + 0.0676 * usertime + 37.657).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
                }

        }
        return  0;
    }
}
