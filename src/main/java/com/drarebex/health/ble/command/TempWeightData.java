/*
 * Decodes a real-time weight reading from hex digit positions in the data field. Both weights are
 * two-byte values, division and unit are single hex digits, and the next byte gives the stable
 * flag.
 */
package com.drarebex.health.ble.command;

public class TempWeightData extends BaseCommandData {

    int kgWeight;
    int lbWeight;
    int unit;
    int division;
    boolean stable;

    TempWeightData(Command.CommandType commandType, String dataCode) {
        super(commandType, dataCode);
    }

    @Override
    void initField() {
        // Runs from the superclass constructor, and these fields have no initializers, so the
        // values survive. Example: "01f4" gives kgWeight 500. Fewer than 12 digits throws.
        kgWeight = Integer.valueOf(getStringValue(0, 4), 16);
        lbWeight = Integer.valueOf(getStringValue(4, 8), 16);
        division = Integer.valueOf(getStringValue(8, 9), 16);
        unit = Integer.valueOf(getStringValue(9, 10), 16);


        // The comparison is case-sensitive, so only lowercase "aa" marks the reading stable.
        if ("aa".equals(getStringValue(10, 12))) {
            stable = true;
        } else {
            stable = false;
        }
    }

    public boolean isStable() {
        return stable;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public int getKgWeight() {
        return kgWeight;
    }

    public int getLbWeight() {
        return lbWeight;
    }

    public int getUnit() {
        return unit;
    }

    public int getDivision() {
        return division;
    }

    @Override
    public String toString() {
        return "TempWeightData{" +
                "kgWeight=" + kgWeight +
                ", lbWeight=" + lbWeight +
                ", unit=" + unit +
                ", division=" + division +
                ", stable=" + stable +
                '}';
    }
}
