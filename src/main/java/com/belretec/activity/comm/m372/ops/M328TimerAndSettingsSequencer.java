/*
 * Drives a chain of child sequencers that either cancels the watch timer or writes a countdown
 * into the settings file and then starts it. createNextChildSequencer is called with the state
 * whose child just finished and that child's result, and it picks the next state and child. Device
 * info is read first. Then either the cancel command is sent, or a file session is started, the
 * settings are optionally read, the settings are written, the start command is sent and the
 * session ends. The argument, device info and settings file spec are kept in fields because later
 * steps need values from earlier ones.
 */
package com.belretec.activity.comm.m372.ops;

import android.support.annotation.NonNull;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.FileImage;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.ParentHostingSequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.ble.protocol.sequencers.CommonDeviceInfoReader;
import com.belretec.activity.comm.ble.protocol.sequencers.FileReadingSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.FileSessionBoundary;
import com.belretec.activity.comm.ble.protocol.sequencers.FileWritingSequencer;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M328SettingsFile;
import com.belretec.activity.comm.m372.files.M3xxFiles;
import com.belretec.activity.time.CanonicalTime;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

/**
 * Create and start a timer.  This version sends the timer and settings in one operation.
 */
public class M328TimerAndSettingsSequencer extends ParentHostingSequencer<M328TimerAndSettingsSequencer.Argument,Boolean> {


    /**
     * Countdown length used when the fire time has already passed by the time the settings file is
     * built.
     */
    private static int MIN_TICK_TIME_SECONDS = 5;

    private CommonDeviceInfo _commonDeviceInfo;
    private Argument _argument;
    private M328SettingsFile _m328SettingsFile;
    /**
     * Settings file spec for the connected model, set in STARTING_SESSION or by
     * createSettingsReader; it must be set before createSettingsWriter builds the file image.
     */
    private PCCFileSpec _settingsFileSpec;

    @Override
    public String getName() {
        return "M3xx Timer Setting";
    }

    /**
     * Private, so instances come only through Task, which gives each task its own sequencer and
     * its own per-run fields.
     */
    private M328TimerAndSettingsSequencer() {
        super();
    }

    public static class Task extends BaseBleServiceTask<Argument,Boolean> {
        /**
         * Each task wraps a fresh sequencer bound to the given watch address and response code.
         */
        public Task(MacAddress macAddress, int responseCode) {
            super(new M328TimerAndSettingsSequencer(), macAddress, responseCode);
        }
    }

    public static class Argument {
        private final CanonicalTime _fireTime;
        private final M328SettingsFile _settingsFile;

        /**
         *
         * @param fireTime When the timer should go off exactly.  This field provides a single source for timer information for
         * all of the sequencers.
         * @param settingsFile Should be one with all of the non-timer-specific settings already correctly set up.
         */
        public Argument(CanonicalTime fireTime, M328SettingsFile settingsFile) {
            _fireTime = fireTime;
            _settingsFile = settingsFile;
        }

        public CanonicalTime getFireTime() {
            return _fireTime;
        }

        public M328SettingsFile getSettingsFile() {
            return _settingsFile;
        }
    }

    private enum SequenceState implements TDLSProtocolEngine.ProtocolState {
        INITIALIZING,
        READING_DEVICE_INFO,
        STARTING_SESSION,
        READING_SETTINGS,
        WRITING_SETTINGS,
        ENDING_SESSION,
        STARTING_TIMER
    }

    @Override
    public TDLSProtocolEngine.ProtocolState getInitialSequenceState() {
        return SequenceState.INITIALIZING;
    }

