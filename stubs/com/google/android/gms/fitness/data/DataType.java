// Stand-in for Google Play services (com.google.android.gms): its clients need the Play services app,
// which no machine here has. Only the members the app calls; sign-in answers as one signed-in user.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);

    private final String _name;
    private final List<Field> _fields;

    private DataType(String name, Field... fields) {
        _name = name;
        _fields = Arrays.asList(fields);
    }

    public String getName() {
        return _name;
    }

    public List<Field> getFields() {
        return _fields;
    }

    @Override
    public String toString() {
        return _name;
    }
}
