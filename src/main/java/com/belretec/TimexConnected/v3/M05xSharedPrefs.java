/*
 * Holds the preference key names and integer setting codes for watch, account and activity
 * settings, and wraps Android SharedPreferences with small typed read and write helpers. Each
 * accessor takes a preferences file name and a key. It opens that file in private mode through
 * loadPrefs, then either reads with a caller-supplied default or writes through an Editor that it
 * commits at once. The only state kept between calls is the last opened SharedPreferences, and
 * every accessor reopens it before use, so the accessors can be called in any order. The constants
 * are plain values, and none of the methods here checks a stored value against them.
 */
package com.belretec.TimexConnected.v3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One instance can serve any number of preference files. The file is chosen per call, so a key
 * string is unique only within one file: the same key under two file names holds two separate
 * values.
 */
public class M05xSharedPrefs {
	// AppPreferences - Activitytracker Settings
	// Timex Fit Preference Names
	static public final String fGoalsDateYear = "appprefs_goals_date_year";
	static public final String fGoalsDateMonth = "appprefs_goals_date_month";
	static public final String fGoalsDateWeek = "appprefs_goals_date_week";
	static public final String fGoalsDateDay = "appprefs_goals_date_day";
	static public final String fGoalsChartOption = "appprefs_goals_chart_option";
	static public final String fGoalsDetailRange = "appprefs_goals_detail_range";

	// Watch Settings
	// Settings > Watch settings
	static public final String fWatchControlSyncMode = "watch_control_sync_mode";
	static public final String fWatchControlGoalTracking = "watch_control_goal_tracking";
	static public final String fWatchControlUnit = "watch_control_unit";
	static public final String fWatchControlNFC = "watch_control_nfc";
	static public final String fWatchControlSensorSensitivity = "watch_control_sensor_sensitivity";

	// Time Zone Settings
	static public final String fWatchControlLanguage = "language";
	static public final String fWatchControlTimeFormat = "hometimeformat";
	static public final String fWatchControlFollowPhoneTime = "homefollowphonetime";
	static public final String fWatchControlTimeZone = "hometimezone";
	static public final String fWatchControlDateFormat = "homedateformat";

	// All Alerts Settings
	static public final String fWatchControlAlarmAlert = "alarmalert";
	static public final String fWatchControlEmailNotification = "emailnotification";
	static public final String fWatchControlFacebookNotification = "facebooknotification";
	static public final String fWatchControlSMSNotification = "smsnotification";
	static public final String fWatchControlTwitterNotification = "twitternotification";

	// Do not disturb settings
	static public final String fWatchControlDoNotDisturb = "donotdisturb";
	static public final String fWatchControlDoNotDisturbStartHour = "donotdisturbstarthour";
	static public final String fWatchControlDoNotDisturbStartMinute = "donotdisturbstartminute";
	static public final String fWatchControlDoNotDisturbEndHour = "donotdisturbendhour";
	static public final String fWatchControlDoNotDisturbEndMinute = "donotdisturbsendminute";

	// Email and Facebook notification filters
	static public final String fWatchControlEmailFilter = "emailfilter";
	static public final String fWatchControlFacebookTagsNotification = "facebooktagsnotification";
	static public final String fWatchControlFacebookDMNotification = "facebookdmnotification";
	static public final String fWatchControlFacebookWallNotification = "facebookwallnotification";

	// Twitter notification filters
	static public final String fWatchControlTwitterTweetsNotification = "twittertweetsnotification";
	static public final String fWatchControlTwitterMentionsNotification = "twittermentionsnotification";
	static public final String fWatchControlTwitterRetweetsNotification = "twitterretweetsnotification";

	// Code Plug name
	public static final String CODEPLUG_NAME = "CODEPLUG_NAME";

	/**
	 * These name keys have the same text as the name keys that M372FirmwareVersionInfo reads. They
	 * are still separate entries unless they are read from the same file, here
	 * M372_FIRMWARE_SETTINGS.
	 */
	public static final String ACTIVITY_NAME = "ACTIVITY_NAME";

	public static final String RADIO_NAME = "RADIO_NAME";

	public static final String FIRMWARE_NAME = "FIRMWARE_NAME";

	private static final String RINGTONE_DEFAULT = "Sonar";

	private static final String CHECK_EMPTY_STRING = "0";

