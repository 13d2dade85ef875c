package com.belretec.activity.config;

import com.belretec.activity.time.CanonicalDate;

/**
 * Stores details of a pre-existing legacy installation: the paired watch, record counts and
 * the range of dates with data.
 */
public class LegacyInstallationInfo {

    /**
     * Fixed to the simple class name, "LegacyInstallationInfo".
     */
    private static final String LOG_TAG = LegacyInstallationInfo.class.getSimpleName();

    public int getNumberDailyRecords() {
        return _numberDailyRecords;
    }

    public int getNumberWorkouts() {
        return _numberWorkouts;
    }

    public String getInstallWatchModel() {
        return _installWatchModel;
    }

    public String getInstallWatchName() {
        return _installWatchName;
    }

    public String getInstalledWatchMac() {
        return _installedWatchMac;
    }

    public CanonicalDate getEarliestDate() {
        return _earliestDate;
    }

    public CanonicalDate getLatesstDate() {
        return _latesstDate;
    }

    /**
     * All fields are final and set once from the Builder. Nothing is validated: unset counts are
     * 0, and unset strings and dates are null.
     */
    private final int _numberDailyRecords;
    private final int _numberWorkouts;
    private final String _installWatchModel;
    private final String _installWatchName;
    private final String _installedWatchMac;
    private final CanonicalDate _earliestDate;
    private final CanonicalDate _latesstDate;

    /**
     * No setter is required and all may be called in any order. Earliest and latest dates are
     * stored as given, without checking that they are ordered.
     */
    public static class Builder {
        private int _numberDailyRecords;
        private int _numberWorkouts;
        private String _installWatchModel;
        private String _installWatchName;
        private String _installedWatchMac;
        private CanonicalDate _earliestDate;
        private CanonicalDate _latesstDate;

        /**
         * Sets the number of daily records on the pre-existing installation.
         *
         * @param numberDailyRecords the number of daily records
         * @return the reference to the current Builder
         */
        public Builder setNumberDailyRecords(int numberDailyRecords) {
            _numberDailyRecords = numberDailyRecords;
            return this;
        }

        /**
         * Sets the number of workouts on the pre-existing installation.
         *
         * @param numberWorkouts the number of workouts on the installation.
         * @return the reference to the current Builder
         */
        public Builder setNumberWorkouts(int numberWorkouts) {
            _numberWorkouts = numberWorkouts;
            return this;
        }

        /**
         * Sets the model code of the paired wireless device on the installation.
         *
         * @param installWatchModel the original model code of the installed wireless device
         * @return the reference to the current Builder.
         */
        public Builder setInstallWatchModel(String installWatchModel) {
            _installWatchModel = installWatchModel;
            return this;
        }

        /**
         * Sets the name of the paired wireless device on the installation.
         *
         * @param installWatchName the name of the installed watch
         * @return the reference to the current Builder.
         */
        public Builder setInstallWatchName(String installWatchName) {
            _installWatchName = installWatchName;
            return this;
        }

        /**
         * Sets the MAC address of the paired wireless device on the installation.
         *
         * @param installedWatchMac the MAC address of the installed wireless model
         * @return the reference to the current Builder.
         */
        public Builder setInstalledWatchMac(String installedWatchMac) {
            _installedWatchMac = installedWatchMac;
            return this;
        }

        /**
         * Sets the earliest date available on the installation
         * @param earliestDate the earliest CanonicalDate which has data on this installation.
         * @return the reference to the current Builder
         */
        public Builder setEarliestDate(CanonicalDate earliestDate) {
            _earliestDate = earliestDate;
            return this;
        }

        /**
         * Sets the latest date available on the installation
         * @param latesstDate the most recent date which has data on this installation.
         * @return the reference to the current Builder
         */
        public Builder setLatesstDate(CanonicalDate latesstDate) {
            _latesstDate = latesstDate;
            return this;
        }

        /**
         * Creates the object from the Builder properties.
         * @return a non-null LegacyInstallationInfo object
         */
        public LegacyInstallationInfo build() {
            // Each call creates an independent instance from the current builder state. Later
            // setter calls on the same builder do not change objects already built.
            return new LegacyInstallationInfo(this);
        }
    }

    /**
     * The strings and CanonicalDate values are assigned by reference, so the built object shares
     * the date instances passed to the builder.
     */
    private LegacyInstallationInfo(Builder builder) {
        _installedWatchMac = builder._installedWatchMac;
        _installWatchModel = builder._installWatchModel;
        _installWatchName = builder._installWatchName;
        _numberDailyRecords = builder._numberDailyRecords;
        _numberWorkouts = builder._numberWorkouts;
        _earliestDate = builder._earliestDate;
        _latesstDate = builder._latesstDate;
    }

    @Override
    public String toString() {
        // The output includes the watch name and MAC address. The last label reads _latestDate, so
        // searches in logs must use that spelling rather than the field name.
        return "LegacyInstallationInfo{" +
                "_numberDailyRecords=" + _numberDailyRecords +
                ", _numberWorkouts=" + _numberWorkouts +
                ", _installWatchModel='" + _installWatchModel + '\'' +
                ", _installWatchName='" + _installWatchName + '\'' +
                ", _installedWatchMac='" + _installedWatchMac + '\'' +
                ", _earliestDate=" + _earliestDate +
                ", _latestDate=" + _latesstDate +
                '}';
    }
}
