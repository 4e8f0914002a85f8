package com.solbevio.healthscale;

import android.content.Context;
import android.util.Log;

import com.solbevio.engine.ApiImpl;
import com.solbevio.health.CSStandardAlgorithm;
import com.solbevio.storage.SettingsStore;

import java.util.Date;

/**
 * Holds one measurement's user data and passes it to CSStandardAlgorithm. Every setUserInfo
 * overload runs checkAuth, which sets authState; until one runs, authState stays TRIAL. Most
 * getters return 0 once authState is DENIED.
 */
public class CsAlgoBuilderEx {


    private byte sex;
    private int age;
    private float weight;
    private float height;
    /**
     * Passed to every CSStandardAlgorithm call; nothing here changes it.
     */
    private int algorithmVersion = 2017;
    private Context context;
    private float resistance;

    /**
     * Set only by the zStr overload of setUserInfo and read only by the segment getters. The other
     * overloads leave them as they were, so values from an earlier zStr call carry over (zero if
     * there was none).
     */
    private float z12;
    private float z13;
    private float z14;
    private float z23;
    private float z24;

    private float referenceImpedance;

    int authState = AuthStatus.TRIAL;


    public CsAlgoBuilderEx(Context context) {
        this.context = context;
        // Built with the application context rather than the caller's, and the instance is not
        // kept.
        new SettingsStore(context.getApplicationContext());
    }


    /**
     * 更新用户信息，并从参考阻抗推算本次阻抗。
     * Update user information and derive the current impedance from the reference impedance.
     *
     * @param weight         本次测量体重
     * @param sex            用户性别
     * @param age            用户年龄
     * @param height         用户身高
     * @param resistance     本次阻抗测量值
     * @param measureTime    本次测量时间
     * @param resistanceZero 参考阻抗
     * @param zeroTime       参考阻抗测量时间
     * @return
     */
    public float setUserInfo(float weight, byte sex, int age, float height, float resistance, Date measureTime, float resistanceZero, Date zeroTime) {
        this.weight = weight;
        this.height = height;

        this.sex = sex;

        this.age = age;
        // In trial mode every call counts as one use, so calling this repeatedly for one
        // measurement uses up the trial count.
        this.checkAuth();
        // Whole minutes between the reference and the current measurement. Integer division
        // truncates, so a gap of 30 min 59 s counts as 30 and is still smoothed.
        long div = measureTime.getTime() - zeroTime.getTime();
        long minus = div / 1000 / 60;
        this.resistance = this.calResistance(minus, resistance, resistanceZero);
        return this.resistance;

    }

    /**
     * 更新用户信息
     * Update User Information
     *
     * @param weight     本次测量体重
     * @param sex        用户性别
     * @param age        用户年龄
     * @param height     用户身高
     * @param resistance 本次阻抗测量值
     */
    public void setUserInfo(float weight, byte sex, int age, float height, float resistance) {
        this.weight = weight;
        this.sex = sex;
        this.age = age;
        this.height = height;

        this.checkAuth();

        this.resistance = resistance;
    }

    /**
     * 更新用户信息
     * Update User Information
     *
     * @param weight             本次测量体重
     * @param sex                用户性别
     * @param age                用户年龄
     * @param height             用户身高
     * @param referenceImpedance 参考阻抗
     * @param zStr               本次阻抗测量值
     */
    public void setUserInfo(float weight, byte sex, int age, float height, float referenceImpedance, String zStr) {
        this.weight = weight;
        this.sex = sex;
        this.age = age;
        this.height = height;

        this.checkAuth();

        CsResistanceArray z = this.parserZ(zStr);
        if (z == null) {
            z = new CsResistanceArray();
        }

        this.z12 = z.Z12;
        this.z13 = z.Z13;
        this.z14 = z.Z14;
        this.z23 = z.Z23;
        this.z24 = z.Z24;
        this.referenceImpedance = referenceImpedance;

        // Whole-body resistance is the mean of Z14 and Z23, e.g. Z14 = 500 and Z23 = 520 give 510.
        this.resistance = (z.Z14 + z.Z23) / 2;
    }

