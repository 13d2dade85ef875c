/*
 * Runs a watch sync over BLE as a chain of child sequencers: open a file session, read the full
 * file, write back a settings file carrying the current time, write an appointments file if the
 * file set has one, then close the session. createNextChildSequencer is called with the state
 * whose child has just finished and that child's result, and it returns the configuration for the
 * next child. Fields carry the SyncFileSet, the watch's settings and the captured times from one
 * call to the next. The nested Task wraps a new sequencer. It loads the incoming file set from the
 * cache before the run and saves the returned file set afterwards.
 */
package com.belretec.activity.comm.m053.ops;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.belretec.activity.comm.CommTaskFunction;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.SyncFileSetCacheManager;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.BleParameters;
import com.belretec.activity.comm.ble.protocol.BleParametersManager;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.ble.protocol.sequencers.FileReadingSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.FileSessionBoundary;
import com.belretec.activity.comm.ble.protocol.sequencers.FileWritingSequencer;
import com.belretec.activity.comm.m053.R;
import com.belretec.activity.comm.m053.config.M053ModelProvider;
import com.belretec.activity.comm.m053.data.M053WatchParameters;
import com.belretec.activity.comm.m053.files.M053AppointmentsFile;
import com.belretec.activity.comm.m053.files.M053Files;
import com.belretec.activity.comm.m053.files.M053FullFile;
import com.belretec.activity.comm.m053.files.M053SettingsFile;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseManager;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.ConnectionMetadata;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.time.CanonicalTime;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * An M053SyncSequencer is responsible for reading, modifying, and writing
 * back the necessary fields (settings, schedule, etc.), so as to preserve
 * all other settings and properties. The sync sequence consists of one or
 * more sequence operations.
 *
 */
public class M053SyncSequencer extends ParentHostingSequencer<SyncFileSet, SyncFileSet>
{
    private static final String LOG_TAG = M053SyncSequencer.class.getSimpleName();

    /**
     * The default time zone and locale are captured once, when the sequencer is built, so every
     * watch time read and written in one sync uses the same conversion.
     */
    private final TimeZone _timeZone = TimeZone.getDefault();
    private final Locale _locale = Locale.getDefault();
    /**
     * Settings parsed from the full file read from the watch. They become the outgoing settings in
     * keep-watch-settings mode, or the last fallback otherwise, and they are the source of the
     * watch sync time.
     */
    private M053SettingsFile _settingsFromWatch;
    private SyncFileSet _syncFileSet;
    /**
     * Phone time taken when the outgoing settings are prepared. It stays null when the run stops
     * before the full file is read, and it is reported as the sync time in the result metadata.
     */
    private CanonicalTime _timeSentToWatch;
    /**
     * The watch's time-zone-1 clock as read before it is overwritten. It is null when no settings
     * file could be taken from the full file.
     */
    private CanonicalTime _watchSyncTime;
    /**
     * Kept until the session ends so saveWatchDataToPhoneDB can build parameters, goals and
     * profile from its settings. A null value at that point means the full file was never read.
     */
    private M053FullFile fullFile;

