// Stand-in for the Firebase client (com.google.firebase), which no registry here serves: only the
// members data.store.firebase calls, over an in-memory tree. Written from its callers.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A key-ordered view of a node: children between startAt and endAt, cut to the first or last N. */
public class Query {
    final DatabaseReference _node;
    private final String _start;
    private final String _end;
    private final int _limit;

    Query(DatabaseReference node, String start, String end, int limit) {
        _node = node;
        _start = start;
        _end = end;
        _limit = limit;
    }

    public Query orderByKey() {
        return this;
    }

    public Query startAt(String key) {
        return new Query(_node, key, _end, _limit);
    }

    public Query endAt(String key) {
        return new Query(_node, _start, key, _limit);
    }

    public Query limitToFirst(int count) {
        return new Query(_node, _start, _end, count);
    }

    public Query limitToLast(int count) {
        return new Query(_node, _start, _end, -count);
    }

    /** The tree is in memory: always in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = _node.read();
        if (value instanceof Map) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String key = (String) e.getKey();
                if ((_start == null || key.compareTo(_start) >= 0) && (_end == null || key.compareTo(_end) <= 0)) {
                    entries.add(new java.util.AbstractMap.SimpleEntry<>(key, e.getValue()));
                }
            }
            if (_limit > 0 && entries.size() > _limit) {
                entries = entries.subList(0, _limit);
            } else if (_limit < 0 && entries.size() > -_limit) {
                entries = entries.subList(entries.size() + _limit, entries.size());
            }
            Map<String, Object> selected = new TreeMap<>();
            for (Map.Entry<String, Object> e : entries) {
                selected.put(e.getKey(), e.getValue());
            }
            value = selected;
        }
        listener.onDataChange(new DataSnapshot(_node, value));
    }
}
