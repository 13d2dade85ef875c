/*
 * A log entry for a paired watch that holds its id, model number and name. It also records the
 * time of creation and, as its type name, the simple name of the runtime class.
 */
package com.belretec.activity.logging;

import com.belretec.activity.time.CanonicalTime;

public class PairedDeviceLogItem implements LogItem {
    private String _modelNum;
    private String _watchId;

    private String _watchName;
    private CanonicalTime _timeGenerated;
    private String _typeName;

    public PairedDeviceLogItem(String watchId, String modelNum, String watchName) {
        _watchId = watchId;
        _modelNum = modelNum;
        _timeGenerated = CanonicalTime.createFromNow();
        // getClass() gives the runtime class, so a subclass reports its own simple name here, not
        // "PairedDeviceLogItem".
        _typeName = getClass().getSimpleName();
        _watchName = watchName;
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
        return "PairedDeviceLogItem{" +
                "_watchId=" + _watchId +
                ", _modelNum=" + _modelNum +
                ", _timeGenerated=" + _timeGenerated +
                ", _watchName=" + _watchName +
                '}';
    }
}
