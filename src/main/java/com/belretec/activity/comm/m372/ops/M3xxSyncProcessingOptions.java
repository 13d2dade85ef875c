/*
 * Holds an immutable set of sleep-related sync options: a nominal sleep interval, whether sleep is
 * limited to it, and the settings for automatic sleep merging. Instances are made only through
 * Builder, either from scratch, from an existing instance or through getDefaultInstance. They are
 * serialized to JSON, and getData hands those bytes out under the file name sync_options.json.
 */
package com.belretec.activity.comm.m372.ops;

import com.belretec.activity.comm.SyncProcessingOptions;
import com.belretec.activity.time.WatchTimeInterval;
import com.belretec.activity.utilities.JsonHelper;

public class M3xxSyncProcessingOptions extends SyncProcessingOptions {

    /**
     * getDefaultInstance picks NONE; a bare Builder leaves this null.
     */
    public enum AutoSleepMergePeriod {

        NONE,
        DURING_NOMINAL_SLEEP,
        ANY_TIME
    }

    /**
     * getDefaultInstance picks ALWAYS; a bare Builder leaves this null.
     */
    public enum AutoSleepMergeMode {

        ALWAYS,
        GAP_TIME_ONLY,
        GAP_ACTIGRAPHY_ONLY,
        GAP_TIME_OR_ACTIGRAPHY,
        GAP_TIME_AND_ACTIGRAPHY
    }

    /**
     * May be null, as in getDefaultInstance.
     */
    private final WatchTimeInterval _nominalSleepInterval;
    private final boolean _limitSleepToNominalInterval;
    /**
     * Zero in the default instance; the units are whatever callers pass to the builder.
     */
    private final long _autoMergeMaxGap;
    private final AutoSleepMergePeriod _autoSleepMergePeriod;
    private final AutoSleepMergeMode _autoSleepMergeMode;
    /**
     * Zero in the default instance.
     */
    private final double _maxAverageActigraphyLevelToMerge;

    public WatchTimeInterval getNominalSleepInterval() {
        return _nominalSleepInterval;
    }

    public boolean isLimitSleepToNominalInterval() {
        return _limitSleepToNominalInterval;
    }

    public long getAutoMergeMaxGap() {
        return _autoMergeMaxGap;
    }

    public AutoSleepMergePeriod getAutoSleepMergePeriod() {
        return _autoSleepMergePeriod;
    }

    public AutoSleepMergeMode getAutoSleepMergeMode() {
        return _autoSleepMergeMode;
    }

    public double getMaxAverageActigraphyLevelToMerge() {
        return _maxAverageActigraphyLevelToMerge;
    }

    /**
     * A new JsonHelper is made on each call, so the output reflects however JsonHelper maps this
     * object's fields.
     */
    @Override
    public String getJson() {
        JsonHelper helper = new JsonHelper();
        return helper.toJson(this);
    }

    @Override
    public String getFileName() {
        return "sync_options.json";
    }

    @Override
    public byte[] getData() {
        String json = getJson();
        // String.getBytes() with no argument uses the platform default charset, so the bytes
        // depend on the device's default encoding.
        return json.getBytes();
    }

    /**
     * Private, so Builder is the only way in; values are copied field by field, and the interval
     * is the same object the builder held, not a copy made here.
     */
    private M3xxSyncProcessingOptions(Builder builder) {

        this._nominalSleepInterval = builder._nominalSleepInterval;
        this._limitSleepToNominalInterval = builder._limitSleepToNominalInterval;
        this._autoMergeMaxGap = builder._autoMergeMaxGap;
        this._autoSleepMergePeriod = builder._autoSleepMergePeriod;
        this._autoSleepMergeMode = builder._autoSleepMergeMode;
        this._maxAverageActigraphyLevelToMerge = builder._maxAverageActigraphyLevelToMerge;
    }

    @Override
    public String toString() {
        return "M3xxSyncProcessingOptions{" +
                "_nominalSleepInterval=" + _nominalSleepInterval +
                ", _limitSleepToNominalInterval=" + _limitSleepToNominalInterval +
                ", _autoMergeMaxGap=" + _autoMergeMaxGap +
                ", _autoSleepMergePeriod=" + _autoSleepMergePeriod +
                ", _autoSyncMergeMode=" + _autoSleepMergeMode +
                ", _maxAverageActigraphyLevelToMerge=" + _maxAverageActigraphyLevelToMerge +
                '}';
    }

    /**
     * Sets every field explicitly, so unlike a bare Builder the period and mode are never null.
     */
    public static M3xxSyncProcessingOptions getDefaultInstance() {

         return new Builder().
                 setAutoSleepMergePeriod(AutoSleepMergePeriod.NONE).
                 setAutoSleepMergeMode(AutoSleepMergeMode.ALWAYS).
                 setLimitSleepToNominalInterval(false).
                 setNominalSleepInterval(null).
                 setAutoMergeMaxGap(0).
                 setMaxAverageActigraphyLevelToMerge(0.0).
                 build();
    }

    /**
     * Unset fields keep Java defaults (null interval, period and mode, false, 0 and 0.0); setters
     * do no validation and accept null.
     */
    public static class Builder {

        private WatchTimeInterval _nominalSleepInterval;
        private boolean _limitSleepToNominalInterval;
        private long _autoMergeMaxGap;
        private AutoSleepMergePeriod _autoSleepMergePeriod;
        private AutoSleepMergeMode _autoSleepMergeMode;
        private double _maxAverageActigraphyLevelToMerge;

        public Builder() {
        }

        /**
         * Lets a caller derive a changed instance, e.g. new
         * Builder(existing).setAutoMergeMaxGap(x).build(); a null copy throws
         * NullPointerException.
         */
        public Builder(M3xxSyncProcessingOptions copy) {

            this._nominalSleepInterval = copy._nominalSleepInterval;
            this._limitSleepToNominalInterval = copy._limitSleepToNominalInterval;
            this._autoMergeMaxGap = copy._autoMergeMaxGap;
            this._autoSleepMergePeriod = copy._autoSleepMergePeriod;
            this._autoSleepMergeMode = copy._autoSleepMergeMode;
            this._maxAverageActigraphyLevelToMerge = copy._maxAverageActigraphyLevelToMerge;
        }

        public Builder setNominalSleepInterval(WatchTimeInterval nominalSleepInterval) {

            this._nominalSleepInterval = nominalSleepInterval;
            return this;
        }

        public Builder setLimitSleepToNominalInterval(boolean limitSleepToNominalInterval) {

            this._limitSleepToNominalInterval = limitSleepToNominalInterval;
            return this;
        }

        public Builder setAutoMergeMaxGap(long autoMergeMaxGap) {

            this._autoMergeMaxGap = autoMergeMaxGap;
            return this;
        }

        public Builder setAutoSleepMergePeriod(AutoSleepMergePeriod autoSleepMergePeriod) {

            this._autoSleepMergePeriod = autoSleepMergePeriod;
            return this;
        }

        public Builder setAutoSleepMergeMode(AutoSleepMergeMode autoSleepMergeMode) {

            this._autoSleepMergeMode = autoSleepMergeMode;
            return this;
        }

        public Builder setMaxAverageActigraphyLevelToMerge(double maxAverageActigraphyLevelToMerge) {
            this._maxAverageActigraphyLevelToMerge = maxAverageActigraphyLevelToMerge;
            return this;
        }


        /**
         * Can be called repeatedly; each call snapshots the builder's current values into a new
         * instance.
         */
        public M3xxSyncProcessingOptions build() {

            return new M3xxSyncProcessingOptions(this);
        }
    }
}