	/**
	 * These keys are stored as text, integer or boolean depending on which put method writes them.
	 * Readers must use the getter that matches the writer, as the note on getIntegerField
	 * explains.
	 */
	static public final String fSettingsWOSortType = "sorttype";
	static public final String fSettingsWatchNickName = "nickname";
	static public final String fSettingsRingTone = "ringtone";
	static public final String fSettingsRingToneType = "typeringtone";
	static public final String fSettingsRingToneVolume = "volumeringtone";
	static public final String fSettingsPhoneFinder = "phonefinder";
	static public final String fSettingsStoreHistory = "storehistory";
	static public final String fSettingsDeleteWorkouts = "deleteworkouts";

	static public final String fSettingsShareWithImages = "shareimages";

	static public final String fWatchSettingsStatus = "watchsettingsstatus";
	static public final String fWatchSettings = "watchsettings";
	static public final String fWatchPairing = "watchpairing";

	// Goals Chart Options
	public static final int GOALS_CHART_OPTION_GOAL = 0;
	public static final int GOALS_CHART_OPTION_WEEKS_AVG = 1;
	public static final int GOALS_CHART_OPTION_MONTHS_AVG = 2;
	public static final int GOALS_CHART_OPTION_YEARS_AVG = 3;
	public static final int GOALS_CHART_OPTION_ALL_TIME_AVG = 4;

	// Phone Finder Ring Tone Types
	public static final int PHONE_FINDER_RING_TONE_TYPE_TIMEX = 0;
	public static final int PHONE_FINDER_RING_TONE_TYPE_ANDROID = 1;

	// Watch Settings > Display Format Options
	public static final int DISPLAY_FORMAT_LAP_SPLIT = 0;
	public static final int DISPLAY_FORMAT_SPLIT_LAP = 1;

	// Watch Settings > Display Text Color Options
	public static final int DISPLAY_TEXT_COLOR_WHITE = 0;
	public static final int DISPLAY_TEXT_COLOR_BLACK = 1;

	// Watch Settings > Clear Workout Options
	static public final String fWatchControlClearWorkout = "clearworkout";
	/**
	 * The request value is 2 and the no-request value is 0, with 1 unused in this pair. A check
	 * for a pending clear must therefore compare with CLEARING_REQUEST_WORKOUT rather than treat
	 * any nonzero value as a request.
	 */
	public static final int CLEARING_REQUEST_WORKOUT = 2;
	public static final int NO_CLEARING_REQUEST_WORKOUT = 0;

	// Watch Settings > Clear Interval Options
	static public final String fWatchControlClearInterval = "intervalclear";
	/**
	 * The interval pair uses the same 2 and 0 encoding as the workout clear codes above, so the
	 * same rule applies: compare with CLEARING_REQUEST_INTERVAL exactly.
	 */
	public static final int CLEARING_REQUEST_INTERVAL = 2;
	public static final int NO_CLEARING_REQUEST_INTERVAL = 0;

	// Watch Settings > Motion Sensor
	public static final int SENSITIVITY_LOW = 0;
	public static final int SENSITIVITY_MED = 1;
	public static final int SENSITIVITY_HIGH = 2;


	public static final int LIGHT_MODE_MANUAL = 0;
	public static final int LIGHT_MODE_NIGHT = 1;
	public static final int LIGHT_MODE_ALWAYS_ON = 2;

	// Alert types
	public static final int PREF_ALERT_NONE = 0;
	/**
	 * BOTH is 3, which is the bitwise OR of AUDIBLE (1) and VIBRATE (2). A test such as (value &
	 * PREF_ALERT_VIBRATE) != 0 is therefore true for both VIBRATE and BOTH, and false for NONE and
	 * AUDIBLE.
	 */
	public static final int PREF_ALERT_AUDIBLE = 1;
	public static final int PREF_ALERT_VIBRATE = 2;
	public static final int PREF_ALERT_BOTH = 3;

	// Pref Keys for Time Sync
	static public final String fWatchControlTimeSync = "timesync";

	// Timesync Flag Values
	public static final int TIME_SYNC_FOLLOW_PHONE = 0;
	/**
	 * These are mutually exclusive codes, not bit flags: 2 means manual, not follow-phone combined
	 * with time zone.
	 */
	public static final int TIME_SYNC_SELECT_TIME_ZONE = 1;
	public static final int TIME_SYNC_MANUAL = 2;

