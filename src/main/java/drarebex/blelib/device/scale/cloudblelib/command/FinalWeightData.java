/*
 * Decodes the final measurement data into a flag and pin kept as hex text, and body values read as
 * big-endian hex numbers. Two slots hold either an "fa" marker plus a one-byte value or a two-byte
 * value, so the field not chosen keeps 0.
 */
package drarebex.blelib.device.scale.cloudblelib.command;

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
    int heartRate;
    int division;
    long time;

    FinalWeightData(Command.CommandType commandType, String dataCode) {
        super(commandType, dataCode);
    }

    @Override
    void initField() {
        // Needs at least 42 hex digits of data; fewer throws from the constructor.
        flag = getStringValue(0, 2);

        pin = getStringValue(2, 6);

        // Each two-byte value spans four hex digits, e.g. "0bb8" becomes 3000.
        kgWeight = getHexValue(6, 10);

        fat = getHexValue(10, 14);

        zuKang = getHexValue(14, 18);

        moisture = getHexValue(18, 22);

        muscles = getHexValue(22, 26);

        // "fa" 标记后跟分度值，否则为骨量
        if ("fa".equalsIgnoreCase(getStringValue(26, 28))) {
            // Example: digits "fa05" give division 5 and leave bone 0, while "0123" gives bone 291
            // and division 0.
            division = getHexValue(28, 30);
        } else {
            bone = getHexValue(26, 30);
        }

        // "fa" 标记后跟心率，否则为基础代谢
        if ("fa".equalsIgnoreCase(getStringValue(30, 32))) {
            heartRate = getHexValue(32, 34);
        } else {
            bmr = getHexValue(30, 34);
        }

        // These four bytes are read as a long, so values above Integer.MAX_VALUE fit.
        time = Long.valueOf(getStringValue(34, 42), 16);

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
        return heartRate;
    }

    public long getTime() {
        return time;
    }

    public int getDivision() {
        return division;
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
                ", heartRate=" + heartRate +
                ", division=" + division +
                ", time=" + time +
                '}';
    }
}
