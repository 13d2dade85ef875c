/*
 * Decodes a daily activity file into one ActivityRecord per day. FileField describes the file as a
 * record count, up to MAX_DAILY_RECORDS nested day records laid out by DailyActivityRecordField,
 * and a checksum. getPeriodRecords reads the count and walks the nested records. It turns each
 * valid record into one that starts at local midnight of its date and lasts one calendar day, and
 * it falls back to a single zero record for today when none decode. ActivityRecord is a plain
 * value built through its own Builder.
 */
package com.belretec.activity.comm;

import android.annotation.SuppressLint;
import android.util.Log;

import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.TimeUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Activity file holding up to 8 daily activity records.
 *
 */
public class DailyActivityFile extends BaseWatchSynchronizationFile
{
    private static final String LOG_TAG = DailyActivityFile.class.getSimpleName();
    /**
     * Bounds both the count field and the number of nested record slots declared in FileField.
     */
    private static final int MAX_DAILY_RECORDS = 8;
    /**
     * Bit 0 of a record's STATUS value; records without it are skipped.
     */
    private static final int RECORD_VALID_FLAG = 0x01;

    public DailyActivityFile()
    {
        super(FileField.COMPILATION, PCCFileCategory.ACTIVITY);
    }

    /**
     * @return the records specified by the activity file, if it contains any, or synthesized records
     * for the current day, if it does not
     */
    public List<ActivityRecord> getPeriodRecords(TimeZone timeZone, Locale locale)
    {
        // Only the first NUMBER_RECORDS slots are read, even though the file declares
        // MAX_DAILY_RECORDS of them.
        List<ActivityRecord> periodRecords = new ArrayList<>();

        int numRecords = readIntegerField(FileField.NUMBER_RECORDS, 0);
        for (int ii = 0; ii < numRecords; ++ii)
        {
            ByteFieldRecord periodRecord = readContainedRecord(FileField.DAILY_ACTIVITY_RECORDS, ii);

            // A failure while decoding one record is logged by the catch below and drops only that
            // record; the loop carries on with the next index.
            try
            {
                Integer status = periodRecord.readIntegerField(DailyActivityRecordField.STATUS, 0);
                // Records whose valid bit is clear are skipped without logging; for example, a
                // STATUS of 0x00 gives 0x00 & 0x01 = 0.
                if (status != null && (status & RECORD_VALID_FLAG) != 0x00)
                {
                    //Date is encoded into the first three bytes of the record
                    int year = periodRecord.readIntegerField(DailyActivityRecordField.YEAR, 0);
                    int month = periodRecord.readIntegerField(DailyActivityRecordField.MONTH, 0);
                    int day = periodRecord.readIntegerField(DailyActivityRecordField.DAY, 0);

                    // The day starts at midnight of the record's date in the given time zone.
                    long startTimestamp = TimeUtilities.constructTime(year, month, day, 0, 0, 0, timeZone, locale);
                    Calendar endCal = GregorianCalendar.getInstance(timeZone, locale);
                    endCal.setTimeInMillis(startTimestamp);
                    // Adding one calendar day, rather than a fixed 86,400,000 ms, makes the
                    // interval follow daylight saving changes. A normal day gives 86,400,000 ms,
                    // and a day on which clocks go forward one hour gives 82,800,000 ms.
                    endCal.add(Calendar.DAY_OF_MONTH, 1);

                    long interval = endCal.getTimeInMillis() - startTimestamp;

                    // Steps, distance and calories go through readScaledField, which applies the
                    // scaling declared for each field in DailyActivityRecordField.
                    ActivityRecord activityRecord = new ActivityRecord.Builder()
                            .setSteps(periodRecord.readScaledField(DailyActivityRecordField.STEPS, 0))
                            .setDistance(periodRecord.readScaledField(DailyActivityRecordField.DISTANCE, 0))
                            .setEnergy(periodRecord.readScaledField(DailyActivityRecordField.CALORIES, 0))
                            .setInterval(interval)
                            .setTime(startTimestamp)
                            .build();

                    periodRecords.add(activityRecord);
                }
            }
            catch (Exception ex)
            {
                Log.e(LOG_TAG, "Exception when decoding activity file period record, e=" + ex.getMessage());
                ex.printStackTrace();
            }
        }

        // When no slot yields a valid record, including when the count is zero, callers still get
        // one record covering today with zero totals, so the returned list is never empty.
        if (periodRecords.isEmpty())
        {
            //Synthesize a zero record for today
            CanonicalDate today = CanonicalDate.fromToday();
            // Uses the same midnight start and one-calendar-day interval as the decoded records.
            long startTimestamp = TimeUtilities.constructTime(today.getYear(), today.getMonth(), today.getDayOfMonth(), 0, 0, 0, timeZone, locale);

            Calendar endCal = GregorianCalendar.getInstance(timeZone, locale);
            endCal.setTimeInMillis(startTimestamp);
            endCal.add(Calendar.DAY_OF_MONTH, 1);

            long interval = endCal.getTimeInMillis() - startTimestamp;

            ActivityRecord activityRecord = new ActivityRecord.Builder()
                                                              .setSteps(0.0)
                                                              .setDistance(0.0)
                                                              .setEnergy(0.0)
                                                              .setInterval(interval)
                                                              .setTime(startTimestamp)
                                                              .build();

            periodRecords.add(activityRecord);
        }

        return periodRecords;
    }


