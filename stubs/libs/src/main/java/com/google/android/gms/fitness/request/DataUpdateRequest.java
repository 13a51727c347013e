// Stand-in for play-services-fitness' DataUpdateRequest: built as the app builds it; HistoryClient keeps none.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

public class DataUpdateRequest {

    public static class Builder {
        public Builder setDataSet(DataSet dataSet) {
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            return this;
        }

        public DataUpdateRequest build() {
            return new DataUpdateRequest();
        }
    }
}
