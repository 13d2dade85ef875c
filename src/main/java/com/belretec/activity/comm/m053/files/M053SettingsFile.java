/*
 * Maps a fixed binary watch settings file onto typed getters and setters. It covers the clock of
 * two time zones, time and date formats, chrono, countdown and interval timers, three alarms, user
 * profile, daily goals and setup switches. FileField lists the top-level fields given to the base
 * class, and the nested enums describe the repeated sub-records for clock time, timers and alarms.
 * Getters read a whole field, a masked bit group or a sub-record; sub-records are read, edited
 * field by field and written back with writeContainedRecord at the same index. Every public setter
 * ends by writing 1 into the DATA_STATUS bit of the group it changed.
 */
package com.belretec.activity.comm.m053.files;

import android.support.annotation.NonNull;

import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.comm.ValidationException;
import com.belretec.activity.comm.WatchSettingsFile;
import com.belretec.activity.time.TimeUtilities;
import com.belretec.activity.time.WatchTime;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Core watch settings file.  It contains time, date, user profile, goals, alarms, timers, etc. settings.
 */
public class M053SettingsFile extends WatchSettingsFile<M053SettingsFile> {

    private static final String LOG_TAG = M053SettingsFile.class.getSimpleName();

    /**
     * Passed as the scale argument of the HEIGHT field definition below, so it must stay in step
     * with how HEIGHT values are read and written.
     */
    public static final double HEIGHT_SCALE_FACTOR = 0.01;
    /**
     * Each pair holds the 0 and 1 values of a one-bit setting; the setters that take these values
     * pass them through without checking them.
     */
    public static int TIME_FORMAT_12HR = 0, TIME_FORMAT_24HR = 1;
    public static int DATE_FORMAT_MM_DD = 0, DATE_FORMAT_DD_MM = 1;
    public static int CHRONO_DISPFORMAT_LAPSPL = 0, CHRONO_DISPFORMAT_SPLLAP = 1;
    public static int TIMER_END_ACTION_STOP = 0, TIMER_END_ACTION_REPEAT = 1;
    /**
     * getUnits returns only these two values, and setUnits sets the metric bit only for
     * UNITS_METRIC, so any other input is stored as imperial.
     */
    public static final int UNITS_IMPERIAL = 0, UNITS_METRIC = 1;
    public static int INTERVAL_TIMER_1 = 0, INTERVAL_TIMER_2 = 1;
    /**
     * getGender returns only these two values; setGender treats every input other than
     * GENDER_FEMALE as male.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    /**
     * Frequency codes 0 to 9 fill exactly the 0..9 range declared for AlarmField.ALARM_FREQUENCY;
     * setAlarm passes the frequency on without checking it.
     */
    public static final int ALARM_FREQUENCY_DAILY = 0;
    public static final int ALARM_FREQUENCY_WEEKDAYS = 1;
    public static final int ALARM_FREQUENCY_WEEKENDS = 2;
    public static final int ALARM_FREQUENCY_MONDAY = 3;
    public static final int ALARM_FREQUENCY_TUESDAY = 4;
    public static final int ALARM_FREQUENCY_WEDNESDAY = 5;
    public static final int ALARM_FREQUENCY_THURSDAY = 6;
    public static final int ALARM_FREQUENCY_FRIDAY = 7;
    public static final int ALARM_FREQUENCY_SATURDAY = 8;
    public static final int ALARM_FREQUENCY_SUNDAY = 9;

    /**
     * Zone indexes select one of the two CURRENT_TIME records and the TZ1 or TZ2 format bits;
     * methods taking a zone throw IllegalArgumentException for any value outside 0..1.
     */
    public static final int TZ_1 = 0, TZ_2 = 1;
    /**
     * Sizes the ALARM_SETTINGS field and bounds constrainAlarmNumber, so valid alarm numbers run
     * from 0 to 2.
     */
    public static final int NUM_ALARMS = 3;

    /**
     * These four values fill the two-bit SETUP_SETTINGS_2_GOAL_TRACKING group, which is why
     * setGoalTrackingMode accepts 0..3.
     */
    public static final int GOAL_TRACKING_OFF = 0;
    public static final int GOAL_TRACKING_STEPS = 1;
    public static final int GOAL_TRACKING_DISTANCE = 2;
    public static final int GOAL_TRACKING_CALORIES = 3;

