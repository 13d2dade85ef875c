/*
 * Holds the state of one BLE exchange with a single device and hands the actual protocol run to a
 * TDLSProtocolEngine. A caller configures the task through the chained setters, then start stores
 * the engine, runs the onPreExecute hook and passes the sequencer, argument and keep-connected
 * flag to the engine. The engine ends the task by calling reportCompleted, which filters the
 * result through onPostExecute, or reportError, which records a string resource id; both clear the
 * running flag. restart, updateScan, sendMessage and getContext all forward to the engine stored
 * by start, so they need start to have run first.
 */
package com.belretec.activity.comm.ble.protocol;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.CommTaskFunction;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.BleScanResult;

public abstract class BaseBleServiceTask<I, O> implements BleServiceTask<I, O> {
	private I _argument;
	private O _result;
	/**
	 * Fixed at construction and handed back unchanged through getResponseCode.
	 */
	private final int _responseCode;
	private MacAddress _targetAddress;
	private int _notificationID;
	private boolean _runInForeground;
	private boolean _keepConnected;
	private boolean _complete;
    private boolean _running;
	private boolean _forwardResultToProcessingService;
	private boolean _backgroundTask;
	/**
	 * String resource id of the failure; zero means no error, which both isError and isReadyToRun
	 * rely on.
	 */
	private int _errorSid;
	private String _errorMessageArg;
    private @StringRes int _notificationTitle;
    private CharSequence _notificationContentText;
	/**
	 * Defaults to true, so a progress indicator is requested unless a caller turns it off.
	 */
	private boolean _notificationShowProgress = true;
	/**
	 * Null until start assigns it in startImpl.
	 */
	private TDLSProtocolEngine _bleProtocolEngine;
	private final Sequencer<I, O> _sequencer;

	protected BaseBleServiceTask(@NonNull Sequencer<I, O> sequencer, @NonNull MacAddress targetAddress, int responseCode) {
		_sequencer = sequencer;
		_targetAddress = targetAddress;
		_responseCode = responseCode;
	}

	@Override
	public BleServiceTask<I, O> setArgument(I argument) {
		_argument = argument;
		return this;
	}

	@Override
	public O getResult() {
		return _result;
	}

	@Override
	public I getArgument() {
		return _argument;
	}

	@Override
	public int getResponseCode() {
		return _responseCode;
	}

	@Override
	public boolean isForwardResultToProcessingService() {
		return _forwardResultToProcessingService;
	}

	@Override
	public void setForwardResultToProcessingService(boolean forwardResultToProcessingService) {
		_forwardResultToProcessingService = forwardResultToProcessingService;
	}

	@Override
	public boolean isBackgroundTask() {
		return _backgroundTask;
	}

	@Override
	public void setBackgroundTask(boolean backgroundTask) {
		_backgroundTask = backgroundTask;
	}

	@Override
	public MacAddress getTargetAddress() {
		return _targetAddress != null ? _targetAddress : null;
	}

	@Override
	public BleServiceTask<I, O> setTargetAddress(MacAddress targetAddress) {
		// Only an address equal to the one given at construction passes, so the target can never
		// change; any other address, or null, makes equals false and throws.
		if (!_targetAddress.equals(targetAddress)) {
			throw new IllegalArgumentException("MAC address may not be set after construction when in selective mode.");
		}
		_targetAddress = targetAddress;
		return this;
	}

    @Override
    public BleServiceTask<I, O> setNotificationTitle(@StringRes int notificationTitle) {
		_notificationTitle = notificationTitle;
		return this;
	}

	@Override
	public @StringRes int getNotificationTitle() {
		return _notificationTitle;
	}

	@Override
    public BleServiceTask<I, O> setNotificationContentText(CharSequence notificationContentText) {
		_notificationContentText = notificationContentText;
		return this;
	}

	@Override
    public CharSequence getNotificationContentText() {
		return _notificationContentText;
	}

	@Override
    public BleServiceTask<I, O> setNotificationShowProgress(boolean notificationShowProgress) {
		_notificationShowProgress = notificationShowProgress;
		return this;
	}

	@Override
	public boolean getNotificationShowProgress() {
		return _notificationShowProgress;
	}

	@Override
	public int getNotificationID() {
		return _notificationID;
	}

	@Override
	public void setNotificationID(int notificationID) {
		_notificationID = notificationID;
	}

	@Override
    public BleServiceTask<I, O> setRunInForeground(boolean runInForeground) {
		_runInForeground = runInForeground;
		return this;
	}

	@Override
	public boolean isRunInForeground() {
		return _runInForeground;
	}

	@Override
	public boolean isKeepConnected() {
		return _keepConnected;
	}

