// Stand-in for the Firebase client (com.google.firebase), which no registry here serves: only the
// members data.store.firebase calls, over an in-memory tree. Written from its callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference _ref;
    private final Object _value;

    DataSnapshot(DatabaseReference ref, Object value) {
        _ref = ref;
        _value = value;
    }

    public String getKey() {
        return _ref.getKey();
    }

    public DatabaseReference getRef() {
        return _ref;
    }

    public Object getValue() {
        return _value;
    }

    public boolean hasChildren() {
        return _value instanceof Map && !((Map<?, ?>) _value).isEmpty();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (_value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) _value).entrySet()) {
                children.add(new DataSnapshot(_ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }
}