    /**
     * Totals for one period: _time is the start in epoch milliseconds and _interval is the length
     * in milliseconds.
     */
    public static class ActivityRecord
    {
        private final long _time;
        private final long _interval;
        private final double _steps;
        private final double _distance;
        private final double _energy;

        protected ActivityRecord(Builder builder)
        {
            _time = builder._time;
            _interval = builder._interval;
            _steps = builder._steps;
            _distance = builder._distance;
            _energy = builder._energy;
        }

        public long getTime()
        {
            return _time;
        }

        public long getInterval()
        {
            return _interval;
        }

        public double getSteps()
        {
            return _steps;
        }

        public double getDistance()
        {
            return _distance;
        }

        public double getEnergy()
        {
            return _energy;
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString()
        {
            // Shows the interval in whole seconds by integer division by 1000, so 86,400,000
            // prints as 86400; distance is shown to two decimals and energy to one, using the
            // default locale.
            return "PeriodActivityRecord{" +
                    "_time=" + TimeUtilities.toAbsoluteTimeString(_time) +
                    ", _interval=" + _interval / 1000 +
                    ", _steps=" + _steps +
                    ", _distance=" + String.format("%.2f", _distance) +
                    ", _energy=" + String.format("%.1f", _energy) +
                    '}';
        }

        /**
         * Any value left unset is zero in the built record.
         */
        public static class Builder
        {
            private long _time;
            private long _interval;
            private double _steps;
            private double _distance;
            private double _energy;

            public Builder setTime(long time)
            {
                _time = time;
                return this;
            }

            public Builder setInterval(long interval)
            {
                _interval = interval;
                return this;
            }

            public Builder setSteps(double steps)
            {
                _steps = steps;
                return this;
            }

            public Builder setDistance(double distance)
            {
                _distance = distance;
                return this;
            }

            public Builder setEnergy(double energy)
            {
                _energy = energy;
                return this;
            }

            public ActivityRecord build()
            {
                return new ActivityRecord(this);
            }
        }
    }


    /**
     * Top-level layout of the file. values() passes the constants in declaration order to
     * FieldCompilation, so reordering them changes the compilation.
     */
    public enum FileField implements FieldContainer.FieldDef
    {
        NUMBER_RECORDS(FieldContainer.aSingleByteIntegerField(0, MAX_DAILY_RECORDS)),
        DAILY_ACTIVITY_RECORDS(FieldContainer.aNestedRecord(DailyActivityRecordField.COMPILATION, MAX_DAILY_RECORDS)),
        CHECKSUM(FieldContainer.aSimpleChecksum(4));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());
        private final FieldContainer.Field _field;

        FileField(FieldContainer.Field field)
        {
            _field = field;
        }

        @Override
        public FieldContainer.Field field()
        {
            return _field;
        }
    }


    /**
     * Layout of one nested day record; the date fields come first, matching the comment in
     * getPeriodRecords, and declaration order again reaches the compilation through values().
     */
    public enum DailyActivityRecordField implements FieldContainer.FieldDef
    {
        DAY(FieldContainer.aSingleByteIntegerField(1, 31)),
        MONTH(FieldContainer.aSingleByteIntegerField(1, 12)),
        YEAR(FieldContainer.aSingleByteYearField(2000)),
        STATUS(FieldContainer.aSingleByteIntegerField(0, 1)),
        STEPS(FieldContainer.aScaledField(3, 0, 99999, 1.0, 0)),
        DISTANCE(FieldContainer.aScaledField(2, 0, 9999, 0.01, 2)),
        CALORIES(FieldContainer.aScaledField(3, 0, 99990, 0.1, 1));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());
        private final FieldContainer.Field _field;

        DailyActivityRecordField(FieldContainer.Field field)
        {
            _field = field;
        }

        @Override
        public FieldContainer.Field field()
        {
            return _field;
        }
    }
}