	@Override
    public BleServiceTask<I, O> setKeepConnected(boolean keepConnected) {
		_keepConnected = keepConnected;
		return this;
	}

	@Override
	public boolean matches(BleScanResult scanResult) {
		// Selects scan results by exact MAC equality with the construction-time address.
		return _targetAddress.equals(scanResult.getMacAddress());
	}

	@Override
	public void start(TDLSProtocolEngine bleProtocolEngine, BleScanResult scanResult) {
        // Set before onPreExecute runs, so if the hook refuses, the engine is never started yet
        // the task still reads as running and not ready to run.
        _running = true;
		startImpl(bleProtocolEngine, scanResult);
	}

    @Override
    public void restart(BleScanResult scanResult, Object user) {
        _bleProtocolEngine.restart(scanResult, user);
    }

	@Override
	public boolean updateScan(BleScanResult scanResult) {
		return _bleProtocolEngine.updateScan(scanResult);
	}

    @Override
	public void cancel() {
        // Reaches the engine only while running and then clears the flag, so a second call does
        // nothing.
        if (_running) {
            _bleProtocolEngine.cancel();
            _running = false;
        }
	}

	@Override
	public void abort(boolean force) {
        if (_running) {
            if (force) {
                // A forced abort clears keep-connected, so isKeepConnected reports false
                // afterwards.
                _keepConnected = false;
            }
            if (_bleProtocolEngine != null) {
                _bleProtocolEngine.abort(force);
            }
            _running = false;
        }
	}

    @Override
    public void sendMessage(Bundle data) {
        _bleProtocolEngine.sendMessage(data);
    }

    @Override
	public boolean isComplete() {
		return _complete;
	}

	@Override
	public boolean isError() {
		return _errorSid != 0;
	}

    @Override
    public boolean isRunning() {
        return _running;
    }

    @Override
	public boolean isReadyToRun() {
		// Example: after cancel with no result and no error, all three checks pass and the task
		// reads as ready to run again.
		return !_complete && _errorSid == 0 && !_running;
	}

	@Override
	@SuppressWarnings("unused")
	public CommTaskFunction getTaskFunction() {
		return null;
	}

	@Override
	public int getErrorSid() {
		return _errorSid;
	}

	public String getErrorMessageArg() {
		return _errorMessageArg;
	}

	@SuppressWarnings("unused")
	protected boolean onPreExecute(I arg) {
		// Derived classes may override this. Returns true if OK for stage 1 protocol handler to proceed, otherwise false.
		return true;
	}

	@SuppressWarnings({"unused", "UnusedParameters"})
	protected Object onPostExecute(Object result) {
		return result;
	}

    protected Context getContext() {
        return _bleProtocolEngine.getContext();
    }

	private void bleStartProtocolEngine(BleScanResult scanResult){
        if (onPreExecute(getArgument())) {
            _bleProtocolEngine.start(_sequencer, scanResult, getArgument(), _keepConnected);
        }
	}

	private void startImpl(TDLSProtocolEngine bleProtocolEngine, BleScanResult scanResult) {
		_bleProtocolEngine = bleProtocolEngine;
        // When onPreExecute returns false the engine is not started, and nothing in this class
        // then reports completion or error.
        if (onPreExecute(getArgument())) {
            _bleProtocolEngine.start(_sequencer, scanResult, getArgument(), _keepConnected);
        }
	}

	@Override
    public void reportError(@StringRes int messageID, String errorMessageArg) {
		// Any nonzero messageID makes isError true; a zero id leaves the task looking error-free
		// while still stopping it.
		_errorSid = messageID;
		_errorMessageArg = errorMessageArg;
		_running = false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void reportCompleted(Object result) {
		// pass the complete result through the onPost handler then assign to our internal variable.
		Object r = onPostExecute(result);
		if (r != null) {  // In order to enforce this method's return type (Object), null is defined to mean don't override existng result.  This means you can't store null.
			// Unchecked cast: because of erasure, a value not of type O fails only later where the
			// caller uses getResult.
			_result = (O) r;
		}
		// Set even when r is null, so isComplete can be true while getResult returns null.
		_complete = true;
		_running = false;
	}

	@Override
	public String toString() {
		return "BaseBleServiceTask{" +
				"_responseCode=" + _responseCode +
				", _targetAddress=" + _targetAddress +
				", _runInForeground=" + _runInForeground +
				", _keepConnected=" + _keepConnected +
				", _complete=" + _complete +
                ", _running=" + _running +
                ", _backgroundTask=" + _backgroundTask +
                ", _sequencer=" + _sequencer +
                '}';
	}
}
