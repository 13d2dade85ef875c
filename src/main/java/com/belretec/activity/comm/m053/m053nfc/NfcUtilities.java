/*
 * Keeps the state of one NFC sync session in static fields, turns the bytes read from the watch
 * into activity database objects, and serves the bytes to write back. Callers first register the
 * file set, watch ID, sync setting and UI callbacks through the setters. readToSyncFileSet then
 * joins five data chunks, parses them as the full file and passes the image to storeFileResult,
 * which adds it to the file set, caches the set and calls saveToDb. saveToDb converts the parsed
 * file into a watch record, optional profile and goals, daily activity, workouts and sync
 * metadata, and hands them to a database updater and the background processing service.
 * GetRawDataToWrite returns a copy of the write buffer, overlaid with the app's settings and
 * appointments whenever the buffer already exists. Every caller shares this one set of fields, so
 * the setters and the read must refer to the same session.
 */
package com.belretec.activity.comm.m053.m053nfc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.belretec.activity.background.BackgroundProcessingService;
import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.DailyActivityFile;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.SyncFileSetCacheManager;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.config.M053ModelProvider;
import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.comm.m053.files.M053AppointmentsFile;
import com.belretec.activity.comm.m053.files.M053DailyActivityFile;
import com.belretec.activity.comm.m053.files.M053Files;
import com.belretec.activity.comm.m053.files.M053FullFile;
import com.belretec.activity.comm.m053.files.M053IntervalTimerFile;
import com.belretec.activity.comm.m053.files.M053SettingsFile;
import com.belretec.activity.comm.m053.files.M053SyncFileSet;
import com.belretec.activity.comm.m053.files.M053WorkoutFile;
import com.belretec.activity.comm.m053.files.legacy.CachedCalendarEventData;
import com.belretec.activity.comm.m053.m053nfc.activity.NfcDoneHandler;
import com.belretec.activity.comm.m053.m053nfc.activity.NfcErrorHandler;
import com.belretec.activity.comm.m053.m053nfc.activity.NfcSettingsSavedHandler;
import com.belretec.activity.comm.m053.m053nfc.activity.ProgressNotify;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.operations.ActivityDatabaseUpdater;
import com.belretec.activity.operations.WorkoutHelper;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Interface between the processes that sync to the M053 app/watch via NFC
 */
public class NfcUtilities {

    /**
     * Fifteen minutes, or 900,000 ms. determineWatchTimeZone uses it both as the smallest
     * watch/phone clock gap that counts as a time zone change and as the step the detected offset
     * is rounded to.
     */
    private static final long QUARTER_HOUR_MS = 15 * 60 * 1000L;
    /**
     * Reset to the device's default zone and locale at the start of every saveToDb call. The
     * workout builders read them, so they only see current values when called from saveToDb.
     */
    private static TimeZone _displayTimeZone;
    private static Locale _locale;

    private static M053Tag currentTag;
    /**
     * Starts at STANDBY, and only SetCurrentSyncStatus changes it.
     */
    private static NFCSyncStatus currentSyncStatus = NFCSyncStatus.STANDBY;
    /**
     * Starts as PROMPT. Only two values change behaviour here: KEEP_APP makes GetRawDataToWrite
     * overlay the app's settings, and KEEP_WATCH makes saveToDb store the watch's settings through
     * saveKeepWatchSettings.
     */
    private static NFCSyncSetting currentSyncSetting = NFCSyncSetting.PROMPT;
    private static int currentSyncProgress = 0;
    private static boolean dialogShownStatus;
    private static ProgressNotify progressCallback;
    private static NfcErrorHandler errorHandler;
    private static NfcDoneHandler doneHandler;
    private static NfcSettingsSavedHandler settingsSavedHandler;
    private static WatchID watchID;
    private static boolean isOnboarding = false;
    private static boolean successfullyOnboarded = false;
    private static boolean isNfc = false;

    //----------------------------------------------
    //If app synchronizes with NFC activity
    //----------------------------------------------
    public static boolean GetIsNFC()
    {
        return isNfc;
    }

    public static void SetIsNfc(boolean ind)
    {
        isNfc = ind;
    }

    public static void SetIsOnboarding(boolean bol)
    {
        isOnboarding = bol;
    }

    public static boolean GetIsOnboarding()
    {
        return isOnboarding;
    }

    public static void SetOnboardingResult(boolean bol)
    {
        successfullyOnboarded = bol;
    }

    public static boolean GetOnboardingResult()
    {
        return successfullyOnboarded;
    }

    /**
     * Phase of the NFC exchange. This class only stores it through the setter and never moves it
     * between values on its own.
     */
    public enum NFCSyncStatus
    {
        STANDBY,
        READING,
        WRITING
    }

    /**
     * Sync choice with a fixed integer code per constant, so it can be kept as an int and restored
     * with fromInt. The codes 0 to 3 follow declaration order.
     */
    public enum NFCSyncSetting
    {
        PROMPT(0),
        KEEP_WATCH(1),
        KEEP_APP(2),
        READ(3);

        private final int _intVal;

        NFCSyncSetting(int intVal)
        {
            _intVal = intVal;
        }

        public int getIntValue()
        {
            return _intVal;
        }

        /**
         * Linear scan over the four constants. A code that matches none, such as 7 or -1, yields
         * READ rather than the PROMPT default used for the current setting.
         */
        public static NFCSyncSetting fromInt(int intVal)
        {
            for (NFCSyncSetting type : NFCSyncSetting.values()) {
                if (intVal == type.getIntValue()) {
                    return type;
                }
            }

            return READ;
        }

    }

