/*
 * Log item holding a label and a text snapshot of an object. The snapshot is taken through
 * toString() at construction, so later changes to the object do not change the record.
 */
package com.belretec.activity.logging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ObjectLogItem extends BaseLogItem {

    private final String _label;
    private final String _objectDump;

    public ObjectLogItem(@NonNull String label, @Nullable Object object) {
        _label = label;
        // A null object is recorded as "-null-".
        _objectDump = (object != null) ? object.toString() : "-null-";
    }

    public String getLabel() {
        return _label;
    }

    public String getObjectDump() {
        return _objectDump;
    }

    @Override
    public String toString() {
        return "ObjectLogItem{" +
                super.toString() +
                "_label='" + _label + '\'' +
                ", _objectDump='" + _objectDump + '\'' +
                '}';
    }
}
