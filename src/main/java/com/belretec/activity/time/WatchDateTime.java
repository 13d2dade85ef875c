/*
 * Represents a wall-clock date and time to the second with no zone attached, so one value can
 * stand for different instants depending on the zone it is later placed in. Factories read the
 * fields out of a Calendar, after optionally moving it to a given zone, and toCanonicalTime goes
 * the other way by pairing the fields with a zone and locale. Values order field by field from
 * year down to seconds. They travel either as a fixed-format text string or as six ints in a
 * Parcel.
 */
package com.belretec.activity.time;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date and time without an attached time-zone
 */
public class WatchDateTime implements Comparable<WatchDateTime>, Parcelable {
	private static final String LOG_TAG = WatchDateTime.class.getSimpleName();

	private static final String ENCODED_FORMAT = "%1$4d-%2$02d-%3$02dT%4$02d:%5$02d:%6$02d";
	private static final Pattern ENCODED_PATTERN =
			Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})$");

	/**
	 * Create a WatchDateTime instance using the current time
	 *
	 * @return The WatchDateTime
	 */
	public static WatchDateTime createFromNow() {
		// Calendar.getInstance uses the default zone and locale, so the fields are the device's
		// local wall time at the moment of the call.
		Calendar cal = Calendar.getInstance();
		return createInstance(cal);
	}

	/**
	 * Create a WatchDateTime instance using the specified time
	 *
	 * @param time The time in milliseconds
	 * @param tz   The time zone to use
	 *
	 * @return The WatchDateTime
	 */
	public static WatchDateTime createInstance(long time, TimeZone tz) {
		Calendar cal = Calendar.getInstance();
		// The instant is set first and the zone second; Calendar keeps the instant and recomputes
		// the fields in tz, so e.g. 0 ms with UTC reads 1970-01-01 00:00:00.
		cal.setTimeInMillis(time);
		cal.setTimeZone(tz);
		return createInstance(cal);
	}

	/**
	 * Create a WatchDateTime from a CanonicalTime
	 *
	 * @param time The time to convert
	 * @param tz   The optional time zone in which to display the date
	 *
	 * @return A new {@link WatchDateTime}, or null if time is null
	 */
	public static WatchDateTime createInstance(CanonicalTime time, @Nullable TimeZone tz) {
		if (time == null) {
			return null;
		}

		Calendar cal = time.getCalendar();
		if (tz != null) {
			cal.setTimeZone(tz);
		}
		return createInstance(cal);
	}

	/**
	 * Milliseconds are dropped here; only whole seconds survive.
	 */
	static WatchDateTime createInstance(Calendar cal) {
		return new WatchDateTime(cal.get(Calendar.YEAR),
		                         cal.get(Calendar.MONTH) + 1, // Remember - Jan==0, Feb==1, etc...
		                         cal.get(Calendar.DAY_OF_MONTH),
		                         cal.get(Calendar.HOUR_OF_DAY),
		                         cal.get(Calendar.MINUTE),
		                         cal.get(Calendar.SECOND));
	}

	public static WatchDateTime createInstance(int year, int month, int day,
	                                           int hour, int minutes, int seconds) {
		return new WatchDateTime(year, month, day, hour, minutes, seconds);
	}

	/**
	 * Fields are checked only against fixed ranges, in this order, so day 31 passes for any month
	 * and the year is not checked at all; the first failing field decides the exception message.
	 */
	private WatchDateTime(int year, int month, int day, int hours, int minutes, int seconds) {
		if ((month < 1) || (month > 12)) {
			throw new IllegalArgumentException("Month must be between 1 and 12 inc, found=" + month);
		} else if ((day < 1) || (day > 31)) {
			throw new IllegalArgumentException("Day must be between 1 and 31 inc, found=" + day);
		} else if ((hours < 0) || (hours > 23)) {
			throw new IllegalArgumentException("Hours must be between 0 and 23 inc, found=" + hours);
		} else if ((minutes < 0) || (minutes > 59)) {
			throw new IllegalArgumentException("Minutes must be between 0 and 59 inc, found=" + minutes);
		} else if ((seconds < 0) || (seconds > 59)) {
			throw new IllegalArgumentException("Seconds must be between 0 and 59 inc, found=" + seconds);
		}

		_year = year;
		_month = month;
		_day = day;
		_hours = hours;
		_minutes = minutes;
		_seconds = seconds;
	}

	public int getYear() {
		return _year;
	}

	public int getMonth() {
		return _month;
	}

	public int getDay() {
		return _day;
	}

	public int getHours() {
		return _hours;
	}

	public int getMinutes() {
		return _minutes;
	}

	public int getSeconds() {
		return _seconds;
	}

	public CanonicalTime toCanonicalTime(TimeZone timeZone, Locale locale) {
		return CanonicalTime.createInstance(_year,
		                                    _month,
		                                    _day,
		                                    _hours,
		                                    _minutes,
		                                    _seconds,
		                                    timeZone,
		                                    locale);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (this == o) {
			result = true;
		} else if ((o != null) && (getClass() == o.getClass())) {
			WatchDateTime that = (WatchDateTime) o;

			result = (_year == that._year) && (_month == that._month) && (_day == that._day)
					&& (_hours == that._hours) && (_minutes == that._minutes)
					&& (_seconds == that._seconds);
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Combines the same six fields that equals compares, so equal values always hash alike.
		int result = _year;
		result = 31 * result + _month;
		result = 31 * result + _day;
		result = 31 * result + _hours;
		result = 31 * result + _minutes;
		result = 31 * result + _seconds;
		return result;
	}

	@Override
	public String toString() {
		return "WatchDateTime{" +
				"_year=" + _year +
				", _month=" + _month +
				", _day=" + _day +
				", _hours=" + _hours +
				", _minutes=" + _minutes +
				", _seconds=" + _seconds +
				"}";
	}

	@Override
	public int compareTo(@NonNull WatchDateTime another) {
		if (another == null) {
			throw new NullPointerException("cannot compare to a null ApparentTime");
		}

		// Decides on the most significant field that differs; e.g. 2024-01-31T23:00:00 sorts
		// before 2024-02-01T00:00:00 because the months differ before days or hours are looked at.
		return (_year != another._year) ? Integer.compare(_year, another._year) :
				(_month != another._month) ? Integer.compare(_month, another._month) :
						(_day != another._day) ? Integer.compare(_day, another._day) :
								(_hours != another._hours) ? Integer.compare(_hours, another._hours) :
										(_minutes != another._minutes) ? Integer.compare(_minutes, another._minutes) :
												Integer.compare(_seconds, another._seconds);
	}

	/**
	 * @return An encoded string suitable for passing to {@link #fromEncodedString(String)}.
	 */
	public String toEncodedString() {
		// The year is padded with spaces to width 4 and the other fields with zeros; e.g. 2024, 3,
		// 5, 7, 8, 9 gives 2024-03-05T07:08:09. Only years 1000 to 9999 print as exactly four
		// digits, which ENCODED_PATTERN requires on the way back.
		return String.format(Locale.US, ENCODED_FORMAT, _year, _month, _day,
		                     _hours, _minutes, _seconds);
	}

	/**
	 * Parses the input string and returns the associated WatchDateTime.
	 *
	 * @param encodedTime The String returned from {@link #toEncodedString()}
	 *
	 * @return The WatchDateTime or null if {@code encodedTime == null}
	 *
	 * @throws java.lang.IllegalArgumentException The encoded string is not valid.
	 */
	@Nullable
	public static WatchDateTime fromEncodedString(@Nullable String encodedTime) {
		WatchDateTime time = null;
		if (encodedTime != null) {
			Matcher matcher = ENCODED_PATTERN.matcher(encodedTime);
			// The ^ and $ anchors make find require the whole string to match, so extra text
			// before or after is rejected and an empty string throws.
			if (matcher.find()) {
				// Digits that fit the pattern but break the constructor's ranges, such as month
				// 13, still throw IllegalArgumentException from the constructor.
				time = new WatchDateTime(Integer.parseInt(matcher.group(1)),
				                         Integer.parseInt(matcher.group(2)),
				                         Integer.parseInt(matcher.group(3)),
				                         Integer.parseInt(matcher.group(4)),
				                         Integer.parseInt(matcher.group(5)),
				                         Integer.parseInt(matcher.group(6)));
			} else {
				throw new IllegalArgumentException("Invalid encoded time format: " + encodedTime);
			}
		}
		return time;
	}

	public static final Creator<WatchDateTime> CREATOR = new Creator<WatchDateTime>() {
		@Override
		public WatchDateTime createFromParcel(Parcel in) {
			return new WatchDateTime(in);
		}

		@Override
		public WatchDateTime[] newArray(int size) {
			return new WatchDateTime[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the order the Parcel constructor reads, year first and seconds
		// last.
		dest.writeInt(_year);
		dest.writeInt(_month);
		dest.writeInt(_day);
		dest.writeInt(_hours);
		dest.writeInt(_minutes);
		dest.writeInt(_seconds);
	}

	/**
	 * Reads without the range checks of the other constructor, relying on the values having come
	 * from writeToParcel.
	 */
	private WatchDateTime(Parcel source) {
		_year = source.readInt();
		_month = source.readInt();
		_day = source.readInt();
		_hours = source.readInt();
		_minutes = source.readInt();
		_seconds = source.readInt();
	}

	/**
	 * All six fields are final and set only by the two constructors, so an instance never changes
	 * and can be shared without copying.
	 */
	private final int _year;
	private final int _month;
	private final int _day;
	private final int _hours;
	private final int _minutes;
	private final int _seconds;
}
