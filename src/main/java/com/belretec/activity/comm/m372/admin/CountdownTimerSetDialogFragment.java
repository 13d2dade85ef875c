/*
 * Runs a screen where the user picks a countdown of hours, minutes and seconds, sends the
 * resulting fire time (or none) to a watch over Bluetooth LE, and then shows a live countdown.
 * User clicks, back presses and BLE service callbacks are each turned into a ProcessMachineInput
 * and fed to runStateMachine, which switches on the current ProcessState and ignores inputs that
 * state does not list. A send schedules a timer task, scans for the watch and waits; on success
 * the picker values and sent fire time are written to default shared preferences and kept in
 * _countdownTimerState. That stored fire time decides, on start-up and on each exitDialog, whether
 * the countdown resumes or timer entry is shown. The countdown is a Runnable re-posted on the root
 * view until the fire time passes.
 */
package com.belretec.activity.comm.m372.admin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.BaseBleServiceDialogFragment;
import com.belretec.activity.comm.ble.BleScanFilter;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.databinding.FragmentCountdownTimerSetBinding;
import com.belretec.activity.comm.m372.ops.M328TimerControlSequencer;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.functions.help.GetHelpActivity;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.CanonicalTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class CountdownTimerSetDialogFragment
        extends BaseBleServiceDialogFragment
        implements BackHandler {

    private static final String LOG_TAG = CountdownTimerSetDialogFragment.class.getSimpleName();

    /**
     * Bundle keys for the watch id argument and for the saved-instance entries written in
     * onSaveInstanceState and read back in onCreateView.
     */
    private static final String ARG_WATCH_ID
            = "com.belretec.activity.comm.m372.admin.M328CountdownTimerSetDialogFragment.ARG_WATCH_ID";
    private final static String STATE_PROCESS_STATE
            = "com.belretec.activity.comm.m372.admin.M328CountdownTimerSetDialogFragment.STATE_UPDATE_STATE";
    private final static String STATE_BINDER_STATE
            = "com.belretec.activity.comm.m372.admin.M328CountdownTimerSetDialogFragment.STATE_BINDER_STATE";
    private final static String STATE_TIMER_STATE
            = "com.belretec.activity.comm.m372.admin.M328CountdownTimerSetDialogFragment.STATE_TIMER_STATE";
    private final static String STATE_PENDING_FIRE_TIME
            = "com.belretec.activity.comm.m372.admin.M328CountdownTimerSetDialogFragment.STATE_PENDING_FIRE_TIME";
    private final static String TAG_HOURS = "hours";
    private final static String TAG_MINUTES = "minutes";
    /**
     * Fallbacks used when the matching integer resource is zero or negative;
     * DEFAULT_MIN_TIME_MINUTES also serves as the default countdown length when no state is
     * stored.
     */
    private static final int DEFAULT_MIN_TIME_MINUTES = 5;
    private static final int DEFAULT_MIN_TIME_SECONDS = 15;

    /**
     * Identifies the timer task in the service callbacks; start and completion events with any
     * other response code are ignored.
     */
    private static final int TIMER_COMMAND_TASK_RESPONSE_CODE = 39;
    private static final int REQUEST_GET_HELP = 201;

    /**
     * The number attached to each state is pushed to the binding as progress at the end of every
     * runStateMachine call, so entry and scanning both show 10 and the error states show 0.
     */
    private enum ProcessState {
        INITIALIZING(0),
        ENTERING_TIMER_VALUE(10),
        WAITING_FOR_ADVERTISEMENT(10),
        SENDING_TIMER_COMMAND(20),
        TIMER_COUNTING_DOWN(40),
        PROCESS_ERROR(0),
        STARTUP_ERROR(0);

        private final int _progress;

        ProcessState(int progress) {
            _progress = progress;
        }

        public int getProgress() {
            return _progress;
        }
    }

    private enum ProcessMachineInput {
        INIT,
        WATCH_READY,
        TASK_CONNECTED,
        TASK_COMPLETE,
        CONTINUE_CLICKED,
        CANCEL_CLICKED,
        FINISHED_CLICKED,
        RETRY_CLICKED,
        BACK_CLICKED,
        SCAN_TIMEOUT,
        TIMER_EXPIRED
    }

    private FragmentCountdownTimerSetBinding _binding;
    private DisplayBinder _displayBinder;
    private ProcessState _processState;
    private WatchID _watchID;
    private WatchModelProvider _modelProvider;
    /**
     * INIT needs both a connected service and a known watch; whichever of onServiceConnected and
     * onActivityDatabaseConnected happens second sends it.
     */
    private boolean _serviceConnected = false;
    /**
     * Set by exitDialog and not cleared in this class; once true, onBackPressed returns false and
     * leaves the back press to the host.
     */
    private Boolean _exiting = false;
    /**
     * Holds the picker values and fire time last loaded from or saved to preferences; its fire
     * time drives updateCountdown and the resume checks.
     */
    private CountdownTimerState _countdownTimerState;

    private NumberPicker _minutesPicker;
    private NumberPicker _hoursPicker;
    private NumberPicker _secondsPicker;
    private static String currentTime;
    /**
     * Fire time of the most recently scheduled task, null when the task was sent without one;
     * TASK_COMPLETE stores it and RETRY_CLICKED uses it to pick what to resend.
     */
    private CanonicalTime _pendingFireTime;
    private int _minimumTimeMinutes;
    private int _minimumTimeSeconds;

    /**
     * One countdown tick; updateCountdown posts it on the root view and removes any pending copy
     * first, so at most one tick is queued.
     */
    private Runnable _countdownRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
        }
    };
    /**
     * Reset to 8 on each tick before expiry; after expiry it counts down one step per 500 ms flash
     * frame.
     */
    private int _completionFlashCounter = 0;
    /**
     * When true, startCountdownState keeps the fire time already in _countdownTimerState instead
     * of computing a new one from the pickers.
     */
    private Boolean runnableStarted=false;

    /**
     * The watch id travels in the arguments so it survives re-creation; onCreate reads it back.
     */
    public static CountdownTimerSetDialogFragment createInstance(@NonNull WatchID watchID) {
        final Bundle args = new Bundle();
        args.putParcelable(ARG_WATCH_ID, watchID);
        final CountdownTimerSetDialogFragment fragment = new CountdownTimerSetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, "--- onCreate, savedState=" + savedInstanceState);
        final Resources resources = getResources();

        // Minimums are read once per creation; a non-positive resource value falls back to 5
        // minutes and 15 seconds.
        _minimumTimeMinutes = resources.getInteger(R.integer.m328_min_countdown_timer_minutes);
        if (_minimumTimeMinutes <= 0) {
            _minimumTimeMinutes = DEFAULT_MIN_TIME_MINUTES;
        }
        _minimumTimeSeconds = resources.getInteger(R.integer.m328_min_countdown_timer_seconds);
        if (_minimumTimeSeconds <= 0) {
            _minimumTimeSeconds = DEFAULT_MIN_TIME_SECONDS;
        }

        final Bundle args = getArguments();
        // Without this argument the watch stays null until onActivityDatabaseConnected supplies
        // the current watch.
        if (args != null && args.containsKey(ARG_WATCH_ID)) {
            _watchID = args.getParcelable(ARG_WATCH_ID);
            _modelProvider = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
        }
        LogAppState.Log(getContext(), getClass().getSimpleName());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final Bundle binderState = new Bundle();
        _displayBinder.saveInstanceState(binderState);
        outState.putBundle(STATE_BINDER_STATE, binderState);
        outState.putString(STATE_PROCESS_STATE, _processState.name());
        outState.putParcelable(STATE_TIMER_STATE, collectTimerState(false, null));
        outState.putParcelable(STATE_PENDING_FIRE_TIME, _pendingFireTime);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentCountdownTimerSetBinding.inflate(inflater, container, false);
        _displayBinder = new DisplayBinder(_binding.getRoot());
        _binding.setBinder(_displayBinder);
        _binding.setProgress(0);
        _binding.setProvider(_modelProvider);
        // Only the maximums are fixed here; the seconds minimum changes with the other two pickers
        // through setTimePickerLimits.
        _secondsPicker = (NumberPicker) _binding.getRoot().findViewById(R.id.secondsPicker);
        _minutesPicker = (NumberPicker) _binding.getRoot().findViewById(R.id.minutesPicker);
        _hoursPicker = (NumberPicker) _binding.getRoot().findViewById(R.id.hoursPicker);
        _hoursPicker.setMaxValue(23);
        _minutesPicker.setMaxValue(59);
        _secondsPicker.setMaxValue(59);

        if (savedInstanceState != null) {
            final Bundle binderState = savedInstanceState.getBundle(STATE_BINDER_STATE);
            if (binderState != null) {
                _displayBinder.restoreInstanceState(binderState);
            }
            _displayBinder.setReady(false);
            // The restored process state does not last, because onViewCreated resets it to
            // INITIALIZING; the restored timer state and pending fire time are what carry over.
            _processState = ProcessState.valueOf(savedInstanceState.getString(STATE_PROCESS_STATE));
            _countdownTimerState = savedInstanceState.getParcelable(STATE_TIMER_STATE);
            _pendingFireTime = savedInstanceState.getParcelable(STATE_PENDING_FIRE_TIME);
        }
        else {
            _displayBinder.setDisplayMode(SyncDisplayBinder.DisplayMode.NONE);
            _displayBinder.setReady(false);
            _processState = ProcessState.INITIALIZING;
            // With nothing stored, a default of whole minutes is split into hours and minutes,
            // e.g. a resource value of 90 gives 1 hour 30 minutes, and the fire time is left null
            // so start-up goes to timer entry.
            _countdownTimerState = CountdownTimerState.readFromPrefs(getContext());
            if (_countdownTimerState == null) {
                int defaultMins = getResources().getInteger(R.integer.m328_default_countdown_timer_minutes);
                if (defaultMins <= 0) {
                    defaultMins = DEFAULT_MIN_TIME_MINUTES;
                }
                _countdownTimerState = new CountdownTimerState.Builder()
                        .setSelectedMinutes(defaultMins % 60)
                        .setSelectedHours(defaultMins / 60)
                        .setWatchDeviceId(_watchID != null ? _watchID.getDeviceId() : null)
                        .setFireTime(null)
                        .build();
            }
        }
        return _binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity title is set only when the fragment is embedded rather than shown as a
        // dialog.
        if (!getShowsDialog()) {
            getActivity().setTitle(R.string.title_set_timer);
        }
        getDisplayBinder().setIntroIcon(R.drawable.ic_settings_backup_restore_black_24dp);
        getDisplayBinder().setIntroTitle(R.string.title_calibrate_watch);
        getDisplayBinder().setIntroExplanation(0);
        getDisplayBinder().setIntroDetails(0);
        getDisplayBinder().setProcessingTitle(R.string.watch_calibrate_processing_title);
        getDisplayBinder().setCompleteTitle(R.string.watch_calibration_complete_title);
        getDisplayBinder().setCompleteDetails(R.string.watch_calibration_complete_details);
        setDisplayMode(SyncDisplayBinder.DisplayMode.NONE);
        // Always back to INITIALIZING, even after a restore, so the next INIT input re-decides
        // between countdown and entry from the stored fire time.
        _processState = ProcessState.INITIALIZING;

        // Restores the last chosen duration; setTimePickers clamps it and enforces the minimums.
        setTimePickers(_countdownTimerState.getSelectedHours(),
                _countdownTimerState.getSelectedMinutes(),
                _countdownTimerState.getSelectedSeconds());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tick while paused. onResume restarts it only in TIMER_COUNTING_DOWN.
        _binding.getRoot().removeCallbacks(_countdownRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the tick that onPause removed, recalculating the remaining time from the clock
        // so no time is lost while paused.
        if (ProcessState.TIMER_COUNTING_DOWN.equals(_processState)) {
            updateCountdown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        _displayBinder.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        _displayBinder.stop();
    }

    /**
     * Reassigns the binder on the binding after the mode change so the bound views pick up the new
     * mode.
     */
    protected void setDisplayMode(SyncDisplayBinder.DisplayMode mode) {
        _displayBinder.setDisplayMode(mode);
        _binding.setBinder(_displayBinder);
    }


    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (!_exiting) {
            handled = true;
            runStateMachine(ProcessMachineInput.BACK_CLICKED);
        }
        return handled;
    }

    @Override
    protected void exitDialog() {
        _exiting = true;
        if (!isConnected()) {
            stopScanning();
        }
        if (_countdownTimerState.getFireTime() != null
                && _countdownTimerState.getFireTime().getTime() >= System.currentTimeMillis()) {
            // The stored fire time is resumed, not recomputed from the pickers, also after a
            // command that did not reach the watch.
            runnableStarted=true;
            startCountdownState();
        }
        else {
            startEnterTimerValueState();
        }
    }

    @Override
    protected void onServiceConnected() {
        _serviceConnected = true;
        if (_watchID != null) {
            runStateMachine(ProcessMachineInput.INIT);
        }
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase db, ActivityDataOverview currentData) {
        super.onActivityDatabaseConnected(db, currentData);
        if (_watchID == null) {
            _watchID = currentData.getCurrentWatchInfo();
            if (_watchID != null) {
                _modelProvider = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
                if (_binding != null) {
                    _binding.setProvider(_modelProvider);
                }
            }
            if (_serviceConnected) {
                runStateMachine(ProcessMachineInput.INIT);
            }
        }
    }

    @Override
    protected void onServiceTaskStarted(MacAddress macAddress, int responseCode) {
        if (responseCode == TIMER_COMMAND_TASK_RESPONSE_CODE) {
            runStateMachine(ProcessMachineInput.TASK_CONNECTED);
        }
    }

    @Override
    protected void onServiceTaskNotice(MacAddress macAddress, int responseCode, Bundle notice) {
    }

    @Override
    protected void onServiceStateChange(boolean scanning, int errorSid) {
        if (errorSid != 0) {
            runStateMachine(ProcessMachineInput.SCAN_TIMEOUT);
        }
    }

    @Override
    protected void onServiceTaskCompletion(MacAddress macAddress, int responseCode, int errorSid, String errorMsgArg) {
        if (responseCode == TIMER_COMMAND_TASK_RESPONSE_CODE) {
            if (errorSid == 0) {
                Toast.makeText(getActivity(), getString(R.string.sync_successful), Toast.LENGTH_SHORT).show();
                runStateMachine(ProcessMachineInput.TASK_COMPLETE);
            }
            // A nonzero error id is handled as a scan timeout.
            else {
                runStateMachine(ProcessMachineInput.SCAN_TIMEOUT);
            }
        }
    }

    @Override
    protected void onServiceProgress(MacAddress macAddress, int percentage, String progressMessage) {
        Log.i(LOG_TAG, "------------ Progress: " + percentage + " msg=" + progressMessage);
        _displayBinder.setProgress(percentage);
        _displayBinder.setProgressMessage(progressMessage);
    }

    public class DisplayBinder extends SyncDisplayBinder {

        public DisplayBinder(View rootView) {
            super(rootView);
        }

        @Keep
        @Override
        public void onCancelClicked(View button) {
            runStateMachine(ProcessMachineInput.CANCEL_CLICKED);
        }

        @Keep
        @Override
        public void onContinueClicked(View button) {
            runStateMachine(ProcessMachineInput.CONTINUE_CLICKED);
        }

        @Keep
        @Override
        public void onFinishedClicked(View button) {
            runStateMachine(ProcessMachineInput.FINISHED_CLICKED);
        }

        @Keep
        @Override
        public void onRetryClicked(View button) {
            runStateMachine(ProcessMachineInput.RETRY_CLICKED);
        }

        @Override
        @Keep
        public void onGetHelpClicked(View button) {
            // Help is opened and the screen falls back to countdown or entry at once; the help
            // result is only logged in onActivityResult.
            startActivityForResult(GetHelpActivity.getStartIntent(getContext()), REQUEST_GET_HELP);
            exitDialog();
        }

        @Keep
        @Override
        protected Context getContext() {
            return CountdownTimerSetDialogFragment.this.getContext();
        }

        /**
         * Only hour or minute changes can move the seconds minimum, so seconds changes are
         * ignored.
         */
        @Keep
        public void onTimeValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            if (_hoursPicker == numberPicker || _minutesPicker == numberPicker) {
                setTimePickerLimits();
            }
        }

        /**
         * Pads picker labels to two digits, e.g. 7 is shown as 07.
         */
        @Keep
        public NumberPicker.Formatter getMinSecFormatter() {
            return _minSecFormatter;
        }

        @Keep
        public boolean isDisplaySeconds() {
            return true;
        }

        private final NumberPicker.Formatter _minSecFormatter = new NumberPicker.Formatter() {
            @Override
            @SuppressLint("DefaultLocale")
            public String format (int value){
                return String.format("%02d", value);
            }
        };

    }


    private DisplayBinder getDisplayBinder() { return _displayBinder; }

    @SuppressWarnings({"UnusedParameters", "SpellCheckingInspection"})
    private void runStateMachine(ProcessMachineInput input) {
        Log.i(LOG_TAG, "runStateMachine, state=" + _processState + "  input=" + input);
        switch (_processState) {
            case INITIALIZING:
                switch (input) {
                    case INIT:
                        // A failed check has already shown its error screen, and the ready flag is
                        // left false.
                        if (doStartUpInitCheck()) {
                            if (_countdownTimerState.getFireTime() != null
                                    && _countdownTimerState.getFireTime().getTime() >= System.currentTimeMillis()) {
                                runnableStarted=true;
                                startCountdownState();
                            }
                            else {
                                startEnterTimerValueState();
                            }
                            _displayBinder.setReady(true);
                            _binding.setBinder(_displayBinder);
                        }
                        else {
                            _processState = ProcessState.STARTUP_ERROR;
                        }
                        break;
                }
                break;
            case ENTERING_TIMER_VALUE:
                switch (input) {
                    case CONTINUE_CLICKED:
                        // The fire time is taken from the pickers at the moment of the click, e.g.
                        // 0:10:00 gives now plus 600,000 ms.
                        startTimerCommandTask(computeFireTime());
                        break;
                    case BACK_CLICKED:
                        exitDialog();
                        break;
                }
                break;
            case WAITING_FOR_ADVERTISEMENT:
                switch (input) {
                    case BACK_CLICKED:
                        // Back cancels only while the task is not yet running; once it runs
                        // against the watch, the press is swallowed and the screen stays until
                        // completion or timeout.
                        final BleServiceTask task = getScheduledTask(getWatchAddress(), TIMER_COMMAND_TASK_RESPONSE_CODE);
                        if (task == null || !task.isRunning()) {
                            cancelTask(getWatchAddress(), TIMER_COMMAND_TASK_RESPONSE_CODE);
                            stopScanning();
                            exitDialog();
                        }
                        break;
                    // The watch was found and the task is running, so the screen switches to the
                    // sending message.
                    case TASK_CONNECTED:
                        _processState = ProcessState.SENDING_TIMER_COMMAND;
                        _displayBinder.setProcessingTitle(R.string.timer_sending_to_watch);
                        _displayBinder.setProcessingExplanation(0);
                        setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
                        break;
                    case SCAN_TIMEOUT:
                        _processState = ProcessState.PROCESS_ERROR;
                        setErrorDisplay(true,
                                R.string.title_search_timeout,
                                R.string.firmware_update_error_didnt_find_watch,
                                R.string.calibrate_error_detail_didnt_find_watch);
                        break;
                }
                break;
            case SENDING_TIMER_COMMAND:
                switch (input) {
                    case TASK_COMPLETE:
                        // Stores the picker values and the fire time actually sent. For a sent
                        // time, runnableStarted makes exitDialog's countdown reuse it; for a null
                        // send, the stored fire time becomes null and exitDialog shows timer
                        // entry.
                        CountdownTimerState newState = collectTimerState(true, _pendingFireTime);
                        saveTimerStateToPrefs(newState);
                        _countdownTimerState = newState;
                        if (newState.getFireTime() != null) {
                            runnableStarted=true;
                            exitDialog();
                        }
                        else {
                            exitDialog();
                        }
                        break;
                    case SCAN_TIMEOUT:
                        _processState = ProcessState.PROCESS_ERROR;
                        setErrorDisplay(true,
                                R.string.title_search_timeout,
                                R.string.firmware_update_error_didnt_find_watch,
                                R.string.calibrate_error_detail_didnt_find_watch);
                        break;
                }
                break;
            case TIMER_COUNTING_DOWN:
                switch (input) {
                    case CONTINUE_CLICKED:
                        // Stops the tick and sends a task with no fire time, replacing the running
                        // countdown.
                        _binding.getRoot().removeCallbacks(_countdownRunnable);
                        startTimerCommandTask(null);
                        break;
                    case BACK_CLICKED:
                        exitDialog();
                        break;
                    // Prefs still hold the passed fire time; later start-ups see it in the past
                    // and go to entry.
                    case TIMER_EXPIRED:
                        startEnterTimerValueState();
                        break;
                }
                break;
            case PROCESS_ERROR:
            case STARTUP_ERROR:
                switch (input) {
                    case RETRY_CLICKED:
                        // Retry resends a pending cancel, or otherwise a fresh fire time taken
                        // from the current picker values.
                        startTimerCommandTask(_processState == ProcessState.PROCESS_ERROR && _pendingFireTime == null
                                ? null : computeFireTime());
                        break;
                    case BACK_CLICKED:
                    case FINISHED_CLICKED:
                        exitDialog();
                        break;
                }
                break;
        }
        // Runs after every input, including ignored ones, so it reflects whatever state the switch
        // left.
        _binding.setProgress(_processState.getProgress());
    }

    private void startEnterTimerValueState() {
        _processState = ProcessState.ENTERING_TIMER_VALUE;
        setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
    }

    /**
     * The only start-up requirement checked is a known watch.
     */
    private boolean doStartUpInitCheck() {
        boolean ok = true;
        if (_watchID == null) {
            ok = false;
            setErrorDisplay(true,
                    R.string.calibrate_title_unable_to_start,
                    R.string.calibrate_error_no_watch_registered,
                    R.string.calibrate_no_watch_registered_details);
        }
        return ok;
    }

    private void startTimerCommandTask(CanonicalTime fireTime) {
        // Clears the previous scan and task state before a new task and scan are set up.
        stopAndClear();
        // The fire time is given to the task both in its constructor and as its argument; a null
        // fire time is sent as is.
        final BleServiceTask<CanonicalTime,Boolean> timerTask = new M328TimerControlSequencer.Task(
                getWatchAddress(), TIMER_COMMAND_TASK_RESPONSE_CODE, fireTime);
        timerTask.setArgument(fireTime);
        scheduleTask(timerTask, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);

        final List<BleScanFilter> scanFilters = Collections.singletonList(
                new BleScanFilter.Builder().build());        // Force scan until we find the watch
        // Scans with an empty filter so any advertisement is seen, and the timeout comes from the
        // firmware-update search resource; running out reaches runStateMachine as SCAN_TIMEOUT.
        startScanning(scanFilters, false,
                getContext().getResources().getInteger(R.integer.firmware_update_search_timeout));

        // Recorded so TASK_COMPLETE can save exactly what was sent and RETRY_CLICKED can tell a
        // null send from a timed one.
        _pendingFireTime = fireTime;
        // Cleared here, and set again when TASK_COMPLETE stores a fire time that was sent.
        runnableStarted=false;
        _processState = ProcessState.WAITING_FOR_ADVERTISEMENT;
        _displayBinder.setProcessingTitle(R.string.countdown_timer_syncing_watch);
        _displayBinder.setProcessingExplanation(R.string.countdown_timer_put_watch_in_sync_mode);
        _displayBinder.setProgressMessage("Searching for watch...");
        _displayBinder.setProgress(0);
        setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
    }

    private void startCountdownState() {
        // The state is set before the tick starts so updateCountdown's expiry input is handled by
        // the TIMER_COUNTING_DOWN branch.
        _processState = ProcessState.TIMER_COUNTING_DOWN;
        setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
        // Unless resuming a saved countdown, the fire time is recomputed from the pickers at this
        // moment and saved. After a successful send, TASK_COMPLETE marks it as resuming, so the
        // fire time that was sent is kept.
        if (!runnableStarted) {
            final CanonicalTime fireTimeNew = computeFireTime();
            CountdownTimerState newState = collectTimerState(true, fireTimeNew);
            saveTimerStateToPrefs(newState);
            _countdownTimerState = newState;
        }
        updateCountdown();
    }

    /**
     * The remaining time is rounded up to whole seconds with 5 ms of slack, and the next tick is
     * timed to land just past the next second. E.g. 4,300 ms left gives (4,300 + 995) / 1000 = 5,
     * shown as 00:00:05, and a 300 ms delay; the next tick at about 4,000 ms left gives (4,995) /
     * 1000 = 4. Delays are never below 10 ms. With no fire time nothing is shown and no tick is
     * posted.
     */
    private void updateCountdown() {
        _binding.getRoot().removeCallbacks(_countdownRunnable);
        long now = System.currentTimeMillis();
        if (_countdownTimerState.getFireTime() != null) {
            if (_countdownTimerState.getFireTime().getTime() < now) {
                // Timer has expired. Flash zeros a few times, then return to timer entry
                _binding.setTime((_completionFlashCounter % 2 == 0) ? "00:00:00" : "");
                if (_completionFlashCounter > 0) {
                    _completionFlashCounter--;
                    _binding.getRoot().postDelayed(_countdownRunnable, 500);
                }
                else {
                    runStateMachine(ProcessMachineInput.TIMER_EXPIRED);
                }
            }
            else {
                _completionFlashCounter = 8;
                long deltaMillisec = _countdownTimerState.getFireTime().getTime() - now;
                int deltaSec = (int) ((deltaMillisec + 995) / 1000);
                final String timeString =
                        String.format(Locale.US,"%1$02d:%2$02d:%3$02d",
                                (deltaSec / 3600) % 24, (deltaSec / 60) % 60, deltaSec % 60);
                _binding.setTime(timeString);
                _binding.getRoot().postDelayed(_countdownRunnable, Math.max(10, (deltaMillisec % 1000)));
            }
        }
    }

    /**
     * Sets the abort mode on the binder directly, then rebinds so the error texts and the help
     * option appear together.
     */
    private void setErrorDisplay(boolean showGetHelp, @StringRes int titleSid, @StringRes int explainSid, @StringRes int errorSid) {
        _displayBinder.setErrorTitle(titleSid);
        _displayBinder.setErrorExplanation(explainSid);
        _displayBinder.setErrorDetails(errorSid);
        _displayBinder.setDisplayMode(SyncDisplayBinder.DisplayMode.ABORT);
        _displayBinder.setFailed(showGetHelp);
        _binding.setBinder(_displayBinder);
    }

    private MacAddress getWatchAddress() {
        return _watchID == null ? null : _watchID.getMacAddress();
    }


    /**
     * Starts from a copy of the current state, takes the picker values only once the pickers
     * exist, and replaces the fire time only when overrideTime is true, even with null.
     */
    private CountdownTimerState collectTimerState(boolean overrideTime, CanonicalTime fireTime) {
        CountdownTimerState.Builder builder = new CountdownTimerState.Builder(_countdownTimerState);
        if (_hoursPicker != null) {
            builder.setSelectedHours(_hoursPicker.getValue());
            builder.setSelectedMinutes(_minutesPicker.getValue());
            builder.setSelectedSeconds(_secondsPicker.getValue());
        }
        if (_watchID != null) {
            builder.setWatchDeviceId(_watchID.getDeviceId());
        }

        if (overrideTime) {
            builder.setFireTime(fireTime);
        }
        return builder.build();
    }

    private CanonicalTime computeFireTime() {
        // Sums the picker values into milliseconds, e.g. 1:02:03 gives 3,723 s, so 3,723,000 ms;
        // the 23:59:59 maximum of 86,399,000 ms stays within int range.
        return CanonicalTime.createFromNow().addOffset((_hoursPicker.getValue() * 3600 + _minutesPicker.getValue() * 60 + _secondsPicker.getValue()) * 1000);
    }


    /**
     * Stored as JSON under a key taken from a string resource; a null state writes null, which
     * SharedPreferences treats as removing the key.
     */
    private void saveTimerStateToPrefs(CountdownTimerState timerState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        sharedPreferences.edit()
                .putString(getString(R.string.pref_key_countdown_timer_state), (timerState != null) ? timerState.toJson().toString() : null)
                .apply();
    }


    private String getWatchName() {
        return _watchID == null ? null : _watchID.getWatchName();
    }

    private String getCurrentTime()
    {
        Calendar sCalendar = Calendar.getInstance();
        String dayLongName = sCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        currentTime =new SimpleDateFormat("HH:mm", Locale.US).format(new Date());

        return currentTime+"  "+dayLongName;
    }

    /**
     * Negative values become 0, and with zero hours the minutes are raised to the minimum, e.g.
     * with a 5-minute minimum 0:02:10 becomes 0:05:10. The seconds minimum is then recalculated.
     */
    private void setTimePickers(int selectedHours, int selectedMinutes, int selectedSeconds) {
        if (selectedHours <= 0) {
            selectedHours = 0;
        }

        if (selectedMinutes <= 0) {
            selectedMinutes = 0;
        }

        if (selectedSeconds <= 0) {
            selectedSeconds = 0;
        }

        if (selectedHours == 0) {
            selectedMinutes = Math.max(selectedMinutes, _minimumTimeMinutes);
        }

        Log.i(LOG_TAG, ">>>> Set time pickers: " + selectedHours + ":" + selectedMinutes + ":" + selectedSeconds);
        _hoursPicker.setValue(selectedHours);
        _minutesPicker.setValue(selectedMinutes);
        _secondsPicker.setValue(selectedSeconds);
        setTimePickerLimits();
    }

    private void setTimePickerLimits() {
        // The seconds floor applies only at 0 hours and 0 minutes, e.g. a 15-second minimum makes
        // 0:00:15 the shortest timer; NumberPicker raises its current value when the new minimum
        // is above it.
        _secondsPicker.setMinValue(_hoursPicker.getValue() == 0 && _minutesPicker.getValue() == 0 ? _minimumTimeSeconds : 0);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_GET_HELP:
                Timber.i("Get help returned");
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
