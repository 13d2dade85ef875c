/*
 * Computes one axis scale per activity dimension for graphing a list of records. Each scale holds
 * a min, max, tick count and tick spacing in internal units. With no items, computeScales builds
 * fallback scales from the goals alone. Otherwise it takes the per-dimension maxima through a MAX
 * aggregate and may raise each one to goal times factor. It then converts to display units through
 * the formatter, rounds with NiceScale and converts back. Scales are stored by dimension ordinal
 * for getScale, and setMinGoalMaxFactor only affects later computeScales calls.
 */
package com.belretec.activity.graphing;

import android.support.annotation.NonNull;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataAggregate;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.format.Formatter;

import java.util.Arrays;
import java.util.List;

public class ActivityDimensionScales {
    private static final String LOG_TAG = ActivityDimensionScales.class.getSimpleName();

    /**
     * With this factor a goal of 10000 gives an axis max of at least 12500 when scaling to goal.
     */
    public static final double DEFAULT_MIN_GOAL_MAX_FACTOR = 1.25;

    private final Formatter _formatter;
    private double _minGoalMaxFactor = DEFAULT_MIN_GOAL_MAX_FACTOR;
    /**
     * Per-dimension maxima of the last non-empty item list; the empty-list path leaves this and
     * _goals unchanged.
     */
    private ActivityDataRecord _maxValues;
    private ActivityDataRecord _goals;
    /**
     * Indexed by ActivityDimension ordinal; null until computeScales first runs.
     */
    private Scale[] _scales;

    public ActivityDimensionScales(Formatter formatter) {
        _formatter = formatter;
    }

    public void computeScales(List<ActivityDataRecord> items, @NonNull ActivityDataRecord goals, boolean scaleToGoal) {
        if ((items == null) || (items.size() == 0)) {
            createDefaultScales(goals);
        } else {
            _maxValues = new ActivityDataAggregate.Builder(ActivityDataAggregate.AggregateType.MAX)
                    .addAllChecked(items).build();
            _goals = goals;
            // Only dimensions present in both records get a scale, so the shorter array sets the
            // count.
            int numScales = Math.min(_goals.getDimensions().length, _maxValues.getDimensions().length);
            _scales = new Scale[numScales];
            for (int i = 0; i < numScales; i += 1) {
                // Index i is mapped to a dimension by enum order, so record arrays must follow
                // ActivityDimension's declaration order; with scaleToGoal, max 8000 and goal 10000
                // give max(8000, 1.25 * 10000) = 12500, otherwise 8000.
                ActivityDimension dim = ActivityDimension.values()[i];
                // when scaling to goal, the max is at least the goal times the min goal max factor
                double maxInternalValue = scaleToGoal ?
                        (Math.max(_maxValues.getDimensions()[i], _minGoalMaxFactor * _goals.getDimensions()[i])) :
                        (_maxValues.getDimensions()[i]);
                // map value to display value
                double maxDisplayValue = (_formatter != null) ?
                        _formatter.getDisplayValue(dim, maxInternalValue) : maxInternalValue;

                // workout time has a minimum display max
                if (ActivityDimension.WORKOUT_TIME.equals(dim) && (maxDisplayValue < 10000)) {
                    // The floor applies in display units, so a display max of 4200 becomes 10000.
                    maxDisplayValue = 10000;
                }

                // use goal if real max is 0.
                if (0 == maxDisplayValue) {
                    // When every item is zero and no goal scaling lifted the max, the goal's
                    // display value is used instead; if the goal is also zero the max stays zero.
                    maxDisplayValue = (_formatter != null) ?
                            _formatter.getDisplayValue(dim, goals.getDimensions()[i]) : goals.getDimensions()[i];
                }

                // Rounding runs on display values so that axis bounds and spacing come out round
                // in the units shown.
                NiceScale niceScale = new NiceScale(0, maxDisplayValue);

                // Without a formatter no scale is stored for this index, so getScale returns null
                // for it.
                if (_formatter != null) {
                    // Tick count is the nice range divided by spacing, truncated: 0..15000 with
                    // spacing 2500 gives 6; bounds and spacing are converted back to internal
                    // units.
                    _scales[i] = new Scale(_formatter.getInternalValue(dim, niceScale.getNiceMin()),
                            _formatter.getInternalValue(dim, niceScale.getNiceMax()),
                            (int) ((niceScale.getNiceMax() - niceScale.getNiceMin()) / niceScale.getTickSpacing()),
                            _formatter.getInternalValue(dim, niceScale.getTickSpacing()));
                }
            }
        }
    }

    public Scale getScale(ActivityDimension dim) {
        // Null for a null dimension, before any computation, or when the ordinal is past the
        // number of scales computed.
        return ((dim == null) || (_scales == null) || (dim.ordinal() >= _scales.length)) ? null
                : _scales[dim.ordinal()];
    }

    public double getMinGoalMaxFactor() {
        return _minGoalMaxFactor;
    }

    public void setMinGoalMaxFactor(double minGoalMaxFactor) {
        _minGoalMaxFactor = minGoalMaxFactor;
    }

    public ActivityDataRecord getMaxValues() {
        return _maxValues;
    }

    public ActivityDataRecord getGoals() {
        return _goals;
    }

    /**
     * Each fallback scale runs from 0 to goal times factor with 10 ticks of max / 10, so a goal of
     * 8000 gives max 10000 and spacing 1000; no formatter or rounding is applied.
     */
    private void createDefaultScales(ActivityDataRecord goals) {
        if (goals == null) {
            // use default values as final fallback
            goals = ActivityGoals.createDefaultInstance();
        }
        _scales = new Scale[goals.getDimensions().length];
        for (int i = 0; i < _scales.length; i += 1) {
            double max = _minGoalMaxFactor * goals.getDimensions()[i];
            _scales[i] = new Scale(0, _minGoalMaxFactor * goals.getDimensions()[i], 10, max / 10);
        }
    }

    @Override
    public String toString() {
        return "ActivityDimensionScales{" +
                "_minGoalMaxFactor=" + _minGoalMaxFactor +
                ", _niceScales=" + Arrays.toString(_scales) +
                '}';
    }

    /**
     * Immutable axis description in internal units.
     */
    public static class Scale {
        private final double _min;
        private final double _max;
        private final int _numTicks;
        private final double _tickSpacing;

        public Scale(double min, double max, int numTicks, double tickSpacing) {
            _min = min;
            _max = max;
            _numTicks = numTicks;
            _tickSpacing = tickSpacing;
        }

        public double getMin() {
            return _min;
        }

        public double getMax() {
            return _max;
        }

        public int getNumTicks() {
            return _numTicks;
        }

        public double getTickSpacing() {
            return _tickSpacing;
        }

        @Override
        public String toString() {
            return "Scale{" +
                    "_min=" + _min +
                    ", _max=" + _max +
                    ", _numTicks=" + _numTicks +
                    ", _tickSpacing=" + _tickSpacing +
                    '}';
        }
    }
}
