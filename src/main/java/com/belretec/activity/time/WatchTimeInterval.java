package com.belretec.activity.time;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * A daily recurring interval between a start and an end WatchTime, which may span midnight.
 * An interval whose start equals its end is empty.
 */
public class WatchTimeInterval {
    /**
     * Private no-argument constructor kept for reflective instantiation.
     */
    @Keep
    private WatchTimeInterval() {
        // Reflective instances get null times and a comparison of 0. isEmpty() is then true, so
        // the intersection methods return before touching the null times.
        _startTime = null;
        _endTime = null;
        _timeComparison = 0;
    }

    /**
     * Create an instance of WatchTimeInterval from two WatchTime values.
     *
     * @param startTime The time of day at which the interval starts
     * @param endTime The time of day at which the interval ends
     */
    public WatchTimeInterval(@NonNull WatchTime startTime, @NonNull WatchTime endTime) {
        _startTime = startTime;
        _endTime = endTime;

        // Computed once. 0 means empty. Negative means end is earlier in the day than start, so
        // the interval runs over midnight (e.g. 22:00 to 06:00). Positive means it lies within one
        // day (e.g. 09:00 to 17:00).
        _timeComparison = endTime.compareTo(startTime);
    }

    private final WatchTime _startTime;
    private final WatchTime _endTime;
    private final int _timeComparison;

    public boolean isEmpty() {
        return _timeComparison == 0;
    }

    public boolean isSpansMidnight() {
        return _timeComparison < 0;
    }

    /**
     * Calculate the time that this WatchTimeInterval intersects the specified times.  In this case,
     * zero-length intervals, queries or comparisons are interpreted as non-intersecting.  The
     * times returned alternate between starts and ends of contiguous intervals starting and ending
     * with the said start and end times.
     *
     * @param queryStartTime UTC ms from the epoch, e.g. System.currentTimeMillis()
     * @param duration Duration away from queryStartTime (ms) for which the intersection is of interest
     * @param timeZone The TimeZone used to interpret start and end time, also start and end of the date
     * @param locale The Locale used to create the calendar
     * @return Array of epoch ms times representing the alternating starts and stops of contiguous
     *         intervals between queryStartTime and endTime, or an empty array of no intersection
     */
    public long[] getIntersection(
            long queryStartTime, long duration,
            TimeZone timeZone, Locale locale)
    {
        final long[] result;

        // A zero duration or an empty interval gives an empty array without reaching
        // getIntersections.
        if(duration == 0L || isEmpty()) {
            result = new long[0];
        } else {
            List<Long> times = new ArrayList<>();
            getIntersections(times, queryStartTime, duration, timeZone, locale);

            // Values keep the order getIntersections adds them, in pairs of start then end.
            result = new long[times.size()];
            for(int i = 0; i < result.length; ++i) {
                result[i] = times.get(i);
            }
            Timber.i("Intersection times: %s", Arrays.toString(result));
        }

        return result;
    }

    /**
     * Faster, non-fetching way of determining whether this WatchTimeInterval intersects the
     * specified times.  In this case, zero-length intervals, queries or comparisons are interpreted
     * as non-intersecting.
     *
     * @param startTime epoch_ms from the epoch, e.g. System.getCurrentTimeInMillis
     * @param duration Number of milliseconds for which the intersection is of interest
     * @param timeZone The TimeZone used to intepert start and end time, also start and end of the date
     * @param locale The Locale used to create the date
     * @return true if this time interval intersects the specified interval, false otherwise.
     */
    public boolean doesIntersect(long startTime, long duration, TimeZone timeZone, Locale locale) {
        final boolean intersects;

        if(duration == 0L || isEmpty()) {
            intersects = false;
        } else {
            // Counts add() calls instead of storing values. This only works because
            // getIntersections calls nothing but add() on its collection; iterator() throws.
            Collection<Long> resultCounter = new AbstractCollection<Long>() {
                private int _count = 0;

                @Override
                @NonNull
                public Iterator<Long> iterator() {
                    throw new IllegalStateException("Not Supported");
                }

                @Override
                public int size() {
                    return _count;
                }

                @Override
                public boolean add(Long aLong) {
                    ++_count;
                    return true;
                }
            };
            getIntersections(resultCounter, startTime, duration, timeZone, locale);

            // Any added time means at least one overlapping piece.
            intersects = resultCounter.size() > 0;
        }

        return intersects;
    }

    public boolean doesIntersect(CanonicalTime startTime, long durationMilliseconds) {
        boolean intersects;

        // A null start counts as no intersection. The time zone comes from startTime and the
        // locale is the device default.
        if(startTime == null) {
            intersects = false;
        }
        else {
            intersects = doesIntersect(
                    startTime.getTime(),
                    durationMilliseconds,
                    startTime.getTimeZone(),
                    Locale.getDefault());
        }

        return intersects;
    }

