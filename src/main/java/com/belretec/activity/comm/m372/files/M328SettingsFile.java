package com.belretec.activity.comm.m372.files;

import android.support.annotation.Nullable;

import com.belretec.activity.comm.ByteFieldRecord;
import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.time.TimeUtilities;
import com.belretec.activity.time.WatchTime;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/** The settings file read from and written to the M372 (file version 3). */
public class M328SettingsFile extends M3xxSettingsFile {
	private static final String LOG_TAG = M328SettingsFile.class.getSimpleName();
	public static final int FILE_VERSION = 3;
	public static final String FILE_NAME = "M328S003.SET";
	public static final int NUMBER_OF_ALARMS = 1;
	public static final int NUMBER_OF_TIMERS = 1;
	public static final int NUMBER_OF_TIMEZONES = 2;
	public static final int NUMBER_OF_AUTO_SYNC_TIMES = 1;

	/** Information for the various fields in the file.  Almost every
    	field is a simple integer, so that is the field definition used. */
	public enum FileField implements FieldContainer.FieldDef {
		/**
		 * Fields are passed to the compilation in declaration order, so moving, adding or removing
		 * a constant changes where every later field sits in the file.
		 */
		FILE_VERSION_NUMBER(aSingleByteIntegerField(1, 1)), // single byte
		/**
		 * With the one-byte version number, these three bytes make the first four bytes of the
		 * file.
		 */
		RESERVED(aPaddingField(3)),	// Padding to fill out a four byte boundary
		GENDER(aSingleByteIntegerField(0, 1)), // single byte, male(0), female(1)
		ACCEL_SENSITIVITY(aSingleByteIntegerField(0, 2)), // single byte, low(0), medium(1), high(2)
		AGE(aSingleByteIntegerField(5, 99)), // single byte, 5-99 years
		/**
		 * Stored as tenths of a kilogram: raw 200-2000 times 0.1 gives 20-200 kg, so 75 kg is
		 * stored as 750.
		 */
		WEIGHT(aScaledField(2, 200, 2000, 0.1, 1)), // two bytes, 20-200kg
		/**
		 * Stored in hundredths: raw 102-218 times 0.01 gives 1.02-2.18, matching the height in
		 * meters taken by setHeight, so 1.78 is stored as 178.
		 */
		HEIGHT(aScaledField(2, 102, 218, 0.01, 2)), // two bytes, 102-218cm
		/**
		 * The scale is 1.0, so the stored value is the step count itself.
		 */
		DAILY_STEP_GOAL(aScaledField(4, 0, 999999, 1.0, 0)), // four bytes, 0-999999
		/**
		 * Stored in hundredths: 5 km is stored as 500.
		 */
		DAILY_DISTANCE_GOAL(aScaledField(4, 0, 9999, 0.01, 2)), // four bytes, 0.00-99.99
		/**
		 * Stored in tenths: a goal of 2500 is stored as 25000.
		 */
		DAILY_CALORIE_GOAL(aScaledField(4, 0, 99990, 0.1, 1)), // four bytes, 0.0-9999.0
		DISTANCE_ADJUSTMENT(aTwoByteNullableIntegerField(-25, 25)), // two bytes, signed
		RECOMMENDED_DISTANCE_ADJUSTMENT(aTwoByteNullableIntegerField(-25, 25)), // two bytes, signed
		UNITS(aSingleByteIntegerField(0, 1)), // single byte, imperial(0), metric(1)
		SECONDS(aSingleByteIntegerField(0, 59)),
		MINUTES(aSingleByteIntegerField(0, 59)),
		HOURS(aSingleByteIntegerField(0, 23)),
		DAY(aSingleByteIntegerField(1, 31)),
		MONTH(aSingleByteIntegerField(1, 12)),
		YEAR(aTwoByteNullableIntegerField(2000, 2099)),
		ACTIVITY_ENABLE(aSingleByteIntegerField(0, 1)),
		ACTIVITY_DISPLAY_SUBDIAL(aSingleByteIntegerField(0, 5)),
		/**
		 * Nested records are repeated the given number of times, so changing NUMBER_OF_ALARMS,
		 * NUMBER_OF_TIMERS or NUMBER_OF_TIMEZONES changes the file size and every later offset.
		 */
		ALARMS(aNestedRecord(AlarmField.COMPILATION, NUMBER_OF_ALARMS)),
		TIMERS(aNestedRecord(TimerField.COMPILATION, NUMBER_OF_TIMERS)),
		TIMEZONES(aNestedRecord(TimeZoneField.COMPILATION, NUMBER_OF_TIMEZONES)),
		DECLINATION_ADJUSTMENT(aTwoByteNullableIntegerField(-1000, 1000)), // two bytes, signed
		SECOND_HAND_MODE(aSingleByteIntegerField(0, 5)),
		AUTO_SYNC_MODE(aSingleByteIntegerField(0, 2)),
		AUTO_SYNC_PERIOD(aFourByteIntegerField(0, Integer.MAX_VALUE)),
		AUTO_SYNC_TIME(aNestedRecord(AutoSyncField.COMPILATION, NUMBER_OF_AUTO_SYNC_TIMES)),
		/**
		 * Start and end share one record definition of seconds, minutes and hours.
		 */
		DO_NOT_DISTURB_START(aNestedRecord(DoNotDisturbField.COMPILATION, 1)),
		DO_NOT_DISTURB_END(aNestedRecord(DoNotDisturbField.COMPILATION, 1)),
		DO_NOT_DISTURB_ENABLE(aSingleByteIntegerField(0, 1)),
		/**
		 * The checksum is the last field; updateChecksums must run after the other fields are set,
		 * as createTestFile does.
		 */
		CHECKSUM(aSimpleChecksum(4));

