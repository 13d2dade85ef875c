/*
 * Common base for log items. It stamps each item with its creation time and the concrete class's
 * simple name, so records can be told apart when parsed.
 */
package com.belretec.activity.logging;

import com.belretec.activity.time.CanonicalTime;

/**
 * Base class with some tagged metadata for easier processing/parsing later.
 */
public class BaseLogItem implements LogItem {

    private final CanonicalTime _time;
    private final String _typeName;

    /**
     * Private, so every subclass goes through the public constructor and is stamped with the
     * current time.
     */
    private BaseLogItem(CanonicalTime time) {
        _time = time;
        // getClass() is the runtime subclass, so a BleScanStartLogItem records
        // "BleScanStartLogItem".
        _typeName = this.getClass().getSimpleName();
    }

    public BaseLogItem() {
        this(CanonicalTime.createFromNow());
    }

    public CanonicalTime getTime() {
        return _time;
    }

    public String getTypeName() {
        return _typeName;
    }

    @Override
    public String toString() {
        return "LogItem{" +
                "_time=" + _time +
                '}';
    }
}
