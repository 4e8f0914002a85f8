package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataDeleteRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Fit's history (a sign-in service that can't be had here): it keeps the data
 * points written through a connected client and drops those deleted, for a run to read back with
 * getStoredDataPoints.
 */
public class HistoryApi {
    private final List<DataPoint> stored = new ArrayList<>();

    public synchronized PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(false, "not connected"));
        }
        stored.addAll(dataSet.getDataPoints());
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> deleteData(GoogleApiClient client, DataDeleteRequest request) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(false, "not connected"));
        }
        List<DataPoint> kept = new ArrayList<>();
        for (DataPoint p : stored) {
            if (!request.covers(p)) {
                kept.add(p);
            }
        }
        stored.clear();
        stored.addAll(kept);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized List<DataPoint> getStoredDataPoints() {
        return new ArrayList<>(stored);
    }
}
