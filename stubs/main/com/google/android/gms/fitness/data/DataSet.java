package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Google Fit data set (Google Fit can't be had here).
 */
public class DataSet {
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet() {
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet();
    }

    public void add(DataPoint point) {
        dataPoints.add(point);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }
}
