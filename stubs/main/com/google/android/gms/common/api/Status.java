package com.google.android.gms.common.api;

/**
 * Stand-in for the status of a Google Play services call (Google Fit can't be had here).
 */
public class Status {
    public static final Status SUCCESS = new Status(true, null);
    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStatusMessage() {
        return message;
    }
}
