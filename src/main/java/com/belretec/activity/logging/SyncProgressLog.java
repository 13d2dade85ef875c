/*
 * A log entry for sync progress that holds a message, a percent value and a device name. It is
 * stamped with its creation time and with the runtime class's simple name as its type.
 */
package com.belretec.activity.logging;

import com.belretec.activity.time.CanonicalTime;

public class SyncProgressLog implements LogItem {
    private String _message;
    private String _deviceName;
    private int _percent;
    private CanonicalTime _timeGenerated;
    private String _typeName;

    /**
     * The percent is stored as given and is not limited to any range.
     */
    public SyncProgressLog(String message, int percent, String deviceName) {
        _message = message;
        _percent = percent;
        _timeGenerated = CanonicalTime.createFromNow();
        _typeName = getClass().getSimpleName();
        _deviceName = deviceName;
    }

    @Override
    public CanonicalTime getTime() {
        return _timeGenerated;
    }

    @Override
    public String getTypeName() {
        return _typeName;
    }

    @Override
    public String toString() {
        return "SyncProgressLog{" +
                "_message=" + _message +
                ", _percent=" + _percent +
                ", _timeGenerated=" + _timeGenerated +
                ", _deviceName=" + _deviceName +
                '}';
    }
}
