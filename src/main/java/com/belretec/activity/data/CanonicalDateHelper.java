package com.belretec.activity.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.belretec.activity.time.CanonicalDate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Day arithmetic on CanonicalDate using a cleared default-locale Gregorian calendar. Week
 * boundaries follow the locale's first day of week.
 */
public class CanonicalDateHelper
{
   public static final int FLAG_INCLUSIVE_START = 0x01;
   public static final int FLAG_INCLUSIVE_END   = 0x02;

   private static final String LOG_TAG = CanonicalDateHelper.class.getSimpleName();

   private static DateFormat s_dateVeryShortFormat;
   private static DateFormat s_dateMonthDayFormat;

   private final Context _context;

   public static CanonicalDateHelper getInstance(Context context)
   {
      return new CanonicalDateHelper(context);
   }

   private CanonicalDateHelper(Context context)
   {
      // The application context is kept so the helper never holds an Activity. A null context is
      // accepted, but format styles 2 to 4 pass it on to android DateFormat.
      _context = context != null
            ? context.getApplicationContext()
            : null;
   }

   public CanonicalDate getRelativeDate(CanonicalDate sourceDate, int nOffset)
   {
      CanonicalDate date = sourceDate;
      // An offset of zero returns the same instance. Negative offsets are allowed, and add() rolls
      // over month and year, so Dec 31 plus 1 gives Jan 1 of the next year.
      if (nOffset != 0)
      {
         Calendar cal = getThisDaysCalendar(sourceDate);
         cal.add(Calendar.DAY_OF_MONTH, nOffset);

         date = CanonicalDate.fromCalendar(cal);
      }

      return date;
   }

   public long getTime(CanonicalDate date)
   {
      // Milliseconds at local midnight of that day in the default time zone.
      return getThisDaysCalendar(date).getTime().getTime();
   }

   public CanonicalDate getNextDay(CanonicalDate sourceDate)
   {
      return getRelativeDate(sourceDate, 1);
   }

   public CanonicalDate getPreviousDay(CanonicalDate sourceDate)
   {
      return getRelativeDate(sourceDate, -1);
   }

   @NonNull
   public CanonicalDate getFirstDayInPeriod(CanonicalDate sourceDate, SummaryPeriod period)
   {
      Calendar cal = getThisDaysCalendar(sourceDate);

      switch (period)
      {
         case WEEK:
         {
            int week = cal.get(Calendar.WEEK_OF_YEAR);
            int year = getYearForWeek(sourceDate);
            // YEAR is the week-based year, so a week spanning New Year resolves to its first day
            // in December. Example with Sunday-start weeks and Jan 1 on a Wednesday: both Jan 2
            // and Dec 30 give Sunday Dec 29.
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            cal.set(Calendar.WEEK_OF_YEAR, week);
            cal.set(Calendar.YEAR, year);    // do at the end so that set above doesn't override
            break;
         }

         case MONTH:
         {
            int month = cal.get(Calendar.MONTH);
            cal.set(Calendar.DAY_OF_MONTH, 1);    // must do before month so that it doesn't overflow
            cal.set(Calendar.MONTH, month);
            break;
         }

         case YEAR:
         {
            cal.set(Calendar.DAY_OF_YEAR, 1);
            break;
         }

         case DAY:
         {
            // do nothing
            break;
         }

         case LIFETIME:
         {
            // LIFETIME has no bounds, so callers must not pass it.
            throw new IllegalArgumentException("start and end of lifetime are undefined.");
         }
      }

      return CanonicalDate.fromCalendar(cal);
   }

