/*
 * Runs one BLE watch sync as a state machine inside a fragment. It binds to BleScanService and
 * listens for the service's local broadcasts. Service events, permission and activity results, and
 * database availability all become inputs to runStateMachine. The usual path checks readiness and
 * permissions, may read device info, builds a sync task asynchronously, and schedules it with the
 * service, scanning first when the last advertisement is stale. It then passes the read file set
 * through a SyncDataProcessor and an ActivityDatabaseUpdater and reports completion. The pipeline
 * stage and metadata timestamp are saved with instance state, so a recreated fragment can resume
 * or reload its result from the database.
 */
package com.belretec.activity.comm.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.BleParameters;
import com.belretec.activity.comm.ble.protocol.BleParametersManager;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.comm.ble.protocol.SequencerResponseCodes;
import com.belretec.activity.comm.ble.protocol.sequencers.KeepAliveSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.WatchResetSequencer;
import com.belretec.activity.comm.ble.protocol.sequencers.WatchStatusReader;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.dialogs.DelayActivity;
import com.belretec.activity.logging.CommLog;
import com.belretec.activity.logging.ObjectLogItem;
import com.belretec.activity.operations.ActivityDatabaseUpdater;
import com.belretec.activity.operations.BaseSynchronizerFragment;
import com.belretec.activity.operations.SyncDataProcessor;
import com.belretec.activity.operations.SyncProcessingHelper;
import com.belretec.activity.operations.SynchronizationCompleteListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Subclasses supply the stored sync option bits, a veto over the device info that was read, and
 * optionally keep-alive parameters. Everything else runs through the private state machine below.
 */
public abstract class BleServiceSynchronizerFragment extends BaseSynchronizerFragment {

    /**
     * The stage is saved by enum constant name and restored with valueOf. Renaming a constant
     * makes restoring an older saved state throw IllegalArgumentException.
     */
    private static final String STATE_PIPELINE_STATE = "com.belretec.activity.comm.ble.BleServiceSynchronizerFragment.STATE_PIPELINE_STATE";
    private static final String STATE_METADATA_TIMESTAMP = "com.belretec.activity.comm.ble.BleServiceSynchronizerFragment.STATE_METADATA_TIMESTAMP";

    /**
     * Request codes tell the permission callback and onActivityResult which request returned, and
     * so which state machine input to send.
     */
    private static final int FILE_PERMISSION_REQ = 42;
    private static final int BLE_PERMISSION_REQUEST = 43;
    private static final int BLE_ENABLE_REQUEST = 44;
    private static final int DELAY_REQUEST = 45;

    /**
     * The service identifies a task by MAC address plus response code, and a TASK_COMPLETE
     * broadcast carries that code back. The sync task is 371 + 1 = 372. These values must stay
     * distinct, because they are used as case labels in one switch.
     */
    private static final int RESPONSE_CODE_BLE_READ_INFO_TASK = 371;
    private static final int RESPONSE_CODE_BLE_SYNC_TASK = RESPONSE_CODE_BLE_READ_INFO_TASK + 1;
    private static final int RESPONSE_CODE_KEEP_ALIVE = SequencerResponseCodes.KEEP_ALIVE;
    private static final int RESPONSE_CODE_RESET = 373;

    /**
     * Each pipeline stage reacts to only some of these inputs; runStateMachine silently ignores
     * the rest for that stage.
     */
    private enum StateMachineInput {
        DATABASE_AVAILABLE,
        SERVICE_CONNECTED,
        SERVICE_READY,
        SEQUENCER_CREATED,
        BLE_PERMISSION_GRANTED,
        FILE_PERMISSION_GRANTED,
        BLE_ENABLED,
        DELAY_COMPLETED,
        INFO_TASK_COMPLETED,
        READ_TASK_COMPLETED,
        KEEP_ALIVE_TASK_COMPLETED,
        BLE_TASK_ERROR,
        DATABASE_UPDATE_COMPLETED,
        RESET_TASJ_COMPLETE,
        CANCEL,
        RESTART
    }

    /**
     * Stages of one sync run. ERROR is also forced from outside the machine by abort and closeAll.
     */
    private enum SyncPipelineStage {
        NOT_STARTED,
        ENABLE_DELAY,
        READING_DEVICE_INFO,
        CREATING_TASK,
        READING_FILE_SET,
        PROCESSING_DATA,
        COMPLETED,
        WAITING_TO_RESTART,
        CANCELING_KEEP_ALIVE,
        SENDING_RESET,
        ERROR
    }

    /**
     * These inputs arrive just after a permission dialog or the Bluetooth enable request returns.
     * When the readiness checks then pass, the start is deferred behind DelayActivity instead of
     * beginning at once. DELAY_COMPLETED is not in the list, so the delay's return starts the sync
     * directly.
     */
    private final List<StateMachineInput> ADAPTER_ENABLE_INPUTS = Arrays.asList(
            StateMachineInput.BLE_ENABLED,
            StateMachineInput.BLE_PERMISSION_GRANTED,
            StateMachineInput.FILE_PERMISSION_GRANTED);

    /**
     * Changed by runStateMachine and the start helpers it calls, and set to ERROR by abort,
     * closeAll and a failed database write.
     */
    private SyncPipelineStage _pipelineStage = SyncPipelineStage.NOT_STARTED;
    /**
     * Either recovered from the service in onServiceConnected or built by createSequencerTask.
     * onSequencerCreated only accepts a new task while this is null.
     */
    private BleServiceTask<SyncFileSet,SyncFileSet> _sequencerTask;
    /**
     * Null until onServiceConnected runs, and again after doBindService or a service disconnect;
     * isServiceConnected tests only this field.
     */
    private BleScanService.ServiceBinder _serviceBinder;
    private SyncDataProcessor _syncDataProcessor;
    /**
     * Device state from the latest scan report. isLastAdvertisementFresh uses it to decide whether
     * a task can start at once or must wait for a scan.
     */
    private BleServiceDeviceState _lastScanReported;
    /**
     * Mirrors the service's ready status, taken from the binder on connect and from
     * ACTION_STATUS_REPORT broadcasts.
     */
    private boolean _serviceReady;
    private boolean _databaseAvailable = false;
    /**
     * Keeps bindService and unbindService paired, and the receiver registration with them, across
     * onStart and onStop calls.
     */
    private boolean _bindServiceCalled = false;
    private CommLog _commLog;
    /**
     * Timestamp of the result metadata of the last read file set. It survives recreation so
     * startLoadResultFromDatabase can find the stored result; 0 means none was captured.
     */
    private long _metadataTimestamp;
    /**
     * Accumulated progress before the file read: 1 when the sync starts, +10 on the first device
     * update, +5 at the CONTINUE step and +5 when the sequencer is created. It is then added to
     * the service's percentage, e.g. 21 + 85 = 106, clamped to 100.
     */
    private int _phase1Progress;
    private BleParameters _bleParameters;

