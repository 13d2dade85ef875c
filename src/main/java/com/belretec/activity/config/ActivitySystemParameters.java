/*
 * Holds tuning values for sleep event building, default daily goals, goal and user profile bounds,
 * and a cap on reported pace. Instances come only from the Builder: setToDefaults fills hard-coded
 * values, setFromResources then overlays Android resource values using each current value as its
 * fallback, and build copies the fields into the final object. getInstance(Context) lazily creates
 * one shared instance that the context-free getInstance() then returns. getTestInstance skips
 * resources and caching entirely. Arrays are kept by reference, so callers that change a returned
 * or default array change the parameters seen everywhere.
 */
package com.belretec.activity.config;

import android.content.Context;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.utility.resources.ResourceUtil;

public class ActivitySystemParameters {
    /**
     * Stored as given by the Builder; the default is {0, 9, 254, 255}, and the getter hands out
     * this same array.
     */
    private final int[] _sleepIntensityThresholds;

    public enum SleepSumMode {
        START,
        END,
        SPLIT
    }

    private final SleepSumMode _sleepSumMode;
    private final int _sleepDayOffsetHrs;
    private final int _minimumSleepEventDurationMin;
    private final int _minSleepEventEditWindowMarginMin;
    private final int _sleepEventMergeSearchWindowMin;
    private final boolean _overrideWatchEventDurationCheck;
    private final boolean _attemptToBuildSleepEventsWithMissingEpochs;
    private double[][] _defaultDailyGoals;
    private double[] _maxDailyGoalValues;
    private double[] _maxUserProfileValues;
    private double[] _minUserProfileValues;
    private double[] _minDailyGoalValues;
    /**
     * The initializer is always replaced by the constructor with the Builder's value, which is 0.0
     * unless setToDefaults or setFromResources set it.
     */
    private double _maxReportedPace = DEFAULT_MAX_REPORTED_PACE;

    /**
     * Set only by the first getInstance(Context) call and kept afterwards; getTestInstance never
     * touches it.
     */
    private static ActivitySystemParameters s_theInstance;
    /**
     * Pace is held as the resource's seconds value times 1000, so this default corresponds to 1800
     * seconds.
     */
    private static final double DEFAULT_MAX_REPORTED_PACE = 1800000.0;

    /**
     * Copies field values only; the arrays are the same objects the Builder holds.
     */
    protected ActivitySystemParameters(Builder builder) {
        _minimumSleepEventDurationMin = builder._minimumSleepEventDurationMin;
        _sleepDayOffsetHrs = builder._sleepDayOffsetHrs;
        _sleepSumMode = builder._sleepSumMode;
        _overrideWatchEventDurationCheck = builder._overrideWatchEventDurationTest;
        _sleepIntensityThresholds = builder._sleepIntensityThresholds;
        _defaultDailyGoals = builder._defaultDailyGoals;
        _minSleepEventEditWindowMarginMin = builder._minSleepEventEditWindowMarginMin;
        _sleepEventMergeSearchWindowMin = builder._sleepEventMergeSearchWindowMin;
        _attemptToBuildSleepEventsWithMissingEpochs = builder._attemptToBuildSleepEventsWithMissingEpochs;
        _maxDailyGoalValues = builder._maxDailyGoalValues;
        _minDailyGoalValues = builder._minDailyGoalValues;
        _maxUserProfileValues = builder._maxUserProfileValues;
        _minUserProfileValues = builder._minUserProfileValues;
        _maxReportedPace = builder._maxReportedPace;

    }

    /**
     * Only the first call reads resources from the given context; every later call returns the
     * cached instance and ignores its argument.
     */
    public static ActivitySystemParameters getInstance(Context context) {
        if (s_theInstance == null) {
            s_theInstance = new Builder().setToDefaults().setFromResources(context).build();
        }
        return s_theInstance;
    }

    /**
     * Throws until getInstance(Context) has run once, so code using this overload depends on that
     * call happening first.
     */
    public static ActivitySystemParameters getInstance() {
        if (s_theInstance == null) {
            throw new IllegalStateException("System parameters have not been initialized");
        }
        return s_theInstance;
    }

    /**
     * Builds a new defaults-only instance on each call without reading resources or storing it in
     * the shared field.
     */
    public static ActivitySystemParameters getTestInstance() {
        return new Builder().setToDefaults().build();
    }

    public int[] getSleepIntensityThresholds() {
        return _sleepIntensityThresholds;
    }

    public int getMinimumSleepEventDurationMin() {
        return _minimumSleepEventDurationMin;
    }

    public int getMinSleepEventEditWindowMarginMin() {
        return _minSleepEventEditWindowMarginMin;
    }