    /**
     * Separate from fullFile: readToSyncFileSet parses into fullFile and never touches this field,
     * which changes only through SetCurrentSyncM053FullFile.
     */
    private static M053FullFile m053FullFile;
    private static final String LOG_TAG = "NFC";
    /**
     * The settings region of the write buffer starts at this offset and runs up to
     * APPOINTMENT_DATA_INDEX, where the appointments region begins. That one constant therefore
     * marks both the end of one region and the start of the other.
     */
    private static final int SETTINGS_DATA_INDEX = 0;
    private static final int APPOINTMENT_DATA_INDEX = 0x39;
    /**
     * readToSyncFileSet rebuilds both buffers with the same bytes. The write buffer is the one
     * GetRawDataToWrite overlays and copies out.
     */
    private static byte[] m053RawDataRead;
    private static byte[] m053RawDataWrite;
    private static M053SyncFileSet m053SyncFileSet;

    /**
     * Must be set through SetCurrentSyncFileSet before readToSyncFileSet runs, and before
     * GetRawDataToWrite once the write buffer exists. Those paths dereference it without a null
     * check.
     */
    private static M053SyncFileSet syncFileSet;
    /**
     * The WatchInfo that saveToDb builds or reuses. Its model number selects the provider whose
     * sync setting decides whether the profile and goals are taken from the watch.
     */
    private static WatchID info;
    /**
     * Full file parsed by the last readToSyncFileSet call. saveToDb and saveKeepWatchSettings read
     * the activity, workout, interval and settings sections from it.
     */
    private static M053FullFile fullFile;
    /**
     * Every item this class queues to BackgroundProcessingService carries this key set to false.
     */
    private static final String ARG_DISPLAY_NOTIFICATION = "com.belretec.activity.background.BackgroundProcessingService.ARG_DISPLAY_NOTIFICATION";

    /**
     * Returns a copy of the write buffer. The first call with no buffer yields an all-zero
     * full-size page with nothing overlaid. Later calls write the overlays into the stored buffer
     * itself, so they persist between calls.
     */
    public static byte[] GetRawDataToWrite() {
        if (m053RawDataWrite == null) {
            m053RawDataWrite = new byte[M053FullFile.M053_FULL_FILE_SIZE]; //Initialize to full buffer so you have a full size blank page: 0x04A7=1191
        }
        else { //In this case, if there is already a buffer, overlay the app's settings and appointments
            // Settings passed in as an argument file take precedence. The cached copy is used only
            // when the set holds no settings file with ARGUMENT_FILE status.
            M053SettingsFile sett = getSettingsFile(SyncFileSet.FileReadStatus.ARGUMENT_FILE);
            if (sett == null) {
                sett = getSettingsFile(SyncFileSet.FileReadStatus.READ_FROM_CACHE);
            }

            if (sett != null) {
                //Copy the settings data on top of the buffer when the user chose to keep the app settings
                if (NFCSyncSetting.KEEP_APP == currentSyncSetting) {
                    byte[] settData = sett.getData();
                    // Copies the first APPOINTMENT_DATA_INDEX bytes of the settings file to the
                    // same positions in the buffer, filling the settings region exactly up to
                    // where appointments start.
                    System.arraycopy(settData, SETTINGS_DATA_INDEX, m053RawDataWrite, SETTINGS_DATA_INDEX, APPOINTMENT_DATA_INDEX);
                }
            }
            // Unlike settings, appointments are overlaid under every sync setting, but only when
            // the set holds an appointments file with ARGUMENT_FILE status.
            M053AppointmentsFile appt = getAppointmentFile();
            if (appt != null) {
                // Copy the appointments data on top of the buffer
                byte[] appData = getAppointmentFile().getData();
                System.arraycopy(appData, 0, m053RawDataWrite, APPOINTMENT_DATA_INDEX, CachedCalendarEventData.M053_APPT_DATA_SIZE);
            }
        }

        // The copy keeps callers from changing the stored buffer through the returned array.
        byte[] temp = new byte[m053RawDataWrite.length]; //prep a buffer

        System.arraycopy(m053RawDataWrite, 0, temp, 0, temp.length); //return a copy of the write buffer

        return temp;
    }


    public static void SetCurrentTag(M053Tag tag) {
        currentTag = tag;
    }

    public static M053Tag GetCurrentTag() {
        return currentTag;
    }

    public static void SetCurrentSyncStatus(NFCSyncStatus status) {
        currentSyncStatus = status;
    }

    public static NFCSyncStatus GetCurrentSyncStatus() {
        return currentSyncStatus;
    }

    public static void SetCurrentSyncSetting(NFCSyncSetting setting) {
        currentSyncSetting = setting;
    }

    public static NFCSyncSetting GetCurrentSyncSetting() {
        return currentSyncSetting;
    }

    public static void SetProgressCallback(ProgressNotify callback) { progressCallback = callback; }

    public static void SetNfcErrorHandler(NfcErrorHandler callback) { errorHandler = callback; }

    public static void SetNfcDoneHandler(NfcDoneHandler callback) { doneHandler = callback; }

    public static void SetNfcSettingsSavedHandler(NfcSettingsSavedHandler callback) {
        settingsSavedHandler = callback;
    }

    /**
     * Each Handle method forwards to its registered callback and does nothing when none has been
     * set.
     */
    public static void HandleGenericNfcError() {
        if (errorHandler != null) {
            errorHandler.onError();
        }
    }

    public static void HandleNfcDone() {
        if (doneHandler != null) {
            doneHandler.onFinished();
        }
    }

    public static void HandleNfcSettingsSaved() {
        if (settingsSavedHandler != null) {
            settingsSavedHandler.onSaved();
        }
    }

    public static void SetSyncSettingDialogShownStatus(boolean status) {
        dialogShownStatus = status;
    }

    public static boolean GetSyncSettingDialogShownStatus() {
        return dialogShownStatus;
    }

