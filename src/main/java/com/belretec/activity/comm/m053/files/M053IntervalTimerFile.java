package com.belretec.activity.comm.m053.files;

import com.belretec.activity.comm.BaseWatchSynchronizationFile;
import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.time.WatchDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The M053 INTERVAL.BIN representation.
 */
public class M053IntervalTimerFile extends BaseWatchSynchronizationFile {

    private static final String LOG_TAG = M053IntervalTimerFile.class.getSimpleName();

    /**
     * The maximum number of workout records allowed in the file.
     */
    private static final int MAX_WORKOUT_RECORDS = 5;

    /**
     * Bit flag for total number of reps being over 99.
     */
    private static final int FLAGS_WORKOUT_REPS_OVER_99 = 0x02;

    /**
     * Bit flag if the last repetition is to be repeated at the end.
     */
    private static final int FLAGS_WORKOUT_REPEAT = 0x04;


    public enum FileField implements FieldContainer.FieldDef {

        // Number of workout records.
        NUMBER_WORKOUTS(aSingleByteIntegerField(0x0000, MAX_WORKOUT_RECORDS)),

        // Size of each interval record in bytes.
        INTERVAL_RECORD_SIZE(aSingleByteIntegerField(0x0000, 90)),

        // Workout records.
        INTERVAL_RECORDS(aNestedRecord(IntervalRecordField.COMPILATION, MAX_WORKOUT_RECORDS)),

        // Checksum for file.
        CHECKSUM(aSimpleChecksum(4)),;

        private final FieldContainer.Field _field;
        /**
         * Declared after the constants so that values() holds all four when this is built.
         */
        private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

        FileField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

    /**
     * Instantiates a new M053 interval timer file.
     */
    public M053IntervalTimerFile() {
        super(FileField.COMPILATION, null);
    }

    @Override
    public String getFileName() {
        return M053Files.M053_INTERVAL_FILENAME;
    }

    /**
     * Get the total number of workouts.
     *
     * @return the total number of workouts.
     */
    public int getNumberWorkouts() {
        return readIntegerField(FileField.NUMBER_WORKOUTS, 0);
    }

    /**
     * Get the interval record size.
     *
     * @return the interval record size
     */
    public int getIntervalRecordSize() {
        return readIntegerField(FileField.INTERVAL_RECORD_SIZE, 0);
    }

    /**
     * Get the workout records.
     *
     * @return the workout records.
     */
    public List<WorkoutRecord> getWorkoutRecords() {

        List<WorkoutRecord> records = new ArrayList<>();
        // The stored count is clamped to 5, so a larger count byte never indexes past the record
        // slots.
        for (int i = 0; i < Math.min(getNumberWorkouts(), MAX_WORKOUT_RECORDS); i++) {
            records.add(readContainedRecord(FileField.INTERVAL_RECORDS, i, new WorkoutRecord()));
        }
        return records;
    }

    /**
     * The M053 INTERVAL.BIN workout representation.
     */
    public static class WorkoutRecord extends ByteFieldRecord {

        /**
         * Instantiates a new M053 workout record.
         */
        public WorkoutRecord() {
            // Uses the same field compilation as the nested INTERVAL_RECORDS entries, so records
            // read from the file line up field by field.
            super(IntervalRecordField.COMPILATION);
        }

        /**
         * Get the number of repetitions.
         *
         * @return the number of repetitions.
         */
        public int getNumberRepetitions() {
            return readIntegerField(IntervalRecordField.REPETITIONS, 0);
        }

        /**
         * Get the total number of steps.
         *
         * @return the total number of steps.
         */
        public double getTotalSteps() {
            // Step totals use a scale of 1.0, so the raw value is returned as a double.
            return readScaledField(IntervalRecordField.TOTAL_STEPS, 0);
        }

        /**
         * Get the total distance.
         *
         * @return the total distance.
         */
        public double getTotalDistance() {
            // Scaled by 0.01, so a raw value of 1234 reads as 12.34.
            return readScaledField(IntervalRecordField.TOTAL_DISTANCE, 0);
        }