    public int getSleepEventMergeSearchWindowMin() {
        return _sleepEventMergeSearchWindowMin;
    }

    public boolean getOverrideWatchEventDurationCheck() {
        return _overrideWatchEventDurationCheck;
    }

    public int getSleepDayOffsetHrs() {
        return _sleepDayOffsetHrs;
    }

    public SleepSumMode getSleepSumMode() {
        return _sleepSumMode;
    }

    public boolean getAttemptSleepEventsMissingEpochs() {
        return _attemptToBuildSleepEventsWithMissingEpochs;
    }

    /**
     * Rows are goal levels and columns are ActivityDimension ordinals; a level at or past the row
     * count yields 0.0, e.g. with three rows level 3 returns 0.0, while a negative level throws.
     */
    public double getDefaultDailyGoal(ActivityDimension dim, int level) {
        if (level >= _defaultDailyGoals.length) {
            return 0.0;
        }
        return _defaultDailyGoals[level][dim.ordinal()];
    }

    public int getNumDefaultDailyGoals() {
        return _defaultDailyGoals.length;
    }

    /**
     * Clamps into [min, max] for the dimension, testing the maximum first; with min 10 and max
     * 100, 150 becomes 100, 5 becomes 10 and 50 is unchanged.
     */
    public double constrainDailyGoal(ActivityDimension dim, double value) {
        double constrainedValue = value;
        if (constrainedValue > _maxDailyGoalValues[dim.ordinal()]) {
            constrainedValue = _maxDailyGoalValues[dim.ordinal()];
        } else if (constrainedValue < _minDailyGoalValues[dim.ordinal()]) {
            constrainedValue = _minDailyGoalValues[dim.ordinal()];
        }
        return constrainedValue;
    }

    public double getMaxDailyGoal(ActivityDimension dim) {
        return _maxDailyGoalValues[dim.ordinal()];
    }

    public double getMinDailGoal(ActivityDimension dim) {
        return _minDailyGoalValues[dim.ordinal()];
    }

    /**
     * Same clamping as daily goals, indexed by UserProfileDimension ordinal; with the default
     * bounds, index 1 clamps 250 to 200 and 10 to 20.
     */
    public double constrainUserProfile(UserProfileDimension dim, double value) {
        double constrainedValue = value;
        if (constrainedValue > _maxUserProfileValues[dim.ordinal()]) {
            constrainedValue = _maxUserProfileValues[dim.ordinal()];
        } else if (constrainedValue < _minUserProfileValues[dim.ordinal()]) {
            constrainedValue = _minUserProfileValues[dim.ordinal()];
        }
        return constrainedValue;
    }

    public double getMaxUserProfile(UserProfileDimension dim) {
        return _maxUserProfileValues[dim.ordinal()];
    }

    public double getMinUserProfile(UserProfileDimension dim) {
        return _minUserProfileValues[dim.ordinal()];
    }

    public double getMaxReportedPace() {
        return _maxReportedPace;
    }

    public static class Builder {
        private int _minimumSleepEventDurationMin;
        private int _minSleepEventEditWindowMarginMin;
        private int _sleepEventMergeSearchWindowMin;
        private boolean _overrideWatchEventDurationTest;
        private boolean _attemptToBuildSleepEventsWithMissingEpochs;
        private int _sleepDayOffsetHrs;
        /**
         * END is the mode even when setToDefaults is never called.
         */
        private SleepSumMode _sleepSumMode = SleepSumMode.END;
        private int[] _sleepIntensityThresholds;
        private double[][] _defaultDailyGoals;
        private double[] _maxDailyGoalValues;
        private double _maxReportedPace;
        private double[] _maxUserProfileValues;
        private double[] _minUserProfileValues;
        private double[] _minDailyGoalValues;

        /**
         * The goal and bound arrays assigned here are the shared ActivityDimension constants, not
         * copies, and all three goal rows point at the same array.
         */
        public Builder setToDefaults() {
            _minimumSleepEventDurationMin = 45;
            _minSleepEventEditWindowMarginMin = 60;
            _sleepEventMergeSearchWindowMin = 120;
            _overrideWatchEventDurationTest = false;
            _attemptToBuildSleepEventsWithMissingEpochs = false;
            _sleepDayOffsetHrs = -9;
            _sleepSumMode = SleepSumMode.END;
            _sleepIntensityThresholds = new int[]{0, 9, 254, 255};

            _maxDailyGoalValues    = ActivityDimension.DEFAULT_MAX_GOALS;
            _minDailyGoalValues    = ActivityDimension.DEFAULT_MIN_GOALS;

            _maxUserProfileValues  =   new double[]{2.18, 200, 99, 1};
            _minUserProfileValues  =   new double[]{1.02,  20,  5, 0};
            _maxReportedPace = DEFAULT_MAX_REPORTED_PACE;

            // The same default goals are used for all three goal levels
            _defaultDailyGoals = new double [][]
                    {
                            ActivityDimension.DEFAULT_GOALS,
                            ActivityDimension.DEFAULT_GOALS,
                            ActivityDimension.DEFAULT_GOALS
                    };
            return this;
        }

