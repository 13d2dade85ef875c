/*
 * Log item for a successful device connection, holding all values exactly as the caller supplied
 * them. These are the elapsed time, retry count, device name, the RSSI seen at scan time and an
 * averaged RSSI.
 */
package com.belretec.activity.logging;

public class ConnectionSuccessLogItem extends BaseLogItem {
    private static final String LOG_TAG = ConnectionSuccessLogItem.class.getSimpleName();
    /**
     * Stored in the caller's units; nothing is converted here.
     */
    private final long _elapsedTime;
    private final int _retries;
    private final String _deviceName;
    private final int _scanRssi;
    private final double _averageRssi;

    public ConnectionSuccessLogItem(long elapsedTime, int retries, String deviceName, int scanRssi, double averageRssi) {
        _elapsedTime = elapsedTime;
        _retries = retries;
        _deviceName = deviceName;
        _scanRssi = scanRssi;
        _averageRssi = averageRssi;
    }

    public long getElapsedTime() {
        return _elapsedTime;
    }

    public int getRetries() {
        return _retries;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    public int getScanRssi() {
        return _scanRssi;
    }

    public double getAverageRssi() {
        return _averageRssi;
    }

    @Override
    public String toString() {
        return "ConnectionSuccessLogItem{" +
                "_elapsedTime=" + _elapsedTime +
                ", _retries=" + _retries +
                ", _deviceName='" + _deviceName + '\'' +
                ", _scanRssi=" + _scanRssi +
                ", _averageRssi=" + _averageRssi +
                '}';
    }
}