    @Override
    protected StateConfiguration createNextChildSequencer(int currentSequenceLevel, TDLSProtocolEngine.ProtocolState sequenceState, Object result) {
        StateConfiguration ret = null;
        // ret stays null for ENDING_SESSION and for a failed settings read, so no further child is
        // created in those cases.
        switch ((SequenceState)sequenceState) {
            case INITIALIZING:
                // The INITIALIZING result is the start argument given to this sequencer; it must
                // be an Argument or the cast throws.
                _argument = (Argument)result;
                ret = new StateConfiguration(SequenceState.READING_DEVICE_INFO,
                        new CommonDeviceInfoReader());
                break;

            case READING_DEVICE_INFO:
                _commonDeviceInfo = (CommonDeviceInfo)result;

                // Either start a timer or prepare to send it a cancel.
                if (_argument._fireTime == null) {
                    // No fire time means we're stopping the timer, so send a cancel.
                    ret = new StateConfiguration(SequenceState.STARTING_TIMER,
                            new M328TimerCommandSequencer()
                                    .setStartArgument(false));

                } else {
                    ret = new StateConfiguration(SequenceState.STARTING_SESSION,
                            new FileSessionBoundary(FileSessionBoundary.Side.START));
                }
                break;

                // Use the given settings file if there is one, otherwise read it from the watch first.
                // The settings are written before the timer command is sent.
            case STARTING_SESSION:
                // This step is only reached when a fire time exists, so the fire time passed to
                // createSettingsWriter on either branch is never null.
                if (_argument._settingsFile == null) {
                    reportProgress(20, "Reading Settings");
                    ret = new StateConfiguration(SequenceState.READING_SETTINGS, createSettingsReader());
                } else {
                    reportProgress(50, "Writing Settings");
                    // Only the first spec of the model's settings type is used; get(0) throws if
                    // the list is empty.
                    _settingsFileSpec = M3xxFiles.getFileSpecs(_commonDeviceInfo.getModelNumber(),
                                       M3xxFiles.Type.SETTINGS).get(0);
                    ret = new StateConfiguration(SequenceState.WRITING_SETTINGS, createSettingsWriter(_argument._settingsFile, _argument._fireTime));
                }
                break;

            case READING_SETTINGS: {
                List<FileImage> fileList = (List<FileImage>)result;
                // An empty list, a null image or an image without data all count as a failed read,
                // and ret stays null after the error.
                if (fileList.size() < 1
                        || fileList.get(0) == null
                        || fileList.get(0).getData() == null) {
                    reportError(R.string.error_failed_to_read_settings_file, null);
                } else {
                    reportProgress(50, "Writing settings");
                    // The bytes read from the watch are wrapped in a new M328SettingsFile, so the
                    // written file differs from the watch's current one only in the fields
                    // createSettingsWriter changes.
                    M328SettingsFile settingsFile = new M328SettingsFile();
                    settingsFile.setData(fileList.get(0).getData());
                    ret = new StateConfiguration(SequenceState.WRITING_SETTINGS, createSettingsWriter(settingsFile, _argument._fireTime));
                }
                break;
            }

            case WRITING_SETTINGS:
                reportProgress(90, "Starting timer");
                // The timer length travels in the settings file, so the start command is only sent
                // after the settings write child has finished.
                ret = new StateConfiguration(SequenceState.STARTING_TIMER, new M328TimerCommandSequencer().setStartArgument(true));
                break;

            case STARTING_TIMER:
                reportProgress(80, "Ending file session");
                // Both the start path and the cancel path from READING_DEVICE_INFO arrive here,
                // and both are followed by a session end boundary.
                ret = new StateConfiguration(SequenceState.ENDING_SESSION, new FileSessionBoundary(FileSessionBoundary.Side.END));
                break;

            case ENDING_SESSION:
                reportProgress(100, "Complete");
                break;
        }
        return ret;
    }


    @NonNull
    private FileReadingSequencer createSettingsReader() {
        // Sets the shared spec field as a side effect; the later writer depends on it when the
        // settings came from the watch.
        _settingsFileSpec = M3xxFiles.getFileSpecs(_commonDeviceInfo.getModelNumber(),
                           M3xxFiles.Type.SETTINGS).get(0);
        FileReadingSequencer settingsReader = new FileReadingSequencer(FileReadingSequencer.FLAG_ABORT_ON_ERROR);
        settingsReader.setStartArgument(Collections.singletonList(_settingsFileSpec));
        reportProgress(15, "Reading Settings");
        return settingsReader;
    }

    private FileWritingSequencer createSettingsWriter(M328SettingsFile settingsFile, CanonicalTime fireTime) {
        CanonicalTime currentTime = CanonicalTime.createFromNow();
        // The watch clock fields are filled from the phone's current time, default time zone and
        // locale, so the written file also sets the watch clock.
        settingsFile.setWatchTime(currentTime.getTime(),
                                  TimeZone.getDefault(),
                                  Locale.getDefault());

        // Milliseconds from a second "now" until the fire time; negative when the fire time has
        // already passed.
        long realFireTimeMs = (fireTime.getMillisecondsFrom(CanonicalTime.createFromNow()));

        // Rounds to the nearest second: 12,600 ms gives (12,600 + 500) / 1000 = 13, 12,400 ms
        // gives 12, and 0 to 499 ms gives 0. Any negative value, such as -3,000 ms, gives
        // MIN_TICK_TIME_SECONDS instead.
        int remainingSeconds = realFireTimeMs < 0
                ? MIN_TICK_TIME_SECONDS
                : (int)((realFireTimeMs + 500) / 1000);

        Timber.i("----- remaining seconds: " + remainingSeconds);
        settingsFile.setTimer(remainingSeconds, true);
        // Checksums are recomputed after the time and timer fields change, so they cover the data
        // actually written below.
        settingsFile.updateChecksums();

        FileWritingSequencer settingsWriter = new FileWritingSequencer(false);
        FileImage fileImage = (new FileImage.Builder())
                .setFileSpec(_settingsFileSpec)
                .setData(settingsFile.getData())
                .build();
        settingsWriter.setStartArgument(Collections.singletonList(fileImage));
        return settingsWriter;
    }

    @Override
    protected Boolean getFinalResult(Object result) {
        // The result reflects the requested action rather than any child result: true for a start,
        // and false for a cancel or if no argument was received.
        return _argument != null && _argument._fireTime != null;
    }

    @Override
    protected void onChildProgress(int percentComplete, String description) {

    }
}
