package com.google.android.gms.fitness.data;

/**
 * Stand-in for a Google Fit value (Google Fit can't be had here).
 */
public class Value {
    private float value;

    public void setFloat(float value) {
        this.value = value;
    }

    public float asFloat() {
        return value;
    }
}
