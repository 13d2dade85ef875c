/*
 * Keeps the watch settings as a fixed sequence of typed fields, defined by FileField, on top of
 * M3xxSettingsFile. Scalar properties are read and written at index 0 of one field, and every
 * setter returns this so calls can be chained. Alarms, timers, time zones and auto-sync times are
 * nested records: a record is read by index, its subfields are changed, and it is stored back at
 * the same index. Index arguments outside a record's count are clamped to the nearest valid slot.
 * Watch time depends on time zone slot 0, so setWatchTime may update that slot first and then
 * renders the clock in whatever offset the slot holds.
 */
package com.belretec.activity.comm.m372.files;

import android.util.Log;

import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.time.TimeUtilities;
import com.belretec.activity.time.WatchTime;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Scalar getters and setters map one property onto one FileField at index 0, since those fields
 * appear once in the layout.
 */
public class M329SettingsFile extends M3xxSettingsFile {

    public static final String FILE_NAME = "M329S004.SET";
    /**
     * The constructor stores this in FILE_VERSION_NUMBER, so every new instance carries it before
     * any setter runs.
     */
    public static final int FILE_VERSION = 4;
    /**
     * These values match the 1..2 range of TimerField.TIMER_ACTION; setTimer only ever writes the
     * one-shot value.
     */
    public static final int TIMER_ACTION_ONE_SHOT = 1;
    public static final int TIMER_ACTION_REPEATING = 2;
    /**
     * These fit the 0..1 range of TimerField.TIMER_ENABLE; setTimer picks one from its boolean
     * argument.
     */
    public static final int TIMER_ENABLE_STOP = 0;
    public static final int TIMER_ENABLE_RUN = 1;

    /**
     * Milliseconds in a quarter hour. Time zone offsets are stored as counts of this unit, so 22
     * stored units are 22 × 900000 = 19,800,000 ms, which is +5:30.
     */
    private static final int FIFTEEN_MIN = 900000;

    /**
     * Passed as the status argument of setAlarm; the values 0..2 fill the range of
     * AlarmField.ALARM_STATUS.
     */
    public static final int ALARM_STATUS_DISARMED = 0;
    public static final int ALARM_STATUS_ARMED_REPEATING = 1;
    public static final int ALARM_STATUS_ARMED_ONE_SHOT = 2;

    /* display modes for sub-dial */
    public static final int SUBDIAL_MODE_STEPS_GOAL_ATTAINMENT = 0;
    /**
     * The subdial values 0..7 fill exactly the 0..7 range of ACTIVITY_DISPLAY_SUBDIAL and are
     * written through setSubdialMode.
     */
    public static final int SUBDIAL_MODE_DISTANCE_GOAL_ATTAINMENT = 1;
    public static final int SUBDIAL_MODE_ENERGY_GOAL_ATTAINMENT = 2;
    public static final int SUBDIAL_MODE_STEPS = 3;
    public static final int SUBDIAL_MODE_DISTANCE = 4;
    public static final int SUBDIAL_MODE_ENERGY = 5;
    public static final int SUBDIAL_MOVD_TZ2_24_HOUR_TIME = 6;
    public static final int SUBDIAL_MODE_TZ1_24_HOUR_TIME = 7;

    /* display modes for second hand */
    public static final int SECOND_HAND_DISPLAY_NONE = 0;
    /**
     * The second hand values 0..7 match the SECOND_HAND_MODE range; the constructor writes the
     * SECONDS value as the default.
     */
    public static final int SECOND_HAND_DISPLAY_SECONDS = 1;
    public static final int SECOND_HAND_DISPLAY_DATE = 2;
    public static final int SECOND_HAND_DISPLAY_STEPS = 3;
    public static final int SECOND_HAND_DISPLAY_DISTANCE = 4;
    public static final int SECOND_HAND_DISPLAY_CALORIES = 5;
    public static final int SECOND_HAND_DISPLAY_GMT = 6;
    public static final int SECOND_HAND_DISPLAY_TZ3 = 7;