	// Pref Keys for Watch Face
	static public final String fWatchControlWatchFace = "watchface";

	// Pref Values for Watch Face
	public static final int WATCH_FACE_ANALOG = 0;
	/**
	 * These are consecutive codes from 0 to 3, so a stored value outside that range matches none
	 * of them.
	 */
	public static final int WATCH_FACE_DIGITAL = 1;
	public static final int WATCH_FACE_COMBINED = 2;
	public static final int WATCH_FACE_STYLIZED = 3;

	// Pref Keys for Time Chime
	static public final String fWatchControlHourlyChime = "hourlychime";

	// Pref Keys for Button Beep (Sound)
	static public final String fWatchControlButtonBeep = "buttonbeep";

	// Pref Keys for Date & Time
	static public final String fWatchControlSetWatchFast = "settimefast";
	static public final String fWatchControlDateTime = "datetime";

	// Pref Keys for Primary Time
	static public final String fWatchControlPrimaryTime = "primarytime";

	// Pref Values for Primary Time
	public static final int PRIMARY_TIME_HOME = 0;
	public static final int PRIMARY_TIME_AWAY = 1;

	// Pref Values for Time Format
	public static final int TIME_FORMAT_12HR = 0;
	public static final int TIME_FORMAT_24HR = 1;

	// Pref Values for Date Format
	public static final int DATE_FORMAT_1 = 0;
	/**
	 * There are four codes, 0 to 3. DL_DATE_FORMAT_1 and DL_DATE_FORMAT_2 further down are a
	 * separate two-value set that reuses the numbers 0 and 1.
	 */
	public static final int DATE_FORMAT_2 = 1;
	public static final int DATE_FORMAT_3 = 2;
	public static final int DATE_FORMAT_4 = 3;

	// Pref Values for Unit
	public static final int UNIT_IMPERIAL = 0;
	public static final int UNIT_METRIC = 1;

	// Pref Keys for Notification Alert
	static public final String fWatchControlNotificationAlert = "notificationalert";

	// Pref Keys for Text Color
	static public final String fWatchControlDisplayTextColor = "textcolor";

	// Pref Keys for Display Format
	static public final String fWatchControlDisplayFormat = "displayformat";

	// Pref Keys for Display Seconds, Sensor and Light
	static public final String fWatchControlDisplaySeconds = "displayseconds";
	static public final String fWatchControlSensor = "sensor";
	static public final String fWatchControlTapForce = "tapforce";
	static public final String fWatchControlNightMode = "nightmode";
	static public final String fWatchControlLightMode = "lightmode";

	// Pref Values for Tap Force
	public static final int TAP_FORCE_LIGHT = 0;
	public static final int TAP_FORCE_MEDIUM = 1;
	public static final int TAP_FORCE_HARD = 2;

	// Pref Keys for All Notifications
	static public final String fWatchControlAllNotifications = "allnotifications";
	static public final String fNotificationAll = "notificationall";

	// Pref Values for Goal Tracking
	public static final int GOAL_TRACKING_OFF = 0;
	/**
	 * OFF is 0, so reading this setting with getIntegerField and a default of 0 treats an absent
	 * key as tracking switched off.
	 */
	public static final int GOAL_TRACKING_STEPS = 1;
	public static final int GOAL_TRACKING_DISTANCE = 2;
	public static final int GOAL_TRACKING_CALORIE = 3;

	// Pref Values for International and Regional settings
	public static final int LANGUAGE_ENGLISH = 0;

	// Pref Keys for Alarm Alert
	static public final String fWatchControlAlarmHr = "alarmhr";
	static public final String fWatchControlAlarmMin = "alarmmin";
	static public final String fWatchControlAlarmSec = "alarmsec";
	static public final String fWatchControlAlarmYear = "alarmyear";
	static public final String fWatchControlAlarmMonth = "alarmmonth";
	static public final String fWatchControlAlarmDay = "alarmday";
	static public final String fWatchControlAlarmFrequency = "alarmfreq";
	static public final String fWatchControlAlarmStatus = "alarmstat";

	// Pref Keys for Interval Timer
	static public final String fWatchControlIntervalActionEnd = "intervalactionend";
	static public final String fWatchControlIntervalAlert = "intervalalert";
	static public final String fWatchControlIntervalLabel = "intervaltlabel";
	static public final String fWatchControlIntervalRepeat = "intervalrepeat";
	static public final String fWatchControlIntervalStatus = "intervaltstatus";
	static public final String fWatchControlIntervalTimeHr = "intervalttimehr";
	static public final String fWatchControlIntervalTimeMin = "intervalttimemin";
	static public final String fWatchControlIntervalTimeSec = "intervalttimesec";

