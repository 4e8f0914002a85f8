/*
 * Holds one body-composition reading: five segment impedances, a whole-body impedance, a result
 * mode, and values such as fat, muscle, water, bone, BMR and heart rate, alongside pin, sys,
 * dateTime and flag. getcSBiasResp combines the segment impedances into path values. It passes
 * them, with the user's sex, age, height and weight, through setUserInfo to
 * CSBiasAPI.cs_bias_v331. The returned response is not stored, so setcSBiasResp must be called to
 * keep it for toString. @Keep marks the class and its fields so code shrinking leaves them in
 * place.
 */
package drarebex.blelib.device;

import android.support.annotation.Keep;

import solbevio.bias.v331.CSBiasAPI;
import solbevio.bias.v331.CSBiasAPI.CSBiasV331Resp;

@Keep
public class SSFatBean {
    private static final String TAG = "SSFatBean";


    @Keep
    float BMR;
    @Keep
    float bone;

    @Keep
    float fat;
    @Keep
    float heartRate;

    @Keep
    float moisture;
    @Keep
    float muscles;
    @Keep
    String pin;
    @Keep
    long dateTime;
    @Keep
    int flag;


    @Keep
    String sys;

    /**
     * Picks the model number passed to the bias API: 1 selects 4, 2 selects 8, and any other value
     * makes getcSBiasResp return null.
     */
    @Keep
    int result;
    /**
     * Segment impedances are raw integers. getcSBiasResp divides each path sum by 10, and
     * setUserInfo multiplies by 10 and rounds, so the API receives the integer sums.
     */
    @Keep
    int rightHandImpedance;
    @Keep
    int leftHandImpedance;
    @Keep
    int leftFootImpedance;
    @Keep
    int rightFootImpedance;
    @Keep
    int trunkImpedance;
    /**
     * Passed on by itself after the same divide-and-multiply round trip, unlike the five segment
     * values, which are summed into paths.
     */
    @Keep
    int fourImpedance;


    public String getPin() {
        return pin;
    }

    public String getSys() {
        return sys;
    }

    /**
     * 设置Sys
     */
    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getLeftHandImpedance() {
        return leftHandImpedance;
    }

    public void setLeftHandImpedance(int leftHandImpedance) {
        this.leftHandImpedance = leftHandImpedance;
    }

    /**
     * 获取水分
     */
    public float getMoisture() {
        return moisture;
    }

    /**
     * 设置水分
     */
    public void setMoisture(float moisture) {
        this.moisture = moisture;
    }

    public float getBone() {
        return bone;
    }


    /**
     * 设置骨骼
     */
    public void setBone(float bone) {
        this.bone = bone;

    }

    /**
     * 获取肌肉
     */
    public float getMuscles() {
        return muscles;
    }



    /**
     * 设置肌肉
     */
    public void setMuscles(float muscles) {
        this.muscles = muscles;
    }

    /**
     * 获取基础代谢
     */
    public float getBMR() {
        return BMR;
    }


    /**
     * 设置基础代谢
     */
    public void setBMR(float BMR) {
        this.BMR = BMR;
    }


    /**
     * 获取脂肪
     */
    public float getFat() {
        return fat;
    }


    public void setFat(float fat) {
        this.fat = fat;
    }

    /**
     * 获取心率
     */
    public float getHeartRate() {
        return heartRate;
    }

    /**
     * 设置心率
     */
    public void setHeartRate(float heartRate) {
        this.heartRate = heartRate;
    }