    /**
     * The value is stored before the callback runs, so a callback that reads
     * GetCurrentSyncProgress sees the new value.
     */
    public static void SetCurrentSyncProgress(int progress) {
        currentSyncProgress = progress;

        if (progressCallback != null) {
            progressCallback.onProgressChanged(currentSyncProgress);
        }
    }

    public static int GetCurrentSyncProgress() {
        return currentSyncProgress;
    }

    public static void SetCurrentSyncFileSet(M053SyncFileSet fileSet)
    {
        syncFileSet = fileSet;
    }

    public static void SetCurrentSyncM053FullFile(M053FullFile file) {
        m053FullFile = file;
    }

    public static M053FullFile GetCurrentSyncM053FullFile() {
        return m053FullFile;
    }

    public static void SetCurrentWatchID (WatchID id) {
        watchID = id;
    }

    public static WatchID GetCurrentWatchID() {
        return watchID;
    }

    /**
     * Preconditions: syncFileSet and watchID must already be set, because storeFileResult adds the
     * file to the set and reads the device ID. The five chunks are joined in argument order, and
     * none may be null.
     */
    public static void readToSyncFileSet(
            android.content.Context context,
            byte[] data1,
            byte[] data2,
            byte[] data3,
            byte[] data4,
            byte[] data5) {
        //Store the data sent over NFC in a buffer
        m053RawDataRead = new byte[data1.length+data2.length+data3.length+data4.length+data5.length];
        // Each chunk starts where the previous ones end. With lengths 16, 16, 16, 16 and 8, the
        // offsets are 0, 16, 32, 48 and 64, giving a 72-byte buffer.
        System.arraycopy(data1, 0, m053RawDataRead, 0,                                                      data1.length);
        System.arraycopy(data2, 0, m053RawDataRead, data1.length,                                           data2.length);
        System.arraycopy(data3, 0, m053RawDataRead, data1.length+data2.length,                              data3.length);
        System.arraycopy(data4, 0, m053RawDataRead, data1.length+data2.length+data3.length,                 data4.length);
        System.arraycopy(data5, 0, m053RawDataRead, data1.length+data2.length+data3.length+data4.length,    data5.length);

        // The write buffer is replaced by a same-size copy of the read bytes. Any earlier blank
        // page is discarded, and later GetRawDataToWrite calls take the overlay branch.
        m053RawDataWrite = new byte[m053RawDataRead.length];
        System.arraycopy(data1, 0, m053RawDataWrite, 0,                                                      data1.length);
        System.arraycopy(data2, 0, m053RawDataWrite, data1.length,                                           data2.length);
        System.arraycopy(data3, 0, m053RawDataWrite, data1.length+data2.length,                              data3.length);
        System.arraycopy(data4, 0, m053RawDataWrite, data1.length+data2.length+data3.length,                 data4.length);
        System.arraycopy(data5, 0, m053RawDataWrite, data1.length+data2.length+data3.length+data4.length,    data5.length);

        // The file name is the key storeFileResult uses to look up the class that stores this
        // image.
        FileImage fullFileImage = new FileImage.Builder()
                .setData(m053RawDataRead)
                .setFileName("FullFile.bin")
                .build();

        //Parse the full file from watch
        fullFile = new M053FullFile();
        // The parse goes into the static fullFile, which saveToDb reads later in this same call
        // chain.
        fullFile.setData(fullFileImage.getData());

        System.arraycopy(m053RawDataWrite, 0, m053RawDataRead, 0,   m053RawDataRead.length);

        // The image is not persistable, so without an error code it is recorded as
        // READ_FROM_WATCH_VOLATILE.
        storeFileResult(fullFileImage, false, context);
    }

    /**
     * Wraps a file image in its matching sync-file class and records it in syncFileSet with a
     * status. It then stamps fresh result metadata, caches the set and writes its contents to the
     * database. Any failure inside, including one from saveToDb, surfaces as
     * IllegalArgumentException.
     */
    private static void storeFileResult(FileImage readResult, boolean persistable, Context context) {
        Log.i(LOG_TAG, "StoreFileResult: " + readResult.getFileName() + " Len=" + readResult.getDataLength() + " ErrorCode=" + readResult.getErrorCode() + " ErrorMsg=" + readResult.getErrorMessage());
        //Determine the class used to store the returned file
        Class<?> fileClass = M053Files.getFileClass(readResult.getFileName());
        if (fileClass == null)
        {
            // if got here, the file returned was not expected so no class was available to store the result.
            throw new IllegalArgumentException("Class not available for file " + readResult.getFileName());
        }

        try {
            WatchSynchronizationFile file = (WatchSynchronizationFile) fileClass.newInstance();  //Must have no-arg constructor!!!
            file.setFileName(readResult.getFileName());
            if (readResult.getData() != null)
                file.setData(readResult.getData());
            // The image's error code and message are copied onto the file even when the code is
            // zero.
            file.setReadError(readResult.getErrorCode(), readResult.getErrorMessage());
            SyncFileSet.FileReadStatus fileStatus;
            // An error code overrides persistability: any non-zero code gives ERROR status,
            // whatever data came back.
            if (readResult.getErrorCode() != 0)
                fileStatus = SyncFileSet.FileReadStatus.ERROR;            //Assume that any returned data is totally invalid if any error occurred.
            else if (persistable)
                fileStatus = SyncFileSet.FileReadStatus.READ_FROM_WATCH_PERSISTABLE;
            else
                fileStatus = SyncFileSet.FileReadStatus.READ_FROM_WATCH_VOLATILE;
            syncFileSet.addFile(readResult.getFileName(), file, fileStatus);

            // Sync time and watch sync time get the same instant. determineWatchTimeZone therefore
            // sees no gap for metadata built here and falls back to the phone's zone.
            CanonicalTime time = CanonicalTime.createFromNow();
            // Connecting and communicating times are fixed values of 0 and 2000 ms.
            syncFileSet.setResultMetadata(new SynchronizationMetadata.Builder()
                    .setDeviceId(watchID.getDeviceId())
                    .setSyncState(SynchronizationMetadata.SyncState.PROCESSED)
                    .setElapsedTimeConnecting(0L)
                    .setElapsedTimeCommunicating(2000L)
                    .setSyncTime(time)
                    .setWatchSyncTime(time)
                    .setTimeStamp(time.getTime())
                    .build());

            try {
                SyncFileSetCacheManager _cacheManager = SyncFileSetCacheManager.getInstance(context);
                if (syncFileSet != null) {
                    // If saving to the cache throws IOException, the error is only logged and
                    // saveToDb still runs.
                    _cacheManager.saveSyncFileSet(syncFileSet);
                }
            } catch(IOException ex) {
                Log.e(LOG_TAG, "IO Error while loading fileset from cache: " + ex.getMessage());
            }
            if (syncFileSet != null)
                saveToDb(syncFileSet, context);
            Log.i(LOG_TAG, "File status: " + fileStatus);
        } catch (Exception ex) {
            // The original exception is kept as the cause, and the message names both the file and
            // the class chosen for it.
            throw new IllegalArgumentException("Unable to store sync file for " + readResult.getFileName() + " class=" + fileClass.getName(), ex);
        }
    }

