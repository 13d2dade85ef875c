/*
 * Holds the settings of an M053 watch as a typed view over the string-keyed property store that
 * WatchParameters provides, and converts them to and from the watch's M053SettingsFile. Values go
 * in through the nested Builder, whose setters store enum constant names, encoded WatchTime
 * strings or booleans under the PARAMETER_ keys. They come out through getters that decode them
 * again; the boolean getters treat a missing flag as false. createDefaultInstance builds a full
 * set from phone settings. buildWatchParametersFromFullFile starts from those defaults and
 * overlays what a settings file read from the watch holds, plus time zone choices kept in the
 * "watchcontrol" preferences. writeParametersToSettingsFile goes the other way, and the nested
 * enums translate between their constants and the file's integer codes.
 */
package com.belretec.activity.comm.m053.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;

import com.belretec.TimexConnected.v3.StandardTimeZones;
import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.files.M053SettingsFile;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DescriptionProvider;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchTime;
import com.belretec.utility.lang.StringUtilities;

import java.util.Locale;
import java.util.TimeZone;

public class M053WatchParameters extends WatchParameters
{
	private static final String LOG_TAG = M053WatchParameters.class.getSimpleName();
	
	/**
	 * Names of the parameters.
	 */
	private static final String PARAMETER_ACEL_SENSITIVITY			= "acel_sensitivity";
	/**
	 * Each key indexes the inherited property map. Getters and setters must use the same string,
	 * so renaming a key makes values stored under the old key unreachable through these accessors.
	 */
	private static final String PARAMETER_GOAL_TRACKING				= "goal_tracking";
	private static final String PARAMETER_TZ1_TIME_FORMAT			= "tz1_time_format";
	private static final String PARAMETER_TZ1_DATE_FORMAT			= "tz1_date_format";
	private static final String PARAMETER_TZ1_TIME_ZONE				= "tz1_time_zone";
	private static final String PARAMETER_TZ2_TIME_FORMAT			= "tz2_time_format";
	private static final String PARAMETER_TZ2_DATE_FORMAT			= "tz2_date_format";
	private static final String PARAMETER_TZ2_SYNC_MODE				= "tz2_sync_mode";
	private static final String PARAMETER_TZ2_TIME_ZONE				= "tz2_time_zone";
	private static final String PARAMETER_ACTIVITY_SENSOR_ENABLE	= "activity_enable";
	private static final String PARAMETER_BUTTON_BEEP_ENABLE		= "button_beep";
	private static final String PARAMETER_NIGHT_MODE_ENABLE			= "night_mode";
	private static final String PARAMETER_HOURLY_CHIME_ENABLE		= "hourly_chime";
	private static final String PARAMETER_NFC_STATUS				= "nfcStatus";			// Note: prefix differs from the above.
	private static final String PARAMETER_NFC_SYNC					= "nfcSync";
	private static final String PARAMETER_TIMER_VALUE				= "timerValue";
	private static final String PARAMETER_TIMER_ACTION				= "timerAction";
	/**
	 * The two interval timer durations are stored as separate encoded WatchTime strings, while
	 * both share a single end action stored under PARAMETER_INTERVAL_TIMER_ACTION.
	 */
	private static final String PARAMETER_INTERVAL_TIMER_1_VALUE	= "intervalTimer1Value";
	private static final String PARAMETER_INTERVAL_TIMER_2_VALUE	= "intervalTimer2Value";
	private static final String PARAMETER_INTERVAL_TIMER_ACTION		= "intervalTimerAction";
	private static final String PARAMETER_INTERVAL_TIMER_CLEAR_WORKOUT	= "intervalTimeClearWorkout";
	/**
	 * The three alarm keys are prefixes. The alarm index is appended as a decimal digit, so alarm
	 * 1's time lives under "alarmTime1" and its frequency under "alarmFrequency1".
	 */
	private static final String PARAMETER_ALARM_ENABLED				= "alarmEnabled";
	private static final String PARAMETER_ALARM_FREQUENCY			= "alarmFrequency";
	private static final String PARAMETER_ALARM_TIME				= "alarmTime";
	private static final String PARAMETER_CHR_DISP_FORMAT			= "chrDispFormat";
	private static final String PARAMETER_CHR_CLEAR					= "chrClear";
	
	/**
	 * Bounds every alarm loop in this class and the clamping of alarm numbers, giving valid
	 * indices 0 to 2. It also fixes how many suffixed alarm keys a full parameter set holds.
	 */
	public static final int NUM_ALARMS = 3;