    /**
     * 获取测量日期
     */
    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }


    /**
     * Builds each path from its segments: hands are left hand plus right hand, and each side or
     * diagonal is hand plus trunk plus foot. For example, left hand 3000, right hand 3100, trunk
     * 200, left foot 2900 and right foot 2950 give 610.0, 610.0, 615.0, 620.0 and 625.0, which
     * reach the API as 6100, 6100, 6150, 6200 and 6250. setUserInfo receives Usersex as its first
     * argument, truncates height and weight to int (70.9 becomes 70), and fills the last six API
     * arguments with 0.
     */
    public CSBiasV331Resp getcSBiasResp( int Usersex, int Userage, int Userheight, float UserWeight) {
        float handsImpedance = 0f;//手到手-电阻
        float leftSideImpedance = 0f;//左侧-电阻
        float leftHandRightFootImpedance = 0;//左手到右脚-电阻
        float rightHandLeftFootImpedance = 0;//右手到左脚-电阻
        float rightSideIpedance = 0;//右侧-电阻
        float fourImpedanceValue = 0;
        handsImpedance = (leftHandImpedance + rightHandImpedance) / 10f;
        leftSideImpedance = (leftHandImpedance + trunkImpedance + leftFootImpedance) / 10f;
        leftHandRightFootImpedance = (leftHandImpedance + trunkImpedance + rightFootImpedance) / 10f;
        rightHandLeftFootImpedance = (rightHandImpedance + trunkImpedance + leftFootImpedance) / 10f;
        rightSideIpedance = (rightHandImpedance + trunkImpedance + rightFootImpedance) / 10f;
        fourImpedanceValue = fourImpedance / 10f;

        if (result == 1) {
            return setUserInfo(Usersex, Userage, Userheight, UserWeight, 4, handsImpedance, leftSideImpedance,
                    leftHandRightFootImpedance, rightHandLeftFootImpedance,
                    rightSideIpedance, fourImpedanceValue);
        } else if (result == 2) {
            return setUserInfo(Usersex, Userage, Userheight, UserWeight, 8, handsImpedance, leftSideImpedance,
                    leftHandRightFootImpedance, rightHandLeftFootImpedance,
                    rightSideIpedance, fourImpedanceValue);
        }
        // Returned for any result other than 1 or 2, including the default 0 of a bean whose
        // result was never set, so callers must handle null.
        return null;
    }

    /**
     * Set only through setcSBiasResp; getcSBiasResp never writes it, so it stays null until a
     * caller stores a response.
     */
    CSBiasV331Resp cSBiasResp;

    public void setcSBiasResp(CSBiasV331Resp cSBiasResp) {
        this.cSBiasResp = cSBiasResp;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getRightHandImpedance() {
        return rightHandImpedance;
    }

    public void setRightHandImpedance(int rightHandImpedance) {
        this.rightHandImpedance = rightHandImpedance;
    }

    public int getLeftFootImpedance() {
        return leftFootImpedance;
    }

    public void setLeftFootImpedance(int leftFootImpedance) {
        this.leftFootImpedance = leftFootImpedance;
    }

    public int getRightFootImpedance() {
        return rightFootImpedance;
    }

    public void setRightFootImpedance(int rightFootImpedance) {
        this.rightFootImpedance = rightFootImpedance;
    }

    public int getTrunkImpedance() {
        return trunkImpedance;
    }

    public void setTrunkImpedance(int trunkImpedance) {
        this.trunkImpedance = trunkImpedance;
    }

    public int getFourImpedance() {
        return fourImpedance;
    }

    public void setFourImpedance(int fourImpedance) {
        this.fourImpedance = fourImpedance;
    }

    /**
     * 调用BiasAPI的cs_bias_v331计算体成分
     */
    public CSBiasV331Resp setUserInfo(int idex, int userage,
                                      int height, float weight, int model, float handsImpedance,
                                      float leftSideImpedance, float leftHandRightFootImpedance,
                                      float rightHandLeftFootImpedance,
                                      float rightSideIpedance, float fourImpedanceValue) {
        // 执行BiasAPI 方法
        CSBiasV331Resp resp = CSBiasAPI.cs_bias_v331(idex, userage,
                (int) height, (int) weight, model, Math.round(handsImpedance * 10),
                Math.round(leftSideImpedance * 10),
                Math.round(leftHandRightFootImpedance * 10),
                Math.round(rightHandLeftFootImpedance * 10),
                Math.round(rightSideIpedance * 10),
                Math.round(fourImpedanceValue * 10), 0, 0, 0, 0, 0, 0);
        // 返回
        return resp;
    }

    /**
     * Prints every field, including cSBiasResp, whose text comes from that object's own toString.
     */
    @Override
    public String toString() {
        return "SSFatBean{" +
                "moisture=" + moisture +
                ", bone=" + bone +
                ", muscles=" + muscles +
                ", BMR=" + BMR +
                ", fat=" + fat +
                ", heartRate=" + heartRate +
                ", dateTime=" + dateTime +
                ", flag=" + flag +
                ", pin='" + pin + '\'' +
                ", sys='" + sys + '\'' +
                ", result=" + result +
                ", rightHandImpedance=" + rightHandImpedance +
                ", leftHandImpedance=" + leftHandImpedance +
                ", leftFootImpedance=" + leftFootImpedance +
                ", rightFootImpedance=" + rightFootImpedance +
                ", trunkImpedance=" + trunkImpedance +
                ", fourImpedance=" + fourImpedance +
                ", cSBiasResp=" + cSBiasResp +
                '}';
    }
}
