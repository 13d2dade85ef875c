package com.belretec.activity.time;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Immutable point in time together with the zone offset (including DST) and the zone id it was
 * recorded in.
 *
 * @see <a href="http://www.unicode.org/reports/tr35/#Time_Zone_Fallback">Best practices for time
 * zone</a>
 * @see <a href="http://www.unicode.org/reports/tr35/tr35-28/tr35.html#Using_Short_Zone_IDs">Z
 * offsets and using short zone IDs</a>
 */
public class CanonicalTime implements Comparable<CanonicalTime>, Parcelable {

    /**
     * Instant in epoch milliseconds, independent of zone.
     */
    private final long _time;
    /**
     * Full offset (raw plus DST) in milliseconds that applied in the recorded zone at _time; kept
     * as given, so it can disagree with the zone rules (see isValid).
     */
    private final long _zoneOffset;
    private final String _zoneId;

    //This includes milliseconds
    private static SimpleDateFormat s_encodedTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
    static {
        //The time part of the encoded string is always in UTC
        s_encodedTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Pattern like
     * <p/>
     * 2009-09-11T11:42:19.25|+0100|Europe/London
     * <p/>
     * The number can contain optional sign of plus or minus (ie only minus is necessary)
     * <p/>
     */
    public static final Pattern ENCODED_TIME_PATTERN
            = Pattern.compile("^\\s*(\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}.?\\d*)" +
                "\\|([+-]?[0-9]+)[-]?([0-9]{2})\\|([^|]*?)\\s*$");

    /**
     * @return current CanonicalTime
     */
    public static CanonicalTime createFromNow() {
        // Uses the device default zone, so the offset includes any DST in effect now.
        return fromCalendar(Calendar.getInstance());
    }

    public static CanonicalTime createInstance(long time, TimeZone timeZone) {
        // The offset is looked up at the instant itself, so DST at that moment is included.
        return new CanonicalTime(time, timeZone.getOffset(time), timeZone.getID());
    }

    public static CanonicalTime createInstance(long time, long zoneOffset, String zoneId) {
        return new CanonicalTime(time, zoneOffset, zoneId);
    }

    static CanonicalTime fromCalendar(Calendar cal) {
        // ZONE_OFFSET plus DST_OFFSET gives the full offset at the calendar's current time,
        // matching what TimeZone.getOffset returns for that instant.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        return new CanonicalTime(cal.getTimeInMillis(), zoneOffset, cal.getTimeZone().getID());
    }

    @NonNull
    public static CanonicalTime fromApparentTime(long timeMilliseconds, TimeZone targetTimeZone, TimeZone localTimeZone) {
        // The input is a wall-clock reading taken in localTimeZone; the result shows the same
        // wall-clock reading in targetTimeZone. With local UTC and target UTC+2, a 12:00 reading
        // gives 12:00 - 2h + 0 = 10:00 UTC, which reads 12:00 in the target zone.
        long targetZoneOffset = targetTimeZone.getOffset(timeMilliseconds);
        long time = timeMilliseconds
                - targetZoneOffset
                + localTimeZone.getOffset(timeMilliseconds);
        return createInstance(time, targetTimeZone);
    }
    @NonNull
    public static CanonicalTime createInstance(int year, int month, int day, int hour, int minute, int second,
                                               TimeZone timeZone, Locale locale) {
        long time = TimeUtilities.constructTime(year, month, day, hour, minute, second, timeZone, locale);
        return createInstance(time, timeZone);
    }


    @NonNull
    public static CanonicalTime createInstance(@NonNull CanonicalDate date, int hour, int minute, int second,
                                               TimeZone timeZone, Locale locale) {
        return CanonicalTime.createInstance(date.getYear(), date.getMonth(), date.getDayOfMonth(), hour, minute, second,
                timeZone, locale);
    }

    private CanonicalTime(long time, long zoneOffset, String zoneId) {
        _time = time;
        _zoneOffset = zoneOffset;
        _zoneId = zoneId;
    }

    /**
     * @return raw time value
     */
    public long getTime() {
        return _time;
    }

    /**
     * @return apparent time in milliseconds, relative to the default time zone
     * @see CanonicalTime#getTime()
     */
    public long getApparentTimeMilliseconds() {
        return getApparentTimeMilliseconds(TimeZone.getDefault());
    }

    /**
     * @return apparent time in milliseconds, relative to the given time zone
     * @see CanonicalTime#getTime()
     */
    public long getApparentTimeMilliseconds(TimeZone timeZone) {
        // Inverse of fromApparentTime: shifts the instant so that formatting it in the given zone
        // shows the recorded zone's wall clock. With _time 10:00 UTC, offset +2h and a UTC zone,
        // this gives 12:00.
        return _time
                + _zoneOffset
                - timeZone.getOffset(_time);
    }

    public WatchTime getWatchTime() {
        Calendar cal = getCalendar();
        return WatchTime.createInstance(cal);
    }

    /**
     * @return full timezone offset includes DST, in milliseconds
     */
    public long getZoneOffset() {
        return _zoneOffset;
    }

    public String getZoneId() {
        return _zoneId;
    }

    public TimeZone getTimeZone() {
        // An id unknown to TimeZone resolves to GMT, so calendar fields then ignore the stored
        // offset.
        return TimeZone.getTimeZone(getZoneId());
    }

    public Calendar getCalendar() {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(_time);
        //setTimeZone recalculates the calendar fields
        cal.setTimeZone(getTimeZone());
        return cal;
    }

    /**
     * @return CanonicalDate for the day of the year this represents
     */
    @NonNull
    public CanonicalDate getDate() {
        return CanonicalDate.fromCalendar(getCalendar());
    }

    @Nullable
    public static CanonicalDate getDate(@Nullable CanonicalTime time) {
        return time == null ? null : time.getDate();
    }

    /**
     * Get the absolute time string.
     * @return get a raw time string.
     */
    public String getAbsoluteTimeString() {
        return DateUtil.toAbsoluteString(getTime());
    }

    /**
     * Get the local apparent time identity string, to the second, in this time's own zone.
     *
     * @return string in the format yyyyDDD-HHmmss
     */
    @NonNull
    public String getApparentIdentityString() {
        // Fields are in the recorded zone. 1 Feb 2009 14:05:09 gives "2009032-140509".
        Calendar cal = getCalendar();
        return String.format(Locale.US,
                "%1$04d%2$03d-%3$02d%4$02d%5$02d",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.DAY_OF_YEAR),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }

    /**
     * @return the encoded time
     */
    public String toEncodedString() {
        // The hour part truncates toward zero and carries the sign, and the minutes are always
        // positive. -3:30 (-12600000 ms) gives hour -3 and minutes 30, so "-330"; +5:30 gives
        // "530", and +1:00 gives "100" with no plus sign.
        long offsetMin = Math.abs(_zoneOffset / TimeUtilities.MINUTE_MILLIS) % 60;
        long offsetHr = _zoneOffset / TimeUtilities.HOUR_MILLIS;
        // The formatter is fixed to UTC, so this part is the instant; the zone is carried only by
        // the offset and id fields.
        String timeStr;
        synchronized (s_encodedTimeFormat) {
            timeStr = s_encodedTimeFormat.format(new Date(getTime()));
        }
        return String.format(Locale.US,
                "%1$s|%2$d%3$02d|%4$s",
                timeStr,
                offsetHr,
                offsetMin,
                getZoneId());
    }

    /**
     * @param encodedTime pattern like 2009-09-11T11:42:19.25|+0100|Europe/London
     * @return the decoded time
     */
    @Nullable
    public static CanonicalTime fromEncodedString(@Nullable String encodedTime) {
        if (encodedTime == null) {
            return null;
        }
        // The pattern is anchored at both ends, so find() must match the whole string; only
        // surrounding whitespace is tolerated.
        Matcher matcher = ENCODED_TIME_PATTERN.matcher(encodedTime);
        if (matcher.find()) {
            long time;
            long zoneOffset = 0;
            try {
                // Parsed as UTC, the inverse of the formatting in toEncodedString.
                synchronized (s_encodedTimeFormat) {
                    time = s_encodedTimeFormat.parse(matcher.group(1)).getTime();
                }
            } catch (ParseException e) {
                throw new IllegalArgumentException("Invalid encoded time (time-date): " + encodedTime);
            }
            try {
                long offsetHr = Long.parseLong(matcher.group(2));
                long offsetMin = Long.parseLong(matcher.group(3));
                // The sign sits on the hour part, so minutes are added in the same direction as
                // the hours. "+0100" gives 3600000, and "-0330" gives -3 h - 30 min = -12600000.
                if (offsetHr > 0) {
                    zoneOffset = (offsetHr * TimeUtilities.HOUR_MILLIS) + (offsetMin * TimeUtilities.MINUTE_MILLIS);
                } else {
                    zoneOffset = (offsetHr * TimeUtilities.HOUR_MILLIS) - (offsetMin * TimeUtilities.MINUTE_MILLIS);
                }
            } catch (NumberFormatException e) {
                // The regex admits only digits here, so this is reached only on long overflow; the
                // offset stays 0 and decoding still returns an instance.
                Timber.e("Number format exception encoded time string %s", encodedTime);
            }
            return createInstance(time, zoneOffset, matcher.group(4));
        } else {
            // Null input returns null, but non-null text that does not match throws.
            throw new IllegalArgumentException("Invalid encoded time format: " + encodedTime);
        }
    }

    /**
     * Time identity string in GMT, to the second.
     * <p>
     * If two events have the same global identity string then they were at the same real-world
     * time, regardless of their zones.
     *
     * @return string in the format yyyyDDD-HHmmss
     */
    public String getGlobalIdentityString() {
        // Only _time affects the result, because the zone id is replaced by GMT before the fields
        // are read.
        Calendar cal = getCalendar();
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        return String.format(Locale.US,
                "%1$04d%2$03d-%3$02d%4$02d%5$02d",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.DAY_OF_YEAR),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));
    }

    /**
     * @param pastTime to be subtracted to this.
     * @return the difference between two timestamps in hours.
     */
    public double getHoursFrom(@NonNull CanonicalTime pastTime) {
        // 3.6E06 is milliseconds per hour; 5400000 ms gives 1.5.
        return getMillisecondsFrom(pastTime) / 3.6E06;
    }

    /**
     * @param pastTime to be subtracted to this.
     * @return the difference between two timestamps in raw milliseconds.
     */
    public long getMillisecondsFrom(@NonNull CanonicalTime pastTime) {
        // Zones are ignored. The result is negative when pastTime is later.
        return _time - pastTime._time;
    }

    /**
     * @return true if the stored offset matches the zone's offset (including DST) at this time
     */
    public boolean isValid() {
        // False when the stored offset disagrees with the zone's rules at this instant, for
        // example a nonzero offset with an id that resolves to GMT.
        Calendar cal = getCalendar();
        long offsetTZandDST = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        return _zoneOffset == offsetTZandDST;
    }

    public CanonicalTime addOffset(long offsetMillis) {
        // The offset is recomputed from the zone at the new instant, so adding across a DST change
        // yields a new offset.
        return createInstance(_time + offsetMillis, getTimeZone());
    }

    @Override
    public String toString() {
        return "CanonicalTime{" +
                "_time=" + TimeUtilities.toAbsoluteTimeString(_time) +
                ", _zoneOffset=" + _zoneOffset +
                ", _zoneId='" + _zoneId + '\'' +
                '}';
    }

    public String toEngineeringString() {
        // The skeleton is adapted to the default locale's field order.
        String format = DateFormat.getBestDateTimePattern(Locale.getDefault(), "M/d/yy HH:mm:ss z");
        return DateFormat.format(format, getCalendar()).toString();
    }

    public boolean sameActualTime(CanonicalTime that) {
        // Compares instants only; offset and zone id are ignored.
        return that != null && _time == that._time;
    }

    public boolean sameLocalTime(CanonicalTime that) {
        // Compares wall clocks: 10:00 UTC at +2h equals 11:00 UTC at +1h. that must not be null.
        return _time + _zoneOffset == that._time + that._zoneOffset;
    }

    /**
     * Null entries are skipped. Returns null for no arguments or all nulls, and on equal instants
     * keeps the first one seen.
     */
    public static CanonicalTime latest(CanonicalTime... times) {
        CanonicalTime latest;
        if (times.length == 0) {
            latest = null;
        } else {
            latest = null;
            for (CanonicalTime time : times) {
                if (time != null) {
                    if (latest == null || time.compareTo(latest) > 0) {
                        latest = time;
                    }
                }
            }
        }
        return latest;
    }

    /**
     * Null entries are skipped. Returns null for no arguments or all nulls, and on equal instants
     * keeps the first one seen.
     */
    public static CanonicalTime earliest(CanonicalTime... times) {
        CanonicalTime earliest;
        if (times.length == 0) {
            earliest = null;
        } else {
            earliest = null;
            for (CanonicalTime time : times) {
                if (time != null) {
                    if (earliest == null || time.compareTo(earliest) < 0) {
                        earliest = time;
                    }
                }
            }
        }
        return earliest;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CanonicalTime that = (CanonicalTime) o;

        // Equality also needs offset and id to match, while compareTo looks only at _time, so
        // compareTo can return 0 for unequal objects.
        return _time == that._time
                && _zoneOffset == that._zoneOffset
                && !(_zoneId != null ? !_zoneId.equals(that._zoneId) : that._zoneId != null);
    }

    @Override
    public int hashCode() {
        int result = (int) (_time ^ (_time >>> 32));
        result = 31 * result + (int) _zoneOffset;
        result = 31 * result + (_zoneId != null ? _zoneId.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in CREATOR.
        dest.writeLong(this._time);
        dest.writeLong(this._zoneOffset);
        dest.writeString(this._zoneId);
    }

    public static final Creator<CanonicalTime> CREATOR = new Creator<CanonicalTime>() {
        @Override
        public CanonicalTime createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads happen in the order they were
            // written.
            return new CanonicalTime(source.readLong(), source.readLong(), source.readString());
        }

        @Override
        public CanonicalTime[] newArray(int size) {
            return new CanonicalTime[size];
        }
    };

    @Override
    public int compareTo(@NonNull CanonicalTime another) {
        return Long.compare(_time, another._time);
    }
}
