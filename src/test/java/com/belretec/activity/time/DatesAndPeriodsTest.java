package com.belretec.activity.time;

import com.belretec.activity.data.CanonicalDateHelper;
import com.belretec.activity.data.SummaryPeriod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The date rules the overview's period cards, the sleep editor and the stored records rest on:
 * day arithmetic across month, year and DST changes, period (week/month/year) boundaries in the
 * user's locale, time ranges, and times of day on a date.
 */
public class DatesAndPeriodsTest {
    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");
    private TimeZone _zone;
    private Locale _locale;

    @Before
    public void setUp() {
        _zone = TimeZone.getDefault();
        _locale = Locale.getDefault();
        TimeZone.setDefault(NEW_YORK);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(_zone);
        Locale.setDefault(_locale);
    }

    private static CanonicalDate date(int y, int m, int d) {
        return CanonicalDate.createInstance(y, m, d);
    }

    @Test
    public void dayArithmeticCrossesMonthYearAndDst() {
        assertEquals(date(2021, 1, 1), date(2020, 12, 31).getNext());
        assertEquals(date(2020, 12, 31), date(2021, 1, 1).getPrev());
        assertEquals(date(2024, 2, 29), date(2024, 2, 28).getNext());
        assertEquals(date(2023, 3, 1), date(2023, 2, 28).getNext());
        assertEquals(date(2019, 12, 2), date(2020, 3, 1).offsetDays(-90));
        // 8 March 2020 has 23 hours in New York, 1 November 25: still whole days apart.
        assertEquals(1, date(2020, 3, 9).getDaysFrom(date(2020, 3, 8)));
        assertEquals(245, date(2020, 11, 2).getDaysFrom(date(2020, 3, 2)));
        assertEquals(date(2020, 12, 31), CanonicalDate.fromEncodedString(date(2020, 12, 31).toEncodedString()));
        assertTrue(date(2020, 3, 8).isBetween(date(2020, 3, 9), date(2020, 3, 8)));
        try {
            date(2023, 2, 29);
            fail("29 February 2023 accepted");
        } catch (IllegalArgumentException expected) {
            // not a day
        }
    }

    @Test
    public void weekMonthAndYearBoundariesFollowTheLocale() {
        CanonicalDateHelper helper = CanonicalDateHelper.getInstance(null);
        Locale.setDefault(Locale.US);   // weeks from Sunday; the week of 30 December is week 1
        assertEquals(date(2019, 12, 29), helper.getFirstDayInPeriod(date(2019, 12, 30), SummaryPeriod.WEEK));
        assertEquals(date(2020, 1, 4), helper.getLastDayInPeriod(date(2020, 1, 2), SummaryPeriod.WEEK));
        Locale.setDefault(Locale.UK);   // ISO weeks: 1 January 2021 is in week 53 of 2020
        assertEquals(date(2020, 12, 28), helper.getFirstDayInPeriod(date(2021, 1, 1), SummaryPeriod.WEEK));
        assertEquals(date(2021, 1, 3), helper.getLastDayInPeriod(date(2021, 1, 3), SummaryPeriod.WEEK));
        assertEquals(date(2024, 2, 1), helper.getFirstDayInPeriod(date(2024, 2, 29), SummaryPeriod.MONTH));
        assertEquals(date(2024, 2, 29), helper.getLastDayInPeriod(date(2024, 2, 10), SummaryPeriod.MONTH));
        assertEquals(date(2020, 12, 31), helper.getLastDayInPeriod(date(2020, 6, 1), SummaryPeriod.YEAR));

        List<CanonicalDate> days = helper.getComponentPeriods(SummaryPeriod.DAY, date(2024, 2, 10), SummaryPeriod.MONTH, 0);
        assertEquals(29, days.size());
        assertEquals(date(2024, 2, 29), days.get(28));
        // Only whole weeks inside the month, Mondays 5, 12, 19 (the 26th's week ends in March).
        List<CanonicalDate> weeks = helper.getComponentPeriods(SummaryPeriod.WEEK, date(2024, 2, 10), SummaryPeriod.MONTH, 0);
        assertEquals("" + weeks, 3, weeks.size());
        assertEquals(date(2024, 2, 5), weeks.get(0));
        DateRange range = DateRange.createRange(date(2024, 2, 29), date(2024, 2, 1));
        assertTrue(range.contains(date(2024, 2, 1)) && range.contains(date(2024, 2, 29)));
        assertFalse(range.contains(date(2024, 3, 1)));
        assertEquals(date(2024, 3, 1), range.include(date(2024, 3, 1)).getEnddate());
    }

    @Test
    public void timesKeepTheirZoneAcrossDstAndEncoding() {
        // 01:30 on the spring-forward night plus one hour is 03:30 daylight time.
        CanonicalTime before = CanonicalTime.createInstance(date(2020, 3, 8), 1, 30, 0, NEW_YORK, Locale.US);
        CanonicalTime after = before.addOffset(TimeUtilities.HOUR_MILLIS);
        assertEquals(-4 * TimeUtilities.HOUR_MILLIS, after.getZoneOffset());
        assertEquals(3, after.getWatchTime().getHours());
        assertTrue(after.isValid());
        for (String zone : new String[] {"Asia/Kolkata", "America/St_Johns", "Europe/London"}) {
            CanonicalTime t = CanonicalTime.createInstance(before.getTime(), TimeZone.getTimeZone(zone));
            assertEquals(zone, t, CanonicalTime.fromEncodedString(t.toEncodedString()));
        }
        // A nominal bed time lies on the given date, in the zone in force that day.
        CanonicalTime bed = WatchTime.createInstance(22, 30, 0).getTimeOnDate(date(2020, 11, 1));
        assertEquals(date(2020, 11, 1), bed.getDate());
        assertEquals(-5 * TimeUtilities.HOUR_MILLIS, bed.getZoneOffset());
        assertEquals(WatchTime.createInstance(22, 30, 0), bed.getWatchTime());
        assertEquals(WatchTime.createInstance(1, 2, 4), WatchTime.fromElapsedMilliseconds(3723500));

        TimeRange range = TimeRange.createRange(after, before).grow(TimeUtilities.MINUTE_MILLIS);
        assertTrue(range.isWithin(before.addOffset(-TimeUtilities.MINUTE_MILLIS)));
        assertFalse(range.isWithin(after.addOffset(TimeUtilities.MINUTE_MILLIS + 1)));
        assertEquals(before, range.limitEnd(before).getEndTime());
    }
}