    /* watch display modes for PB4 */
    public static final int PB4_STEPS_PERC_GOAL = 0;
    /**
     * The PB4 values run from 0 to 8, one more than the subdial set, matching the 0..8 range of
     * PB4_DISPLAY_FUNCTION.
     */
    public static final int PB4_DISTANCE_PERC_GOAL = 1;
    public static final int PB4_CALORIES_PERC_GOAL = 2;
    public static final int PB4_STEPS = 3;
    public static final int PB4_DISTANCE_PB4 = 4;
    public static final int PB4_CALORIES_PB4 = 5;
    public static final int PB4_SECOND_TIMEZONE = 6;
    public static final int PB4_GMT_TIME = 7;
    public static final int PB4_THRID_TIMEZONE = 8;

    /* auto sync modes */
    public static final int AUTO_SYNC_MODE_OFF = 0;
    /**
     * These values fill the 0..2 range of AUTO_SYNC_MODE and are written through setAutoSyncMode.
     */
    public static final int AUTO_SYNC_MODE_TIMES = 1;
    public static final int AUTO_SYNC_MODE_PERIOD = 2;
    /**
     * These counts set how many nested records FileField declares, and they are also the upper
     * bounds used when index arguments are clamped.
     */
    public static final int NUMBER_OF_ALARMS = 1;
    public static final int NUMBER_OF_TIMEZONES = 3;
    public static final int NUMBER_OF_TIMERS = 1;
    public static final int NUMBER_OF_AUTO_SYNC_TIMES = 4;

    public M329SettingsFile() {
        // Hands the full field layout to the base class before any field is written, because every
        // write below names a FileField.
        super(FileField.COMPILATION);
        // The ACTIVITY_ENABLE and SECOND_HAND_MODE defaults can be changed afterwards through
        // their setters.
        writeIntegerField(FileField.FILE_VERSION_NUMBER, 0, FILE_VERSION);
        writeIntegerField(FileField.ACTIVITY_ENABLE, 0, 1);   // always enable activity sensor
        writeIntegerField(FileField.SECOND_HAND_MODE, 0, SECOND_HAND_DISPLAY_SECONDS);  // always enable second hand display
    }

    @Override
    public String getFileName() {
        return FILE_NAME;
    }

    @Override
    public long getWatchTime(TimeZone watchTimeZone, Locale displayLocale) {
        // Reads back the six date and time fields written by setWatchTime. MONTH holds 1..12,
        // because setWatchTime adds 1 to Calendar's 0-based month.
        return TimeUtilities.constructTime(
                readIntegerField(FileField.YEAR, 0),
                readIntegerField(FileField.MONTH, 0),
                readIntegerField(FileField.DAY, 0),
                readIntegerField(FileField.HOURS, 0),
                readIntegerField(FileField.MINUTES, 0),
                readIntegerField(FileField.SECONDS, 0),
                watchTimeZone,
                displayLocale
        );
    }

