/*
 * A log entry for a scan failure. It keeps the error code, the timeout and the filter description,
 * all final, and extends BaseLogItem.
 */
package com.belretec.activity.logging;

public class ScanErrorLogItem extends BaseLogItem {
    private final int _errorCode;
    private final long _timeout;
    private final String _filters;

    /**
     * The values are stored unchanged. Nothing checks that the timeout is positive or that the
     * filters are non-null.
     */
    public ScanErrorLogItem(int errorCode, long timeout, String filters) {
        _errorCode = errorCode;
        _timeout = timeout;
        _filters = filters;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public long getTimeout() {
        return _timeout;
    }

    public String getFilters() {
        return _filters;
    }


    @Override
    public String toString() {
        return "ScanErrorLogItem{" +
                "_errorCode=" + _errorCode +
                ", _timeout=" + _timeout +
                ", _filters='" + _filters + '\'' +
                '}';
    }
}