    @Override
    public BleParameters getEngineParameters()
    {
        // Starts from the device's stored parameters and overrides only the missing-response retry
        // count (3) and the command write timeout (250).
        return new BleParameters.Builder(BleParametersManager.getDeviceParameters(getContext()))
                .setMaxMissingResponseRetries(3)
                .setCommandWriteTimeout(250L)
                .build();
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState getInitialSequenceState()
    {
        return SequenceState.INITIALIZING;
    }

    @Override
    public String getName()
    {
        return "M053 Sync Processor";
    }

    @Override
    protected void onChildProgress(int childPercent, String childMessage)
    {
        // Only the full-file read is scaled here. Other children add nothing, so their progress
        // jumps straight to the fixed percent of their state.
        SequenceState currentState = (SequenceState)getSequenceState();
        // Only the file read operation provides for reporting at the lower level
        if (SequenceState.READING_FULL_FILE.equals(currentState)) {
            // Report just the portion assigned to file reading
            int overallPercent = SequenceState.READING_FULL_FILE.getPercentComplete() + (childPercent
                    * (SequenceState.WRITING_SETTINGS_FILE.getPercentComplete() - SequenceState.READING_FULL_FILE.getPercentComplete()) / 100);
            // Maps the reader's 0 to 100 into the 40 to 70 gap between READING_FULL_FILE and
            // WRITING_SETTINGS_FILE, using integer arithmetic. For example, a child at 50 gives 40
            // + 50 * 30 / 100 = 55.
            reportProgress(overallPercent, getContext().getString(currentState.getProgressMessageId()));
        }
    }

    @Override
    protected StateConfiguration createNextChildSequencer(int nextSequenceIndex,
                                                          TDLSProtocolEngine.ProtocolState nextSequenceState,
                                                          Object previousResult)
    {
        // The switch maps the finished state to the next child. When nextChildConfig is left null,
        // no further child is set up.
        SequenceState nextState = (SequenceState)nextSequenceState;
        // The progress reported is the fixed percent and message of the state passed in.
        reportProgress(nextState.getPercentComplete(), getContext().getString(nextState.getProgressMessageId()));
        StateConfiguration nextChildConfig = null;

        // Sync setting 1 means the watch settings are kept
        boolean keepWatchSettings = false;
        // The provider is looked up on every call. keepWatchSettings is true only for an
        // M053ModelProvider whose sync setting is KEEP_WATCH_SETTINGS; any other provider, or
        // none, sends the phone's settings.
        WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider("M053");
        if (modelProvider != null && modelProvider instanceof M053ModelProvider) {
            if (((M053ModelProvider) modelProvider).getSyncSetting() == WatchModelProvider.KEEP_WATCH_SETTINGS) {
                keepWatchSettings = true;
            }
        }

        switch (nextState) {
            case INITIALIZING:
                if (!isAbortPending()) {
                    // At the start, the previous result is the SyncFileSet given to the task, and
                    // every later state reads or writes it. If an abort is already pending,
                    // nothing is configured and no session is opened.
                    _syncFileSet = (SyncFileSet)previousResult;
                    nextChildConfig = new StateConfiguration(SequenceState.STARTING_FILE_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.START));
                }
                break;
            case STARTING_FILE_SESSION:
                if (!isAbortPending()) {
                    FileReadingSequencer fileReader = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
                    // Only the full file is requested. The settings and the other watch data used
                    // later are all parsed from this one image.
                    fileReader.setStartArgument(Collections.singletonList(new PCCFileSpec(null, "FullFile.bin")));
                    nextChildConfig = new StateConfiguration(SequenceState.READING_FULL_FILE, fileReader);
                } else { // Skip reading files and ending the session
                    // With an abort pending after the session has started, control goes straight
                    // to the end-of-session boundary, skipping the read and the writes.
                    nextChildConfig = createExitSequencer();
                }
                break;
            case READING_FULL_FILE:
                if (!isAbortPending()) {
                    // The reader returns a list of FileImage, and index 0 is the single file
                    // requested above.
                    FileImage fullFilePcc = getReaderResult(previousResult, 0);
                    if (fullFilePcc != null) {
                        // Stored with persistable false, so a read without errors is marked
                        // READ_FROM_WATCH_VOLATILE in the file set.
                        storeFileResult(fullFilePcc, false);
                        fullFile = new M053FullFile();
                        fullFile.setData(fullFilePcc.getData());
                        _settingsFromWatch = fullFile.getSettingsFile();
                        // Read before the outgoing times are changed, so this records the watch's
                        // own clock at sync, converted with the captured zone and locale.
                        _watchSyncTime = _settingsFromWatch != null ? CanonicalTime.createInstance(_settingsFromWatch.getWatchTime(M053SettingsFile.TZ_1, _timeZone, _locale), _timeZone) : null;
                        M053SettingsFile settingsFile;

                        if (!keepWatchSettings) {
                            Log.i(LOG_TAG, " settingFile process sync setting _keepWatchSettings ="+(keepWatchSettings ? 1 : 0));
                            //  Send the phone settings from the SyncFileSet, which should be the argument file or the cached file.
                            // If the file set has no settings file, send the current settings.
                            settingsFile = getSettingsFile(SyncFileSet.FileReadStatus.ARGUMENT_FILE);
                            if (settingsFile == null)
                                settingsFile = getSettingsFile(SyncFileSet.FileReadStatus.READ_FROM_CACHE);
                            if (settingsFile == null) {
                                Log.i(LOG_TAG, " settingFile process not found writing watch settings");
                                Log.e(LOG_TAG, "settings file not found in file set, using current watch values");
                                settingsFile = _settingsFromWatch;
                            }
                        }
                        else {

                            Log.i(LOG_TAG, " settingFile process sync setting _keepWatchSettings ="+(keepWatchSettings ? 1 : 0));
                            // In keep-watch-settings mode the watch's own settings are written
                            // back, changed only in their time fields.
                            settingsFile = _settingsFromWatch; // User wants the watch file to overwrite
                        }

                        // update the time fields in the outgoing settings file.
                        Log.i(LOG_TAG, " settingFile going to watch  ="+settingsFile.toString());

                        // One instant is used both for the written time and for the sync time in
                        // the metadata.
                        _timeSentToWatch = CanonicalTime.createFromNow();
                        // Set the time on both time zones, preserving the offset
                        long timeZone1Time = settingsFile.getWatchTime(M053SettingsFile.TZ_1, _timeZone, _locale);
                        long timeZone2Time = settingsFile.getWatchTime(M053SettingsFile.TZ_2, _timeZone, _locale);
                        // Only the difference between the two zones is kept, so TZ_2 keeps its
                        // offset from TZ_1. If TZ_1 reads 10:00 and TZ_2 reads 15:00, the offset
                        // is five hours, and TZ_2 is set to the new time plus five hours.
                        long timeZone2Offset = timeZone2Time - timeZone1Time;
                        settingsFile.setWatchTime(M053SettingsFile.TZ_1, _timeSentToWatch.getTime(), _timeZone, _locale);
                        settingsFile.setWatchTime(M053SettingsFile.TZ_2, _timeSentToWatch.getTime() + timeZone2Offset, _timeZone, _locale);
                        // Checksums are recomputed after the time fields change, so the bytes
                        // taken below match their checksums.
                        settingsFile.updateChecksums();
                        FileWritingSequencer writerSequencer = new FileWritingSequencer(false);
                        // The single image to write takes its name and bytes from the updated
                        // settings file.
                        List<FileImage> filesToWrite = Collections.singletonList(new FileImage.Builder()
                                .setFileName(settingsFile.getFileName())
                                .setData(settingsFile.getData())
                                .build());
                        writerSequencer.setStartArgument(filesToWrite);
                        nextChildConfig = new StateConfiguration(SequenceState.WRITING_SETTINGS_FILE, writerSequencer);
                    } else {
                        // When the full file is missing, a read error is reported and no next
                        // child is configured.
                        reportError(R.string.error_sync_read_failure, "FullFile not returned.");
                    }
                } else {
                    nextChildConfig = createExitSequencer();
                }
                break;
            case WRITING_SETTINGS_FILE:
                if (!isAbortPending()) {
                    M053AppointmentsFile appointmentFile = getAppointmentFile();
                    // Only an appointments file named "Apptment.bin" in the file set is sent.
                    // Without one, the sequence goes straight to ending the session.
                    if (appointmentFile != null) {// only send Appt file if it exists in the sync fileset

                        // appointment sync file into bytes for sending to watch
                        Log.i(LOG_TAG, "Appointment file="+appointmentFile);
                        // Checksums are refreshed before the data is copied into the image to
                        // write.
                        appointmentFile.updateChecksums();
                        List<M053AppointmentsFile.AppointmentRecord> arlist = appointmentFile.getAppointmentRecords();
                        // Each appointment record is logged before it is sent.
                        for (M053AppointmentsFile.AppointmentRecord rec : arlist) {
                            Log.i( LOG_TAG, "rec="+rec);}
                        FileWritingSequencer writerSequencer = new FileWritingSequencer(false);
                        List<FileImage> filesToWrite = Collections.singletonList(new FileImage.Builder()
                                .setFileName(appointmentFile.getFileName())
                                .setData(appointmentFile.getData())
                                .build());
                        writerSequencer.setStartArgument(filesToWrite);
                        nextChildConfig = new StateConfiguration(SequenceState.WRITING_APPOINTMENTS_FILE, writerSequencer);
                    } else {
                        // This is the same end-of-session boundary that createExitSequencer
                        // builds.
                        nextChildConfig = new StateConfiguration(SequenceState.ENDING_FILE_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.END, true, true));
                    }
                } else {
                    nextChildConfig = createExitSequencer();
                }
                break;
            case WRITING_APPOINTMENTS_FILE:
                // After the appointments write, the next step is ending the session whether or not
                // an abort is pending.
                nextChildConfig = createExitSequencer(); // Always exit
                break;
            case ENDING_FILE_SESSION:

                // Watch data is saved to the phone database only when the full file was read and
                // the provider, checked again here, is set to keep watch settings.
                if (fullFile != null && modelProvider != null && modelProvider instanceof M053ModelProvider ) {

                    if (((M053ModelProvider) modelProvider).getSyncSetting() == WatchModelProvider.KEEP_WATCH_SETTINGS) {
                        saveWatchDataToPhoneDB();
                    }
                }
                // Task is about to end, so set metadata into the file set for the
                // communication summary
                ConnectionMetadata currentConnection = getHost().getCurrentMetadata();
                // Records the device id when the file set has a watch id, the phone and watch
                // times captured earlier (either may be null), and ABORTED if an abort is pending
                // or FILE_SET_READ otherwise. Communicating time includes connecting time, so an
                // establishing time of 2 and a connected time of 8 give 10.
                _syncFileSet.setResultMetadata(new SynchronizationMetadata.Builder()
                        .setDeviceId(_syncFileSet.getWatchID() != null ? _syncFileSet.getWatchID().getDeviceId() : null)
                        .setSyncTime(_timeSentToWatch)
                        .setWatchSyncTime(_watchSyncTime)
                        .setSyncState(isAbortPending() ? SynchronizationMetadata.SyncState.ABORTED : SynchronizationMetadata.SyncState.FILE_SET_READ)
                        .setTimeStamp(currentConnection.getInitiationTime().getTime())
                        .setElapsedTimeConnecting(currentConnection.getEstablishingElapsedTime())
                        .setElapsedTimeCommunicating(currentConnection.getEstablishingElapsedTime() + currentConnection.getConnectedElapsedTime())
                        .setAverageRssi(currentConnection.getRssiDistribution().getMean())
                        .build());
                // No child is configured after the session end, so the chain finishes here.
                break;
            case POSTPROCESSING:
                // POSTPROCESSING configures nothing.
                break;
        }

