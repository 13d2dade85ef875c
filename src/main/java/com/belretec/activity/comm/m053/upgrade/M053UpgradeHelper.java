/*
 * Migrates settings and stored activity from an earlier installation into the current data model
 * for the M053 watch model. It reads several legacy SharedPreferences files and a legacy SQLite
 * helper, and turns their mostly string-encoded values into builder-made objects: watch identity
 * and info, user profile, goals, watch parameters and sync metadata. Most getters build their
 * object on first call and cache it in a field, and several chain: watch info and watch parameters
 * depend on the watch ID, which depends on the model provider, and sync metadata depends on watch
 * info. upgradeActivityData converts legacy daily records and workouts and hands them to a writer
 * that reports back through a callback.
 */
package com.belretec.activity.comm.m053.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.belretec.TimexConnected.v3.ActivityData;
import com.belretec.TimexConnected.v3.M372DeviceManager;
import com.belretec.TimexConnected.v3.StandardTimeZones;
import com.belretec.TimexConnected.v3.TimexDatalinkSQLiteHelper;
import com.belretec.TimexConnected.v3.WorkoutData;
import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.LegacyInstallationInfo;
import com.belretec.activity.config.UpgradeHelper;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDataObjectWriter;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchTime;
import com.belretec.utility.lang.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Kept under the Keep annotation so shrinking tools leave it in place; it implements the
 * UpgradeHelper contract for one legacy model only.
 */
@Keep
public class M053UpgradeHelper implements UpgradeHelper {
    private static final String LOG_TAG = M053UpgradeHelper.class.getSimpleName();

    /**
     * The six legacy preference files that logOldPrefs dumps; the getters open these same files by
     * literal name rather than through this array.
     */
    private static final String[] LEGACY_PREFERENCES_NAMES = {
            "appprefs", "watchcontrol", "activitytracker", "settings", "user_info", "goals"
    };


    private final Context _context;
    /**
     * Supplies the clamping rules applied to imported profile values and daily goals, so
     * out-of-range legacy values are constrained before they reach the builders.
     */
    private final ActivitySystemParameters _systemParameters;
    /**
     * Lazily filled caches: each is set on the first call to its getter and never refreshed, so
     * preference changes made after that call are not seen by this instance.
     */
    private WatchModelProvider _modelProvider;
    private WatchID _watchID;
    private WatchInfo _watchInfo;
    private UserActivityProfile _userActivityProfile;
    private ActivityGoals _activityGoals;
    private WatchParameters _watchParameters;
    private SynchronizationMetadata _synchronizationMetadata;


    /**
     * Resolves the system parameters once at construction; everything else is read on demand.
     */
    public M053UpgradeHelper(Context context) {
        _context = context;
        _systemParameters = ActivitySystemParameters.getInstance(_context);
    }


    @Override
    public List<String> getSupportedModels() {
        // Only the "M053" model is reported as supported.
        return Collections.singletonList("M053");
    }

    @Override
    public boolean isPreviousInstallationPresent() {
        final SharedPreferences watchControlPreferences = _context.getSharedPreferences("watchcontrol", Context.MODE_PRIVATE);
        final SharedPreferences appPreferences = getContext().getSharedPreferences("appprefs", Context.MODE_PRIVATE);
        return watchControlPreferences.contains("watchpairing") &&
                StringUtilities.quietlyParseInt(watchControlPreferences.getString("watchpairing", null), -1) > 0 &&
                appPreferences.getString("ble_address", null) != null &&
                appPreferences.getString("ble_device_name", null) != null;
    }

    @Override
    public boolean isUpgraded() {
        return false;
    }

    @Override
    public CanonicalTime getUpgradeTime() {
        return null;
    }

    @Override
    public boolean isSyncRequired() {
        return false;
    }

