/*
 * Holds one device's activity totals for a single calendar day, built through the nested Builder.
 * The Builder collects the device id, date, local start time, sync id and completeness flag, then
 * hands its dimension values and a derived global id to ActivityDataRecord. The global id comes
 * from the date and device id, so both must be set before build() for the record to carry one. The
 * record's time window runs from the start time to a fixed 24 hours later, and equality covers the
 * base record plus every field declared here.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.data.filters.SynchronizationIdKey;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A 24-hour summary of daily activity.
 */
public class MeasuredDailyActivity extends ActivityDataRecord implements DeviceIdKey, SynchronizationIdKey {

    private final String _watchDeviceID; // The unique identifier for the device from which this was measured
    private final CanonicalDate _activityDate; // The calendar date when this activity was measured (per device's time config)
    private final CanonicalTime _startTime; // The device-local time when the 'activity date' started
    private final String _synchronizationId; // A key which associates this with a single sync operation
    private final boolean _periodComplete; // Whether this covers an entire 24-hour period, or partial if false

    /**
     * The builder's getGlobalId() is evaluated once, here, so later changes to the builder cannot
     * alter this record's id.
     */
    protected MeasuredDailyActivity(Builder builder) {
        super(builder.getGlobalId(), builder.getValues());
        _watchDeviceID = builder._watchDeviceID;
        _activityDate = builder._activityDate;
        _startTime = builder._startTime;
        _synchronizationId = builder._synchronizationId;
        _periodComplete = builder._periodComplete;
    }

    @Override
    public String getDeviceId() {
        return _watchDeviceID;
    }

    public CanonicalDate getActivityDate() {
        return _activityDate;
    }

    public CanonicalTime getStartTime() {
        return _startTime;
    }

    @Override
    public SummaryPeriod getPeriod() {
        return SummaryPeriod.DAY;
    }

    /**
     * The principal date is the stored activity date, not one derived from the start time, so it
     * follows the device's own calendar day.
     */
    @Override
    public CanonicalDate getPrincipleDate() {
        return getActivityDate();
    }

    @Nullable
    @Override
    public CanonicalTime getEarliestTime() {
        return getStartTime();
    }

    /**
     * Ends exactly DAY_IN_MILLIS (86,400,000 ms) after the start time; for example, a start at
     * 00:00:00 gives a time 86,400,000 ms later. Returns null when no start time was set, matching
     * getEarliestTime().
     */
    @Nullable
    @Override
    public CanonicalTime getLatestTime() {
        return null != getStartTime()
                ? getStartTime().addOffset(DateUtils.DAY_IN_MILLIS)
                : null;
    }

    @Override
    public String getSynchronizationId() {
        return _synchronizationId;
    }

    public boolean getPeriodComplete() {
        return _periodComplete;
    }

    @Override
    public String toString() {
        return "MeasuredDailyActivity{" +
                "_watchDeviceID='" + _watchDeviceID + '\'' +
                ", _activityDate=" + _activityDate +
                ", _startTime=" + _startTime +
                ", globalId='" + (null != getGlobalId() ? getGlobalId() : "[null]") + '\'' +
                ", _periodComplete='" + _periodComplete + '\'' +
                super.toString() +
                '}';
    }

    /**
     * Two records are equal only if the base record matches and every field here matches, with two
     * nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(null == o || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        MeasuredDailyActivity that = (MeasuredDailyActivity) o;

        if(null != _watchDeviceID ? !_watchDeviceID.equals(that._watchDeviceID) : null != that._watchDeviceID)
            return false;
        if(null != _activityDate ? !_activityDate.equals(that._activityDate) : null != that._activityDate)
            return false;
        if(null != _startTime ? !_startTime.equals(that._startTime) : null != that._startTime)
            return false;
        if(null != _synchronizationId ? !_synchronizationId.equals(that._synchronizationId) :
                null != that._synchronizationId)
            return false;
        return _periodComplete == that._periodComplete;
    }

    /**
     * Hashes only the device id, sync id and date. Since equals also compares these, equal records
     * always hash alike; the start time and completeness flag simply do not spread the hash.
     */
    @Override
    public int hashCode() {
        int result = null != _watchDeviceID ? _watchDeviceID.hashCode() : 0;
        result = 31 * result + (null != _synchronizationId ? _synchronizationId.hashCode() : 0);
        result = 31 * result + (null != _activityDate ? _activityDate.hashCode() : 0);
        return result;
    }

