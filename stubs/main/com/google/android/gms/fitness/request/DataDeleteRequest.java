package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a Google Fit delete request (Google Fit can't be had here): the points of its types
 * in its time interval, both ends included.
 */
public class DataDeleteRequest {
    private final long startMillis;
    private final long endMillis;
    private final List<DataType> dataTypes;

    private DataDeleteRequest(Builder builder) {
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        dataTypes = builder.dataTypes;
    }

    public boolean covers(DataPoint point) {
        long t = point.getTimestamp(TimeUnit.MILLISECONDS);
        return dataTypes.contains(point.getDataType()) && t >= startMillis && t <= endMillis;
    }

    public static class Builder {
        private long startMillis;
        private long endMillis;
        private final List<DataType> dataTypes = new ArrayList<>();

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        /**
         * The build here accepts any interval and an empty list of types, unlike Google Fit's
         * builder, which throws when no valid time interval or no data type or source is given.
         */
        public DataDeleteRequest build() {
            return new DataDeleteRequest(this);
        }
    }
}