		/** Compilation of all fields in the file. */
		private static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

		/** Field instance for this field. */
		private final FieldContainer.Field _field;

		// Private constructor for enum
		private FileField(FieldContainer.Field field) {
			_field = field;
		}

		@Override
		public FieldContainer.Field field() {
			return _field;
		}
	};

	/** Settings file field definition for the timezone settings. */
	private enum TimeZoneField implements FieldContainer.FieldDef {
		TZ_PRIMARY_OFFSET(aSingleByteIntegerField(-48, 58)), // UTC=0 offset
		TZ_PRIMARY_DST_OFFSET(aSingleByteIntegerField(0, 8));

		/** Compilation for all fields defined in this enum. */
		public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

		/** Field instance for this field. */
		private final FieldContainer.Field _field;

		// Private constructor for enum
		private TimeZoneField(FieldContainer.Field field) {
			_field = field;
		}

		@Override
		public FieldContainer.Field field() {
			return _field;
		}
	};

	/** Do not disturb record, used internally. */
	private enum DoNotDisturbField implements FieldContainer.FieldDef {
		SECONDS(aSingleByteIntegerField(0, 59)),
		MINUTES(aSingleByteIntegerField(0, 59)),
		HOURS(aSingleByteIntegerField(0, 23));

		/** Compilation for all fields defined in this enum. */
		public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

		/** Field instance for this field. */
		private final FieldContainer.Field _field;

		// Private constructor for enum
		private DoNotDisturbField(FieldContainer.Field field) {
			_field = field;
		}

		@Override
		public FieldContainer.Field field() {
			return _field;
		}
	};

	/** Auto sync record, used internally. */
	private enum AutoSyncField implements FieldContainer.FieldDef {
		SECONDS(aSingleByteIntegerField(0, 59)),
		MINUTES(aSingleByteIntegerField(0, 59)),
		HOURS(aSingleByteIntegerField(0, 23)),
		ENABLED(aSingleByteIntegerField(0, 1));

		/** Compilation for all fields defined in this enum. */
		public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

		/** Field instance for this field. */
		private final FieldContainer.Field _field;

		// Private constructor for enum
		private AutoSyncField(FieldContainer.Field field) {
			_field = field;
		}

		@Override
		public FieldContainer.Field field() {
			return _field;
		}
	};

