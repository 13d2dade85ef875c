/*
 * Base class for a step-wise BLE protocol routine that an engine drives through the
 * package-private do* methods. Each do* call clears the per-event flags, records which event is in
 * progress, calls the matching on* hook, stores the returned protocol state and then sets the
 * operation back to NONE. Hooks act through the protected helpers, which forward to the
 * SequencerHost. sendCommand is allowed only while an event is being handled, and finish is
 * ignored after an error in the same event. setHost must be called before any event, since nearly
 * every helper uses the host.
 */
package com.belretec.activity.comm.ble.protocol;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.packets.PccommPacket;

import timber.log.Timber;

@SuppressWarnings("unused")
public abstract class Sequencer<I, O> {
    /**
     * Per-event flags: each do* method clears them first, so they describe only the hook call in
     * progress and feed the "did nothing" log checks.
     */
    private boolean _restartRequested;
    private boolean _delayStarted;
    private boolean _abortPending;
    private I _startArgument;
    private O _result;
    /**
     * Used only by the doOn*Callback methods, so it must be set before any of them is called.
     */
    private SequencerCallback _completionCallback;
    private BleScanResult _initiatingScan;
    private SequencerHost _host;
    private TDLSProtocolEngine.ProtocolState _currentProtocolState;
    /**
     * Which hook is running. It is NONE outside do* calls, and that makes sendCommand throw.
     */
    private Operation _operation = Operation.NONE;
    private boolean _commandSent;
    private boolean _finishSent;
    private boolean _errorSent;

    public abstract String getName();

    @Nullable
    protected abstract TDLSProtocolEngine.ProtocolState onStart(I startArgument, BleScanResult initiatingScan);

