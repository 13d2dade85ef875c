/*
 * Log item for the start of a BLE scan: the timeout in the caller's units, whether it runs in the
 * foreground and whether results were cleared first, plus the base time stamp.
 */
package com.belretec.activity.logging;

public class BleScanStartLogItem extends BaseLogItem {
    private final boolean _clearFirst;
    private final boolean _foreground;
    private final long _timeout;

    /**
     * Argument order (timeout, foreground, clearFirst) differs from field declaration order.
     */
    public BleScanStartLogItem(long timeout, boolean foreground, boolean clearFirst) {
        _timeout = timeout;
        _foreground = foreground;
        _clearFirst = clearFirst;
    }

    public long getTimeout() {
        return _timeout;
    }

    public boolean isForeground() {
        return _foreground;
    }

    public boolean isClearFirst() {
        return _clearFirst;
    }

    @Override
    public String toString() {
        return "BleScanStartLogItem{" +
                "_timeout=" + _timeout +
                ", _foreground=" + _foreground +
                ", _clearFirst=" + _clearFirst +
                '}';
    }
}