        /**
         * Get the total calories.
         *
         * @return the total calories.
         */
        public double getTotalCalories() {
            // Scaled by 0.1, so the maximum raw value of 99990 reads as 9999.0.
            return readScaledField(IntervalRecordField.TOTAL_CALORIES, 0);
        }

        /**
         * Returns true if the number of total reps exceeds 99.
         *
         * @return true if the number of total reps exceeds 99.
         */
        public boolean isTotalRepsOver99() {
            // Tests only bit 0x02 of the flags byte. Other bits do not affect the result.
            return readBitEncodedField(IntervalRecordField.INTERVAL_FLAGS, 0, FLAGS_WORKOUT_REPS_OVER_99) != 0;
        }

        /**
         * Returns true if the last repetition is to be repeated at the end.
         *
         * @return true if the last repetition is to be repeated at the end.
         */
        public boolean isRepeatAtEnd() {
            // Tests only bit 0x04 of the flags byte.
            return readBitEncodedField(IntervalRecordField.INTERVAL_FLAGS, 0, FLAGS_WORKOUT_REPEAT) != 0;
        }

        /**
         * Get the total workout time duration.
         *
         * @return the total workout time duration in milliseconds.
         */
        public long getTotalTime() {
            // The int fields are multiplied by long millisecond values, so the sum is a long. For
            // example, 1 h 2 min 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
            return readIntegerField(IntervalRecordField.TOTAL_HOURS, 0) * TimeUnit.HOURS.toMillis(1) +
                    readIntegerField(IntervalRecordField.TOTAL_MINUTES, 0) * TimeUnit.MINUTES.toMillis(1) +
                    readIntegerField(IntervalRecordField.TOTAL_SECONDS, 0) * TimeUnit.SECONDS.toMillis(1);
        }


        /**
         * Get the workout date time.
         *
         * @return the workout date time.
         */
        public WatchDateTime getDateTime() {
            // There is no seconds field, so the seconds are always 0.
            return WatchDateTime.createInstance(
                    readIntegerField(IntervalRecordField.YEAR, 0),
                    readIntegerField(IntervalRecordField.MONTH, 0),
                    readIntegerField(IntervalRecordField.DAY, 0),
                    readIntegerField(IntervalRecordField.HOUR, 0),
                    readIntegerField(IntervalRecordField.MINUTE, 0),
                    0
            );
        }
    }

    /**
     * The M053 INTERVAL.BIN record representation.
     */
    public enum IntervalRecordField implements FieldContainer.FieldDef {

        /**
         * values() passes these constants to COMPILATION in declaration order, so reordering them
         * changes the record layout it is given.
         */
        MINUTE(aSingleByteIntegerField(0, 59)),
        HOUR(aSingleByteIntegerField(0, 23)),
        DAY(aSingleByteIntegerField(1, 31)),
        MONTH(aSingleByteIntegerField(1, 12)),
        YEAR(aSingleByteYearField(2000)),

        // Number of repetitions.
        REPETITIONS(aSingleByteIntegerField(1,99)),

        // Bit flags for interval section.
        INTERVAL_FLAGS(aBitEncodedByteField(1)),

        // Total number of steps (x1 scaling).
        TOTAL_STEPS(aScaledField(3, 0, 99999, 1.0, 0)),

        // Total distance (x 0.01 scaling).
        TOTAL_DISTANCE( aScaledField(2, 0, 9999, 0.01, 2)),

        // Total number of calories, (x 0.1)
        TOTAL_CALORIES( aScaledField(3, 0, 99990, 0.1, 1)),

        // Total hours.
        TOTAL_HOURS(aSingleByteIntegerField(0,99)),

        // Total minutes.
        TOTAL_MINUTES(aSingleByteIntegerField(0,59)),

        // Total seconds.
        TOTAL_SECONDS(aSingleByteIntegerField(0,59)),;

        private final FieldContainer.Field _field;
        /**
         * Declared after the constants, so it sees every value.
         */
        private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());


        IntervalRecordField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

}