    /**
     * Values for the two-bit SETUP_SETTINGS_2_SENSOR_SENSITIVITY group;
     * setAccelerometerSensitivity accepts 0..3.
     */
    public static final int ACEL_SENSITIVITY_LOW = 0;
    public static final int ACEL_SENSITIVITY_MEDIUM = 1;
    public static final int ACEL_SENSITIVITY_HIGH = 2;

    public static final int NFC_SYNC_PROMPT = 0;
    public static final int NFC_SYNC_KEEP_WATCH = 1;
    public static final int NFC_SYNC_KEEP_APP = 2;
    public static final int NFC_SYNC_READ = 3;

    /**
     * One bit per settings group in the DATA_STATUS byte; every write to DATA_STATUS in this class
     * stores 1, and none stores 0.
     */
    private static final int DATA_STATUS_MASK_GENERAL_SETTINGS = 1;
    private static final int DATA_STATUS_MASK_TIME_OF_DAY = 2;
    private static final int DATA_STATUS_MASK_CHRONO = 4;
    private static final int DATA_STATUS_MASK_INTERVAL_TIMER = 8;
    private static final int DATA_STATUS_MASK_TIMER = 16;
    private static final int DATA_STATUS_MASK_SETUP = 0B00100000;
    private static final int DATA_STATUS_MASK_ALARM = 0B10000000;
    private static final int DATA_STATUS_MASK_APPOINTMENT = 0B01000000;

    /**
     * GENERAL_SETTINGS holds each zone's time format (bits 0 and 2) and date format (bits 1 and
     * 3); bit 4 holds night mode.
     */
    private static final int GENERAL_SETTINGS_MASK_TZ1_TIME_FORMAT = 1;
    private static final int GENERAL_SETTINGS_MASK_TZ1_DATE_FORMAT = 2;
    private static final int GENERAL_SETTINGS_MASK_TZ2_TIME_FORMAT = 4;
    private static final int GENERAL_SETTINGS_MASK_TZ2_DATE_FORMAT = 8;

    //Chrono Settings bits
    private static final int CHRONO_SETTIGNS_MASK_LAP_SPLIT_FORMAT = 0b00000001;
    private static final int CHRONO_SETTIGNS_MASK_CLEAR_WORKOUT = 0b00000010;

    //activityStatusFlagField bits
    private static final int ACTIVITY_STATUS_MASK_CLEAR = 0b00000001;

    //timerActionField
    private static final int TIMER_ACTION_MASK = 0b00000001;

    //intervalTimerActionField
    private static final int INTERVAL_TIMER_ACTION_MASK = 0b00000001;
    //Clear the workout upon reaching timer end time
    private static final int INTERVAL_TIMER_CLEAR_WORKOUT = 0b00000010;

    //setupSettings
    private static final int SETUP_SETTINGS_1_HOURLY_CHIME_ENABLED = 0b00000001;
    private static final int SETUP_SETTINGS_1_BUTTON_BEEP_ENABLED = 0b00000010;
    private static final int SETUP_SETTINGS_1_SENSOR_ENABLED = 0b00000100;

    private static final int GENERAL_SETTINGS_MASK_NIGHT_MODE = 0B00010000;

    /**
     * SETUP_SETTINGS_2 layout: bit 0 sync mode shown, bit 1 NFC, bit 2 metric units, bit 3 female,
     * bits 4-5 sensor sensitivity, bits 6-7 goal tracking.
     */
    private static final int SETUP_SETTINGS_2_SYNC_MODE_SHOWN = 0B00000001;
    private static final int SETUP_SETTINGS_2_NFC_ENABLED = 0B00000010;
    private static final int SETUP_SETTINGS_2_UNITS_METRIC = 0B00000100;
    private static final int SETUP_SETTINGS_2_GENDER_FEMALE = 0B00001000;
    private static final int SETUP_SETTINGS_2_SENSOR_SENSITIVITY = 0B00110000;
    private static final int SETUP_SETTINGS_2_GOAL_TRACKING = 0B11000000;

