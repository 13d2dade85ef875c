/*
 * Log item for a failed device connection, holding the error code, a state string and the device
 * name. Its toString appends the base class's time stamp.
 */
package com.belretec.activity.logging;

public class ConnectionErrorLogItem extends BaseLogItem {
    private static final String LOG_TAG = ConnectionErrorLogItem.class.getSimpleName();
    private final int _errorCode;
    private final String _state;
    private final String _deviceName;

    public ConnectionErrorLogItem(int errorCode, String state, String deviceName) {
        _errorCode = errorCode;
        _state = state;
        _deviceName = deviceName;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getState() {
        return _state;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    @Override
    public String toString() {
        return "ConnectionErrorLogItem{" +
                "_errorCode=" + _errorCode +
                ", _state='" + _state + '\'' +
                ", _deviceName='" + _deviceName + '\'' +
                ", " + super.toString() +
                '}';
    }
}
