/*
 * Represents target values per activity dimension for one summary period, keyed by the date on
 * which they were last updated. Its builder must be given either an update time or a legacy
 * effective date, and the date of whichever is present becomes the goal id. Static helpers create
 * daily defaults from system parameters and rescale a goal set to another period or a date range
 * by the ratio of day counts. Rescaling copies the update time and last date, so the scaled goals
 * keep the same id. A null last date marks the goals as still active.
 */
package com.belretec.activity.data.objects;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityGoals extends ActivityDataRecord {

    private final CanonicalTime _timeUpdated;
    private final CanonicalDate _lastDate;
    private final SummaryPeriod _period;

    protected ActivityGoals(Builder builder) {
        super(builder.getGoalId(), builder.getValues());

        // Set local values from builder
        _lastDate = builder._lastDate;
        _period = builder._period;

        // Get the last modification time -- the time these values were set or updated for the last time
        if (builder._timeUpdated != null) {
            _timeUpdated = builder._timeUpdated;
        } else if (builder._legacyEffectiveDate != null) {
            // A legacy effective date becomes midnight of that date in the default time zone and
            // locale.
            _timeUpdated = CanonicalTime.createInstance(builder._legacyEffectiveDate.getYear(),
                    builder._legacyEffectiveDate.getMonth(),
                    builder._legacyEffectiveDate.getDayOfMonth(),
                    0,
                    0,
                    0,
                    TimeZone.getDefault(),
                    Locale.getDefault());
        } else {
            throw new IllegalArgumentException("Either time updated or effective date must be set in builder");
        }
    }

    public String getGoalId() { return getGlobalId(); }

    /**
     * Derived from the update time, so it is the same date that forms the goal id when the update
     * time was set.
     */
    public CanonicalDate getEffectiveDate() { return _timeUpdated.getDate(); }

    public CanonicalTime getTimeUpdated() { return _timeUpdated; }

    public CanonicalDate getLastDate() { return _lastDate; }

    @Override public SummaryPeriod getPeriod() { return _period; }

    /**
     * No last date means the goals have no end and are still in force.
     */
    public boolean isActive() { return _lastDate == null; }

    @Override
    public String toString() {
        return "ActivityGoals{" +
                "_timeUpdated=" + _timeUpdated +
                ", _lastDate=" + _lastDate +
                ", _period=" + _period +
                super.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {

        // Starts true and is cleared by any mismatch; the values are compared by the superclass,
        // then the update time, last date and period, each null-safe.
        boolean equal = true;

        if (this == o) equal = true;
        else if (o == null || getClass() != o.getClass() || !super.equals(o)) equal = false;
        else {
            ActivityGoals that = (ActivityGoals) o;

            if (_timeUpdated != null ? !_timeUpdated.equals(that._timeUpdated) : that._timeUpdated != null)
                equal =  false;
            if (_lastDate != null ? !_lastDate.equals(that._lastDate) : that._lastDate != null) equal = false;
            if (_period != that._period) equal = false;
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Values are left out of the hash; goals that are equal under equals share these three
        // fields, so the hash stays consistent with equals.
        int result = _timeUpdated != null ? _timeUpdated.hashCode() : 0;
        result = 31 * result + (_lastDate != null ? _lastDate.hashCode() : 0);
        result = 31 * result + (_period != null ? _period.hashCode() : 0);
        return result;
    }

    /**
     * Help with creation of daily default goals
     */
    public static ActivityGoals createDefaultInstance() {
        // Uses the parameters returned by ActivitySystemParameters.getTestInstance.
        return createDefaultInstance(ActivitySystemParameters.getTestInstance());
    }

    public static ActivityGoals createDefaultInstance(ActivitySystemParameters parameters) {

        Builder builder = new Builder()
                .setTimeUpdated(CanonicalTime.createFromNow())
                .setPeriod(SummaryPeriod.DAY);

        // Setup default daily target values for all activity dimensions
        for (ActivityDimension d : ActivityDimension.values()) {
            // Every dimension gets its default daily goal, with the second argument passed as 0.
            builder.setDimension(d, parameters.getDefaultDailyGoal(d, 0));
        }

        return builder.build();
    }

    /**
     * Extrapolate goals to represent an aggregation of days equal to the period
     */
    public static ActivityGoals extrapolateForPeriod(SummaryPeriod period, ActivityGoals goals) {

        if (goals != null) {

            ActivityGoals extrapolated;
            // When the periods already match, the same instance is returned and no copy is built.
            if (period.equals(goals.getPeriod())) {
                extrapolated = goals;       // The goals are already in the requested period
            } else {
                // Scale the period by the number of days represented by the period
                extrapolated = extrapolate(period.getDayScaler(), period, goals);
            }

            return extrapolated;

        } else {
            // Null goals yield the daily defaults extrapolated to the requested period.
            return extrapolateForPeriod(period, createDefaultInstance());
        }
    }

    /**
     * Extrapolate goals to represent an aggregation of days equal to the date range
     */
    public static ActivityGoals extrapolateForPeriod(DataRange range, ActivityGoals goals) {

        // Unlike the period overload, this one rejects null goals instead of falling back to the
        // defaults.
        if (goals == null) {
            throw new IllegalArgumentException("Goals cannot be null");
        }

        SummaryPeriod period = range.getComponentPeriod();
        // A component period with a day scaler of 0 is measured by the range itself, counting both
        // end dates: a range whose end is 10 days after its start gives 11.
        double n = period.getDayScaler() != 0 ? period.getDayScaler() : range.getEndingDate().getDaysFrom(range.getStartingDate()) + 1;
        return extrapolate(n, period, goals);
    }

    /**
     * Extrapolate goal values from the current period to the target period
     */
    private static ActivityGoals extrapolate(double periodLen, SummaryPeriod period, ActivityGoals goals) {

        // The source period's day scaler is the divisor below, so it must be non-zero.
        if (goals.getPeriod().getDayScaler() == 0) {
            throw new IllegalArgumentException("Initial goals and target must have defined day scalers");
        }

        // Example: goals for a period with day scaler 1 that hold 10000 steps, scaled to a length
        // of 7, give a factor of 7 and so 70000 steps.
        double factor = periodLen / goals.getPeriod().getDayScaler();

        Builder builder = new Builder();

        // Carrying the update time over keeps the goal id, which is built from its date, unchanged
        // in the result.
        builder
                .setTimeUpdated(goals.getTimeUpdated())
                .setLastDate(goals.getLastDate())
                .setPeriod(period);

        // Scale the target values for all activity dimensions
        for(ActivityDimension d : ActivityDimension.values()) {
            builder.setDimension(d, goals.getDimension(d) * factor);
        }

        return builder.build();
    }

    /**
     * Starts with a full-length value array and period DAY until they are set otherwise.
     */
    public static class Builder extends ActivityDataRecord.Builder<ActivityGoals> {

        private CanonicalTime _timeUpdated;
        private CanonicalDate _lastDate;
        private SummaryPeriod _period = SummaryPeriod.DAY;

        // Only used when no time updated is set
        private CanonicalDate _legacyEffectiveDate;

        public Builder() {
            super(new double[ActivityDimension.NUM_VALUES]);
        }

        public Builder(ActivityGoals goals) {

            // copyOf pads with zeros or truncates, so the array always has NUM_VALUES entries and
            // the builder gets its own array rather than the record's.
            super(Arrays.copyOf(goals.getValues(), ActivityDimension.NUM_VALUES));

            _timeUpdated = goals.getTimeUpdated();
            // The legacy date stays null because the update time is carried over and takes
            // precedence.
            _legacyEffectiveDate = null;
            _lastDate = goals.getLastDate();
            _period = goals.getPeriod();
        }

        @Override
        public ActivityGoals build() {
            return new ActivityGoals(this);
        }

        /**
         * Fallback date used to derive the time updated when none is set
         */
        public Builder setLegacyEffectiveDate(CanonicalDate date) { _legacyEffectiveDate = date; return this; }

        public Builder setLastDate(CanonicalDate lastDate) { _lastDate = lastDate; return this; }

        public Builder setTimeUpdated(CanonicalTime timeUpdated) { _timeUpdated = timeUpdated; return this; }

        public Builder setPeriod(SummaryPeriod period)  {  _period = period; return this; }

        /**
         * Called from the record's constructor before its fields are set, so build throws here
         * when neither the update time nor the legacy date is present.
         */
        public String getGoalId() {

            String goalId;

            // The update time wins over the legacy date when both are set.
            if (_timeUpdated != null) {
                 goalId = _timeUpdated.getDate().toEncodedString();
            } else if (_legacyEffectiveDate != null) {
                goalId = _legacyEffectiveDate.toEncodedString();
            } else {
                throw new IllegalArgumentException("Either timeUpdated or legacyEffectiveDate must be set");
            }

            return goalId;
        }
    }
}
