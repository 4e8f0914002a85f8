package com.drarebex.health.service;

/**
 * A reading advertised by a scale: weight in hundredths of a kg, impedance (0 without), the
 * division (0: the weight is read to a tenth, 1 or 2: to a hundredth), the unit shown on the scale
 * (0 kg, 1 lb, 2 st) and whether the weight is stable.
 */
public class BroadCastDataBean {
    private int weight;
    private int zuKang;
    private int division;
    private int unit;
    private boolean stable;
    private String address;

    public BroadCastDataBean(int weight, int zuKang, int division, int unit, boolean stable, String address) {
        this.weight = weight;
        this.zuKang = zuKang;
        this.division = division;
        this.unit = unit;
        this.stable = stable;
        this.address = address;
    }

    public int getWeight() {
        return weight;
    }

    public int getZuKang() {
        return zuKang;
    }

    public int getDivision() {
        return division;
    }

    public int getUnit() {
        return unit;
    }

    public boolean isStable() {
        return stable;
    }

    public String getAddress() {
        return address;
    }
}