	/**
	 * Callers can pass any WatchParameters and get the M053 accessors. An instance that is already
	 * M053WatchParameters is returned as the same object, not a copy, so changes through either
	 * reference are shared.
	 */
	public static M053WatchParameters wrapInstance(WatchParameters rhs)
	{
		return (null == rhs) ? null :	// Catch null input
			   (rhs instanceof M053WatchParameters) ? (M053WatchParameters) rhs :	// If already the correct type, no need to do anything.
		    	new M053WatchParameters(rhs);	// Otherwise, copy the settings from 'rhs' into our own standard object.
	}
	/**
	 * Used only when no existing watch parameters are available.  Works
	 * from the defaults specified in the preferences file and on reasonable
	 * default values for the information not present there (for instance, the
	 * default timer and alarm values).
	 */
	public static M053WatchParameters createDefaultInstance(String watchName, Context context) {
		// Only the NFC sync default comes from the app's default SharedPreferences. The stored int
		// is mapped through NfcSync.fromFileValue, so an unrecognized stored value becomes READ
		// rather than null.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Every parameter this class reads gets a value here. As a result, the getters on a
		// default instance return non-null enums, and buildWatchParametersFromFullFile can rely on
		// it for fields the settings file does not supply.
		Builder builder = new Builder();
		
		// Both time formats follow the phone's 24-hour setting, and both time zones start as the
		// phone's current zone ID. The timer defaults to 0:30:00, and the interval timers to
		// 0:01:00 and 0:02:00.
		builder
		.setAcelSensitivity(AcelSensitivity.MEDIUM)
		.setActivitySensorEnable(true)
		.setButtonBeepEnable(false)
		.setHourlyChimeEnable(false)
		.setNFCStatus(true)
		.setNfcSync(NfcSync.fromFileValue(
				pref.getInt(context.getString(R.string.pref_key_nfc_sync), M053SettingsFile.NFC_SYNC_PROMPT)))
		.setCHRDispFormat(chronoDispFormat.LAPSPL)
		.setClearChrono(false)
		.setNightModeEnable(false)
		.setGoalTracking(GoalTracking.OFF)
		.setTZ1TimeFormat(android.text.format.DateFormat.is24HourFormat(context)
				? TimeFormat.HR24	// Keep locale default in mind
				: TimeFormat.HR12)
		.setTZ2TimeFormat(android.text.format.DateFormat.is24HourFormat(context)
				? TimeFormat.HR24
				: TimeFormat.HR12)
		.setTZ1DateFormat(DateFormat.MM_DD)
		.setTZ2DateFormat(DateFormat.MM_DD)
		.setTZ1TimeZone(TimeZone.getDefault().getID())
		.setTZ2TimeZone(java.util.TimeZone.getDefault().getID())
		.setTZ2SyncMode(TimeSyncMode.PHONE)
		.setTimerValue(WatchTime.createInstance(0, 30, 0))
		.setTimerEndAction(TimerEndAction.STOP)
		.setIntervalTimer1Value(WatchTime.createInstance(0, 1, 0))
		.setIntervalTimer2Value(WatchTime.createInstance(0, 2, 0))
		.setIntervalTimerEndAction(TimerEndAction.STOP)
		.setModelNumber("M053")
		.setTimeLastModified(CanonicalTime.createFromNow())
		.setTimeLastSynced(CanonicalTime.createFromNow())
		.setWatchName(watchName);
		// Each of the NUM_ALARMS alarms starts disabled, daily, at 12:00:00. A fresh WatchTime is
		// created on every pass.
		for (int i = 0; i < NUM_ALARMS; ++i) {
			builder
			.setAlarmEnabled(i, false)
			.setAlarmFrequency(i, AlarmFrequency.DAILY)
			.setAlarmTime(i, WatchTime.createInstance(12, 0, 0));	// TODO: don't really need a new alarm time object.
		}
		
		// Builder.build is overridden to return M053WatchParameters, so no cast or wrap is needed
		// here.
		return builder.build();
	}
	
	/**
	 * Initialize this object with a copy of the settings from another object.
	 * 
	 * @param rhs
	 *            A template to base the copy on.
	 */
	public M053WatchParameters(WatchParameters rhs)
	{
		// The copy itself is done by the WatchParameters constructor. wrapInstance uses this
		// constructor to turn a generic parameter object into this type.
		super(rhs);
	}
	
	private M053WatchParameters(Builder builder)
	{
		// Private, so instances built from a Builder come only through Builder.build.
		super(builder);
	}
	
