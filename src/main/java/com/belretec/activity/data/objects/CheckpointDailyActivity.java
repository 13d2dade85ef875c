/*
 * Immutable record of one day's accumulated activity taken at a checkpoint, identified by watch
 * device ID, activity date and clock-synchronization ID. Instances are made only through the
 * nested Builder. The Builder's getGlobalId derives the record's global id from the activity date
 * and device ID. The Builder can start empty, from another checkpoint, or from a
 * MeasuredDailyActivity. The day window runs from the start time to one day later, and equality
 * and hashing use the identifying fields so that equal records always hash alike.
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
 * Daily activity accumulation recorded at a "checkpoint": a marker in time that starts/ends
 * accumulation.
 *
 * There are two checkpoint types (see {@link Reason}):
 *     1) a reset.
 *     2) a general marker.
 */
public class CheckpointDailyActivity extends ActivityDataRecord
        implements DeviceIdKey, SynchronizationIdKey {
    /**
     * Watch identifier. It is half of the global id and feeds equals and hashCode.
     */
    private final String _watchDeviceID;
    private final CanonicalDate _activityDate;
    /**
     * Time at which the accumulation of activity started.
     */
    private final CanonicalTime _startTime;


    /**
     * The time at which the checkpoint occurred.
     */
    private final CanonicalTime _checkpointTime;

    /**
     * Identifies the synchronization of watch and phone clocks this record was taken under.
     */
    private final String _synchronizationId;

    /**
     * The reason this checkpoint was generated.
     */
    private final Reason _reason;

    /**
     * Distinguishes a checkpoint that resets accumulation from one that only marks a point in
     * time. The reason is stored and returned but plays no part in equals or hashCode.
     */
    public enum Reason {
        RESET,

        MARKER,
    }

    private CheckpointDailyActivity(Builder builder) {
        // The global id is read from the builder at construction, so it is null unless both the
        // device ID and the activity date were set before build().
        super(builder.getGlobalId(), builder.getValues());
        this._watchDeviceID = builder._watchDeviceID;
        this._activityDate = builder._activityDate;
        this._startTime = builder._startTime;
        this._synchronizationId = builder._synchronizationId;
        this._checkpointTime = builder._checkpointTime;
        this._reason = builder._reason;
    }

    @Override
    public String getDeviceId() { return _watchDeviceID; }

    public CanonicalDate getActivityDate() { return _activityDate; }
    public CanonicalTime getStartTime() { return _startTime; }

    @Override
    public SummaryPeriod getPeriod() { return SummaryPeriod.DAY; }

    @Override
    public CanonicalDate getPrincipleDate() { return getActivityDate(); }

    @Nullable @Override
    public CanonicalTime getEarliestTime() { return getStartTime(); }
    @Nullable @Override
    public CanonicalTime getLatestTime() { return getStartTime() != null ? getStartTime().addOffset(DateUtils.DAY_IN_MILLIS) : null; }


    @Override
    public String getSynchronizationId() { return _synchronizationId; }

    public CanonicalTime getCheckpointTime() { return _checkpointTime; }
    public Reason getReason() { return _reason; }


    @Override
    public String toString() {
        return "CheckpointDailyActivity{" +
                "_watchDeviceID='" + _watchDeviceID + '\'' +
                ", _activityDate=" + _activityDate +
                ", _startTime=" + _startTime +
                ", _checkpointTime=" + _checkpointTime +
                ", _reason=" + _reason +
                ", globalId='" + (getGlobalId() != null ? getGlobalId() : "[null]") + '\'' +
                super.toString() +
                '}';
    }

    /**
     * Whether analogous fields are equal.
     * @return true if they are, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        // Checks the superclass state first, then device ID, activity date, start time,
        // synchronization ID and checkpoint time. Each field treats null as equal only to null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CheckpointDailyActivity that = (CheckpointDailyActivity) o;

        if (_watchDeviceID != null ? !_watchDeviceID.equals(that._watchDeviceID) : that._watchDeviceID != null)
            return false;
        if (_activityDate != null ? !_activityDate.equals(that._activityDate) : that._activityDate != null)
            return false;
        if (_startTime != null ? !_startTime.equals(that._startTime) : that._startTime != null)
            return false;
        if (_synchronizationId != null ? !_synchronizationId.equals(that._synchronizationId) : that._synchronizationId != null)
            return false;
        return !(_checkpointTime != null ? !_checkpointTime.equals(that._checkpointTime) : that._checkpointTime != null);

    }

    @Override
    public int hashCode() {
        // Combines only device ID, synchronization ID and activity date. All three are compared in
        // equals, so any two equal records still produce the same hash. The 31-multiplier chaining
        // keeps the field order significant.
        int result = _watchDeviceID != null ? _watchDeviceID.hashCode() : 0;
        result = 31 * result + (_synchronizationId != null ? _synchronizationId.hashCode() : 0);
        result = 31 * result + (_activityDate != null ? _activityDate.hashCode() : 0);
        return result;
    }

    public static class Builder extends ActivityDataRecord.Builder<CheckpointDailyActivity> {
        private String _watchDeviceID;
        private CanonicalDate _activityDate;
        private CanonicalTime _startTime;
        private String _synchronizationId;
        private CanonicalTime _checkpointTime;
        private CheckpointDailyActivity.Reason _reason;

        /**
         * Create, optionally including the sleep dimensions.
         * @param bIncludeAllDimensions
         */
        public Builder(boolean bIncludeAllDimensions) {
            // With all dimensions the value array has ActivityDimension.NUM_VALUES slots.
            // Otherwise it has only 4, so setting a dimension outside that range depends on the
            // superclass handling a short array.
            super(new double[bIncludeAllDimensions ? ActivityDimension.NUM_VALUES : 4]);
        }

        public Builder() {
            // Defaults to the full-size value array.
            this(true);
        }

        /**
         * Create a copy.
         * @param objectToCopy
         */
        public Builder(@NonNull CheckpointDailyActivity objectToCopy) {
            // Takes the values and every own field from the source checkpoint. The global id is
            // not copied; it is derived again from the copied date and device ID when build()
            // runs.
            super(objectToCopy.getValues());
            this._watchDeviceID = objectToCopy._watchDeviceID;
            this._activityDate = objectToCopy._activityDate;
            this._startTime = objectToCopy._startTime;
            this._synchronizationId = objectToCopy._synchronizationId;
            this._checkpointTime = objectToCopy._checkpointTime;
            this._reason = objectToCopy._reason;
        }

        /**
         * Create a copy.
         * @param objectToCopy
         */
        public Builder(@NonNull MeasuredDailyActivity objectToCopy) {
            // Copies the identifying fields and values from a measured record. Checkpoint time and
            // reason stay null until their setters are called.
            super(objectToCopy.getValues());
            this._watchDeviceID = objectToCopy.getDeviceId();
            this._activityDate = objectToCopy.getActivityDate();
            this._startTime = objectToCopy.getStartTime();
            this._synchronizationId = objectToCopy.getSynchronizationId();
        }


        @Override
        public CheckpointDailyActivity build() {
            // Passes this builder to the private constructor, which pulls the fields and the
            // derived global id from it.
            return new CheckpointDailyActivity(this);
        }

        public CheckpointDailyActivity.Builder setWatchDeviceID(String watchDeviceID) {
            _watchDeviceID = watchDeviceID;
            return this;
        }

        public CheckpointDailyActivity.Builder setSynchronizationId(String synchronizationId) {
            _synchronizationId = synchronizationId;
            return this;
        }

        public CheckpointDailyActivity.Builder setActivityDate(CanonicalDate activityDate) {
            _activityDate = activityDate;
            return this;
        }

        public CheckpointDailyActivity.Builder setStartTime(CanonicalTime startTime) {
            _startTime = startTime;
            return this;
        }

        public CheckpointDailyActivity.Builder setCheckpointTime(CanonicalTime checkpointTime) {
            _checkpointTime = checkpointTime;
            return this;
        }

        public CheckpointDailyActivity.Builder setReason(CheckpointDailyActivity.Reason reason) {
            _reason = reason;
            return this;
        }

        public String getGlobalId() {
            // Returns null unless both parts are set. Otherwise it returns the date's encoded
            // string, a slash, then the device ID, e.g. "<encoded date>/TEST000001".
            return (_watchDeviceID != null && _activityDate != null) ?
                    _activityDate.toEncodedString() + "/" + _watchDeviceID : null;
        }

        /**
         * For convenience.
         */
        @Override
        public CheckpointDailyActivity.Builder setDimension(ActivityDimension dim, double value) {
            // Re-declared with the narrower return type so that chained calls keep access to the
            // checkpoint-specific setters.
            super.setDimension(dim, value);
            return this;
        }

    }

    /**
     * Builds a sample RESET checkpoint for today. Its start time is local midnight in the default
     * time zone and locale, and its checkpoint time is the current moment. It uses the default
     * all-dimensions builder, so the sleep dimensions set below have room in the value array.
     */
    public static CheckpointDailyActivity createTestInstance() {
        CanonicalDate date = CanonicalDate.fromToday();
        return new Builder()
                .setActivityDate(date)
                .setStartTime(CanonicalTime.createInstance(date, 0, 0, 0, TimeZone.getDefault(), Locale.getDefault()))
                .setCheckpointTime(CanonicalTime.createFromNow())
                .setReason(Reason.RESET)
                .setWatchDeviceID("TEST000001")
                .setSynchronizationId("12345678")
                .setDimension(ActivityDimension.STEPS, 5432.)
                .setDimension(ActivityDimension.DISTANCE, 3.2)
                .setDimension(ActivityDimension.ENERGY, 2545.)
                .setDimension(ActivityDimension.SLEEP_TIME, 7.3)
                .setDimension(ActivityDimension.SLEEP_EFFICIENCY, 0.8)
                .build();
    }

}
