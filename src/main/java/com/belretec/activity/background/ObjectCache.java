/*
 * Keeps a process-wide first-in, first-out queue of tagged items with optional start arguments,
 * shared through one lazily created instance. Producers add items at the tail, and the background
 * service removes them one at a time from the head.
 */
package com.belretec.activity.background;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ObjectCache {
    /**
     * ConcurrentLinkedQueue lets add and remove run from different threads without outside
     * locking.
     */
    private final Queue<Item> _itemQueue = new ConcurrentLinkedQueue<>();

    private static ObjectCache s_objectCache = null;

    public static class Item {
        @NonNull
        private final String _tag;
        @NonNull
        private final Object _data;
        @Nullable
        private final Bundle _args;

        public Item(@NonNull String tag, @NonNull Object data, @Nullable Bundle args) {
            _tag = tag;
            _data = data;
            _args = args;
        }

        @NonNull
        public String getTag() {
            return _tag;
        }

        @NonNull
        public Object getData() {
            return _data;
        }

        @Nullable
        public Bundle getArgs() {
            return _args;
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ObjectCache getInstance() {
        if (s_objectCache == null)
            s_objectCache = new ObjectCache();
        return s_objectCache;
    }

    public void addObject(String tag, Object obj, Bundle args) {
        _itemQueue.add(new Item(tag, obj, args));
    }

    public boolean hasData() {
        return !_itemQueue.isEmpty();
    }

    public Item getNextItem() {
        // Returns null when the queue is empty instead of letting remove throw.
        return _itemQueue.isEmpty() ? null : _itemQueue.remove();
    }

    public void clear() {
        _itemQueue.clear();
    }
}