	/**
	 * Accessor functions for all the parameter values of interest.
	 */
	@Nullable
	public AcelSensitivity getAcelSensitivity()			{return getEnumParameter(PARAMETER_ACEL_SENSITIVITY, AcelSensitivity.class);}
	@Nullable
	public GoalTracking getGoalTracking()				{return getEnumParameter(PARAMETER_GOAL_TRACKING, GoalTracking.class);}
	@Nullable
	public TimeFormat getTZ1TimeFormat()				{return getEnumParameter(PARAMETER_TZ1_TIME_FORMAT, TimeFormat.class);}
	@Nullable
	public TimeFormat getTZ2TimeFormat()				{return getEnumParameter(PARAMETER_TZ2_TIME_FORMAT, TimeFormat.class);}
	@Nullable
	public DateFormat getTZ1DateFormat()				{return getEnumParameter(PARAMETER_TZ1_DATE_FORMAT, DateFormat.class);}
	@Nullable
	public DateFormat getTZ2DateFormat()				{return getEnumParameter(PARAMETER_TZ2_DATE_FORMAT, DateFormat.class);}
	@Nullable
	public TimeSyncMode getTZ2SyncMode()				{return getEnumParameter(PARAMETER_TZ2_SYNC_MODE, TimeSyncMode.class);}
	@Nullable
	public String getTZ1TimeZone()						{return getPropertyAsString(PARAMETER_TZ1_TIME_ZONE);}
	@Nullable
	public String getTZ2TimeZone()						{return getPropertyAsString(PARAMETER_TZ2_TIME_ZONE);}
	/**
	 * Each boolean getter maps an absent property (null) to false instead of throwing on unboxing.
	 * Unset flags therefore read as disabled.
	 */
	public boolean isActivitySensorEnabled()			{Boolean temp = getPropertyAsBoolean(PARAMETER_ACTIVITY_SENSOR_ENABLE); return (null != temp) ? temp : false;}
	public boolean isButtonBeepEnabled()				{Boolean temp = getPropertyAsBoolean(PARAMETER_BUTTON_BEEP_ENABLE); return (null != temp) ? temp : false;}
	public boolean isNightModeEnabled()					{Boolean temp = getPropertyAsBoolean(PARAMETER_NIGHT_MODE_ENABLE); return (null != temp) ? temp : false;}
	public boolean isHourlyChimeEnabled()				{Boolean temp = getPropertyAsBoolean(PARAMETER_HOURLY_CHIME_ENABLE); return (null != temp) ? temp : false;}
	public boolean isNFCStatusEnabled()					{Boolean temp = getPropertyAsBoolean(PARAMETER_NFC_STATUS); return (null != temp) ? temp : false;}
	@Nullable
	public NfcSync getNfcSync()							{return getEnumParameter(PARAMETER_NFC_SYNC, NfcSync.class);}
	/**
	 * Timer values are decoded from the encoded string written by the Builder's WatchTime setters.
	 * The two must stay in matching formats.
	 */
	public WatchTime getTimerValue()					{return WatchTime.fromEncodedString(getPropertyAsString(PARAMETER_TIMER_VALUE));}
	@Nullable
	public TimerEndAction getTimerEndAction()			{return getEnumParameter(PARAMETER_TIMER_ACTION, TimerEndAction.class);}
	@Nullable
	public chronoDispFormat getChrDispFormatFormat()	{return getEnumParameter(PARAMETER_CHR_DISP_FORMAT, chronoDispFormat.class);}
	public WatchTime getIntervalTimer1Value()			{return WatchTime.fromEncodedString(getPropertyAsString(PARAMETER_INTERVAL_TIMER_1_VALUE));}
	public WatchTime getIntervalTimer2Value()			{return WatchTime.fromEncodedString(getPropertyAsString(PARAMETER_INTERVAL_TIMER_2_VALUE));}
	@Nullable
	public TimerEndAction getIntervalTimerEndAction()	{return getEnumParameter(PARAMETER_INTERVAL_TIMER_ACTION, TimerEndAction.class);}
	public boolean isIntervalTimerClearWorkout()		{Boolean temp = getPropertyAsBoolean(PARAMETER_INTERVAL_TIMER_CLEAR_WORKOUT); return (null != temp) ? temp : false;}
	/**
	 * The alarm argument is passed through constrainAlarmNumber before the index is appended to
	 * the key. The enabled, frequency and time getters therefore address the same suffixed keys
	 * that the Builder writes.
	 */
	public boolean isAlarmEnabled(int alarm)			{Boolean temp = getPropertyAsBoolean(PARAMETER_ALARM_ENABLED + Integer.toString(constrainAlarmNumber(alarm))); return (null != temp) ? temp : false;}
	@Nullable
	public AlarmFrequency getAlarmFrequency(int alarm)	{return getEnumParameter(PARAMETER_ALARM_FREQUENCY + Integer.toString(constrainAlarmNumber(alarm)), AlarmFrequency.class);}
	@Nullable
	public WatchTime getAlarmTime(int alarm)			{return WatchTime.fromEncodedString(getPropertyAsString(PARAMETER_ALARM_TIME + Integer.toString(constrainAlarmNumber(alarm))));}
	public boolean isClearChronoEnabled()				{Boolean temp = getPropertyAsBoolean(PARAMETER_CHR_CLEAR); return (null != temp) ? temp : false;}
	
	/**
	 * Copies this object's settings into the given file. Enum and timer values are written only
	 * when present, so an absent value leaves the file's existing field untouched. Flags, alarms
	 * and clock times are written on every call.
	 */
	public void writeParametersToSettingsFile(@NonNull M053SettingsFile settingsFile){
		{AcelSensitivity temp = getAcelSensitivity();
		// Each block reads one optional value into a scoped temp and converts enums with
		// getFileValue before calling the matching file setter. The braces keep each temp local,
		// so the same name can be reused.
		if (null != temp) {settingsFile.setAccelerometerSensitivity(temp.getFileValue());}}
		{GoalTracking temp = getGoalTracking();
		if (null != temp) {settingsFile.setGoalTrackingMode(temp.getFileValue());}}
		{TimeFormat temp = getTZ1TimeFormat();
		if (null != temp) {settingsFile.setTimeFormat(M053SettingsFile.TZ_1, temp.getFileValue());}}
		{DateFormat temp = getTZ1DateFormat();
		if (null != temp) {settingsFile.setDateFormat(M053SettingsFile.TZ_1, temp.getFileValue());}}
		{TimeFormat temp = getTZ2TimeFormat();
		if (null != temp) {settingsFile.setTimeFormat(M053SettingsFile.TZ_2, temp.getFileValue());}}
		{DateFormat temp = getTZ2DateFormat();
		if (null != temp) {settingsFile.setDateFormat(M053SettingsFile.TZ_2, temp.getFileValue());}}
		{chronoDispFormat temp = getChrDispFormatFormat();
		if (null != temp) {settingsFile.setCHRDispFormat(temp.getFileValue());}}
		{WatchTime temp = getTimerValue();
		if (null != temp) {settingsFile.setTimerTime(temp);}}
		{TimerEndAction temp = getTimerEndAction();
		if (null != temp) {settingsFile.setTimerEndAction(temp.getFileValue());}}
		{WatchTime temp = getIntervalTimer1Value();
		if (null != temp) {settingsFile.setIntervalTimerTime(M053SettingsFile.INTERVAL_TIMER_1, temp);}}
		{WatchTime temp = getIntervalTimer2Value();
		if (null != temp) {settingsFile.setIntervalTimerTime(M053SettingsFile.INTERVAL_TIMER_2, temp);}}
		{TimerEndAction temp = getIntervalTimerEndAction();
		if (null != temp) {settingsFile.setIntervalTimerEndAction(temp.getFileValue());}}	
		// The clear-workout flag has no null case because its getter already maps a missing value
		// to false.
		settingsFile.setIntervalTimerClearWorkout(isIntervalTimerClearWorkout());
		// Every alarm slot is written. An alarm is sent as enabled only when its flag is true and
		// its time decodes to non-null. A missing frequency is sent as DAILY, so an alarm with no
		// stored data goes out disabled and daily.
		for (int i = 0; i < NUM_ALARMS; ++i) {
			WatchTime tempTime = getAlarmTime(i);
			AlarmFrequency tempFreq = getAlarmFrequency(i);
			settingsFile.setAlarm(i,
					isAlarmEnabled(i) && null != tempTime,
					(null != tempFreq) ? tempFreq.getFileValue() : AlarmFrequency.DAILY.getFileValue(),
					tempTime);
		}
		
		// A single timestamp is taken and used for both time zones, so the two clock values
		// written to the file come from the same instant.
		long tempUTC = System.currentTimeMillis();
		settingsFile.setWatchTime(M053SettingsFile.TZ_1, tempUTC, TimeZone.getDefault(), Locale.getDefault());
		// If on time zone 2 sync mode, account for time zone difference.
		if (getTZ2SyncMode() == TimeSyncMode.TIME_ZONE) {
			// In TIME_ZONE mode, the second clock uses the stored zone ID.
			// java.util.TimeZone.getTimeZone returns GMT for an ID it does not recognize.
			settingsFile.setWatchTime(M053SettingsFile.TZ_2, tempUTC, TimeZone.getTimeZone(getTZ2TimeZone()), Locale.getDefault());
		} else {
			// Any other sync mode, including an unset one, gives the second clock the phone's own
			// zone, so it matches the first.
			settingsFile.setWatchTime(M053SettingsFile.TZ_2, tempUTC, TimeZone.getDefault(), Locale.getDefault());
		}
		// These flags are written on every call, with missing values sent as false by their
		// getters.
		settingsFile.setSensorEnabled(isActivitySensorEnabled());
		settingsFile.setButtonBeepEnabled(isButtonBeepEnabled());
		settingsFile.setHourlyChimeEnabled(isHourlyChimeEnabled());
		settingsFile.setNightModeEnabled(isNightModeEnabled());
		settingsFile.setNFCStatus(isNFCStatusEnabled());
		settingsFile.setClearChrono(isClearChronoEnabled());
	}
	
