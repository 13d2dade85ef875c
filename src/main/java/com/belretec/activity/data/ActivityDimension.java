/*
 * Enumerates the seven measured activity and sleep dimensions, each with a title string resource,
 * a canonical name, and flags for integer values and goal tracking. Parallel int constants mirror
 * the ordinals, so the per-dimension default goal arrays can be indexed by either, and the IntDef
 * annotation lets those ints be checked at compile time. Two fixed sets group the step, distance
 * and energy dimensions and the sleep dimensions.
 */
package com.belretec.activity.data;

import android.support.annotation.IntDef;

import com.belretec.activity.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum ActivityDimension implements DescriptionProvider {
    
    STEPS(true, true, "steps", R.string.title_dimension_steps),
    DISTANCE(false, true, "distance", R.string.title_dimension_distance),
    ENERGY(false, true, "energy", R.string.title_dimension_energy),
    WORKOUT_TIME(true, false, "workoutTime", R.string.title_dimension_workout_time),
    SLEEP_TIME(false, true, "sleepTime", R.string.title_dimension_sleep_time),
    SLEEPING_TIME(false, false, "sleepingTime", R.string.title_dimension_sleeping_time),
    SLEEP_EFFICIENCY(false, false, "sleepEff", R.string.title_dimension_sleep_efficiency);

    /**
     * Each constant equals the ordinal of the matching enum value, for example DIM_ENERGY is 2,
     * the same as ENERGY.ordinal(); reordering the enum would break that match.
     */
    public static final int DIM_STEPS = 0;
    public static final int DIM_DISTANCE = DIM_STEPS + 1;
    public static final int DIM_ENERGY = DIM_DISTANCE + 1;
    public static final int DIM_WORKOUT_TIME = DIM_ENERGY + 1;
    public static final int DIM_SLEEP_TIME = DIM_WORKOUT_TIME + 1;
    public static final int DIM_SLEEPING_TIME = DIM_SLEEP_TIME + 1;
    public static final int DIM_SLEEP_EFFICIENCY = DIM_SLEEPING_TIME + 1;
    /**
     * Must equal the size of ACTIVE_DIMENSIONS, which is 3.
     */
    public static final int NUM_ACTIVE_DIMENSIONS = 3;  // if changing number of active, make sure to update ACTIVE_DIMENSIONS below

    public static final Set<ActivityDimension> ACTIVE_DIMENSIONS = Collections.unmodifiableSet(
            EnumSet.of(STEPS, DISTANCE, ENERGY));
    public static final Set<ActivityDimension> SLEEP_DIMENSIONS = Collections.unmodifiableSet(
            EnumSet.of(SLEEP_TIME, SLEEPING_TIME, SLEEP_EFFICIENCY));

    /**
     * Computed when the class initializes; it is 7 here, the length each default-goal array must
     * have.
     */
    public static final int NUM_VALUES = ActivityDimension.values().length;

    /**
     * Indexed by ordinal or DIM_ constant, so DEFAULT_GOALS[DIM_DISTANCE] is 3.2.
     */
    public static final double[] DEFAULT_MIN_GOALS = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    public static final double[] DEFAULT_MAX_GOALS = {99999.0, 99.99, 9999.0, 86399.0, 24.0, 24.0, 95};
    public static final double[] DEFAULT_GOALS = {5000.0, 3.2, 2000.0, 900.0, 24.0, 8.0, 0.9};

    @SuppressWarnings("unused")
    @IntDef({DIM_STEPS, DIM_DISTANCE, DIM_ENERGY, DIM_WORKOUT_TIME, DIM_SLEEP_TIME, DIM_SLEEPING_TIME, DIM_SLEEP_EFFICIENCY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Int {}

    private final String _canonicalName;
    private final int _titleSid;
    private final int _descriptionSid;
    private final boolean _isInteger;
    private final boolean _hasGoal; // is this value tracked with a goal?

    /**
     * The constructor takes no description, so _descriptionSid is always 0 and getDescription
     * returns 0 for every value.
     */
    ActivityDimension(boolean isInteger, boolean hasGoal, String canonicalName, int title) {
        _canonicalName = canonicalName;
        _titleSid = title;
        _descriptionSid = 0;
        _isInteger = isInteger;
        _hasGoal = hasGoal;
    }

    @Override
    public int getTitle() {
        return _titleSid;
    }

    @Override
    public int getDescription() {
        return _descriptionSid;
    }

    public String getCanonicalName() {
        return _canonicalName;
    }

    public boolean isInteger() {
        return _isInteger;
    }

    public boolean hasGoal() {
        return _hasGoal;
    }
}
