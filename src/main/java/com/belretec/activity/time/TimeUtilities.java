package com.belretec.activity.time;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtilities {
	public static final long SECOND_MILLIS = 1000;
	public static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
	public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
	public static final long DAY_MILLIS = 24 * HOUR_MILLIS;

	/**
	 * The zone is captured from the default when the class is initialized. Later changes to the
	 * default zone do not affect formatting. Output includes the offset, such as "-0500".
	 */
	private final static SimpleDateFormat ABSOLUTE_FORMATTER;
	static {
		ABSOLUTE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		ABSOLUTE_FORMATTER.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * Returns the date-time in milliseconds represented by a given year, month, day of month, hour,
	 * minutes and seconds.
	 *
	 * @param year   The calendar year,
	 * @param month  The calendar month, January is 1, February is 2 and so-on.
	 * @param day    The day of the month
	 * @param hour   The hour, [0..24]
	 * @param minute The minute, [0..60)
	 * @param second The second, [0..60)
	 * @param tz     The time-zone in which the above fields will be interpeted
	 * @param locale THe locale
	 *
	 * @return The date time in milliseconds
	 */
	public static long constructTime(int year, int month, int day,
	                                 int hour, int minute, int second,
	                                 TimeZone tz, Locale locale) {
		Calendar cal = new GregorianCalendar(tz, locale);
		// Without clear(), the milliseconds of the current time would stay in the result.
		cal.clear();
		// Calendar months are 0-based, so month 1 (January) becomes 0.
		cal.set(year, month - 1, day, hour, minute, second);

		return cal.getTimeInMillis();
	}

	/**
	 * Returns the same as the input time-zone if it doesn't use day-light-savings.  Otherwise,
	 * returns a fixed TimeZone for which the current Offset is fixed.  The ID of the TimeZone will
	 * be GMT{sign}HH:mm (for example, a ET time zone in the winter would be:
	 * GMT-05:00).
	 *
	 * @param tzIn The time zone
	 * @param time The current time
	 *
	 * @return The fixed version of the time zone with the same offset.
	 */
	public static TimeZone getFixedTimeZone(@NonNull TimeZone tzIn, long time) {
		TimeZone tz = tzIn;

		// Zones without daylight time are returned unchanged, keeping their original ID.
		if (tzIn.useDaylightTime()) {
			// The offset at the given instant includes any daylight saving in effect. For example,
			// -210 minutes gives hrs 3 and mins 30, which formats as "GMT-03:30". The sign comes
			// from neg, because both parts are made positive.
			int offsetMins = tzIn.getOffset(time) / (60 * 1000);
			boolean neg = offsetMins < 0;

			int hrs = Math.abs(offsetMins / 60);
			int mins = Math.abs(offsetMins % 60);

			String id = String.format(Locale.US, neg ? "GMT-%1$02d:%2$02d" : "GMT+%1$02d:%2$02d", hrs, mins);
			tz = TimeZone.getTimeZone(id);
		}
		return tz;
	}

	/**
	 * Returns an absolute time represented as a string in default time zone.
	 *
	 * @return The absolute time as a string.
	 */
	public static String toAbsoluteTimeString(long time) {
		synchronized (ABSOLUTE_FORMATTER) {
			return ABSOLUTE_FORMATTER.format(new Date(time));
		}
	}

	/**
	 * Parses and absolute time string and returns the time value in the default time-zone.
	 *
	 * @return The time in milliseconds
	 *
	 * @throws ParseException if the input string is not valid
	 */
	public static long fromAbsoluteTimeString(String time) throws ParseException {
		// The offset in the string decides the instant, so the formatter's zone does not change
		// the result for strings it produced.
		synchronized (ABSOLUTE_FORMATTER) {
			return ABSOLUTE_FORMATTER.parse(time).getTime();
		}
	}

	/**
	 * Schedules a reliable alarm to be triggered using the wall clock.
	 */
	public static void scheduleReliableAlarm(@NonNull Context context, @NonNull CanonicalTime time, @NonNull PendingIntent intent)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From M on, setExactAndAllowWhileIdle fires even in Doze. From KitKat, plain set may be
		// deferred, so setExact is used. Before KitKat, set is already exact.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTime(), intent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, time.getTime(), intent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), intent);
		}
	}
}