        // A null return means no further child.
        return nextChildConfig;
    }


    /**
     * Used both when stopping early and after the appointments write. It gives the same end
     * boundary, with the same flags, as the path with no appointments file.
     */
    private StateConfiguration createExitSequencer()
    {
        return new StateConfiguration(SequenceState.ENDING_FILE_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.END, true, true));
    }

    @Override
    protected SyncFileSet getFinalResult(Object lastChildResult)
    {
        // The last child's result is ignored. The file set returned is the one updated in place
        // during the run, holding the stored full file and the result metadata.
        return _syncFileSet;
    }

    /**
     * Retrieves the settings file from the local SyncFileSet that matches the specified {@link com.belretec.activity.comm.SyncFileSet.FileReadStatus enumeration}.
     * @param fileStatus the read status of the file to retrieve
     * @return the matching file, or {@code null} if not found
     */
    private M053SettingsFile getSettingsFile(SyncFileSet.FileReadStatus fileStatus)
    {
        // Returns the first settings file whose recorded read status matches, or null. It relies
        // on _syncFileSet having been set in the INITIALIZING step.
        M053SettingsFile settingsFile = null;

        for (WatchSynchronizationFile file : _syncFileSet.getFiles(M053SettingsFile.class)) {
            if (fileStatus.equals(_syncFileSet.getFileReadStatus(file.getFileName()))) {
                settingsFile = (M053SettingsFile)file;
                break;
            }
        }

        return settingsFile;
    }


    private M053AppointmentsFile getAppointmentFile()
    {
        M053AppointmentsFile appointmentFile = null;

        // Matches on the exact file name, so other appointments-class files in the set are
        // ignored.
        for (WatchSynchronizationFile file : _syncFileSet.getFiles(M053AppointmentsFile.class)) {
            if (file.getFileName().equals("Apptment.bin")) {
                appointmentFile = (M053AppointmentsFile) file;
                break;
            }
        }
        return appointmentFile;
    }


    /**
     * If the result is not a List, the cast throws ClassCastException; element types are not
     * checked until an element is used.
     */
    @SuppressWarnings("unchecked")
    private List<FileImage> getResultsList(Object processorResults)
    {
        // The results come from a file sequencer, which returns a list of FileImage objects
        return (List<FileImage>)processorResults;
    }

    @Nullable
    private FileImage getReaderResult(Object processorResults, int fileIndex)
    {
        List<FileImage> fileList = getResultsList(processorResults);
        // Returns null for a null list or an index past the end, so an empty reader result is
        // handled like a missing file.
        return fileList != null && fileIndex < fileList.size() ? fileList.get(fileIndex) : null;
    }

    /**
     * Reads the incoming file, instantiates and initializes the correct type
     * of file object based on its filename, stores it in the SyncFileSet, and
     * returns the file object.
     *
     * @param pccFile the one incoming file to store
     * @param persistable {@code true} if the file can be persisted in the cache, {@code false} if not
     * @return the newly created file object
     */
    private WatchSynchronizationFile storeFileResult(FileImage pccFile, boolean persistable)
    {
        Log.i(LOG_TAG,
                "StoreFileResult: "+pccFile.getFileName()+
                " Len="+pccFile.getDataLength()+" ErrorCode="+pccFile.getErrorCode()+ " ErrorMsg="+pccFile.getErrorMessage());

        WatchSynchronizationFile file;
        // Make the requested type of object for the file name
        Class<?> fileClass = M053Files.getFileClass(pccFile.getFileName());
        if (fileClass != null) {
            try {
                // The class needs a public no-argument constructor. Any failure while creating or
                // filling the file is rethrown as IllegalArgumentException naming the file and the
                // class.
                file = (WatchSynchronizationFile)fileClass.newInstance();
                file.setFileName(pccFile.getFileName());
                // Null data is skipped, so the file object keeps its default contents while the
                // read error is still recorded.
                if (pccFile.getData() != null) {
                    file.setData(pccFile.getData());
                }
                file.setReadError(pccFile.getErrorCode(), pccFile.getErrorMessage());
                SyncFileSet.FileReadStatus fileStatus;
                // Any nonzero error code marks the file ERROR, whatever the persistable flag says.
                if (pccFile.getErrorCode() != 0) {
                    fileStatus = SyncFileSet.FileReadStatus.ERROR;
                } else if (persistable) {
                    fileStatus = SyncFileSet.FileReadStatus.READ_FROM_WATCH_PERSISTABLE;
                } else {
                    fileStatus = SyncFileSet.FileReadStatus.READ_FROM_WATCH_VOLATILE;
                }
                // The file is added under its own name, with the status chosen above.
                _syncFileSet.addFile(pccFile.getFileName(), file, fileStatus);
            }
            catch (Exception error) {
                throw new IllegalArgumentException("Unable to store sync file for " + pccFile.getFileName() + " class=" + fileClass.getName(), error);
            }
        } else {
            throw new IllegalArgumentException("Class not available for file " + pccFile.getFileName());
        }
        return file;
    }


    /**
     * Gets an open database, or {@code null} if one is not available.
     * @return an open database, or {@code null}
     */
    private ActivityDatabase getDatabase()
    {
        ActivityDatabase database = null;


        ActivityDatabaseManager manager = ActivityDatabaseManager.getInstance();
        database = manager.getActivityDatabase();
        // A database that exists but is not connected is handled like no database.
        if (database == null || !database.isConnected()) {
            Timber.i("---- db not open");
            database = null;
        }
        return database;
    }

    private void saveWatchDataToPhoneDB() {
        // Without an open database, nothing is saved.
        ActivityDatabase db = getDatabase();
        if (db != null) {
            // Runs through callbacks: the profile is read first, and all three writes start inside
            // its completion.
            db.getDataObject(UserActivityProfile.class, new ActivityDatabase.TypedDataObjectCallback<UserActivityProfile>() {
                @Override
                public void onCompleted(final UserActivityProfile data) {
                    Log.i(LOG_TAG,  "Profile read: " + data + " frag="+getClass().getName());
                    UserActivityProfile checkNullProfile = data;
                    // With no stored profile, the default profile is used as the base and then
                    // filled from the watch settings.
                    if (data == null) {
                        checkNullProfile = UserActivityProfile.createDefaultInstance();
                    }

                    // Parameters combine the argument settings file, which may be null, with the
                    // settings read from the watch.
                    M053WatchParameters wp = M053WatchParameters.buildWatchParametersFromFullFile(_syncFileSet.getWatchID(), getSettingsFile(SyncFileSet.FileReadStatus.ARGUMENT_FILE),fullFile.getSettingsFile(), getContext().getApplicationContext());
                    ActivityGoals goals= M053WatchParameters.buildActivityGoalsFromFullFile(fullFile.getSettingsFile(),getContext().getApplicationContext());
                    final UserActivityProfile profile = M053WatchParameters.buildUserProfileFromFullFile(checkNullProfile,fullFile.getSettingsFile(), getContext().getApplicationContext());      // Save the user profile data into the DB
                    // Each object is written only if its builder returned one, and a failed write
                    // is only logged.
                    if (wp != null) {
                        db.putDataObject(wp, true, new ActivityDatabase.DataObjectCallback() {
                            @Override
                            public void onCompleted(ActivityDataObject data) {

                            }

                            @Override
                            public void onFailure(final String message) {
                                Log.e(LOG_TAG, "--- parameter save failed, msg=" + message);
                            }
                        });
                    }
                    if (goals != null) {
                        db.putDataObject(goals, true, new ActivityDatabase.DataObjectCallback() {
                            @Override
                            public void onCompleted(ActivityDataObject data) {

                            }

                            @Override
                            public void onFailure(final String message) {
                                Log.e(LOG_TAG, "--- parameter save failed, msg=" + message);
                            }
                        });
                    }
                    if (profile != null) {
                        db.putDataObject(profile, true, new ActivityDatabase.DataObjectCallback() {
                            @Override
                            public void onCompleted(ActivityDataObject data) {
                                Log.i("Profile saved", "data: " + data);
                                // After the profile is saved, its unit system name is stored in
                                // the default shared preferences under the onboarding unit-system
                                // key.
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                sharedPreferences.edit().putString(getContext().getString(com.belretec.connected.onboarding.R.string.pref_key_dimension_unit_system), profile.getUnitsSystem().name()).apply();
                            }

                            @Override
                            public void onFailure(final String message) {
                                Log.e(LOG_TAG, "--- parameter save failed, msg=" + message);
                            }
                        });

                    }

                }

                @Override
                public void onFailure(final String message, final int error) {

                    // A failed profile read skips all three writes.
                    Log.e(LOG_TAG, "Error reading profile from DB: " + message);
               }
            });

        }
    }


    /**
     * Each state carries a fixed overall percent and progress message. onChildProgress scales
     * across the gap from READING_FULL_FILE to WRITING_SETTINGS_FILE.
     */
    private enum SequenceState implements TDLSProtocolEngine.ProtocolState
    {
        INITIALIZING(0, R.string.ble_progress_reading_watch_state),
        STARTING_FILE_SESSION(10, R.string.ble_progress_reading_watch_files),
        READING_FULL_FILE(40, R.string.ble_progress_reading_watch_files),
        WRITING_SETTINGS_FILE(70, R.string.ble_progress_writing_watch_settings),
        WRITING_APPOINTMENTS_FILE(90, R.string.ble_progress_uploading_appointments),
        /**
         * Ending the session and postprocessing both report 100.
         */
        ENDING_FILE_SESSION(100, R.string.ble_progress_reading_watch_files),
        POSTPROCESSING(100, R.string.ble_progress_sync_complete);

        private final int _percentComplete;
        private final int _progressMessageId;

        SequenceState(int percentComplete, @StringRes int progressMessageId)
        {
            _percentComplete = percentComplete;
            _progressMessageId = progressMessageId;
        }

        public int getPercentComplete()
        {
            return _percentComplete;
        }

        public int getProgressMessageId()
        {
            return _progressMessageId;
        }
    }

    /**
     * An M053SyncTask is initiated by the communication host. It executes sync-related state
     * machines within the context of the service on a different thread.
     */
    public static class Task extends BaseBleServiceTask<SyncFileSet, SyncFileSet>
    {
        /**
         * Set in onPreExecute and used again in onPostExecute to save the result.
         */
        private SyncFileSetCacheManager _cacheManager;

        /**
         * Constructs a new M053SyncTask. It is set up to communicate on the specified MAC address,
         * and to deliver its response using the specified response code.
         * @param macAddress the MAC address to communicate on
         * @param responseCode the response to use
         */
        public Task(MacAddress macAddress, int responseCode)
        {
            // Each task is given a new sequencer, whose fields hold the state of that one sync.
            super(new M053SyncSequencer(), macAddress, responseCode);
        }

        @Override
        public CommTaskFunction getTaskFunction()
        {
            return CommTaskFunction.SYNC;
        }

        /**
         * Initializes the file cache manager, and loads the file set from the cache, if supplied.
         * @param syncFileSet the {@link com.belretec.activity.comm.SyncFileSet} for a connection
         * @return {@code true} if successful, {@code false} if not
         */
        @Override
        protected boolean onPreExecute(SyncFileSet syncFileSet)
        {
            boolean success;
            try {
                // A null file set skips the cache load but still counts as success.
                _cacheManager = SyncFileSetCacheManager.getInstance(getContext());
                if (syncFileSet != null) {
                    _cacheManager.loadSyncFileSet(syncFileSet);
                }
                success = true;
            } catch (final IOException ioError) {
                // A cache read error is reported, and false is returned.
                Log.e(LOG_TAG, "IO Error while loading fileset from cache: " + ioError.getMessage());
                reportError(R.string.error_file_set_cache_read_failed, ioError.getMessage());
                success = false;
            }
            return success;
        }

        /**
         * Checks the result, and, if non-{@code null}, saves the file set to the cache.
         * @param result the result returned by the processing state machine (the file set)
         * @return if it was successfully saved to the cache, then the file set, otherwise {@code null}
         */
        @Override
        protected Object onPostExecute(Object result)
        {
            if (result == null) {
                // A null result stays null, and nothing is saved.
                result = null;
            } else {
                try {
                    _cacheManager.saveSyncFileSet((SyncFileSet)result);
                } catch (final IOException ioError) {
                    Log.e(LOG_TAG, "IO Error while saving fileset to cache: " + ioError.getMessage());
                    reportError(R.string.error_file_set_cache_write_failed, ioError.getMessage());
                    // A failed cache save is reported, and null is returned instead of the file
                    // set.
                    result = null;
                }
            }
            return result;
        }
    }
}