	// Pref Keys for Timer
	static public final String fWatchControlTimerActionEnd = "timeractionend";
	static public final String fWatchControlTimerTimeHr = "timertimehr";
	static public final String fWatchControlTimerTimeMin = "timertimemin";
	static public final String fWatchControlTimerTimeSec = "timertimesec";

	// APP Pref Keys
	static public final String fFirmwareVersion = "firmwareVer";
	static public final String fRadioVersion = "radioVer";
	static public final String fCodePlugVersion = "codeplugVer";
	static public final String fActivityVersion = "activityVer";
	static public final String fFirmwareUpload = "firmwareuploading";
	static public final String fFirmwareFilename = "firmwarefilename";
	static public final String fActivityStatusFlag = "activityTracker.activitystatusflag";
	static public final String fApptTimestamp = "appttimestamp";
	static public final String fUpgradeTimestamp = "upgradetimestamp";

	static public final String fStepGoal = "activityTracker.stepgoal";

	static public final String fDistanceGoal = "activityTracker.distancegoal";

	static public final String fCalorieGoal = "activityTracker.caloriegoal";

	// Website Keys
	static public final String fWebsiteAutoUpload = "websiteautoupload";
	static public final String fTrainingPeaksToken = "trainingPeaksToken";
	static public final String fTrainingPeaksSecret = "trainingPeaksSecret";
	static public final String fTrainingPeaksExpire = "trainingPeaksExpire";
	static public final String fTrainingPeaksRefresh = "trainingPeaksRefresh";
	static public final String fTrainingPeaksLastAccess = "trainingPeaksLastAccess";
	static public final String fMapMyFitnessToken = "mapMyFitnessToken";
	static public final String fMapMyFitnessSecret = "mapMyFitnessSecret";
	static public final String fMyFitnessPalToken = "myFitnessPalToken";
	static public final String fMyFitnessPalSecret = "myFitnessPalSecret";
	static public final String fDailyMileToken = "dailyMileToken";
	static public final String fDailyMileSecret = "dailyMileSecret";
	static public final String fTwitterAccessToken = "twitterAccessToken";
	static public final String fTwitterTokenSecret = "twitterTokenSecret";
	static public final String fTwitterAuthenticated = "twitterAuthenication";
	static public final String fTwitterPostOption = "twitterPostOption";
	static public final String fTwitterDefaultPost = "twitterDefaultPost";
	static public final String fStravaToken = "stravaToken";
	static public final String fStravaSecret = "stravaSecret";
	static public final String fRunKeeperToken = "runKeeperToken";
	static public final String fRunKeeperSecret = "runKeeperSecret";
	static public final String fRunKeeperConnected = "runKeeperConnected";

	// Basic Keys
	public static final String APP_PREF_BLE_DEVICE_NAME = "ble_device_name";
	public static final String APP_PREF_BLE_ADDRESS = "ble_address";
	public static final String APP_PREF_LASTSYNC = "lastsync";

	static public final String fBLEConnected = "bleconnected";
	static public final String fConnectedSite = "sitesConnected";
	static public final String fBackgroundPhoneFinder = "backgroundphonefinder";
	static public final String fBondOptionStatus = "bondoptionsstatus";

	static public final String fShortcut = "app_short_cut";
	// ------------------------------------------------------------
	// Basic Activity Tracker Names
	public static final String USER_INFO = "user_info";
	public static final String STEPS = "steps";
	public static final String DISTANCE = "distance";
	public static final String CALORIES = "calories";

	public static final String GOALS = "goals";

	// User Information
	public static final String USER_INFO_AGE = "user_info_age";
	/**
	 * The gender codes are ints, while the key USER_INFO_GENDER is a string. The value stored
	 * under that key is one of these codes, so it should be written with putIntegerField.
	 */
	public static final int USER_INFO_GENDER_MALE = 0;
	public static final int USER_INFO_GENDER_FEMALE = 1;
	public static final String USER_INFO_GENDER = "user_info_gender";
	public static final String USER_INFO_METRIC_HEIGHT = "user_info_metric_height";
	public static final String USER_INFO_METRIC_WEIGHT = "user_info_metric_weight";
	public static final String USER_INFO_IMPERIAL_HEIGHT = "user_info_imperial_height";
	public static final String USER_INFO_IMPERIAL_WEIGHT = "user_info_imperial_weight";
	public static final String USER_INFO_DISTANCE_ADJUSTMENT = "user_info_distance_adjustment";