	/**
	 * Utility function to simplify use of alarm numbers.
	 * 
	 * @param alarmNumber
	 * @return
	 * The alarm number constrained to the valid alarm range.
	 */
	private static int constrainAlarmNumber(int alarmNumber)	{return constrainIndex(alarmNumber, NUM_ALARMS);}
	
	/**
	 * Generates watch parameters for an M053, based on the settings file and some information
	 * from an alternate source of truth (i.e. SharedPreferences).
	 * 
	 * @param watchID
	 *            Source of information for WatchName, which is a direct match.
	 * @param oldSettingsFile
	 *            Not yet used.
	 * @param newSettingsFile
	 *            The file on watch--up-to-date source of truth for most values
	 * @param context
	 *            Source of information for the context--e.g. default values.
	 */
	public static M053WatchParameters buildWatchParametersFromFullFile(WatchID watchID,
			M053SettingsFile oldSettingsFile, M053SettingsFile newSettingsFile, Context context) {
		// The result stays null unless both the new file and the context are given. Callers must
		// handle a null result.
		M053WatchParameters result = null;	// Default to returning a null object.
		
		// If no parameters are supplied, return no parameters.
		if ((null != newSettingsFile) && (null != context)) {
			
			// Get all needed information.
			SharedPreferences settingsPref = context.getSharedPreferences("watchcontrol", Context.MODE_PRIVATE);
			// The timer and both interval timer durations are rebuilt from their hour, minute and
			// second parts as new WatchTime objects, instead of keeping the objects the file
			// returned.
			WatchTime timerTime = WatchTime.createInstance(
					newSettingsFile.getTimerTime().getHours(),
					newSettingsFile.getTimerTime().getMinutes(),
					newSettingsFile.getTimerTime().getSeconds());
			WatchTime intervalTimer1Time = WatchTime.createInstance(
					newSettingsFile.getIntervalTimerTime(0).getHours(),
					newSettingsFile.getIntervalTimerTime(0).getMinutes(),
					newSettingsFile.getIntervalTimerTime(0).getSeconds());
			WatchTime intervalTimer2Time = WatchTime.createInstance(
					newSettingsFile.getIntervalTimerTime(1).getHours(),
					newSettingsFile.getIntervalTimerTime(1).getMinutes(),
					newSettingsFile.getIntervalTimerTime(1).getSeconds());
			
			// The "watchcontrol" preferences hold each zone as a numeric string index.
			// StandardTimeZones turns the index into a zone ID, and the ID is stored unchanged
			// with no check that it parses.
			String tz1ID = StandardTimeZones.getTimeZoneIdFromIndex(
					parseInt(
							settingsPref.getString("hometimezone0", null),
							-1));		// -1 index -> invalid
			String tz2ID = StandardTimeZones.getTimeZoneIdFromIndex(
					parseInt(
							settingsPref.getString("hometimezone1", null),
							-1));
			
			// Create a base object from which to construct the parameters non-destructively.
			Builder newParaBuilder = new Builder(createDefaultInstance(watchID.getWatchName(), context));
			
			// The builder starts from the default instance, so fields not set in this chain keep
			// their defaults: NFC status, NFC sync, chrono display format and clear flag, model
			// number and last-modified time. A file code with no matching enum constant stores
			// null for that field.
			newParaBuilder
				.setAcelSensitivity(AcelSensitivity.fromFileValue(newSettingsFile.getAccelerometerSensitivity()))
				.setActivitySensorEnable(newSettingsFile.isSensorEnabled())
				.setGoalTracking(GoalTracking.fromFileValue(newSettingsFile.getGoalTrackingMode()))
				.setTZ1TimeFormat(TimeFormat.fromFileValue(newSettingsFile.getTimeFormat(M053SettingsFile.TZ_1)))
				.setTZ2TimeFormat(TimeFormat.fromFileValue(newSettingsFile.getTimeFormat(M053SettingsFile.TZ_2)))
				.setTZ1DateFormat(DateFormat.fromFileValue(newSettingsFile.getDateFormat(M053SettingsFile.TZ_1)))
				.setTZ2DateFormat(DateFormat.fromFileValue(newSettingsFile.getDateFormat(M053SettingsFile.TZ_2)))
				.setTZ2SyncMode(TimeSyncMode.fromFileValue(
						parseInt(
								settingsPref.getString("timesync", null),
								0)))
				.setTZ1TimeZone(tz1ID)
				.setTZ2TimeZone(tz2ID)
				.setButtonBeepEnable(newSettingsFile.isButtonBeepEnabled())
				.setNightModeEnable(newSettingsFile.isNightModeEnabled())
				.setHourlyChimeEnable(newSettingsFile.isHourlyChimeEnabled())
				.setTimerValue(timerTime)
				.setTimerEndAction(TimerEndAction.fromFileValue(newSettingsFile.getTimerEndAction()))
				.setIntervalTimer1Value(intervalTimer1Time)
				.setIntervalTimer2Value(intervalTimer2Time)
				.setIntervalTimerEndAction(TimerEndAction.fromFileValue(newSettingsFile.getIntervalTimerEndAction()))
				.setGoalTracking(GoalTracking.fromFileValue(newSettingsFile.getGoalTrackingMode()))
				.setIntervalTimerClearWorkout(newSettingsFile.isIntervalTimerClearWorkout());
			
			// Use a loop to minimize boilerplate when handling alarms.
			for (int i = 0; i < NUM_ALARMS; ++i) {
				// Each alarm's time is copied component by component. Its enabled flag and
				// frequency code come from the same file slot, and an unknown frequency code is
				// stored as null.
				newParaBuilder
					.setAlarmTime(i, WatchTime.createInstance(
							newSettingsFile.getAlarmTime(i).getHours(),
							newSettingsFile.getAlarmTime(i).getMinutes(),
							newSettingsFile.getAlarmTime(i).getSeconds()))
					.setAlarmEnabled(i, newSettingsFile.isAlarmEnabled(i))
					.setAlarmFrequency(i, AlarmFrequency.fromFileValue(newSettingsFile.getAlarmFrequency(i)));
			}
			
			// build already yields M053WatchParameters, so wrapInstance returns that same object.
			// The last-synced time is set to now only here, after the defaults stamped their own
			// time.
			result = M053WatchParameters.wrapInstance(newParaBuilder
					.setTimeLastSynced(CanonicalTime.createFromNow())
					.build());
		}
		return result;
	}
	
