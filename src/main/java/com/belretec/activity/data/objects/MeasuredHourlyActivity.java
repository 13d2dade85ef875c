/*
 * Holds one device's activity totals for a period that begins at a local start time and lasts a
 * given length, plus the firmware version reported with it. The nested Builder gathers these
 * fields and four dimension slots. Its build() passes the values and a global id, made from the
 * start time's identity string and the device id, to ActivityDataRecord. The principal date,
 * ending time and latest time are all derived from the start time, so a record built without one
 * returns null for each.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.data.filters.SynchronizationIdKey;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.Locale;
import java.util.TimeZone;

public class MeasuredHourlyActivity extends ActivityDataRecord implements DeviceIdKey, SynchronizationIdKey {

    private final String _deviceId;
    private final CanonicalTime _startTime;
    private final String _synchronizationId;
    private final boolean _periodComplete;
    /**
     * Length of the period, added to the start time as a millisecond offset by getEndingTime() and
     * getLatestTime(); it is 0 when never set.
     */
    private final long _periodLength;
    private final String _firmwareVersion;

    protected MeasuredHourlyActivity(Builder builder) {
        super(builder.getGlobalId(), builder.getValues());
        _deviceId = builder._deviceId;
        _startTime = builder._startTime;
        _synchronizationId = builder._synchronizationId;
        _periodComplete = builder._periodComplete;
        _periodLength = builder._periodLength;
        _firmwareVersion = builder._firmwareVersion;
    }

    @Override
    public String getDeviceId() {
        return _deviceId;
    }

    public CanonicalTime getStartTime() {
        return _startTime;
    }

    /**
     * For example, a 10:00 start with a length of 3,600,000 gives 11:00, the same value
     * getLatestTime() returns. Returns null without a start time.
     */
    public CanonicalTime getEndingTime() {
        return _startTime != null
                ? _startTime.addOffset(_periodLength)
                : null;
    }

    @Nullable
    @Override
    public CanonicalDate getPrincipleDate() {
        // The period is filed under the calendar date of its start time, so a period crossing
        // midnight belongs to the day it began.
        return null != _startTime ? _startTime.getDate() : null;
    }

    @Nullable
    @Override
    public CanonicalTime getEarliestTime() {
        return getStartTime();
    }

    @Nullable
    @Override
    public CanonicalTime getLatestTime() {
        return null != getStartTime()
                ? getStartTime().addOffset(getPeriodLength())
                : null;
    }

    @Override
    public SummaryPeriod getPeriod() {
        return SummaryPeriod.HOUR;
    }

    @Override
    public String getSynchronizationId() {
        return _synchronizationId;
    }

    public boolean getPeriodComplete() {
        return _periodComplete;
    }

    public long getPeriodLength() {
        return _periodLength;
    }

    public String getFirmwareVersion() {
        return _firmwareVersion;
    }

    @Override
    public String toString() {
        return "MeasuredHourlyActivity{" +
                "globalId='" + (null != getGlobalId() ? getGlobalId() : "[null]") + '\'' +
                "  _deviceId='" + _deviceId + '\'' +
                "  _synchronizationID='" + _synchronizationId + '\'' +
                ", _startTime='" + _startTime + '\'' +
                ", _periodComplete=" + _periodComplete +
                ", _periodLength=" + _periodLength +
                ", _firmwareVersion='" + _firmwareVersion + '\'' +
                super.toString() +
                '}';
    }

    /**
     * Equality covers the base record, device id, start time, sync id, length and completeness.
     * The firmware version is not compared, so two records that differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(null == o || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        MeasuredHourlyActivity that = (MeasuredHourlyActivity) o;

        if(null != _deviceId ? !_deviceId.equals(that._deviceId) : null != that._deviceId)
            return false;
        if(null != _startTime ? !_startTime.equals(that._startTime) : null != that._startTime)
            return false;
        if(null != _synchronizationId ? !_synchronizationId.equals(that._synchronizationId) :
                null != that._synchronizationId)
            return false;
        if(_periodLength != that._periodLength)
            return false;
        return _periodComplete == that._periodComplete;
    }

    /**
     * Hashes only the device id, sync id and start time. All three are compared in equals, so
     * equal records always share a hash.
     */
    @Override
    public int hashCode() {
        int result = null != _deviceId ? _deviceId.hashCode() : 0;
        result = 31 * result + (null != _synchronizationId ? _synchronizationId.hashCode() : 0);
        result = 31 * result + (null != _startTime ? _startTime.hashCode() : 0);
        return result;
    }

    /**
     * Mutable collector for an hourly record. Setters chain and nothing is validated; unset fields
     * stay null, false or 0 in the built record.
     */
    public static class Builder extends ActivityDataRecord.Builder<MeasuredHourlyActivity> {

        private String _deviceId;
        private CanonicalTime _startTime;
        private String _synchronizationId;
        private boolean _periodComplete;
        private long _periodLength;
        private String _firmwareVersion;

        /**
         * Allocates four dimension slots; unlike the daily builder, it has no option for a larger
         * array.
         */
        public Builder() {
            super(new double[4]);
        }

        /**
         * Seeds a builder from an existing record, including its firmware version and period
         * length, so a modified copy can be built.
         */
        public Builder(@NonNull MeasuredHourlyActivity objectToCopy) {
            super(objectToCopy.getValues());
            _deviceId = objectToCopy._deviceId;
            _startTime = objectToCopy._startTime;
            _synchronizationId = objectToCopy._synchronizationId;
            _periodComplete = objectToCopy._periodComplete;
            _periodLength = objectToCopy._periodLength;
            _firmwareVersion = objectToCopy._firmwareVersion;
        }

        @Override
        public MeasuredHourlyActivity build() {
            return new MeasuredHourlyActivity(this);
        }
        public Builder setDeviceId(String deviceId) {
            _deviceId = deviceId;
            return this;
        }
        public Builder setSynchronizationId(String id) {
            _synchronizationId = id;
            return this;
        }
        public Builder setStartTime(CanonicalTime startTime) {
            _startTime = startTime;
            return this;
        }
        public Builder setPeriodComplete(boolean complete) {
            _periodComplete = complete;
            return this;
        }
        public Builder setPeriodLength(long length) {
            _periodLength = length;
            return this;
        }
        public Builder setFirmwareVersion(String firmwareVersion) {
            _firmwareVersion = firmwareVersion;
            return this;
        }
        /**
         * For example, a start time whose identity string is T with device "TEST000001" gives
         * "T/TEST000001". Without both a device id and a start time the id is null.
         */
        public String getGlobalId() {
            return (null != _deviceId && null != _startTime)
                    ? _startTime.getApparentIdentityString() + "/" + _deviceId
                    : null;
        }
        /**
         * Overridden only to return this Builder type, so the hourly setters stay reachable in a
         * chain.
         */
        @Override
        public Builder setDimension(ActivityDimension dim, double value) {
            super.setDimension(dim, value);
            return this;
        }
    }

    /**
     * Builds a record starting at 10:00:00 today in the default time zone and locale. The period
     * length is not set, so it stays 0 and the ending time equals the start time.
     */
    public static MeasuredHourlyActivity createTestInstance() {
        return new MeasuredHourlyActivity.Builder()
                .setStartTime(CanonicalTime.createInstance(
                        CanonicalDate.fromToday(),
                        10,
                        0,
                        0,
                        TimeZone.getDefault(),
                        Locale.getDefault()))
                .setPeriodComplete(true)
                .setDeviceId("TEST000001")
                .setSynchronizationId("12345678")
                .setDimension(ActivityDimension.STEPS, 5432.0)
                .setDimension(ActivityDimension.DISTANCE, 3.2)
                .setDimension(ActivityDimension.ENERGY, 2545.0)
                .setDimension(ActivityDimension.SLEEP_TIME, 7.3)
                .setDimension(ActivityDimension.SLEEP_EFFICIENCY, 0.8)
                .setFirmwareVersion("M238-F10-A20-R30-C40")
                .build();
    }
}