    /**
     * Converts the sync file set and the parsed full file into database objects in one list. It
     * then starts a database update with that list and queues per-day activity and the whole set
     * for background processing. The watch record and earliest allowed date are worked out first,
     * because that date filters the daily records and workouts below.
     */
    private static void saveToDb(M053SyncFileSet syncFileSet, Context appContext)
    {
        _displayTimeZone = TimeZone.getDefault();
        _locale = Locale.getDefault();
        TimeZone watchTimeZone = determineWatchTimeZone(syncFileSet.getResultMetadata() );
        TimeZone reifyTZ = _displayTimeZone;
        List<ActivityDataObject> adoList = new ArrayList<>();
        // Default import window: with the resource set to 30, records dated more than 30 days
        // before today are skipped, unless previous metadata replaces this date below.
        CanonicalDate earliestAllowedDate = CanonicalDate.fromToday().offsetDays(
                -1 * appContext.getResources().getInteger(R.integer.m053_max_days_before_today_to_import) );

        CanonicalTime time;

        /* Build the WatchInfo */
        if (!(syncFileSet.getWatchID() instanceof WatchInfo ))
        {
            // Runs when the set's watch ID is not yet a WatchInfo, so a watch record has to be
            // built. The model provider is looked up only when a model number exists.
            WatchModelProvider modelProvider = null;
            if (syncFileSet.getWatchID().getModelNumber() != null)
                 modelProvider = FeatureManager.getInstance().getModelProvider(syncFileSet.getWatchID().getModelNumber());

            // For the same device as last time, import resumes from the earliest sync date stored
            // then. For a different device, it starts the day after the last date that device
            // imported, or keeps the default when there is none.
            if (syncFileSet.getPreviousMetadata() != null)  //If this device has synchronized before, then previous metadata will be not null
            {
                if (syncFileSet.getPreviousMetadata().getDeviceId().equals(syncFileSet.getWatchID().getDeviceId()))
                {
                    earliestAllowedDate = syncFileSet.getPreviousMetadata().getEarliestSyncDate();
                }
                else
                {
                    CanonicalDate previousLastDate = syncFileSet.getPreviousMetadata().getLastDateImported();
                    if (previousLastDate != null)
                        earliestAllowedDate = previousLastDate.getNext();
                }
            }

            // The watch name doubles as the nickname and the pairing time is now. The model name
            // stays null when no provider was found.
            info = new WatchInfo.Builder(syncFileSet.getWatchID())
                    .setActive(true)
                    .setNickName(syncFileSet.getWatchID().getWatchName())
                    .setEarliestSyncDate(earliestAllowedDate)
                    .setModelName((modelProvider != null)  ?  modelProvider.getModelName()  :  null)
                    .setTimeFirstPaired(CanonicalTime.createFromNow())
                    .build();
            adoList.add(info);
        } else
        {
            // FIXIT:  don't orphan the adoList elements that have previousInstances linked (e.g. measuredDailyActivity)
            info = syncFileSet.getWatchID();
            // Already a WatchInfo, so it is stored again as is, without any of the fields set in
            // the branch above.
            adoList.add(info);
        }

        // lastDateImported and dailyRecordsFound reflect daily activity records only, while
        // firstDateImported also takes workout dates into account.
        CanonicalDate lastDateImported = null;
        CanonicalDate firstDateImported = null;
        int dailyRecordsFound = 0;
        if( fullFile != null )
        {
            //Activity File
            M053DailyActivityFile dailyFile = fullFile.getActivityFile();

            /* When keeping watch settings, grab the user profile from the watch settings data. */
            if ((info != null) &&
                    (info.getModelNumber() != null)) {
                // The profile and goals are read from the watch only when its model maps to an
                // M053ModelProvider whose own sync setting is KEEP_WATCH_SETTINGS. This check is
                // separate from currentSyncSetting.
                WatchModelProvider provider = FeatureManager.getInstance().getModelProvider(info.getModelNumber());

                if ((provider != null) &&
                        (provider instanceof M053ModelProvider)) {
                    M053ModelProvider m053Provider = (M053ModelProvider) provider;

                    // Keep watch settings
                    if (m053Provider.getSyncSetting() == WatchModelProvider.KEEP_WATCH_SETTINGS) {
                        M053SettingsFile settingFile = fullFile.getSettingsFile();
                        Log.i(LOG_TAG, " settingFile process write to db =" + settingFile.toString());
                        // Keeps only the low eight bits of the scaled height. A scaled value of
                        // 300 becomes 300 & 0xff = 44, so the stored height is 44 times
                        // HEIGHT_SCALE_FACTOR.
                        int raw = (int)Math.round(settingFile.getHeight() / M053SettingsFile.HEIGHT_SCALE_FACTOR);
                        int mask = raw & 0xff;
                        double  height  = mask * M053SettingsFile.HEIGHT_SCALE_FACTOR;
                        // The watch gives an age, not a birth date, so the birthday is January 1
                        // of the current year minus that age. An age of 30 yields January 1 thirty
                        // years back.
                        CanonicalDate today = CanonicalDate.fromToday();
                        // Starting from the default profile keeps every field not taken from the
                        // watch at its default value.
                        UserActivityProfile defaultProfile = UserActivityProfile.createDefaultInstance();

                        // add the user profile to objects to be written
                        adoList.add(new UserActivityProfile.Builder(defaultProfile)
                                .setTimeLastUpdated(CanonicalTime.createFromNow())
                                .setGender((settingFile.getGender() == M053SettingsFile.GENDER_FEMALE) ? UserActivityProfile.Gender.FEMALE : UserActivityProfile.Gender.MALE)
                                .setHeight(height)
                                .setBirthday(CanonicalDate.fromYearMonthDay(today.getYear() - settingFile.getAge(), 1, 1))
                                .setWeight(settingFile.getWeight())
                                .setUnitsSystem((settingFile.getUnits() == M053SettingsFile.UNITS_METRIC) ? UnitsSystem.METRIC : UnitsSystem.IMPERIAL)
                                .build()
                        );

                        // set user's activity goals
                        adoList.add(new ActivityGoals.Builder()
                                .setTimeUpdated( CanonicalTime.createFromNow() )
                                .setPeriod(SummaryPeriod.DAY)
                                .setDimension(ActivityDimension.DISTANCE, settingFile.getDistanceGoal())
                                .setDimension(ActivityDimension.STEPS, settingFile.getStepsGoal())
                                .setDimension(ActivityDimension.ENERGY, settingFile.getCaloriesGoal())
                                .build()
                        );
                    }  /* end migrate user profile to activity database  */



                }  /* end if watch supports full configuration */
            }  /* end if m053 provider was built */

            //Workout Data
            M053WorkoutFile workoutFile = fullFile.getWorkoutFile();
            Log.i(LOG_TAG, " ================ WorkoutFile: Len=" + workoutFile.getExpectedLength() + "  Num chrono workouts=" + workoutFile.getNumberWorkouts() + "  type=" + workoutFile.getWorkoutType());
            // Chrono workouts are decoded first and interval workouts are appended. The combined
            // list feeds each day's workout time and also supplies the workouts stored below.
            List<Workout> workouts = buildChronoWorkouts(workoutFile, _displayTimeZone, syncFileSet.getWatchID());
            Log.i(LOG_TAG, " Number chrono workouts found="+workouts.size());
            // build any interval workouts
            List<Workout> intervals = buildIntervalWorkouts(fullFile.getIntervalFile(), _displayTimeZone, syncFileSet.getWatchID());
            Log.i(LOG_TAG, " Number interval workouts found="+intervals.size());
            workouts.addAll(intervals);

            //Activities
            CanonicalDate date = null;
            //Loop through the daily activity records
            for (DailyActivityFile.ActivityRecord rec : dailyFile.getPeriodRecords(reifyTZ, _locale))
            {
                // Each record's date is taken in the display zone. Records dated before
                // earliestAllowedDate are skipped, and they are neither counted nor queued.
                date = CanonicalDate.createInstance(rec.getTime(), _displayTimeZone, _locale);
                // The day runs from its midnight to the next day's midnight. sumWorkoutTime adds
                // up workout time from the whole workout list within that window.
                CanonicalTime dayStartTime = CanonicalTime.createInstance(date, 0, 0, 0, _displayTimeZone, _locale);
                CanonicalTime dayEndTime = CanonicalTime.createInstance(date.getNext(), 0, 0, 0, _displayTimeZone, _locale);

                // If the importer has specified an earliest acceptable date, and the date from the record is before it, discard the record
                if(earliestAllowedDate != null && earliestAllowedDate.compareTo(date) > 0) {
                    //FIXME : could possibly make it independent of earliest date but instead we check if the record already exists or not
                    continue;
                }

                // The synchronization ID and device ID come from the result metadata set in
                // storeFileResult, which ties each day to this sync.
                MeasuredDailyActivity dailyActivity = new MeasuredDailyActivity.Builder()
                        .setSynchronizationId(syncFileSet.getResultMetadata().getGlobalId())
                        .setActivityDate(date)
                        .setWatchDeviceID(syncFileSet.getResultMetadata().getDeviceId())
                        .setDimension(ActivityDimension.STEPS, rec.getSteps())
                        .setDimension(ActivityDimension.DISTANCE, rec.getDistance())
                        .setDimension(ActivityDimension.ENERGY, rec.getEnergy())
                        .setDimension(ActivityDimension.WORKOUT_TIME, WorkoutHelper.sumWorkoutTime(dayStartTime, dayEndTime, workouts))
                        .build();

                //Write local database records for each day's activity (steps, dist, cal) on this date
                adoList.add(dailyActivity);

                // Each kept day is queued on its own, with notifications turned off.
                Bundle args = new Bundle();
                args.putBoolean(ARG_DISPLAY_NOTIFICATION, false);

                BackgroundProcessingService.enqueueItemToProcess(
                        appContext,
                        "DAILY_ACTIVITY",
                        dailyActivity,
                        args);

                ++dailyRecordsFound;
                // The date of the final imported record in iteration order, not necessarily the
                // latest. It stays null when no record is imported.
                lastDateImported = date;

                // firstDateImported keeps the minimum date, so record order does not matter for
                // it.
                if (firstDateImported == null || firstDateImported.compareTo(date) > 0) {
                    firstDateImported = date;
                }
            } //end activity file processing

            //Processing workouts


            for (Workout w : workouts) {
                // Workouts use the same cutoff as daily records, and a date equal to the cutoff is
                // kept. They can lower firstDateImported but do not change lastDateImported or the
                // stored object count.
                date = w.getStartTime().getDate();
                if (earliestAllowedDate == null || earliestAllowedDate.compareTo(date) <= 0) {
                    adoList.add(w);

                    if (firstDateImported == null || firstDateImported.compareTo(date) > 0) {
                        firstDateImported = date;
                    }
                }
            }

        } else {
            // Without a parsed full file, only the watch record and the sync metadata below are
            // written.
            Log.e(LOG_TAG, "M053 full file not in file set.");
        }

        // For metadata built by storeFileResult, this is the same instant as the sync time.
        time = syncFileSet.getResultMetadata().getWatchSyncTime();
        if(!reifyTZ.equals(_displayTimeZone)) {
            // user traveled, update the timezone reflected in timestamps
            time = CanonicalTime.createInstance(time.getTime(), _displayTimeZone);
        }

        // objectsStored counts daily activity records only. The elapsed syncing time runs from the
        // metadata timestamp set in storeFileResult to now.
        adoList.add(new SynchronizationMetadata.Builder(syncFileSet.getResultMetadata())
                .setHostIdAndAppVersion(appContext)
                .setFirstDateImported(firstDateImported)
                .setLastDateImported(lastDateImported)
                .setObjectsStored(dailyRecordsFound)
                .setSyncState(SynchronizationMetadata.SyncState.PROCESSED)
                .setWatchSyncTime(time)
                .setWatchTimeZone(watchTimeZone.getID())
                .setStatus("OK")
                .setElapsedTimeSyncing( System.currentTimeMillis() - syncFileSet.getResultMetadata().getTimeStamp() )
                .build() );

        if (appContext != null) {
            // The updater is created from the M053 provider's BLE sync provider. It is given
            // whatever getDatabase returns, which may be null.
            WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider("M053");
            ActivityDatabaseUpdater updater = modelProvider.getSyncProvider(CommModality.BLE).createDatabaseUpdater(appContext, getDatabase());
            // Completion is only logged, and the callback's results are not used.
            updater.startUpdating(adoList, new ActivityDatabaseUpdater.UpdatingCompleteCallback() {
                @Override
                public void onUpdatingCompeted(SynchronizationMetadata results) {
                    Timber.i("database update complete");
                }

                @Override
                public void onUpdatingFailed(String errMsg) {

                }
            });

            // if the user chose to keep watch settings, read and store them
            if (NFCSyncSetting.KEEP_WATCH == currentSyncSetting) {
                // Driven by currentSyncSetting, separately from the provider setting checked
                // above; both paths can add a profile and goals.
                saveKeepWatchSettings(appContext);
            }
            Bundle args = new Bundle();
            args.putBoolean(ARG_DISPLAY_NOTIFICATION, false);
            // The whole file set is queued after the database update has been started.
            BackgroundProcessingService.enqueueItemToProcess(
                    appContext, "SYNC_FILE_SET", syncFileSet, args);
        }
    }