	/** The timer field definition (1 timer available). */
	private enum TimerField implements FieldContainer.FieldDef {
		TIMER_HOUR(aSingleByteIntegerField(0, 23)),
		TIMER_MINUTE(aSingleByteIntegerField(0, 59)),
		TIMER_SECONDS(aSingleByteIntegerField(0, 59)),
		TIMER_ACTION(aSingleByteIntegerField(1, 2)),
		TIMER_ENABLE(aSingleByteIntegerField(0, 1));

		/** All fields for the timer record. Is contained in another record. */
		public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

		/** Field instance for this field. */
		private final FieldContainer.Field _field;

		// Private constructor for enum
		private TimerField(FieldContainer.Field field) {
			_field = field;
		}

		@Override
		public FieldContainer.Field field() {
			return _field;
		}
	};

	/** The alarm field definition (1 alarm available). */
	private enum AlarmField implements FieldContainer.FieldDef {
		ALARM_HOUR(aSingleByteIntegerField(0, 23)),
		ALARM_MINUTE(aSingleByteIntegerField(0, 59)),
		ALARM_FREQUENCY(aSingleByteIntegerField(0, 9)),
		ALARM_STATUS(aSingleByteIntegerField(0, 2));

		/** All fields for the alarm record. Is contained in another record. */
		public static final FieldContainer.FieldCompilation COMPILATION = new FieldContainer.FieldCompilation(values());

		/** Field instance for this field. */
		private final FieldContainer.Field _field;

		// Private constructor for enum
		private AlarmField(FieldContainer.Field field) {
			_field = field;
		}

		@Override
		public FieldContainer.Field field() {
			return _field;
		}
	};

	/** Second hand mode: The second hand does not display activity information. */
	public static final int SECOND_HAND_DISPLAY_NONE = 0;

	/** Second hand mode: The second hand does display seconds like an ordinary watch. */
	public static final int SECOND_HAND_DISPLAY_SECONDS = 1;

	/** Second hand mode: The second hand does display date when the watch is operated. */
	public static final int SECOND_HAND_DISPLAY_DATE = 2;

	/** Second hand mode: The second hand does display number of steps taken when the watch is operated. */
	public static final int SECOND_HAND_DISPLAY_STEPS = 3;

	/** Second hand mode: The second hand does display distance traveled when the watch is operated. */
	public static final int SECOND_HAND_DISPLAY_DISTANCE = 4;

	/** Second hand mode: The second hand does display calories burned when the watch is operated. */
	public static final int SECOND_HAND_DISPLAY_CALORIES = 5;

	/** Select displayed goal achievement: Step count goal. */
	public static final int SUBDIAL_MODE_STEPS_GOAL_ATTAINMENT = 0;

	/** Select displayed goal achievement: Distance traveled goal. */
	public static final int SUBDIAL_MODE_DISTANCE_GOAL_ATTAINMENT = 1;

	/** Select displayed goal achievement: Calories burned goal. */
	public static final int SUBDIAL_MODE_ENERGY_GOAL_ATTAINMENT = 2;

	/** Select displayed activity value: Step count. */
	public static final int SUBDIAL_MODE_STEPS = 3;

	/** Select displayed activity value: Distance traveled. */
	public static final int SUBDIAL_MODE_DISTANCE = 4;

	/** Select displayed activity value: Calories burned. */
	public static final int SUBDIAL_MODE_ENERGY = 5;

	/** Alarm status: Alarm disabled. */
	public static final int ALARM_STATUS_DISARMED = 0;

	/** Alarm status: Alarm armed and repeating every 24 hours. */
	public static final int ALARM_STATUS_ARMED_REPEATING = 1;

	/** Alarm status: Alarm armed for a single time only. */
	public static final int ALARM_STATUS_ARMED_ONE_SHOT = 2;

	/** Timer enable: Timer disabled or stopped. */
	public static final int TIMER_ENABLE_STOP = 0;

	/** Timer enable: Timer enabled or running. */
	public static final int TIMER_ENABLE_RUN = 1;

	/** Timer action: Timer counts down once. */
	public static final int TIMER_ACTION_ONE_SHOT = 1;

	/** Timer action: Timer repeatedly counts down. */
	public static final int TIMER_ACTION_REPEATING = 2;

