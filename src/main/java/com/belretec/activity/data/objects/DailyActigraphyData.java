package com.belretec.activity.data.objects;

import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.data.filters.SynchronizationIdKey;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Represents a day of actigraphy epoch data collected from a device
 */
@SuppressWarnings("all")
public class DailyActigraphyData extends ActivityDataObject implements SynchronizationIdKey, DeviceIdKey {
    /**
     * Type-safe builder class for creating instances of the summary class
     */
    public static class Builder {
        /**
         * Unset fields stay null, and the epoch interval stays 0. The setters do no validation,
         * and only a missing date stops build().
         */
        private CanonicalDate _date;
        private CanonicalTime _startTime;
        private String _synchronizationId;
        private String _deviceId;
        private String _firmwareVersion;
        private long _epochInterval;
        private byte[] _epochs;

        /**
         * Builder constructor
         */
        public Builder() {}

        /**
         * @param date Date of the summary
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setDate(final CanonicalDate date) {
            _date = date;
            return this;
        }

        /**
         * @param time Time at which the actigraphy epochs start
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setStartTime(final CanonicalTime time) {
            _startTime = time;
            return this;
        }

        /**
         * @param id Synchronization ID of the watch from which data originates
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setSynchronizationId(final String id) {
            _synchronizationId = id;
            return this;
        }

        /**
         * @param deviceId Device ID of the watch from which data originates
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setDeviceId(final String deviceId) {
            _deviceId = deviceId;
            return this;
        }

        /**
         * @param firmwareVersion Firware version of the device at the time of data collection
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setFirmwareVersion(final String firmwareVersion) {
            _firmwareVersion = firmwareVersion;
            return this;
        }

        /**
         * @param length Duration of one epoch in milliseconds
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setEpochInterval(final long length) {
            // Taken in milliseconds. For example, 120000 is two minutes per epoch.
            _epochInterval = length;
            return this;
        }

        /**
         * @param epochs Epoch levels for the summary as bytes
         * @return Reference to the Builder object so that calls can be chained
         */
        public Builder setEpochs(final byte[] epochs) {
            _epochs = epochs;
            return this;
        }

        /**
         * Every summary builder eventually must call this method to create an instance of the summary
         *
         * @return Instance of the summary with the values set by the Builder
         */
        public DailyActigraphyData build() {
            // Requires the date to have been set, because the constructor derives the global ID
            // from it.
            return new DailyActigraphyData(this);
        }
    }

    /**
     * @return date value for the epoch data
     */
    public CanonicalDate getDate() {
        return _date;
    }

    /**
     * @return start time for the epoch data
     */
    public CanonicalTime getStartTime() {
        return _startTime;
    }

    // Implements ActivityDataObject
    @Override
    public CanonicalDate getPrincipleDate() {
        return getDate();
    }

    // Implements ActivityDataObject
    @Override
    @Nullable
    public CanonicalTime getEarliestTime() {
        return getStartTime();
    }

    // Implements ActivityDataObject; the data covers one day (86400000 ms) from the start time
    @Override
    @Nullable
    public CanonicalTime getLatestTime() {
        return getStartTime() != null ? getStartTime().addOffset(DateUtils.DAY_IN_MILLIS) : null;
    }

    // Implements DeviceIdKey
    @Override
    public String getDeviceId() {
        return _deviceId;
    }

    /**
     * @return firmware version of the device at the time of data collection
     */
    public String getFirmwareVersion() {
        return _firmwareVersion;
    }

    // Implements SynchronizationIdKey
    @Override
    public String getSynchronizationId() {
        return _synchronizationId;
    }

    /**
     * @return the epoch length in milliseconds
     */
    public long getEpochInterval() {
        return _epochInterval;
    }

    /**
     * @return the epoch level data as a byte array
     */
    public byte[] getEpochs() {
        return _epochs;
    }