   @NonNull
   public CanonicalDate getLastDayInPeriod(CanonicalDate sourceDate, SummaryPeriod period)
   {
      CanonicalDate date = sourceDate;
      // DAY returns the source unchanged without building a calendar.
      if (period != SummaryPeriod.DAY)
      {
         Calendar cal = getThisDaysCalendar(sourceDate);

         switch (period)
         {
            case WEEK:
            {
               int week = cal.get(Calendar.WEEK_OF_YEAR);
               int year = getYearForWeek(sourceDate);
               cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
               cal.set(Calendar.WEEK_OF_YEAR, week);
               cal.set(Calendar.YEAR, year);    // do at the end so that set above doesn't override
               // The last day of the week is its first day plus 6.
               cal.add(Calendar.DAY_OF_MONTH, 6);
               break;
            }

            case MONTH:
            {
               int month = cal.get(Calendar.MONTH);
               cal.set(Calendar.DAY_OF_MONTH, 1);    // must do before month so that it doesn't overflow
               cal.set(Calendar.MONTH, month);
               // First of the next month minus one day gives the month's length whatever it is,
               // e.g. Feb 1 to Mar 1 to Feb 28 or 29.
               cal.add(Calendar.MONTH, 1);
               cal.add(Calendar.DAY_OF_MONTH, -1);
               break;
            }

            case YEAR:
            {
               cal.set(Calendar.DAY_OF_YEAR, 1);
               cal.add(Calendar.YEAR, 1);
               cal.add(Calendar.DAY_OF_MONTH, -1);
               break;
            }

            case LIFETIME:
            {
               throw new IllegalArgumentException("start and end of lifetime are undefined.");
            }
         }

         date = CanonicalDate.fromCalendar(cal);
      }

      return date;
   }

   public int getYearForWeek(CanonicalDate sourceDate)
   {
      Calendar cal = getThisDaysCalendar(sourceDate);

      int week = cal.get(Calendar.WEEK_OF_YEAR);
      int year = cal.get(Calendar.YEAR);
      // 183 splits the calendar year at mid-year, so that week 1 or the last week can be told
      // apart as the next or previous year's week.
      if (week == cal.getActualMinimum(Calendar.WEEK_OF_YEAR) &&
          cal.get(Calendar.DAY_OF_YEAR) > 183)
      {
         // a late date in December can fall in week 1 of the next year.
         year += 1;
      }
      else if (week > 26 &&
               cal.get(Calendar.DAY_OF_YEAR) < 183)
      {
         // an early date in January can fall in the last week of the
         // previous year.
         year -= 1;
      }

      return year;
   }

   public Calendar getCalendarInstance()
   {
      Calendar cal = GregorianCalendar.getInstance();
      // clear() zeroes the time fields, so every derived calendar sits at midnight and comparisons
      // work per day.
      cal.clear();
      return cal;
   }

   public Calendar getTodaysCalendar()
   {
      Calendar cal = getCalendarInstance();
      // This overrides the cleared fields, so the result carries the current time of day.
      cal.setTimeInMillis(System.currentTimeMillis());

      return cal;
   }

   public Calendar getThisDaysCalendar(CanonicalDate date)
   {
      Calendar cal = getCalendarInstance();
      cal.set(Calendar.YEAR, date.getYear());
      cal.set(Calendar.DAY_OF_YEAR, date.getDayOfYear());

      return cal;
   }

   /**
    * Given an inner period and a reference date, return the list of all full
    * periods of the inner type that exist within the enclosing outer period
    * for which the reference date lies within.
    *
    * Thus, given SummaryPeriod=DAY, referenceDate=08/14, outerPeriod=MONTH,
    * this would return a list of all dates from 08/01 to 08/31.
    *
    * @return         A list of all full inner periods that are enclosed in
    *                 the outer period as derived from the reference date.
    * @param innerPeriod    The inner summary period.
    * @param referenceDate  the reference date from which the outer period is
    *                       derived, and the date for which the inner period is
    *                       calculated from.
    * @param outerPeriod    The enclosing period.
    * @param nFlags         combination of FLAG_ values.
    * @throws UnsupportedOperationException If lifetime period is used.
    * @throws IllegalArgumentException If inner period is higher in magnitude
    *                      than the outer period.
    */
   public List<CanonicalDate> getComponentPeriods(@NonNull SummaryPeriod innerPeriod,
                                                  @NonNull CanonicalDate referenceDate,
                                                  @NonNull SummaryPeriod outerPeriod,
                                                  int nFlags)
   {
      if (outerPeriod == SummaryPeriod.LIFETIME)
      {
         throw new UnsupportedOperationException("not supported for Lifetime");
      }
      // This relies on SummaryPeriod ordinals growing with period length.
      if (outerPeriod.ordinal() < innerPeriod.ordinal())
      {
         throw new IllegalArgumentException("Outer period cannot be smaller than inner: o=" + outerPeriod + " i=" + innerPeriod);
      }

      List<CanonicalDate> list;

      CanonicalDate startingDate = getFirstDayInPeriod(referenceDate, outerPeriod);
      if (innerPeriod == outerPeriod)
      {
         // When the periods are equal the result is just the outer start, and nFlags is not
         // consulted.
         list = Collections.singletonList(startingDate);
      }
      else
      {
         CanonicalDate endingDate = getLastDayInPeriod(startingDate, outerPeriod);
         list = getComponentPeriods(innerPeriod, startingDate, endingDate,nFlags);
      }

      return list;
   }

