// Stand-in for the Firebase client (com.google.firebase), which no registry here serves: only the
// members data.store.firebase calls, over an in-memory tree. Written from its callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the tree in the shared root map of its FirebaseDatabase, locking that database for each
 * read and write. In real Firebase, setValue completes asynchronously and child listeners get
 * events. In this stub, setValue applies at once and calls its listener with a null error before
 * returning, updateChildren writes each key in turn rather than atomically, and added child
 * listeners are never called.
 */
public class DatabaseReference extends Query {
    private final FirebaseDatabase _db;
    private final String _path;
    private final List<ChildEventListener> _childListeners = new ArrayList<>();

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(null, null, null, 0);
        _db = db;
        _path = path;
    }

    @Override
    public Query orderByKey() {
        return new Query(this, null, null, 0);
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(_db, _path.isEmpty() ? key : _path + "/" + key);
    }

    public String getKey() {
        return _path.isEmpty() ? null : _path.substring(_path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        return _path.isEmpty() ? null : new DatabaseReference(_db, _path.contains("/") ? _path.substring(0, _path.lastIndexOf('/')) : "");
    }

    public void setValue(Object value, CompletionListener listener) {
        synchronized (_db) {
            Map<String, Object> parent = parentNode(true);
            if (parent == null) {
                _db._root.clear();
                if (value instanceof Map) {
                    _db._root.putAll(copy((Map<?, ?>) value));
                }
            } else if (value == null) {
                parent.remove(getKey());
            } else {
                parent.put(getKey(), value instanceof Map ? copy((Map<?, ?>) value) : value);
            }
        }
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }

    public void updateChildren(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            child(e.getKey()).setValue(e.getValue(), null);
        }
    }

    public void addChildEventListener(ChildEventListener listener) {
        _childListeners.add(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        _childListeners.remove(listener);
    }

    Object read() {
        synchronized (_db) {
            if (_path.isEmpty()) {
                return copy(_db._root);
            }
            Map<String, Object> parent = parentNode(false);
            Object value = parent == null ? null : parent.get(getKey());
            return value instanceof Map ? copy((Map<?, ?>) value) : value;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> parentNode(boolean create) {
        if (_path.isEmpty()) {
            return null;
        }
        Map<String, Object> node = _db._root;
        String[] keys = _path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (!create) {
                    return null;
                }
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        return node;
    }

    private static Map<String, Object> copy(Map<?, ?> map) {
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object v = e.getValue();
            copy.put(String.valueOf(e.getKey()), v instanceof Map ? copy((Map<?, ?>) v) : v);
        }
        return copy;
    }
}
