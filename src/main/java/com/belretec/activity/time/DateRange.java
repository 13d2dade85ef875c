package com.belretec.activity.time;

import android.support.annotation.Nullable;

/**
 * DateRange holds a range of CanonicalDates.
 * Note: start and end dates are INCLUDED in range
 */
public class DateRange {
    /**
     * Both dates are null, or both are set with _startdate <= _enddate.
     */
    private CanonicalDate _startdate;
    private CanonicalDate _enddate;

    /**
     * Creates a range with no dates.
     */
    public static DateRange createEmptyRange() {
        return new DateRange(null, null);
    }

    /**
     * Constructor from either singular day or a start and end day, in either order both are inclusive.
     */
    public static DateRange createRange(@Nullable CanonicalDate startdate, @Nullable CanonicalDate enddate) {
        return new DateRange(startdate, enddate);
    }

    protected DateRange(@Nullable CanonicalDate startdate, @Nullable CanonicalDate enddate) {
        // A single null bound makes a one-day range on the other date; both null makes the empty
        // range.
        if (startdate == null) {
            _startdate = enddate;
            _enddate = enddate;
        } else {
            if (enddate == null) {
                _startdate = startdate;
                _enddate = startdate;
            } else if (startdate.compareTo(enddate) <= 0) {
                _startdate = startdate;
                _enddate = enddate;
            } else {
                // Bounds given in reverse order are swapped so start <= end holds.
                _startdate = enddate;
                _enddate = startdate;
            }
        }
    }

    @Nullable
    public CanonicalDate getStartdate() {
        return _startdate;
    }

    @Nullable
    public CanonicalDate getEnddate() {
        return _enddate;
    }


    /**
     * @return true if this range has no dates, false otherwise
     */
    public boolean isNull() {
        return (_startdate == null || _enddate == null);
    }

    /**
     * Check if the date range contains the date
     * @param date to check
     * @return true if the date range contains the date (note this is inclusive of start and end dates)
     */
    public boolean contains( CanonicalDate date) {
        // Null dates and the empty range never contain anything.
        return (date != null && !isNull() && _startdate.compareTo(date) <= 0 && _enddate.compareTo(date) >= 0);
    }

    /**
     * Extends this range to the smallest range containing both this and the date
     */
    public DateRange include(CanonicalDate cdate) {
        // This form mutates this range and returns it, so any shared reference sees the change.
        if ( cdate == null) {
            return this;
        } else {
            if ( isNull() ) {
                _startdate = cdate;
                _enddate = cdate;
            } else if ( cdate.compareTo(_startdate) < 0) {
                _startdate = cdate;
            } else if ( cdate.compareTo(_enddate) > 0) {
                _enddate = cdate;
            }
            return this;
        }
    }

    /**
     * Get the number of days from the start date to the end date
     * @return number of days, 0 if the range is null
     */
    public int getNumberDays() {
        return _startdate == null || _enddate == null ? 0 : _enddate.getDaysFrom(_startdate);
    }

    /**
     * Smallest range containing both this and the other range
     */
    public DateRange include( DateRange dateRange) {
        // Unlike include(CanonicalDate), this never mutates this range. It returns a new range, or
        // returns the argument itself when this range is empty, so callers must use the return
        // value.
        if ( dateRange == null || dateRange.isNull() ) {
            return this;
        } else {
            if ( !this.isNull() ) {
                // On equal starts the other range's bound is taken; the dates are equal, so the
                // result is the same.
                CanonicalDate startDate = _startdate.compareTo(dateRange._startdate) < 0 ? _startdate : dateRange._startdate;
                CanonicalDate endDate = _enddate.compareTo(dateRange._enddate) > 0 ? _enddate : dateRange._enddate;
                dateRange = new DateRange(startDate, endDate);
            }
            return dateRange;
        }
    }

    @Override
    public String toString() {
        return "dateRange{" +
                "_startdate=" + _startdate +
                ", _enddate=" + _enddate +
                '}';
    }
}