   /**
    * Invoking with 08/01 and 08/31 and period=DAY would return the days 08/01 through 08/31 inclusive.
    *
    * @param   period     identifies the inner period of which the list would describe.
    * @return             A reference date for each full period that is contained within the enclosing dates provided.
    */
   public List<CanonicalDate> getComponentPeriods(@NonNull SummaryPeriod period,
                                                  @NonNull CanonicalDate enclosingStartDate,
                                                  @NonNull CanonicalDate enclosingEndDate,
                                                  int nFlags)
   {
      List<CanonicalDate> list = new ArrayList<>();
      CanonicalDate ctr;
      CanonicalDate ctrEnd;

      if (period == SummaryPeriod.DAY)
      {
         ctr = enclosingStartDate;
         // Both ends are inclusive. The list is empty when the start lies after the end.
         while (ctr.compareTo(enclosingEndDate) <= 0)
         {
            list.add(ctr);
            ctr = getNextDay(ctr);
         }
      }
      else
      {
         CanonicalDate startingDate = getFirstDayInPeriod(enclosingStartDate, period);

         ctr = startingDate;
         ctrEnd = getLastDayInPeriod(enclosingStartDate, period);

         // A period is added only if it ends on or before the enclosing end, so a partial trailing
         // period is never listed. Example, August weeks from Sunday with Aug 1 a Wednesday: Aug
         // 26 to Sep 1 is excluded, and Jul 29 to Aug 4 is listed only with FLAG_INCLUSIVE_START.
         while (ctrEnd.compareTo(enclosingEndDate) <= 0)
         {
            // With FLAG_INCLUSIVE_START, a period that starts before the
            // enclosing start date is included as well.
            if ((nFlags & FLAG_INCLUSIVE_START) != 0 || ctr.compareTo(enclosingStartDate) >= 0)
            {
               list.add(ctr);
            }

            // The next period starts the day after the current one ends.
            ctr = getNextDay(ctrEnd);
            ctrEnd = getLastDayInPeriod(ctr, period);
         }
      }

      return list;
   }

   @SuppressLint("SimpleDateFormat")
   public String format(CanonicalDate date, int style)
   {
      DateFormat format;
      switch (style)
      {
         case CanonicalDate.STYLE_SHORT:
         {
            format = android.text.format.DateFormat.getDateFormat(_context);
            break;
         }

         case CanonicalDate.STYLE_MEDIUM:
         {
            format = android.text.format.DateFormat.getMediumDateFormat(_context);
            break;
         }

         case CanonicalDate.STYLE_LONG:
         {
            format = android.text.format.DateFormat.getLongDateFormat(_context);
            break;
         }

         case CanonicalDate.STYLE_MONTH_DAY:
         {
            // month and day without the year
            if (s_dateMonthDayFormat == null)
            {
               s_dateMonthDayFormat = new SimpleDateFormat(
                     android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMM dd"));
            }

            format = s_dateMonthDayFormat;
            break;
         }

         case CanonicalDate.STYLE_VERY_SHORT:
         {
            // numeric month and day
            if (s_dateVeryShortFormat == null)
            {
               s_dateVeryShortFormat = new SimpleDateFormat(
                     android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), "MM-dd"));
            }

            format = s_dateVeryShortFormat;
            break;
         }

         default:
         {
            throw new IllegalArgumentException("Invalid style=" + style);
         }
      }

      // The day is formatted from its local midnight.
      return format.format(getThisDaysCalendar(date).getTime());
   }
}
