/*
 * Wraps a named value for display, computing its display text and a short type label once at
 * construction so the getters do no work. A null value shows as "<null>" with type "-".
 */
package com.belretec.activity.data;

import android.support.annotation.Nullable;

import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

public class FieldInfo {
    private static final String NULL_LABEL = "<null>";

    private final String _name;
    private final @Nullable Object _value;
    private final String _displayValue;
    private final String _typeName;

    public FieldInfo(String name, @Nullable Object value) {
        _name = name;
        _value = value;
        _displayValue = (_value != null) ? _value.toString() : NULL_LABEL;
        _typeName = getShortTypeName(_value);
    }

    public String getName() {
        return _name;
    }

    public Object getValue() {
        return _value;
    }

    public String getDisplayValue() {
        return _displayValue;
    }

    public String getTypeName() {
        return _typeName;
    }

    /**
     * Maps the runtime class to a fixed abbreviation; types not listed, including other Number
     * subclasses such as Float, fall back to "Othr". Boxed values are matched, so an Integer 5
     * gives "Int" and a Long 5 gives "Long".
     */
    private static String getShortTypeName(Object obj) {
        String shortName;

        if (obj == null) {
            shortName = "-";
        }
        else if (obj instanceof String) {
            shortName = "Str";
        }
        else if (obj instanceof Double) {
            shortName = "Dbl";
        }
        else if (obj instanceof Long) {
            shortName = "Long";
        }
        else if (obj instanceof Integer) {
            shortName = "Int";
        }
        else if (obj instanceof CanonicalTime) {
            shortName = "Time";
        }
        else if (obj instanceof CanonicalDate) {
            shortName = "Date";
        }
        else {
            shortName = "Othr";
        }

        return shortName;
    }
}
