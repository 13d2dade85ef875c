/*
 * Snapshots the app state: a state label, Bluetooth, location and internet flags, heap figures in
 * the caller's units and a crash flag. It does not extend BaseLogItem, so it sets its own creation
 * time and type name for the LogItem contract.
 */
package com.belretec.activity.logging;

import com.belretec.activity.time.CanonicalTime;

public class AppActivityLog implements LogItem {

    /**
     * Public because LogAppState reads it to decide whether to rebuild its last record as a crash
     * record.
     */
    public boolean IsCrash;
    /**
     * Public so a crash record can reuse the state label of the previous record.
     */
    public String _state;
    private boolean _bluetoothStatus;
    private boolean _locationStatus;
    private boolean _internetStatus;

    /**
     * Meta data, set here once:
     **/
    private int _currentHeap;
    private int _maxHeap;
    private int _availableHeap;
    private CanonicalTime _timeGenerated;
    private String _typeName;

    public AppActivityLog(String state, boolean bluetoothStatus, boolean locationStatus, boolean internetStatus, int currentHeap, int maxHeap, boolean isCrash)
    {
        _state = state;
        _bluetoothStatus = bluetoothStatus;
        _locationStatus = locationStatus;
        _internetStatus = internetStatus;

        _currentHeap = currentHeap;
        _maxHeap = maxHeap;
        // Derived once at construction: max 256 and current 64 give 192; it never tracks later
        // heap changes.
        _availableHeap = _maxHeap - _currentHeap;
        _timeGenerated = CanonicalTime.createFromNow();
        // Runtime class name, so a subclass reports its own name.
        _typeName = getClass().getSimpleName();
        IsCrash = isCrash;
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
        return "AppActivityLog{" +
                "_state=" + _state +
                ", _bluetoothStatus=" + _bluetoothStatus +
                ", _locationStatus=" + _locationStatus +
                ", _internetStatus=" + _internetStatus +
                ", _currentHeap=" + _currentHeap +
                ", _maxHeap=" + _maxHeap +
                ", _availableHeap=" + _availableHeap +
                ", _timeGenerated=" + _timeGenerated +
                ", _isCrash=" + IsCrash +
                '}';
    }
}
