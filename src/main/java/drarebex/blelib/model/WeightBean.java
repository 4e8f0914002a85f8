/*
 * Holds one scale reading: weight in kilograms and pounds, unit and division codes, impedance, a
 * stability flag, the kind of reading, the device address and an optional fat result. Formatted
 * weights come from DivisionUtil, which receives the division code together with the raw weight.
 * The Keep annotations mark members that code shrinking must leave in place.
 */
package drarebex.blelib.model;

import android.support.annotation.Keep;

import drarebex.blelib.device.SSFatBean;
import com.drarebex.health.ble.command.DivisionUtil;

@Keep
public class WeightBean {

    @Keep
    float weightKG;

    @Keep
    float weightLB;

    @Keep
    int unit;

    @Keep
    int division;

    @Keep
    int zuKang;

    @Keep
    boolean isStable;

    @Keep
    DataType dataType;

    @Keep
    String address;

    @Keep
    SSFatBean ssFatBean;

    /**
     * Each kind carries a numeric code: 0 for SSDataTypeWeigh, 1 for SSDataTypeTestFat and 6 for
     * SSDataTypeTestFatError.
     */
    public enum DataType {
        SSDataTypeWeigh(0),
        SSDataTypeTestFat(1), SSDataTypeTestFatError(6);

        int type;

        DataType(int i) {
            type = i;
        }
    }
    private final int SSDataTypeWeigh = 0;
    private final int SSDataTypeTestFat = 1;


    /**
     * Arguments arrive in the order kg, unit, division, lb, impedance, stable, which differs from
     * the field order. The int weights widen to float, and dataType, address and ssFatBean stay
     * null.
     */
    public WeightBean(int weightKG, int unit, int division, int weightLB, int zuKang, boolean isStable) {
        this.weightKG = weightKG;
        this.unit = unit;
        this.division = division;
        this.weightLB = weightLB;
        this.zuKang = zuKang;
        this.isStable = isStable;
    }

    /**
     * Leaves numbers at zero, isStable false and references null until the setters fill them.
     */
    public WeightBean() {

    }

    @Keep
    public int getUnit() {
        return unit;
    }

    @Keep
    public void setUnit(int unit) {
        this.unit = unit;
    }

    @Keep
    public int getDivision() {
        return division;
    }

    @Keep
    public void setDivision(int division) {
        this.division = division;
    }

    @Keep
    public float getWeightKG() {
        return weightKG;
    }

    @Keep
    public void setWeightKG(float weightKG) {
        this.weightKG = weightKG;
    }

    @Keep
    public float getWeightLB() {
        return weightLB;
    }

    @Keep
    public void setWeightLB(float weightLB) {
        this.weightLB = weightLB;
    }

    @Keep
    public boolean isStable() {
        return isStable;
    }

    @Keep
    public void setStable(boolean stable) {
        isStable = stable;
    }

    @Keep
    public int getZuKang() {
        return zuKang;
    }

    @Keep
    public void setZuKang(int zuKang) {
        this.zuKang = zuKang;
    }

    /**
     * The string depends on division as well as weightKG, so set both before calling.
     */
    @Keep
    public String getDivisionWeightKG() {
        return DivisionUtil.getWeightByDivision(division, weightKG);
    }

    @Keep
    public String getDivisionWeightLB() {
        return DivisionUtil.getWeightByDivisionLB(division, weightLB);
    }

    @Keep
    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }


    @Keep
    public SSFatBean getSsFatBean() {
        return ssFatBean;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setSsFatBean(SSFatBean ssFatBean) {
        this.ssFatBean = ssFatBean;
    }
}
