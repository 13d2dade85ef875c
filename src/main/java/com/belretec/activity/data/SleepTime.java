/*
 * Holds an immutable pair of actual sleeping time and total time. add and subtract return new
 * instances with each result rounded to one decimal, and efficiency is the ratio of the two
 * values.
 */
package com.belretec.activity.data;

public class SleepTime {

    public static final SleepTime ZERO = new SleepTime(0.0, 0.0);

    private final double _actualSleepingTime;
    private final double _totalTime;

    public SleepTime(double actualSleeping, double total) {
        _actualSleepingTime = actualSleeping;
        _totalTime = total;
    }

    public double getActualSleepingTime() {
        return _actualSleepingTime;
    }

    public double getTotalTime() {
        return _totalTime;
    }

    public double getSleepEfficiency() {
        // Returns 0 when the total is 0; for example, 6.0 of 8.0 gives 0.75.
        return SleepMath.computeEfficiency(_actualSleepingTime, _totalTime);
    }

    public SleepTime add(SleepTime that) {
        return new SleepTime(SleepMath.roundSleepTime(this._actualSleepingTime + that._actualSleepingTime),
                SleepMath.roundSleepTime(this._totalTime + that._totalTime));
    }

    /**
     * Results can be negative; no clamping is applied.
     */
    public SleepTime subtract(SleepTime that) {
        return new SleepTime(SleepMath.roundSleepTime(this._actualSleepingTime - that._actualSleepingTime),
                SleepMath.roundSleepTime(this._totalTime - that._totalTime));
    }


}