    /**
     * Adds to results the alternating start and end times at which this interval intersects
     * the query period starting at queryStartTime and lasting durationMilliseconds.
     */
    private void getIntersections(
            Collection<Long> results,
            long queryStartTime,
            long durationMilliseconds, TimeZone timeZone, Locale locale)
    {
        // The walk starts on the calendar date of queryStartTime in timeZone and advances one date
        // at a time until the query end is covered.
        CanonicalDate date = CanonicalDate.createInstance(queryStartTime, timeZone, locale);
        final long queryEndTime = queryStartTime + durationMilliseconds;

        Timber.i("Query start,end: %d, %d", queryStartTime, queryEndTime);

        // Each pass first handles the morning piece of date, from its midnight up to dayStop. It
        // then handles the evening piece, from dayStart up to the next midnight. An evening and
        // the following morning are contiguous, so they form one pair and no time is added at
        // midnight. Example: 22:00 to 06:00, queried from 23:00 on day D for 10 h, gives [D 23:00,
        // D+1 06:00].
        if (isSpansMidnight()) { // |...begin <-> todayMidnight...end|...
            long todayMidnight = date.getMidnight(timeZone, locale);

            do { // |[date].start to [date].end |[date+1] ...
                // If queryStartTime intersects a event start window
                long dayStart = _startTime.getTimeOnDate(date).getTime();
                long dayStop = _endTime.getTimeOnDate(date).getTime();

                if(queryStartTime < dayStop) {

                    // The query start is emitted only when it falls on or after this date's
                    // midnight. An earlier start was already emitted by the previous evening
                    // piece, which opened this pair.
                    if(queryStartTime >= todayMidnight)
                    {
                        results.add(queryStartTime);
                    }

                    // We can attach the query stop time to the current interval
                    if (dayStop <= queryEndTime) {
                        results.add(dayStop);
                    } else if(queryEndTime < dayStop) {
                        results.add(queryEndTime);
                        // The query ends inside this morning piece, so the walk is complete.
                        break;
                    }
                }

                // dayStart still belongs to the previous date, and todayMidnight now marks the end
                // of that evening piece.
                date = date.getNext();
                todayMidnight = date.getMidnight(timeZone, locale);

                // If the current query intersects an event that started in the day before
                if(queryEndTime > dayStart) {

                    // Attach query start time
                    if(queryStartTime > dayStart) {
                        results.add(queryStartTime);
                    }
                    else {
                        results.add(dayStart);
                    }

                    // Attach query end time if it fits in this window
                    if(queryEndTime <= todayMidnight) {
                        results.add(queryEndTime);
                        // The query ends by the next midnight, so this evening piece closes the
                        // result.
                        break;
                    }
                }
            } while(queryEndTime > todayMidnight);

        } else {  // 00:00->begin..|..end..| -> next day
            // Each date contributes at most one pair: the later of queryStartTime and dayStart,
            // then the earlier of queryEndTime and dayStop. Example: 09:00 to 17:00, queried from
            // 12:00 for 24 h, gives [12:00, 17:00, D+1 09:00, D+1 12:00].
            long dayStart = _startTime.getTimeOnDate(date).getTime();
            long dayStop = _endTime.getTimeOnDate(date).getTime();

            // The walk stops once a date's window starts at or after the query end.
            while(queryEndTime > dayStart)
            {
                if(queryStartTime < dayStop)
                {
                    // If the query start time happened before the start of the day
                    if(queryStartTime <= dayStart)
                    {
                        results.add(dayStart);
                    }
                    // If the query start happened on the current day
                    else if(queryStartTime < dayStop)
                    {
                        results.add(queryStartTime);
                    }

                    // If we can attach the query stop time to the current interval
                    if(queryEndTime <= dayStop) {
                        results.add(queryEndTime);
                        break;
                    }
                    // If the query stop time is beyond the current day (but has a valid start)
                    else {
                        results.add(dayStop);
                    }
                }

                // Advance the current day (must have valid start time if overlap query stop)
                date = date.getNext();
                // Recomputed from calendar fields for each date rather than adding 24 h, so days
                // with a clock change keep the same wall-clock times.
                dayStart = _startTime.getTimeOnDate(date).getTime();
                dayStop = _endTime.getTimeOnDate(date).getTime();
            }
        }
    }

    @Override
    public String toString() {
        return "WatchTimeInterval{" +
                "_startTime=" + _startTime +
                ", _endTime=" + _endTime +
                ", _timeComparison=" + _timeComparison +
                '}';
    }
}