    /**
     * Decodes the workout file as a flat sequence in which each WORKOUT record is followed by zero
     * or more SPLIT records, and the sequence must end with EOF. A null record after a reported
     * type, or any other ending, throws IllegalStateException.
     */
    private static List<Workout> buildChronoWorkouts(M053WorkoutFile workoutFile, TimeZone reifyTimeZone, WatchID watchId) {

        Log.i(LOG_TAG, "decoding workout file, numWorkouts=" + workoutFile.getNumberWorkouts());
        List<Workout> results = new ArrayList<>();
        Split.Builder splitBuilder;

        // Rewinding first lets the same file be decoded again from its start.
        workoutFile.resetRecordPointer();
        while (M053WorkoutFile.RecordType.WORKOUT.equals(workoutFile.getNextRecordType())) {
            M053WorkoutFile.WorkoutRecord workoutRecord = workoutFile.readNextWorkout();
            if (workoutRecord == null) {
                throw new IllegalStateException("Workout file returned null record when reported workout next");
            }
            Workout.Builder workoutBuilder = new Workout.Builder();
            workoutBuilder.setStartTime(workoutRecord.getDateTime().toCanonicalTime(reifyTimeZone, _locale))
                    .setDeviceId(watchId.getDeviceId())
                    .setTotalTime(workoutRecord.getTotalTime())
                    .setWorkoutType(WorkoutType.CHRONO)
                    .setDimension(ActivityDimension.STEPS, workoutRecord.getTotalSteps())
                    .setDimension(ActivityDimension.DISTANCE, workoutRecord.getTotalDistance())
                    .setDimension(ActivityDimension.ENERGY, workoutRecord.getTotalCalories());

            // Split counters and running totals restart for each workout.
            int splitCount = 0;
            long lastSplitTime=0, splitTime=0;
            double splitSteps=0, splitDistance=0, accumSteps=0, accumDistance=0;

            while (M053WorkoutFile.RecordType.SPLIT.equals(workoutFile.getNextRecordType())) {
                M053WorkoutFile.SplitRecord splitRecord = workoutFile.readNextSplit();
                if (splitRecord == null) {
                    throw new IllegalStateException("Workout file return null record when report split next");
                }

                splitTime = splitRecord.getSplitTime();
                splitSteps = splitRecord.getSteps();
                splitDistance = splitRecord.getDistance();

                splitBuilder = new Split.Builder();

                // Split numbers start at 1, and each lap is the gap from the previous split. Split
                // times 300 and 620 give laps of 300 and 320, with the first counted from 0.
                splitBuilder.setSplitNumber(splitCount+1)
                        .setSplitTime(splitTime)
                        .setLapDuration(splitTime-lastSplitTime)
                        .setWorkoutId(workoutBuilder.getGlobalId())
                        .setDimension(ActivityDimension.STEPS, splitSteps)
                        .setDimension(ActivityDimension.DISTANCE, splitDistance);

                workoutBuilder.addSplit(splitBuilder.build());

                ++splitCount;
                lastSplitTime = splitTime;
                accumSteps += splitSteps;
                accumDistance += splitDistance;
            }

            results.add(workoutBuilder.build());
            Log.i(LOG_TAG, "Workout: " + results.get(results.size()-1));
        }

        // Anything other than EOF here means a record of another type interrupted the workout
        // sequence.
        if (!M053WorkoutFile.RecordType.EOF.equals(workoutFile.getNextRecordType())) {
            Log.e(LOG_TAG, "workout file decode did not end on EOF, type=" + workoutFile.getNextRecordType());
            throw new IllegalStateException("Workout out file EOF error");
        }

        return results;
    }