	/**
	 * Builds daily activity goals from the three goal values in a settings file read from the
	 * watch. Returns null when the file or context is missing.
	 */
	public static ActivityGoals buildActivityGoalsFromFullFile(M053SettingsFile newSettingsFile, Context context) {
		com.belretec.activity.data.objects.ActivityGoals result = null;
		if ((null != newSettingsFile) && (null != context)) {
			ActivityGoals.Builder builder = new ActivityGoals.Builder();
			
			// Distance, energy and steps are the only dimensions set, all with period DAY, and the
			// update time is the moment of the call.
			builder
				.setTimeUpdated(CanonicalTime.createFromNow())
				.setPeriod(SummaryPeriod.DAY)
				.setDimension(ActivityDimension.DISTANCE, newSettingsFile.getDistanceGoal())
				.setDimension(ActivityDimension.ENERGY, newSettingsFile.getCaloriesGoal())
				.setDimension(ActivityDimension.STEPS, newSettingsFile.getStepsGoal());
			
			result = builder.build();
		}
		return result;
	}

	/**
	 * Unlike the other builders, this one also needs the previous profile. It returns null if any
	 * of the three arguments is null, and otherwise copies the old profile and overwrites only the
	 * body and unit fields.
	 */
	public static UserActivityProfile buildUserProfileFromFullFile(
			UserActivityProfile oldProfile,
			M053SettingsFile newSettingsFile,
			Context context
			) {
		UserActivityProfile result = null;
		if ((null != newSettingsFile) && (null != context)
				&& null != oldProfile) {

			// Gender and units are reduced to two-way choices: any gender code other than
			// GENDER_MALE becomes FEMALE, and any units code other than UNITS_METRIC becomes
			// IMPERIAL.
			result = new UserActivityProfile.Builder(oldProfile)
					.setGender((M053SettingsFile.GENDER_MALE == newSettingsFile.getGender()) ? UserActivityProfile.Gender.MALE : UserActivityProfile.Gender.FEMALE)
					.setHeight(newSettingsFile.getHeight())
					.setUnitsSystem((M053SettingsFile.UNITS_METRIC == newSettingsFile.getUnits()) ? UnitsSystem.METRIC : UnitsSystem.IMPERIAL)
					.setWeight(newSettingsFile.getWeight())
					// Will not be overwriting the activity profile name
					.setUserName(oldProfile.getUserName())
					.setTimeLastUpdated(CanonicalTime.createFromNow())
					.build();
			
		}
		
		return result;
	}

