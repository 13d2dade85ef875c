// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource _dataSource;
    private final Map<Field, Value> _values = new HashMap<>();
    private long _startMillis;
    private long _endMillis;

    DataPoint(DataSource dataSource) {
        _dataSource = dataSource;
        for (Field field : dataSource.getDataType().getFields()) {
            _values.put(field, new Value(field.getFormat()));
        }
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        _startMillis = unit.toMillis(start);
        _endMillis = unit.toMillis(end);
        return this;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(_startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(_endMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        Value value = _values.get(field);
        if (value == null) {
            throw new IllegalArgumentException(field + " is not a field of " + _dataSource.getDataType());
        }
        return value;
    }

    public DataSource getDataSource() {
        return _dataSource;
    }
}
