package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result (Google Fit is a sign-in service that can't
 * be had here).
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
