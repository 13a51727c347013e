// Stand-in for play-services-fitness' DataPoint: the field values of one point (its time is not kept).
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DataPoint {
    private final Map<Field, Value> values = new HashMap<>();

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        return this;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit timeUnit) {
        return this;
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            value = new Value();
            values.put(field, value);
        }
        return value;
    }
}