    /**
     * paramLong is the minutes since the reference, paramFloat1 the new reading, paramFloat2 the
     * reference. The new reading comes back unchanged when either reading is 0, when they are
     * equal, when the gap is over 30 minutes, or when they differ by more than 89. A negative gap
     * is not over 30, so it is still smoothed.
     */
    private float calResistance(long paramLong, float paramFloat1, float paramFloat2) {
        if (paramFloat1 != 0.0F && paramFloat2 != 0.0F) {
            if (paramFloat1 == paramFloat2) {
                return paramFloat1;
            }
            if (paramLong > 30) {
                return paramFloat1;
            }
            // Move from the reference value toward the new reading by a step that depends on their difference
            float f2 = paramFloat1 - paramFloat2;
            float step;
            // Small differences move only a sixteenth of the way, e.g. reference 490, new 500: 490
            // + 10 / 16 = 490.625. With reference 470 and new 500 the next branch gives 470 + 30 /
            // 4 = 477.5.
            if ((f2 <= 24.0F && f2 > 0.0F) || (f2 < 0.0F && f2 >= -24.0F)) {
                step = f2 / 16.0F;
            } else if ((f2 > 24.0F && f2 <= 32.0F) || (f2 < -24.0F && f2 >= -32.0F)) {
                step = f2 / 4.0F;
            } else if ((f2 > 32.0F && f2 <= 64.0F) || (f2 < -32.0F && f2 >= -64.0F)) {
                // e.g. reference 450, new 500: 450 + 50 / 2 = 475.
                step = f2 / 2.0F;
            } else {
                if ((f2 > 64.0F && f2 <= 89.0F) || (f2 < -64.0F && f2 >= -89.0F)) {
                    // Weighted 1:3 toward the new reading, e.g. reference 420, new 500: (420 +
                    // 1500) / 4 = 480.
                    return (paramFloat2 + paramFloat1 * 3.0F) / 4.0F;
                }
                // Differences beyond ±89, and NaN (which fails every comparison), fall through to
                // the new reading.
                return paramFloat1;
            }
            return paramFloat2 + step;
        }
        return paramFloat1;
    }

    /**
     * Activation takes priority over the count. Otherwise each call raises the count by one until
     * it passes 5000. A call that reads 5000 still stores 5001 and stays TRIAL; every later call
     * reads 5001, becomes DENIED and stores nothing more.
     */
    private void checkAuth() {
        int count = SettingsStore.getInt("UseCount");
        boolean status = SettingsStore.getBoolean("IsActivate");

        Log.i("CsAlgoBuilderEx", "Count:" + count + " Activate:" + status);

        if (status) {
            Log.i("CsAlgoBuilderEx", "Activated!");
            authState = AuthStatus.ACTIVATED;
            return;
        }

        if (count > 5000) {
            authState = AuthStatus.DENIED;
            Log.i("CsAlgoBuilderEx", "Exceed max limit!");
            return;
        }

        count += 1;
        SettingsStore.putInt("UseCount", count);
        authState = AuthStatus.TRIAL;
        Log.i("CsAlgoBuilderEx", "Trial version!");
    }

    /**
     * Returns without calling done when already activated. The key is upper-cased before sending,
     * and the result arrives through ActivateCallback, which updates this builder's authState.
     */
    public void Authorize(String key, ScaleActivateStatusEvent done) {

        if (SettingsStore.getBoolean("IsActivate"))
            return;
        new ApiImpl(this.context).activateSdk(key.toUpperCase(), new ActivateCallback(this, done));
    }

    /**
     * Reads the stored flag, not authState. If another builder activated, this one's authState
     * keeps its older value until its next checkAuth.
     */
    public boolean getAuthStatus() {
        return SettingsStore.getBoolean("IsActivate");
    }