	/**
	 * Helper for reading the numeric strings kept in preferences, delegating to
	 * StringUtilities.quietlyParseInt with the caller's default.
	 */
	private static int parseInt(@Nullable String intString, int defaultValue)
	{
		return StringUtilities.quietlyParseInt(intString, defaultValue);
	}
	
	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum AcelSensitivity implements DescriptionProvider {
		/**
		 * Each constant pairs a title string resource, a description resource (0 for every
		 * constant here) and the integer code used in the settings file.
		 */
		LOW(R.string.parameter_acel_sensitivity_low, 0, M053SettingsFile.ACEL_SENSITIVITY_LOW),
		MEDIUM(R.string.parameter_acel_sensitivity_medium, 0, M053SettingsFile.ACEL_SENSITIVITY_MEDIUM),
		HIGH(R.string.parameter_acel_sensitivity_high, 0, M053SettingsFile.ACEL_SENSITIVITY_HIGH);
		
		/**
		 * The file value is what crosses to and from M053SettingsFile; the enum's name is what is
		 * stored in the property map.
		 */
		private final int _titleSid, _descriptionSid, _fileValue;
		AcelSensitivity(int titleSid, int descriptionSid, int fileValue) {
			_titleSid = titleSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override	public int getTitle() {return _titleSid;}
		@Override	public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * A linear search over the constants. The first one whose code matches wins, and null is
		 * returned when no code matches.
		 */
		public static AcelSensitivity fromFileValue(int fileValue) {
			AcelSensitivity result = null;
			for (AcelSensitivity i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}
	
	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum GoalTracking implements DescriptionProvider {
		/**
		 * The file codes link these constants to the goal tracking mode in the settings file. The
		 * stored property holds the constant's name, so renaming a constant changes what is
		 * stored.
		 */
		OFF(R.string.parameter_goal_tracking_off, 0, M053SettingsFile.GOAL_TRACKING_OFF),
		STEPS(R.string.parameter_goal_tracking_steps, 0, M053SettingsFile.GOAL_TRACKING_STEPS),
		DISTANCE(R.string.parameter_goal_tracking_distance, 0, M053SettingsFile.GOAL_TRACKING_DISTANCE),
		CALORIES(R.string.parameter_goal_tracking_calories, 0, M053SettingsFile.GOAL_TRACKING_CALORIES);
		
		private final int _titleSid, _descriptionSid, _fileValue;
		GoalTracking(int titlSid, int descriptionSid, int fileValue) {
			_titleSid = titlSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override public int getTitle() {return _titleSid;}
		@Override public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * Returns null for an unknown code. Both setGoalTracking calls in
		 * buildWatchParametersFromFullFile pass this result straight to the builder.
		 */
		public static GoalTracking fromFileValue(int fileValue) {
			GoalTracking result = null;
			for (GoalTracking i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum TimeFormat implements DescriptionProvider {
		/**
		 * The code is written per time zone, using M053SettingsFile.TZ_1 or TZ_2.
		 */
		HR12(R.string.parameter_time_format_12hr, 0, M053SettingsFile.TIME_FORMAT_12HR),
		HR24(R.string.parameter_time_format_24hr, 0, M053SettingsFile.TIME_FORMAT_24HR);
		
		private final int _titleSid, _descriptionSid, _fileValue;
		TimeFormat(int titleSid, int descriptionSid, int fileValue) {
			_titleSid = titleSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override public int getTitle() {return _titleSid;}
		@Override public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * An unknown file code yields null, and a null time format is then skipped by
		 * writeParametersToSettingsFile.
		 */
		public static TimeFormat fromFileValue(int fileValue) {
			TimeFormat result = null;
			for (TimeFormat i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}
	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum DateFormat implements DescriptionProvider {
		/**
		 * The same date format choices serve both time zones, each stored under its own key.
		 */
		MM_DD(R.string.parameter_date_format_mm_dd, 0, M053SettingsFile.DATE_FORMAT_MM_DD),
		DD_MM(R.string.parameter_date_format_dd_mm, 0, M053SettingsFile.DATE_FORMAT_DD_MM);
		
		private final int _titleSid, _descriptionSid, _fileValue;
		DateFormat(int titlSid, int descriptionSid, int fileValue) {
			_titleSid = titlSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override public int getTitle() {return _titleSid;}
		@Override public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * Returns null for a code outside the two known constants.
		 */
		public static DateFormat fromFileValue(int fileValue) {
			DateFormat result = null;
			for (DateFormat i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}
	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum TimeSyncMode implements DescriptionProvider {
		/**
		 * Unlike the other enums, these codes are literals, 0 and 1. They match the integers
		 * parsed from the "timesync" preference rather than a settings file constant.
		 */
		PHONE(R.string.parameter_time_sync_mode_phone, 0, 0),
		TIME_ZONE(R.string.parameter_time_sync_mode_time_zone, 0, 1);
		
		private final int _titleSid, _descriptionSid, _fileValue;
		TimeSyncMode(int titlSid, int descriptionSid, int fileValue) {
			_titleSid = titlSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override public int getTitle() {return _titleSid;}
		@Override public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * The code 0 resolves to PHONE and 1 to TIME_ZONE; any other value gives null, which
		 * writeParametersToSettingsFile treats like PHONE.
		 */
		public static TimeSyncMode fromFileValue(int fileValue) {
			TimeSyncMode result = null;
			for (TimeSyncMode i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}
	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum TimerEndAction implements DescriptionProvider {
		/**
		 * STOP and REPEAT are shared by the single timer and the interval timers, each with its
		 * own property key.
		 */
		STOP(R.string.parameter_timer_end_action_stop, 0, M053SettingsFile.TIMER_END_ACTION_STOP),
		REPEAT(R.string.parameter_timer_end_action_repeat, 0, M053SettingsFile.TIMER_END_ACTION_REPEAT);
		
		private final int _titleSid, _descriptionSid, _fileValue;
		TimerEndAction(int titleSid, int descriptionSid, int fileValue) {
			_titleSid = titleSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override public int getTitle() {return _titleSid;}
		@Override public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * Returns null when the file code matches neither constant.
		 */
		public static TimerEndAction fromFileValue(int fileValue) {
			TimerEndAction result = null;
			for (TimerEndAction i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}
	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum AlarmFrequency implements DescriptionProvider {
		/**
		 * The frequency codes cover daily, weekday and weekend groups and each single day, one
		 * code per alarm slot.
		 */
		DAILY(R.string.parameter_alarm_frequency_daily, 0, M053SettingsFile.ALARM_FREQUENCY_DAILY),
		WEEKDAYS(R.string.parameter_alarm_frequency_weekdays, 0, M053SettingsFile.ALARM_FREQUENCY_WEEKDAYS),
		WEEKENDS(R.string.parameter_alarm_frequency_weekends, 0, M053SettingsFile.ALARM_FREQUENCY_WEEKENDS),
		MONDAY(R.string.parameter_alarm_frequency_monday, 0, M053SettingsFile.ALARM_FREQUENCY_MONDAY),
		TUESDAY(R.string.parameter_alarm_frequency_tuesday, 0, M053SettingsFile.ALARM_FREQUENCY_TUESDAY),
		WEDNESDAY(R.string.parameter_alarm_frequency_wednesday, 0, M053SettingsFile.ALARM_FREQUENCY_WEDNESDAY),
		THURSDAY(R.string.parameter_alarm_frequency_thursday, 0, M053SettingsFile.ALARM_FREQUENCY_THURSDAY),
		FRIDAY(R.string.parameter_alarm_frequency_friday, 0, M053SettingsFile.ALARM_FREQUENCY_FRIDAY),
		SATURDAY(R.string.parameter_alarm_frequency_saturday, 0, M053SettingsFile.ALARM_FREQUENCY_SATURDAY),
		SUNDAY(R.string.parameter_alarm_frequency_sunday, 0, M053SettingsFile.ALARM_FREQUENCY_SUNDAY);
		
		private final int _titleSid, _descriptionSid, _fileValue;
		AlarmFrequency(int titlSid, int descriptionSid, int fileValue) {
			_titleSid = titlSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override public int getTitle() {return _titleSid;}
		@Override public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * Returns null for an unknown code. writeParametersToSettingsFile then sends DAILY for
		 * that alarm.
		 */
		public static AlarmFrequency fromFileValue(int fileValue) {
			AlarmFrequency result = null;
			for (AlarmFrequency i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}
	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum NfcSync implements DescriptionProvider {
		/**
		 * These codes are read from the default SharedPreferences by createDefaultInstance and
		 * stored by constant name in the property map.
		 */
		PROMPT(R.string.parameter_nfc_sync_prompt, 0, M053SettingsFile.NFC_SYNC_PROMPT),
		KEEP_WATCH(R.string.parameter_nfc_sync_keep_watch, 0, M053SettingsFile.NFC_SYNC_KEEP_WATCH),
		KEEP_APP(R.string.parameter_nfc_sync_keep_app, 0, M053SettingsFile.NFC_SYNC_KEEP_APP),
		READ(R.string.parameter_nfc_sync_read, 0, M053SettingsFile.NFC_SYNC_READ);
		
		private final int _titleSid, _descriptionSid, _fileValue;
		NfcSync(int titleSid, int descriptionSid, int fileValue) {
			_titleSid = titleSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override public int getTitle() {return _titleSid;}
		@Override public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * Because of the READ fallback, this method never returns null, unlike the other
		 * fromFileValue methods.
		 */
		public static NfcSync fromFileValue(int fileValue) {
			NfcSync result = READ;	// Unknown file values fall back to READ.
			for (NfcSync i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}
	/**
	 * Represents a group of acceptable settings.
	 * */
	public static enum chronoDispFormat implements DescriptionProvider {
		/**
		 * Two ways of showing chrono readings. The default instance uses LAPSPL, and
		 * buildWatchParametersFromFullFile does not change it.
		 */
		LAPSPL(R.string.parameter_chrono_dispformat_lapspl, 0, M053SettingsFile.CHRONO_DISPFORMAT_LAPSPL),
		SPLLAP(R.string.parameter_chrono_dispformat_spllap, 0, M053SettingsFile.CHRONO_DISPFORMAT_SPLLAP);
		
		private final int _titleSid, _descriptionSid, _fileValue;
		chronoDispFormat(int titleSid, int descriptionSid, int fileValue) {
			_titleSid = titleSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		@Override public int getTitle() {return _titleSid;}
		@Override public int getDescription() {return _descriptionSid;}
		public int getFileValue() {return _fileValue;}
		/**
		 * Returns null when the code matches neither constant.
		 */
		public static chronoDispFormat fromFileValue(int fileValue) {
			chronoDispFormat result = null;
			for (chronoDispFormat i : values()) {
				if (i.getFileValue() == fileValue) {
					result = i;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * The setters write into the property map inherited from WatchParameters.Builder and return
	 * this for chaining. build produces the M053 type.
	 */
	public static class Builder extends WatchParameters.Builder
	{
		/**
		 * Use this object to modify an existing object.
		 * 
		 * @param rhs
		 */
		public Builder(M053WatchParameters rhs) {
			// Starts from an existing M053 object's properties, so setters called afterwards
			// change only the fields they touch.
			super(rhs);
		}
		
		/** Default constructor, no settings specified*/
		public Builder() {super();}
		
		/**
		 * Functions to set parameter values
		 */
		public Builder setAcelSensitivity(AcelSensitivity input) {
			// Enum setters store the constant's name, and a null input stores null so the matching
			// getter reads it back as absent.
			setProperty(PARAMETER_ACEL_SENSITIVITY, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setGoalTracking(GoalTracking input) {
			setProperty(PARAMETER_GOAL_TRACKING, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setTZ1TimeFormat(TimeFormat input) {
			setProperty(PARAMETER_TZ1_TIME_FORMAT, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setTZ1DateFormat(DateFormat input) {
			setProperty(PARAMETER_TZ1_DATE_FORMAT, (null != input) ? input.name() : null);
			return this;
		}
		/**
		 * Zone IDs are stored as given, with no check. They are read back by getTZ1TimeZone and
		 * getTZ2TimeZone.
		 */
		public Builder setTZ1TimeZone(@Nullable String timeZoneID) {
			setProperty(PARAMETER_TZ1_TIME_ZONE, timeZoneID);
			return this;
		}
		public Builder setTZ2TimeFormat(TimeFormat input) {
			setProperty(PARAMETER_TZ2_TIME_FORMAT, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setTZ2DateFormat(DateFormat input) {
			setProperty(PARAMETER_TZ2_DATE_FORMAT, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setTZ2SyncMode(TimeSyncMode input) {
			setProperty(PARAMETER_TZ2_SYNC_MODE, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setTZ2TimeZone(@Nullable String timeZoneID) {
			setProperty(PARAMETER_TZ2_TIME_ZONE, timeZoneID);
			return this;
		}
		/**
		 * Flag setters take primitive booleans, so they never store null. Only properties never
		 * set read back as absent.
		 */
		public Builder setActivitySensorEnable(boolean input) {
			setProperty(PARAMETER_ACTIVITY_SENSOR_ENABLE, input);
			return this;
		}
		public Builder setButtonBeepEnable(boolean input) {
			setProperty(PARAMETER_BUTTON_BEEP_ENABLE, input);
			return this;
		}
		public Builder setNightModeEnable(boolean input) {
			setProperty(PARAMETER_NIGHT_MODE_ENABLE, input);
			return this;
		}
		public Builder setHourlyChimeEnable(boolean input) {
			setProperty(PARAMETER_HOURLY_CHIME_ENABLE, input);
			return this;
		}
		public Builder setNFCStatus(boolean input) {
			setProperty(PARAMETER_NFC_STATUS, input);
			return this;
		}
		public Builder setNfcSync(NfcSync input) {
			setProperty(PARAMETER_NFC_SYNC, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setTimerValue(WatchTime input) {
			// WatchTime values are stored as their encoded string form, which the getters decode
			// with WatchTime.fromEncodedString.
			setProperty(PARAMETER_TIMER_VALUE, (null != input) ? input.toEncodedString() : null);
			return this;
		}
		public Builder setTimerEndAction(TimerEndAction input) {
			setProperty(PARAMETER_TIMER_ACTION, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setIntervalTimer1Value(WatchTime input) {
			setProperty(PARAMETER_INTERVAL_TIMER_1_VALUE, (null != input) ? input.toEncodedString() : null);
			return this;
		}
		public Builder setIntervalTimer2Value(WatchTime input) {
			setProperty(PARAMETER_INTERVAL_TIMER_2_VALUE, (null != input) ? input.toEncodedString() : null);
			return this;
		}
		public Builder setIntervalTimerEndAction(TimerEndAction input) {
			setProperty(PARAMETER_INTERVAL_TIMER_ACTION, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setCHRDispFormat(chronoDispFormat input) {
			setProperty(PARAMETER_CHR_DISP_FORMAT, (null != input) ? input.name() : null);
			return this;
		}
		public Builder setClearChrono(boolean input) {
			setProperty(PARAMETER_CHR_CLEAR, input);
			return this;
		}
		public Builder setIntervalTimerClearWorkout(boolean input) {
			setProperty(PARAMETER_INTERVAL_TIMER_CLEAR_WORKOUT, input);
			return this;
		}
		/**
		 * Alarm setters; the alarm number is clamped to the valid alarm range.
		 */
public Builder setAlarmEnabled(int alarmNumber, boolean input)				{if (alarmNumber < 0) {alarmNumber = 0;} setProperty(PARAMETER_ALARM_ENABLED + Integer.toString((alarmNumber >= NUM_ALARMS) ? NUM_ALARMS - 1 : alarmNumber), input); return this;}
/**
 * setAlarmEnabled clamps its number inline: a negative number becomes 0 and one at or above
 * NUM_ALARMS becomes 2. For example, 5 writes "alarmEnabled2". The frequency and time setters pass
 * the number to constrainAlarmNumber instead.
 */
public Builder setAlarmFrequency(int alarmNumber, AlarmFrequency input)		{setProperty(PARAMETER_ALARM_FREQUENCY + Integer.toString(M053WatchParameters.constrainAlarmNumber(alarmNumber)), (null != input) ? input.name() : null); return this;}
public Builder setAlarmTime(int alarmNumber, WatchTime input)				{setProperty(PARAMETER_ALARM_TIME + Integer.toString(M053WatchParameters.constrainAlarmNumber(alarmNumber)), (null != input) ? input.toEncodedString() : null); return this;}

		/**
		 * Runs the parent's handling first, then also records the time as an encoded string under
		 * the "time_modified" key in the property map.
		 */
		@Override
		public Builder setTimeLastModified(@NonNull CanonicalTime input) {
			super.setTimeLastModified(input);
			String timeKey = "time_modified";
			if (getPropertyMap().containsKey(timeKey)) {
				getPropertyMap().remove(timeKey);
			}
            // Removing any old entry and then putting the new one leaves exactly one
            // "time_modified" value, holding the latest input.
            getPropertyMap().put(timeKey, input.toEncodedString());
			return this;
		}
		
		@Override
		public M053WatchParameters build() {
			// Calls the private constructor, so each builder produces an M053WatchParameters with
			// the builder's current properties.
			return new M053WatchParameters(this);
		}
	}
	
}
