/*
 * Runs a complete sync with an M3xx watch as a chain of child sequencers, one per SequenceState
 * step. createNextChildSequencer receives a state and the last child's result, stores that result,
 * and returns the next state with a new child, or null to stop. The chain reads device info and
 * opens a file session. It then reads the system block when the model has one, the daily activity
 * file, the sleep key and the sleep files the key calls for, and pushes settings stamped with the
 * current time; the session is then closed or the link kept. Each read becomes a typed sync file
 * in one shared file set, which also gets sync metadata and is the final result. The nested Task
 * wraps the sequencer, loading or invalidating the cached file set before the run and saving the
 * returned set after it.
 */
package com.belretec.activity.comm.m372.ops;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.BaseSyncFileSet;
import com.belretec.activity.comm.CommTaskFunction;
import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.SyncFileSetCacheManager;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.ble.protocol.sequencers.CommonDeviceInfoReader;
import com.belretec.activity.comm.ble.protocol.sequencers.FileReadingSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.FileSessionBoundary;
import com.belretec.activity.comm.m372.M3xxCapabilities;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M372ActigraphyDataFile;
import com.belretec.activity.comm.m372.files.M372ActigraphyKeyFile;
import com.belretec.activity.comm.m372.files.M372ActigraphyStepFile;
import com.belretec.activity.comm.m372.files.M3xxFiles;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.comm.m372.files.M3xxSyncFileSet;
import com.belretec.activity.data.objects.ConnectionMetadata;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.time.CanonicalTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * A fully self-contained sequencer for synching with M3xx family of
 * devices.
 */