    @Nullable
    protected abstract TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response);

    @SuppressWarnings("ConstantConditions")
    @Nullable
    protected TDLSProtocolEngine.ProtocolState onTimeout(int errorCode) {
        // A zero code means none was given, so the generic timeout string is used instead.
        // Reporting the error also turns a later finish in this event into a no-op.
        errorCode = errorCode == 0
                ? R.string.ble_error_timeout : errorCode;
        reportError(errorCode, "Timeout");
        return null;
    }

    protected TDLSProtocolEngine.ProtocolState onDelayComplete() {
        // The default treats any delay expiry as an error, so subclasses that start delays need to
        // override this.
        reportError(R.string.ble_error_unhandled_timer, "Timer");
        return null;
    }

    protected TDLSProtocolEngine.ProtocolState onReconnect(BleScanResult scanResult, Object tag) {
        return null;
    }

    protected TDLSProtocolEngine.ProtocolState onMessageReceived(Bundle command) {
        // The default keeps the current state, so an unhandled message leaves the state unchanged.
        return _currentProtocolState;
    }

    protected SequencerHost getHost() {
        return _host;
    }

    protected Context getContext() {
        return _host.getContext();
    }

    protected final boolean sendCommand(PccommPacket command) {
        // -1 is passed as the response timeout when none is given.
        return sendCommand(command, -1);
    }

    protected final boolean sendCommand(PccommPacket command, long responseTimeout) {
        // Permitted only inside a do* call, since NONE, the value between events, throws. The
        // host's return value is recorded so the do* method can tell whether a command went out.
        if (_operation != Operation.START
                && _operation != Operation.RESPONSE
                && _operation != Operation.RECONNECT
                && _operation != Operation.DELAY
                && _operation != Operation.RECEIVING_MESSAGE
                && _operation != Operation.TIMEOUT)
            throw new IllegalStateException("GATT data may only be sent during onStart ir onResponseReceived");
        _commandSent = _host.sendCommand(command, responseTimeout);
        return _commandSent;
    }

    protected final void startDelay(long delay) {
        _host.startDelay(delay);
        // Recorded so that doResponseReceived and doOnDelayComplete do not log a missing command
        // when the hook only waited.
        _delayStarted = true;
    }

    protected boolean isErrorSent() {
        return _errorSent;
    }

    protected final void finish(O result, boolean abortRequested) {
        // After reportError in the same event, finish neither stores the result nor notifies the
        // host. The error flag is cleared again at the next do* call.
        if (!isErrorSent()) {
            _result = result;
            _finishSent = true;
            _host.finish(this, abortRequested);
        }
    }

    protected final void requestReconnect(long timeout, Object tag) {
        // The flag counts as an action for the "did nothing" checks in doStart, doResponseReceived
        // and doOnDelayComplete.
        _restartRequested = true;
        _host.requestReconnect(timeout, tag);
    }

    protected void reportError(@StringRes int errorTid, String extra) {
        // Set before the host is notified, so any finish reached during or after the report in
        // this event is ignored.
        _errorSent = true;
        _host.onError(errorTid, extra);
    }

    protected void reportProgress(int code, String statusMessage) {
        _host.onProgress(code, statusMessage);
    }

    protected void sendNotification(Bundle noticeBundle) {
        _host.onSendNotification(noticeBundle);
    }

    protected boolean isAbortPending() {
        return _abortPending;
    }

    public TDLSProtocolEngine.ProtocolState getState() {
        return _currentProtocolState;
    }

    public Sequencer getCurrentSequencer() {
        return this;
    }

    public Sequencer<I, O> setStartArgument(I argument) {
        _startArgument = argument;
        return this;
    }

    /**
     * The base sequencer supplies no parameters; ParentHostingSequencer returns those of its
     * current child.
     */
    public BleParameters getEngineParameters() {
        return null;
    }

    /**
     * Child sequencers log each sub-state change in doResponseReceived; ParentHostingSequencer
     * overrides this to return false.
     */
    protected boolean isChildSequencer() {
        return true;
    }

    void setHost(SequencerHost host) {
        _host = host;
    }

    void setInitiatingScan(BleScanResult scan) {
        _initiatingScan = scan;
    }

    void setSequencerCallback(SequencerCallback callback) {
        _completionCallback = callback;
    }

    O getResult() {
        return _result;
    }

    SequencerCallback getSequencerCallback() {
        return _completionCallback;
    }

    // Only flags the pending abort; the sequencer decides when and how to abort.
    void setAbort() {
        _abortPending = true;
    }

    void doOnSequencerCallback() {
        _completionCallback.onComplete(getResult());
    }

    void doOnProgressCallback(int code, String statusMessage) {
        getSequencerCallback().onProgress(code, statusMessage);
    }

    void doOnNoticeCallback(Bundle noticeBundle) {
        getSequencerCallback().onNotification(noticeBundle);
    }

    /**
     * Flags are cleared and the operation set before onStart, so that sendCommand is permitted and
     * its result recorded. Unlike doResponseReceived, a delay on its own still counts as doing
     * nothing here.
     */
    void doStart() {
        _operation = Operation.START;
        _commandSent = false;
        _errorSent = false;
        _finishSent = false;
        _restartRequested = false;
        _delayStarted = false;
        _currentProtocolState = onStart(_startArgument, _initiatingScan);
        Timber.i("SubState=%s", _currentProtocolState != null ? _currentProtocolState.name() : "[null]");
        // Cleared after the hook, so any command sent outside event handling is rejected.
        _operation = Operation.NONE;
        if (!_commandSent && !_errorSent && !_finishSent && !_restartRequested)
            Timber.e("Processor didn't send command or error in onStart");
    }

    void doRestart(BleScanResult scanResult, Object tag) {
        _operation = Operation.RECONNECT;
        _commandSent = false;
        _errorSent = false;
        _finishSent = false;
        _restartRequested = false;
        _delayStarted = false;
        _currentProtocolState = onReconnect(scanResult, tag);
        _operation = Operation.NONE;
    }

    boolean doResponseReceived(PccommPacket response) {
        _operation = Operation.RESPONSE;
        _commandSent = false;
        _errorSent = false;
        _finishSent = false;
        _restartRequested = false;
        _delayStarted = false;
        // The previous state is kept only to log sub-state changes.
        TDLSProtocolEngine.ProtocolState previousState = _currentProtocolState;
        _currentProtocolState = onResponseReceived(response);
        if (isChildSequencer() && previousState != _currentProtocolState)
            Timber.i("SubState=%s", _currentProtocolState != null ? _currentProtocolState.name() : "[null]");
        _operation = Operation.NONE;
        if (!_commandSent && !_errorSent && !_finishSent && !_restartRequested && !_delayStarted)
            Timber.e("Processor didn't send command or error in onResponseReceived");
        // Tells the caller whether the hook sent a command during this response.
        return _commandSent;
    }

    void doOnTimeout(int errorCode) {
        _operation = Operation.TIMEOUT;
        _commandSent = false;
        _errorSent = false;
        _finishSent = false;
        _restartRequested = false;
        _delayStarted = false;
        _currentProtocolState = onTimeout(errorCode);
        _operation = Operation.NONE;
    }

    void doOnDelayComplete() {
        _operation = Operation.DELAY;
        _commandSent = false;
        _errorSent = false;
        _finishSent = false;
        _restartRequested = false;
        _delayStarted = false;
        _currentProtocolState = onDelayComplete();
        _operation = Operation.NONE;
        if (!_commandSent && !_errorSent && !_finishSent && !_restartRequested && !_delayStarted)
            Timber.e("Processor didn't send command or error in onResponseReceived");
    }

    void doOnMessageReceived(Bundle command) {
        _operation = Operation.RECEIVING_MESSAGE;
        _commandSent = false;
        _errorSent = false;
        _finishSent = false;
        _restartRequested = false;
        _delayStarted = false;
        _currentProtocolState = onMessageReceived(command);
        _operation = Operation.NONE;
    }

    public enum Function {
        SYNC,
        CALIBRATE,
        UPDATE,
        INFO_READ,
        FILE_READ,
        FILE_WRITE,
        REBOOT,
        RESET,
        FACTORY_RESET,
    }

    /**
     * The event currently being handled, which gates sendCommand.
     */
    private enum Operation {
        START,
        RESPONSE,
        DELAY,
        RECONNECT,
        TIMEOUT,
        RECEIVING_MESSAGE,
        NONE,
    }
}
