/*
 * Parses one day of actigraphy data from the watch: a date, a validity status byte and up to 720
 * one-byte activity epochs. The FileField enum gives the base class its field layout, and
 * readIntegerField and getFieldStart pull values out of it. getActigraphyData turns the date into
 * a day start with getStartTime and trims the epochs after the last non-null one. It hands the raw
 * bytes to an ActigraphyData, which answers time-range queries through getEpochDataForInterval and
 * decodes the status flags.
 */
package com.belretec.activity.comm.m372.files;

import android.support.annotation.Nullable;

import com.belretec.activity.comm.BaseWatchSynchronizationFile;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.time.TimeUtilities;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

public class M372ActigraphyDataFile extends BaseWatchSynchronizationFile {
    public static final int EPOCH_NULL_VALUE = 255;
    /**
     * Epoch length in ms: 2 × 60 × 1000 = 120000, so 720 epochs span 1440 minutes, exactly one
     * day.
     */
    private static final int EPOCH_INTERVAL = 2 * 60 * 1000;
    private static final int MAX_NUM_EPOCHS = 720;
    /**
     * Bits of VALIDITY_STATUS, tested by ActigraphyData: value 1 marks the day invalid, and 2 and
     * 4 flag a time or date change. The field's 0..7 range covers every combination of the three.
     */
    private static final byte STATUS_FLAG_INVALID = 1;
    private static final byte STATUS_FLAG_TIME_CHANGED = 2;
    private static final byte STATUS_FLAG_DATE_CHANGED = 4;
    /**
     * Computed in int as 86400000, inside int range, then widened; it bounds the end of a
     * getEpochDataForInterval query.
     */
    private static final long DAY_IN_MS = 24 * 60 * 60 * 1000;

    public static enum FileField implements FieldContainer.FieldDef {
        DAY(aSingleByteIntegerField(1, 31)),
        MONTH(aSingleByteIntegerField(1, 12)),
        YEAR(aSingleByteYearField(1900)),
        VALIDITY_STATUS(aSingleByteIntegerField(0, 7)),
        RESERVED(aPaddingField(3)),
        /**
         * The repeat count is MAX_NUM_EPOCHS, and the last argument works out to 120000 / 1000 =
         * 120.
         */
        EPOCHS(aRepeatedIntegerField(1, MAX_NUM_EPOCHS, 0, EPOCH_INTERVAL / 1000)),
        CHECKSUM(aSimpleChecksum(4));

        /**
         * values() returns the constants in declaration order, so the compilation sees DAY through
         * CHECKSUM in the order written above.
         */
        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());
        private final FieldContainer.Field _field;

        @Override
        public FieldContainer.Field field() {
            return _field;
        }