    /**
     * Mutable collector for a daily record. Setters return the builder for chaining and nothing is
     * validated, so any field left unset stays null or false in the built record.
     */
    public static class Builder extends ActivityDataRecord.Builder<MeasuredDailyActivity> {

        private String _watchDeviceID;
        private CanonicalDate _activityDate;
        private CanonicalTime _startTime;
        private String _synchronizationId;
        private boolean _periodComplete;

        public Builder(boolean bWithSleep) {
            // Without sleep, only the first four dimensions are stored
            super(new double[bWithSleep ? ActivityDimension.NUM_VALUES : 4]);
        }

        /**
         * Defaults to the full dimension array, so sleep dimensions have slots.
         */
        public Builder() {
            this(true);
        }

        /**
         * Seeds a builder from an existing record so selected fields can be changed before
         * building a new one; the dimension values come from the record's getValues().
         */
        public Builder(@NonNull MeasuredDailyActivity objectToCopy) {
            super(objectToCopy.getValues());
            _watchDeviceID = objectToCopy._watchDeviceID;
            _activityDate = objectToCopy._activityDate;
            _startTime = objectToCopy._startTime;
            _synchronizationId = objectToCopy._synchronizationId;
            _periodComplete = objectToCopy._periodComplete;
        }

        @Override
        public MeasuredDailyActivity build() {
            return new MeasuredDailyActivity(this);
        }
        public Builder setWatchDeviceID(String watchDeviceID) {
            _watchDeviceID = watchDeviceID;
            return this;
        }
        public Builder setSynchronizationId(String id) {
            _synchronizationId = id;
            return this;
        }
        public Builder setActivityDate(CanonicalDate activityDate) {
            _activityDate = activityDate;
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
        /**
         * For example, a date encoded as E with device "TEST000001" gives "E/TEST000001". If
         * either piece is missing the result is null, and the built record then has no global id.
         */
        public String getGlobalId() {
            return (null != _watchDeviceID && null != _activityDate)
                    ? _activityDate.toEncodedString() + "/" + _watchDeviceID
                    : null;
        }
        /**
         * Overridden only to narrow the return type, so chained calls keep this Builder's own
         * setters available.
         */
        @Override
        public Builder setDimension(ActivityDimension dim, double value) {
            super.setDimension(dim, value);
            return this;
        }
    }

    /**
     * Builds a complete record for today starting at 00:00:00 in the default time zone and locale.
     * It uses the no-argument builder so that the two sleep dimensions have slots.
     */
    public static MeasuredDailyActivity createTestInstance() {
        CanonicalDate today = CanonicalDate.fromToday();
        return new MeasuredDailyActivity.Builder()
                .setActivityDate(today)
                .setStartTime(CanonicalTime.createInstance(
                        today,
                        0,
                        0,
                        0,
                        TimeZone.getDefault(),
                        Locale.getDefault()))
                .setPeriodComplete(true)
                .setWatchDeviceID("TEST000001")
                .setSynchronizationId("12345678")
                .setDimension(ActivityDimension.STEPS, 5432.0)
                .setDimension(ActivityDimension.DISTANCE, 3.2)
                .setDimension(ActivityDimension.ENERGY, 2545.0)
                .setDimension(ActivityDimension.SLEEP_TIME, 7.3)
                .setDimension(ActivityDimension.SLEEP_EFFICIENCY, 0.8)
                .build();
    }
}
