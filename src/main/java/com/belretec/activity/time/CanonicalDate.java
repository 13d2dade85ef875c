/*
 * An immutable calendar day stored only as a year and a day-of-year, with no time or zone.
 * Factories accept millis, calendars, year/month/day, the seven-character "YYYYDDD" encoding,
 * parcels and "today"-style helpers, and each reduces its input to those two fields through a
 * `Calendar` in the default or a given zone. Equality, hashing and ordering all use the integer
 * year*1000+dayOfYear. Conversions back to millis rebuild a cleared `Calendar` at midnight in the
 * default zone, a chosen zone or GMT. Parcels carry the two ints in year-then-day order.
 */
package com.belretec.activity.time;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.CanonicalDateHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class CanonicalDate implements Comparable<CanonicalDate>, Parcelable
{

   @Retention(RetentionPolicy.SOURCE)
   public @interface FormatStyle {}

   /**
    * Style codes passed through `format` to `CanonicalDateHelper`.
    */
   public static final int STYLE_MONTH_DAY = 5;

   public static final int STYLE_LONG = 4;

   public static final int STYLE_MEDIUM = 3;

   public static final int STYLE_SHORT = 2;

   public static final int STYLE_VERY_SHORT = 1;

   public static CanonicalDate fromDefaultLocal(long timeMillis)
   {
      return createInstance(timeMillis, TimeZone.getDefault(), Locale.getDefault());
   }

   @Nullable
   public static CanonicalDate fromUSShort(String date)
   {
      // Returns null when the string cannot be parsed, after printing the stack trace; a
      // successful parse is mapped to a day in the default zone.
      CanonicalDate out = null;
      try
      {
         // always parsed in the US short date format, regardless of the user's locale
         DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
         Date d = f.parse(date);
         out = CanonicalDate.fromDefaultLocal(d.getTime());
      } catch (ParseException e)
      {
         e.printStackTrace();
      }
      return out;
   }

   public static CanonicalDate fromToday()
   {
      return fromDefaultLocal(System.currentTimeMillis());
   }

   public static CanonicalDate fromCalendar(Calendar cal)
   {
      return new CanonicalDate(cal);
   }

   public static CanonicalDate fromYearMonthDay(int year, int month, int day)
   {
      Calendar cal = Calendar.getInstance();
      // Only the 1-31 range is checked, and the default lenient `Calendar` rolls overflow forward:
      // (2023, 2, 30) becomes March 2, unlike `createInstance(int, int, int)`, which throws.
      if (month < 1 || month > 12)
         throw new IllegalArgumentException("bad month, found=" + month);
      if (day < 1 || day > 31)
         throw new IllegalArgumentException("bad day, found=" + day);

      // Clearing drops the current time-of-day fields so only the year, month and day set below
      // decide the result.
      cal.clear();
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, month - 1);
      cal.set(Calendar.DAY_OF_MONTH, day);

      return new CanonicalDate(cal);
   }

   public static CanonicalDate createInstance(long timeMillis, TimeZone timeZone, Locale locale)
   {
      Calendar cal = Calendar.getInstance(timeZone, locale);
      cal.setTimeInMillis(timeMillis);
      return new CanonicalDate(cal);
   }

   public static CanonicalDate createInstance(int year, int dayOfYear)
   {
      // The day-of-year is not range-checked; a lenient `Calendar` normalises it, so (2023, 366)
      // becomes 2024 day 1.
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.DAY_OF_YEAR, dayOfYear);
      return new CanonicalDate(cal);
   }

   public static CanonicalDate createInstance(int year, int month, int day)
   {
      if (month < 1 || month > 12)
         throw new IllegalArgumentException("Invalid month, expected 1-12, found: " + month);
      if (day < 1 || day > 31)
         throw new IllegalArgumentException("Invalid day of month, expected 1-31, found: " + day);

      Calendar cal = Calendar.getInstance();
      cal.clear();
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, month - 1);
      // The day is set to 1 first, so `getActualMaximum` measures the requested month itself:
      // (2023, 2, 29) throws with max 28, while (2024, 2, 29) is accepted.
      cal.set(Calendar.DAY_OF_MONTH, 1);

      int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
      if (day > maxDay)
         throw new IllegalArgumentException("Invalid day, expected max: " + maxDay + "  found: " + day + " month=" + month);

      cal.set(Calendar.DAY_OF_MONTH, day);

      return new CanonicalDate(cal);
   }

   /**
    * Only YEAR and DAY_OF_YEAR are read, so the calendar's zone decides which day a given instant
    * falls on, and the time is discarded.
    */
   private CanonicalDate(Calendar cal)
   {
      _year = cal.get(Calendar.YEAR);
      _dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
   }

   private CanonicalDate(int year, int dayOfYear)
   {
      _year = year;
      _dayOfYear = dayOfYear;
   }

   public int getDayOfYear()
   {
      return _dayOfYear;
   }

   public int getYear()
   {
      return _year;
   }

   public int getDayOfMonth()
   {
      return getLocalCalendarForDate().get(Calendar.DAY_OF_MONTH);
   }

   public int getMonth()
   {
      return getLocalCalendarForDate().get(Calendar.MONTH) + 1; // months are 0-11 in java
   }

   @SuppressLint("DefaultLocale")
   public String toEncodedString()
   {
      // Zero-padded to four year digits and three day digits: 2024 day 5 gives "2024005", the form
      // `fromEncodedString` parses back.
      return String.format("%1$04d%2$03d", _year, _dayOfYear);
   }

   public int getEncodedInt()
   {
      // Day-of-year never exceeds 366, so each year gets its own block of 1000 and the integer
      // order matches date order: 2023 day 365 (2023365) is less than 2024 day 1 (2024001).
      return _year * 1000 + _dayOfYear;
   }

   public String format(Context context, @FormatStyle int style)
   {
      return CanonicalDateHelper.getInstance(context).format(this, style);
   }

   @Nullable
   public static CanonicalDate fromEncodedString(@Nullable String encoded)
   {
      CanonicalDate date;
      if (encoded == null) date = null;
      else
      {
         // Null yields null, but any non-null string must be exactly seven characters; characters
         // that are not digits make `parseInt` throw `NumberFormatException`.
         if (encoded.length() != 7)
            throw new IllegalArgumentException("wrong length: '" + encoded + "'");
         Calendar cal = getClearCalendar();
         cal.set(Calendar.YEAR, Integer.parseInt(encoded.substring(0, 4)));
         cal.set(Calendar.DAY_OF_YEAR, Integer.parseInt(encoded.substring(4)));
         date = new CanonicalDate(cal);
      }

      return date;
   }

   public static String getSpecifiedDateFormatInString(long milliSeconds, String dateFormat)
   {

      // Uses the default zone and locale; the pattern comes from the caller.
      SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
      Calendar        calendar   = Calendar.getInstance();
      calendar.setTimeInMillis(milliSeconds);
      return formatter.format(calendar.getTime());
   }

   public static String getSpecifiedDateFormatInStringInUTCTimeZone(long milliSeconds, String dateFormat)
   {

      SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
      // Same formatting as above, but the wall-clock fields are rendered in UTC instead of the
      // default zone.
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(milliSeconds);
      return formatter.format(calendar.getTime());
   }

   public CanonicalDate getNext()
   {
      // Steps day by day using the leap rule: 2024 day 366 gives 2025 day 1, while 2023 day 365
      // gives 2024 day 1.
      int days = getDaysInYear(_year);
      return _dayOfYear < days ? new CanonicalDate(_year, _dayOfYear + 1) : new CanonicalDate(_year + 1, 1);
   }

   public CanonicalDate getPrev()
   {
      // Wraps to the last day of the previous year: 2025 day 1 gives 2024 day 366.
      return _dayOfYear > 1 ? new CanonicalDate(_year, _dayOfYear - 1) : new CanonicalDate(_year - 1, getDaysInYear(_year - 1));
   }

   public CanonicalDate offsetDays(int days)
   {
      // Delegates to `Calendar.add`, which handles negative offsets and year boundaries, starting
      // from local midnight.
      Calendar cal = getLocalCalendarForDate();
      cal.add(Calendar.DAY_OF_YEAR, days);
      return new CanonicalDate(cal);
   }

   public int getDaysFrom(CanonicalDate other)
   {
      // Rounding absorbs daylight-saving shifts; two midnights 23 hours apart give 0.958 days,
      // which rounds to 1.
      return (int)Math.round(getRawDaysFrom(other));
   }

   public double getYearsFrom(CanonicalDate other)
   {
      // Divides by 365.25 days, an average year, so the result is fractional.
      return getRawDaysFrom(other)/365.25;
   }

   public boolean isBetween(@Nullable CanonicalDate dateStart, @Nullable CanonicalDate dateEnd)
   {
      boolean rval;
      // Both bounds null returns false; a single null bound makes the range open-ended; reversed
      // bounds are swapped, so day 7 counts as between day 10 and day 5. Both ends are inclusive.
      if (dateStart == null && dateEnd == null)
         rval = false;
      else if (dateStart == null)
         rval = compareTo(dateEnd) <= 0;
      else if (dateEnd == null)
         rval = compareTo(dateStart) >= 0;
      else
      {
         if (dateEnd.compareTo(dateStart) < 0)
         {
            CanonicalDate temp = dateStart;
            dateStart = dateEnd;
            dateEnd = temp;
         }
         rval = compareTo(dateStart) >= 0 && compareTo(dateEnd) <= 0;
      }
      return rval;
   }

   public long getLocalMidnight()
   {
      return getLocalCalendarForDate().getTimeInMillis();
   }

   /**
    * Midnight of this day in the given zone, unlike `getLocalMidnight`, which uses the default
    * zone.
    */
   public long getMidnight(TimeZone timeZone, Locale locale)
   {
      Calendar cal = Calendar.getInstance(timeZone, locale);
      cal.clear();
      cal.set(Calendar.YEAR, _year);
      cal.set(Calendar.DAY_OF_YEAR, _dayOfYear);
      return cal.getTimeInMillis();
   }

   public long getTimeStamp()
    {
     // Midnight of this day in GMT.
     final Calendar calendar = getClearCalendar();
     calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
     calendar.set(Calendar.YEAR,_year);
     calendar.set(Calendar.DAY_OF_YEAR, _dayOfYear);

     return calendar.getTimeInMillis();
    }

   private double getRawDaysFrom(CanonicalDate other)
   {
      double rval;
      // A null `other` yields 0 days.
      if (other == null)
         rval = 0;
      else
      {
         Calendar cal      = getLocalCalendarForDate();
         long     thisTime = cal.getTimeInMillis();
         // The same calendar is reused, keeping its zone, so both instants are local midnights and
         // the difference is positive when this date is later; 8.64e7 is the number of
         // milliseconds in a day.
         cal.set(Calendar.YEAR, other._year);
         cal.set(Calendar.DAY_OF_YEAR, other._dayOfYear);
         long otherTime = cal.getTimeInMillis();
         rval = (thisTime - otherTime) / 8.64e7;
      }
      return rval;
   }

   @Override
   public boolean equals(Object o)
   {
      boolean equal = false;

      if (o instanceof CanonicalDate) {
         CanonicalDate other = (CanonicalDate) o;
         if (other._year == _year && other._dayOfYear == _dayOfYear) equal = true;
      }
      return equal;
   }

   @Override
   public int hashCode()
   {
      return getEncodedInt();
   }

   @Override
   public int compareTo(@NonNull CanonicalDate another)
   {
      // Orders by `getEncodedInt`, the same value used by `hashCode`, so ordering is consistent
      // with `equals`.
      return Integer.valueOf(getEncodedInt()).compareTo(another.getEncodedInt());
   }

   @Override
   public String toString()
   {
      // Unpadded debug form, such as "2024-5", which is not the encoded form.
      return Integer.toString(_year) + "-" + _dayOfYear;
   }

   public String toEngineeringString()
   {
      // Fields are padded with spaces rather than zeros, so March 5, 2024 renders as "2024- 3- 5".
      return String.format("%1$4d-%2$2d-%3$2d", _year, getMonth(), getDayOfMonth());
   }

   private int getDaysInYear(int year)
   {
      // Gregorian leap rule: 1900 gives 365 days and 2000 gives 366.
      return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) ? 366 : 365;
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeInt(_year);
      dest.writeInt(_dayOfYear);
   }

   public static final Creator<CanonicalDate> CREATOR = new Creator<CanonicalDate>()
   {
      @Override
      public CanonicalDate createFromParcel(Parcel in)
      {
         int year      = in.readInt();
         int dayOfYear = in.readInt();
         // Reads happen in the same order `writeToParcel` writes; rebuilding through a `Calendar`
         // normalises an out-of-range day rather than storing it raw.
         return CanonicalDate.createInstance(year, dayOfYear);
      }

      @Override
      public CanonicalDate[] newArray(int size)
      {
         return new CanonicalDate[size];
      }
   };

   public static final CanonicalDate getCurrentDayDate(TimeZone timeZone, Locale locale)
   {
      // Truncating to midnight does not change the day; the day is taken in the given zone.
      final Calendar today = Calendar.getInstance(timeZone, locale);
      today.set(Calendar.MILLISECOND, 0);
      today.set(Calendar.SECOND, 0);
      today.set(Calendar.MINUTE, 0);
      today.set(Calendar.HOUR_OF_DAY, 0);
      return createInstance(today.getTimeInMillis(), timeZone, locale);
   }

   public static final CanonicalDate getCurrentDayCanonicalDate(TimeZone timeZone, Locale locale)
   {
      final Calendar today = Calendar.getInstance(timeZone, locale);
      today.set(Calendar.MILLISECOND, 0);
      today.set(Calendar.SECOND, 0);
      today.set(Calendar.MINUTE, 0);
      today.set(Calendar.HOUR_OF_DAY, 0);

      // Goes through the validating year/month/day factory, adding 1 because `Calendar` months are
      // 0-based.
      return createInstance(today.get(Calendar.YEAR),today.get(Calendar.MONTH) + 1,today.get(Calendar.DATE));
    }


   public static final CanonicalDate getprevious7thDayDate(TimeZone timeZone, Locale locale)
    {
     final Calendar previous7thDayCalendar = Calendar.getInstance(timeZone, locale);
     // Steps back seven calendar days in the given zone before truncating to midnight.
     previous7thDayCalendar.add(Calendar.DATE, -7);
     previous7thDayCalendar.set(Calendar.MILLISECOND, 0);
     previous7thDayCalendar.set(Calendar.SECOND, 0);
     previous7thDayCalendar.set(Calendar.MINUTE, 0);
     previous7thDayCalendar.set(Calendar.HOUR_OF_DAY, 0);

     return createInstance(previous7thDayCalendar.getTimeInMillis(), timeZone, locale);
    }

   public static final CanonicalDate getprevious7thDayCanonicalDate(TimeZone timeZone, Locale locale)
    {
     final Calendar previous7thDayCalendar = Calendar.getInstance(timeZone, locale);
     previous7thDayCalendar.add(Calendar.DATE, -7);
     previous7thDayCalendar.set(Calendar.MILLISECOND, 0);
     previous7thDayCalendar.set(Calendar.SECOND, 0);
     previous7thDayCalendar.set(Calendar.MINUTE, 0);
     previous7thDayCalendar.set(Calendar.HOUR_OF_DAY, 0);

     return createInstance(previous7thDayCalendar.get(Calendar.YEAR),previous7thDayCalendar.get(Calendar.MONTH) + 1,previous7thDayCalendar.get(Calendar.DATE));
    }

   private static Calendar getClearCalendar()
   {
      // A `GregorianCalendar` in the default zone and locale, cleared so no current-time fields
      // remain.
      Calendar cal = new GregorianCalendar();
      cal.clear();
      return cal;
   }

   private Calendar getLocalCalendarForDate()
   {
      // Local midnight of this day, the base for the month, day-of-month, offset and difference
      // calculations.
      Calendar cal = getClearCalendar();
      cal.set(Calendar.YEAR, _year);
      cal.set(Calendar.DAY_OF_YEAR, _dayOfYear);
      return cal;
   }

   /**
    * Final, so instances can be shared and used as map keys.
    */
   private final int _year;
   private final int _dayOfYear;
}