        private FileField(FieldContainer.Field f) {
            _field = f;
        }
    }

    /**
     * Holds one day's epochs as built by getActigraphyData. The fields are final, but getEpochData
     * hands out the held array itself, so a caller's writes to it change what
     * getEpochDataForInterval copies.
     */
    public static class ActigraphyData {
        private final long _dayStartingTime;
        private final int _interval;
        private final byte _status;
        private final byte[] _epochData;
        /**
         * Count of null epochs before the last non-null one; in this class only toString reports
         * it.
         */
        private final int _embeddedNulls;

        protected ActigraphyData(long dayStartingTime, int interval, byte status, byte[] epocdata, int embeddedNulls) {
            _dayStartingTime = dayStartingTime;
            _interval = interval;
            _status = status;
            _epochData = epocdata;
            _embeddedNulls = embeddedNulls;
        }

        public byte[] getEpochData() {
            return _epochData;
        }

        /**
         * Copies the epochs that overlap [startingTime, startingTime + duration) into buf at
         * bufStart and returns how many it copied, at most maxLen. The range is first clipped to
         * this day, and an empty or out-of-day range returns 0. Example with day start 0: start
         * 130000 and duration 240000 give end 370000, start epoch 1 and num (489999 / 120000 = 4)
         * − 1 = 3, covering 120000 to 480000.
         */
        public int getEpochDataForInterval(long startingTime, long duration, byte[] buf, int bufStart, int maxLen) {
            long endTime = startingTime + duration;
            if (startingTime < _dayStartingTime) startingTime = _dayStartingTime;
            if (endTime > _dayStartingTime + DAY_IN_MS) endTime = _dayStartingTime + DAY_IN_MS;
            if (startingTime >= endTime) return 0;
            // Rounds down to the epoch holding the start. With the day starting at 0 and 120000 ms
            // epochs, a start of 130000 gives 130000 / 120000 = 1.
            int start = (int) ((startingTime - _dayStartingTime) / _interval);
            // The clamped end is at most one day (86400000 ms) past the day start, so the int cast
            // before dividing cannot overflow. The end epoch is rounded up.
            int num = (int) (endTime - _dayStartingTime + _interval - 1) / _interval - start;
            // A start at or past the end of the stored epochs copies nothing; at equality the next
            // line sets num to 0.
            if (start > _epochData.length) return 0;
            // Clips to the trimmed array: with 10 stored epochs, start 8 and num 5 become num 2.
            if (start + num >= _epochData.length) num = _epochData.length - start;
            num = Math.min(maxLen, num);
            System.arraycopy(_epochData, start, buf, bufStart, num);
            return num;
        }

        public long getDayStartTime() {
            return _dayStartingTime;
        }

        public int getInterval() {
            return _interval;
        }

        /**
         * True only when epoch 719 was non-null, since getActigraphyData trims the array at the
         * last non-null epoch.
         */
        public boolean isFullDay() {
            return _epochData.length == MAX_NUM_EPOCHS;
        }

        /**
         * Tests bit 1 of the status. A missing status was stored as 0 and so reads as valid.
         */
        public boolean isValid() {
            return (_status & STATUS_FLAG_INVALID) == 0;
        }

        public boolean isDateChanged() {
            return (_status & STATUS_FLAG_DATE_CHANGED) != 0;
        }

        public boolean isTimeChanged() {
            return (_status & STATUS_FLAG_TIME_CHANGED) != 0;
        }

        @Override
        public String toString() {
            return "ActigraphyData{" +
                    "_dayStartingTime=" + _dayStartingTime +
                    ", _interval=" + _interval +
                    ", isFullDay=" + isFullDay() +
                    ", isDateChanged=" + isDateChanged() +
                    ", isTimeChanged=" + isTimeChanged() +
                    ", len=" + _epochData.length +
                    ", embeddedNulls=" + _embeddedNulls +
                    '}';
        }
    }

    public M372ActigraphyDataFile() {
        super(FileField.COMPILATION, PCCFileCategory.SLEEP);
    }

    @Nullable
    public ActigraphyData getActigraphyData(TimeZone tz, Locale locale) {
        Long startTime = getStartTime(tz, locale);
        if (startTime != null) {
            Integer status = readIntegerField(FileField.VALIDITY_STATUS, 0);
            // length up to and including the last non-null epoch
            int len = 0;
            // Scans back from epoch 719. If every epoch is null, len stays 0 and the result holds
            // an empty array.
            for (int i = MAX_NUM_EPOCHS - 1; i >= 0; --i) {
                if (readIntegerField(FileField.EPOCHS, i) != null) {
                    len = i + 1;
                    break;
                }
            }
            int embeddedNulls = 0;
            // Example: epochs 0–9 present except epoch 4 gives len 10 and one embedded null.
            for (int i = 0; i < len; ++i) {
                if (readIntegerField(FileField.EPOCHS, i) == null) ++embeddedNulls;
            }
            // The epoch bytes are copied raw from the file buffer, so embedded nulls stay in place
            // as their stored bytes and each index stays aligned with its 2-minute slot.
            int start = getFieldStart(FileField.EPOCHS, 0);
            return new ActigraphyData(startTime,
                    EPOCH_INTERVAL,
                    (status != null) ? status.byteValue() : 0,
                    Arrays.copyOfRange(getData(), start, start + len),
                    embeddedNulls);
        }
        return null;
    }

    /**
     * Midnight at the start of the file's date in tz, or null when year, month or day reads as
     * null.
     */
    public Long getStartTime(TimeZone tz, Locale locale) {
        Integer year = readIntegerField(FileField.YEAR, 0);
        Integer month = readIntegerField(FileField.MONTH, 0);
        Integer day = readIntegerField(FileField.DAY, 0);
        return (year != null && month != null && day != null) ?
                TimeUtilities.constructTime(year, month, day, 0, 0, 0, tz, locale) : null;
    }

    public int getYear() {
        return readIntegerField(FileField.YEAR, 0);
    }

    public int getMonth() {
        return readIntegerField(FileField.MONTH, 0);
    }

    public int getDay() {
        return readIntegerField(FileField.DAY, 0);
    }
}
