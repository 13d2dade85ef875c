/*
 * Records the activity values one device reported at one moment, together with the date they
 * belong to, an accumulation time, a synchronization id and the summary period. The global id
 * joins the snapshot time's identity string and the device id with a slash, and is null unless
 * both are set. The snapshot time serves as both the earliest and the latest time, and the
 * principle date prefers the source date over the snapshot time's date. Equality is inherited and
 * compares only the values.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.data.filters.SynchronizationIdKey;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

public class ActivitySnapshot extends ActivityDataRecord implements DeviceIdKey, SynchronizationIdKey {

    private static final String LOG_TAG = ActivitySnapshot.class.getSimpleName();

    private final String _deviceId;
    private final CanonicalTime _snapshotTime;
    private final CanonicalDate _sourceDate;
    private final long _accumulationTime;
    private final String _synchronizationId;
    private final SummaryPeriod _period;

    public @Override String getDeviceId() { return _deviceId; }

    public CanonicalTime getSnapshotTime() { return _snapshotTime; }

    public CanonicalDate getSourceDate() { return _sourceDate; }

    public long getAccumulationTime() { return _accumulationTime; }

    public @Override SummaryPeriod getPeriod() { return _period; }

    public @Override String getSynchronizationId() { return _synchronizationId; }

    /**
     * Falls back from the source date to the snapshot time's date, and to null when neither is
     * set.
     */
    public @Override @Nullable CanonicalDate getPrincipleDate() { return _sourceDate != null ? _sourceDate : _snapshotTime != null ? _snapshotTime.getDate() : null; }

    /**
     * A snapshot covers one instant, so the earliest and latest times are the same value.
     */
    public @Override @Nullable CanonicalTime getEarliestTime() { return getSnapshotTime(); }

    public @Override @Nullable CanonicalTime getLatestTime() { return getSnapshotTime(); }

    protected ActivitySnapshot(Builder builder) {
        // The global id comes from the builder and is null when the device id or snapshot time is
        // missing.
        super(builder.getGlobalId(), builder.getValues());

        _deviceId = builder._deviceId;
        _snapshotTime = builder._snapshotTime;
        _sourceDate = builder._sourceDate;
        _synchronizationId = builder._synchronizationId;
        _accumulationTime = builder._accumulationTime;
        _period = builder._period;
    }

    @Override
    public String toString() {
        return "ActivitySnapshot{" +
                "_globalId='" + getGlobalId() + '\'' +
                ", _deviceId='" + _deviceId + '\'' +
                ", _snapshotTime=" + _snapshotTime +
                ", _sourceDate=" + _sourceDate +
                ", _accumulationTime=" + _accumulationTime +
                ", _synchronizationId='" + _synchronizationId + '\'' +
                ", _period=" + _period +
                super.toString() +
                '}';
    }

    /**
     * Fields default to null, zero or a null period, and build does not check them, so a snapshot
     * may lack a device id or time.
     */
    public static class Builder extends ActivityDataRecord.Builder<ActivitySnapshot> {

        private String _deviceId;
        private CanonicalTime _snapshotTime;
        private CanonicalDate _sourceDate;
        private long _accumulationTime;
        private String _synchronizationId;
        private SummaryPeriod _period;

        public Builder() {
            // Holds four value slots; setDimension skips dimensions with higher ordinals, and the
            // record then reads them as 0.
            super(new double[4]);
        }

        public Builder(@NonNull ActivitySnapshot source) {

            // Copies every field from the source, so calling build with no changes gives a record
            // with the same values and fields.
            super(source.getValues());
            _deviceId = source._deviceId;
            _snapshotTime = source._snapshotTime;
            _sourceDate = source._sourceDate;
            _accumulationTime = source._accumulationTime;
            _synchronizationId = source._synchronizationId;
            _period = source._period;
        }

        public Builder setDeviceId(String deviceId) { _deviceId = deviceId; return this; }

        public Builder setSnapshotTime(CanonicalTime snapshotTime) { _snapshotTime = snapshotTime; return this; }

        public Builder setSourceDate(CanonicalDate sourceDate) { _sourceDate = sourceDate; return this;}

        public Builder setAccumulationTime(long accumulationTime) { _accumulationTime = accumulationTime; return this; }

        public Builder setSynchronizationId(String synchronizationId) { _synchronizationId = synchronizationId; return this; }

        public Builder setPeriod(SummaryPeriod periodType) { _period = periodType; return this; }

        public String getGlobalId() {
            // With identity string "A" and device id "d1" the id is "A/d1".
            return _deviceId != null  &&  _snapshotTime != null ? _snapshotTime.getApparentIdentityString() + '/' + _deviceId : null;
        }

        public ActivitySnapshot build() {
            return new ActivitySnapshot(this);
        }
    }
}