    @Override
    public M329SettingsFile setWatchTime(long currentTimeMs, TimeZone currentTimeZone, Locale currentLocale) {
        // Set time zone 0 for watch time zone
        final Calendar cal = Calendar.getInstance(currentTimeZone, currentLocale);
        // Adding 499 ms rounds to the nearest second before SECOND is read. For example,
        // 10:00:00.600 becomes 10:00:01.099 and gives second 1, while 10:00:00.400 becomes
        // 10:00:00.899 and stays at second 0.
        cal.setTimeInMillis(currentTimeMs + 499L);

        // When the feature is on, slot 0 takes the phone's full offset at this instant.
        // getOffset(long) already includes any DST in effect, so a zone at +1:00 during a one-hour
        // summer shift gives 7,200,000 ms.
        if (FeatureManager.getInstance().isWatchTimeZoneFollowsPhone()) {
            setTimeZone(0, currentTimeZone.getOffset(currentTimeMs), currentTimeZone.getDSTSavings());
        }
        // the calendar timezone must match the watch timezone setting
        final TimeZone tz = new SimpleTimeZone(getTimeZoneOffset(0), "WATCH");
        // Changing the zone keeps the instant set above; the fields read next are computed in the
        // watch offset.
        cal.setTimeZone(tz);

        Timber.i("setWatchTime, local TZ offset=%d,  watch tz offset=%d",
                currentTimeZone.getOffset(currentTimeMs), tz.getRawOffset());

        writeIntegerField(FileField.YEAR, 0, cal.get(Calendar.YEAR));
        // Calendar.MONTH starts at 0, so adding 1 stores January as 1, matching the MONTH field
        // range of 1..12.
        writeIntegerField(FileField.MONTH, 0, cal.get(Calendar.MONTH) + 1);
        writeIntegerField(FileField.DAY, 0, cal.get(Calendar.DAY_OF_MONTH));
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
    public M329SettingsFile setGender(int gender) {
        writeIntegerField(FileField.GENDER, 0, gender);
        return this;
    }

    @Override
    public int getAccelerometerSensitivity() {
        return readIntegerField(FileField.ACCEL_SENSITIVITY, 0);
    }

    @Override
    public M329SettingsFile setAccelerometerSensitivity(int sensitivity) {
        writeIntegerField(FileField.ACCEL_SENSITIVITY, 0, sensitivity);
        return this;
    }

    @Override
    public int getAge() {
        return readIntegerField(FileField.AGE, 0);
    }

    @Override
    public M329SettingsFile setAge(int age) {
        writeIntegerField(FileField.AGE, 0, age);
        return this;
    }

    @Override
    public double getWeight() {
        // Weight, height and the three goals are scaled fields handled as doubles here;
        // readScaledField and writeScaledField do the conversion to stored values.
        return readScaledField(FileField.WEIGHT, 0);
    }

    @Override
    public M329SettingsFile setWeight(double weight) {
        writeScaledField(FileField.WEIGHT, 0, weight);
        return this;
    }

    @Override
    public double getHeight() {
        return readScaledField(FileField.HEIGHT, 0);
    }

    @Override
    public M329SettingsFile setHeight(double height) {
        writeScaledField(FileField.HEIGHT, 0, height);
        return this;
    }

    @Override
    public double getStepsGoal() {
        return readScaledField(FileField.DAILY_STEP_GOAL, 0);
    }

    @Override
    public M329SettingsFile setStepsGoal(double steps) {
        writeScaledField(FileField.DAILY_STEP_GOAL, 0, steps);
        return this;
    }

    @Override
    public double getDistanceGoal() {
        return readScaledField(FileField.DAILY_DISTANCE_GOAL, 0);
    }

    @Override
    public M329SettingsFile setDistanceGoal(double distance) {
        writeScaledField(FileField.DAILY_DISTANCE_GOAL, 0, distance);
        return this;
    }

    @Override
    public double getCaloriesGoal() {
        return readScaledField(FileField.DAILY_CALORIE_GOAL, 0);
    }

    @Override
    public M329SettingsFile setCaloriesGoal(double calories) {
        writeScaledField(FileField.DAILY_CALORIE_GOAL, 0, calories);
        return this;
    }

    @Override
    public int getUnits() {
        return readIntegerField(FileField.UNITS, 0);
    }

    @Override
    public M329SettingsFile setUnits(int units) {
        writeIntegerField(FileField.UNITS, 0, units);
        return this;
    }

    @Override
    public int getDistanceAdjustment() {
        return readIntegerField(FileField.DISTANCE_ADJUSTMENT, 0);
    }

    @Override
    public M3xxSettingsFile setDistanceAdjustment(int value) {
        writeIntegerField(FileField.DISTANCE_ADJUSTMENT, 0, value);
        return this;
    }

    public int getSubdialMode() {
        return readIntegerField(FileField.ACTIVITY_DISPLAY_SUBDIAL, 0);
    }

    public M329SettingsFile setSubdialMode(int mode) {
        writeIntegerField(FileField.ACTIVITY_DISPLAY_SUBDIAL, 0, mode);
        return this;
    }

    public int getSecondHandMode() {
        return readIntegerField(FileField.SECOND_HAND_MODE, 0);
    }

    public M329SettingsFile setSecondHandMode(int mode) {
        writeIntegerField(FileField.SECOND_HAND_MODE, 0, mode);
        return this;
    }

    public int getPB4Mode() {
        return readIntegerField(FileField.PB4_DISPLAY_FUNCTION, 0);
    }

    public M329SettingsFile setPB4Mode(int mode) {
        writeIntegerField(FileField.PB4_DISPLAY_FUNCTION, 0, mode);
        return this;
    }

    public boolean isActivitySensorEnabled() {
        // Any positive stored value counts as enabled, although the setter below only writes 0 or
        // 1.
        return readIntegerField(FileField.ACTIVITY_ENABLE, 0) > 0;
    }

    public M329SettingsFile setActivitySensorEnable(boolean enable) {
        writeIntegerField(FileField.ACTIVITY_ENABLE, 0, enable ? 1 : 0);
        return this;
    }

    public M329SettingsFile setTimer(int seconds, boolean enable) {
        // A negative duration becomes 0 rather than being split into negative parts.
        if (seconds < 0) seconds = 0;
        // Edits the only timer record (NUMBER_OF_TIMERS is 1) by reading it, setting all five
        // subfields and storing it back with writeContainedRecord.
        ByteFieldRecord rec = readContainedRecord(FileField.TIMERS, 0);
        // Splits the total seconds into parts. For 3725 s this gives hour 3725/3600 = 1, minute
        // (3725/60)%60 = 2 and second 3725%60 = 5; the mask keeps only the low byte of each part.
        rec.writeIntegerField(TimerField.TIMER_HOUR, 0, (seconds / 3600) & 0xFF);
        rec.writeIntegerField(TimerField.TIMER_MINUTE, 0, ((seconds / 60) % 60) & 0xFF);
        rec.writeIntegerField(TimerField.TIMER_SECONDS, 0, (seconds % 60) & 0xFF);
        // The action is always one-shot, whatever the caller passes.
        rec.writeIntegerField(TimerField.TIMER_ACTION, 0, TIMER_ACTION_ONE_SHOT);
        rec.writeIntegerField(TimerField.TIMER_ENABLE, 0, enable?TIMER_ENABLE_RUN:TIMER_ENABLE_STOP);
        writeContainedRecord(rec, FileField.TIMERS, 0);
        return this;
    }

    public M329SettingsFile setAlarm(int hour24, int minute, int status) {
        // Rewrites the single alarm record. hour24 is on a 24-hour clock and status should be one
        // of the ALARM_STATUS_* values.
        ByteFieldRecord rec = readContainedRecord(FileField.ALARMS, 0);
        rec.writeIntegerField(AlarmField.ALARM_HOUR, 0, hour24);
        rec.writeIntegerField(AlarmField.ALARM_MINUTE, 0, minute);
        // Frequency is always stored as 0, although AlarmField allows 0..9.
        rec.writeIntegerField(AlarmField.ALARM_FREQUENCY, 0, 0);
        rec.writeIntegerField(AlarmField.ALARM_STATUS, 0, status);
        writeContainedRecord(rec, FileField.ALARMS, 0);
        return this;
    }

    public int getAutoSyncMode() { return readIntegerField(FileField.AUTO_SYNC_MODE, 0); }

    public M329SettingsFile setAutoSyncMode(int mode) {
        writeIntegerField(FileField.AUTO_SYNC_MODE, 0, mode);
        return this;
    }

    public boolean getAutoSyncModeTimeEnable(int index) {
        // An out-of-range index is clamped instead of rejected: -2 reads slot 0 and 9 reads slot
        // 3. The same clamp is used in the other indexed accessors.
        if (index < 0) index = 0;
        if (index >= NUMBER_OF_AUTO_SYNC_TIMES) index = NUMBER_OF_AUTO_SYNC_TIMES - 1;

        ByteFieldRecord rec = readContainedRecord(FileField.AUTO_SYNC_TIME, index);
        // Any positive ENABLED value counts as enabled.
        return rec.readIntegerField(AutoSyncField.ENABLED, 0) > 0;
    }

    public WatchTime getAutoSyncModeTime(int index) {
        if (index < 0) index = 0;
        if (index >= NUMBER_OF_AUTO_SYNC_TIMES) index = NUMBER_OF_AUTO_SYNC_TIMES - 1;

        ByteFieldRecord rec = readContainedRecord(FileField.AUTO_SYNC_TIME, index);
        return WatchTime.createInstance(
                rec.readIntegerField(AutoSyncField.HOURS, 0),
                rec.readIntegerField(AutoSyncField.MINUTES, 0),
                rec.readIntegerField(AutoSyncField.SECONDS, 0)
        );
    }

    public M329SettingsFile setAutoSyncTime(int index, WatchTime time, boolean enable) {
        if (index < 0) index = 0;
        if (index >= NUMBER_OF_AUTO_SYNC_TIMES) index = NUMBER_OF_AUTO_SYNC_TIMES - 1;

        ByteFieldRecord rec = readContainedRecord(FileField.AUTO_SYNC_TIME, index);
        // A null time stores 00:00:00, while the enable flag is still written from the argument.
        rec.writeIntegerField(AutoSyncField.HOURS, 0, time != null ? time.getHours() : 0);
        rec.writeIntegerField(AutoSyncField.MINUTES, 0, time != null ? time.getMinutes() : 0);
        rec.writeIntegerField(AutoSyncField.SECONDS, 0, time != null ? time.getSeconds() : 0);
        rec.writeIntegerField(AutoSyncField.ENABLED, 0, enable?1:0);
        writeContainedRecord(rec, FileField.AUTO_SYNC_TIME, index);
        return this;
    }

    public M329SettingsFile setTimeZone(int index, int offset, int dst) {
        if (index < 0) index = 0;
        // Time zone indexes are clamped to 0..2; setWatchTime and getWatchTime rely on slot 0.
        if (index >= NUMBER_OF_TIMEZONES) index = NUMBER_OF_TIMEZONES - 1;

        // Integer division truncates toward zero and drops any part below a quarter hour. For
        // example, +5:30 becomes 22, -3:30 (-12,600,000 ms) becomes -14 and +5:45 becomes 23.
        offset = offset / FIFTEEN_MIN;

        // dst is converted to the same unit but only logged. The stored DST subfield is always 0,
        // so any daylight shift has to arrive inside offset, as setWatchTime's getOffset value
        // does.
        dst = dst / FIFTEEN_MIN;
        Log.e("DST OFFSET", ""+dst);

        ByteFieldRecord rec = readContainedRecord(FileField.TIMEZONES, index);
        rec.writeIntegerField(TimeZoneField.TZ_PRIMARY_OFFSET, 0, offset);
        rec.writeIntegerField(TimeZoneField.TZ_PRIMARY_DST_OFFSET, 0, 0);
        writeContainedRecord(rec, FileField.TIMEZONES, index);
        return this;
    }

    public int getTimeZoneOffset(int index) {
        if (index < 0) index = 0;
        if (index >= NUMBER_OF_TIMEZONES) index = NUMBER_OF_TIMEZONES - 1;

        ByteFieldRecord rec = readContainedRecord(FileField.TIMEZONES, index);
        // Multiplies back to milliseconds, so an offset written as +5:30 reads as 19,800,000 and
        // feeds SimpleTimeZone directly in setWatchTime.
        return rec.readIntegerField(TimeZoneField.TZ_PRIMARY_OFFSET, 0) * FIFTEEN_MIN;
    }

    /**
     * Create a test settings file
     */
    public static M329SettingsFile createTestFile() {
        M329SettingsFile settingsFile = new M329SettingsFile();
        // Every setter returns the same instance, so the whole chain edits one file. setWatchTime
        // uses the device clock and default zone, and updateChecksums runs after every field in
        // the chain has been set.
        settingsFile.setGender(GENDER_MALE)
                .setAge(40)
                .setWeight(75)
                .setHeight(1.78)
                .setStepsGoal(6500)
                .setDistanceGoal(5)
                .setCaloriesGoal(2500)
                .setAccelerometerSensitivity(ACEL_SENSITIVITY_MEDIUM)
                .setActivitySensorEnable(true)
                .setWatchTime(System.currentTimeMillis(), TimeZone.getDefault(), Locale.getDefault())
                .updateChecksums();
        return settingsFile;
    }

    /**
     * Describes a time-of-day record used once each by DO_NOT_DISTURB_START and
     * DO_NOT_DISTURB_END, with subfields in seconds, minutes, hours order.
     */
    private enum DoNotDisturbField implements FieldContainer.FieldDef {
        SECONDS(aSingleByteIntegerField(0, 59)),
        MINUTES(aSingleByteIntegerField(0, 59)),
        HOURS(aSingleByteIntegerField(0, 23));

        /**
         * Built from values(), which lists constants in declaration order. FileField's nested
         * record definitions refer to this compilation.
         */
        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

        private final FieldContainer.Field _field;

        private DoNotDisturbField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

    /**
     * Holds one auto-sync slot: a time of day followed by a 0..1 enable flag, read and written by
     * the indexed auto-sync methods.
     */
    private enum AutoSyncField implements FieldContainer.FieldDef {
        SECONDS(aSingleByteIntegerField(0, 59)),
        MINUTES(aSingleByteIntegerField(0, 59)),
        HOURS(aSingleByteIntegerField(0, 23)),
        ENABLED(aSingleByteIntegerField(0, 1));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

        private final FieldContainer.Field _field;

        private AutoSyncField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

    /**
     * The offset range of -48..58 quarter hours covers -12:00 to +14:30. The DST range of 0..8
     * covers up to 2:00, though setTimeZone always writes 0.
     */
    private enum TimeZoneField implements FieldContainer.FieldDef {
        TZ_PRIMARY_OFFSET(aSingleByteIntegerField(-48, 58)),
        TZ_PRIMARY_DST_OFFSET(aSingleByteIntegerField(0, 8));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

        private final FieldContainer.Field _field;

        private TimeZoneField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

    /**
     * The hour range of 0..23 means setTimer durations fit only if they stay under 86,400 seconds
     * (24 × 3600).
     */
    private enum TimerField implements FieldContainer.FieldDef {
        TIMER_HOUR(aSingleByteIntegerField(0, 23)),
        TIMER_MINUTE(aSingleByteIntegerField(0, 59)),
        TIMER_SECONDS(aSingleByteIntegerField(0, 59)),
        TIMER_ACTION(aSingleByteIntegerField(1, 2)),
        TIMER_ENABLE(aSingleByteIntegerField(0, 1));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

        private final FieldContainer.Field _field;

        private TimerField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

    /**
     * ALARM_STATUS's range of 0..2 lines up with the ALARM_STATUS_* constants.
     */
    private enum AlarmField implements FieldContainer.FieldDef {
        ALARM_HOUR(aSingleByteIntegerField(0, 23)),
        ALARM_MINUTE(aSingleByteIntegerField(0, 59)),
        ALARM_FREQUENCY(aSingleByteIntegerField(0, 9)),
        ALARM_STATUS(aSingleByteIntegerField(0, 2));

        public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

        private final FieldContainer.Field _field;

        private AlarmField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

    /**
     * The compilation is built from values() in declaration order, so the order of the constants
     * here is the order it receives. The NUMBER_OF_* counts set how many copies of each nested
     * record it is given.
     */
    public enum FileField implements FieldContainer.FieldDef {
        FILE_VERSION_NUMBER(aSingleByteIntegerField(1, 1)),
        RESERVED(aPaddingField(3)),   // 3 bytes of nothing
        GENDER(aSingleByteIntegerField(0, 1)),
        ACCEL_SENSITIVITY(aSingleByteIntegerField(0, 2)),
        AGE(aSingleByteIntegerField(5, 99)),
        WEIGHT(aScaledField(2, 200, 2000, .1, 1)),
        HEIGHT(aScaledField(2, 102, 218, .01, 2)),
        DAILY_STEP_GOAL(aScaledField(4, 0, 999999, 1.0, 0)),
        DAILY_DISTANCE_GOAL(aScaledField(4, 0, 9999, .01, 2)),
        DAILY_CALORIE_GOAL(aScaledField(4, 0, 99990, .1, 1)),
        DISTANCE_ADJUSTMENT(aTwoByteNullableIntegerField(-25, 25)),
        RECOMMENDED_DISTANCE_ADJUSTMENT(aTwoByteNullableIntegerField(-25, 25)),
        UNITS(aSingleByteIntegerField(0, 1)),
        SECONDS(aSingleByteIntegerField(0, 59)),
        MINUTES(aSingleByteIntegerField(0, 59)),
        HOURS(aSingleByteIntegerField(0, 23)),
        DAY(aSingleByteIntegerField(1, 31)),
        MONTH(aSingleByteIntegerField(1, 12)),
        YEAR(aTwoByteNullableIntegerField(2000, 2099)),

        ACTIVITY_ENABLE(aSingleByteIntegerField(0, 1)),
        ACTIVITY_DISPLAY_SUBDIAL(aSingleByteIntegerField(0, 7)),
        /**
         * The indexed accessors clamp their index to these counts, so a count change here also
         * widens or narrows the slots they can reach.
         */
        ALARMS(aNestedRecord(AlarmField.COMPILATION, NUMBER_OF_ALARMS)),
        TIMERS(aNestedRecord(TimerField.COMPILATION, NUMBER_OF_TIMERS)),
        TIMEZONES(aNestedRecord(TimeZoneField.COMPILATION, NUMBER_OF_TIMEZONES)),
        DECLINATION_ADJUSTMENT(aTwoByteNullableIntegerField(-1000, 1000)),
        SECOND_HAND_MODE(aSingleByteIntegerField(0, 7)),


        /*auto syncing of data */
        AUTO_SYNC_MODE(aSingleByteIntegerField(0, 2)),
        AUTO_SYNC_PERIOD(aFourByteIntegerField(0, Integer.MAX_VALUE)),
        AUTO_SYNC_TIME(aNestedRecord(AutoSyncField.COMPILATION, NUMBER_OF_AUTO_SYNC_TIMES)),
        DO_NOT_DISTURB_START(aNestedRecord(DoNotDisturbField.COMPILATION, 1)),
        DO_NOT_DISTURB_END(aNestedRecord(DoNotDisturbField.COMPILATION, 1)),
        DO_NOT_DISTURB_ENABLE(aSingleByteIntegerField(0, 1)),
        PB4_DISPLAY_FUNCTION(aSingleByteIntegerField(0, 8)),
        MIDNIGHT_LOCATION(aTwoByteNonnullIntegerField(0, 360)),
        /*
         * Checksum.
         */
        CHECKSUM(aSimpleChecksum(4));

        /**
         * Kept private; the constructor passes it to the base class, and no other code here uses
         * it.
         */
        private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());
        private final FieldContainer.Field _field;

        FileField(final FieldContainer.Field field) {
            _field = field;
        }

        @Override
        public FieldContainer.Field field() {
            return _field;
        }
    }

}