    /**
     * 获取BFR，体脂率
     * Get BFR
     *
     * @return
     */
    public float getBFR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getBFR(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取BMR，基础代谢
     * Get BMR, basal metabolism
     *
     * @return
     */
    public float getBMR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getBMR(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取BW，建议体重
     * <p>
     * Get BW, suggested weight
     *
     * @return
     */
    public float getBW() {
        // No authState check here, so a value is returned even when DENIED. Any sex other than 1
        // takes the second formula.
        if (sex == 1) {
            return (height - 80) * 0.7F;
        }
        return (height - 70) * 0.6F;
    }

    /**
     * 获取BodyAge，身体年龄
     * Get BodyAge, body age
     *
     * @return
     */
    public float getBodyAge() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getBodyAge(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取EE，热量摄入
     * Get EE, calorie intake
     *
     * @return
     */
    public float getEE() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getEE(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取EXF，外体水分
     * Get EXF, external body water
     *
     * @return
     */
    public float getEXF() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getEXF(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取FC，骨量
     * Get FC, bone mass
     *
     * @return
     */
    public float getFC() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getFC(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取FM，脂肪重量
     * Get FM, fat weight
     *
     * @return
     */
    public float getFM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getFM(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取HL，获得臀围水平
     * Get HL, get the hip level
     *
     * @return
     */
    public float getHL() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        // Segment getters like this one use the five Z values and referenceImpedance instead of
        // resistance. Only the zStr overload of setUserInfo sets those.
        return new CSStandardAlgorithm().getHL(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取InF
     * Get InF
     *
     * @return
     */
    public float getInF() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getInF(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取左上肢脂肪水平
     * Get left upper limb fat level
     *
     * @return
     */
    public float getLABFR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getLABFR(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取左上肢肌肉水平
     * Get the muscle level of the upper left arm
     *
     * @return
     */
    public float getLASLM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getLASLM(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, referenceImpedance, algorithmVersion);
    }

    /**
     * 获取LBM，去脂体重
     * Get LBM, fat free body weight
     *
     * @return
     */
    public float getLBM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getLBM(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取左下肢脂肪水平
     * Get left lower limb fat level
     *
     * @return
     */
    public float getLLBFR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getLLBFR(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取左下肢肌肉水平
     * Get muscle level of left lower limb
     *
     * @return
     */
    public float getLLSLM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getLLSLM(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取MC，矿物质含量
     * Get MC, mineral content
     *
     * @return
     */
    public float getMC() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getMC(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取MSW，肌肉重量
     * Get MSW, muscle weight
     *
     * @return
     */
    public float getMSW() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getMSW(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取OD，内脏脂肪
     * Get OD, visceral fat
     *
     * @return
     */
    public float getOD() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getOD(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取PM，蛋白质含量
     * Get PM, protein content
     *
     * @return
     */
    public float getPM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getPM(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取右上肢脂肪水平
     * Get right upper limb fat level
     *
     * @return
     */
    public float getRABFR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getRABFR(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取右上肢肌肉水平
     * Get muscle level of right upper limb
     *
     * @return
     */
    public float getRASLM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getRASLM(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取右下肢脂肪水平
     * Get right lower limb fat level
     *
     * @return
     */
    public float getRLBFR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getRLBFR(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取右下肢肌肉水平
     * Get the muscle level of the right lower limb
     *
     * @return
     */
    public float getRLSLM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getRLSLM(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取SLM，肌肉量
     * Get SLM, muscle mass
     *
     * @return
     */
    public float getSLM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getSLM(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取SLMPercent，肌肉占身高的百分比
     * Get the percentage of SLM Percent and muscle height
     *
     * @return
     */
    public float getSLMPercent() {
        // getSLM already returns 0 when DENIED, so the percentage is then 0 as well (for a nonzero
        // height). A height of 0 gives Infinity or NaN.
        float muscle = getSLM();
        return (muscle / height) * 100f;
    }

    /**
     * 获取SMM，骨骼肌重量
     * Get SMM, skeletal muscle weight
     *
     * @return
     */
    public float getSMM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getSMM(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取Score，体型得分
     * Get Score, body figure score
     *
     * @return
     */
    public float getScore() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getScore(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取TF，全身储存脂肪含量
     * Get TF, whole body storage fat content
     *
     * @return
     */
    public float getTF() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getTF(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取TFR，总水分
     * Get TFR, total water
     *
     * @return
     */
    public float getTFR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getTFR(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取TRBFR，组织脂肪水平
     * Get TRBFR, organizational fat level
     *
     * @return
     */
    public float getTRBFR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getTRBFR(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 获取TRSLM，躯干肌肉水平
     * Get TRSLM，trunk muscle level
     *
     * @return
     */
    public float getTRSLM() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getTRSLM(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, referenceImpedance, algorithmVersion);
    }

    /**
     * 获取使用次数
     * Get the number of uses
     *
     * @return
     */
    public int getUsedCount() {
        // Reads the stored count. It stops rising at 5001 and is not incremented once activated.
        return SettingsStore.getInt("UseCount");
    }

    /**
     * 获取VFR，细胞外水含量
     * Get VFR，extracellular fluid content
     *
     * @return
     */
    public float getVFR() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getVFR(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取WC，腰围
     * Get WC, waist
     *
     * @return
     */
    public float getWC() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getWC(weight, sex, height, age, resistance, algorithmVersion);
    }

    /**
     * 获取WL，获得腰围水平
     * Get WL, get waist level
     *
     * @return
     */
    public float getWL() {
        if (authState == AuthStatus.DENIED) {
            return 0.0F;
        }
        return new CSStandardAlgorithm().getWL(weight, sex, height, age, this.z12, this.z13, this.z14, this.z23, this.z24, this.referenceImpedance, algorithmVersion);
    }

    /**
     * 解析多频Z值的阻抗数据
     * Parsing impedance data of multiple frequency Z values
     *
     * @param zData
     * @return
     */
    private CsResistanceArray parserZ(String zData) {
        // Expected input is entries separated by "|", each "key:values". Only key "1" with exactly
        // five comma-separated numbers is used, in the order Z12, Z13, Z14, Z23, Z24. Returns null
        // for null or blank input or when no such entry exists; if several match, the last one
        // wins. A non-numeric value makes Float.parseFloat throw NumberFormatException.
        if (zData == null) {
            return null;
        }
        if (zData.trim().length() == 0) {
            return null;
        }
        String[] FreArray = zData.trim().split("\\|");
        CsResistanceArray result = null;
        if (FreArray.length > 0) {
            for (int i = 0; i < FreArray.length; i++) {
                String[] zFreStr = FreArray[i].trim().split("\\:");
                // An entry such as "1:" splits into one part and is skipped.
                if (zFreStr.length > 1) {
                    if (zFreStr[0].equals("1")) {
                        String[] z_ = zFreStr[1].trim().split("\\,");
                        if (z_.length == 5) {
                            result = new CsResistanceArray();
                            result.Z12 = Float.parseFloat(z_[0]);
                            result.Z13 = Float.parseFloat(z_[1]);
                            result.Z14 = Float.parseFloat(z_[2]);
                            result.Z23 = Float.parseFloat(z_[3]);
                            result.Z24 = Float.parseFloat(z_[4]);
                        }
                    }
                }

            }
        }
        return result;
    }

}
