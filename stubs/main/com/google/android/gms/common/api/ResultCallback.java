package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' result callback (Google Fit can't be had here).
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