    @Override
    public void logOldPrefs() {
        for (String prefName : LEGACY_PREFERENCES_NAMES) {
            final SharedPreferences preferences = _context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            Log.i(LOG_TAG, "Pref: " + prefName);
            final Map<String, ?> prefMap = preferences.getAll();
            for (String k : prefMap.keySet()) {
                final Object v = prefMap.get(k);
                Log.i(LOG_TAG, "   k=" + k + "  v=" + v + " t=" + (v != null ? v.getClass().getSimpleName() : "null"));
            }
        }
    }

    @Override
    public WatchModelProvider getModelProvider() {
        if (_modelProvider == null) {
            _modelProvider = FeatureManager.getInstance().getModelProvider("M053");
        }
        return _modelProvider;
    }

    @Override
    public CharSequence getUpgradeDescription() {
        return getContext().getText(R.string.m053_upgrade_description);
    }

    @Override
    public WatchID getWatchID() {
        if (_watchID == null) {
            final SharedPreferences preferences = getContext().getSharedPreferences("appprefs", Context.MODE_PRIVATE);
            _watchID = new WatchID.Builder()
                    .setMacAddress(preferences.getString("ble_address", null))
                    .setWatchName(preferences.getString("ble_device_name", null))
                    .setModelNumber(getModelProvider().getModelNumber())
                    .setModelName(getModelProvider().getModelName())
                    .build();
        }
        return _watchID;
    }

    @Override
    public WatchInfo getWatchInfo() {
        if (_watchInfo == null) {
            final SharedPreferences appSettings = getContext().getSharedPreferences("appprefs", Context.MODE_PRIVATE);
            final CanonicalTime now = CanonicalTime.createFromNow();
            _watchInfo = new WatchInfo.Builder(getWatchID())
                    .setTimeUpdated(now)
                    .setTimeRegistered(now)
                    .setActive(true)
                    .setNickName(appSettings.getString("nickname", null))
                    .build();
        }
        return _watchInfo;
    }

    @Override
    public UserActivityProfile getUserProfile() {
        if (_userActivityProfile == null) {
            final SharedPreferences userSettings = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            final SharedPreferences watchSettings = getContext().getSharedPreferences("watchcontrol", Context.MODE_PRIVATE);
            final SharedPreferences dfltPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

            final UserActivityProfile defaultProfile = UserActivityProfile.createDefaultInstance();
            final CanonicalTime now = CanonicalTime.createFromNow();
            // Only an age was stored, so the birthday is set to January 1 of the current year
            // minus that age; for age 40 in year Y this gives Y-40-01-01, and a missing age falls
            // back to 35.
            final CanonicalDate birthDate = CanonicalDate.createInstance(now.getDate().getYear() - userSettings.getInt("user_info_age", 35), 1, 1);

            // Height appears to be stored in hundredths of the profile's unit: a stored 175.0
            // becomes 1.75 before clamping, and the fallback multiplies the default by 100 so
            // dividing gives the default back. Gender 0 maps to MALE and any other value to
            // FEMALE; a unit value of 0, or the 0 fallback, selects IMPERIAL, anything else
            // METRIC.
            _userActivityProfile = new UserActivityProfile.Builder(defaultProfile)
                    .setUserName(dfltPrefs.getString("user_first_name", null))
                    .setHeight(_systemParameters.constrainUserProfile(UserProfileDimension.HEIGHT,
                            userSettings.getFloat("user_info_metric_height", (float)100 * (float)defaultProfile.getHeight()) / 100.0))
                    .setWeight(_systemParameters.constrainUserProfile(UserProfileDimension.WEIGHT,
                            userSettings.getFloat("user_info_metric_weight", (float)defaultProfile.getWeight())))
                    .setGender(userSettings.getInt("user_info_gender", 0) == 0 ? UserActivityProfile.Gender.MALE : UserActivityProfile.Gender.FEMALE)
                    .setBirthday(birthDate)
                    .setUnitsSystem(StringUtilities.quietlyParseInt(watchSettings.getString("watch_control_unit", null), 0) == 0 ? UnitsSystem.IMPERIAL : UnitsSystem.METRIC)
                    .setTimeLastUpdated(now)
                    .build();
        }
        return _userActivityProfile;
    }