    /**
     * Top-level fields of the file; values() hands them to FieldCompilation in declaration order.
     * Nested-record entries give the sub-record layout and a count: two clock records (one per
     * zone), one timer, two interval timers and NUM_ALARMS alarms.
     */
    private enum FileField implements FieldDef {
        DATA_STATUS(aBitEncodedByteField(1)),
        GENERAL_SETTINGS(aBitEncodedByteField(1)),
        /**
         * A single seconds byte sits outside the per-zone clock records, so both zones share it.
         */
        CURRENT_TIME_SECONDS(aSingleByteIntegerField(0, 59)),
        CURRENT_TIME(aNestedRecord(CurrentTimeField.COMPILATION, 2)),
        ACTIVITY_STATUS_FLAG(aBitEncodedByteField(1)),
        CHRONO_SETTINGS(aBitEncodedByteField(1)),
        TIMER_TIME(aNestedRecord(TimerTimeField.COMPILATION, 1)),
        TIMER_ACTION(aBitEncodedByteField(1)),
        INTERVAL_TIMER_TIME(aNestedRecord(TimerTimeField.COMPILATION, 2)),
        INTERVAL_TIMER_ACTION(aBitEncodedByteField(1)),
        ALARM_SETTINGS(aNestedRecord(AlarmField.COMPILATION, NUM_ALARMS)),
        AGE(aSingleByteIntegerField(5, 99)),
        WEIGHT(aScaledField(2, 200, 2000, .1, 1)),
        HEIGHT(aScaledField(1, 102, 218, HEIGHT_SCALE_FACTOR, 2)),
        DAILY_STEP_GOAL(aScaledField(3, 0, 99999, 1, 0)),
        DAILY_DISTANCE_GOAL(aScaledField(2, 0, 9999, .01, 2)),
        DAILY_CALORIE_GOAL(aScaledField(3, 0, 99990, .1, 1)),
        SETUP_SETTINGS_1(aBitEncodedByteField(1)),
        SETUP_SETTINGS_2(aBitEncodedByteField(1)),
        BOND_OPTION_STATUS(aBitEncodedByteField(1)),
        CHECKSUM(aSimpleChecksum(4));

        /**
         * Built once at class initialisation and passed to the base class by the constructor.
         */
        private static final FieldCompilation COMPILATION = new FieldCompilation(values());

        private final Field _field;

        FileField(Field field) {
            _field = field;
        }

        @Override
        public Field field() {
            return _field;
        }
    }

    /**
     * Layout of one per-zone clock record, from minutes up to year; seconds live in
     * CURRENT_TIME_SECONDS.
     */
    private enum CurrentTimeField implements FieldDef {
        MINUTES(aSingleByteIntegerField(0, 59)),
        HOURS(aSingleByteIntegerField(0, 23)),
        DAY(aSingleByteIntegerField(1, 31)),
        MONTH(aSingleByteIntegerField(1, 12)),
        YEAR(aSingleByteYearField(2000));

        public static final FieldCompilation COMPILATION = new FieldCompilation(values());

        private final Field _field;

        CurrentTimeField(Field field) {
            _field = field;
        }

        @Override
        public Field field() {
            return _field;
        }
    }

    /**
     * Layout of one alarm record. It has no seconds field, so getAlarmTime reports 0 seconds. A
     * status of 1 means enabled.
     */
    private enum AlarmField implements FieldDef {
        ALARM_HOUR(aSingleByteIntegerField(0, 23)),
        ALARM_MINUTE(aSingleByteIntegerField(0, 59)),
        ALARM_FREQUENCY(aSingleByteIntegerField(0, 9)),
        ALARM_STATUS(aSingleByteIntegerField(0, 1)); //active == 1 / inactive == 0

        public static final FieldCompilation COMPILATION = new FieldCompilation(values());

        private final Field _field;

        AlarmField(Field field) {
            _field = field;
        }

        @Override
        public Field field() {
            return _field;
        }
    }

    /**
     * Shared layout for the countdown timer and both interval timers; each part is one byte, with
     * hours declared as 0..23.
     */
    private enum TimerTimeField implements FieldDef {
        HOURS(aSingleByteIntegerField(0, 23)),
        MINUTES(aSingleByteIntegerField(0, 59)),
        SECONDS(aSingleByteIntegerField(0, 59));

