/*
 * Reads one day of step data from the watch as up to 24 period records, each holding steps,
 * distance and calories. A header gives the day's date, the number of records used and the record
 * period in seconds. getPeriodRecords walks the records in order, skips those whose steps are
 * null, and builds DailyActivityFile.ActivityRecord objects stamped with times counted from the
 * day's midnight. isValid adds the file's own status byte to the base-class check.
 */
package com.belretec.activity.comm.m372.files;

import com.belretec.activity.comm.BaseWatchSynchronizationFile;
import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.DailyActivityFile;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.time.TimeUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class M372ActigraphyStepFile extends BaseWatchSynchronizationFile {
    /**
     * Layout of one period record; it is private because only getPeriodRecords reads it.
     */
    private static enum PeriodRecordField implements FieldContainer.FieldDef {
        STEPS(aScaledField(3, 0, 99999, 1.0, 0)),
        DISTANCE(aScaledField(2, 0, 9999, 0.01, 2)),
        CALORIES(aScaledField(3, 0, 99990, 0.1, 1));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());
        private final FieldContainer.Field _field;

        @Override
        public FieldContainer.Field field() {
            return _field;
        }

        private PeriodRecordField(FieldContainer.Field f) {
            _field = f;
        }
    }

    public static enum FileField implements FieldContainer.FieldDef {
        /**
         * Loop count for getPeriodRecords.
         */
        MAX_RECORD_NUMBER(aTwoByteNullableIntegerField(0, 24 * 60)),
        /**
         * Period in seconds, 60..3600. getPeriodRecords multiplies it by 1000 and falls back to
         * 3600 when it is null.
         */
        RECORD_PERIOD(aTwoByteNullableIntegerField(60, 60 * 60)),
        DAY(aSingleByteIntegerField(1, 31)),
        MONTH(aSingleByteIntegerField(1, 12)),
        /**
         * Passes base 2000 here, where the actigraphy data and key files pass 1900.
         */
        YEAR(aSingleByteYearField(2000)),
        VALIDITY_STATUS(aSingleByteIntegerField(0, 1)),
        RESERVED(aPaddingField(3)),
        PERIOD_RECORDS(aNestedRecord(PeriodRecordField.COMPILATION, 24)),
        CHECKSUM(aSimpleChecksum(4));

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

    public M372ActigraphyStepFile() {
        super(FileField.COMPILATION, PCCFileCategory.SLEEP);
    }

    @Override
    public boolean isValid() {
        // Here a nonzero status means valid, the reverse of the data file, where bit 1 marks a day
        // invalid. Both this check and the base check must pass.
        return super.isValid() && readIntegerField(FileField.VALIDITY_STATUS, 0) != 0;
    }

    /**
     * Returns records only for slots whose steps are present, in slot order. The list is empty
     * when MAX_RECORD_NUMBER is 0.
     */
    public List<DailyActivityFile.ActivityRecord> getPeriodRecords(TimeZone tz, Locale locale) {
        List<DailyActivityFile.ActivityRecord> list = new ArrayList<>();
        int numRecs = readIntegerField(FileField.MAX_RECORD_NUMBER, 0);
        int year = readIntegerField(FileField.YEAR, 0);
        int month = readIntegerField(FileField.MONTH, 0);
        int day = readIntegerField(FileField.DAY, 0);
        // A null period is read as one hour, the period of the day's 24 slots. The int product
        // peaks at 3600 × 1000 = 3600000 ms, well inside int range.
        Integer period = readIntegerField(FileField.RECORD_PERIOD, 0);
        long periodMS = (period != null ? period : 60 * 60) * 1000;
        // Starts at one period, not zero, so each record is stamped at the end of its slot. With
        // 3600 s periods, slot 0 is 01:00 and slot 2 is 03:00.
        long timeOffset = periodMS;
        for (int i = 0; i < numRecs; ++i) {
            ByteFieldRecord periodRec = readContainedRecord(FileField.PERIOD_RECORDS, i);
            // Null steps skip the whole slot, so distance and calories are read only where steps
            // exist.
            if (!periodRec.isNull(PeriodRecordField.STEPS, 0)) {
                list.add(new DailyActivityFile.ActivityRecord.Builder()
                        .setSteps(periodRec.readScaledField(PeriodRecordField.STEPS, 0).doubleValue())
                        .setDistance(periodRec.readScaledField(PeriodRecordField.DISTANCE, 0).doubleValue())
                        .setEnergy(periodRec.readScaledField(PeriodRecordField.CALORIES, 0).doubleValue())
                        // Time since the day start; M3xxSyncProcessor takes differences of it.
                        .setInterval(timeOffset)
                        .setTime(TimeUtilities.constructTime(year, month, day, 0, 0, 0, tz, locale) + timeOffset)
                        .build());
            }
            // The offset advances for every slot, so times count slots, including skipped ones.
            timeOffset += periodMS;
        }
        return list;
    }

    /**
     * Midnight in tz for the header date, or null if any of the three date fields reads as null.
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