        /**
         * Each load falls back to the value already in the Builder, so calling this before
         * setToDefaults leaves zeros and nulls wherever a resource is absent.
         */
        Builder setFromResources(Context context) {
            _minimumSleepEventDurationMin = ResourceUtil.loadInt(context, R.integer.min_sleep_event_duration_minutes,
                    _minimumSleepEventDurationMin);
            _minSleepEventEditWindowMarginMin = ResourceUtil.loadInt(context, R.integer.min_sleep_event_edit_window_margin_minutes,
                    _minSleepEventEditWindowMarginMin);
            _sleepEventMergeSearchWindowMin = ResourceUtil.loadInt(context, R.integer.sleep_event_merge_search_window_minutes,
                    _sleepEventMergeSearchWindowMin);
            _overrideWatchEventDurationTest = ResourceUtil.loadBoolean(context, R.bool.override_watch_event_duration_check,
                    _overrideWatchEventDurationTest);
            _attemptToBuildSleepEventsWithMissingEpochs = ResourceUtil.loadBoolean(context, R.bool.attempt_sleep_event_build_missing_epochs,
                    _attemptToBuildSleepEventsWithMissingEpochs);
            _sleepDayOffsetHrs = ResourceUtil.loadInt(context, R.integer.sleep_day_offset_hours, _sleepDayOffsetHrs);
            _sleepIntensityThresholds = ResourceUtil.loadIntArray(context, R.array.sleep_epoch_thresholds, _sleepIntensityThresholds);
            // Converts through seconds: the fallback is 1800000 / 1000 = 1800, and a loaded value
            // of 900 becomes 900 * 1000.0 = 900000, rounded to a long and stored as a double.
            _maxReportedPace = Math.round(ResourceUtil.loadInt(context, R.integer.max_reported_pace_sec,
                    (int)(_maxReportedPace/1000)) * 1000.0);

            // valueOf needs the exact constant name such as "SPLIT"; any exception, including an
            // unknown name or a missing string, falls back to END.
            try {
                _sleepSumMode = SleepSumMode.valueOf(context.getString(R.string.sleep_sum_mode));
            } catch (Exception ex) {
                _sleepSumMode = SleepSumMode.END;
            }
            // Each returned id names one double array that becomes a goal level row; when null is
            // returned, the rows from setToDefaults stay in place.
            int [] goalIds = ResourceUtil.loadIdentifierArray(context, R.array.default_activity_goals, R.array.default_activity_goals_medium);
            if (goalIds != null) {
                _defaultDailyGoals = new double[goalIds.length][];
                for (int idx = 0; idx < goalIds.length; idx++) {
                    // A row that cannot be loaded falls back to ActivityDimension.DEFAULT_GOALS.
                    _defaultDailyGoals[idx] = ResourceUtil.loadDoubleArray(context, goalIds[idx], ActivityDimension.DEFAULT_GOALS);
                }
            }

            // Unlike the earlier loads, these bounds fall back to the ActivityDimension constants
            // rather than to whatever the Builder currently holds.
            _minDailyGoalValues = ResourceUtil.loadDoubleArray(context, R.array.minimum_activity_goals, ActivityDimension.DEFAULT_MIN_GOALS);
            _maxDailyGoalValues = ResourceUtil.loadDoubleArray(context, R.array.maximum_activity_goals, ActivityDimension.DEFAULT_MAX_GOALS);
            // The fallback arrays repeat the setToDefaults values, so the user profile bounds
            // match those defaults whenever the resources are absent.
            _minUserProfileValues = ResourceUtil.loadDoubleArray(context, R.array.minimum_user_profile_values, new double[]{1.02, 20, 5, 0});
            _maxUserProfileValues = ResourceUtil.loadDoubleArray(context, R.array.maximum_user_profile_values, new double[]{2.18, 200, 99, 1});

            return this;
        }

        /**
         * Returns a new instance on every call, with its fields taken from the Builder's current
         * values.
         */
        public ActivitySystemParameters build() {
            return new ActivitySystemParameters(this);
        }
    }
}
