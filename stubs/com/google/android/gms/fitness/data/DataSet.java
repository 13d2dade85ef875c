// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final DataSource _dataSource;
    private final List<DataPoint> _dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        _dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(_dataSource);
    }

    public void add(DataPoint dataPoint) {
        _dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return _dataPoints;
    }

    public DataSource getDataSource() {
        return _dataSource;
    }
}
