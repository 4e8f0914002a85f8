package com.google.android.gms.fitness.data;

/**
 * Stand-in for a Google Fit data type (Google Fit can't be had here).
 */
public class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight");
    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