	/** Auto sync or synchronization is disabled. */
	public static final int AUTO_SYNC_MODE_OFF = 0;

	/** Auto sync or synchronization occurs at defined times. */
	public static final int AUTO_SYNC_MODE_TIMES = 1;

	/** Auto sync or synchronization occurs after a defined period of time. */
	public static final int AUTO_SYNC_MODE_PERIOD = 2;

	/** Construct a new settings file representation.  The actual data
    	must be read from the watch. */
	public M328SettingsFile() {
		// Only the version, activity enable and second hand mode get values here; every other
		// field keeps whatever the base container starts with until data is read from the watch.
		super(FileField.COMPILATION);
		writeIntegerField(FileField.FILE_VERSION_NUMBER, 0, FILE_VERSION);
		// The activity sensor starts enabled.
		writeIntegerField(FileField.ACTIVITY_ENABLE, 0, 1);
		writeIntegerField(FileField.SECOND_HAND_MODE, 0, SECOND_HAND_DISPLAY_SECONDS);
	}

	/** Get the name of the file. */
	@Override
	public String getFileName() {
		return FILE_NAME;
	}

	/** Get the time from the watch. */
	@Override
	public long getWatchTime(TimeZone timeZone, Locale locale) {
		// All six parts are read from slot 0, and the month is passed as stored, 1-12.
		return TimeUtilities.constructTime(
				readIntegerField(FileField.YEAR, 0),
				readIntegerField(FileField.MONTH, 0),
				readIntegerField(FileField.DAY, 0),
				readIntegerField(FileField.HOURS, 0),
				readIntegerField(FileField.MINUTES, 0),
				readIntegerField(FileField.SECONDS, 0), 
				timeZone,
				locale);
	}