        public static final FieldCompilation COMPILATION = new FieldCompilation(values());

        private final Field _field;

        TimerTimeField(Field field) {
            _field = field;
        }

        @Override
        public Field field() {
            return _field;
        }
    }

    public static M053SettingsFile newInstance(String modelNumber) {
		return new M053SettingsFile();
    }

    public M053SettingsFile() {
        // Every read and write below is resolved against this FileField layout.
        super(FileField.COMPILATION);
    }

    @Override
    public String getFileName() {
        return "Settings.bin";
    }

    @Override
    public void validate() throws ValidationException {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    /**
     * Reads the zone's clock record and the shared seconds byte, then lets
     * TimeUtilities.constructTime combine the six parts with the given time zone and locale into
     * the returned long.
     */
    public long getWatchTime(int watchZone, TimeZone timeZone, Locale locale) {
        if(watchZone < 0 || watchZone > 1) throw new IllegalArgumentException("Illegal watch zone must be 0-1 inclusive, found=" + watchZone);

        final ByteFieldRecord timeRec = readContainedRecord(FileField.CURRENT_TIME, watchZone);

        return TimeUtilities.constructTime(
                timeRec.readIntegerField(CurrentTimeField.YEAR, 0),
                timeRec.readIntegerField(CurrentTimeField.MONTH, 0),
                timeRec.readIntegerField(CurrentTimeField.DAY, 0),
                timeRec.readIntegerField(CurrentTimeField.HOURS, 0),
                timeRec.readIntegerField(CurrentTimeField.MINUTES, 0),
                readIntegerField(FileField.CURRENT_TIME_SECONDS, 0),
                timeZone,
                locale
        );
    }

    @Override
    public long getWatchTime(TimeZone timeZone, Locale locale) {
        // The interface form always reports the first zone's clock.
        return getWatchTime(TZ_1, timeZone, locale);
    }

    public M053SettingsFile setWatchTime(int watchZone, long time, TimeZone timeZone, Locale locale) {
        if(watchZone < 0 || watchZone > 1) throw new IllegalArgumentException("Illegal watch zone must be 0-1 inclusive, found=" + watchZone);

        //Adjust time by rounding to the nearest second
        final Calendar cal = Calendar.getInstance(timeZone, locale);
        // Adding 499 ms before the Calendar drops the milliseconds rounds to the nearest second,
        // with an exact half rounding down. For example, 10:15:30.501 becomes 10:15:31.000 and
        // stores second 31, while 10:15:30.500 becomes 10:15:30.999 and stores 30. The carry can
        // roll into the next minute, hour or day.
        cal.setTimeInMillis(time + 499);

        // The zone's record is loaded, updated field by field, and only takes effect once
        // writeContainedRecord stores it back at the same zone index.
        final ByteFieldRecord timeRec = readContainedRecord(FileField.CURRENT_TIME, watchZone);
        timeRec.writeIntegerField(CurrentTimeField.YEAR, 0, cal.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so adding 1 gives the 1..12 range of the MONTH field; for
        // example, March is 2 and is stored as 3.
        timeRec.writeIntegerField(CurrentTimeField.MONTH, 0, cal.get(Calendar.MONTH) + 1);
        timeRec.writeIntegerField(CurrentTimeField.DAY, 0, cal.get(Calendar.DAY_OF_MONTH));
        timeRec.writeIntegerField(CurrentTimeField.HOURS, 0, cal.get(Calendar.HOUR_OF_DAY));
        timeRec.writeIntegerField(CurrentTimeField.MINUTES, 0, cal.get(Calendar.MINUTE));

        writeContainedRecord(timeRec, FileField.CURRENT_TIME, watchZone);
        // Setting either zone's time replaces the seconds value that getWatchTime uses for both
        // zones.
        writeIntegerField(FileField.CURRENT_TIME_SECONDS, 0, cal.get(Calendar.SECOND));
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_TIME_OF_DAY, 1);

        return this;
    }

    @Override
    public M053SettingsFile setWatchTime(long time, TimeZone timeZone, Locale locale) {
        setWatchTime(TZ_1, time, timeZone, locale);
        return this;
    }

    public int getTimeFormat(int timeZone) {
        if(timeZone < 0 || timeZone > 1) {
            throw new IllegalArgumentException("Invalid timezone index sound be 0<=x<=1, found=" + timeZone);
        }
        // Zone 0 uses bit 0 and zone 1 uses bit 2 of GENERAL_SETTINGS.
        final int mask = timeZone == TZ_1 ? GENERAL_SETTINGS_MASK_TZ1_TIME_FORMAT : GENERAL_SETTINGS_MASK_TZ2_TIME_FORMAT;
        return readBitEncodedField(FileField.GENERAL_SETTINGS, 0, mask);
    }

    public M053SettingsFile setTimeFormat(int timeZone, int timeFormat) {
        if(timeZone < 0 || timeZone > 1) throw new IllegalArgumentException("Invalid timezone index sound be 0<=x<=1, found=" + timeZone);

        final int mask = timeZone == TZ_1 ? GENERAL_SETTINGS_MASK_TZ1_TIME_FORMAT : GENERAL_SETTINGS_MASK_TZ2_TIME_FORMAT;
        // timeFormat is not range-checked here; it goes through the one-bit mask, and then the
        // general-settings status bit is set.
        writeBitEncodedField(FileField.GENERAL_SETTINGS, 0, mask, timeFormat);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_GENERAL_SETTINGS, 1);

        return this;
    }