    public BleServiceSynchronizerFragment() {
    }

    @Override
    protected BleSyncProvider getSyncProvider() {
        // The provider registered for CommModality.BLE must be a BleSyncProvider, or this cast
        // throws ClassCastException.
        return (BleSyncProvider) getModelProvider().getSyncProvider(CommModality.BLE);
    }

    /**
     * Asks the BLE sync provider for a new processor; startSyncDataProcessing calls this once per
     * processing run.
     */
    protected SyncDataProcessor createSyncDataProcessor() {
        return getSyncProvider().createSyncDataProcessor(getContext());
    }

    /**
     * Asks the provider for a fresh updater on each database write; it needs the activity database
     * to be set.
     */
    protected ActivityDatabaseUpdater createDatabaseUpdater() {
        return getSyncProvider().createDatabaseUpdater(getContext(), getActivityDatabase());
    }

    /**
     * Only a finished run (COMPLETED or ERROR) can be restarted; any other stage returns false,
     * though super.restart is still called. The options are ANDed into the stored ones, so a
     * restart can only clear bits. For example, stored 0b0110 with options 0b0011 leaves 0b0010.
     */
    @Override
    public boolean restart(int options) {
        super.restart(options);
        boolean started = false;
        if (_pipelineStage == SyncPipelineStage.COMPLETED || _pipelineStage == SyncPipelineStage.ERROR) {
            setSyncOptions(getSyncOptions() & options);
            runStateMachine(StateMachineInput.RESTART);
            started = true;
        }
        return started;
    }

    /**
     * Hook that runs after the metadata is marked MANUAL and before the processor starts; the
     * default passes the set through unchanged.
     */
    protected SyncFileSet preSyncDataProcessing(SyncFileSet fileSet) {
        return fileSet;
    }

    /**
     * A null return means startKeepAlive schedules nothing and reports false.
     */
    protected KeepAliveSequencer.StartParameters getKeepAliveParameters() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Timber.i("-- onAttach");
        // Freshness checks and search timeouts read these parameters, so they need onAttach to
        // have run first.
        _bleParameters = BleParametersManager.getDeviceParameters(context);
        // Starting the service with the init action keeps it running apart from the binding made
        // in onStart.
        Intent intent = new Intent(context, BleScanService.class).setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_INIT");
        context.startService(intent);
        _commLog = CommLog.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _databaseAvailable = false;
        _bindServiceCalled = false;
        if (_syncDataProcessor != null) {
            _syncDataProcessor.cancel();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("---- onCreate");
        if (savedInstanceState != null) {
            _pipelineStage = SyncPipelineStage.valueOf(savedInstanceState.getString(STATE_PIPELINE_STATE));
            _metadataTimestamp = savedInstanceState.getLong(STATE_METADATA_TIMESTAMP);
        } else {
            _pipelineStage = SyncPipelineStage.NOT_STARTED;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the stage and the timestamp are saved; the tasks themselves are recovered from the
        // service when it reconnects.
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PIPELINE_STATE, _pipelineStage.name());
        outState.putLong(STATE_METADATA_TIMESTAMP, _metadataTimestamp);
    }

    @Override
    public void onStart() {
        // Broadcasts are only received between onStart and onStop. Completions missed in that gap
        // are picked up on reconnect through SERVICE_CONNECTED, which checks the task state
        // directly.
        super.onStart();
        doBindService();
    }

    @Override
    public void onStop() {
        // Unbinding before super.onStop also unregisters the receiver, so no notification reaches
        // a stopped fragment.
        doUnbindService();
        setDisplaySearching(false);
        super.onStop();
    }

    @Override
    public void onActivityDatabaseAvailable(ActivityDatabase database) {
        super.onActivityDatabaseAvailable(database);
        // A null database clears the flag but still runs the state machine, which then stays put
        // because every start path needs the database.
        _databaseAvailable = (database != null);
        Timber.i("---- database available: " + _databaseAvailable);
        runStateMachine(StateMachineInput.DATABASE_AVAILABLE);
    }

    @Override
    public void onCancel() {
        // Each stage handles CANCEL in its own way, usually by aborting its service task and
        // reporting a cancelled error.
        runStateMachine(StateMachineInput.CANCEL);
    }

    @Override
    public void closeAll() {
        // Unlike abort, this reports no error and aborts no individual task. It tells the service
        // to close its connection and exit.
        _pipelineStage = SyncPipelineStage.ERROR;
        setDisplaySearching(false);
        BleScanService.closeConnection(getContext());
        BleScanService.exit(getContext());
    }

    /**
     * Bit flags such as OPTION_INITIAL_SYNC, OPTION_CHECK_DEVICE_INFO and OPTION_KEEP_CONNECTION
     * are tested against this value at each step.
     */
    protected abstract int getSyncOptions();
    protected abstract void setSyncOptions(int syncOptions);

    /**
     * Returning false ends the run in ERROR and closes the connection without reporting an error.
     */
    protected abstract boolean onDeviceInfoAvailable(CommonDeviceInfo deviceInfo);

    /**
     * Clearing the binder first makes isServiceConnected false until onServiceConnected delivers
     * the new binder.
     */
    private void doBindService() {
        if (!_bindServiceCalled) {
            Timber.i("--- doBindService");
            _serviceBinder = null;
            getContext().bindService(new Intent(getContext(), BleScanService.class), _serviceConnection, Context.BIND_AUTO_CREATE);
            _bindServiceCalled = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_DEVICE_UPDATE");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STATE_CHANGE");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_PROGRESS");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_STARTED");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STATUS_REPORT");

