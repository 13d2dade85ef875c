/*
 * Gives dialog fragments a shared connection to BleScanService: the service is started when the
 * fragment attaches, bound in onStart and unbound in onStop. While it is bound, a local broadcast
 * receiver turns the service's six report actions into calls on overridable hooks. Subclasses
 * drive scanning and device tasks through protected wrappers that forward to the bound
 * ServiceBinder; whenever no binder is held, such as before the connection callback or after
 * onStop, these do nothing or return false or null. The ActivityDatabaseConsumer callbacks only
 * cache the latest database and overview for subclasses to read.
 */
package com.belretec.activity.comm.ble;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.protocol.BleServiceTask;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;

import java.util.List;

import timber.log.Timber;

/**
 * Abstract with a protected constructor, so it is only used through subclasses, which override
 * just the empty hooks they need.
 */
abstract public class BaseBleServiceDialogFragment extends DialogFragment implements ActivityDatabaseConsumer {

    /**
     * Set only by onServiceConnected and cleared on disconnect or unbind; every wrapper below
     * tests it for null, so it also serves as the service-usable check.
     */
    private BleScanService.ServiceBinder _serviceBinder;
    /**
     * Tracks whether bindService and the receiver registration are in effect, which stops
     * doBindService and doUnbindService from binding or unregistering twice. It stays true after
     * an unexpected disconnect, since only doUnbindService clears it.
     */
    private boolean _serviceBound = false;