    /**
     * Protected constructor for creating daily Actigraphy data. Use the Builder to create instances.
     *
     * @param builder Builder to obtain the values required to build the object
     */
    protected DailyActigraphyData(final Builder builder) {
        // The global ID is built from the date, so the date must be set before build() or this
        // throws a NullPointerException. Two objects for the same date get the same global ID.
        super(builder._date.toEncodedString());
        _date = builder._date;
        _startTime = builder._startTime;
        _synchronizationId = builder._synchronizationId;
        _deviceId = builder._deviceId;
        _firmwareVersion = builder._firmwareVersion;
        _epochInterval = builder._epochInterval;
        // The epochs are copied so later writes to the array passed to the Builder do not change
        // this object. A null array stays null rather than becoming empty.
        if (builder._epochs != null) {
            _epochs = Arrays.copyOf(builder._epochs, builder._epochs.length);
        }
        else {
            _epochs = null;
        }
    }

    @Override
    @SuppressWarnings("StringBufferReplaceableByString")
    public String toString() {
        return "DailyActigraphyData{" +
            "_date=" + _date +
            ", _startTime=" + _startTime +
            ", _synchronizationId='" + _synchronizationId + '\'' +
            ", _deviceId='" + _deviceId + '\'' +
            ", _firmwareVersion='" + _firmwareVersion + '\'' +
            ", _epochInterval=" + _epochInterval +
            ", _epochs=" + Arrays.toString(_epochs) +
            '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        else if (o == null || getClass() != o.getClass()) {
            return false;
        }
        else {
            final DailyActigraphyData that = (DailyActigraphyData)o;
            // Equality uses only the epoch interval, date, synchronization ID and epoch contents.
            // Start time, device ID and firmware version are ignored, so records differing only in
            // those compare equal.
            return (_epochInterval == that._epochInterval)
                && ((_date != null) ? _date.equals(that._date) : that._date == null)
                && ((_synchronizationId != null) ? _synchronizationId.equals(that._synchronizationId) : that._synchronizationId == null)
                && Arrays.equals(_epochs, that._epochs);
        }
    }

    @Override
    @SuppressWarnings("OverlyComplexArithmeticExpression")
    public int hashCode() {
        // Hashes exactly the fields compared in equals(), in a fixed order, so equal objects
        // always hash alike. Keep both methods in step when adding fields.
        int result = (_date != null) ? _date.hashCode() : 0;
        result = 31 * result + ((_synchronizationId != null) ? _synchronizationId.hashCode() : 0);
        // Folds the 64-bit interval into 32 bits by XORing its high and low halves. For example,
        // 120000 has a zero high half and so contributes 120000.
        result = 31 * result + (int)(_epochInterval ^ (_epochInterval >>> 32));
        result = 31 * result + Arrays.hashCode(_epochs);
        return result;
    }

    /**
     * @return instance of the DailyActigraphyData labeled as a test value
     */
    public static DailyActigraphyData createTestInstance() {
        final CanonicalDate now = CanonicalDate.fromToday();
        return new DailyActigraphyData.Builder()
            .setSynchronizationId("12345678")
            .setDeviceId("iQMV123456")
            .setFirmwareVersion("M329-F01-A02-R03-C04")
            .setDate(now)
            .setStartTime(CanonicalTime.createInstance(now, 0, 0, 0, TimeZone.getDefault(), Locale.getDefault()))
            .setEpochInterval(120000L)
            .setEpochs(EPOCH_TEST_DATA)
            .build();
    }

    /**
     * Sample epoch levels for createTestInstance(). build() copies this array, so test instances
     * never share it.
     */
    private static final byte[] EPOCH_TEST_DATA = {27, 10, 115, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 22, 0, 0, 5, 0, 0,
            0, 0, 0, 10, 66, 105, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 9, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 8, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 5, 0, 7, 0, 0, 0, 0, 0, 0, 0, 7,
            5, 0, 15, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 4, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 25, 107, 92, 36, 64, 29, 108, 86, 102, 104, 66, 0, 44, 52, 56, 13, 10, 15, 9, 4, 18,
            49, 99, 107, 63, 17, 13, 58, 28, 10, 18, 94, 108, 77, 81, 78, 0, 0, 0, 0, 0, 55, 118, 117, 61, 14, 9, 45,
            52, 16, 89, 13, 30, 12, 42, 43, 40, 83, 120, 120, 106, -1, 58, 7, 0, 17, 13, 0, 37, 15, 3, 0, 35, 52, 22,
            47, 12, 60, 38, 32, 28, 0, 11, 14, 12, 0, 15, 5, 0, 26, 16, 12, 0, 0, 0, 8, 0, 0, 0, 0, 0, 13, 21, 0, 0, 28,
            0, 0, 11, 0, 0, 0, 0, 10, 66, 4, 30, 39, 37, 51, 86, 108, 33, 51, 23, 24, 67, 47, 19, 42, 28, 19, 55, 60,
            21, 42, 14, 20, 3, 28, 72, 47, 26, 33, 45, 18, 50, 31, 35, 43, 35, 38, 69, 37, 45, 90, 59, 37, 24, 40, 65,
            0, 4, 14, -1, 14, 4, 6, 27, 13, 56, 45, 22, 20, 43, 23, 0, 44, 45, 21, 29, 16, 31, 65, 25, 30, 5, 3, 10, 6,
            69, 35, 8, 14, 37, 34, 13, 20, 53, 90, 46, 89, 52, 66, 90, 64, 67, 115, 109, 78, 114, 120, 120, 120, 120,
            120, 120, 120, 120, 120, 120, 120, 120, 120, 108, 94, 96, 88, 52, 36, 34, 33, 11, 10, 17, 5, 12, 42, 18, 13,
            26, 39, 25, 9, 16, 50, 36, 10, 8, 4, 13, 35, 15, 14, 33, 4, 26, 78, 86, 59, 37, 49, 34, 47, 36, 60, 39, 18,
            23, 77, 27, 8, 16, 19, 20, 24, 37, 60, 69, 31, 45, 0, 47, 69, 54, 62, 88, 91, 82, 32, 68, 33, 16, 9, 64, 21,
            36, 54, 27, 43, 0, 17, 28, 38, 69, 5, 19, 12, 58, 11, 35, 32, 7, 45, 51, 14, 73, 50, 63, 38, 5, 24, 80, 15,
            4, 4, 29, 29, 3, 57, 32, 44, 81, 72, 20, 12, 41, 61, 40, 48, 35, 46, 102, 120, 105, 32, 56, 81, 19, 67, 39,
            68, 51, 68, 25, 44, 37, 33, 68, 8, 26, 58, 93, 99, 32, 77, 24, 23, 17, 72, 38, 64, 70, 55, 71, 22, 64, 42,
            13, 43, 55, 63, 54, 38, 8, 33, 55, 0, 20, 0, 18, 39, 31, 3, 69, 79, 62, 37, 39, 25, 43, 55, 78, 61, 70, 73,
            99, 79, 64, 32, 20, 30, 57, 18, 43, 76, 99, 99, 97, 107, 117, 79, 27, 60, 35, 44, 36, 36, 28, 22, 77, 51,
            78, 45, 103, 109, 85, 6, 9, 32, 93, 47, 70, 86, 110, 89, 92, 59, 28, 46, 46, 67, 63, 20, 40, 52, 36, 34, 44,
            80, 45, 55, 17, 9, 11, 13, 3, 12, 20, 41, 19, 42, 15, 42, 75, 9, 23, 18, 20, 32, 62, 80, 117, 51, 42, 22,
            35, 75, 57, 17, 0, 11, 8, 29, 52, 59, 4, 3, 3, 4, 3, 7, 3, 8, 0, 5, 5, 0, 43, 37, 91, 8, 0, 8, 0, 24, 0, 0,
            0, 0, 0, 0, 15, 37, 45, 50, 36, 61, 80, 100, 41, 83, 44, 59, 31, 24, 32, 0, 0, 8, 100, 43, 110, 34, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -92, 90};

    private final CanonicalDate _date;
    private final CanonicalTime _startTime;
    private final String _synchronizationId;
    private final String _deviceId;
    private final String _firmwareVersion;
    private final long _epochInterval;
    private final byte[] _epochs;
}
