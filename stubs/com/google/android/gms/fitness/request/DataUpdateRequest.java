// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

public final class DataUpdateRequest {
    private final DataSet _dataSet;
    private final long _startMillis;
    private final long _endMillis;

    private DataUpdateRequest(Builder builder) {
        _dataSet = builder._dataSet;
        _startMillis = builder._startMillis;
        _endMillis = builder._endMillis;
    }

    public DataSet getDataSet() {
        return _dataSet;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(_startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(_endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataSet _dataSet;
        private long _startMillis;
        private long _endMillis;

        public Builder setDataSet(DataSet dataSet) {
            _dataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            _startMillis = unit.toMillis(start);
            _endMillis = unit.toMillis(end);
            return this;
        }

        public DataUpdateRequest build() {
            return new DataUpdateRequest(this);
        }
    }
}
