/*
 * Sets an M3xx watch's clock by chaining child sequencers through a fixed order of states. It
 * reads device info, optionally opens a file session, optionally reads today's activity, reads the
 * settings file, rewrites it with the current time and fresh checksums, writes it back, and closes
 * the session. Each call to createNextChildSequencer receives the previous child's result and
 * returns the next state with its child, or null when no further step follows. Fields carry the
 * sync spec, device info, settings spec and activity between calls. The final result is the
 * activity record, which is null unless it was requested and found.
 */
package com.belretec.activity.comm.m372.ops;

import android.support.annotation.NonNull;
import android.util.Log;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.DailyActivityFile;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.PendingSyncSpec;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.ble.protocol.sequencers.CommonDeviceInfoReader;
import com.belretec.activity.comm.ble.protocol.sequencers.FileReadingSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.FileSessionBoundary;
import com.belretec.activity.comm.ble.protocol.sequencers.FileWritingSequencer;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M3xxDailyActivityFile;
import com.belretec.activity.comm.m372.files.M3xxFiles;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A sequencer that updates an M3xx device's internal clock with the current time based on the
 * selected time zone ({@link PendingSyncSpec#getTimeZoneIds()}). If {@link PendingSyncSpec#isReportCurrentActivity()} is set,
 * today's activity will be read from the watch and returned as the result.
 */
public class M3xxTimeUpdateSequencer extends ParentHostingSequencer<PendingSyncSpec, MeasuredDailyActivity> {

    /**
     * Define an Android Studio logging tag.
     */
    private static final String LOG_TAG = M3xxTimeUpdateSequencer.class.getSimpleName();

    /**
     * When true, file access is wrapped in start and end session boundaries and today's activity
     * can be read. When false, device info leads straight to the settings read, the activity step
     * is skipped, and the run ends right after writing.
     */
    private final boolean _singleSession;
    private CommonDeviceInfo _commonDeviceInfo;
    private MeasuredDailyActivity _activityData;
    /**
     * Set by createSettingsReader and used again in READING_SETTINGS for the file name and as the
     * write target, so a settings read must always come before that step.
     */
    private PCCFileSpec _settingsFileSpec;
    private PendingSyncSpec _syncSpec;

    public static class Task extends BaseBleServiceTask<PendingSyncSpec, MeasuredDailyActivity> {

        public Task(MacAddress macAddress, int responseCode) {
            // Task always builds a single-session sequencer through the no-argument constructor.
            super(new M3xxTimeUpdateSequencer(), macAddress, responseCode);
        }
    }

    private M3xxTimeUpdateSequencer(boolean bSingleSession) {
        _singleSession = bSingleSession;
    }

    private M3xxTimeUpdateSequencer() {
        this(true);
    }


    @Override
    public String getName() {
        return "M3xx Setting Updater";
    }

    @Override
    public TDLSProtocolEngine.ProtocolState getInitialSequenceState() {
        return  SequenceState.INITIALIZING;
    }

    @Override
    protected StateConfiguration createNextChildSequencer(int sequence, TDLSProtocolEngine.ProtocolState state, Object previousResult) {
        StateConfiguration retValue = null;
        SequenceState sequenceState = (SequenceState) state;
        switch (sequenceState) {
            case INITIALIZING: {
                // The start argument arrives as previousResult of the INITIALIZING step. Any other
                // type throws, rather than continuing with a null sync spec that later steps
                // dereference.
                if (previousResult instanceof PendingSyncSpec) {
                    _syncSpec = (PendingSyncSpec) previousResult;
                    retValue = new StateConfiguration(SequenceState.READING_DEVICE_INFO, new CommonDeviceInfoReader());
                } else {
                    throw new IllegalArgumentException("Unrecognized argument type: " + previousResult);
                }
                break;
            }

            case READING_DEVICE_INFO: {
                // Kept for later steps: its model number selects the file specs, and its name
                // becomes the watch device ID of the activity record.
                _commonDeviceInfo = (CommonDeviceInfo) previousResult;
                if (_singleSession) {
                    retValue =  new StateConfiguration(SequenceState.STARTING_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.START));
                } else {
                    retValue =  new StateConfiguration(SequenceState.READING_SETTINGS, createSettingsReader());
                }
                break;
            }
            case STARTING_SESSION: {
                if (_syncSpec.isReportCurrentActivity()) {
                    FileReadingSequencer readingSequencer = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
                    // All daily-activity specs for the model are requested, but
                    // READING_ACTIVITY_FILE uses only the first returned image.
                    readingSequencer.setStartArgument(M3xxFiles.getFileSpecs(_commonDeviceInfo.getModelNumber(),
                            M3xxFiles.Type.DAILY_ACTIVITY));
                    retValue =  new StateConfiguration(SequenceState.READING_ACTIVITY_FILE, readingSequencer);
                } else {
                    retValue =  new StateConfiguration(SequenceState.READING_SETTINGS, createSettingsReader());
                }
                break;
            }

            case READING_ACTIVITY_FILE: {
                List<FileImage> fileImages = (List<FileImage>) previousResult;
                // An empty list, a null first image or missing data reports an error and leaves
                // retValue null, so no settings read or clock write is configured.
                if (fileImages.size() < 1 || fileImages.get(0) == null || fileImages.get(0).getData() == null) {

                    reportError(R.string.error_failed_to_read_activity_file, null);
                } else {
                    M3xxDailyActivityFile dailyActivityFile = new M3xxDailyActivityFile();
                    dailyActivityFile.setData(fileImages.get(0).getData());
                    // May be null when no record falls on today. The settings update still
                    // proceeds, and the final result is then null.
                    _activityData = readTodaysActivity(dailyActivityFile);
                    retValue = new StateConfiguration(SequenceState.READING_SETTINGS, createSettingsReader());
                }
                break;
            }
            case READING_SETTINGS: {
                List<FileImage> fileImages = (List<FileImage>) previousResult;
                if (fileImages.size() < 1 || fileImages.get(0) == null || fileImages.get(0).getData() == null) {

                    reportError(R.string.error_failed_to_read_settings_file, null);
                } else {
                    // Save off current settings
                    M3xxSettingsFile settingsFromWatch = M3xxSettingsFile.newInstance(_commonDeviceInfo.getModelNumber());
                    settingsFromWatch.setData(fileImages.get(0).getData());
                    settingsFromWatch.setFileName(_settingsFileSpec.getFileName());

                    // Copy the watch's settings into a new settings object
                    M3xxSettingsFile fileToSend = M3xxSettingsFile.newInstance(_commonDeviceInfo.getModelNumber());
                    fileToSend.setData(settingsFromWatch.getData());
                    fileToSend.setFileName(settingsFromWatch.getFileName());


                    // Only the first time zone ID is used, and an empty list falls back to the
                    // device default. TimeZone.getTimeZone returns GMT for an ID it does not
                    // recognize.
                    String timeZoneId = _syncSpec.getTimeZoneIds().size() > 0 ?
                            _syncSpec.getTimeZoneIds().get(0) : null;
                    TimeZone timeZone = timeZoneId != null ?
                            TimeZone.getTimeZone(timeZoneId) : TimeZone.getDefault();
                    Log.i(LOG_TAG, "------ time zone name=" + timeZone.getDisplayName());
                    CanonicalTime now = CanonicalTime.createFromNow();

                    // The time is written into the copy, so settingsFromWatch keeps the bytes as
                    // they were read.
                    fileToSend.setWatchTime(now.getTime(), timeZone, Locale.getDefault());

                    // Recomputed after setWatchTime so the checksums cover the changed time bytes;
                    // running it earlier would write checksums that match the old contents.
                    fileToSend.updateChecksums();

                    FileWritingSequencer fileWriter = new FileWritingSequencer(false);
                    // The image is addressed with the same spec that was read, so the watch's
                    // settings file is overwritten in place.
                    FileImage arg = new FileImage.Builder()
                            .setFileSpec(_settingsFileSpec)
                            .setData(fileToSend.getData())
                            .build();
                    fileWriter.setStartArgument(Collections.singletonList(arg));
                    reportProgress(50, "Writing Settings");
                    retValue = new StateConfiguration(SequenceState.WRITING_SETTINGS, fileWriter);
                }
                break;
            }

            case WRITING_SETTINGS: {
                reportProgress(85, "Closing Session");
                // In multi-session mode no session was opened, so completion is reported here and
                // the null result configures no further child.
                if (_singleSession) {
                    retValue = new StateConfiguration(SequenceState.ENDING_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.END));
                } else {
                    reportProgress(100, "Complete");
                }
                break;
            }

            case ENDING_SESSION:{
                // Last state: it reports completion and leaves retValue null, so the chain stops
                // after the session is closed.
                reportProgress(100, "Complete");
            }
        }
        return retValue;
    }

    @NonNull
    private FileReadingSequencer createSettingsReader() {
        // Takes the first settings spec for the model, so an empty spec list throws
        // IndexOutOfBoundsException. It also stores the spec in _settingsFileSpec for the
        // READING_SETTINGS step and reports 15% before the read starts.
        _settingsFileSpec = M3xxFiles.getFileSpecs(_commonDeviceInfo.getModelNumber(),
                M3xxFiles.Type.SETTINGS).get(0);
        FileReadingSequencer readingSequencer = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
        readingSequencer.setStartArgument(Collections.singletonList(_settingsFileSpec));
        reportProgress(15, "Reading Settings");
        return readingSequencer;
    }

    @Override
    protected MeasuredDailyActivity getFinalResult(Object lastResult) {
        // Ignores lastResult, which is the write or session result, and returns the activity
        // captured earlier, or null.
        return _activityData;
    }

    @Override
    protected void onChildProgress(int progress, String message) {

    }

    /**
     * In single-session mode the states run in declaration order, with READING_ACTIVITY_FILE
     * skipped when no activity report is requested. Multi-session mode goes from
     * READING_DEVICE_INFO straight to READING_SETTINGS and stops after WRITING_SETTINGS.
     */
    private enum SequenceState implements TDLSProtocolEngine.ProtocolState {
        INITIALIZING,
        READING_DEVICE_INFO,
        STARTING_SESSION,
        READING_ACTIVITY_FILE,
        READING_SETTINGS,
        WRITING_SETTINGS,
        ENDING_SESSION,
    }

    /**
     * Records are decoded and compared in the device default time zone, not the sync spec's zone.
     * The first record whose date equals today yields steps, distance and energy with no
     * synchronization ID, and null is returned if none match. For example, a record stamped 23:30
     * yesterday in the default zone is skipped, even if it is already today in the selected zone.
     */
    private MeasuredDailyActivity readTodaysActivity(M3xxDailyActivityFile file) {
        CanonicalDate todaysDate = CanonicalDate.fromToday();
        TimeZone defaultTimeZone = TimeZone.getDefault();
        java.util.List<DailyActivityFile.ActivityRecord> activityRecords = file.getPeriodRecords(defaultTimeZone, Locale.getDefault());

        for (DailyActivityFile.ActivityRecord record : activityRecords) {
            CanonicalTime recordTime = CanonicalTime.createInstance(record.getTime(), defaultTimeZone);
            if (todaysDate.equals(recordTime.getDate())) {
                return new MeasuredDailyActivity.Builder(false)
                        .setSynchronizationId(null)
                        .setActivityDate(todaysDate)
                        .setWatchDeviceID(_commonDeviceInfo.getName())
                        .setDimension(ActivityDimension.STEPS, record.getSteps())
                        .setDimension(ActivityDimension.DISTANCE, record.getDistance())
                        .setDimension(ActivityDimension.ENERGY, record.getEnergy())
                        .build();
            }
        }
        return null;
    }
}