    @Override
    public ActivityGoals getGoals() {
        if (_activityGoals == null) {
            final SharedPreferences activityTracker = getContext().getSharedPreferences("activitytracker", Context.MODE_PRIVATE);
            final ActivityGoals defaultGoals = ActivityGoals.createDefaultInstance(_systemParameters);
            _activityGoals = new ActivityGoals.Builder(defaultGoals)
                    .setDimension(ActivityDimension.STEPS, _systemParameters.constrainDailyGoal(ActivityDimension.STEPS,
                            StringUtilities.quietlyParseInt(activityTracker.getString("activityTracker.stepgoal", null), (int)defaultGoals.getSteps())))
                    .setDimension(ActivityDimension.DISTANCE, _systemParameters.constrainDailyGoal(ActivityDimension.DISTANCE,
                            StringUtilities.quietlyParseDouble(activityTracker.getString("activityTracker.distancegoal", null), defaultGoals.getDistance())))
                    .setDimension(ActivityDimension.ENERGY, _systemParameters.constrainDailyGoal(ActivityDimension.ENERGY,
                            StringUtilities.quietlyParseDouble(activityTracker.getString("activityTracker.caloriegoal", null), defaultGoals.getEnergy())))
                    .build();
        }
        return _activityGoals;
    }

    @Override
    public WatchParameters getWatchParameters() {
        if (_watchParameters == null) {
            final SharedPreferences watchPrefs = getContext().getSharedPreferences("watchcontrol", Context.MODE_PRIVATE);

            // The plain timer and both interval timers are each stored as three separate hour,
            // minute and second strings, each falling back to 0, so a missing timer becomes
            // 0:00:00.
            WatchTime timerValue = WatchTime.createInstance(
                    StringUtilities.quietlyParseInt(watchPrefs.getString("timertimehr", null), 0),
                    StringUtilities.quietlyParseInt(watchPrefs.getString("timertimemin", null), 0),
                    StringUtilities.quietlyParseInt(watchPrefs.getString("timertimesec", null), 0));
            WatchTime intervalTimer1Value = WatchTime.createInstance(
                    StringUtilities.quietlyParseInt(watchPrefs.getString("intervalttimehr1", null), 0),
                    StringUtilities.quietlyParseInt(watchPrefs.getString("intervalttimemin1", null), 0),
                    StringUtilities.quietlyParseInt(watchPrefs.getString("intervalttimesec1", null), 0));
            WatchTime intervalTimer2Value = WatchTime.createInstance(
                    StringUtilities.quietlyParseInt(watchPrefs.getString("intervalttimehr2", null), 0),
                    StringUtilities.quietlyParseInt(watchPrefs.getString("intervalttimemin2", null), 0),
                    StringUtilities.quietlyParseInt(watchPrefs.getString("intervalttimesec2", null), 0));

            // Home time zones were stored as indexes into a standard zone table; a missing index
            // passes -1 to the lookup.
            final String timeZone1 = StandardTimeZones.getTimeZoneIdFromIndex(parseInt(watchPrefs.getString("hometimezone0", null), -1));
            final String timeZone2 = StandardTimeZones.getTimeZoneIdFromIndex(parseInt(watchPrefs.getString("hometimezone1", null), -1));

            // Each enum is rebuilt from its stored file value through fromFileValue; sensitivity
            // falls back to MEDIUM's file value, goal tracking to STEPS, and other enums to 0. The
            // activity sensor defaults to enabled (fallback 1), while beep, night mode, hourly
            // chime and interval clear default to off (fallback 0), since any non-zero value
            // counts as true.
            final M053WatchParameters.Builder b = new M053WatchParameters.Builder(M053WatchParameters.createDefaultInstance(getWatchID().getWatchName(), getContext()))
                    .setAcelSensitivity(M053WatchParameters.AcelSensitivity.fromFileValue(parseInt(watchPrefs.getString("watch_control_sensor_sensitivity", null), M053WatchParameters.AcelSensitivity.MEDIUM.getFileValue())))
                    .setActivitySensorEnable(parseInt(watchPrefs.getString("sensor", null), 1) != 0)
                    .setGoalTracking(M053WatchParameters.GoalTracking.fromFileValue(parseInt(watchPrefs.getString("watch_control_goal_tracking", null), M053WatchParameters.GoalTracking.STEPS.getFileValue())))
                    .setTZ1TimeFormat(M053WatchParameters.TimeFormat.fromFileValue(parseInt(watchPrefs.getString("hometimeformat0", null), 0)))
                    .setTZ2TimeFormat(M053WatchParameters.TimeFormat.fromFileValue(parseInt(watchPrefs.getString("hometimeformat1", null), 0)))
                    .setTZ1DateFormat(M053WatchParameters.DateFormat.fromFileValue(parseInt(watchPrefs.getString("homedateformat0", null), 0)))
                    .setTZ2DateFormat(M053WatchParameters.DateFormat.fromFileValue(parseInt(watchPrefs.getString("homedateformat1", null), 0)))
                    .setTZ2SyncMode(M053WatchParameters.TimeSyncMode.fromFileValue(parseInt(watchPrefs.getString("timesync", null), 0)))
                    .setTZ1TimeZone(timeZone1)
                    .setTZ2TimeZone(timeZone2)
                    .setButtonBeepEnable(parseInt(watchPrefs.getString("buttonbeep", null), 0) != 0)
                    .setNightModeEnable(parseInt(watchPrefs.getString("nightmode", null), 0) != 0)
                    .setHourlyChimeEnable(parseInt(watchPrefs.getString("hourlychime", null), 0) != 0)
                    .setTimerValue(timerValue)
                    .setTimerEndAction(M053WatchParameters.TimerEndAction.fromFileValue(parseInt(watchPrefs.getString("timeractionend", null), 0)))
                    .setIntervalTimer1Value(intervalTimer1Value)
                    .setIntervalTimer2Value(intervalTimer2Value)
                    .setIntervalTimerEndAction(M053WatchParameters.TimerEndAction.fromFileValue(parseInt(watchPrefs.getString("intervalactionend", null), 0)))
                    .setIntervalTimerClearWorkout(parseInt(watchPrefs.getString("intervalclear", null), 0) != 0);

            // Alarm keys are numbered from 1 while builder slots start at 0, so slot 0 reads
            // "alarmhr1", "alarmmin1", "alarmsec1", "alarmstat1" and "alarmfreq1".
            for (int i = 0; i < M053WatchParameters.NUM_ALARMS; i++) {
                b.setAlarmTime(i, WatchTime.createInstance(
                        parseInt(watchPrefs.getString("alarmhr" + (i+1), null), 0),
                        parseInt(watchPrefs.getString("alarmmin" + (i+1), null), 0),
                        parseInt(watchPrefs.getString("alarmsec" + (i+1), null), 0)));
                b.setAlarmEnabled(i, parseInt(watchPrefs.getString("alarmstat" + (i+1), null), 0) != 0);
                b.setAlarmFrequency(i, M053WatchParameters.AlarmFrequency.fromFileValue(parseInt(watchPrefs.getString("alarmfreq" + (i+1), null), 0)));
            }

            // The last-sync time is interpreted in the device's current default time zone.
            _watchParameters = b
                    .setTimeLastSynced(CanonicalTime.createInstance(getLastSyncTime(), TimeZone.getDefault()))
                    .build();

        }

        return _watchParameters;
    }

