/*
 * Encodes the user profile and clock settings exchanged with the watch as a fixed file named
 * M372S001.SET. FileField lays out the fields, and each getter and setter of the M3xxSettingsFile
 * contract reads or writes one of them through the base class. Every setter returns this so calls
 * can be chained. The watch clock is spread over six fields, which getWatchTime joins into epoch
 * milliseconds and setWatchTime splits out in the given zone and locale. createTestFile shows one
 * complete sequence: construct, set the fields, then call updateChecksums.
 */
package com.belretec.activity.comm.m372.files;

import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.time.TimeUtilities;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class M372SettingsFile extends M3xxSettingsFile {
    public static final String FILE_NAME = "M372S001.SET";
    public static final int FILE_VERSION = 1;

    private static final String LOG_TAG = M372SettingsFile.class.getSimpleName();

    private static enum FileField implements FieldContainer.FieldDef {
        /**
         * The range is 1..1, matching FILE_VERSION, and the constructor writes that value.
         */
        FILE_VERSION_NUMBER(aSingleByteIntegerField(FILE_VERSION, FILE_VERSION)),
        RESERVED(aPaddingField(3)),
        GENDER(aSingleByteIntegerField(0, 1)),
        ACCEL_SENSITIVITY(aSingleByteIntegerField(0, 2)),
        AGE(aSingleByteIntegerField(5, 99)),
        PAD1(aPaddingField(1)),
        WEIGHT(aScaledField(2, 200, 2000, 0.1, 1)),
        HEIGHT(aScaledField(2, 102, 218, 0.01, 2)),
        DAILY_STEP_GOAL(aScaledField(4, 0, 999999, 1.0, 0)),
        DAILY_DISTANCE_GOAL(aScaledField(4, 0, 9999, 0.01, 2)),
        DAILY_CALORIE_GOAL(aScaledField(4, 0, 99990, 0.1, 1)),
        DISTANCE_ADJUSTMENT(aTwoByteNullableIntegerField(-25, 25)),
        RECOMMENDED_DISTANCE_ADJUSTMENT(aTwoByteNullableIntegerField(-25, 25)),
        UNITS(aSingleByteIntegerField(0, 1)),
        SECONDS(aSingleByteIntegerField(0, 59)),
        MINUTES(aSingleByteIntegerField(0, 59)),
        HOURS(aSingleByteIntegerField(0, 23)),
        DAY(aSingleByteIntegerField(1, 31)),
        MONTH(aSingleByteIntegerField(1, 12)),
        /**
         * Unlike the other fields here, the year takes two bytes and holds the full year
         * 2000..2999.
         */
        YEAR(aTwoByteNullableIntegerField(2000, 2999)),
        CHECKSUM(aSimpleChecksum(4));

        /**
         * Private, unlike the compilations in the other files; only the constructor hands it to
         * the base class.
         */
        private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());
        private final FieldContainer.Field _field;

        @Override
        public FieldContainer.Field field() {
            return _field;
        }

        private FileField(FieldContainer.Field f) {
            _field = f;
        }
    }

    public M372SettingsFile() {
        super(FileField.COMPILATION);
        // Written at construction, so every new file carries version 1 before any setter runs.
        writeIntegerField(FileField.FILE_VERSION_NUMBER, 0, FILE_VERSION);
    }

    @Override
    public long getWatchTime(TimeZone tz, Locale locale) {
        return TimeUtilities.constructTime(readIntegerField(FileField.YEAR, 0),
                readIntegerField(FileField.MONTH, 0),
                readIntegerField(FileField.DAY, 0),
                readIntegerField(FileField.HOURS, 0),
                readIntegerField(FileField.MINUTES, 0),
                readIntegerField(FileField.SECONDS, 0),
                tz, locale);
    }


    @Override
    public String getFileName() {
        return FILE_NAME;
    }

    @Override
    public M372SettingsFile setWatchTime(long time, TimeZone tz, Locale locale) {
        // A Calendar in the caller's zone splits the instant into local fields, so the same time
        // written with two different zones stores different hours.
        Calendar cal = Calendar.getInstance(tz, locale);
        // Worked numbers: 12:00:00.600 becomes 12:00:01.099 and stores second 1, while
        // 12:00:00.500 becomes 12:00:00.999 and stores second 0.
        cal.setTimeInMillis(time + 499); // rounds to about the nearest second
        writeIntegerField(FileField.YEAR, 0, cal.get(Calendar.YEAR));
        // Calendar months run 0..11, so adding 1 gives the 1..12 that the MONTH field takes.
        writeIntegerField(FileField.MONTH, 0, cal.get(Calendar.MONTH) + 1);
        writeIntegerField(FileField.DAY, 0, cal.get(Calendar.DAY_OF_MONTH));

        // HOUR_OF_DAY gives 0..23 to match HOURS, where HOUR would give only 0..11.
        writeIntegerField(FileField.HOURS, 0, cal.get(Calendar.HOUR_OF_DAY));
        writeIntegerField(FileField.MINUTES, 0, cal.get(Calendar.MINUTE));
        writeIntegerField(FileField.SECONDS, 0, cal.get(Calendar.SECOND));
        return this;
    }

    @Override
    public int getGender() {
        return readIntegerField(FileField.GENDER, 0);
    }

    @Override
    public M372SettingsFile setGender(int gender) {
        writeIntegerField(FileField.GENDER, 0, gender);
        return this;
    }

    @Override
    public int getAccelerometerSensitivity() {
        return readIntegerField(FileField.ACCEL_SENSITIVITY, 0);
    }

    @Override
    public M372SettingsFile setAccelerometerSensitivity(int sensitivity) {
        writeIntegerField(FileField.ACCEL_SENSITIVITY, 0, sensitivity);
        return this;
    }

    @Override
    public int getAge() {
        return readIntegerField(FileField.AGE, 0);
    }

    @Override
    public M372SettingsFile setAge(int age) {
        writeIntegerField(FileField.AGE, 0, age);
        return this;
    }

    @Override
    public double getWeight() {
        return readScaledField(M372SettingsFile.FileField.WEIGHT, 0);
    }

    @Override
    public M372SettingsFile setWeight(double weight) {
        writeScaledField(FileField.WEIGHT, 0, weight);
        return this;
    }

    @Override
    public double getHeight() {
        return readScaledField(M372SettingsFile.FileField.HEIGHT, 0);
    }

    @Override
    public M372SettingsFile setHeight(double height) {
        writeScaledField(FileField.HEIGHT, 0, height);
        return this;
    }

    @Override
    public double getStepsGoal() {
        return readScaledField(M372SettingsFile.FileField.DAILY_STEP_GOAL, 0);
    }

    @Override
    public M372SettingsFile setStepsGoal(double steps) {
        writeScaledField(FileField.DAILY_STEP_GOAL, 0, steps);
        return this;
    }

    @Override
    public double getDistanceGoal() {
        return readScaledField(M372SettingsFile.FileField.DAILY_DISTANCE_GOAL, 0);
    }

    @Override
    public M372SettingsFile setDistanceGoal(double distance) {
        writeScaledField(FileField.DAILY_DISTANCE_GOAL, 0, distance);
        return this;
    }

    @Override
    public double getCaloriesGoal() {
        return readScaledField(M372SettingsFile.FileField.DAILY_CALORIE_GOAL, 0);
    }

    @Override
    public M372SettingsFile setCaloriesGoal(double calories) {
        writeScaledField(FileField.DAILY_CALORIE_GOAL, 0, calories);
        return this;
    }

    @Override
    public int getUnits() {
        return readIntegerField(FileField.UNITS, 0);
    }

    @Override
    public M372SettingsFile setUnits(int units) {
        writeIntegerField(FileField.UNITS, 0, units);
        return this;
    }

    @Override
    public int getDistanceAdjustment() {
        return readIntegerField(FileField.DISTANCE_ADJUSTMENT, 0);
    }

    /**
     * Declared to return the base type, so a chain continued from this call sees only
     * M3xxSettingsFile methods.
     */
    @Override
    public M3xxSettingsFile setDistanceAdjustment(int adjustment) {
        writeIntegerField(FileField.DISTANCE_ADJUSTMENT, 0, adjustment);
        return this;
    }

    /**
     * Builds a settings file for a 40-year-old male profile with fixed goals, medium sensitivity
     * and the device's current time in its default zone and locale.
     */
    public static M372SettingsFile createTestFile() {
        M372SettingsFile settingsFile = new M372SettingsFile();
        settingsFile.setGender(GENDER_MALE).setAge(40).setWeight(75).setHeight(1.78).setStepsGoal(6500).setDistanceGoal(5).setCaloriesGoal(2500).setAccelerometerSensitivity(ACEL_SENSITIVITY_MEDIUM)
                .setWatchTime(System.currentTimeMillis(), TimeZone.getDefault(), Locale.getDefault());
        // Runs after the last setter, so the checksums reflect the final field values.
        settingsFile.updateChecksums();
        return settingsFile;
    }
}
