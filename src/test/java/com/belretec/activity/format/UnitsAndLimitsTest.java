/*
 * Checks how DefaultFormatter shows and parses values, and how ActivitySystemParameters clamps
 * goals and profile values. The formatter helper commits the unit system to the default
 * preferences before it asks DefaultFormatter.getInstance for a formatter, so each test sets its
 * system first. The en-US qualifier fixes the comma grouping and decimal point seen in the
 * expected strings.
 */
package com.belretec.activity.format;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.belretec.activity.R;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.UserProfileDimension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The values the screens show and take: dimension formatting and rounding, metric/imperial
 * conversion both ways (display, entry, weight, height, pace), and the limits goals and profile
 * values are held to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class UnitsAndLimitsTest {
    /**
     * Stores the system's enum name under the app's unit preference key with a synchronous commit,
     * then gets the formatter.
     */
    private static Formatter formatter(UnitsSystem units) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_key_dimension_unit_system), units.name()).commit();
        return DefaultFormatter.getInstance(app, false);
    }

    @Test
    public void metricValuesShowRoundedWithUnits() {
        Formatter f = formatter(UnitsSystem.METRIC);
        // Steps round to whole numbers (12050.4 gives 12,050), and distance rounds to two decimals
        // (8.437 gives 8.44).
        assertEquals("12,050 steps", f.dimensionValue(ActivityDimension.STEPS, 12050.4, true).toString());
        assertEquals("8.44 km", f.dimensionValue(ActivityDimension.DISTANCE, 8.437, true).toString());
        assertEquals("2,150 kcal", f.dimensionValue(ActivityDimension.ENERGY, 2150, true).toString());
        assertEquals("6.5 hrs", f.dimensionValue(ActivityDimension.SLEEP_TIME, 6.5, true).toString());
        // Sleep efficiency is a fraction: 0.692 shows as 69 %.
        assertEquals("69 %", f.dimensionValue(ActivityDimension.SLEEP_EFFICIENCY, 0.692, true).toString());
        // Workout time as the watch's workout file gives it: milliseconds (1 h 2 min 5 s).
        assertEquals("01:02:05", f.dimensionValue(ActivityDimension.WORKOUT_TIME, 3725000, false).toString());
        // Parsing reverses it: 1 × 3600000 + 2 × 60000 + 5 × 1000 = 3725000 ms.
        assertEquals(3725000, f.parseDimensionValue(ActivityDimension.WORKOUT_TIME, "01:02:05"), 0);
        // Pace is workout time per km: 30 min over 6 km shows 5:00 per km.
        assertEquals(" 5:00", f.pace(1800000.0 / 6, Formatter.TimePrecision.SECONDS, true).toString());
        // 250 kg shows as 200 kg, so the display caps weight at 200. Parsing trims the spaces
        // around the number.
        assertEquals("200 kg", f.weight(250, true).toString());
        assertEquals(72.5, f.parseWeightValue(" 72.5 "), 1e-9);
    }

    @Test
    public void imperialValuesConvertBothWays() {
        Formatter f = formatter(UnitsSystem.IMPERIAL);
        // The factor is 0.621 mi per km: 10 km shows as 6.21 mi, and parsing 6.21 divides back to
        // exactly 10.
        assertEquals("6.21 mi", f.dimensionValue(ActivityDimension.DISTANCE, 10, true).toString());
        assertEquals(10, f.parseDimensionValue(ActivityDimension.DISTANCE, "6.21"), 1e-9);
        // Converting 5 km to its display value and back gives 5 again.
        assertEquals(5, f.getInternalValue(ActivityDimension.DISTANCE, f.getDisplayValue(ActivityDimension.DISTANCE, 5)), 1e-9);
        assertEquals("12,050 steps", f.dimensionValue(ActivityDimension.STEPS, 12050, true).toString());
        // 70 kg shows as 154.3 lb, and 154.32 lb parses back to 70 kg within 0.01.
        assertEquals("154.3 lb", f.weight(70, true).toString());
        assertEquals(70, f.parseWeightValue("154.32"), 0.01);
        // 1.80 m × 39.37 = 70.87 in, which rounds to 71 in, or 5 ft 11 in. Parsing takes the entry
        // as inches and divides by 39.37.
        assertEquals("5 ft 11 in", f.height(1.80, true, true).toString());
        assertEquals(71 / 39.37, f.parseHeightValue("71"), 1e-9);
        // 5:00 per km is 8:03 per mile.
        assertEquals(" 8:03", f.pace(300000.0, Formatter.TimePrecision.SECONDS, true).toString());
        assertEquals(0.621, f.getDisplayValue(ActivityDimension.DISTANCE, 1), 1e-9);
    }

    @Test
    public void goalsAndProfileValuesStayWithinLimits() {
        ActivitySystemParameters p = ActivitySystemParameters.getInstance(RuntimeEnvironment.getApplication());
        // Step goals are clamped to 100..99999, distance to 0.1..99.99 and sleep time to at most
        // 24 hours; an 8 hour goal is left as it is.
        assertEquals(99999, p.constrainDailyGoal(ActivityDimension.STEPS, 250000), 0);
        assertEquals(100, p.constrainDailyGoal(ActivityDimension.STEPS, 0), 0);
        assertEquals(0.1, p.constrainDailyGoal(ActivityDimension.DISTANCE, 0.01), 1e-6);
        assertEquals(99.99, p.constrainDailyGoal(ActivityDimension.DISTANCE, 120), 1e-4);
        assertEquals(24, p.constrainDailyGoal(ActivityDimension.SLEEP_TIME, 30), 0);
        assertEquals(8, p.constrainDailyGoal(ActivityDimension.SLEEP_TIME, 8), 0);
        // Every default goal level lies within the limits.
        for (int level = 0; level < p.getNumDefaultDailyGoals(); level++) {
            // A default goal passes only if clamping returns it unchanged.
            for (ActivityDimension d : ActivityDimension.values()) {
                double goal = p.getDefaultDailyGoal(d, level);
                assertEquals(d + " level " + level, goal, p.constrainDailyGoal(d, goal), 0);
            }
        }
        // Height is capped at 2.18 m, weight is raised to at least 20 and age is capped at 99.
        assertEquals(2.18, p.constrainUserProfile(UserProfileDimension.HEIGHT, 2.5), 1e-6);
        assertEquals(20, p.constrainUserProfile(UserProfileDimension.WEIGHT, 10), 0);
        assertEquals(99, p.constrainUserProfile(UserProfileDimension.AGE, 120), 0);
        // The highest pace reported is 1800000 ms, which is 30 minutes.
        assertEquals(1800000, p.getMaxReportedPace(), 0);
    }
}