    public int getDateFormat(int timeZone) {
        if(timeZone < 0 || timeZone > 1) throw new IllegalArgumentException("Invalid timezone index sound be 0<=x<=1, found=" + timeZone);

        // Zone 0 uses bit 1 and zone 1 uses bit 3 of GENERAL_SETTINGS.
        final int mask = timeZone == TZ_1 ? GENERAL_SETTINGS_MASK_TZ1_DATE_FORMAT : GENERAL_SETTINGS_MASK_TZ2_DATE_FORMAT;
        return readBitEncodedField(FileField.GENERAL_SETTINGS, 0, mask);
    }

    public M053SettingsFile setDateFormat(int timeZone, int dateFormat) {
        if(timeZone < 0 || timeZone > 1) throw new IllegalArgumentException("Invalid timezone index sound be 0<=x<=1, found=" + timeZone);

        final int mask = timeZone == TZ_1 ? GENERAL_SETTINGS_MASK_TZ1_DATE_FORMAT : GENERAL_SETTINGS_MASK_TZ2_DATE_FORMAT;
        writeBitEncodedField(FileField.GENERAL_SETTINGS, 0, mask, dateFormat);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_GENERAL_SETTINGS, 1);

        return this;
    }

    @Override
    public int getGender() {
        // Only a set female bit gives GENDER_FEMALE; a clear bit gives GENDER_MALE.
        return readBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_GENDER_FEMALE) == 1 ? GENDER_FEMALE : GENDER_MALE;
    }

    @Override
    public M053SettingsFile setGender(int gender) {
        writeBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_GENDER_FEMALE, gender == GENDER_FEMALE ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    @Override
    public int getAge() {
        // The AGE field declares a range of 5..99; setAge passes its argument to writeIntegerField
        // without its own check.
        return readIntegerField(FileField.AGE, 0);
    }

    @Override
    public M053SettingsFile setAge(int age) {
        writeIntegerField(FileField.AGE, 0, age);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    @Override
    public double getWeight() {
        return readScaledField(FileField.WEIGHT, 0);
    }

    @Override
    public M053SettingsFile setWeight(double weight) {
        writeScaledField(FileField.WEIGHT, 0, weight);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    @Override
    public double getHeight() {
        return readScaledField(FileField.HEIGHT, 0);
    }

    @Override
    public M053SettingsFile setHeight(double height) {
        writeScaledField(FileField.HEIGHT, 0, height);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    @Override
    public double getStepsGoal() {
        return readScaledField(FileField.DAILY_STEP_GOAL, 0);
    }

    @Override
    public M053SettingsFile setStepsGoal(double steps) {
        // The step goal goes through a scaled field with factor 1, so a whole step count is
        // handled as a double.
        writeScaledField(FileField.DAILY_STEP_GOAL, 0, steps);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    @Override
    public double getDistanceGoal() {
        return readScaledField(FileField.DAILY_DISTANCE_GOAL, 0);
    }

    @Override
    public M053SettingsFile setDistanceGoal(double distance) {
        writeScaledField(FileField.DAILY_DISTANCE_GOAL, 0, distance);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    @Override
    public double getCaloriesGoal() {
        return readScaledField(FileField.DAILY_CALORIE_GOAL, 0);
    }

    @Override
    public M053SettingsFile setCaloriesGoal(double calories) {
        writeScaledField(FileField.DAILY_CALORIE_GOAL, 0, calories);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    @Override
    public int getUnits() {
        // The metric bit is bit 2 of SETUP_SETTINGS_2; a clear bit reads as imperial.
        return readBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_UNITS_METRIC) == 1
                ? UNITS_METRIC : UNITS_IMPERIAL;
    }

    public int getGoalTrackingMode() {
        return readBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_GOAL_TRACKING);
    }

    public M053SettingsFile setGoalTrackingMode(int mode) {
        // 0b11 (3) is the largest value the two-bit group holds, so 4 or a negative mode is
        // rejected before anything is written.
        if(mode < 0 || mode > 0b11) throw new IllegalArgumentException("mode must be within [0-3], found=" + mode);

        writeBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_GOAL_TRACKING, mode);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    @Override
    public M053SettingsFile setUnits(int units) {
        writeBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_UNITS_METRIC, units == UNITS_METRIC ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    public int getAccelerometerSensitivity() {
        return readBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_SENSOR_SENSITIVITY);
    }

    public M053SettingsFile setAccelerometerSensitivity(int sensitivity) {
        // Same 0..3 limit as goal tracking, because sensitivity also occupies two bits (4-5).
        if(sensitivity < 0 || sensitivity > 0b11) throw new IllegalArgumentException("sensitivity must be within [0-3], found=" + sensitivity);

        writeBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_SENSOR_SENSITIVITY, sensitivity);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    public boolean isSensorEnabled() {
        // The sensor switch is bit 2 of SETUP_SETTINGS_1; hourly chime and button beep use bits 0
        // and 1 of the same byte.
        return readBitEncodedField(FileField.SETUP_SETTINGS_1, 0, SETUP_SETTINGS_1_SENSOR_ENABLED) == 1;
    }

    public M053SettingsFile setSensorEnabled(boolean enabled) {
        writeBitEncodedField(FileField.SETUP_SETTINGS_1, 0, SETUP_SETTINGS_1_SENSOR_ENABLED, enabled ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    public WatchTime getTimerTime() {
        // The countdown timer has a single record, so index 0 is fixed.
        return getTimerTimeValue(FileField.TIMER_TIME, 0);
    }

    public M053SettingsFile setTimerTime(@NonNull WatchTime time) {
        setTimerTimeValue(FileField.TIMER_TIME, 0, time);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_TIMER, 1);
        return this;
    }

    public int getTimerEndAction() {
        // Bit 0 of TIMER_ACTION; TIMER_END_ACTION_STOP and TIMER_END_ACTION_REPEAT are its 0 and 1
        // values.
        return readBitEncodedField(FileField.TIMER_ACTION, 0, TIMER_ACTION_MASK);
    }

    public M053SettingsFile setTimerEndAction(int action) {
        writeBitEncodedField(FileField.TIMER_ACTION, 0, TIMER_ACTION_MASK, action);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_TIMER, 1);
        return this;
    }

    /**
     * Bit 0 of CHRONO_SETTINGS; the value is not checked. Like setClearChrono, this sets the
     * chrono status bit.
     */
    public M053SettingsFile setCHRDispFormat(int dispFormat) {
        writeBitEncodedField(FileField.CHRONO_SETTINGS, 0, CHRONO_SETTIGNS_MASK_LAP_SPLIT_FORMAT, dispFormat);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_CHRONO, 1);
        return this;
    }

    public WatchTime getIntervalTimerTime(int timer) {
        // An out-of-range timer index is clamped rather than rejected: -3 becomes 0 and 5 becomes
        // 1. The zone methods above throw instead.
        if(timer < 0) timer = 0;
        else if(timer > 1) timer = 1;
        return getTimerTimeValue(FileField.INTERVAL_TIMER_TIME, timer);
    }

    public M053SettingsFile setIntervalTimerTime(int timer, @NonNull WatchTime time) {
        if(timer < 0) timer = 0;
        else if(timer > 1) timer = 1;
        setTimerTimeValue(FileField.INTERVAL_TIMER_TIME, timer, time);
        // Both interval timers share one status bit, so the DATA_STATUS byte does not show which
        // of the two changed.
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_INTERVAL_TIMER, 1);
        return this;
    }

    public int getIntervalTimerEndAction() {
        // Bit 0 of INTERVAL_TIMER_ACTION; bit 1 of the same byte holds the clear-workout switch
        // read by isIntervalTimerClearWorkout.
        return readBitEncodedField(FileField.INTERVAL_TIMER_ACTION, 0, INTERVAL_TIMER_ACTION_MASK);
    }

    public M053SettingsFile setIntervalTimerEndAction(int action) {
        writeBitEncodedField(FileField.INTERVAL_TIMER_ACTION, 0, INTERVAL_TIMER_ACTION_MASK, action);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_INTERVAL_TIMER, 1);
        return this;
    }


    public boolean isIntervalTimerClearWorkout() {
        return readBitEncodedField(FileField.INTERVAL_TIMER_ACTION, 0, INTERVAL_TIMER_CLEAR_WORKOUT) == 1;

    }

    public M053SettingsFile setIntervalTimerClearWorkout(boolean enabled) {
        writeBitEncodedField(FileField.INTERVAL_TIMER_ACTION, 0, INTERVAL_TIMER_CLEAR_WORKOUT, enabled ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_INTERVAL_TIMER, 1);
        return this;
    }

    /**
     * Builds a WatchTime from the hours, minutes and seconds of record rec of the given timer
     * field.
     */
    private WatchTime getTimerTimeValue(FileField field, int rec) {
        ByteFieldRecord timerTime = readContainedRecord(field, rec);
        return WatchTime.createInstance(
                timerTime.readIntegerField(TimerTimeField.HOURS, 0),
                timerTime.readIntegerField(TimerTimeField.MINUTES, 0),
                timerTime.readIntegerField(TimerTimeField.SECONDS, 0)
        );
    }

    /**
     * Loads the record, overwrites all three parts and stores it back at the same index. It does
     * not touch DATA_STATUS, so each caller sets the status bit itself.
     */
    private void setTimerTimeValue(FileField field, int rec, @NonNull WatchTime time) {
        ByteFieldRecord timerTime = readContainedRecord(field, rec);
        timerTime.writeIntegerField(TimerTimeField.HOURS, 0, time.getHours());
        timerTime.writeIntegerField(TimerTimeField.MINUTES, 0, time.getMinutes());
        timerTime.writeIntegerField(TimerTimeField.SECONDS, 0, time.getSeconds());
        writeContainedRecord(timerTime, field, rec);
    }

    public boolean isAlarmEnabled(int alarm) {
        // Only a stored status of exactly 1 counts as enabled.
        return getAlarmRec(alarm).readIntegerField(AlarmField.ALARM_STATUS, 0) == 1;
    }

    public int getAlarmFrequency(int alarm) {
        return getAlarmRec(alarm).readIntegerField(AlarmField.ALARM_FREQUENCY, 0);
    }

    /**
     * The alarm record stores only hour and minute, so the returned time always has 0 seconds.
     */
    public WatchTime getAlarmTime(int alarm) {
        final ByteFieldRecord alarmRec = getAlarmRec(alarm);
        return WatchTime.createInstance(
                alarmRec.readIntegerField(AlarmField.ALARM_HOUR, 0),
                alarmRec.readIntegerField(AlarmField.ALARM_MINUTE, 0),
                0
        );
    }

    /**
     * A null time stores 00:00, and frequency goes in unchecked. The record is written back at
     * constrainAlarmNumber(alarm), the same slot getAlarmRec read, so alarm 5 both reads and
     * writes slot 2.
     */
    public M053SettingsFile setAlarm(int alarm, boolean enabled, int frequency, WatchTime time) {
        final ByteFieldRecord alarmRec = getAlarmRec(alarm);
        alarmRec.writeIntegerField(AlarmField.ALARM_STATUS, 0, enabled ? 1 : 0);
        alarmRec.writeIntegerField(AlarmField.ALARM_FREQUENCY, 0, frequency);
        alarmRec.writeIntegerField(AlarmField.ALARM_HOUR, 0, time != null ? time.getHours() : 0);
        alarmRec.writeIntegerField(AlarmField.ALARM_MINUTE, 0, time != null ? time.getMinutes() : 0);

        writeContainedRecord(alarmRec, FileField.ALARM_SETTINGS, constrainAlarmNumber(alarm));
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_ALARM, 1);

        return this;
    }

    /**
     * Out-of-range numbers are clamped first, so every alarm getter reads one of the NUM_ALARMS
     * records.
     */
    private ByteFieldRecord getAlarmRec(int alarm) {
        alarm = constrainAlarmNumber(alarm);
        return readContainedRecord(FileField.ALARM_SETTINGS, alarm);
    }

    public boolean isHourlyChimeEnabled() {
        return readBitEncodedField(FileField.SETUP_SETTINGS_1, 0, SETUP_SETTINGS_1_HOURLY_CHIME_ENABLED) == 1;
    }

    public M053SettingsFile setHourlyChimeEnabled(boolean enabled) {
        writeBitEncodedField(FileField.SETUP_SETTINGS_1, 0, SETUP_SETTINGS_1_HOURLY_CHIME_ENABLED, enabled ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    public boolean isButtonBeepEnabled() {
        return readBitEncodedField(FileField.SETUP_SETTINGS_1, 0, SETUP_SETTINGS_1_BUTTON_BEEP_ENABLED) == 1;
    }

    public M053SettingsFile setButtonBeepEnabled(boolean enabled) {
        writeBitEncodedField(FileField.SETUP_SETTINGS_1, 0, SETUP_SETTINGS_1_BUTTON_BEEP_ENABLED, enabled ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    public boolean isNightModeEnabled() {
        // Night mode is bit 4 of GENERAL_SETTINGS, the same byte as the format bits, so its setter
        // sets the general-settings status bit.
        return readBitEncodedField(FileField.GENERAL_SETTINGS, 0, GENERAL_SETTINGS_MASK_NIGHT_MODE) == 1;
    }

    public M053SettingsFile setClearChrono(boolean enabled) {
        // Bit 1 of CHRONO_SETTINGS; bit 0 holds the lap/split display format written by
        // setCHRDispFormat.
        writeBitEncodedField(FileField.CHRONO_SETTINGS, 0, CHRONO_SETTIGNS_MASK_CLEAR_WORKOUT, enabled ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_CHRONO, 1);
        return this;
    }

    public M053SettingsFile setNightModeEnabled(boolean enabled) {
        writeBitEncodedField(FileField.GENERAL_SETTINGS, 0, GENERAL_SETTINGS_MASK_NIGHT_MODE, enabled ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_GENERAL_SETTINGS, 1);
        return this;
    }

    public boolean isNFCStatusEnabled() {
        // The NFC switch is bit 1 of SETUP_SETTINGS_2.
        return readBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_NFC_ENABLED) == 1;
    }

    public M053SettingsFile setNFCStatus(boolean enabled) {
        writeBitEncodedField(FileField.SETUP_SETTINGS_2, 0, SETUP_SETTINGS_2_NFC_ENABLED, enabled ? 1 : 0);
        writeBitEncodedField(FileField.DATA_STATUS, 0, DATA_STATUS_MASK_SETUP, 1);
        return this;
    }

    /**
     * Clamps to 0..NUM_ALARMS-1: -1 becomes 0 and 3 becomes 2, while 0 to 2 pass through
     * unchanged.
     */
    private static int constrainAlarmNumber(int alarm) {
        if(alarm < 0) alarm = 0;
        if(alarm >= NUM_ALARMS) alarm = NUM_ALARMS - 1;
        return alarm;
    }
}
