package com.belretec.activity.data.objects;

import com.belretec.activity.time.CanonicalTime;

/**
 * Represents a maintenance data object (firmware update, reset, etc)
 */
public class MaintenanceRecord extends ActivityDataObject {
    /**
     * Type-safe builder class for creating instances of the MaintenanceRecord class
     */
    public static class Builder {
        private CanonicalTime _eventTime;
        private String _watchId;
        private String _eventType;
        private String _initialFirmwareVersion;
        private String _finalFirmwareVersion;
        private String _status;
        /**
         * Voltage and elapsed time default to 0 when not set. The other fields default to null,
         * and no setter checks its value.
         */
        private double _batteryVoltage;
        private long _elapsedTime;

        /**
         * Builder constructor
         */
        public Builder() {}

        /**
         * @param time Event time stamp
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setEventTime(final CanonicalTime time) {
            _eventTime = time;
            return this;
        }

        /**
         * @param watchId Watch ID of the device the record describes
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setWatchId(final String watchId) {
            _watchId = watchId;
            return this;
        }

        /**
         * @param eventType Type of the occurrence
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setEventType(final String eventType) {
            // Accepts any string. The EVENT_TYPE_* constants below are the named values, but
            // nothing restricts the type to them.
            _eventType = eventType;
            return this;
        }

        /**
         * @param initialFirmwareVersion Firmware version prior to the occurrence
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setInitialFirmwareVersion(final String initialFirmwareVersion) {
            _initialFirmwareVersion = initialFirmwareVersion;
            return this;
        }

        /**
         * @param finalFirmwareVersion Firmware version following the occurrence
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setFinalFirmwareVersion(final String finalFirmwareVersion) {
            _finalFirmwareVersion = finalFirmwareVersion;
            return this;
        }

        /**
         * @param status Status string detailing whether the procedure was successful
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setStatus(final String status) {
            _status = status;
            return this;
        }

        /**
         * @param voltage Voltage of the battery at the time of the event, in volts
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setBatteryVoltage(final double voltage) {
            _batteryVoltage = voltage;
            return this;
        }

        /**
         * @param time Runtime of the event in milliseconds
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setElapsedTime(final long time) {
            _elapsedTime = time;
            return this;
        }

        /**
         * Every Builder must call this to construct an instance of the MaintenanceRecord
         *
         * @return instance of MaintenanceRecord configured through the Buidler
         */
        public MaintenanceRecord build() {
            return new MaintenanceRecord(this);
        }
    }

    /**
     * @return time of the event
     */
    public CanonicalTime getEventTime() {
        return _eventTime;
    }

    /**
     * @return the watch ID of the device associated with the record
     */
    public String getWatchId() {
        return _watchId;
    }

    /**
     * @return String describing the type of event
     */
    public String getEventType() {
        return _eventType;
    }

    /**
     * @return String describing the firmware version prior to the event
     */
    public String getInitialFirmwareVersion() {
        return _initialFirmwareVersion;
    }

    /**
     * @return String describing the firmware version after the event
     */
    public String getFinalFirmwareVersion() {
        return _finalFirmwareVersion;
    }

    /**
     * @return String describing the status of the event
     */
    public String getStatus() {
        return _status;
    }

    /**
     * @return battery voltage at the time of the event as a double
     */
    public double getBatteryVoltage() {
        return _batteryVoltage;
    }

    /**
     * @return event duration in milliseconds
     */
    public long getElapsedTime() {
        return _elapsedTime;
    }

    /**
     * Protected constructor for creating maintenance records. Use the Builder to create instances.
     *
     * @param builder Builder to obtain the values required to build the object
     */
    protected MaintenanceRecord(final Builder builder) {
        // The global ID is derived from the event time, so the event time must be set before
        // build() or this throws a NullPointerException.
        super(builder._eventTime.getGlobalIdentityString());
        _eventTime = builder._eventTime;
        _watchId = builder._watchId;
        _elapsedTime = builder._elapsedTime;
        _batteryVoltage = builder._batteryVoltage;
        _eventType = builder._eventType;
        _status = builder._status;
        _initialFirmwareVersion = builder._initialFirmwareVersion;
        _finalFirmwareVersion = builder._finalFirmwareVersion;
    }

