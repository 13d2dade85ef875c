package com.belretec.utility.stats;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

/**
 * Class to hold the min, max, mean and number of samples for a set of integer samples.
 * Implements Parcelable.
 */
public class IntDistribution implements Parcelable {

    /**
     * Null passes through as null, so callers can copy an optional distribution without a check.
     */
    public static IntDistribution createImmutableCopy(IntDistribution intDist) {
        return (intDist == null ? null : intDist.immutableCopy());
    }

    public IntDistribution() {
    }

    /**
     * These field names become the keys of the Gson encoding, so renaming one stops previously
     * encoded strings from restoring that value.
     */
    int _min;
    int _max;
    /**
     * Kept as long so that summing many int samples does not overflow.
     */
    long _total;
    int _numSamples;
    /**
     * Sum of squared samples, kept so the standard deviation needs no stored samples.
     */
    double _sumSquares;

    public void add(int sample) {
        if (_numSamples == 0) {
            _max = sample;
            _min = sample;
            _total = sample;
            // The cast to double before multiplying avoids int overflow; 50000 * 50000 would
            // exceed Integer.MAX_VALUE.
            _sumSquares = (double) sample * sample;
            _numSamples = 1;
        }
        else {
            // A sample above the max cannot also be below the min, so one else-if is enough.
            if (sample > _max) {
                _max = sample;
            }
            else if (sample< _min) {
                _min = sample;
            }

            _total += sample;
            _sumSquares += ((double) sample * sample);
            _numSamples++;
        }
    }

    public void clear() {
        _min = 0;
        _max = 0;
        _total = 0;
        _sumSquares = 0;
        _numSamples = 0;
    }

    /**
     * Return an immutable copy
     * @return copy
     */
    public IntDistribution immutableCopy() {
        return new Immutable(this);
    }

    public int getMin() {
        return _min;
    }

    public int getMax() {
        return _max;
    }

    public long getTotal() {
        return _total;
    }

    public int getNumSamples() {
        return _numSamples;
    }

    public double getMean() {
        // Returns 0 rather than NaN when there are no samples.
        return (_numSamples == 0) ? 0 : ((double)_total) / _numSamples;
    }

    public double getStandardDeviation() {
        if (_numSamples == 0) {
            return 0;
        }
        double mean = getMean();
        // Population variance as mean of squares minus squared mean. For samples 2 and 4: 20 / 2 -
        // 3 * 3 = 1, so the result is 1.
        double val = (_sumSquares / _numSamples) - (mean * mean);
        return Math.sqrt(val);
    }

    /**
     * Return the state of the object as a string for persistent storage
     * @return String object
     */
    public String toEncodedString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Return the state of the object as a string for persistent storage
     * @param distribution object for which to generate the string
     * @return String object
     */
    public static String toEncodedString(IntDistribution distribution) {
        return (distribution == null ? null : distribution.toEncodedString());
    }

    /**
     * Create an IntDistribution from its encoded string
     * @param encodedString object to decode
     * @return new object
     */
    public static IntDistribution fromEncodedString(String encodedString) {
        if (encodedString == null)
            return null;

        Gson gson = new Gson();
        // Always yields a plain mutable IntDistribution, even when an immutable copy was encoded.
        return gson.fromJson(encodedString, IntDistribution.class);
    }

    /**
     * Part of the Parcelable interface for restoring from a parcel
     * @param in parcel to read the data from
     */
    private IntDistribution(Parcel in) {
        // Must read in the same order writeToParcel writes: count, min, max, total, sum of
        // squares.
        _numSamples = in.readInt();
        _min = in.readInt();
        _max = in.readInt();
        _total = in.readLong();
        _sumSquares = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Keep in step with the Parcel constructor; any change to this order breaks restoring.
        dest.writeInt(_numSamples);
        dest.writeInt(_min);
        dest.writeInt(_max);
        dest.writeLong(_total);
        dest.writeDouble(_sumSquares);
    }

    public static final Creator<IntDistribution> CREATOR = new Creator<IntDistribution>() {
        @Override
        public IntDistribution createFromParcel(Parcel in) {
            return new IntDistribution(in);
        }

        @Override
        public IntDistribution[] newArray(int size) {
            return new IntDistribution[size];
        }
    };

    @Override
    public String toString() {
        return "IntDistribution{" +
                "_min=" + _min +
                ", _max=" + _max +
                ", _total=" + _total +
                ", _sumSquares=" + _sumSquares +
                ", _numSamples=" + _numSamples +
                ", mean=" + getMean() +
                ", stdDev=" + getStandardDeviation() +
                '}';
    }

    /**
     * Convert to engineering representation
     * @return string
     */
    public String toEngineeringString() {
        // String.format uses the default locale, so the decimal separator can vary. Samples 1, 3
        // and 5 give "num=3 range=[1-5], ave=3.0 sd=1.63".
        return  "num=" + _numSamples +
                " range=[" + _min + "-" + _max + "]" +
                ", ave=" + String.format("%.1f", getMean()) +
                        " sd=" + String.format("%.2f", getStandardDeviation());
    }

    /**
     * Internal class to enforce immutability
     */
    private static class Immutable extends IntDistribution {
        @Override
        public void add(int sample)  {
            // Rejects further samples; the values are fixed by the constructor below.
            throw new IllegalStateException("Attempt to modify immutable object");
        }

        @Override
        public void clear() {
            throw new IllegalStateException("Attempt to modify immutable object");
        }

        /**
         * A null source leaves an empty distribution with every field zero.
         */
        Immutable(IntDistribution toCopy) {
            if (toCopy != null) {
                _min = toCopy._min;
                _max = toCopy._max;
                _numSamples = toCopy._numSamples;
                _total = toCopy._total;
                _sumSquares = toCopy._sumSquares;
            }
        }
    }
}
