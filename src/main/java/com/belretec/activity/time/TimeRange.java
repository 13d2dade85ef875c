package com.belretec.activity.time;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * A simple time-range
 */
public class TimeRange {
	private final CanonicalTime _startTime;
	private final CanonicalTime _endTime;

	public static TimeRange createEmptyRange() {
		return new TimeRange(null, null);
	}

	public static TimeRange createRange(@Nullable CanonicalTime startTime, @Nullable CanonicalTime endTime) {
		return new TimeRange(startTime, endTime);
	}

	/**
	 * Normalizes the range. If only one end is given, both ends take that value, so a range either
	 * has both ends or neither. Reversed ends are swapped, so start is never after end: (10:00,
	 * 09:00) becomes 09:00–10:00.
	 */
	protected TimeRange(@Nullable CanonicalTime startTime, @Nullable CanonicalTime endTime) {
		if (startTime == null) {
			_startTime = endTime;
			_endTime = endTime;
		} else if (endTime == null) {
			_startTime = startTime;
			_endTime = startTime;
		} else if (startTime.compareTo(endTime) <= 0) {
			_startTime = startTime;
			_endTime = endTime;
		} else {
			_startTime = endTime;
			_endTime = startTime;
		}
	}

	/**
	 * Returns the start time of this range, which may be null if this is a
	 * {@link #isNull() null TimeRange}
	 */
	@Nullable
	public CanonicalTime getStartTime() {
		return _startTime;
	}

	/**
	 * Returns the end time of this range, which may be null if this is a
	 * {@link #isNull() null TimeRange}
	 */
	@Nullable
	public CanonicalTime getEndTime() {
		return _endTime;
	}

	/**
	 * This time range is null if it has no start, end, both or any combination there of.
	 *
	 * @return true if {@link #getStartTime()} or {@link #getEndTime()} is null
	 */
	public boolean isNull() {
		return (_startTime == null) || (_endTime == null);
	}

	/**
	 * Tests whether the specified time is within this time-range.  Always returns false for
	 * null time ranges.
	 *
	 * @return true if the time is not null and after the {@link #getStartTime() start time} and
	 * before the {@link #getEndTime() end time}
	 */
	public boolean isWithin(@Nullable CanonicalTime time) {
		// Both ends are inclusive. A time equal to the start or to the end is within the range.
		return (time != null) && !isNull() &&
				(_startTime.compareTo(time) <= 0) &&
				(_endTime.compareTo(time) >= 0);
	}

	/**
	 * Incrementally expands this time frame to include another set of times.
	 *
	 * @return A new time range, or this one if there are no times
	 */
	public TimeRange include(CanonicalTime... times) {
		return ((times == null) || (times.length == 0)) ? this : include(Arrays.asList(times));
	}

	/**
	 * Incrementally expands this time frame to include another set of times.
	 *
	 * @return A new time range, or this one if times is null
	 */
	public TimeRange include(Iterable<CanonicalTime> times) {
		// Null elements are skipped. An empty or all-null iterable still returns a new range with
		// the same ends, not this instance.
		TimeRange range = this;
		if (times != null) {
			CanonicalTime startTime = _startTime;
			CanonicalTime endTime = _endTime;

			for (CanonicalTime t : times) {
				if (t == null) {
					continue;
				}
				if (((startTime == null) || (t.compareTo(startTime) < 0))) {
					startTime = t;
				}
				if (((endTime == null) || (t.compareTo(endTime) > 0))) {
					endTime = t;
				}
			}
			// The constructor fills a missing end, so a range that starts null gains both ends
			// from the first non-null time.
			range = new TimeRange(startTime, endTime);
		}
		return range;
	}

	/**
	 * Extends the start and end of the time range by the specified number of milliseconds.  The
	 * start is reduced by this amount (e.g. subtracts) while the end is increased (e.g. adds)
	 *
	 * @param padding The amount of time to pad in milliseconds
	 *
	 * @return A new time range.
	 */
	public TimeRange grow(long padding) {
		// A negative padding shrinks the range. If the ends cross, the constructor swaps them:
		// 10:00–10:30 padded by -20 minutes becomes 10:10–10:20.
		return (!isNull()) ?
				new TimeRange(_startTime.addOffset(-padding), _endTime.addOffset(padding))
				: this;
	}

	/**
	 * Limits this TimeRange by returning a new instance with the specified end if it is earlier
	 * than the current end (or if the current end is null)
	 */
	public TimeRange limitEnd(CanonicalTime time) {
		// On a range with no ends, both ends become the given time. A time before the start makes
		// the constructor swap ends, so it becomes the new start.
		return (time != null) ?
				new TimeRange(_startTime, ((_endTime != null) && (_endTime.compareTo(time) <= 0)) ? _endTime : time)
				: this;
	}

	/**
	 * Limits this TimeRange by returning a new instance with the specified start if it is later
	 * than the current start (or if the current start is null)
	 */
	public TimeRange limitStart(@NonNull CanonicalTime time) {
		// The null check remains because @NonNull is not enforced at runtime.
		return (time != null) ?
				new TimeRange(((_startTime != null) && (_startTime.compareTo(time) >= 0)) ? _startTime : time, _endTime)
				: this;
	}

	/**
	 * Returns the duration of this time-range in milliseconds
	 */
	public long getDurationMilliseconds() {
		// Never negative, because the constructor keeps start at or before end.
		return isNull() ? 0 : _endTime.getTime() - _startTime.getTime();
	}

	/**
	 * Returns the duration of this time-range in hours
	 */
	public double getDurationHours() {
		return getDurationMilliseconds() / (double) TimeUtilities.HOUR_MILLIS;
	}

	@Override
	public String toString() {
		return "TimeRange{" +
				"_startTime=" + _startTime +
				", _endTime=" + _endTime +
				'}';
	}
}
