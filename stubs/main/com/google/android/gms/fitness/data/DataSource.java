package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * Stand-in for a Google Fit data source (Google Fit can't be had here).
 */
public class DataSource {
    public static final int TYPE_RAW = 0;
    private final DataType dataType;
    private final String streamName;

    private DataSource(Builder builder) {
        dataType = builder.dataType;
        streamName = builder.streamName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getStreamName() {
        return streamName;
    }

    public static class Builder {
        private DataType dataType;
        private String streamName;

        public Builder setAppPackageName(Context context) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        /**
         * setAppPackageName and setType drop their arguments in this stub, while Google Fit
         * records both on the built source.
         */
        public Builder setType(int type) {
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public DataSource build() {
            return new DataSource(this);
        }
    }
}