            // Registered through LocalBroadcastManager, so only broadcasts sent inside this
            // process arrive.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(_scanReportReceiver, filter);
        }
    }

    /**
     * Does nothing if no bind is outstanding, so repeated onStop calls are harmless.
     */
    private void doUnbindService() {
        if (_bindServiceCalled) {
            getContext().unbindService(_serviceConnection);
            _bindServiceCalled = false;
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_scanReportReceiver);
        }
    }

    private final ServiceConnection _serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's own type, so this only works for a service in
            // the same process.
            _serviceBinder = (BleScanService.ServiceBinder) service;
            _serviceReady = _serviceBinder.isStatusReady();
            // Looking up the sync task by MAC address and response code lets a recreated fragment
            // adopt a task started earlier, so startSyncDataProcessing can use its result.
            _sequencerTask = (BaseBleServiceTask) _serviceBinder.getScheduledTask(getWatchID().getMacAddress(), RESPONSE_CODE_BLE_SYNC_TASK);
            // Seeding the last scan report here gives the freshness check data before any
            // ACTION_DEVICE_UPDATE broadcast arrives.
            _lastScanReported = _serviceBinder.getLastScanReport();
            Timber.i("---- Service connected, last scan report=%s", _lastScanReported);
            runStateMachine(StateMachineInput.SERVICE_CONNECTED);
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been unexpectedly disconnected
            // It should only happen when the Service process has crashed
            Timber.i("---Service Disconnected");
            // The state machine is not run here; the next input sees isServiceConnected and
            // isServiceReady as false.
            _serviceBinder = null;
            _serviceReady = false;
        }
    };

    private final BroadcastReceiver _scanReportReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleServiceNotifications(intent);
        }
    };

    /**
     * Maps each broadcast action to a small type number, then handles each type; an action not
     * listed keeps -1 and matches no case.
     */
    private void handleServiceNotifications(Intent intent) {
        Timber.i("---- service notification, action=" + intent.getAction() +
                " error=" + intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID", 0) +
                " ResponseCode=" + intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_RESPONSE_CODE", -1));
        int serviceNotificationType = -1;
        switch (intent.getAction()) {
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE":
                serviceNotificationType = 0;
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_STATE_CHANGE":
                serviceNotificationType = 2;
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_STARTED":
                serviceNotificationType = 3;
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_STATUS_REPORT":
                serviceNotificationType = 5;
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_PROGRESS":
                serviceNotificationType = 1;
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_DEVICE_UPDATE":
                serviceNotificationType = 4;
                break;
        }

        switch (serviceNotificationType) {
            case 0:
                int errorSid = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID",
                        0);
                if (errorSid != 0) {
                    // The error input runs before abort so the current stage still sees it, e.g.
                    // READING_DEVICE_INFO only logs. If abort ran first, the stage would already
                    // be ERROR and the input would be ignored.
                    runStateMachine(StateMachineInput.BLE_TASK_ERROR);
                    abort(false, errorSid, intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_ARG"));
                } else {
                    int responseCode = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_RESPONSE_CODE", 0);
                    // The response code says which task finished: info read, sync read, keep-alive
                    // or reset. Each maps to its own input.
                    switch (responseCode) {
                        case RESPONSE_CODE_BLE_READ_INFO_TASK:
                            runStateMachine(StateMachineInput.INFO_TASK_COMPLETED);
                            break;
                        case RESPONSE_CODE_BLE_SYNC_TASK:
                            runStateMachine(StateMachineInput.READ_TASK_COMPLETED);
                            break;
                        case RESPONSE_CODE_KEEP_ALIVE:
                            runStateMachine(StateMachineInput.KEEP_ALIVE_TASK_COMPLETED);
                            break;
                        case RESPONSE_CODE_RESET:
                            runStateMachine(StateMachineInput.RESET_TASJ_COMPLETE);
                            break;
                        default:
                            Timber.e("Unrecognized BLE task response code: " + responseCode);
                    }
                }
                break;
            case 1:
                // Service progress matters only while reading the file set, where it is offset by
                // the connection progress already shown.
                if (SyncPipelineStage.READING_FILE_SET.equals(_pipelineStage)) {
                    int progress = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_PERCENT", 0) + _phase1Progress;
                    if (progress > 100) {
                        progress = 100;
                    }
                    String message = intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_MESSAGE");
                    reportProgress(message, progress);
                }
                break;
            case 2:
                // The scan state drives the searching display; an error carried with the state
                // change aborts just like a task error.
                boolean scanning = intent.getBooleanExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_SCAN_STATE", false);
                setDisplaySearching(scanning);
                errorSid = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID", 0);
                if (errorSid != 0) {
                    runStateMachine(StateMachineInput.BLE_TASK_ERROR);
                    abort(false, errorSid, intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_ARG"));
                }
                break;
            case 3:
                // Once a task has started, scanning is over, so the searching display is turned
                // off.
                setDisplaySearching(false);
                break;
            case 4:
                _lastScanReported = intent.getParcelableExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_DEVICE_STATE");
                // report connecting progress once
                if (_phase1Progress < 10) {
                    _phase1Progress += 10;
                    String message = getString(R.string.ble_progress_connecting);
                    reportProgress(message, _phase1Progress);
                }
                break;
            case 5:
                boolean ready_to_sync = intent.getBooleanExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_READY_TO_SYNC", false);
                int serviceStatus = intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_SERVICE_STATUS", 0);
                Timber.w("Service status report: ready=%b, status=%x", ready_to_sync, serviceStatus);
                // SERVICE_READY is sent only on a false-to-true change, so repeated ready reports
                // don't start extra runs.
                if (ready_to_sync && !_serviceReady) {
                    _serviceReady = true;
                    runStateMachine(StateMachineInput.SERVICE_READY);
                } else {
                    _serviceReady = ready_to_sync;
                }
                break;
        }
    }

    /**
     * Dispatches on the current stage, not on the input, so the same input can start, advance or
     * be ignored depending on the stage. break dispatch leaves the stage switch just like a plain
     * break.
     */
    private void runStateMachine(StateMachineInput inputSymbol) {
        Timber.i("-----runStateMachine, state=" + _pipelineStage.name() + "  input=" + inputSymbol.name());
        dispatch:
        switch (_pipelineStage) {
            case NOT_STARTED:
            case ENABLE_DELAY:
                // Before the run starts, cancelling only reports a cancelled error, since no task
                // exists yet.
                if (inputSymbol == StateMachineInput.CANCEL) {
                    abort(true, R.string.error_sync_cancelled, null);
                    break;
                }
                Timber.i("waiting to start, _svcBound=" + isServiceConnected()
                        + " dbAvail=" + _databaseAvailable);
                // The progress resets on every pass through this stage and is set to 1 only when
                // the checks pass.
                _phase1Progress = 0;
                // The checks short-circuit in order: readiness and database first, then file
                // permission, location permission and Bluetooth enabled. A failing check launches
                // its request and stops the rest, so only one dialog is open at a time. Its result
                // re-enters here as a new input.
                if (isServiceReady() && _databaseAvailable &&
                        checkFilePermission() && checkBalePermission() && checkBleEnabled()) {
                    if (ADAPTER_ENABLE_INPUTS.contains(inputSymbol)) {
                        // we could launch the delay waiting for return of these states, but don't
                        // launch delay if waiting for return of delay complete (means we have already
                        // launched the delay)
                        _pipelineStage = SyncPipelineStage.ENABLE_DELAY;
                        startActivityForResult(DelayActivity.createIntent(
                                getContext(), BleUtilities.getBleEnableDelaySeconds(getContext()),
                                getText(R.string.title_please_wait),
                                getText(R.string.message_getting_ble_ready)), DELAY_REQUEST);
                    } else {
                        // Unless this is an initial sync, the service binder's stopAndClear runs
                        // before a task is scheduled.
                        if ((getSyncOptions() & OPTION_INITIAL_SYNC) == 0) {
                            _serviceBinder.stopAndClear();
                        }
                        // if we get to here, we can start processing
                        if ((getSyncOptions() & OPTION_CHECK_DEVICE_INFO) != 0) {
                            startDeviceInfoRead();
                            reportProgress(getString(R.string.ble_progress_checking_watch), 1);
                        } else {
                            startSequencerCreation();
                            reportProgress(getString(R.string.ble_progress_preparing_watch_data), 1);
                        }
                    }
                    _phase1Progress = 1;
                }
                break;
            case READING_DEVICE_INFO:
                switch (inputSymbol) {
                    // Only logged, because the notification handler calls abort right after
                    // sending this input.
                    case BLE_TASK_ERROR:
                        Timber.e("BLE error during device info read");
                        break; // taken care of by message processing
                    case INFO_TASK_COMPLETED:
                        BleServiceTask infoTask = _serviceBinder
                                .getScheduledTask(getWatchID().getMacAddress(),
                                        RESPONSE_CODE_BLE_READ_INFO_TASK);
                        // The info task is fetched back from the service to get its result; if it
                        // is missing, there is nothing to evaluate.
                        if (infoTask == null) {
                            Timber.e("can't find info read task");
                            abort(false, R.string.ble_error_software_exception, null);
                            break;
                        }
                        CommonDeviceInfo info = (CommonDeviceInfo) infoTask.getResult();
                        _commLog.log(new ObjectLogItem("DeviceTriage", info));
                        // The subclass can stop the run here; the connection is closed but no
                        // error is reported.
                        if (!onDeviceInfoAvailable(info)) {
                            _pipelineStage = SyncPipelineStage.ERROR;
                            _serviceBinder.closeConnection();
                            break;
                        }
                        SynchronizationCompleteListener.EvaluationResults evaluationResults = reportDeviceInfo(info);
                        // A missing evaluation or action would leave the stage stuck, so it is
                        // treated as a software error.
                        if (evaluationResults == null || evaluationResults.getAction() == null) {
                            Timber.e("null DeviceInfoAction returned");
                            abort(false, R.string.ble_error_software_exception, null);
                            break;
                        }
                        switch (evaluationResults.getAction()) {
                            case ABORT:
                                _serviceBinder.closeConnection();
                                // An error code of 0 means the evaluation gave no message, so the
                                // generic watch info error is shown.
                                if (evaluationResults.getErrorCode() != 0) {
                                    abort(false, evaluationResults.getErrorCode(),
                                            evaluationResults.getErrorMessageArg());
                                } else {
                                    abort(false, R.string.ble_error_watch_info_error, null);
                                }
                                break;
                            case CONTINUE:
                                startSequencerCreation();
                                _phase1Progress += 5;
                                reportProgress(getString(R.string.ble_progress_preparing_watch_data), _phase1Progress);
                                break;
                            // Sends a reset to the watch. Its completion, RESET_TASJ_COMPLETE,
                            // then restarts the sync from SENDING_RESET.
                            case RESET:
                                startReset();
                                _phase1Progress++;
                                reportProgress(getString(R.string.ble_progress_resetting_watch), _phase1Progress);
                                break;
                            case STOP_KEEP_CONNECTION:
                                // The run finishes here without reading files: completion is
                                // reported with null metadata and a keep-alive may keep the link
                                // up. A later restart must cancel that keep-alive first, which
                                // doRestart does.
                                setDisplaySearching(false);
                                reportCompletion(null);
                                if (!startKeepAlive(info)) {
                                    Timber.e("Keep alive not started");
                                }
                                _pipelineStage = SyncPipelineStage.COMPLETED;
                                break;
                        }
                        break;
                    case CANCEL:
                        // The info task is aborted and the connection closed before the error is
                        // reported; abort repeats both steps.
                        _serviceBinder.abortTask(getWatchID().getMacAddress(),
                                RESPONSE_CODE_BLE_READ_INFO_TASK, true);
                        _serviceBinder.closeConnection();
                        abort(true, R.string.error_sync_cancelled, null);
                        break;
                }
                break;
            case CREATING_TASK:
                switch (inputSymbol) {
                    // SEQUENCER_CREATED comes from onSequencerCreated once the asynchronous task
                    // creation succeeds.
                    case SEQUENCER_CREATED:
                        Timber.i("---------- Sequencer created, sync options=" + getSyncOptions());
                        _phase1Progress += 5;
                        reportProgress(getString(R.string.ble_progress_connecting), _phase1Progress);
                        // OPTION_KEEP_CONNECTION is copied onto the task just before it is
                        // scheduled.
                        _sequencerTask.setKeepConnected((getSyncOptions() & OPTION_KEEP_CONNECTION) != 0);
                        // A recent advertisement means the watch is in range, so the task starts
                        // at once. Otherwise it is queued and a scan filtered to this watch's MAC
                        // address is started, with the longer timeout from getSearchTimeout.
                        if (isLastAdvertisementFresh()) {
                            _serviceBinder.scheduleTask(_sequencerTask, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING | BleScanService.ServiceBinder.FLAG_TASK_START_IMMEDIATE);
                        } else {
                            _serviceBinder.scheduleTask(_sequencerTask,
                                    BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
                            // set up to re-scan for the watch
                            BleScanFilter scanFilter = new BleScanFilter.Builder().setMacAddress(getWatchID().getMacAddress()).build();
                            _serviceBinder.startScanning(Collections.singletonList(scanFilter), false, getSearchTimeout());
                        }
                        // The stage advances whether the task starts now or waits for the scan;
                        // completion arrives as READ_TASK_COMPLETED.
                        _pipelineStage = SyncPipelineStage.READING_FILE_SET;
                        break;
                    case CANCEL:
                        abort(true, R.string.error_sync_cancelled, null);
                        break;
                }
                break;
            case READING_FILE_SET:
                switch (inputSymbol) {
                    // After a rebind, a task that already finished is processed at once. If it has
                    // no result, is not running and no scan is active, nothing can move the run
                    // on, so it aborts with a scan timeout.
                    case SERVICE_CONNECTED:
                        if (isServiceConnected() && _databaseAvailable) {
                            if (!startSyncDataProcessing() &&
                                    (_sequencerTask == null || !_sequencerTask.isRunning()) &&
                                    !_serviceBinder.isScanning()) {
                                abort(false, R.string.ble_error_scan_timeout, null);
                            }
                        }
                        break;
                    case READ_TASK_COMPLETED:
                        // false means the task was not complete or no context is attached; the run
                        // then stays in this stage.
                        if (!startSyncDataProcessing()) {
                            Timber.e("Sync Read Task not complete event though complete intent received from service");
                        }
                        break;
                    case CANCEL:
                        abort(true, R.string.error_sync_cancelled, null);
                        break;
                }
                break dispatch;
            case CANCELING_KEEP_ALIVE: {
                switch (inputSymbol) {
                    // Only the keep-alive completion matters here; it means the link is free for a
                    // new sync.
                    case KEEP_ALIVE_TASK_COMPLETED:
                        restartSync();
                        break;
                }
                break dispatch;
            }
            case SENDING_RESET: {
                switch (inputSymbol) {
                    case RESET_TASJ_COMPLETE:
                        // The sync resumes straight after the reset if the service and database
                        // are ready, otherwise it waits for them.
                        if (isServiceReady() && _databaseAvailable) {
                            doRestart();
                        } else {
                            _pipelineStage = SyncPipelineStage.WAITING_TO_RESTART;
                        }
                        break;
                    case CANCEL:
                        abort(true, R.string.error_sync_cancelled, null);
                }
                break dispatch;
            }
            case PROCESSING_DATA:
                switch (inputSymbol) {
                    // After a rebind or the database reappearing, the in-memory processor may be
                    // gone, since onDetach cancels it. The result is then looked up by metadata
                    // timestamp instead.
                    case SERVICE_CONNECTED:
                    case DATABASE_AVAILABLE:
                        if (isServiceConnected() && _databaseAvailable) {
                            startLoadResultFromDatabase();
                        }
                        break;
                    case DATABASE_UPDATE_COMPLETED:
                        // Sent by reportCompletionAsync after the database write or a successful
                        // reload.
                        _pipelineStage = SyncPipelineStage.COMPLETED;
                        break;
                    case CANCEL:
                        if (_syncDataProcessor != null) {
                            _syncDataProcessor.cancel();
                        }
                        abort(true, R.string.error_sync_cancelled, null);
                        break;
                }
                break;
            case COMPLETED:
            case ERROR:
                switch (inputSymbol) {
                    case CANCEL:
                        abort(true, R.string.error_sync_cancelled, null);
                        break;
                    // Only reachable through restart, which checks the stage first. If the service
                    // is not ready yet, the restart is deferred to WAITING_TO_RESTART.
                    case RESTART:
                        if (isServiceReady() && _databaseAvailable) {
                            doRestart();
                        } else {
                            _pipelineStage = SyncPipelineStage.WAITING_TO_RESTART;
                        }
                }
                break dispatch;
            case WAITING_TO_RESTART:
                switch (inputSymbol) {
                    case DATABASE_AVAILABLE:
                    case SERVICE_CONNECTED:
                    case SERVICE_READY:
                        // Resumes on any of the three inputs once a binder exists and the database
                        // is available. This checks the connection, not the ready flag.
                        if (isServiceConnected() && _databaseAvailable) {
                            doRestart();
                        }
                        break;
                    case CANCEL:
                        _pipelineStage = SyncPipelineStage.COMPLETED;
                        abort(true, R.string.error_sync_cancelled, null);
                }
                break dispatch;
            default:
                if (inputSymbol == StateMachineInput.CANCEL) {
                    abort(true, R.string.error_sync_cancelled, null);
                }
        }
        // Checked after every input, so the waiting display also shows when the stage was set by
        // SENDING_RESET or the COMPLETED/ERROR branch.
        if (SyncPipelineStage.WAITING_TO_RESTART.equals(_pipelineStage)) {
            setDisplayState(SynchronizationCompleteListener.SyncState.WAITING);
        }
    }

    private void doRestart() {
        // A running keep-alive holds the watch connection, so it is first sent a message under its
        // response code. Its completion input, handled in CANCELING_KEEP_ALIVE, then calls
        // restartSync.
        if (isKeepAliveRunning()) {
            Timber.i("Cancelling keep alive");
            _serviceBinder.sendTaskMessage(getWatchID().getMacAddress(), RESPONSE_CODE_KEEP_ALIVE, new Bundle());
            _pipelineStage = SyncPipelineStage.CANCELING_KEEP_ALIVE;
        } else {
            restartSync();
        }
    }

    /**
     * Unlike the NOT_STARTED path, this skips the permission and Bluetooth checks and the
     * stopAndClear call. If not ready, it falls back to NOT_STARTED, where the next input checks
     * everything again.
     */
    private void restartSync() {
        if (isServiceConnected() && _databaseAvailable) {
            if ((getSyncOptions() & OPTION_CHECK_DEVICE_INFO) != 0) {
                startDeviceInfoRead();
            } else {
                startSequencerCreation();
            }
        } else {
            Timber.w("calling restartSync when things aren't ready, restarting: servicesConnected=%b, dbAvailable=%b", isServiceConnected(), _databaseAvailable);
            _pipelineStage = SyncPipelineStage.NOT_STARTED;
        }
    }

    private boolean isServiceConnected() {
        // True once bound, even if the service has not yet reported ready to sync.
        return _serviceBinder != null;
    }

    private boolean isServiceReady() {
        // Both bound and reported ready. The start and restart paths need this, while reload and
        // waiting only need a binder.
        return _serviceBinder != null && _serviceReady;
    }

    private SynchronizationCompleteListener.SyncState determineInitialScanDisplayState() {
        return isLastAdvertisementFresh() ? SynchronizationCompleteListener.SyncState.SYNCING :
                SynchronizationCompleteListener.SyncState.SEARCHING;
    }

    /**
     * Fresh means a scan result arrived less than the stale time ago. For example, with a stale
     * time of 5000 ms, a result 3000 ms old is fresh, while 5000 ms or more is stale. No report,
     * or a report without a scan result, counts as stale.
     */
    private boolean isLastAdvertisementFresh() {
        boolean fresh = true;
        Timber.i("isLastAdvertisementFresh, _lastScanReported=%s", _lastScanReported);
        if (_lastScanReported == null || _lastScanReported.getLastScanResult() == null) {
            fresh = false;
        } else {
            long deltaT = System.currentTimeMillis() - _lastScanReported.getLastScanResult().getScanReceivedTime();
            Timber.i("    deltaT=%d", deltaT);
            if (deltaT >= _bleParameters.getWatchAdvertisementStaleTime()) {
                fresh = false;
            }
        }
        return fresh;
    }

    private long getSearchTimeout() {
        // A fresh advertisement uses the restart timeout, otherwise the full watch search timeout
        // applies.
        return isLastAdvertisementFresh() ? _bleParameters.getWatchSearchRestartTimeout() :
                _bleParameters.getWatchSearchTimeout();
    }

    private void startDeviceInfoRead() {
        // Reset here, but runStateMachine sets it to 1 right after this returns on the normal
        // start path.
        _phase1Progress = 0;
        // The task runs under RESPONSE_CODE_BLE_READ_INFO_TASK, so its completion maps to
        // INFO_TASK_COMPLETED and it can be fetched again with getScheduledTask.
        WatchStatusReader.Task task = new WatchStatusReader.Task(
                getWatchID().getMacAddress(), RESPONSE_CODE_BLE_READ_INFO_TASK);
        task.setArgument(getWatchID());
        task.setKeepConnected(true);
        // Same start-now-or-scan choice as for the sync task: a fresh advertisement starts the
        // task immediately, otherwise a scan filtered to this MAC address runs first.
        if (isLastAdvertisementFresh()) {
            _serviceBinder.scheduleTask(task, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING | BleScanService.ServiceBinder.FLAG_TASK_START_IMMEDIATE);
        } else {
            _serviceBinder.scheduleTask(task, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
            // set up to re-scan for the watch
            BleScanFilter scanFilter = new BleScanFilter.Builder().setMacAddress(getWatchID().getMacAddress()).build();
            _serviceBinder.startScanning(Collections.singletonList(scanFilter), false, getSearchTimeout());
        }
        _pipelineStage = SyncPipelineStage.READING_DEVICE_INFO;
        // The display shows syncing when the watch was seen recently, and searching otherwise.
        setDisplayState(determineInitialScanDisplayState());
    }

    private boolean startKeepAlive(CommonDeviceInfo deviceInfo) {
        boolean started = false;
        // Skipped when the device reports bootloader mode; a null bootloader flag counts as not in
        // bootloader mode.
        if (!Boolean.TRUE.equals(deviceInfo.isInBootloaderMode())) {
            KeepAliveSequencer.StartParameters parameters = getKeepAliveParameters();
            if (parameters != null) {
                KeepAliveSequencer.Task task = new KeepAliveSequencer.Task(
                        getWatchID().getMacAddress(), RESPONSE_CODE_KEEP_ALIVE);
                task.setArgument(parameters);
                task.setKeepConnected(true);
                // An open connection lets the keep-alive start at once. Otherwise it is queued and
                // a scan with an empty filter is started.
                if (_serviceBinder.isConnectionOpen()) {
                    _serviceBinder.scheduleTask(task, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING | BleScanService.ServiceBinder.FLAG_TASK_START_IMMEDIATE);
                } else {
                    _serviceBinder.scheduleTask(task, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
                    BleScanFilter scanFilter = new BleScanFilter.Builder().build();
                    _serviceBinder.startScanning(Collections.singletonList(scanFilter), false, getSearchTimeout());
                }
                started = true;
            }
        }
        return started;
    }

    private boolean isKeepAliveRunning() {
        BleServiceTask keepAliveTask =  _serviceBinder.getScheduledTask(getWatchID().getMacAddress(),
                RESPONSE_CODE_KEEP_ALIVE);
        Timber.i("isKeepAliveRunning: connectionOpen=%b, keepAliveTask=%s", _serviceBinder.isConnectionOpen(), keepAliveTask);
        // A closed connection counts as no keep-alive, whatever the task reports.
        return _serviceBinder.isConnectionOpen() ? keepAliveTask != null && keepAliveTask.isRunning() : false;
    }

    private void startReset() {
        // Uses the open connection if there is one, otherwise it is queued behind a scan with an
        // empty filter, as the keep-alive is.
        WatchResetSequencer.Task resetTask = new WatchResetSequencer.Task(getWatchID().getMacAddress(), RESPONSE_CODE_RESET);
        if (_serviceBinder.isConnectionOpen()) {
            _serviceBinder.scheduleTask(resetTask, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING | BleScanService.ServiceBinder.FLAG_TASK_START_IMMEDIATE);
        } else {
            _serviceBinder.scheduleTask(resetTask, BleScanService.ServiceBinder.FLAG_TASK_REPLACE_EXISTING);
            BleScanFilter scanFilter = new BleScanFilter.Builder().build();
            _serviceBinder.startScanning(Collections.singletonList(scanFilter), false, getSearchTimeout());
        }
        _pipelineStage = SyncPipelineStage.SENDING_RESET;
    }

    private void startSequencerCreation() {
        // Dropping any old task is required, since onSequencerCreated ignores a new task while
        // this field is set.
        if (_sequencerTask != null) {
            Timber.i("replacing existing sync sequencer task, completed=" + _sequencerTask.isComplete());
            _sequencerTask = null;
        }
        // The stage is set before creation begins, so SEQUENCER_CREATED is handled in
        // CREATING_TASK even if the callbacks finish during the call.
        _pipelineStage = SyncPipelineStage.CREATING_TASK;
        createSequencerTask(BleServiceSynchronizerFragment.RESPONSE_CODE_BLE_SYNC_TASK);
    }

    /**
     * Called when the sync sequencer task has been created. The task is taken and the state machine
     * advanced only if no sequencer task is currently set.
     * @param task the created sync task
     */
    protected void onSequencerCreated(BleServiceTask<SyncFileSet, SyncFileSet> task) {
        if (_sequencerTask == null) {
            _sequencerTask = task;
            runStateMachine(StateMachineInput.SEQUENCER_CREATED);
        }
    }

    /**
     * Creates the sync sequencer task and passes it to {@link #onSequencerCreated}. Subclasses may
     * override this to create the task differently.
     *
     * @param id the response code of the task
     */
    protected void createSequencerTask(final int id) {
        // Builds the file set for this watch from the activity database; the helper is captured by
        // both callbacks.
        final SyncProcessingHelper syncHelper = SyncProcessingHelper.createInstance(getContext(),
                getActivityDatabase(), getWatchID(), CommModality.BLE);
        // OPTION_INITIAL_SYNC chooses which kind of file set is built.
        SyncFileSet fileSet = syncHelper.createSyncFileSet((getSyncOptions() & OPTION_INITIAL_SYNC) != 0);
        // Creation is asynchronous in two steps. On either failure the sync is aborted with an
        // error.
        syncHelper.initializeSyncFileSet(fileSet, new SyncProcessingHelper.ProcessingCallback<SyncFileSet>() {
            @Override
            public void onSuccess(SyncFileSet fileSet) {
                syncHelper.prepareSyncFileSetForProcessing(fileSet, new SyncProcessingHelper.ProcessingCallback<SyncFileSet>() {
                    @Override
                    public void onSuccess(SyncFileSet fileSet) {
                        // The id becomes the task's response code. When it is
                        // RESPONSE_CODE_BLE_SYNC_TASK, its completion broadcast maps to
                        // READ_TASK_COMPLETED.
                        BleServiceTask<SyncFileSet, SyncFileSet> syncTask =
                                getSyncProvider().createForegroundSyncTask(getWatchID().getMacAddress(), id);
                        syncTask.setNotificationTitle(R.string.notification_title_syncing_watch);
                        syncTask.setNotificationShowProgress(true);
                        // The task runs in the foreground with a progress notification, and the
                        // prepared file set is its argument.
                        syncTask.setRunInForeground(true);
                        syncTask.setArgument(fileSet);
                        onSequencerCreated(syncTask);
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        Timber.e("Error when preparing SyncFileSet for processing, code=%d, msg=%s", errorCode, errorMsg);
                        abort(false, R.string.ble_error_software_exception, null);
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                Timber.e("Error when initializing SyncFileSet for processing, code=%d, msg=%s", errorCode, errorMsg);
                abort(false, R.string.ble_error_software_exception, null);
            }
        });
    }

    /**
     * Returns true only when a complete task result exists and a context is attached. Callers use
     * false to wait, or to abort when nothing else is running.
     */
    private boolean startSyncDataProcessing() {
        boolean started = false;

        if (_sequencerTask != null && _sequencerTask.isComplete() && getContext() != null) {
            _syncDataProcessor = createSyncDataProcessor();
            // Progress is held at 99 here; 100 is reported only when the database write completes.
            reportProgress(getString(R.string.ble_progress_updating_database), 99);

            SyncFileSet fileSet = _sequencerTask.getResult();
            // The timestamp is read before the metadata is replaced, so a later reload can match
            // the stored metadata.
            _metadataTimestamp = fileSet.getResultMetadata().getTimeStamp();
            // The stage changes before processing starts, so a rebind or database event during
            // processing takes the reload path.
            _pipelineStage = SyncPipelineStage.PROCESSING_DATA;
            fileSet.setResultMetadata(new SynchronizationMetadata.Builder(fileSet.getResultMetadata())
                    .setSyncType(SynchronizationMetadata.SyncType.MANUAL).build());
            fileSet = preSyncDataProcessing(fileSet);
            _syncDataProcessor.startProcessing(fileSet, new SyncDataProcessor.ProcessingCallback() {
                @Override
                public void onProcessingCompleted(List<ActivityDataObject> dataObjectList) {
                    Timber.i("processor complete, num=" + dataObjectList.size());
                    // The processor is cleared before the write, so a later onDetach does not
                    // cancel a finished processor.
                    _syncDataProcessor = null;
                    writeToDatabase(dataObjectList);
                }

                @Override
                public void onProcessingFailure(String message) {
                    Timber.e("Sync Data Processing failure: " + message);
                    // The processor's message is only logged; the user sees the generic processing
                    // error.
                    abort(false, R.string.error_sync_data_processing, null);
                }
            });
            started = true;
        }
        return started;
    }

    private void abort(boolean cancelled, @StringRes int errorSid, String errMsgArg) {
        // Setting ERROR first means any input that arrives later is handled by the COMPLETED/ERROR
        // branch.
        _pipelineStage = SyncPipelineStage.ERROR;
        setDisplaySearching(false);
        // The service cleanup is skipped when unbound. It stops an active scan, aborts both the
        // info and sync tasks, then closes the connection.
        if (_serviceBinder != null) {
            if (_serviceBinder.isScanning()) {
                _serviceBinder.stopAndClear();
            }
            _serviceBinder.abortTask(getWatchID().getMacAddress(),
                    RESPONSE_CODE_BLE_READ_INFO_TASK, true);
            _serviceBinder.abortTask(getWatchID().getMacAddress(),
                    RESPONSE_CODE_BLE_SYNC_TASK, true);
            _serviceBinder.closeConnection();
        }
        // The cancelled flag separates a user cancel from a failure when the error is reported.
        reportError(cancelled, errorSid, errMsgArg);
    }

    private void writeToDatabase(List<ActivityDataObject> dataObjects) {
        // Does nothing when detached, so the processed objects are not written and the stage stays
        // PROCESSING_DATA.
        if (getContext() != null) {
            ActivityDatabaseUpdater updater = createDatabaseUpdater();
            updater.startUpdating(dataObjects, new ActivityDatabaseUpdater.UpdatingCompleteCallback() {
                @Override
                public void onUpdatingCompeted(SynchronizationMetadata metadata) {
                    Timber.i("database update complete");
                    reportCompletionAsync(metadata);
                }

                @Override
                public void onUpdatingFailed(String message) {
                    _pipelineStage = SyncPipelineStage.ERROR;
                    // The run ends in ERROR, and the updater's message is passed as the error
                    // message argument. Unlike abort, the service connection is left as is.
                    reportError(false, R.string.ble_error_database_write_failure, message);
                }
            });
        }
    }

    private void reportCompletionAsync(SynchronizationMetadata metadata) {
        // Skipped when there is no host, so a result that completes after detach sends no report
        // or input.
        if (getHost() != null) {
            reportProgress(getString(R.string.ble_progress_synchronization_complete), 100);
            reportCompletion(metadata);
            // Moves PROCESSING_DATA to COMPLETED; in any other stage this input is ignored.
            runStateMachine(StateMachineInput.DATABASE_UPDATE_COMPLETED);
        }
    }

    private void startLoadResultFromDatabase() {
        // A zero timestamp means no result was captured, so there is nothing to match and
        // reloading fails loudly.
        if (_metadataTimestamp == 0) {
            throw new IllegalStateException("Saved metadata timestamp in null, can't reload.");
        }

        getActivityDatabase().getTypedDataObjectsList(SynchronizationMetadata.class,
                4,
                new ActivityDatabase.TypedDataObjectListCallback<SynchronizationMetadata>() {
                    @Override
                    public void onCompleted(List<SynchronizationMetadata> list) {
                        for (SynchronizationMetadata sm : list) {
                            // Matches on exact timestamp. A match reports the stored result
                            // without processing the data again.
                            if (sm.getTimeStamp() == _metadataTimestamp) {
                                reportCompletionAsync(sm);
                                return;
                            }
                        }
                        // no stored metadata matches, process the read data again
                        startSyncDataProcessing();
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        Timber.e("DB read error on metadata reload, msg=" + message);
                        // A failed metadata read ends the run with the generic software error.
                        abort(false, R.string.ble_error_software_exception, null);
                    }
                });
    }

    private boolean checkBalePermission() {
        // Returns false right after making the request; the user's answer arrives later through
        // onRequestPermissionsResult.
        boolean granted = true;
        // Fine location permission is needed for BLE scanning. The request result comes back as
        // BLE_PERMISSION_GRANTED when granted, and as CANCEL when denied.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast is shown only when the platform says a rationale is due; the
            // request is made either way.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(getContext(), "Fine location permission needed rational", Toast.LENGTH_LONG).show();
            }
            // create request
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    BLE_PERMISSION_REQUEST);
            Toast.makeText(getContext(), getText(R.string.toast_permission_needed_for_bluetooth), Toast.LENGTH_SHORT).show();
            granted = false;
        }
        return granted;
    }

    private boolean checkBleEnabled() {
        boolean enabled = false;
        // The system enable dialog's result comes back through onActivityResult as BLE_ENABLED,
        // and the state machine then checks again.
        if (!BleUtilities.isBleEnabled(getContext())) {
            Toast.makeText(getContext(), getString(R.string.toast_bluetooth_needed_for_sync), Toast.LENGTH_SHORT).show();
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, BLE_ENABLE_REQUEST);
        } else {
            enabled = true;
        }
        return enabled;
    }

    private boolean checkFilePermission() {
        boolean granted = true;
        // The storage permissions are needed only when FeatureManager says files go to external
        // storage; otherwise this check always passes.
        if (FeatureManager.getInstance().isFilesDirExternal()) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getContext(), "Debug version of app requires access external storage", Toast.LENGTH_LONG).show();
                }

                // create request
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        FILE_PERMISSION_REQ);
                granted = false;
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Timber.i("request permission result, code=" + requestCode);

        // The file permission input is sent whatever the grant result, and the state machine
        // checks the permission again. A denied location permission cancels the sync.
        if (requestCode == FILE_PERMISSION_REQ) {
            runStateMachine(StateMachineInput.FILE_PERMISSION_GRANTED);
        } else if (requestCode == BLE_PERMISSION_REQUEST) {
            // An empty grant array, as from an interrupted request, is treated the same as a
            // denial: it cancels.
            runStateMachine(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ?
                    StateMachineInput.BLE_PERMISSION_GRANTED : StateMachineInput.CANCEL);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BLE_ENABLE_REQUEST) {
            // Sent whatever the result code, because the next pass through the state machine
            // checks again whether Bluetooth is enabled.
            runStateMachine(StateMachineInput.BLE_ENABLED);
        } else if (requestCode == DELAY_REQUEST) {
            // Only RESULT_OK from DelayActivity continues the start; any other result cancels the
            // sync.
            runStateMachine(resultCode == Activity.RESULT_OK ? StateMachineInput.DELAY_COMPLETED :
                    StateMachineInput.CANCEL);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