	// Alarm Timers
	public static final int ALARM_1 = 1;
	/**
	 * Alarm numbers start at 1, not 0. Code that indexes a zero-based array with these must
	 * subtract 1; for example, ALARM_3 maps to index 2.
	 */
	public static final int ALARM_2 = 2;
	public static final int ALARM_3 = 3;

	// Interval Timers
	public static final int INTERVAL_1 = 1;
	/**
	 * Interval numbers also start at 1, so INTERVAL_2 maps to index 1 in a zero-based array.
	 */
	public static final int INTERVAL_2 = 2;

	// Repeat at End / Stop at End : Interval Timer
	public static final int REPEAT_AT_END_INTERVAL = 1;
	/**
	 * Repeat is 1 and stop is 0, so the value can also be read as a yes/no for repeating.
	 */
	public static final int STOP_AT_END_INTERVAL = 0;

	// App Defined
	public static final String CALORIES_ENABLED = "calories_enabled";
	public static final String STEPS_ENABLED = "steps_enabled";
	public static final String DISTANCE_ENABLED = "distance_enabled";

	// Goals program
	public static final String GOALS_STATUS = "goals_status";

	public static final String kActivityTracker = "activitytracker";
	public static final String kWatchControl = "watchcontrol";
	public static final String kWebsites = "websites";
	public static final String kAppPrefs = "appprefs";
	public static final String kUserRegistration = "user_registered";
	public static final String kUserSpam = "user_spam";
	public static final String kUserEmail = "user_email";
	public static final String kUserZipcode = "user_zipcode";
	public static final String kUserFirstName = "user_first_name";
	public static final String kUserLastName = "user_last_name";
	public static final String kUserGender = "user_gender";

	public static final String kAppSettings = "settings";

	// Steps, Calories, Distance limits
	public static final int STEP_COUNT_MIN = 1000;
	/**
	 * These are range limits for goal input. None of the accessors in this class applies them, so
	 * a value outside the range is stored as given.
	 */
	public static final int STEP_COUNT_MAX = 99999;

	public static final int CALORIE_COUNT_MIN = 1000;
	/**
	 * The calorie maximum has four digits, while the step maximum has five.
	 */
	public static final int CALORIE_COUNT_MAX = 9999;

	public static final float DISTANCE_COUNT_MIN = 1.00f;
	/**
	 * The distance limits are floats. 99.99f cannot be stored exactly; it is held as about
	 * 99.98999786. A typed value parsed to float compares equal to it, but a value computed by
	 * arithmetic may not, so comparisons near the limit should allow for rounding.
	 */
	public static final float DISTANCE_COUNT_MAX = 99.99f;

	/**
	 * None of the registration states is 0. Reading this value with getIntegerField and a default
	 * of 0 therefore separates "never stored" from every real state.
	 */
	public static final int kUserRegistrationPending = 1;
	public static final int kUserRegistrationDeclined = 2;
	public static final int kUserRegistrationDone = 3;

	/**
	 * These integer codes are separate from M372DeviceManager.WatchType, which is saved by enum
	 * name rather than by number. The two encodings cannot be exchanged directly, even though both
	 * give 0 to "none".
	 */
	public static final int PAIRED_WATCH_TYPE_NOT_PAIRED = 0;
	public static final int PAIRED_WATCH_TYPE_M053 = 1;
	public static final int PAIRED_WATCH_TYPE_M054 = 2;
	public static final int PAIRED_WATCH_TYPE_METROPOLITAN = 3;

	public static final int DL_DATE_FORMAT_1 = 0;
	public static final int DL_DATE_FORMAT_2 = 1;

	/*
	 * Notifications
	 */
	public static final int NOTIFICATION_STANDARD = 0;
	public static final int NOTIFICATION_ADVANCED = 1;

	/*
	 * Status Flags
	 */
	public static final int STATUS_GENERAL = 0x01;