    /**
     * Builds one INTERVAL workout per record in the interval file, with repetition settings and
     * totals but no splits.
     */
    private static List<Workout> buildIntervalWorkouts(M053IntervalTimerFile intervalFile, TimeZone reifyTimeZone, WatchID watchId) {

        List<Workout> results = new ArrayList<>();
        Workout.Builder workoutBuilder;

        for (M053IntervalTimerFile.WorkoutRecord fileRec : intervalFile.getWorkoutRecords()) {
            workoutBuilder = new Workout.Builder();
            workoutBuilder.setStartTime(fileRec.getDateTime().toCanonicalTime(reifyTimeZone, _locale))
                    .setDeviceId(watchId.getDeviceId())
                    .setTotalTime(fileRec.getTotalTime())
                    .setWorkoutType(WorkoutType.INTERVAL)
                    .setNumberRepetitions(fileRec.getNumberRepetitions())
                    .setTotalRepsOver99(fileRec.isTotalRepsOver99())
                    .setRepeatAtEnd(fileRec.isRepeatAtEnd())
                    .setDimension(ActivityDimension.STEPS, fileRec.getTotalSteps())
                    .setDimension(ActivityDimension.DISTANCE, fileRec.getTotalDistance())
                    .setDimension(ActivityDimension.ENERGY, fileRec.getTotalCalories());

            results.add(workoutBuilder.build());
        }

        return results;
    }

