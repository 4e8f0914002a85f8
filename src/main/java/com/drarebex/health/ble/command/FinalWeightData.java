/*
 * Decodes the data section of a final-weight frame into body measurements at fixed hex offsets,
 * running from BaseCommandData's constructor through initField. Each two-byte value is kept as its
 * raw, unscaled integer. Division and heart rate are optional trailing fields, and their getters
 * report -1 when they are absent.
 */
package com.drarebex.health.ble.command;

public class FinalWeightData extends BaseCommandData {
    String flag;
    String pin;
    int fat;
    int zuKang;
    int moisture;
    int muscles;
    int bone;
    int bmr;
    int kgWeight;
    Integer division;
    /**
     * 心率
     */
    Integer heartRate;
    /**
     * 测量时间
     */
    long time;
    /**
     * Copy of the data string, used by toString; it is assigned after super returns, so it is
     * still null while initField runs.
     */
    String dataCode;

    FinalWeightData(Command.CommandType commandType, String dataCode) {
        super(commandType, dataCode);
        this.dataCode = dataCode;

    }

    @Override
    void initField() {
        //标志位 2 Hex 01：当前为修改过度数的数据   00：未修改过度数
//        PIN码 2 Hex 按测量顺序 123 张 编码 ：
//        01    02 …..  FC  FD  FE FF
//        识别计数:(00:未测量Pin码为 00)
//        当为临时体重时APP可以此判断此包数据是否为新的一次测量
//        最终体重时APP可由此判断为多用户那一次测量数据
        flag = getStringValue(0, 2);
        pin = getStringValue(2, 6);
        // 体重 2 Hex 体重精确到 0.1kg
        kgWeight = getHexValue(6, 10);
//        体脂率 2 Hex 精确到0.1
//        FFFF 时：体重超出最大负荷
        fat = getHexValue(10, 14);
        // 阻抗
        zuKang = getHexValue(14, 18);
        // 水分 2 Hex 水分 精确到0.1
        moisture = getHexValue(18, 22);
        //肌肉 2 Hex 肌肉 精确到 0.1
        //FFFF 时：体重超出最大负荷
        muscles = getHexValue(22, 26);
        //骨量 2 Hex 骨量 精确到 0.1
        //FFFF 时：体重超出最大负荷
        bone = getHexValue(26, 30);
        bmr = getHexValue(30, 34);
        // Eight hex characters, or four bytes, are parsed into a long, so a set top bit cannot
        // make the value negative.
        time = Long.valueOf(getStringValue(34, 42), 16);

        // Data that stops at 42 characters skips these fields, and division and heartRate then
        // stay null; each field is a single hex character, so it reads as 0 to 15.
        if (getDataStr() != null && getDataStr().length() >= 44) {
            //0:0.1KG  1:0.1LB  2:0.01LB，超出范围时为 -1
            division = Integer.valueOf(getStringValue(42, 43), 16);
            if (division > 2 || division < 0) {
                division = -1;
            }
            heartRate = Integer.valueOf(getStringValue(43, 44), 16);
        }

    }

    public String getFlag() {
        return flag;
    }

    public String getPin() {
        return pin;
    }

    public int getFat() {
        return fat;
    }

    public int getZuKang() {
        return zuKang;
    }

    public int getMoisture() {
        return moisture;
    }

    public int getMuscles() {
        return muscles;
    }

    public int getBone() {
        return bone;
    }

    public int getBmr() {
        return bmr;
    }

    public int getKgWeight() {
        return kgWeight;
    }

    public int getHeartRate() {
        return heartRate == null ? -1 : heartRate;
    }

    public long getTime() {
        return time;
    }


    public int getDivision() {
        return division == null ? -1 : division;
    }

    public void setKgWeight(int kgWeight) {
        this.kgWeight = kgWeight;
    }

    @Override
    public String toString() {
        return "FinalWeightData{" +
                "flag='" + flag + '\'' +
                ", pin='" + pin + '\'' +
                ", fat=" + fat +
                ", zuKang=" + zuKang +
                ", moisture=" + moisture +
                ", muscles=" + muscles +
                ", bone=" + bone +
                ", bmr=" + bmr +
                ", kgWeight=" + kgWeight +
                ", division=" + division +
                ", heartRate=" + heartRate +
                ", time=" + time +
                ", dataCode='" + dataCode + '\'' +
                '}';
    }
}