public class M3xxSyncSequencer
    extends ParentHostingSequencer<SyncFileSet, SyncFileSet>
{
    private static final String SEQUENCER_NAME = "M3xx Sync";

    /**
     * Span of overall progress given to sleep file reads: 95 minus 50, so 45 points that
     * onChildProgress spreads across the child's own 0 to 100 percent.
     */
    private static final int SLEEP_FILE_READ_TOTAL_PROGRESS =
        SequenceState.UPDATING_WATCH_SETTINGS.getPercentComplete() -
        SequenceState.READING_SLEEP_FILES.getPercentComplete();

    /**
     * Steps of the sync in the order the switch normally takes them; each pairs the overall
     * percent shown when the step is handled with the message shown to the user. Some share a
     * percent, such as INITIALIZING and READING_WATCH_INFO at 0.
     */
    private enum SequenceState implements TDLSProtocolEngine.ProtocolState
    {
	INITIALIZING(0, R.string.ble_progress_initializing),
	READING_WATCH_INFO(0, R.string.ble_progress_reading_watch_info),
	STARTING_FILE_SESSION(10, R.string.ble_progress_starting_file_session_ellipsis),
	READING_SYS_BLOCK_FILE(18, R.string.ble_progress_reading_sys_block),
	READING_DAILY_ACTIVITY_FILE(21, R.string.ble_progress_reading_daily_activity),
	READING_SLEEP_KEY_FILE(25, R.string.ble_progress_reading_sleep_key),
	READING_SLEEP_FILES(50, R.string.ble_progress_reading_sleep),
	UPDATING_WATCH_SETTINGS(95, R.string.ble_progress_updating_watch_settings),
	ENDING_FILE_SESSION(100, R.string.ble_progress_ending_file_session),
	POSTPROCESSING(100, R.string.ble_progress_sync_complete);

	private final int _percentComplete;
	private final int _progressMessageId;

	private SequenceState(int percentComplete, @StringRes int progressMessageId)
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
    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static class Task extends BaseBleServiceTask<SyncFileSet, SyncFileSet>
    {
	/**
	 * Set in onPreExecute and used again in onPostExecute, so onPreExecute must run first for the
	 * save to work.
	 */
	private SyncFileSetCacheManager _cacheManager;

	public Task(MacAddress connectionID, int responseCode)
	{
	    // Each task gets a new sequencer, so the per-sync fields start empty for every run.
	    super(new M3xxSyncSequencer(), connectionID, responseCode);
	}

	@Override
	public CommTaskFunction getTaskFunction()
	{
	    return CommTaskFunction.SYNC;
	}

	/**
	 * Prepares the cache before the sync. For a follow-up sync it loads cached contents into the
	 * passed set; for an initial sync it drops the watch's cached set by name. Returns false only
	 * when the cache throws IOException, after reporting the error.
	 */
	@Override
	protected boolean onPreExecute(SyncFileSet initialFileSet)
	{
	    boolean status = false;

	    try
	    {
		Timber.i("------------ on pre-execute -----------");

		_cacheManager = SyncFileSetCacheManager.getInstance(getContext());

		// File set can be null for initial sync.
		if (initialFileSet != null)
		{
		    if (!initialFileSet.isInitialSync())
		    {
			_cacheManager.loadSyncFileSet(initialFileSet);
		    }
		    else
		    {
			// This is an initial sync, so invalidate the file set cache for the
			// watch. If it doesn't exist, the cache manager will quietly ignore the
			// invalidation request.
			if (initialFileSet.getWatchID() != null)
			{
			    // TODO: Here we are relying on the fact that watch names are assigned
			    // by the app without regard to connection method or watch model, so
			    // they will be unique across connections. This behavior would break
			    // if we ever automatically assigned names from the factory.
			    if (initialFileSet.getWatchID().getWatchName() != null)
			    {
				_cacheManager.invalidateCache(initialFileSet.getWatchID().getWatchName());
			    }
			}
		    }
		}
		// Reached with no set, with an initial-sync set lacking a watch ID or name, or after a
		// load or invalidation; all of these count as success.
		status = true;
	    }
	    catch (IOException e)
	    {
		Timber.e("IO Error while loading fileset from cache: " + e.getMessage());
		reportError(R.string.error_file_set_cache_read_failed, e.getMessage());
	    }

	    return status;
	}

	/**
	 * Saves the returned set to the cache and passes it on. A null result, or a save that throws
	 * IOException, yields null, the latter after reporting the error.
	 */
	@Override
	protected Object onPostExecute(Object result)
	{
	    Object postProcessingResult = null;

	    // Save file set to cache if the sequencer completed normally.
	    if (result != null)
	    {
		try
		{
		    if (_cacheManager.isExternal())
		    {
			Timber.i("################## files are external");
		    }
		    // The cast relies on the result being the BaseSyncFileSet from getFinalResult.
		    _cacheManager.saveSyncFileSet((BaseSyncFileSet) result);
		    postProcessingResult = result;
		}
		catch (IOException e)
		{
		    Timber.e("IO Error while saving fileset to cache: " + e.getMessage());
		    reportError(R.string.error_file_set_cache_write_failed, e.getMessage());
		}
	    }
	    return postProcessingResult;
	}
    }
    //++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private CommonDeviceInfo _commonDeviceInfo;

    /**
     * Names of sleep data and step files that createSleepFileList chose to read because the cached
     * copy was missing, invalid or had another start time; READING_SLEEP_FILES marks only these as
     * persistable.
     */
    private final List<String> _persistableFileList = new ArrayList<>();
    /**
     * The set being built: taken from the incoming argument, or created in READING_WATCH_INFO for
     * an initial sync, and returned by getFinalResult.
     */
    private BaseSyncFileSet _syncFileSet;
    /**
     * Settings as returned by the settings update child; supplies the watch's own time to the
     * metadata.
     */
    private M3xxSettingsFile _settingsFromWatch;
    /**
     * Time written into the settings sent to the watch; also the sync time in the metadata.
     */
    private CanonicalTime _timeSentToWatch;
    /**
     * Zone and locale are captured once, so parsing file start times and writing the watch time
     * use the same values for the whole sync.
     */
    private final TimeZone _timeZone = TimeZone.getDefault();
    private final Locale _locale = Locale.getDefault();

    //--------------------------------------------------------------------------------

    private M3xxSyncSequencer()
    {
    }

    @Override
    public String getName()
    {
	return SEQUENCER_NAME;
    }

    /**
     * {@inheritDoc}
     * If processing the sleep files, override the percent progress with something
     * more meaningful.
     */
    @Override
    protected void onChildProgress(int pctProgress, String progressMessage)
    {
	// Only progress during READING_SLEEP_FILES is passed on; other children's progress is dropped
	// here, leaving the per-state value from createNextChildSequencer. For the range 50 to 95, a
	// child at 40 percent gives 50 + 45*40/100 = 68, and at 33 percent integer division gives 50 +
	// 1485/100 = 64.
	SequenceState state = (SequenceState)getSequenceState();
	if (SequenceState.READING_SLEEP_FILES.equals(state))
	{
	    int childProgressPct = SequenceState.READING_SLEEP_FILES.getPercentComplete()
		+ (SLEEP_FILE_READ_TOTAL_PROGRESS * pctProgress) / 100;
	    reportProgress(childProgressPct, getContext().getString(state.getProgressMessageId()));
	}
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState getInitialSequenceState()
    {
	return SequenceState.INITIALIZING;
    }

    /**
     * In INITIALIZING the result is taken as the incoming file set, which may be null. In later
     * states it is the output of the child that state ran, and a null return ends the sequence.
     */
    @Override
    protected StateConfiguration createNextChildSequencer(int sequenceCount, TDLSProtocolEngine.ProtocolState currentState,
    	final Object lastChildResult)
    {
	StateConfiguration config = null;
	SequenceState state = (SequenceState)currentState;

	// Reports the percent and message of the state being handled, so overall progress moves in
	// steps between the values in SequenceState.
	reportProgress(state.getPercentComplete(), getContext().getString(state.getProgressMessageId()));

        switch(state)
        {
            case INITIALIZING:
        	if (isAbortPending())
        	{
        	    // This is a no-op, but looks like the pattern we are going to use for shutting
        	    // down states in the successful path. Possible to put all cases we would expect
        	    // to abort here instead of at the stage creation locations.
        	    config = null;
        	}
        	else if (getInitiatingScan() != null &&
        	    getInitiatingScan().getBluetoothDevice() != null &&
		    getInitiatingScan().getBluetoothDevice().getBondState() == BluetoothDevice.BOND_BONDED)
        	{
        	    // Special case where watch is paired in OS. This can interfere with some
        	    // connections, so we report an error.
		    reportError(R.string.ble_error_paired_with_os,
			getInitiatingScan().getDeviceName());
        	    config = null;
        	}
        	else
        	{
                    // A null set here means an initial sync; READING_WATCH_INFO then builds one.
                    _syncFileSet = (BaseSyncFileSet)lastChildResult;
                    CommonDeviceInfoReader commonDeviceInfoReader = new CommonDeviceInfoReader();
                    if (_syncFileSet != null)
                    {
                        // Only a known set supplies a watch ID to the reader.
                        commonDeviceInfoReader.setStartArgument(_syncFileSet.getWatchID());
                    }
        	    config = new StateConfiguration(SequenceState.READING_WATCH_INFO, commonDeviceInfoReader);
        	}
                break;

            case READING_WATCH_INFO:
                // May be null; the bootloader check below treats null device info as not in
                // bootloader mode.
                _commonDeviceInfo = (CommonDeviceInfo)lastChildResult;
                if (_commonDeviceInfo != null &&
                    Boolean.TRUE.equals(_commonDeviceInfo.isInBootloaderMode()))
                {
		    reportError(R.string.ble_error_watch_in_bootloader_mode, null);
                    config = null;
                    break;
                }
                else if (_syncFileSet != null)
                {
                    // File set was passed in, presumably from the cache.
                    _syncFileSet.setCommonDeviceInfo(_commonDeviceInfo);

                    MacAddress connectedMac = null;
                    if (_commonDeviceInfo != null)
                    {
                        connectedMac = _commonDeviceInfo.getMacAddress();
                    }
                    MacAddress expectedMac = null;
                    if (_syncFileSet.getWatchID() != null)
                    {
                        expectedMac = _syncFileSet.getWatchID().getMacAddress();
                    }
                    // Stops the sync unless the set's stored MAC equals the connected watch's; a
                    // set with no watch ID or no MAC fails here too. A cached set for one watch
                    // used while connected to another reports both addresses and ends before any
                    // file session is opened.
                    if (expectedMac == null || !expectedMac.equals(connectedMac))
                    {
                        reportError(R.string.error_sync_watch_mac_address_mismatch,
                    	"Expected: " + expectedMac + " Found: " + connectedMac);
                        config = null;
                        break;
                    }
                }
                else
                {
                    // File set was not passed in; presumably this is an initial sync.
                    WatchInfo watchId = new WatchInfo.Builder()
                        .setFromDeviceInfo(_commonDeviceInfo)
                    	.setTimeUpdated(CanonicalTime.createFromNow())
                        .build();
		    _syncFileSet = new M3xxSyncFileSet(watchId, true);
                    _syncFileSet.setCommonDeviceInfo(_commonDeviceInfo);
                }
		// Abort is checked before the file session opens, so stopping here leaves no session to
		// close.
		config = isAbortPending() ? null : new StateConfiguration(SequenceState.STARTING_FILE_SESSION,
			new FileSessionBoundary(FileSessionBoundary.Side.START));
                break;

            case STARTING_FILE_SESSION:
        	if (isAbortPending())
        	{
        	    // Once a file session is open, an abort goes through createExitSequencer, so the
        	    // session is ended or kept and metadata is set either way.
        	    config = createExitSequencer();
        	}
        	else
        	{
		    // The system block file is only read if the model defines one.
		    List<PCCFileSpec> systemBlockFileList = M3xxFiles.getFileSpecs(
			_syncFileSet.getWatchID().getModelNumber(), M3xxFiles.Type.SYS_BLOCK);

		    // Unlike the later readers, the system block reader is built without
		    // FLAG_ABORT_ON_ERROR; whatever image it returns is stored, with ERROR status if its
		    // error code is nonzero, and the sync moves on to daily activity.
		    if (systemBlockFileList.size() > 0)
		    {
			Timber.i(" diag files: " + systemBlockFileList.toString());
			FileReadingSequencer fileReader = new FileReadingSequencer(0);
			fileReader.setStartArgument(systemBlockFileList);
			config = new StateConfiguration(SequenceState.READING_SYS_BLOCK_FILE, fileReader);
		    }
		    else
		    {
			FileReadingSequencer fileReader = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
			fileReader.setStartArgument(M3xxFiles.getFileSpecs(
			   _syncFileSet.getWatchID().getModelNumber(), M3xxFiles.Type.DAILY_ACTIVITY));
			config = new StateConfiguration(SequenceState.READING_DAILY_ACTIVITY_FILE, fileReader);
		    }
        	}
		break;

            case READING_SYS_BLOCK_FILE:
        	if (isAbortPending())
        	{
        	    config = createExitSequencer();
        	}
        	else
        	{
		    // Only the first image is used, since the reader was given just the system block spec
		    // list.
		    FileImage result = getReaderResult(lastChildResult, 0);
		    storeFileResult(result, false);

		    FileReadingSequencer fileReader = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
		    fileReader.setStartArgument(M3xxFiles.getFileSpecs(
			_syncFileSet.getWatchID().getModelNumber(), M3xxFiles.Type.DAILY_ACTIVITY));
		    config = new StateConfiguration(SequenceState.READING_DAILY_ACTIVITY_FILE, fileReader);
        	}
		break;

            case READING_DAILY_ACTIVITY_FILE:
                // Stored before the abort check, so the daily activity file joins the set even
                // when the sync is stopping.
                storeFileResult(getReaderResult(lastChildResult, 0), false);
        	if (isAbortPending())
        	{
        	    config = createExitSequencer();
        	}
                else if (!M3xxCapabilities.hasSleepCapability(_commonDeviceInfo.getModelNumber(),
	                                                      _commonDeviceInfo.getFirmwareRevision()))
                {
                    config = new StateConfiguration(SequenceState.UPDATING_WATCH_SETTINGS, createSettingsProcessor());
                }
		else
		{
		    // Proceed to reading sleep-related files.
		    FileReadingSequencer fileReader = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
		    fileReader.setStartArgument(M3xxFiles.getFileSpecs(
			_syncFileSet.getWatchID().getModelNumber(), M3xxFiles.Type.ACTIGRAPHY_KEY));
		    config = new StateConfiguration(SequenceState.READING_SLEEP_KEY_FILE, fileReader);
		}
                break;

            case READING_SLEEP_KEY_FILE:
        	if (isAbortPending())
        	{
        	    config = createExitSequencer();
        	}
        	else
        	{
	            // The stored key file, possibly one carrying a read error, decides which sleep
	            // files to fetch; the cast relies on M3xxFiles mapping the key file name to
	            // M372ActigraphyKeyFile.
	            M372ActigraphyKeyFile actKeyFile = (M372ActigraphyKeyFile)
	        	    storeFileResult(getReaderResult(lastChildResult, 0), false);

	            List<PCCFileSpec> fileList = createSleepFileList(actKeyFile);
	            // The list can be empty only if the key file was unusable and the model defines no
	            // data or step specs, since a usable key always adds the summary file.
	            if (fileList.size() == 0)
	            {
		        config = new StateConfiguration(SequenceState.UPDATING_WATCH_SETTINGS, createSettingsProcessor());
	            }
	            else
	            {
			FileReadingSequencer fileReader = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
			fileReader.setStartArgument(fileList);
			config = new StateConfiguration(SequenceState.READING_SLEEP_FILES, fileReader);
	            }
        	}
		break;

            case READING_SLEEP_FILES:
        	if (isAbortPending())
        	{
        	    config = createExitSequencer();
        	}
        	else
        	{
	            // An image counts as persistable only if createSleepFileList put its name in
	            // _persistableFileList, so current-record files and the summary stay volatile; any
	            // image with a nonzero error code is stored as ERROR instead.
	            List<FileImage> results = getResultsList(lastChildResult);
                    for (FileImage result : results)
                    {
                	storeFileResult(result, _persistableFileList.contains(result.getFileName()));
                    }
		    config = new StateConfiguration(SequenceState.UPDATING_WATCH_SETTINGS, createSettingsProcessor());
        	}
		break;

            case UPDATING_WATCH_SETTINGS:
        	// The child's result is taken as the settings file it sent; it feeds the watch time in
        	// the metadata.
        	_settingsFromWatch = (M3xxSettingsFile)lastChildResult;
		config = createExitSequencer();
                break;

            case ENDING_FILE_SESSION:
        	// Metadata is set only after the session-closing child has run.
        	updateFinalMetadata();
        	config = null;
        	break;

            case POSTPROCESSING:
        	config = null;
    	}

        return config;
    }

    /**
     * Chooses how the sync ends once a session is open. If the host does not keep the connection,
     * a closing child runs under ENDING_FILE_SESSION, which then calls updateFinalMetadata.
     * Otherwise metadata is written now and the sequence stops with the link still up, so on
     * either path updateFinalMetadata runs once.
     */
    private StateConfiguration createExitSequencer()
    {
	StateConfiguration config = null;

	// See if we need to do much of anything before tearing down protocol
	// session and connection.
	if (!getHost().isKeepConnected())
	{
	    // Tear down the protocol session, watch should disconnect on its own.
	    config = new StateConfiguration(SequenceState.ENDING_FILE_SESSION,
		new FileSessionBoundary(FileSessionBoundary.Side.END, true, true));
	}
	else
	{
	    // Leave protocol connection for further operations.
	    updateFinalMetadata();
	    config = null;
	}

	return config;
    }

    /**
     * Builds the SynchronizationMetadata for the set from device info, the times sent to and read
     * back from the watch, and the host's connection metadata. It reads _commonDeviceInfo and
     * _syncFileSet directly, so both must be set first; the states that reach it all come after
     * READING_WATCH_INFO.
     */
    private void updateFinalMetadata()
    {
        ConnectionMetadata connectionMetadata = getHost().getCurrentMetadata();
        Timber.i("ConnectionMetadata: %s", connectionMetadata);
	// Logged in seconds: 1500 ms establishing plus 3500 ms connected prints 5.000000 sec.
	Timber.i("Total sync time: %f sec", (connectionMetadata.getConnectedElapsedTime() +
	    connectionMetadata.getEstablishingElapsedTime()) / 1000.);

	SynchronizationMetadata watchMetadata = new SynchronizationMetadata.Builder()
	    .setDeviceId(_commonDeviceInfo.getName())
	    .setFirmwareVersion(_commonDeviceInfo.getFirmwareRevision())
	    .setBatteryVoltage(_commonDeviceInfo.getVoltage() != null ? _commonDeviceInfo.getVoltage().doubleValue() : 0.0)
	    .setSyncTime(_timeSentToWatch != null ? _timeSentToWatch : CanonicalTime.createFromNow())
	    .setWatchSyncTime((_settingsFromWatch != null) ?
		CanonicalTime.createInstance(_settingsFromWatch.getWatchTime(_timeZone, _locale), _timeZone) : null)
	    .setSyncState(isAbortPending() ? SynchronizationMetadata.SyncState.ABORTED :
							SynchronizationMetadata.SyncState.FILE_SET_READ)
	    .setTimeStamp(connectionMetadata.getInitiationTime().getTime())
	    .setElapsedTimeConnecting(connectionMetadata.getEstablishingElapsedTime())
	    .setElapsedTimeCommunicating(connectionMetadata.getEstablishingElapsedTime() +
		connectionMetadata.getConnectedElapsedTime())
	    .setAverageRssi(connectionMetadata.getRssiDistribution().getMean())
    	    .setConnectionMetadataId(connectionMetadata.getGlobalId())
            .build();

	_syncFileSet.setResultMetadata(watchMetadata);
    }

    /**
     * Builds the settings update child. It prefers a settings file that came with the incoming
     * set, then one loaded from cache, and passes only the time when neither exists.
     * _timeSentToWatch is set here in every case for the later metadata.
     */
    @NonNull
    private Sequencer createSettingsProcessor()
    {
	// Taken from the set if the set was externally supplied, or generated as a
	// new one in case of initial sync.
	M3xxSettingsFile settingsFromFileSet = getSettingsFile(SyncFileSet.FileReadStatus.ARGUMENT_FILE);

	// If above is null, this is the case of the first sync, and we may also have
	// a cache file. If so, use it.
	if (settingsFromFileSet == null)
	{
	    settingsFromFileSet = getSettingsFile(SyncFileSet.FileReadStatus.READ_FROM_CACHE);
	}

	M3xxSettingsUpdateSequencer settingsProcessor = new M3xxSettingsUpdateSequencer(false);
	_timeSentToWatch = CanonicalTime.createFromNow();

        if (settingsFromFileSet != null)
        {
	    // Checksums are recomputed after the time is written so they cover the new time value.
	    settingsFromFileSet.setWatchTime(_timeSentToWatch.getTime(), _timeZone, _locale);
            settingsFromFileSet.updateChecksums();
            settingsProcessor.setStartArgument(settingsFromFileSet);
        }
        else
        {
            // May happen in the case of a never-before-synced watch,
            // with no settings file available. File will be created
            // with defaults using passed-in time value.
            settingsProcessor.setStartArgument(_timeSentToWatch);
        }
        return settingsProcessor;
    }

    /**
     * Returns the shared set whatever lastResult holds, including files stored before an abort.
     */
    @Override
    protected BaseSyncFileSet getFinalResult(Object lastResult)
    {
	return _syncFileSet;
    }

    /**
     * Returns the first settings file in the set whose read status equals the given one, or null
     * when none matches.
     */
    @SuppressWarnings("unchecked")
    private M3xxSettingsFile getSettingsFile(SyncFileSet.FileReadStatus status)
    {
	M3xxSettingsFile settingsFile = null;
	List<WatchSynchronizationFile> filesFromFileSet = _syncFileSet.getFiles(M3xxSettingsFile.class);
	for (WatchSynchronizationFile file : filesFromFileSet)
	{
	    if (status.equals(_syncFileSet.getFileReadStatus(file.getFileName())))
	    {
		settingsFile = (M3xxSettingsFile)file;
		break;
	    }
	}
	return settingsFile;
    }

    @SuppressWarnings("unchecked")
    private List<FileImage> getResultsList(Object processorResults)
    {
	return (List<FileImage>)processorResults;
    }

    /**
     * Null when there is no list or the index is past its end; with a single spec the reader's
     * list holds one image at index 0.
     */
    private FileImage getReaderResult(Object processorResults, int index)
    {
	List<FileImage> results = getResultsList(processorResults);
	return ((results != null) && (index < results.size())) ? results.get(index) : null;
    }

    /**
     * Turns a raw image into the sync file class M3xxFiles maps its name to, copies data and any
     * read error, and adds it to the set under its name. A name with no mapped class, or any
     * failure while creating, filling or adding the file, throws IllegalArgumentException. A
     * nonzero error code gives ERROR status; otherwise isPersistable picks persistable or
     * volatile.
     */
    private WatchSynchronizationFile storeFileResult(FileImage result, boolean isPersistable)
    {
        Timber.i("StoreFileResult: " + result.getFileName() + " Len=" +
            result.getDataLength() + " ErrorCode=" + result.getErrorCode() + " ErrorMsg=" + result.getErrorMessage());

	Class<?> fileClass = M3xxFiles.getFileClass(result.getFileName());
	if (fileClass != null)
	{
	    try
	    {
		WatchSynchronizationFile syncFile = (WatchSynchronizationFile)fileClass.newInstance();
		syncFile.setFileName(result.getFileName());
		// Data is copied only when present, so a failed read can still be stored with just its
		// error.
		if (result.getData() != null)
		{
		    syncFile.setData(result.getData());
		}

		syncFile.setReadError(result.getErrorCode(), result.getErrorMessage());

		// TODO: refine logic as read statuses are defined.
		SyncFileSet.FileReadStatus status = result.getErrorCode() != 0
		    ? SyncFileSet.FileReadStatus.ERROR
		    : (isPersistable
		       ? SyncFileSet.FileReadStatus.READ_FROM_WATCH_PERSISTABLE
		       : SyncFileSet.FileReadStatus.READ_FROM_WATCH_VOLATILE);

		_syncFileSet.addFile(result.getFileName(), syncFile, status);
		return syncFile;
	    }
	    catch (Exception e)
	    {
		throw new IllegalArgumentException("Unable to instantiate sync file for " + result.getFileName(), e);
	    }
	}
	else
	{
	    throw new IllegalArgumentException("Class not available for file " + result.getFileName());
	}
    }

    /**
     * Works out which sleep files to read from the key file and refills _persistableFileList. Key
     * record i pairs with the i-th data spec and the i-th step spec, so both spec lists need at
     * least as many entries as there are records. Records [current, past matching cache, past with
     * another start time] yield data0, step0, data2, step2 and the summary, with only data2 and
     * step2 persistable.
     */
    @NonNull
    private List<PCCFileSpec> createSleepFileList(M372ActigraphyKeyFile keyFile)
    {
        // Cleared first so names from an earlier call cannot mark files persistable.
        _persistableFileList.clear();

	// If we had an error reading the key file, force a read of all activity data
	// and step files.
	List<PCCFileSpec> actDataFileSpecs = M3xxFiles.getFileSpecs(
		_syncFileSet.getWatchID().getModelNumber(), M3xxFiles.Type.ACTIGRAPHY_DATA);
	List<PCCFileSpec> actStepFileSpecs = M3xxFiles.getFileSpecs(
		_syncFileSet.getWatchID().getModelNumber(), M3xxFiles.Type.ACTIGRAPHY_STEP);

    	List<PCCFileSpec> fileSpecList = new ArrayList<>();
	if ((keyFile != null) && (keyFile.getReadErrorCode() == 0))
	{
	    List<M372ActigraphyKeyFile.KeyFileRecord> keyFileRecords = keyFile.getKeyRecords(_timeZone, _locale);
	    // Checked again after getKeyRecords; if it is nonzero by then, every data and step spec is
	    // read instead of walking the records.
	    if (keyFile.getReadErrorCode() == 0)
	    {
		int keyIndex;
		for (keyIndex = 0; keyIndex < keyFileRecords.size(); keyIndex++)
		{
        	    M372ActigraphyKeyFile.KeyFileRecord keyRec = keyFileRecords.get(keyIndex);
        	    PCCFileSpec actDataFileSpec = actDataFileSpecs.get(keyIndex);
        	    PCCFileSpec stepFileSpec = actStepFileSpecs.get(keyIndex);
	    	    Timber.i("key rec " + keyIndex + "  " + keyRec);
	    	    if ((keyRec == null) || !keyRec.isValid())
	    	    {
	    	        // Could happen if a bad checksum is detected on the key file.
	    	        Timber.w("Key file record is null or invalid, skipping data file read, rec=" + keyIndex);
	    	    }
	    	    else
	    	    {
	    	        if (keyRec.isCurrent())
	    	        {
	    	            // Current activity is not cached, so always read files from flash
	    	            Timber.i("  current act files to read: " + actDataFileSpec.getFileName() + ", " +
	        		    stepFileSpec.getFileName());
	    	            fileSpecList.add(actDataFileSpec);
	    	            fileSpecList.add(stepFileSpec);
	    	        }
	    	        else
	    	        {
	    	            // Not current records, look in sync file set. If the start time of the
	    	            // file matches that of the record, don't read it.
		            M372ActigraphyDataFile actDataFile =
		        	    (M372ActigraphyDataFile)_syncFileSet.getSyncFile(actDataFileSpec.getFileName());

	    	            Timber.i("  cached file for " + actDataFileSpec.getFileName() + " :" +
	    	        	(actDataFile != null ? actDataFile.getFileName() : "null"));
	    	            // Reads again when there is no cached file, it is invalid, or its start
	    	            // time differs from the record's; a matching start time adds nothing.
	    	            if ((actDataFile == null) ||
	    	        	    !actDataFile.isValid() ||
	    	        	    (actDataFile.getStartTime(_timeZone, _locale).longValue() != keyRec.getTime()))
	    	            {
	    	        	fileSpecList.add(actDataFileSpec);
	    	        	_persistableFileList.add(actDataFileSpec.getFileName());
	    	            }

		            M372ActigraphyStepFile actStepFile =
			            (M372ActigraphyStepFile)_syncFileSet.getSyncFile(stepFileSpec.getFileName());
	    	            // The step file is judged on its own, so one file of the pair can be read
	    	            // while the other is kept.
	    	            if ((actStepFile == null) ||
	    	        	    !actStepFile.isValid() ||
	    	        	    (actStepFile.getStartTime(_timeZone, _locale).longValue() != keyRec.getTime()))
	    	            {
	    	        	fileSpecList.add(stepFileSpec);
	    	        	_persistableFileList.add(stepFileSpec.getFileName());
	    	            }
	    	        }
	    	    }
		}
	    }
	    else
	    {
		// Failed to parse the key file records, force read of all files.
	        fileSpecList.addAll(actDataFileSpecs);
	        fileSpecList.addAll(actStepFileSpecs);
	    }

	    // Always read the summary file.
	    PCCFileSpec summaryFileSpec = M3xxFiles.getFileSpecs(
	        _syncFileSet.getWatchID().getModelNumber(), M3xxFiles.Type.SLEEP_SUMMARY).get(0);
	    fileSpecList.add(summaryFileSpec);
	}
	else
	{
	    // With no key file or a key read error, every data and step spec is read and no summary is
	    // added.
	    fileSpecList.addAll(actDataFileSpecs);
	    fileSpecList.addAll(actStepFileSpecs);
	}
	return fileSpecList;
    }
}