    private final ServiceConnection _serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder service) {
            _serviceBinder = (BleScanService.ServiceBinder) service;
            // The hook runs after the binder is stored, so a subclass may call the wrappers, such
            // as startScanning, from inside onServiceConnected.
            BaseBleServiceDialogFragment.this.onServiceConnected();
        }
        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            _serviceBinder = null;
        }
    };

    private final BroadcastReceiver _scanReportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // All six registered actions pass through handleServiceNotifications, which a subclass
            // may override to see them before the per-action hooks run.
            handleServiceNotifications(intent);
        }
    };

    protected BaseBleServiceDialogFragment() {
    }

    protected void onServiceConnected() {
    }
    protected void onServiceStateChange(final boolean scanning, final int sidErrorMsg) {
    }
    protected void onServiceDeviceUpdate(final MacAddress macAddress, final BleServiceDeviceState state, final int changeBits) {
    }
    protected void onServiceTaskStarted(final MacAddress macAddress, final int responseCode) {
    }
    protected void onServiceTaskNotice(final MacAddress macAddress, final int responseCode, final Bundle concreteTaskData) {
    }
    /**
     * The caller fills taskId from the response-code extra and errorCode from the error string-id
     * extra, so these parameter names differ from the extra keys they come from.
     */
    protected void onServiceTaskCompletion(final MacAddress macAddress, final int taskId, final int errorCode, final String errorData) {
    }
    protected void onServiceProgress(final MacAddress macAddress, final int percent, final String message) {
    }

    protected boolean scheduleTask(final BleServiceTask task, final int flags) {
        return _serviceBinder != null && _serviceBinder.scheduleTask(task, flags);
    }

    protected boolean cancelTask(final MacAddress macAddress, int taskId) {
        return _serviceBinder != null && _serviceBinder.cancelTask(macAddress, taskId);
    }

    /**
     * A null result means either that no binder is held or that the binder returned null; callers
     * cannot tell the two cases apart.
     */
    protected BleServiceTask getScheduledTask(final MacAddress macAddress, int taskId) {
        return _serviceBinder != null ? _serviceBinder.getScheduledTask(macAddress, taskId) : null;
    }

    protected void startScanning(final List<BleScanFilter> scanFilters, final boolean clearFirst, final long maxDurationMillis) {
        if (_serviceBinder != null) {
            _serviceBinder.startScanning(scanFilters, clearFirst, maxDurationMillis);
        }
    }

    protected void stopScanning() {
        if (_serviceBinder != null) {
            _serviceBinder.stopScanning();
        }
    }

    protected void stopAndClear() {
        if (_serviceBinder != null) {
            _serviceBinder.stopAndClear();
        }
    }

    protected void sendTaskMessage(final MacAddress macAddress, final int responseCode, final Bundle dataBundle) {
        if (_serviceBinder != null) {
            _serviceBinder.sendTaskMessage(macAddress, responseCode, dataBundle);
        }
    }

    protected boolean isScanning() {
        return _serviceBinder != null && _serviceBinder.isScanning();
    }

    /**
     * Reports whether the service has an open connection, not merely whether this fragment is
     * bound; it is false when no binder is held.
     */
    protected boolean isConnected() {
        return _serviceBinder != null && _serviceBinder.isConnectionOpen();
    }

    private ActivityDatabase _activityDatabase;
    protected ActivityDatabase getActivityDatabase() {
        return _activityDatabase;
    }

    private ActivityDataOverview _databaseOverview;
    protected ActivityDataOverview getActivityDataOverview() {
        return _databaseOverview;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        Timber.i("--- onAttach");
        // Sent on every attach, before onStart binds; the init action travels only in this start
        // intent, while the bind intent carries no action.
        context.startService(new Intent(context, BleScanService.class).setAction("com.belretec.activity.comm.ble.BleScanService.ACTION_INIT"));
    }

    @Override
    public void onStart() {
        super.onStart();
        doBindService();
    }

    @Override
    public void onStop() {
        // Unbinding on every stop means no hook fires while the fragment is stopped, and binder
        // calls stay unavailable until onStart binds again.
        doUnbindService();
        super.onStop();
    }

    protected void handleServiceNotifications(final Intent intent) {
        // The MAC address is read once for every action; the state-change branch does not use it,
        // and a missing extra arrives as null.
        final MacAddress macAddress = intent.getParcelableExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_MAC_ADDRESS");
        switch (intent.getAction()) {
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_STATE_CHANGE":
                onServiceStateChange(intent.getBooleanExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_SCAN_STATE", false), intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID", 0));
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_DEVICE_UPDATE":
                onServiceDeviceUpdate(macAddress, (BleServiceDeviceState) intent.getParcelableExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_DEVICE_STATE"), intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_UPDATE_TYPE", 0));
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_STARTED":
                onServiceTaskStarted(macAddress, intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_RESPONSE_CODE", 0));
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_NOTICE":
                onServiceTaskNotice(macAddress, intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_RESPONSE_CODE", 0), intent.getBundleExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_TASK_NOTICE"));
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE":
                onServiceTaskCompletion(macAddress, intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_RESPONSE_CODE", 0), intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_SID", 0), intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_ERROR_MSG_ARG"));
                break;
            case "com.belretec.activity.comm.ble.BleScanService.ACTION_PROGRESS":
                onServiceProgress(macAddress, intent.getIntExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_PERCENT", 0), intent.getStringExtra("com.belretec.activity.comm.ble.BleScanService.EXTRA_PROGRESS_MESSAGE"));
                break;
        }
    }

    private void doBindService() {
        if (!_serviceBound) {
            // BIND_AUTO_CREATE creates the service if it is not already running; the binder
            // arrives later through _serviceConnection, not from this call.
            getContext().bindService(new Intent(getContext(), BleScanService.class), _serviceConnection, Context.BIND_AUTO_CREATE);
            _serviceBound = true;
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_DEVICE_UPDATE");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_STARTED");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_NOTICE");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_TASK_COMPLETE");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_STATE_CHANGE");
            filter.addAction("com.belretec.activity.comm.ble.BleScanService.ACTION_PROGRESS");
            // The receiver is registered with the local broadcast manager, so only broadcasts sent
            // through that manager within this app reach it.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(_scanReportReceiver, filter);
        }
    }

    private void doUnbindService() {
        if (_serviceBound) {
            getContext().unbindService(_serviceConnection);
            _serviceBound = false;
            // Cleared here as well because onServiceDisconnected is not called for a normal
            // unbind; without this, the wrappers would keep using a stale binder.
            _serviceBinder = null;
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(_scanReportReceiver);
        }
    }

    @Override
    public void onActivityDatabaseConnected(final @NonNull ActivityDatabase database, @NonNull final ActivityDataOverview overview) {
        // The latest database and overview replace the cached ones; until this callback runs, both
        // getters return null.
        _activityDatabase = database;
        _databaseOverview = overview;
    }
    @Override
    public void onActivityDatabaseConnectionFailed(@NonNull String contextProgress, int errorCode) {
    }
    @Override
    public void onActivityDatabaseChanged(@NonNull ActivityDatabase database, @NonNull ActivityDataOverview overview, Class<?>[] modelsChanged) {
    }

    protected void exitDialog() {
        // Scanning is stopped only when no connection is open, so leaving the dialog does not stop
        // a scan that is running alongside an open connection.
        if (!isConnected()) {
            stopScanning();
        }
        // When shown as a dialog, the fragment dismisses itself; when embedded in an activity's
        // layout, it asks the host activity to go back instead.
        if (getShowsDialog()) {
            dismiss();
        } else {
            getActivity().onBackPressed();
        }
    }

}
