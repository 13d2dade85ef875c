/*
 * Holds the totals of each activity dimension over one summary period, along with counts of
 * accumulated days, records and sleep days and a separate record of the period's goal values. The
 * period is a single day, a calendar span worked out by CanonicalDateHelper, or the whole of a
 * DataRange. Builder.build checks that a period and starting date are set and creates the summary,
 * whose global id is the period name, a slash and the encoded starting date. Accumulator is a
 * Builder that owns the period bounds: reset or resetToNextPeriod sets them and clears the
 * counters, accumulate adds daily measurements in non-decreasing date order, and build creates a
 * summary from the current totals.
 */
package com.belretec.activity.data.objects;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.CanonicalDateHelper;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Objects for representing summaries of activity data over a period
 */
public class ActivitySummary extends ActivityDataRecord
  {
    final private SummaryPeriod _period;
    final private CanonicalDate _startingDate;
    final private CanonicalDate _endingDate;
    /**
     * Date of the most recent accepted measurement; null when nothing has been accumulated.
     */
    final private CanonicalDate _lastAccumulatedDate;
    /**
     * Goal values for the period, held as a separate PeriodGoals record with the same global id
     * and period as this summary.
     */
    final private ActivityDataRecord _periodGoals;
    /**
     * Count of distinct dates accumulated, whereas _numAccumulatedActivityRecords counts every
     * accepted measurement, including several on one date.
     */
    final private int _numAccumulatedDays;
    /**
     * Dates whose first accepted measurement had a positive sleep time; used as the divisor for
     * the sleep-time average.
     */
    final private int _numSleepDays;
    final private int _numAccumulatedActivityRecords;
    final private int _numSleepMonth;
    final private int _numSleepYear;
    /**
     * Dates counted as sleep days, in the order they were added; null when no sleep day was
     * counted.
     */
    private List<CanonicalDate> _validSleepEvtsDateList;

    @Override
    public @NonNull SummaryPeriod getPeriod()
      {
        return _period;
      }

    public @NonNull CanonicalDate getStartingDate()
      {
        return _startingDate;
      }

    public @Nullable CanonicalDate getEndingDate()
      {
        return _endingDate;
      }

    @Override
    public @Nullable CanonicalTime getEarliestTime()
      {
        // Local midnight at the start of the starting date, using the device's default time zone
        // and locale.
        return CanonicalTime.createInstance(getStartingDate(), 0, 0, 0, TimeZone.getDefault(),
          Locale.getDefault());
      }

    @Override
    public @Nullable CanonicalTime getLatestTime()
      {
        // Exclusive end of the summary: midnight at the start of the day after the ending date. A
        // summary ending on day D therefore ends at D+1 00:00. Returns null when there is no
        // ending date.
        return getEndingDate() != null ? CanonicalTime.createInstance(getEndingDate().getNext(), 0,
          0, 0, TimeZone.getDefault(), Locale.getDefault()) : null;
      }

    @Nullable
    public CanonicalDate getLastAccumulatedDate()
      {
        return _lastAccumulatedDate;
      }

    public ActivityDataRecord getPeriodGoals()
      {
        return _periodGoals;
      }

    public int getNumAccumulatedDays()
      {
        return _numAccumulatedDays;
      }

    public int getNumAccumulatedActivityRecords()
      {
        return _numAccumulatedActivityRecords;
      }

    /**
     * Divides the period total by a day count. Sleep time uses the sleep-day count, and every
     * other dimension uses the accumulated-day count. Example: 30000 steps over 5 accumulated days
     * gives 6000, and 1200 of sleep time over 3 sleep days gives 400 even if 5 days were
     * accumulated. Returns 0 when no days were accumulated, or, for sleep, when no sleep day was
     * counted.
     */
    public double getDimensionDailyAverage(ActivityDimension dim)
      {
        double dailyAverage;
        if (_numAccumulatedDays == 0)
          dailyAverage = 0;
        else
          {
            int divisor;
            if (dim.equals(ActivityDimension.SLEEP_TIME))
              divisor = _numSleepDays;
            else
              divisor = _numAccumulatedDays;
            if (divisor == 0)
              dailyAverage = 0;
            else
              dailyAverage = getDimension(dim) / (float) divisor;
          }
        return dailyAverage;
      }

    public int getSleepDays()
      {
        return _numSleepDays;
      }

    public int getSleepMonth()
      {
        return _numSleepMonth + 1;
      }

    public int getSleepYear()
      {
        return _numSleepYear + 1;
      }

    /**
     * Returns the same list object the builder held, or null when no sleep day was counted.
     */
    public List<CanonicalDate> getValidSleepEvtsDateList()
      {
        return _validSleepEvtsDateList;
      }

    // constructor

    protected ActivitySummary(Builder builder)
      {
        // The global id and dimension totals go to the base record, and the goal values become a
        // separate PeriodGoals record.
        super(builder.getGlobalId(), builder.getValues());
        _period = builder._period;
        _startingDate = builder._startingDate;
        _numSleepMonth = builder._numSleepMonth;
        _numSleepYear = builder._numSleepYear;

        _endingDate = builder._endingDate;
        _lastAccumulatedDate = builder._lastAccumulatedDate;
        _numAccumulatedDays = builder._numAccumulatedDays;
        _numSleepDays = builder._numSleepDays;
        _numAccumulatedActivityRecords = builder._numAccumulatedActivityRecords;
        _validSleepEvtsDateList = builder._validSleepEvtsDateList;
        _periodGoals = new PeriodGoals(builder.getGlobalId(), builder._periodGoalValues,
          builder._period);
      }

    @Override
    public String toString()
      {
        StringBuilder sb = new StringBuilder();
        sb.append("ActivitySummary{_period=").append(_period);
        sb.append(", _startingDate=").append(_startingDate);
        sb.append(", _endingDate=").append(_endingDate);
        sb.append(", _numAccumulatedDays=").append(_numAccumulatedDays);
        sb.append(", _numSleepDays=").append(_numSleepDays);
        sb.append(", globalId='").append(getGlobalId() != null ? getGlobalId() : "[null]")
          .append(", ").append(super.toString());
        sb.append('}');
        return sb.toString();
      }

    @Override
    public boolean equals(Object o)
      {
        // Equal only for the same concrete class with equal base-record contents and matching
        // period, starting date, ending date, accumulated days and sleep days. Record count, last
        // accumulated date, goals and the sleep date list are not compared. A null ending date
        // matches only another null.
        boolean result = false;
        if (this == o)
          result = true;
        else if (o != null && getClass() == o.getClass() && super.equals(o))
          {

            ActivitySummary that = (ActivitySummary) o;
            if (_numAccumulatedDays == that._numAccumulatedDays &&
                _numSleepDays == that._numSleepDays && _period == that._period &&
                _startingDate.equals(that._startingDate))
              {
                if (_endingDate != null)
                  result = _endingDate.equals(that._endingDate);
                else
                  result = (that._endingDate == null);
              }
          }
        return result;
      }

    @Override
    public int hashCode()
      {
        // Combines the same fields that equals compares at this level, so equal summaries hash
        // alike.
        int result = _period.hashCode();
        result = 31 * result + _startingDate.hashCode();
        result = 31 * result + (_endingDate != null ? _endingDate.hashCode() : 0);
        result = 31 * result + _numAccumulatedDays;
        result = 31 * result + _numSleepDays;
        return result;
      }

    /**
     * Class for builder pattern to construct Activity Summary implementation objects
     */
    public static class Builder extends ActivityDataRecord.Builder<ActivitySummary>
      {
        SummaryPeriod _period;
        CanonicalDate _startingDate;
        CanonicalDate _endingDate;
        CanonicalDate _lastAccumulatedDate;
        int _numAccumulatedDays;
        int _numAccumulatedActivityRecords;
        int _numSleepDays;
        int _numSleepMonth;
        int _numSleepYear;

        /**
         * Goal values indexed by ActivityDimension ordinal, one slot per dimension, each zero
         * until set.
         */
        double[] _periodGoalValues =
                new double[ActivityDimension.values().length];
        List<CanonicalDate> _validSleepEvtsDateList;

        public Builder()
          {
            // Starts with a zeroed totals array holding NUM_VALUES slots.
            super(new double[ActivityDimension.NUM_VALUES]);
          }

        public Builder setPeriod(SummaryPeriod period)
          {
            _period = period;
            return this;
          }

        public Builder setStartingDate(CanonicalDate startingDate)
          {
            _startingDate = startingDate;
            return this;
          }

        public Builder setEndingDate(CanonicalDate endingDate)
          {
            _endingDate = endingDate;
            return this;
          }

        public Builder setLastAccumulatedDate(CanonicalDate accumulatedDate)
          {
            _lastAccumulatedDate = accumulatedDate;
            return this;
          }

        public Builder setNumAccumulatedDays(int numAccumulatedDays)
          {
            _numAccumulatedDays = numAccumulatedDays;
            return this;
          }

        public Builder setNumAccumulatedActivityRecords(int numAccumulatedActivityRecords)
          {
            _numAccumulatedActivityRecords = numAccumulatedActivityRecords;
            return this;
          }

        public Builder setGoalDimension(ActivityDimension dim, double value)
          {
            _periodGoalValues[dim.ordinal()] = value;
            return this;
          }

        public Builder setGoals(ActivityGoals goals)
          {
            // Overwrites every goal slot from goals, replacing any earlier setGoalDimension
            // values.
            for (ActivityDimension d : ActivityDimension.values())
              _periodGoalValues[d.ordinal()] = goals.getDimension(d);
            return this;
          }


        @Nullable
        public String getGlobalId()
          {
            // Example: a DAY period gives "DAY/" followed by the starting date's encoded string.
            // The result is null until both period and starting date are set.
            return _period != null && _startingDate != null ?
              _period.name() + "/" + _startingDate.toEncodedString() : null;
          }


        @Override
        public ActivitySummary build()
          {
            // Only the period and starting date are required. The ending date may stay null, which
            // leaves getLatestTime null.
            if (_period == null)
              throw new IllegalArgumentException("Period must not be null");
            if (_startingDate == null)
              throw new IllegalArgumentException("Starting date must not be null");
            return new ActivitySummary(this);
          }

      }

    /**
     * Inner record for the goal values that reports the owning summary's period.
     */
    protected class PeriodGoals extends ActivityDataRecord
      {
        final private SummaryPeriod _period;

        protected PeriodGoals(String globalId, double[] values, SummaryPeriod period)
          {
            super(globalId, values);
            _period = period;
          }

        @Override
        public @NonNull SummaryPeriod getPeriod()
          {
            return _period;
          }
      }


    /**
     * Builder whose period and bounds are set only by the constructor, reset and
     * resetToNextPeriod. Measurements are then added through accumulate.
     */
    public static class Accumulator extends Builder
      {
        private final static String LOG_TAG = Accumulator.class.getSimpleName();
        /**
         * Supplies the bounds when the period is LIFETIME.
         */
        final private DataRange _wholeRange;
        /**
         * Computes the first and last day of a calendar period around a given date.
         */
        final private CanonicalDateHelper _dateHelper;
        private UserActivityProfile _userActivityProfile;

        public Accumulator(UserActivityProfile userProfile, DataRange range, CanonicalDate startDate,
                           Context c)
          {
            _wholeRange = range;
            _userActivityProfile = userProfile;
            _period = range.getComponentPeriod();
            _dateHelper = CanonicalDateHelper.getInstance(c);
            // Must run here, because isInPeriod, isBeforePeriod and accumulate all compare against
            // the bounds that reset sets.
            reset(startDate);
          }

        @Override
        public Builder setStartingDate(CanonicalDate startingDate)
          {
            // The bounds change only through reset and resetToNextPeriod, which also clear the
            // counters, so this setter always throws.
            throw new IllegalStateException("set not allowed when accumulating");
          }

        @Override
        public Builder setEndingDate(CanonicalDate endingDate)
          {
            throw new IllegalStateException("set not allowed when accumulating");
          }

        @Override
        public Builder setPeriod(SummaryPeriod period)
          {
            throw new IllegalStateException("set not allowed when accumulating");
          }


        public boolean isInPeriod(CanonicalDate date)
          {
            if (_startingDate == null)
              throw new IllegalStateException(
                "Accumulator has not been initialized, must call reset before using");
            // Inclusive at both ends: a date equal to the start or end counts as inside the
            // period.
            return _startingDate.compareTo(date) <= 0 && _endingDate.compareTo(date) >= 0;
          }

        public boolean isBeforePeriod(CanonicalDate date)
          {
            if (_startingDate == null)
              throw new IllegalStateException(
                "Accumulator has not been initialized, must call reset before using");
            // True only when the date is strictly earlier than the period start.
            return _startingDate.compareTo(date) > 0;
          }

        /*
            Internal to this Accumulator, the accumulated values are always stored as floating
            point numbers; integer dimensions are rounded before being added.
         */

        public boolean accumulate(MeasuredDailyActivity measurement)
          {
            // Returns true when the measurement was added to the totals, and false when it was
            // outside the period or out of order.
            boolean accumulated = false;
            if (_startingDate.compareTo(measurement.getActivityDate()) <= 0 && _endingDate
              .compareTo(measurement.getActivityDate()) >= 0)
              {
                // Measurements must arrive in non-decreasing date order. One dated before the last
                // accepted date is dropped.
                if (_lastAccumulatedDate == null ||
                        _lastAccumulatedDate.compareTo(measurement.getActivityDate()) <= 0)
                  {
                    // Every accepted measurement counts as a record, but only the first one for
                    // each date counts as a day. Two measurements on day D give 2 records and 1
                    // day.
                    _numAccumulatedActivityRecords++;
                    if (_lastAccumulatedDate == null ||
                      !_lastAccumulatedDate.equals(measurement.getActivityDate()))
                      {
                        _lastAccumulatedDate = measurement.getActivityDate();
                        _numAccumulatedDays++;
                        // Only the first measurement of a date decides the sleep day. Later
                        // measurements on the same date still add their sleep time to the total
                        // but never add a sleep day.
                        if (measurement.getValues()[ActivityDimension.SLEEP_TIME.ordinal()] > 0)
                          {
                            _numSleepDays++;
                            if (_validSleepEvtsDateList == null)
                              _validSleepEvtsDateList = new ArrayList<>();
                            _validSleepEvtsDateList.add(measurement.getActivityDate());
                          }
                      }
                    for (ActivityDimension dim : ActivityDimension.values())
                      {

                        // Example: an integer dimension with values 2.5 and 2.5 adds 3 + 3 = 6,
                        // not 5.
                        if (dim.isInteger())
                          _values[dim.ordinal()] += Math.round(measurement.getDimension(dim));
                        else
                          _values[dim.ordinal()] += measurement.getDimension(dim);
                      }
                    accumulated = true;
                  }
              }
            return accumulated;
          }

        public boolean accumulateGoal(ActivityGoals goals, CanonicalDate thruDate)
          {
            throw new AssertionError("Not Implemented");
          }

        public boolean hasContents()
          {
            // True once any measurement has been accepted since the last reset.
            return _numAccumulatedActivityRecords > 0;
          }

        public void resetToNextPeriod()
          {
            if (_endingDate == null)
              throw new IllegalStateException("accumulator has not been initialized, can't move to next.");
            // Example: a period ending on day D resets to the period containing D+1, whose first
            // day must be D+1 or an AssertionError is thrown. With LIFETIME, reset restores the
            // whole range whatever the date, so this check throws.
            CanonicalDate nextStart = _endingDate.getNext();
            reset(nextStart);
            if (!nextStart.equals(_startingDate))
              throw new AssertionError("period bump error");
          }

        public void reset(CanonicalDate date)
          {

            // DAY covers exactly the given date. LIFETIME ignores the date and takes the whole
            // range. Other periods take the first and last day of the period containing the date.
            if (_period == SummaryPeriod.DAY)
              {
                _startingDate = date;
                _endingDate = date;
              }
            else if (_period == SummaryPeriod.LIFETIME)
              {
                _startingDate = _wholeRange.getStartingDate();
                _endingDate = _wholeRange.getEndingDate();
              }
            else
              {
                _startingDate = _dateHelper.getFirstDayInPeriod(date, _period);
                _endingDate = _dateHelper.getLastDayInPeriod(date, _period);
              }
            // Clears the counts, last date, sleep date list and totals. Goal values, the period
            // and the sleep month and year fields keep their values.
            _numAccumulatedActivityRecords = 0;
            _numAccumulatedDays = 0;
            _numSleepDays = 0;
            _validSleepEvtsDateList = null;
            _lastAccumulatedDate = null;
            Arrays.fill(_values, 0.0);
          }

        @Override
        public ActivitySummary build()
          {
            if (_numAccumulatedActivityRecords > _numAccumulatedDays)
              {

              }
            return super.build();
          }

        @Override
        public String toString()
          {
            // Shows only the whole range, not the current bounds or totals.
            final StringBuilder sb = new StringBuilder("Accumulator{");
            sb.append(", _wholeRange=").append(_wholeRange);
            sb.append('}');
            return sb.toString();
          }
      }
  }
