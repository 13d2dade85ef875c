/*
 * Drives a dialog that writes stored settings to one watch over Bluetooth LE and shows its
 * progress. Lifecycle callbacks, service events, button clicks and back presses are each turned
 * into a StateMachineInput and passed to runStateMachine, which acts on the current ProcessState
 * held in _processState. Once services connect, INIT starts an asynchronous database read; its
 * callback builds _settingsFile and sends SETTINGS_DATA_READ, which schedules the update task and
 * starts scanning. An advertisement from the watch moves the dialog to processing, and task
 * completion settles the outcome by inspecting the scheduled task. Only _processState survives
 * recreation, so after a rotation INIT rebuilds the display from the scheduler's task.
 */
package com.belretec.activity.comm.m372.admin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.WatchSettingsFile;
import com.belretec.activity.comm.ble.BleScanFilter;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.ble.BleServiceDeviceState;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.comm.m372.ops.M3xxSettingsUpdateSequencer;
import com.belretec.activity.control.BluetoothStateChangeReceiver;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.dialogs.BackHandler;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class SettingsUpdateDialogFragment extends SyncDisplayDialogFragment
        implements BackHandler {

    /**
     * The watch ID goes into the arguments bundle under the same key that onCreate reads back, so
     * the fragment can find it again after the system recreates it.
     */
    public static SettingsUpdateDialogFragment createInstance(WatchID watchID) {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        SettingsUpdateDialogFragment frag = new SettingsUpdateDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Tags the update task when it is scheduled, and is used again to look it up or cancel it for
     * this watch.
     */
    private static final int UPDATE_TASK_RESPONSE_CODE = 0x53;

    private enum StateMachineInput {INIT, SETTINGS_DATA_READ, USER_CLICKED_PRECEDE, BACK_PRESSED,
        ADVERTISEMENT_RECEIVED, TASK_COMPLETE, USER_CLICKED_EXIT, USER_CLICKED_RETRY,
        SCAN_TIMEOUT, BLUETOOTH_DISABLED, LOCATION_DISABLED}

    private enum ProcessState {WAITING_FOR_USER_ACK, TASK_SCHEDULED, PROCESSING, PROCESS_COMPLETE,
        PROCESS_ERROR}
    private static final int RESULT_CANCELED = 0, RESULT_FAILED = 1, RESULT_SUCCEEDED = -1;
    static final private String STATE_PROCESS_STATE =
            "com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment.STATE_UPDATE_STATE";

    /**
     * Stays null when the arguments carry no watch ID; the Bluetooth and location handlers check
     * for null before using it.
     */
    private WatchID _watchID;
    private ProcessState _processState;
    /**
     * Set once an exit has begun, so that later back presses go back to the host instead of
     * re-entering the state machine.
     */
    private boolean _exiting;
    /**
     * Filled only by the database read callback and not saved with the instance state, so after
     * recreation it is null until the settings are read again.
     */
    private WatchSettingsFile _settingsFile;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The state is stored as its enum name in onSaveInstanceState, and valueOf turns it
            // back into the same constant.
            _processState = ProcessState.valueOf(savedInstanceState.getString(STATE_PROCESS_STATE));
        } else {
            _processState = ProcessState.WAITING_FOR_USER_ACK;
        }
        Bundle args = getArguments();
        if (args != null && args.containsKey("com.belretec.activity.FragmentArgs.WATCH_ID")) {
            _watchID = getArguments().getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
        }
        if (getActivity() instanceof TitleHost) {
            ((TitleHost)getActivity()).showBackAffordance(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PROCESS_STATE, _processState.name());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!getShowsDialog()) {
            getActivity().setTitle(R.string.title_updating_settings);
        }
        // Sets the progress smoother gain on the display binder before any progress from
        // onServiceProgress reaches it.
        getDisplayBinder().setProgressSmootherGain(.065);
        getDisplayBinder().setIntroIcon(R.drawable.ic_settings_backup_restore_black_24dp);
        getDisplayBinder().setIntroTitle(R.string.title_updating_settings);
        getDisplayBinder().setIntroExplanation(R.string.settings_update_explanation);
        getDisplayBinder().setIntroDetails(R.string.settings_update_details);
        getDisplayBinder().setProcessingTitle(R.string.settings_update_processing_title);
        getDisplayBinder().setCompleteTitle(R.string.settings_update_complete_title);
        getDisplayBinder().setCompleteDetails(R.string.settings_update_complete_details);
    }

    @Override
    public void onServicesConnected() {
        // Every state handles INIT by drawing its own display, so this one call serves both a
        // fresh start and a reconnection after recreation.
        runStateMachine(StateMachineInput.INIT);
    }

    @Override
    protected void exitDialog() {
        exitDialog(RESULT_CANCELED);
    }

    protected void exitDialog(int result) {
        // The flag is set before the base class closes the dialog, so a back press that arrives
        // during the close is not treated as a new input.
        _exiting = true;
        // The result code is currently not delivered.
        super.exitDialog();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press even when the current state ignores BACK_PRESSED,
        // such as while the task is already running.
        if (_exiting) {
            return false;
        } else {
            runStateMachine(StateMachineInput.BACK_PRESSED);
            return true;
        }
    }

    @Override
    public void onCancelClicked(View v) {
        runStateMachine(StateMachineInput.USER_CLICKED_EXIT);
    }

    @Override
    public void onContinueClicked(View v) {
        runStateMachine(StateMachineInput.USER_CLICKED_PRECEDE);
    }

    @Override
    public void onFinishedClicked(View v) {
        runStateMachine(StateMachineInput.USER_CLICKED_EXIT);
    }

    @Override
    public void onRetryClicked(View v) {
        runStateMachine(StateMachineInput.USER_CLICKED_RETRY);
    }

    @Override
    protected void onServiceDeviceUpdate(final MacAddress source, BleServiceDeviceState state,
                                         int updateType) {
        // checkWatchAddress drops events from other devices, so only this watch's advertisements
        // move the state machine.
        if (checkWatchAddress(source)) {
            runStateMachine(StateMachineInput.ADVERTISEMENT_RECEIVED);
        }
    }

    @Override
    protected void onServiceTaskCompletion(MacAddress source, int taskCode, int errorCode,
                                           String extendedErrorReason) {
        if (checkWatchAddress(source)) {
            runStateMachine(StateMachineInput.TASK_COMPLETE);
        }
    }

    @Override
    protected void onServiceStateChange(boolean scanning, int reason) {

        // A reason of zero carries no error. Any other value is a string resource ID: the adapter
        // and location IDs map to their own inputs, and every other nonzero reason is treated as a
        // scan timeout.
        if (reason != 0) {
            if (reason == com.belretec.activity.comm.ble.R.string.ble_error_adapter_disabled) {
                runStateMachine(StateMachineInput.BLUETOOTH_DISABLED);
            } else if (reason == com.belretec.activity.comm.ble.R.string.ble_error_location_disabled) {
                runStateMachine(StateMachineInput.LOCATION_DISABLED);
            } else {
                runStateMachine(StateMachineInput.SCAN_TIMEOUT);
            }
        }
    }

    private void bluetoothDisabled() {

        if (getActivity() instanceof BluetoothStateChangeReceiver && _watchID != null) {
            ((BluetoothStateChangeReceiver)getActivity()).stateChanged(
                    com.belretec.activity.comm.ble.R.string.ble_error_adapter_disabled,
                    _watchID.getMacAddress());
        }
    }

    private void locationDisabled() {

        if (getActivity() instanceof BluetoothStateChangeReceiver && _watchID != null) {
            ((BluetoothStateChangeReceiver)getActivity()).stateChanged(
                    com.belretec.activity.comm.ble.R.string.ble_error_location_disabled,
                    _watchID.getMacAddress());
        }
    }

    @Override
    protected void onServiceProgress(MacAddress source, int progress, String status) {

        // Progress is passed to the display binder unchanged, whatever the current state or source
        // device.
        getDisplayBinder().setProgress(progress);
    }

    private void runStateMachine(StateMachineInput input) {
        // An input that has no case under the current state is ignored, so the state and display
        // stay as they were.
        switch (_processState) {
            case WAITING_FOR_USER_ACK:
                switch (input) {
                    case INIT:
                        // The settings read is started here, and its callback, not a user click,
                        // sends SETTINGS_DATA_READ to schedule the update.
                        getDisplayBinder().setReady(true);
                        startSettingsDataRead();
                        setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
                        break;
                    case SETTINGS_DATA_READ:
                        startSettingsUpdateTask();
                        _processState = ProcessState.TASK_SCHEDULED;
                        setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        break;
                    case USER_CLICKED_EXIT:
                    case BACK_PRESSED:
                        exitDialog(RESULT_CANCELED);
                        break;
                }
                break;
            case TASK_SCHEDULED:
                switch (input) {
                    case INIT:
                        // We can arrive here when the phone rotates or otherwise is reconfigured.
                        setStateFromCurrentTask();
                        break;
                    case BACK_PRESSED:
                        // If the task is running it cannot be stopped; otherwise it must be removed
                        // from the scheduler.
                        BleServiceTask task = getScheduledTask(getWatchAddress(),
                                UPDATE_TASK_RESPONSE_CODE);
                        // A null task counts as not running, so the dialog still exits when the
                        // scheduler no longer holds the task.
                        if (task == null || !task.isRunning()) {
                            cancelTask(getWatchAddress(), UPDATE_TASK_RESPONSE_CODE);
                            stopScanning();
                            exitDialog(RESULT_CANCELED);
                        }
                        break;
                    case ADVERTISEMENT_RECEIVED:
                        // The first advertisement from the watch is the sign that the scheduled
                        // task can begin, so the display switches to processing here.
                        setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
                        _processState = ProcessState.PROCESSING;
                        break;
                    case SCAN_TIMEOUT:
                        _processState = ProcessState.PROCESS_ERROR;
                        setSyncTimeoutErrorDisplay();
                        break;
                    case BLUETOOTH_DISABLED:
                        // These inputs hand the error to a host activity that accepts it and leave
                        // _processState unchanged.
                        bluetoothDisabled();
                        break;
                    case LOCATION_DISABLED:
                        locationDisabled();
                        break;
                }
                break;
            case PROCESSING:
                switch (input) {
                    case INIT:
                        // We can arrive here when the phone rotates or otherwise is reconfigured.
                        setStateFromCurrentTask();
                        break;
                    case SCAN_TIMEOUT:
                        _processState = ProcessState.PROCESS_ERROR;
                        setSyncTimeoutErrorDisplay();
                        break;
                    case TASK_COMPLETE:
                        // The outcome is not taken from the completion event itself but read back
                        // from the scheduled task.
                        setStateFromCurrentTask();
                        break;
                }
                break;
            case PROCESS_COMPLETE:
                switch (input) {
                    case INIT:
                        setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
                        break;
                    case USER_CLICKED_EXIT:
                        exitDialog(RESULT_SUCCEEDED);
                        break;
                    case BACK_PRESSED:
                        exitDialog(RESULT_CANCELED);
                        break;
                }
                break;
            case PROCESS_ERROR:
                switch (input) {
                    case INIT:
                        // Only the display mode is restored here; the specific error text set
                        // before recreation is not set again.
                        setDisplayMode(SyncDisplayBinder.DisplayMode.ABORT);
                        break;
                    case USER_CLICKED_EXIT:
                        exitDialog(RESULT_FAILED);
                        break;
                    case BACK_PRESSED:
                        exitDialog(RESULT_CANCELED);
                        break;
                    case USER_CLICKED_RETRY:
                        // Retry reuses the settings file read on entry. If none is held, the
                        // database is read again and its callback schedules the update.
                        if (_settingsFile == null) {
                            // The state is set back to WAITING_FOR_USER_ACK so that the callback's
                            // SETTINGS_DATA_READ falls into the case that schedules the update.
                            _processState = ProcessState.WAITING_FOR_USER_ACK;
                            startSettingsDataRead();
                            setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
                            break;
                        }
                        startSettingsUpdateTask();
                        _processState = ProcessState.TASK_SCHEDULED;
                        setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        break;
                }
            break;
            default:
                switch (input) {
                    // Only PROCESSING reaches this branch, because every other state has its own
                    // case; a back press there exits as a cancel.
                    case BACK_PRESSED:
                        exitDialog(RESULT_CANCELED);
                        break;
                }
                break;
        }
    }

    /**
     * The checks run in order: a missing or failed task first, then running, then complete, then a
     * task still waiting while the scan goes on. For example, after a rotation during the search,
     * the task is neither running nor complete and isScanning is true, so the state becomes
     * TASK_SCHEDULED with the start display. If scanning has also stopped, the result is a timeout
     * error.
     */
    private void setStateFromCurrentTask() {

        BleServiceTask task = getScheduledTask(getWatchAddress(),
                UPDATE_TASK_RESPONSE_CODE);
        if (task == null || task.isError()) {
            setErrorDisplay(true, true, R.string.settings_update_failed,
                    R.string.update_communication_error, R.string.try_again_later);
            _processState = ProcessState.PROCESS_ERROR;
        } else if (task.isRunning()) {
            _processState = ProcessState.PROCESSING;
            setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
        } else if (task.isComplete()) {
            _processState = ProcessState.PROCESS_COMPLETE;
            // The report is stored only on the change into PROCESS_COMPLETE; once complete, a
            // later INIT skips this method and only redraws the display.
            storeUpdateReport();
            setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
        } else if (isScanning()) {
            _processState = ProcessState.TASK_SCHEDULED;
            setDisplayMode(SyncDisplayBinder.DisplayMode.START);
        } else {
            _processState = ProcessState.PROCESS_ERROR;
            setSyncTimeoutErrorDisplay();
        }
    }

    private void startSettingsUpdateTask() {

        // Any previous scan and task are stopped first, so a retry begins from a clean scheduler.
        stopAndClear();
        BleServiceTask<Object, M3xxSettingsFile> updateTask =
                new M3xxSettingsUpdateSequencer.Task(getWatchAddress(), UPDATE_TASK_RESPONSE_CODE);
        // The task takes the settings file as its argument, which is why the database read must
        // finish before this method is called.
        updateTask.setArgument(_settingsFile);
        // FLAG_TASK_REPLACE_EXISTING lets a retry schedule the task again under the same response
        // code without a duplicate entry.
        scheduleTask(updateTask, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);

        // One filter, built from the default builder with nothing set, is passed to the scan; the
        // address checks in the event callbacks pick out this watch.
        List<BleScanFilter> filters = Collections.singletonList(new BleScanFilter.Builder().build());

        // The scan time limit comes from the integer resource firmware_update_search_timeout; when
        // the scan ends with a nonzero reason, onServiceStateChange sends SCAN_TIMEOUT.
        startScanning(filters, false,
                getContext().getResources().getInteger(R.integer.firmware_update_search_timeout));
    }

    private void startSettingsDataRead() {

        getActivityDatabase().getWatchSettingsSource(getWatchID(),
                new ActivityDatabase.TypedDataObjectCallback<WatchSettingsSource>() {
                    @Override
                    public void onCompleted(WatchSettingsSource dataObject) {
                        // The model provider turns the database's settings source into the file
                        // that the update task will send.
                        _settingsFile = getModelProvider().createSettingsFile(
                                getContext(), dataObject);
                        runStateMachine(StateMachineInput.SETTINGS_DATA_READ);
                    }

                    @Override
                    public void onFailure(@Nullable String details, int dataError) {
                        // On failure the error display is shown, and retry reads the settings
                        // again.
                        Timber.e("Database error when reading settings data.");
                        setErrorDisplay(true, true, R.string.settings_update_failed,
                                R.string.update_communication_error, R.string.try_again_later);
                        // The state is set to PROCESS_ERROR without a new display mode, because
                        // setErrorDisplay has just drawn the error screen.
                        _processState = ProcessState.PROCESS_ERROR;
                    }
                });
    }

    private void storeUpdateReport() {
    }
}
