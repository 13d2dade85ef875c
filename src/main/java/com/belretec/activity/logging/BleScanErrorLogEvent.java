/*
 * Log item for a failed BLE scan, holding the error code and scan mode as raw integers from the
 * caller, plus the base time stamp.
 */
package com.belretec.activity.logging;

public class BleScanErrorLogEvent extends BaseLogItem {
    private final int _errorCode;
    private final int _scanMode;

    public BleScanErrorLogEvent(int errorCode, int scanMode) {
        _errorCode = errorCode;
        _scanMode = scanMode;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public int getScanMode() {
        return _scanMode;
    }

    @Override
    public String toString() {
        return "BleScanErrorLogEvent{" +
                "_errorCode=" + _errorCode +
                ", _scanMode=" + _scanMode +
                '}';
    }
}