	/** Set the time. */
	@Override
	public M328SettingsFile setWatchTime(long time, TimeZone timeZone, Locale locale) {
		Calendar cal = Calendar.getInstance(timeZone, locale);
		// Adding 499 ms rounds to the nearest whole second, since only whole seconds are stored;
		// for example 10:15:30.600 becomes 10:15:31.099, so 31 is written.
		cal.setTimeInMillis(time+499);
		writeIntegerField(FileField.YEAR, 0, cal.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so 1 is added to fit the field's 1-12 range; getWatchTime
		// passes the stored 1-12 value back out.
		writeIntegerField(FileField.MONTH, 0, cal.get(Calendar.MONTH) + 1);
		writeIntegerField(FileField.DAY, 0, cal.get(Calendar.DAY_OF_MONTH));
		// HOUR_OF_DAY gives the 24-hour clock value, matching the 0-23 range of HOURS.
		writeIntegerField(FileField.HOURS, 0, cal.get(Calendar.HOUR_OF_DAY));
		writeIntegerField(FileField.MINUTES, 0, cal.get(Calendar.MINUTE));
		writeIntegerField(FileField.SECONDS, 0, cal.get(Calendar.SECOND));
		return this;
	}

	/** Get the gender of the wearer of this watch.
		@return	0 is male, 1 is female */
	@Override
	public int getGender() {
		return readIntegerField(FileField.GENDER, 0);
	}

	/** Set the gender of the wearer.
		@param gender	0 is male, 1 is female */
	@Override
	public M328SettingsFile setGender(int gender) {
		writeIntegerField(FileField.GENDER, 0, gender);
		return this;
	}

	/** Get the sensitivity of the pedometer. */
	@Override
	public int getAccelerometerSensitivity() {
		return readIntegerField(FileField.ACCEL_SENSITIVITY, 0);
	}

	/** Set the sensitivity of the pedometer.
		@param sensitivity	0 is low, 1 is medium, 2 is high */
	@Override
	public M328SettingsFile setAccelerometerSensitivity(int sensitivity) {
		writeIntegerField(FileField.ACCEL_SENSITIVITY, 0, sensitivity);
		return this;
	}

	/** Get the age of the wearer. */
	@Override
	public int getAge() {
		return readIntegerField(FileField.AGE, 0);
	}

	/** Set the age of the wearer. */
	@Override
	public M328SettingsFile setAge(int age) {
		writeIntegerField(FileField.AGE, 0, age);
		return this;
	}

	/** Get the weight of the wearer.
		@return weight in kilograms */
	@Override
	public double getWeight() {
		return readScaledField(FileField.WEIGHT, 0);
	}

	/** Set the weight of the wearer.
		@param weight in kilograms */
	@Override
	public M328SettingsFile setWeight(double weight) {
		writeScaledField(FileField.WEIGHT, 0, weight);
		return this;
	}

	/** Get the height of the wearer.
		@return height in meters */
	@Override
	public double getHeight() {
		return readScaledField(FileField.HEIGHT, 0);
	}

	/** Set the height of the wearer.
		@param height in meters */
	@Override
	public M328SettingsFile setHeight(double height) {
		writeScaledField(FileField.HEIGHT, 0, height);
		return this;
	}

	/** Get the daily activity step goal. */
	@Override
	public double getStepsGoal() {
		return readScaledField(FileField.DAILY_STEP_GOAL, 0);
	}

	/** Set the daily activity step goal. */
	@Override
	public M328SettingsFile setStepsGoal(double steps) {
		writeScaledField(FileField.DAILY_STEP_GOAL, 0, steps);
		return this;
	}

	/** Get the daily activity distance goal.
		@return goal expressed in kilometers */
	@Override
	public double getDistanceGoal() {
		return readScaledField(FileField.DAILY_DISTANCE_GOAL, 0);
	}

	/** Set the daily activity distance goal. 
		@param distance goal expressed in kilometers */
	@Override
	public M328SettingsFile setDistanceGoal(double distance) {
		writeScaledField(FileField.DAILY_DISTANCE_GOAL, 0, distance);
		return this;
	}

	/** Get the daily caloric burn goal. */
	@Override
	public double getCaloriesGoal() {
		return readScaledField(FileField.DAILY_CALORIE_GOAL, 0);
	}

	/** Set the daily caloric burn goal. */
	@Override
	public M328SettingsFile setCaloriesGoal(double calories) {
		writeScaledField(FileField.DAILY_CALORIE_GOAL, 0, calories);
		return this;
	}

	/** Get the units used for display by the watch.
		@return 0 for English, 1 for metric */
	@Override
	public int getUnits() {
		return readIntegerField(FileField.UNITS, 0);
	}

	/** Set the units used for display by the watch. */
	@Override
	public M328SettingsFile setUnits(int units) {
		writeIntegerField(FileField.UNITS, 0, units);
		return this;
	}

	/** Get the activity distance adjustment. */
	@Override
	public int getDistanceAdjustment() {
		return readIntegerField(FileField.DISTANCE_ADJUSTMENT, 0);
	}

	/** Set the activity distance adjustment. */
	@Override
	public M3xxSettingsFile setDistanceAdjustment(int adjustment) {
		// Fluent setter; it returns this file so calls can be chained like the other setters.
		writeIntegerField(FileField.DISTANCE_ADJUSTMENT, 0, adjustment);
		return this;
	}

	/** Get the selected subdial mode setting.  Selects what data and goal
		is shown on the subdial. */
	public int getSubdialMode() {
		return readIntegerField(FileField.ACTIVITY_DISPLAY_SUBDIAL, 0);
	}

	/** Set the subdial mode. */
	public M328SettingsFile setSubdialMode(int mode) {
		writeIntegerField(FileField.ACTIVITY_DISPLAY_SUBDIAL, 0, mode);
		return this;
	}

	/** Get the second hand mode setting.  Used to select whether the second hand
		shows seconds like an ordinary watch or indicates date or shows activity
		information. */
	public int getSecondHandMode() {
		return readIntegerField(FileField.SECOND_HAND_MODE, 0);
	}

	/** Set the second hand mode. */
	public M328SettingsFile setSecondHandMode(int mode) {
		writeIntegerField(FileField.SECOND_HAND_MODE, 0, mode);
		return this;
	}

	/** Get whether or not the activity sensor is enabled. */
	public boolean isActivitySensorEnabled() {
		// Any positive stored value counts as enabled, not just 1.
		return readIntegerField(FileField.ACTIVITY_ENABLE, 0).intValue() > 0;
	}

	/** Set whether or not the activity sensor is enabled. */
	public M328SettingsFile setActivitySensorEnable(boolean enable) {
		writeIntegerField(FileField.ACTIVITY_ENABLE, 0, enable ? 1 : 0);
		return this;
	}

	/** Set the timer: Duration of timer or period plus enabled or disabled. */
	public M328SettingsFile setTimer(int timerDurationInSeconds, boolean enabled) {
		// Negative durations become zero rather than wrapping into a large byte value.
		if(timerDurationInSeconds < 0) { timerDurationInSeconds = 0; }
		ByteFieldRecord rec = readContainedRecord(FileField.TIMERS, 0);
		// The duration is split into hours, minutes and seconds; for example 3725 s gives 1 h, 2
		// min and 5 s. The & 0xFF keeps only the low byte of each part.
		rec.writeIntegerField(TimerField.TIMER_HOUR, 0, (timerDurationInSeconds/3600) & 0xFF);
		rec.writeIntegerField(TimerField.TIMER_MINUTE, 0, ((timerDurationInSeconds/60) % 60) & 0xFF);
		rec.writeIntegerField(TimerField.TIMER_SECONDS, 0, (timerDurationInSeconds % 60) & 0xFF);
		// The action is always one-shot here; TIMER_ACTION_REPEATING is never written by this
		// method.
		rec.writeIntegerField(TimerField.TIMER_ACTION, 0, TIMER_ACTION_ONE_SHOT);
		rec.writeIntegerField(TimerField.TIMER_ENABLE, 0, enabled ? TIMER_ENABLE_RUN : TIMER_ENABLE_STOP);	
		// The whole timer record goes back into slot 0 of TIMERS, the only slot while
		// NUMBER_OF_TIMERS is 1.
		writeContainedRecord(rec, FileField.TIMERS, 0);
		return this;
	}

	/** Set the alarm time and status (enabled and repeat or not). */
	public M328SettingsFile setAlarm(int alarmHour, int alarmMinute, int alarmStatus) {
		ByteFieldRecord rec = readContainedRecord(FileField.ALARMS, 0);
		rec.writeIntegerField(AlarmField.ALARM_HOUR, 0, alarmHour);
		rec.writeIntegerField(AlarmField.ALARM_MINUTE, 0, alarmMinute);
		// Frequency is always written as 0; only the hour, minute and status come from the caller.
		rec.writeIntegerField(AlarmField.ALARM_FREQUENCY, 0, 0);
		rec.writeIntegerField(AlarmField.ALARM_STATUS, 0, alarmStatus);
		writeContainedRecord(rec, FileField.ALARMS, 0);
		return this;
	}

	/** Get the currently selected auto-synchronization mode.
		@return 0 for off, 1 for defined times or 2 for a given period.
		@see #AUTO_SYNC_MODE_OFF
		@see #AUTO_SYNC_MODE_PERIOD
		@see #AUTO_SYNC_MODE_TIMES */
	public int getAutoSyncMode() {
		return readIntegerField(FileField.AUTO_SYNC_MODE, 0);
	}

	/** Set the auto-synchronization mode.
		@param mode	0 for off, 1 for defined times or 2 for a given period.
		@see #AUTO_SYNC_MODE_OFF
		@see #AUTO_SYNC_MODE_PERIOD
		@see #AUTO_SYNC_MODE_TIMES */
	public M328SettingsFile setAutoSyncMode(int mode) {
		writeIntegerField(FileField.AUTO_SYNC_MODE, 0, mode);
		return this;
	}

	/** Get a flag indicating if auto sync at the given times is enabled. 
		@param sequenceIndex	Index of the desired time to retrieve. Size of time list
								is determined by the NUMBER_OF_AUTO_SYNC_TIMES constant. */
	public boolean getAutoSyncModeTimeEnable(int sequenceIndex) {
		// An index outside 0..NUMBER_OF_AUTO_SYNC_TIMES-1 falls back to slot 0 instead of failing,
		// so with one slot every index reads slot 0.
		if(sequenceIndex < 0) { sequenceIndex = 0; }
		if(sequenceIndex >= NUMBER_OF_AUTO_SYNC_TIMES) { sequenceIndex = 0; }
		ByteFieldRecord rec = readContainedRecord(FileField.AUTO_SYNC_TIME, sequenceIndex);
		return rec.readIntegerField(AutoSyncField.ENABLED, 0).intValue() > 0;
	}

	/** Get auto sync time.
		@see #AUTO_SYNC_MODE_OFF
		@see #AUTO_SYNC_MODE_PERIOD
		@see #AUTO_SYNC_MODE_TIMES */
	public WatchTime getAutoSyncModeTime(int sequenceIndex) {
		// Out-of-range indexes fall back to slot 0, as in getAutoSyncModeTimeEnable.
		if(sequenceIndex < 0) { sequenceIndex = 0; }
		if(sequenceIndex >= NUMBER_OF_AUTO_SYNC_TIMES) { sequenceIndex = 0; }
		ByteFieldRecord rec = readContainedRecord(FileField.AUTO_SYNC_TIME, sequenceIndex);
		return WatchTime.createInstance(
				rec.readIntegerField(AutoSyncField.HOURS, 0), 
				rec.readIntegerField(AutoSyncField.MINUTES, 0), 
				rec.readIntegerField(AutoSyncField.SECONDS, 0));
	}

	/** Set the auto-synchronization time.
		@param sequenceIndex	Index of the desired time to set. Size of time list
								is determined by the NUMBER_OF_AUTO_SYNC_TIMES constant. 
		@param time				Actual time to set. Uses hours, minutes and seconds within the day.
	 							Set to null to reset to midnight (00:00:00).
		@param enable			Flag indicating if auto synchronizations are enabled.
		@see #AUTO_SYNC_MODE_OFF
		@see #AUTO_SYNC_MODE_PERIOD
		@see #AUTO_SYNC_MODE_TIMES */
	public M328SettingsFile setAutoSyncTime(int sequenceIndex, @Nullable WatchTime time, boolean enable) {
		// Out-of-range indexes fall back to slot 0, so a bad index overwrites the first sync time.
		if(sequenceIndex < 0) { sequenceIndex = 0; }
		if(sequenceIndex >= NUMBER_OF_AUTO_SYNC_TIMES) { sequenceIndex = 0; }
		ByteFieldRecord rec = readContainedRecord(FileField.AUTO_SYNC_TIME, sequenceIndex);
		// A null time writes 00:00:00 to all three parts, while the enable flag is still taken
		// from the caller.
		rec.writeIntegerField(AutoSyncField.HOURS, 0, (time != null) ? time.getHours() : 0);
		rec.writeIntegerField(AutoSyncField.MINUTES, 0, (time != null) ? time.getMinutes() : 0);
		rec.writeIntegerField(AutoSyncField.SECONDS, 0, (time != null) ? time.getSeconds() : 0);
		rec.writeIntegerField(AutoSyncField.ENABLED, 0, enable ? 1 : 0);
		writeContainedRecord(rec, FileField.AUTO_SYNC_TIME, sequenceIndex);
		return this;
	}

	/** Construct a new instance and initialize it with default values. Used for testing. 
		@return instance with default settings. */
	public static M328SettingsFile createTestFile() {
		M328SettingsFile settingsFile = new M328SettingsFile();
		// Values are chained through the setters, with updateChecksums last so the checksum covers
		// every field set before it.
		settingsFile.
			setGender(GENDER_MALE).setAge(40).setWeight(75).setHeight(1.78).
			setStepsGoal(6500).setDistanceGoal(5).setCaloriesGoal(2500).
			setAccelerometerSensitivity(ACEL_SENSITIVITY_MEDIUM).
			setActivitySensorEnable(true).
			setWatchTime(System.currentTimeMillis(), TimeZone.getDefault(), Locale.getDefault()).
			updateChecksums();
		return settingsFile;
	}
}