    @Override
    public SynchronizationMetadata getLastSyncMetadata() {
        if (_synchronizationMetadata == null) {
            final WatchInfo watchInfo = getWatchInfo();
            final long lastSyncTime = getLastSyncTime();
            final CanonicalTime syncTime = CanonicalTime.createInstance(lastSyncTime, TimeZone.getDefault());

            _synchronizationMetadata = new SynchronizationMetadata.Builder()
                    .setSyncType(SynchronizationMetadata.SyncType.MANUAL)
                    .setAppVersion("3.0.35")
                    .setStatus("IMPORTED")
                    .setSyncTime(syncTime)
                    .setFirmwareVersion(null)
                    .setBatteryVoltage(0.0)
                    .setDeviceId(watchInfo.getDeviceId())
                    .setLastDateImported(syncTime.getDate())
                    .setTimeStamp(lastSyncTime)
                    .setWatchSyncTime(syncTime)
                    .setWatchTimeZone(TimeZone.getDefault().getID())
                    .build();
        }
        return _synchronizationMetadata;
    }

    @Override
    public boolean isEulaAccepted() {
        final M372DeviceManager deviceManager = new M372DeviceManager(getContext());
        return deviceManager.getDidAcceptEula();
    }

    @Override
    public boolean isRegistrationCompleted() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("user_registered", 0) == 3;
    }

    @Override
    public LegacyInstallationInfo getLegacyInfo() {
        final TimexDatalinkSQLiteHelper dbHelper = new TimexDatalinkSQLiteHelper(getContext());
        final long earliest = dbHelper.getEarliestActivityDate();
        final long latest = dbHelper.getLatestActivityDate();
        return new LegacyInstallationInfo.Builder()
                .setNumberWorkouts(dbHelper.getNumberOfWorkouts())
                .setNumberDailyRecords(dbHelper.getNumberDailyActivityRecords())
                .setEarliestDate(earliest > 0 ? CanonicalDate.createInstance(earliest, TimeZone.getDefault(), Locale.getDefault()) : null)
                .setLatesstDate(latest > 0 ? CanonicalDate.createInstance(latest, TimeZone.getDefault(), Locale.getDefault()) : null)
                .build();
    }

    @Override
    public void upgradeActivityData(ActivityDatabase database, final ActivityDataUpgradeCallback callback) {
        final TimexDatalinkSQLiteHelper dbHelper = new TimexDatalinkSQLiteHelper(getContext());

        final long startTime = dbHelper.getEarliestActivityDate();
        final long endTime = dbHelper.getLatestActivityDate();

        // Zone and locale are captured once so all records of one run use the same conversion even
        // if defaults change meanwhile.
        final TimeZone timeZone = TimeZone.getDefault();
        final Locale locale = Locale.getDefault();

        final List<ActivityDataObject> adoList = new ArrayList<>();

        final List<ActivityData> activityList = dbHelper.getDailyActivity(startTime, endTime);
        // Each daily record becomes a MeasuredDailyActivity whose date and start time both come
        // from the record's timestamp, tagged with the migrated watch's device ID.
        for (ActivityData ad : activityList) {
            adoList.add(new MeasuredDailyActivity.Builder(false)
                    .setActivityDate(CanonicalDate.createInstance(ad.getTimeStamp(), timeZone, locale))
                    .setStartTime(CanonicalTime.createInstance(ad.getTimeStamp(), timeZone ))
                    .setDimension(ActivityDimension.STEPS, ad.getSteps())
                    .setDimension(ActivityDimension.DISTANCE, ad.getDistance())
                    .setDimension(ActivityDimension.ENERGY, ad.getCalories())
                    .setWatchDeviceID(getWatchID().getDeviceId())
                    .build());
        }

        // The null first argument is passed as is alongside the date range; workouts that
        // convertWorkout rejects are skipped, so the list holds all daily records first and then
        // the usable workouts.
        final List<WorkoutData> workoutList = dbHelper.getWorkoutsByDate(null, startTime, endTime);
        for (WorkoutData wd : workoutList) {
            final Workout workout = convertWorkout(wd, timeZone, locale);
            if (workout != null) {
                adoList.add(workout);
            }
        }

        // The writer reports how many objects it wrote or a failure message and code; both are
        // forwarded only when a callback was given, and failures are logged either way.
        final ActivityDataObjectWriter writer = new ActivityDataObjectWriter(database, null);
        writer.start(adoList, new ActivityDataObjectWriter.Callback() {
            @Override
            public void onCompleted(int numObjectsWritten) {
                if (callback != null) {
                    callback.onCompleted(numObjectsWritten);
                }
            }

            @Override
            public void onFailure(String message, int code) {
                Log.e(LOG_TAG, "Error writing translated daily records, msg=" + message);
                if (callback != null) {
                    callback.onFailure(message, code);
                }
            }
        });
    }



    /**
     * The legacy "lastsync" string parsed as a long, or 0 when missing, which getWatchParameters
     * and getLastSyncMetadata then turn into a time.
     */
    private long getLastSyncTime() {
        return StringUtilities.quietlyParseLong(getContext().getSharedPreferences("appprefs", Context.MODE_PRIVATE).getString("lastsync", null), 0);
    }

    private Context getContext() {
        return _context;
    }

    /**
     * Thin wrapper so the many preference reads in getWatchParameters stay short; it passes the
     * value and fallback straight to StringUtilities.quietlyParseInt.
     */
    private int parseInt(@Nullable String value, int dfltValue) {
        return StringUtilities.quietlyParseInt(value, dfltValue);
    }

    /**
     * Returns null for a null record or one without a start time, so upgradeActivityData can drop
     * it; otherwise builds a CHRONO or INTERVAL workout with its totals and one split per recorded
     * lap.
     */
    private Workout convertWorkout(WorkoutData workoutData, TimeZone timeZone, Locale locale) {
        final Workout workout;

        if (workoutData == null || workoutData.getWorkoutStartTime() == null) {
            workout = null;
        } else {
            final Workout.Builder workoutBuilder = new Workout.Builder();
            workoutBuilder
                    .setDeviceId(getWatchID().getDeviceId())
                    .setStartTime(CanonicalTime.createInstance(workoutData.getWorkoutStartTime().longValue(), timeZone))
                    .setTotalTime(workoutData.getWorkoutTotalTimeMS())
                    .setWorkoutType(workoutData.isChrono() ? WorkoutType.CHRONO : WorkoutType.INTERVAL)
                    .setDimension(ActivityDimension.STEPS, workoutData.getTotalSteps())
                    .setDimension(ActivityDimension.DISTANCE, workoutData.getTotalDistance())
                    .setDimension(ActivityDimension.ENERGY, workoutData.getTotalCalories());
            // process splits
            long lastSplitTime = 0;
            // Split times are cumulative, so each lap duration is the difference from the previous
            // split: splits at 60000 and 130000 give durations 60000 and 70000. Split numbers
            // start at 1.
            for (int i = 0; i < workoutData.getNumRecordedLaps(); i++) {
                final long splitTime = workoutData.getSplitTime(i);
                final Split.Builder splitBuilder = new Split.Builder();
                splitBuilder
                        .setSplitNumber(i + 1)
                        .setSplitTime(splitTime)
                        .setLapDuration(splitTime - lastSplitTime)
                        .setWorkoutId(workoutBuilder.getGlobalId())
                        .setDimension(ActivityDimension.STEPS, workoutData.getLapSteps(i))
                        .setDimension(ActivityDimension.DISTANCE, workoutData.getLapDistance(i));
                workoutBuilder.addSplit( splitBuilder.build() );
                lastSplitTime = splitTime;
            }
            workout = workoutBuilder.build();
        }
        return workout;
    }
}