    /**
     * Guesses the watch's zone from the gap between the watch and phone clocks in the metadata. A
     * gap under 15 minutes, or no watch time, returns the phone time's zone. Otherwise the gap
     * plus the phone zone offset is rounded to the nearest quarter hour and turned into a fixed
     * GMT offset zone.
     */
    private static TimeZone determineWatchTimeZone(SynchronizationMetadata metadata) {
        // verify watch is within legal bounds of mobile device

        CanonicalTime watchTime = metadata.getWatchSyncTime();
        CanonicalTime mobileTime = metadata.getSyncTime();
        TimeZone watchTimeZone;

        // NOTE: typical/perfect difference times will generally be 100ms,
        //       so checking for a difference of a full quarter hour should
        //       provide enough granularity in these checks.
        if(watchTime != null &&
                Math.abs(watchTime.getTime() - mobileTime.getTime()) >= QUARTER_HOUR_MS) {
            // times don't roughly match, assume the user traveled between timezones
            boolean isWestOfMobile;
            // Adding the phone's zone offset makes the result an offset from GMT rather than from
            // the phone's zone.
            long differenceMs = watchTime.getTime() - mobileTime.getTime();
            differenceMs += mobileTime.getZoneOffset();

            // A negative result means the watch is behind, and the zone's sign is taken from that.
            if(differenceMs < 0) {
                isWestOfMobile = true;
            } else {
                isWestOfMobile = false;
            }

            // ensure calculations are run with a positive number
            differenceMs = Math.abs(differenceMs);

            // get the number of quarter hours of offset, rounded to the nearest one
            differenceMs += (QUARTER_HOUR_MS / 2);
            // Adding half a quarter hour before dividing rounds to the nearest step. 65 minutes
            // gives (3,900,000 + 450,000) / 900,000 = 4 quarter hours, while 70 minutes gives 5.
            long numQuarterHoursDifference = differenceMs / QUARTER_HOUR_MS;
            numQuarterHoursDifference = Math.abs(numQuarterHoursDifference);
            // There are four quarter hours per hour, and the remainder becomes 15-minute steps, so
            // 5 quarter hours becomes 1 hour 15 minutes.
            long hours = numQuarterHoursDifference / 4;
            long minutes = (numQuarterHoursDifference % 4) * 15;

            // timezone is westward
            String watchZoneId = null;
            // Locale.US keeps the digits ASCII so the ID parses. A westward result of 4 quarter
            // hours gives "GMT-1:00".
            if(isWestOfMobile) {
                watchZoneId = String.format(Locale.US, "GMT-%d:%02d", hours, minutes);
            } else {
                watchZoneId = String.format(Locale.US, "GMT+%d:%02d", hours, minutes);
            }
            android.util.Log.i(LOG_TAG, "Watch=" + watchTime.getAbsoluteTimeString() + " Mobile=" + mobileTime.getAbsoluteTimeString() + "  Watch zone=" + watchZoneId);
            // TimeZone.getTimeZone parses custom GMT IDs into fixed-offset zones, and an ID it
            // cannot parse yields the GMT zone.
            watchTimeZone = TimeZone.getTimeZone(watchZoneId);
        } else {
            // time wasn't really changed, return default timezone from mobile device
            watchTimeZone = mobileTime.getTimeZone();
        }

        return watchTimeZone;
    }

