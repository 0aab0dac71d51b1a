// Stand-in for Google Fit's DataPoint (not served here): values of a data source over a time span.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource dataSource;
    private final Map<Field, Value> values = new LinkedHashMap<>();
    /**
     * These times are stored but never read back in this stub, unlike Google Fit's DataPoint,
     * which returns them through getTimestamp, getStartTime and getEndTime.
     */
    private long timestampNanos;
    private long startNanos;
    private long endNanos;

    DataPoint(DataSource dataSource) {
        this.dataSource = dataSource;
        for (Field field : dataSource.getDataType().getFields()) {
            values.put(field, new Value(field.getFormat()));
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        timestampNanos = unit.toNanos(timestamp);
        return this;
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startNanos = unit.toNanos(start);
        endNanos = unit.toNanos(end);
        return this;
    }

    public Value getValue(Field field) {
        Value value = values.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field.getName() + " not a field of " + dataSource.getDataType().getName());
        }
        return value;
    }
}
