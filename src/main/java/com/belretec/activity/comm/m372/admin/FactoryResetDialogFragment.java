/*
 * Runs a user-confirmed reset of one watch over BLE, in factory or standard mode, shown either as
 * a dialog or inline on top of SyncDisplayDialogFragment. Button clicks, back presses, the delayed
 * timer and most BLE service callbacks all feed runStateMachine, which switches on the current
 * ProcessState and the StateMachineInput to choose the display mode, schedule or cancel the reset
 * task, and exit with a result. When the task reports completion, storeUpdateReport reads the
 * latest stored records for the watch and writes the follow-up records. A fixed wait then gives
 * the watch time to finish before the completion screen appears. Only the process state survives
 * recreation; the mode and watch ID are read again from the fragment arguments.
 */
package com.belretec.activity.comm.m372.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.BleScanFilter;
import com.belretec.activity.comm.ble.BleScanService;
import com.belretec.activity.comm.ble.BleServiceDeviceState;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.ble.protocol.sequencers.FactoryResetSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.WatchResetSequencer;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.BluetoothStateChangeReceiver;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.ActivityDataObjectReader;
import com.belretec.activity.data.ActivityDatabaseHelper;
import com.belretec.activity.data.AdoListHelper;
import com.belretec.activity.data.filters.DeviceIdFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.CheckpointDailyActivity;
import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.activity.dialogs.BackHandler;
import com.belretec.activity.functions.admin.AdminActivity;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.EnumUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class FactoryResetDialogFragment extends SyncDisplayDialogFragment implements BackHandler {

    /**
     * These values equal Activity.RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER, so whoever
     * started the host activity receives them unchanged through setResult.
     */
    private static final int RESULT_SUCCEEDED = -1;
    private static final int RESULT_CANCELED = 0;
    private static final int RESULT_FAILED = 1;

    /**
     * Stores ProcessState by its name and restores it with valueOf, so renaming an enum constant
     * breaks the restore of any saved state that still uses the old name.
     */
    private static final String STATE_PROCESS_STATE = "com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment.STATE_UPDATE_STATE";
    private static final String ARG_RESET_MODE = "com.belretec.activity.comm.m372.admin.FactoryResetDialogFragment.ARG_RESET_MODE";

    /**
     * Tags the reset task, and the same code is passed to scheduleTask, getScheduledTask and
     * cancelTask; if these disagree, the fragment can no longer find its own task.
     */
    private static final int RESET_TASK_RESPONSE_CODE = 83;

    /**
     * A single instance is posted to the view for each delayed wait. It holds the fragment only
     * weakly, so a pending post does not keep a destroyed fragment alive.
     */
    private final Runnable _postUpdateTimer = new PostUpdateDelayRunnable(this);

    private ProcessState _processState;

    private ResetMode _resetMode;
    private WatchID _watchID;
    /**
     * Wall-clock millis at which the task was seen complete; zero means unset. It is not saved in
     * instance state, so after recreation it is zero and the INIT handler applies the full wait.
     */
    private long _postSyncDelayStartTime;
    /**
     * Set by exitDialog so that later back presses go to the host instead of being consumed by the
     * state machine.
     */
    private boolean _exiting;

    public enum ResetMode {
        FACTORY,
        WATCH
    }

    /**
     * The mode is stored by name and the watch ID under the shared args key; onCreate reads both
     * back from the same keys.
     */
    public static FactoryResetDialogFragment createInstance(WatchID watchID, ResetMode resetMode) {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.WATCH_ID", watchID);
        args.putString(ARG_RESET_MODE, EnumUtilities.toName(resetMode));

        FactoryResetDialogFragment factoryResetDialogFragment = new FactoryResetDialogFragment();
        factoryResetDialogFragment.setArguments(args);
        return factoryResetDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Only the state is restored here. Its screen is rebuilt when onServicesConnected
            // sends INIT, and every state handles INIT.
            _processState = ProcessState.valueOf(savedInstanceState.getString(STATE_PROCESS_STATE));
        } else {
            _processState = ProcessState.WAITING_FOR_USER_ACK;
        }

        _resetMode = EnumUtilities.fromName(getArguments().getString(ARG_RESET_MODE), ResetMode.class);
        _watchID = getArguments().getParcelable("com.belretec.activity.FragmentArgs.WATCH_ID");
        // A missing or unparseable mode defaults to FACTORY, which is the more destructive reset.
        if (_resetMode == null) {
            _resetMode = ResetMode.FACTORY;
        }

        Activity activity = getActivity();
        if (activity instanceof TitleHost) {
            ((TitleHost)activity).showBackAffordance(false);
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
        // The activity title is set only when embedded inline; as a dialog, the intro title set
        // below serves instead.
        if (!getShowsDialog()) {
            getActivity().setTitle(isModeFactory() ? R.string.title_factory_reset : R.string.title_watch_reset);
        }

        getDisplayBinder().setIntroIcon(R.drawable.ic_settings_backup_restore_black_24dp);
        getDisplayBinder().setIntroTitle(isModeFactory() ? R.string.title_factory_reset : R.string.title_watch_reset);
        getDisplayBinder().setIntroExplanation(isModeFactory() ? R.string.factory_reset_explanation : R.string.watch_reset_explanation);
        getDisplayBinder().setIntroDetails(R.string.reset_details);

        getDisplayBinder().setProcessingTitle(R.string.reset_processing_title);

        getDisplayBinder().setCompleteTitle(isModeFactory() ? R.string.factory_reset_complete_title : R.string.watch_reset_complete_title);
        getDisplayBinder().setCompleteDetails(R.string.reset_complete_details);
        getDisplayBinder().setProgressSmootherGain(0.065);
    }

    @Override
    public void onServicesConnected() {
        // INIT fires each time services connect, including after recreation, so each state uses it
        // to re-sync its screen and, where needed, re-query the task.
        runStateMachine(StateMachineInput.INIT);
    }

    @Override
    protected void exitDialog() {
        exitDialog(RESULT_CANCELED);
    }

    /**
     * On success, when running stand-alone and the model supports settings updates, the host
     * starts the admin settings-update screen and no activity result is set. In every other case
     * the given result is set on the activity.
     */
    protected void exitDialog(int result) {
        boolean bChain = false;
        switch (result) {
            case RESULT_SUCCEEDED:
                bChain = !isRunningInline();    // Chain if running stand-alone
                break;
            default:
                break;
        }

        Timber.w("Chain=%b, Calling activity=%s", bChain, getActivity().getCallingActivity());
        if (bChain && getModelProvider().hasAdminCapability(WatchModelProvider.AdminFunction.UPDATE_SETTINGS)) {
            Intent chainIntent = AdminActivity.createStartIntent(getContext(), getWatchID(), WatchModelProvider.AdminFunction.UPDATE_SETTINGS, null);
            getActivity().startActivity(chainIntent);
        } else {
            Timber.i("setting activity result=" + result);
            getActivity().setResult(result);
        }
        _exiting = true;
        super.exitDialog();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        if (_exiting) {
            handled = false;
        } else {
            runStateMachine(StateMachineInput.BACK_PRESSED);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCancelClicked(View view) {
        runStateMachine(StateMachineInput.USER_CLICKED_EXIT);
    }

    @Override
    public void onContinueClicked(View view) {
        runStateMachine(StateMachineInput.USER_CLICKED_PRECEDE);
    }

    @Override
    public void onFinishedClicked(View view) {
        runStateMachine(StateMachineInput.USER_CLICKED_EXIT);
    }

    @Override
    public void onRetryClicked(View view) {
        runStateMachine(StateMachineInput.USER_CLICKED_RETRY);
    }

    @Override
    protected void onServiceDeviceUpdate(MacAddress deviceAddress, final BleServiceDeviceState bleDevice, int updateType) {
        // Device updates count as an advertisement only when checkWatchAddress accepts the
        // address, so traffic from other devices does not move the machine forward.
        if (checkWatchAddress(deviceAddress)) {
            runStateMachine(StateMachineInput.ADVERTISEMENT_RECEIVED);
        }
    }

    @Override
    protected void onServiceTaskCompletion(MacAddress deviceAddress, int taskResponseCode, int sid, String errorArg) {
        // The response code and error arguments are ignored; the TASK_COMPLETE handler re-queries
        // the scheduled task to learn whether it succeeded.
        if (checkWatchAddress(deviceAddress)) {
            runStateMachine(StateMachineInput.TASK_COMPLETE);
        }
    }

    @Override
    protected void onServiceStateChange(boolean currentState, int sid) {
        // A zero sid carries no error, so those changes are ignored. A non-zero sid is mapped to
        // an input, and any unknown error falls back to the timeout path.
        if(sid != 0) {
            if (sid == com.belretec.activity.comm.ble.R.string.ble_error_adapter_disabled) {
                runStateMachine(StateMachineInput.BLUETOOTH_DISABLED);
            } else if (sid == com.belretec.activity.comm.ble.R.string.ble_error_location_disabled) {
                runStateMachine(StateMachineInput.LOCATION_DISABLED);
            } else {
                // Anything else is unexpected, so we just treat it as a timeout:
                runStateMachine(StateMachineInput.SCAN_TIMEOUT);
            }
        }
    }

    @Override
    protected void onServiceProgress(MacAddress deviceAddress, int progress, String label) {
        // The reported progress value is ignored; the bar is simply pushed to 100 and the binder's
        // smoother eases it there.
        getDisplayBinder().setProgress(100);
    }

    private void bluetoothDisabled() {
        // Does not change state: the machine stays in TASK_SCHEDULED while the host reacts, and
        // nothing is forwarded if the host is not a receiver or no watch ID was supplied.
        if (getActivity() instanceof BluetoothStateChangeReceiver && _watchID != null) {
            // Forward this info to the hosting activity
            ((BluetoothStateChangeReceiver)getActivity()).stateChanged(com.belretec.activity.comm.ble.R.string.ble_error_adapter_disabled, _watchID.getMacAddress());
        }
    }

    private void locationDisabled() {
        if (getActivity() instanceof BluetoothStateChangeReceiver && _watchID != null) {
            // Forward this info to the hosting activity
            ((BluetoothStateChangeReceiver)getActivity()).stateChanged(com.belretec.activity.comm.ble.R.string.ble_error_location_disabled, _watchID.getMacAddress());
        }
    }

    private void runStateMachine(StateMachineInput input) {
        // Outer switch on the current state, inner switch on the input; any input not listed for a
        // state is ignored.
        switch (_processState) {
            case WAITING_FOR_USER_ACK:
                switch (input) {
                    case INIT:
                        getDisplayBinder().setReady(true);
                        setDisplayMode(SyncDisplayBinder.DisplayMode.INTRO);
                        break;
                    case USER_CLICKED_PRECEDE:
                        // The task is scheduled before the state changes, so a later INIT in
                        // TASK_SCHEDULED can find it through getScheduledTask.
                        startResetTask();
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
                        setStateFromCurrentTask();
                        break;
                    case BACK_PRESSED:
                        // if the task is running we ignore the back command.
                        // if it's not running it's already completed or failed, so we cancel
                        BleServiceTask task = getScheduledTask(getWatchAddress(), RESET_TASK_RESPONSE_CODE);
                        // Back exits only when no reset task is in flight. A missing or finished
                        // task is cancelled and scanning stopped first, so nothing keeps running
                        // after the dialog closes.
                        if (task == null || !task.isRunning()) {
                            cancelTask(getWatchAddress(), RESET_TASK_RESPONSE_CODE);
                            stopScanning();
                            exitDialog(RESULT_CANCELED);
                        }
                        break;
                    // The first accepted advertisement means the watch is in range, so the screen
                    // switches to processing before the task reports any outcome.
                    case ADVERTISEMENT_RECEIVED:
                        setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);
                        _processState = ProcessState.PROCESSING;
                        break;
                    case SCAN_TIMEOUT:
                        _processState = ProcessState.PROCESS_ERROR;
                        setSyncTimeoutErrorDisplay();
                        break;
                    case BLUETOOTH_DISABLED:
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
                        setStateFromCurrentTask();
                        break;
                    case TASK_COMPLETE:
                        // Completion may mean success or failure, so setStateFromCurrentTask picks
                        // the next state: error, still running, waiting for the watch, or timeout.
                        setStateFromCurrentTask();
                        break;
                    case SCAN_TIMEOUT:
                        _processState = ProcessState.PROCESS_ERROR;
                        setSyncTimeoutErrorDisplay();
                        break;
               }
                break;

            case WAITING_FOR_WATCH_COMPLETE:
                switch (input) {
                    case INIT:
                        // We factor in the time since the initial stop scan command to be sure we
                        // don't exceed (much) the desired wait time
                        long remainingWaitTime = getWatchUpdateProcessingTime();
                        if (_postSyncDelayStartTime > 0) {
                            remainingWaitTime = remainingWaitTime - (System.currentTimeMillis() - _postSyncDelayStartTime);
                        }
                        if (remainingWaitTime > 1000) {
                            // With no view, no timer is posted and the state waits for the next
                            // INIT to recompute the delay.
                            if (getView() != null) {
                                getView().postDelayed(_postUpdateTimer, remainingWaitTime);
                            }
                            _processState = ProcessState.WAITING_FOR_WATCH_COMPLETE;
                            setDisplayMode(SyncDisplayBinder.DisplayMode.FINALIZING);
                        } else {
                            // Already waited beyond required wait time
                            _processState = ProcessState.PROCESS_COMPLETE;
                            setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
                        }
                        break;
                    // Posted by the delayed runnable once the watch's processing time has passed.
                    case WATCH_COMPLETION_TIMEOUT:
                        _processState = ProcessState.PROCESS_COMPLETE;
                        setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
                        break;
                }
                break;

            case PROCESS_COMPLETE:
                switch (input) {
                    case INIT:
                        setDisplayMode(SyncDisplayBinder.DisplayMode.COMPLETE);
                        break;
                    case USER_CLICKED_EXIT:
                        // Only the finish button reports success; backing out of the complete
                        // screen reports cancelled even though the reset finished.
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
                        setDisplayMode(SyncDisplayBinder.DisplayMode.ABORT);
                        break;
                    case USER_CLICKED_EXIT:
                        // Exiting from the error screen reports failure, while back still reports
                        // cancelled.
                        exitDialog(RESULT_FAILED);
                        break;
                    case BACK_PRESSED:
                        exitDialog(RESULT_CANCELED);
                        break;
                    case USER_CLICKED_RETRY:
                        // Retry repeats the same path as the first confirmation: stopAndClear,
                        // reschedule, restart scanning.
                        startResetTask();
                        _processState = ProcessState.TASK_SCHEDULED;
                        setDisplayMode(SyncDisplayBinder.DisplayMode.START);
                        break;
                }
                break;

            default:
                switch (input) {
                    case BACK_PRESSED:
                        exitDialog(RESULT_CANCELED);
                        break;
                }
                break;

        }
    }

    /**
     * The checks run in a fixed order: a missing or errored task wins over running, running over
     * complete, and scanning is consulted only when the task is none of these. Without a task
     * result and without a scan, the case is treated as a timeout.
     */
    private void setStateFromCurrentTask() {

        BleServiceTask task = getScheduledTask(getWatchAddress(), RESET_TASK_RESPONSE_CODE);
        if (task == null || task.isError()) {

            // Task not found or failed
            setErrorDisplay(true, true, R.string.reset_failed, R.string.update_communication_error, R.string.try_again_later);
            _processState = ProcessState.PROCESS_ERROR;

        } else if (task.isRunning()) {

            _processState = ProcessState.PROCESSING;
            setDisplayMode(SyncDisplayBinder.DisplayMode.PROCESSING);

        } else if (task.isComplete()) {

            // The report is stored once, when completion is first seen here, and the full
            // processing delay is posted from this moment.
            storeUpdateReport();
            if (getView() != null) {
                getView().postDelayed(_postUpdateTimer, getWatchUpdateProcessingTime());
            }
            _processState = ProcessState.WAITING_FOR_WATCH_COMPLETE;
            setDisplayMode(SyncDisplayBinder.DisplayMode.FINALIZING);
            // Start timing the post-update watch processing delay
            _postSyncDelayStartTime = System.currentTimeMillis();

        } else if (isScanning()) {

            _processState = ProcessState.TASK_SCHEDULED;
            setDisplayMode(SyncDisplayBinder.DisplayMode.START);

        } else {

            // Not scanning but no task completion reported
            _processState = ProcessState.PROCESS_ERROR;
            setSyncTimeoutErrorDisplay();

        }
    }

    private void startResetTask() {
        // Clears any earlier scan and task state before the new task is scheduled with the
        // replace-existing flag.
        stopAndClear();

        scheduleTask(isModeFactory() ?
                new FactoryResetSequencer.Task(getWatchAddress(), RESET_TASK_RESPONSE_CODE) :
                new WatchResetSequencer.Task(getWatchAddress(), RESET_TASK_RESPONSE_CODE), BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
        // The single filter has no criteria set; events are narrowed to this watch by
        // checkWatchAddress in the callbacks. The scan timeout comes from an integer resource.
        List<BleScanFilter> scanFilter = Collections.singletonList(new BleScanFilter.Builder().build());
        startScanning(scanFilter, false, getContext().getResources().getInteger(R.integer.firmware_update_search_timeout));
    }

    private final static class PostUpdateDelayRunnable implements Runnable {

        private final WeakReference<FactoryResetDialogFragment> _fragmentRef;

        private PostUpdateDelayRunnable(FactoryResetDialogFragment fragment) {
            _fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            // If the fragment has been collected, the timeout is dropped and nothing runs.
            if (_fragmentRef.get() != null) {
                _fragmentRef.get().runStateMachine(StateMachineInput.WATCH_COMPLETION_TIMEOUT);
            }
        }
    }

    /**
     * Fixed wait, in milliseconds, given to the watch to finish its own work after the reset task
     * completes.
     */
    private long getWatchUpdateProcessingTime() {
        return 15000;
    }

    /**
     * Builds the records to write, then reads the latest stored records for this device
     * asynchronously. Everything is written only inside the read callback, so if the read fails,
     * nothing is written, not even the watch info or maintenance record.
     */
    private void storeUpdateReport() {
        final List<ActivityDataObject> adoList = new ArrayList<>();

        final CanonicalTime updateTime = CanonicalTime.createFromNow();

        // Copies the current watch info with the reset time as its update time.
        adoList.add(new WatchInfo.Builder(getWatchInfo()).setTimeUpdated(updateTime).build());

        // Logs the reset event with the same timestamp, tagged by mode.
        adoList.add(new MaintenanceRecord.Builder()
                .setEventTime(updateTime)
                .setWatchId(getWatchInfo().getDeviceId())
                .setEventType(isModeFactory() ?
                        "factory_reset" :
                        "standard_reset")
                .build());

        final DeviceIdFilter idFilter = new DeviceIdFilter(getWatchID().getDeviceId());
        final ActivityDataObjectReader reader = new ActivityDataObjectReader(getActivityDatabase(), new ActivityDataObjectReader.CompletionCallback() {
            @Override
            public void onComplete(List<ActivityDataObject> records) {
                Timber.i("Records read: %s", records.toString());

                // Present only in standard mode, because the reset record is requested only then.
                // Example: a stored record with 2 subsequent and 5 total manual resets is
                // rewritten with 3 and 6.
                WatchResetRecord watchResetRecord = AdoListHelper.getFirstObjectByType(WatchResetRecord.class, records);
                if (watchResetRecord != null) {
                    adoList.add(new WatchResetRecord.Builder(watchResetRecord)
                            .setSubsequentManualResets(watchResetRecord.getSubsequentManualResets() + 1)
                            .setTotalManualResets(watchResetRecord.getTotalManualResets() + 1)
                            .build());
                }

                MeasuredDailyActivity measuredDailyActivity = AdoListHelper.getFirstObjectByType(MeasuredDailyActivity.class, records);
                SynchronizationMetadata syncMetadata = AdoListHelper.getFirstObjectByType(SynchronizationMetadata.class, records);
                // Checkpoints the latest measured activity only when it is dated today and sync
                // metadata exists, stamping it with the last sync time so that today's totals
                // captured before the reset are kept.
                if (measuredDailyActivity != null && CanonicalDate.fromToday().equals(measuredDailyActivity.getActivityDate()) && syncMetadata != null) {
                    adoList.add(new CheckpointDailyActivity.Builder(measuredDailyActivity)
                            .setReason(CheckpointDailyActivity.Reason.RESET)
                            .setCheckpointTime(syncMetadata.getSyncTime())
                            .build());
                }

                writeRecords(adoList);
            }

            @Override
            public void onFailure(String errorMsg, int what) {
                Timber.e("Error reading existing reset data from DB: %s, %d", errorMsg, what);
            }
        });

        // Each read spec asks for one record for this device ID; factory mode skips the reset
        // record, so its counters are not bumped.
        if (!isModeFactory()) {
            reader.addReadSpec(WatchResetRecord.class, 1, idFilter);
        }

        reader.addReadSpec(MeasuredDailyActivity.class, 1, idFilter)
                .addReadSpec(SynchronizationMetadata.class, 1, idFilter)
                .startRead();
    }

    private void writeRecords(List<ActivityDataObject> adoList) {
        // Writes asynchronously; a failure is only logged, and the state machine is neither told
        // nor blocked.
        ActivityDatabaseHelper.writeRecords(getActivityDatabase(), adoList, new ActivityDatabaseHelper.RecordWriteCallback() {
            @Override
            public void onComplete() {
                Timber.i("Watch info write complete");
            }

            @Override
            public void onFailure(String errorMsg, int what) {
                Timber.e("Error writing watchInfo, msg=" + errorMsg);
            }
        });
    }

    /**
     * Events fed to runStateMachine from user actions, service callbacks, the delayed timer and
     * lifecycle.
     */
    private enum StateMachineInput {
        INIT,
        USER_CLICKED_PRECEDE,
        BACK_PRESSED,
        ADVERTISEMENT_RECEIVED,
        TASK_COMPLETE,
        USER_CLICKED_EXIT,
        USER_CLICKED_RETRY,
        SCAN_TIMEOUT,
        WATCH_COMPLETION_TIMEOUT,
        BLUETOOTH_DISABLED,
        LOCATION_DISABLED,
    }

    /**
     * Persisted by name across recreation through STATE_PROCESS_STATE.
     */
    private enum ProcessState {
        WAITING_FOR_USER_ACK,
        TASK_SCHEDULED,
        PROCESSING,
        WAITING_FOR_WATCH_COMPLETE,
        PROCESS_COMPLETE,
        PROCESS_ERROR
    }

    private boolean isModeFactory() {
        // Comparing from the constant side keeps this false when the mode is null instead of
        // throwing.
        return ResetMode.FACTORY.equals(_resetMode);
    }

}