    /**
     * Returns the activity database only when it exists and is connected; otherwise it returns
     * null, which callers either pass on or check.
     */
    private static ActivityDatabase getDatabase()
    {
        ActivityDatabaseManager dbManager = ActivityDatabaseManager.getInstance();
        ActivityDatabase db = dbManager.getActivityDatabase();
        if (db == null  || !(db.isConnected()))
        {
            db = null;
            Timber.i("---- db not open");
        }

        return db;
    }

    /**
     * Returns the first settings file in syncFileSet with the given read status, or null when none
     * matches. syncFileSet must already be set.
     */
    private static M053SettingsFile getSettingsFile(SyncFileSet.FileReadStatus status)
    {
        M053SyncFileSet fileSet = syncFileSet;

        M053SettingsFile settingsFile = null;
        // Get the first settings file with the requested read status
        java.util.List<WatchSynchronizationFile> settingsFiles = fileSet.getFiles(M053SettingsFile.class);
        for (WatchSynchronizationFile wf : settingsFiles) {
            if (status.equals(fileSet.getFileReadStatus(wf.getFileName())))
            {
                settingsFile = (M053SettingsFile)wf;
                break;
            }
        }
        return settingsFile;
    }

    /**
     * Same lookup for appointments, fixed to ARGUMENT_FILE status, so only appointments supplied
     * as arguments are written back.
     */
    private static M053AppointmentsFile getAppointmentFile()
    {
        M053SyncFileSet fileSet = syncFileSet;

        M053AppointmentsFile appointmentsFile = null;
        java.util.List<WatchSynchronizationFile> appointmentsFiles = fileSet.getFiles(M053AppointmentsFile.class);
        for (WatchSynchronizationFile wf : appointmentsFiles) {
            if (SyncFileSet.FileReadStatus.ARGUMENT_FILE.equals(fileSet.getFileReadStatus(wf.getFileName())))
            {
                appointmentsFile = (M053AppointmentsFile)wf;
                break;
            }
        }
        return appointmentsFile;
    }

    /**
     * The settingsFile argument only gates the call. The parameters are built from watchID, the
     * argument-status settings file in the set and the settings section of fullFile, and null is
     * returned when either gate fails.
     */
    private static M053WatchParameters buildWatchParametersFromFullFile(M053SettingsFile settingsFile, Context context)
    {
        M053WatchParameters watchParams = null;

        if (settingsFile != null && (context != null))
            watchParams = M053WatchParameters.buildWatchParametersFromFullFile(watchID, getSettingsFile(SyncFileSet.FileReadStatus.ARGUMENT_FILE), fullFile.getSettingsFile(), context);

        return watchParams;
    }

    // store the watch's settings, goals and user profile when the user chose to keep watch settings
    private static void saveKeepWatchSettings(Context context)
    {
        // Reads the stored profile, then builds watch parameters, goals and an updated profile
        // from the watch settings in fullFile and writes them. Nothing happens when the database
        // is unavailable.
        ActivityDatabase db = getDatabase();
        if (db != null) {
            db.getDataObject(UserActivityProfile.class,
                    new ActivityDatabase.TypedDataObjectCallback<UserActivityProfile>() {
                        @Override
                        public void onCompleted(UserActivityProfile originalProfile) {
                            android.util.Log.i("NFC", "Profile read: " + originalProfile + " frag=" + getClass().getName());
                            // fall back to a default profile if none is stored yet
                            final UserActivityProfile updatedProfile;
                            // With no stored profile yet, the watch settings are applied on top of
                            // a default profile.
                            if(originalProfile == null)
                                updatedProfile = UserActivityProfile.createDefaultInstance();
                            else
                                updatedProfile = originalProfile;

                            // create activity objects to update, like watch parameters,
                            // movement goals and user profile
                            List<ActivityDataObject> adoList = new ArrayList<>();
                            // Each builder may return null, and only non-null objects are added to
                            // the list written below.
                            M053WatchParameters watchParams = buildWatchParametersFromFullFile(fullFile.getSettingsFile(), context);
                            ActivityGoals goals = M053WatchParameters.buildActivityGoalsFromFullFile(fullFile.getSettingsFile(), context);
                            UserActivityProfile userProfile = M053WatchParameters.buildUserProfileFromFullFile(updatedProfile, fullFile.getSettingsFile(), context);
                            if (watchParams != null)
                                adoList.add(watchParams);
                            if (goals != null)
                                adoList.add(goals);
                            if (userProfile != null)
                                adoList.add(userProfile);

                            WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider("M053");
                            // The database is fetched again here rather than reusing the one
                            // checked before the profile read.
                            ActivityDatabaseUpdater updater = modelProvider.getSyncProvider(CommModality.BLE).createDatabaseUpdater(context, getDatabase());
                            updater.startUpdating(adoList, new ActivityDatabaseUpdater.UpdatingCompleteCallback() {
                                @Override
                                public void onUpdatingCompeted(SynchronizationMetadata results) {
                                    /* After a successful write, store the profile's measurement system
                                     * (metric/imperial) in the default preferences.
                                     */
                                    Timber.i("database update complete");

                                    // After the update completes, the profile's units system name
                                    // is saved to the default shared preferences under the
                                    // unit-system key.
                                    if (userProfile != null) {
                                        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                        defaultPreferences.edit().putString(context.getString(com.belretec.connected.onboarding.R.string.pref_key_dimension_unit_system),
                                                userProfile.getUnitsSystem().name()).apply();
                                    }
                                }

                                @Override
                                public void onUpdatingFailed(String message) {

                                }
                            });
                        }

                        @Override
                        public void onFailure(String errMsg, int errorCode) {
                            // A failed profile read is only logged, and no settings are written.
                            android.util.Log.e("NFC", "Error reading profile from DB: " + errMsg);
                        }
                    });
        }
    }

}
