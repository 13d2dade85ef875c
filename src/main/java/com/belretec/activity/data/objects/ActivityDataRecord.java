/*
 * Holds an immutable array of activity values, indexed by ActivityDimension ordinal, and exposes
 * them through typed getters along with derived pace and sleep figures. Subclasses pass a global
 * id and the array from their builder, and the constructor copies it so later builder changes do
 * not reach the record. Reads of dimensions outside the array give 0, while hasDimension tells a
 * stored zero apart from an absent slot. The nested Builder fills an array in place and leaves
 * construction to each subclass's build method.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.NonNull;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SleepMath;
import com.belretec.activity.data.SleepTime;
import com.belretec.activity.data.SummaryPeriod;

import java.util.Arrays;

/**
 * A base class for activity data records
 *
 */
public abstract class ActivityDataRecord extends ActivityDataObject implements ActivityDimensionSource {

    private final double[] _values;

    /**
     * Returns null when distance is 0 to avoid dividing by zero; otherwise it is workout time over
     * distance, so 1800 and 5 give 360.
     */
    public Double getPace() {

        double distance = getDistance();
        if (distance == 0.0) {
            return null;
        }
        return getDimension(ActivityDimension.WORKOUT_TIME) / getDistance();
    }

    private double getValue(ActivityDimension dim) {
        // Falls back to 0 when the dimension is null or its ordinal lies past the end of the
        // array, as happens with the short arrays some subclass builders create.
        return !(_values == null  ||  dim==null  ||  dim.ordinal() >= _values.length) ? _values[dim.ordinal()] : 0;
    }

    protected ActivityDataRecord(final String globalId, final double[] values) {

        super(globalId);
        // Arrays.copyOf rejects a null array, so _values is never null after this line. The copy
        // is taken before SleepMath.updateSleepEfficiency runs, so whatever that call writes lands
        // in this record's own array and not the builder's.
        _values = Arrays.copyOf(values, values.length);
        SleepMath.updateSleepEfficiency(_values);
    }

    @Override
    public double getDimension(ActivityDimension type) {
        return getValue(type);
    }

    @Override
    public boolean hasDimension(ActivityDimension type) {
        // True only when the slot exists, even if it holds 0, which getDimension cannot show.
        return type != null && _values != null && _values.length > type.ordinal();
    }

    public double getDimension(int type) {
        return _values != null && type < _values.length ? _values[type] : 0;
    }

    public double[] getDimensions() {
        // Returns a copy so callers cannot change the record's values.
        return Arrays.copyOf(_values, _values.length);
    }

    public double getSteps() {
        return getValue(ActivityDimension.STEPS);
    }

    public double getDistance() {
        return getValue(ActivityDimension.DISTANCE);
    }

    public double getEnergy() {
        return getValue(ActivityDimension.ENERGY);
    }

    public double getWorkoutTime() {
        return getValue(ActivityDimension.WORKOUT_TIME);
    }

    public double getTotalSleepTime() { return getValue(ActivityDimension.SLEEP_TIME); }

    public double getActualSleepingTime() { return getValue(ActivityDimension.SLEEPING_TIME); }

    public SleepTime getSleepTime() { return new SleepTime(getActualSleepingTime(), getTotalSleepTime()); };

    public double getSleepEfficiency() { return SleepMath.computeEfficiency(getActualSleepingTime(), getTotalSleepTime()); }

    public abstract SummaryPeriod getPeriod();

    @Override
    public String toString() {

        return " Values: " + Arrays.toString(_values);
    }

    @Override
    public boolean equals(Object o) {

        boolean equal = false;

        if (o instanceof ActivityDataRecord) {
            final ActivityDataRecord other = ((ActivityDataRecord)o);
            equal = other._values.length == _values.length;
            // The loop body is empty: the comparison in the update clause stops it at the first
            // mismatch. Using == means 0.0 equals -0.0, and NaN never equals anything, including
            // itself.
            for (int ix = 0; equal && ix < _values.length; equal = other._values[ix] == _values[ix], ix++) ;
        }

        return equal;
    }

    @Override
    public int hashCode() {

        int hash = 1;
        for (double value : _values) {
            // Adding 0.0 maps -0.0 to 0.0, matching the == comparison in equals.
            hash = 31 * hash + Double.valueOf(value + 0.0).hashCode();
        }
        return hash;
    }

    /**
     * Returns the internal array itself rather than a copy, for use by subclass builders.
     */
    protected double[] getValues() { return _values; }

    /**
     * Writes values straight into the array given to its constructor, which it stores without
     * copying.
     */
    public static abstract class Builder<T extends ActivityDataRecord> {

        final double[] _values;

        public abstract T build();

        protected Builder(double[] values) {
            if (values == null) {
                throw new IllegalArgumentException("Values array missing");
            }

            _values = values;
        }

        public Builder<T> setValues(@NonNull double[] values) {
            // The length must match exactly; the values are copied into the existing array, so its
            // length never changes.
            if (values.length != _values.length) {
                throw new IllegalArgumentException("values array wrong length");
            }
            System.arraycopy(values, 0, _values, 0, _values.length);
            return this;
        }

        public Builder<T> setDimension(ActivityDimension type, double value) {
            // Dimensions whose ordinal is past the end of the array are skipped without error.
            if (type.ordinal() < _values.length) {
                _values[type.ordinal()] = value;
            }
            return this;
        }

        public Builder<T> setSleepTime(SleepTime sleepTime) {
            // All three sleep slots must fit in the array, otherwise nothing is written at all.
            if (_values.length > ActivityDimension.SLEEPING_TIME.ordinal() &&
                    _values.length > ActivityDimension.SLEEP_TIME.ordinal() &&
                    _values.length > ActivityDimension.SLEEP_EFFICIENCY.ordinal()) {
                _values[ActivityDimension.SLEEP_TIME.ordinal()] = sleepTime.getTotalTime();
                _values[ActivityDimension.SLEEPING_TIME.ordinal()] = sleepTime.getActualSleepingTime();
                _values[ActivityDimension.SLEEP_EFFICIENCY.ordinal()] = sleepTime.getSleepEfficiency();


            }
            return this;
        }

        protected double[] getValues() { return _values; }
    }
}