	/**
	 * Each status flag is a distinct single bit, from 0x01 to 0x80, so the eight flags fill one
	 * byte and can be combined with OR and tested with AND. For example, STATUS_TIME_OF_DAY |
	 * STATUS_TIMER gives 0x12, and (0x12 & STATUS_TIMER) != 0 is true.
	 */
	public static final int STATUS_TIME_OF_DAY = 0x02;

	public static final int STATUS_CHRONO = 0x04;

	public static final int STATUS_INTERVAL_TIMER = 0x08;
	public static final int STATUS_TIMER = 0x10;
	public static final int STATUS_SETUP = 0x20;

	public static final int STATUS_APPOINTMENT = 0x40;

	public static final int STATUS_ALARM = 0x80;

	/**
	 * This context must be non-null before any accessor runs, because loadPrefs calls
	 * getSharedPreferences on it. Since the field is public, it can be replaced after
	 * construction, and later calls then use the new context.
	 */
	public Context ctx = null;
	/**
	 * This is overwritten on every accessor call, so it always refers to the file named in the
	 * most recent call. No method relies on the value left by an earlier call.
	 */
	private SharedPreferences prefs = null;



	// Initialization
	public M05xSharedPrefs(Context con) {
		// Only the context is stored here; no preferences file is opened until the first accessor
		// runs.
		ctx = con;
	}

	// Generic routine to load SharedPreferences
	private SharedPreferences loadPrefs(String filename) {
		// MODE_PRIVATE limits the file to this app's user ID. The same SharedPreferences object is
		// both cached in the prefs field and returned.
		prefs = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return prefs;
	}

	// Generic routine to get the field from the SharedPreferences
	public String getField(String fname, String field) {
		prefs = loadPrefs(fname);
		// An absent key reads as the empty string. A caller cannot tell a missing key from one
		// explicitly stored as "".
		return prefs.getString(field, "");
	}

	// Generic routine to put the field into the SharedPreferences
	public void putField(String fname, String field, String s) {
		prefs = loadPrefs(fname);
		// Each put or delete opens its own Editor, so a single call changes exactly one key.
		SharedPreferences.Editor edit = prefs.edit();

		edit.putString(field, s);
		// commit() updates the in-memory values and writes the file synchronously on the calling
		// thread, so a read made after this returns sees the new text.
		edit.commit();
	}

	// Generic routine to delete field
	public void deleteField(String fname, String field) {
		// Removing a key that does not exist leaves the file unchanged.
		prefs = loadPrefs(fname);
		SharedPreferences.Editor edit = prefs.edit();

		edit.remove(field);
		// After the commit, every getter returns its caller's default for this key; for example,
		// getField returns "".
		edit.commit();
	}

	/**
	 * This returns indefault only when the key is absent. For example, getBooleanField(f,
	 * fBLEConnected, false) returns false before any put, and true after putBooleanField(f,
	 * fBLEConnected, true).
	 */
	public boolean getBooleanField(String fname, String field, boolean indefault) {
		prefs = loadPrefs(fname);
		return prefs.getBoolean(field, indefault);
	}

	public void putBooleanField(String fname, String field, boolean inValue) {
		prefs = loadPrefs(fname);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putBoolean(field, inValue);
		// As with putField, the write is committed before the method returns.
		edit.commit();
	}

	/**
	 * inDefault is the default for an absent key, not a value to store. Each typed getter needs the
	 * key written with the matching put, so an int saved through putField as text throws
	 * ClassCastException here.
	 */
	public int getIntegerField(String fname, String field, int inDefault) {
		prefs = loadPrefs(fname);
		// For example, with nothing stored under fWatchControlUnit, passing UNIT_METRIC as the
		// default returns 1. Once putIntegerField stores UNIT_IMPERIAL, the same call returns 0.
		return prefs.getInt(field, inDefault);
	}

	public void putIntegerField(String fname, String field, int inValue) {
		prefs = loadPrefs(fname);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putInt(field, inValue);
		// An existing key of another type is replaced by the int, so later reads of this key must
		// use getIntegerField.
		edit.commit();
	}

	/**
	 * As with the other getters, inDefault is returned only when the key is absent.
	 */
	public float getFloatField(String fname, String field, float inDefault) {
		prefs = loadPrefs(fname);
		// For example, getFloatField(f, k, DISTANCE_COUNT_MIN) returns 1.0f while k is absent.
		return prefs.getFloat(field, inDefault);
	}
}
