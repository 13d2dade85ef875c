/*
 * A log entry for a protocol error. It stores the error message, the sequencer state, the engine
 * state, the current sequencer and the device name as plain strings. Its fields are final, so the
 * values are fixed at construction. It extends BaseLogItem.
 */
package com.belretec.activity.logging;

public class ProtocolErrorLogItem extends BaseLogItem {

    private final String _errorMessage;
    private final String _sequencerState;
    private final String _engineState;
    private final String _currentSequencer;
    private final String _deviceName;

    /**
     * Stores each argument as given, with no checks. A null value is kept and shows as null in
     * toString.
     */
    public ProtocolErrorLogItem(String errorMessage, String sequencerState, String engineState, String currentSequencer, String deviceName) {
        _errorMessage = errorMessage;
        _sequencerState = sequencerState;
        _engineState = engineState;
        _currentSequencer = currentSequencer;
        _deviceName = deviceName;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public String getSequencerState() {
        return _sequencerState;
    }

    public String getEngineState() {
        return _engineState;
    }

    public String getCurrentSequencer() {
        return _currentSequencer;
    }

    public String getDeviceName() {
        return _deviceName;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an empty string shows as '' and a null shows
        // as 'null'.
        return "ProtocolErrorLogItem{" +
                "_errorMessage='" + _errorMessage + '\'' +
                ", _sequencerState='" + _sequencerState + '\'' +
                ", _engineState='" + _engineState + '\'' +
                ", _currentSequencer='" + _currentSequencer + '\'' +
                ", _deviceName='" + _deviceName + '\'' +
                '}';
    }
}
