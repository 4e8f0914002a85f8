package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Fit's entry point (a sign-in service that can't be had here).
 */
public class Fitness {
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final HistoryApi HistoryApi = new HistoryApi();
}
