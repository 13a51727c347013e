// Stand-in for play-services-fitness' DataSource: the app stream that data points come from.
package com.google.android.gms.fitness.data;

import android.content.Context;

public class DataSource {
    public static final int TYPE_RAW = 0;

    private final DataType dataType;

    private DataSource(Builder builder) {
        dataType = builder.dataType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public static class Builder {
        private DataType dataType;

        public Builder setAppPackageName(Context context) {
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            return this;
        }

        public Builder setType(int type) {
            return this;
        }

        /**
         * Only the data type is kept; the library's build throws when it or the type is unset.
         */
        public DataSource build() {
            return new DataSource(this);
        }
    }
}
