package com.google.android.gms.fitness.data;

/**
 * Stand-in for a Google Fit field (Google Fit can't be had here).
 */
public class Field {
    public static final Field FIELD_WEIGHT = new Field("weight");
    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
