package com.belretec.activity.time;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single class to handle canonical calculations on a time of day.
 *
 */
public class WatchTime implements Comparable<WatchTime>, Parcelable {
    /**
     * The two-digit fields and colons must stay in step with ENCODED_PATTERN so every string from
     * toEncodedString parses back. For example, 07:05:09 encodes as "07:05:09".
     */
    private static final String ENCODED_FORMAT = "%1$02d:%2$02d:%3$02d";
    /**
     * Anchored at both ends, so find() succeeds only on the whole string. It checks shape only:
     * "24:00:00" matches and is then rejected by the constructor.
     */
    private static final Pattern ENCODED_PATTERN = Pattern.compile("^(\\d{2}):(\\d{2}):(\\d{2})$");

    public static WatchTime createFromNow() {
        Calendar cal = Calendar.getInstance();
        return WatchTime.createInstance(cal);
    }

    @NonNull
    static WatchTime createInstance(Calendar cal) {
        return new WatchTime(
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)
        );
    }

    /**
     * Instantiate a new WatchTime representing the 24-hour watch time that constructed
     *
     * @param hours int representing hours in 24-hour clock
     * @param minutes int representing minutes (0-59 inc)
     * @param seconds int representing seconds (0-59 inc)
     * @return A WatchTime instance.
     */
    @NonNull
    public static WatchTime createInstance(int hours, int minutes,
                                           int seconds)
    {
        return new WatchTime(hours, minutes, seconds);
    }

    /**
     * Private no-argument constructor kept for reflective instantiation.
     */
    @Keep
    private WatchTime() {
        // Leaves a valid 00:00:00 for anything that creates the object reflectively.
        _hours = 0;
        _minutes = 0;
        _seconds = 0;
    }

    /**
     * Private constructor for WatchTime.
     *
     * @param hours int representing hours in 24-hour clock
     * @param minutes int representing minutes (0-59 inc)
     * @param seconds int representing seconds (0-59 inc)
     */
    private WatchTime(final int hours, final int minutes, final int seconds) {
        // These range checks keep instances built here inside one day. toElapsedMilliseconds,
        // compareTo and the encoded form all rely on that.
        if(hours < 0 || hours > 23) {
            throw new IllegalArgumentException(
                    "Hours must be between 0 and 23 inc, found=" + hours);
        }
        if(minutes < 0 || minutes > 59) {
            throw new IllegalArgumentException(
                    "Minutes must be between 0 and 59 inc, found=" + minutes);
        }
        if(seconds < 0 || seconds > 59) {
            throw new IllegalArgumentException(
                    "Seconds must be between 0 and 59 inc, found=" + seconds);
        }

        _hours = hours;
        _minutes = minutes;
        _seconds = seconds;
    }

    private final int _hours;
    private final int _minutes;
    private final int _seconds;

    public int getHours() {
        return _hours;
    }

    public int getMinutes() {
        return _minutes;
    }

    public int getSeconds() {
        return _seconds;
    }

    /**
     * Calculate an instance of CanonicalTime that this time represents for today.  This is a
     * convenience method that creates a Calendar for the current time, sets the time fields to
     * represent the current value of this object, sets ms to 0, then converts the calendar to a
     * CanonicalTime.  Note that this time will probably already have passed!
     *
     * @return a CanonicalTime that represents this time on today's date
     */
    public CanonicalTime getTimeToday()
    {
        // Calendar.getInstance uses the default time zone and locale, so "today" and the resulting
        // instant follow the device settings.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, _hours);
        cal.set(Calendar.MINUTE, _minutes);
        cal.set(Calendar.SECOND, _seconds);
        cal.set(Calendar.MILLISECOND, 0);

        return CanonicalTime.fromCalendar(cal);
    }

    /**
     * Calculate the canonical time for this WatchTime on the specified canonical date.
     *
     * @param date The date on which to compute the time
     * @return A CanonicalTime for this WatchTime on the specified Date
     */
    @NonNull
    public CanonicalTime getTimeOnDate(@NonNull CanonicalDate date) {
        // The calendar uses the default time zone, not one taken from date. DAY_OF_YEAR is the
        // most recently set day field, so it decides the date over the current month and day.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, date.getYear());
        cal.set(Calendar.DAY_OF_YEAR, date.getDayOfYear());
        cal.set(Calendar.HOUR_OF_DAY, _hours);
        cal.set(Calendar.MINUTE, _minutes);
        cal.set(Calendar.SECOND, _seconds);
        cal.set(Calendar.MILLISECOND, 0);

        return CanonicalTime.fromCalendar(cal);
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        boolean result;

        if(this == o) {
            result = true;
        } else if(o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            WatchTime that = (WatchTime) o;

            result = _hours == that._hours && _minutes == that._minutes && _seconds == that._seconds;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: it combines the same three fields.
        int result = _hours;
        result = result * 31 + _minutes;
        result = result * 31 + _seconds;
        return result;
    }

    @Override
    public String toString() {
        return "WatchTime{" +
                "_hours=" + _hours +
                ", _minutes=" + _minutes +
                ", _seconds=" + _seconds +
                '}';
    }

    @Override
    public int compareTo(@NonNull WatchTime another) {
        // The explicit check gives a clear message, because @NonNull is only an annotation and is
        // not enforced at run time.
        if(another == null) {
            throw new NullPointerException("cannot compare to a null WatchTime");
        }

        // Orders by hours, then minutes, then seconds, which is chronological within a day.
        // 23:59:59 sorts after 00:00:00, with no wrap at midnight.
        return  _hours != another._hours ? Integer.compare(_hours, another._hours) :
                _minutes != another._minutes ? Integer.compare(_minutes, another._minutes) :
                        Integer.compare(_seconds, another._seconds);
    }

    /**
     * Return a string in ISO format that can be displayed or persisted:  %1$02d:%2$02d:%3$02d.
     *
     * @return A string encoding of this WatchTime.
     */
    public String toEncodedString() {
        // Locale.US keeps the digits ASCII, so the output always matches ENCODED_PATTERN whatever
        // the device locale.
        return String.format(Locale.US, ENCODED_FORMAT, _hours, _minutes, _seconds);
    }

    /**
     * Create a WatchTime from an encoded string as created by the method {@link #toEncodedString()}.
     *
     * @param encodedTime An encoded string, or null
     * @return The WatchTime represented by the input, or null if encodedTime is null.
     * @throws IllegalArgumentException if encodedTime does not match the ISO time format.
     */
    @Nullable
    public static WatchTime fromEncodedString(@Nullable String encodedTime) {
        WatchTime time;
        if(encodedTime == null) {
            time = null;
        } else {
            Matcher matcher = ENCODED_PATTERN.matcher(encodedTime);
            // Each group holds exactly two digits, so parseInt cannot overflow. Out-of-range
            // values throw IllegalArgumentException from the constructor rather than here.
            if(!matcher.find()) {
                throw new IllegalArgumentException("Invalid encoded time format: " + encodedTime);
            } else {
                time = new WatchTime(
                        Integer.parseInt(matcher.group(1)),
                        Integer.parseInt(matcher.group(2)),
                        Integer.parseInt(matcher.group(3)));
            }
        }

        return time;
    }

    public long toElapsedMilliseconds() {
        // Gives milliseconds since midnight. For 01:02:03 that is 3,600,000 + 120,000 + 3,000 =
        // 3,723,000. The long casts keep the arithmetic in long.
        return (long)_hours * 60L * 60L * 1000L
                + (long)_minutes * 60L * 1000L
                + (long)_seconds * 1000L;
    }

    @NonNull
    public static WatchTime fromElapsedMilliseconds(long milliseconds) {
        // Rounds half up to whole seconds: 3,723,499 gives 01:02:03 and 3,723,500 gives 01:02:04.
        // From 86,399,500 up, hours reach 24 and the constructor throws. Division truncates toward
        // zero, so inputs down to -1,499 give 00:00:00, and anything lower throws.
        long secs = (milliseconds + 500) / 1000;
        final int hours = (int)(secs / 60 / 60);
        final int minutes = (int)((secs / 60) % 60);
        final int seconds = (int)(secs % 60);

        return new WatchTime(hours, minutes, seconds);
    }

    // Parcelable implementation for marshalling a WatchTime to another process/context

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(this._hours);
        dest.writeInt(this._minutes);
        dest.writeInt(this._seconds);
    }

    public static final Parcelable.Creator<WatchTime> CREATOR = new Parcelable.Creator<WatchTime>() {
        public WatchTime createFromParcel(Parcel source) {
            return new WatchTime(source);
        }

        public WatchTime[] newArray(int size) {
            return new WatchTime[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes: hours, minutes, seconds.
     */
    private WatchTime(Parcel source) {
        _hours = source.readInt();
        _minutes = source.readInt();
        _seconds = source.readInt();
    }
}