    @Override
    public String toString() {
        return "MaintenanceRecord{" +
            "_eventTime=" + _eventTime +
            ", _watchId='" + _watchId + '\'' +
            ", _eventType='" + _eventType + '\'' +
            ", _initialFirmwareVersion='" + _initialFirmwareVersion + '\'' +
            ", _finalFirmwareVersion='" + _finalFirmwareVersion + '\'' +
            ", _status='" + _status + '\'' +
            ", _batteryVoltage=" + _batteryVoltage +
            ", _elapsedTime=" + _elapsedTime +
            '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        else {
            final MaintenanceRecord that = (MaintenanceRecord)o;
            // Double.compare is used instead of == so that NaN voltages compare equal and 0.0
            // differs from -0.0. This matches the doubleToLongBits value used in hashCode().
            return (Double.compare(that._batteryVoltage, _batteryVoltage) == 0)
                && (_elapsedTime == that._elapsedTime)
                && ((_eventTime != null) ? _eventTime.equals(that._eventTime) : that._eventTime == null)
                && ((_watchId != null) ? _watchId.equals(that._watchId) : that._watchId == null)
                && ((_eventType != null) ? _eventType.equals(that._eventType) : that._eventType == null)
                && ((_initialFirmwareVersion != null) ? _initialFirmwareVersion.equals(that._initialFirmwareVersion) : that._initialFirmwareVersion == null)
                && ((_finalFirmwareVersion != null) ? _finalFirmwareVersion.equals(that._finalFirmwareVersion) : that._finalFirmwareVersion == null)
                && ((_status != null) ? _status.equals(that._status) : that._status == null);
        }
    }

    @Override
    public int hashCode() {
        int result = (_eventTime != null) ? _eventTime.hashCode() : 0;
        result = 31 * result + ((_watchId != null) ? _watchId.hashCode() : 0);
        result = 31 * result + ((_eventType != null) ? _eventType.hashCode() : 0);
        result = 31 * result + ((_initialFirmwareVersion != null) ? _initialFirmwareVersion.hashCode() : 0);
        result = 31 * result + ((_finalFirmwareVersion != null) ? _finalFirmwareVersion.hashCode() : 0);
        result = 31 * result + ((_status != null) ? _status.hashCode() : 0);
        // Hashes the raw bits of the voltage, so every value that Double.compare treats as equal
        // hashes the same. For example, 2.73 entered twice gives identical bits.
        long temp = Double.doubleToLongBits(_batteryVoltage);
        result = 31 * result + (int)(temp ^ (temp >>> 32));
        result = 31 * result + (int)(_elapsedTime ^ (_elapsedTime >>> 32));
        return result;
    }

    /**
     * The firmware version is the same before and after the event. The elapsed time of 1000 ms is
     * one second.
     */
    public static MaintenanceRecord createTestInstance() {
        return new MaintenanceRecord.Builder()
            .setEventTime(CanonicalTime.createFromNow())
            .setElapsedTime(1000L)
            .setWatchId("TEST000001")
            .setBatteryVoltage(2.73)
            .setInitialFirmwareVersion("M000-A1-R3-C4-F5")
            .setFinalFirmwareVersion("M000-A1-R3-C4-F5")
            .setEventType("test")
            .setStatus("OK")
            .build();
    }

    /**
     * Event type strings that may be compared against getEventType(). Changing these values
     * changes what matching records are recognised.
     */
    public static final String EVENT_TYPE_FACTORY_RESET = "factory_reset";
    public static final String EVENT_TYPE_STANDARD_RESET = "standard_reset";
    public static final String EVENT_TYPE_EXTERNAL_FIRMWARE_CHANGE = "external_firmware_change";
    public static final String EVENT_TYPE_FIRMWARE_UPDATE = "firmware_update";

    private final CanonicalTime _eventTime;
    private final String _watchId;
    private final String _eventType;
    private final String _initialFirmwareVersion;
    private final String _finalFirmwareVersion;
    private final String _status;
    private final double _batteryVoltage;
    private final long _elapsedTime;
}
