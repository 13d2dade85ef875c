package com.belretec.activity.graphing;

/**
 * Computes an axis scale with "nice" bounds and tick spacing (1, 2, 5 or 10 times a power of
 * ten) that covers a range of values. For example 0..12500 with at most 10 ticks gives 0..14000
 * with spacing 2000.
 */
public class NiceScale {

    private static final double MAX_TICKS = 10;

    private final double _minPoint;
    private final double _maxPoint;
    private double _tickSpacing;
    private double _niceMin;
    private double _niceMax;

    /**
     * Scale for min..max with at most 10 ticks.
     */
    public NiceScale(double min, double max) {
        _minPoint = min;
        _maxPoint = max;
        calculate();
    }

    public double getTickSpacing() {
        return _tickSpacing;
    }

    public double getNiceMin() {
        return _niceMin;
    }

    public double getNiceMax() {
        return _niceMax;
    }

    private void calculate() {
        final double span = _maxPoint == _minPoint
                ? Math.max(Math.abs(_maxPoint), 1) : _maxPoint - _minPoint;
        final double range = niceNum(span, false);
        _tickSpacing = niceNum(range / (MAX_TICKS - 1), true);
        _niceMin = Math.floor(_minPoint / _tickSpacing) * _tickSpacing;
        _niceMax = Math.max(Math.ceil(_maxPoint / _tickSpacing) * _tickSpacing,
                _niceMin + _tickSpacing);
    }

    /**
     * Returns a nice number approximately equal to range: rounded when round is set, else the
     * nice number at or above it.
     */
    private static double niceNum(double range, boolean round) {
        final double exponent = Math.floor(Math.log10(range));
        final double fraction = range / Math.pow(10, exponent);
        final double niceFraction;

        if (round) {
            if (fraction < 1.5) {
                niceFraction = 1;
            } else if (fraction < 3) {
                niceFraction = 2;
            } else if (fraction < 7) {
                niceFraction = 5;
            } else {
                niceFraction = 10;
            }
        } else {
            if (fraction <= 1) {
                niceFraction = 1;
            } else if (fraction <= 2) {
                niceFraction = 2;
            } else if (fraction <= 5) {
                niceFraction = 5;
            } else {
                niceFraction = 10;
            }
        }
        return niceFraction * Math.pow(10, exponent);
    }
}
