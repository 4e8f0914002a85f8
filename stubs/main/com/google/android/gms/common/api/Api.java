package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API name (Google Fit can't be had here).
 */
public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
