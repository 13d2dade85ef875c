/*
 * A log entry that holds a list of string arrays, one per scanned device. It is stamped with its
 * creation time and with the runtime class's simple name as its type.
 */
package com.belretec.activity.logging;

import com.belretec.activity.time.CanonicalTime;

import java.util.List;

public class ScannedDevicesLogItem implements LogItem {
    private List<String[]> _scanResultDevices;
    private CanonicalTime _timeGenerated;
    private String _typeName;

    public ScannedDevicesLogItem(List<String[]> scanResultDevices) {
        // Keeps the caller's list reference, so later changes to that list appear in this entry.
        _scanResultDevices = scanResultDevices;
        _timeGenerated = CanonicalTime.createFromNow();
        _typeName = getClass().getSimpleName();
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
        // A null list makes toString throw, because toString() is called on it directly.
        return "ScannedDevicesLogItem{" +
                "_timeGenerated=" + _timeGenerated.toString() +
                ", _devicesFound=" + _scanResultDevices.toString() +
                '}';
    }

}
