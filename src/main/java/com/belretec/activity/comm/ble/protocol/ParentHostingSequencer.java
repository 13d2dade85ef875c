/*
 * Runs a chain of child sequencers one after another inside a single parent sequencer. Engine
 * events arriving at the parent (responses, timeouts, delays, reconnects and messages) are
 * forwarded to the current child, and the parent reports that child's state as its own. Children
 * talk back through the inner Host, which relays commands, delays, errors and reconnect requests
 * to the parent. When a child finishes, Host asks the subclass for the next child using an
 * incremented counter, the current sequence state and the finished child's result. When no next
 * child is returned, the parent finishes with getFinalResult unless an error was already reported.
 */
package com.belretec.activity.comm.ble.protocol;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.packets.PccommPacket;
import com.belretec.activity.data.objects.ConnectionMetadata;

import timber.log.Timber;

public abstract class ParentHostingSequencer<I, O> extends Sequencer<I, O> {
    /**
     * A single Host shared by every child of this run. It is created in onStart, so children can
     * only be prepared after that point.
     */
    private ParentHostingSequencer<I, O>.Host _localHost;
    private Sequencer _currentProcessor;
    /**
     * Counts finished children: 0 for the first child, and incremented before each following child
     * is requested. onStart does not reset it.
     */
    private int _sequenceCount = 0;
    /**
     * Replaced by the new state in each StateConfiguration, and passed to createNextChildSequencer
     * to choose the next step.
     */
    private TDLSProtocolEngine.ProtocolState _sequenceState;
    private BleScanResult _initiatingScan;

    /**
     * Children's progress reaches this method through Host.onProgress and is then reported as the
     * parent's own progress.
     */
    protected void onChildProgress(int percent, String message) {
        reportProgress(percent, message);
    }

    @Override
    public Sequencer getCurrentSequencer() {
        return _currentProcessor;
    }

    protected TDLSProtocolEngine.ProtocolState getSequenceState() {
        return _sequenceState;
    }

    protected BleScanResult getInitiatingScan() {
        return _initiatingScan;
    }

    @Override
    public BleParameters getEngineParameters() {
        // Delegates to the current child. The result is null before the first child and after the
        // chain has ended.
        return _currentProcessor != null
                ? _currentProcessor.getEngineParameters() : null;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(I argument, BleScanResult scan) {
        // Stays null when no first child exists; in that case finish has already been called with
        // getFinalResult(argument).
        TDLSProtocolEngine.ProtocolState currentState = null;
        _initiatingScan = scan;
        // Order matters here: the scan and the Host must be set before prepareNextSequencer, which
        // hands both to the child.
        _localHost = new Host();
        _sequenceState = getInitialSequenceState();
        // The parent's start argument is passed as sequenceArgument for the first child, with the
        // counter still at 0.
        _currentProcessor = prepareNextSequencer(_sequenceCount, _sequenceState, argument);
        if (_currentProcessor != null) {
            // Starting the child can complete it synchronously. Host.finish then swaps in and
            // starts the next child, so the state read next comes from whichever child is current
            // by then.
            _currentProcessor.doStart();
            currentState = _currentProcessor.getState();
        } else
            finish(getFinalResult(argument), false);
        return currentState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {
        if (_currentProcessor != null)
            _currentProcessor.doResponseReceived(response);
        // Checked again after delegation, because the child may finish during doResponseReceived,
        // and Host.finish sets _currentProcessor to null when the chain ends.
        return _currentProcessor != null ? _currentProcessor.getState() : null;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onReconnect(BleScanResult initiatingScan, Object tag) {
        if (_currentProcessor != null)
            _currentProcessor.doRestart(initiatingScan, tag);
        return _currentProcessor != null ? _currentProcessor.getState() : null;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onTimeout(int error) {
        TDLSProtocolEngine.ProtocolState currentState = null;
        if (_currentProcessor != null) {
            _currentProcessor.doOnTimeout(error);
            currentState = _currentProcessor != null ? _currentProcessor.getState() : null;
        } else
            currentState = super.onTimeout(error);
        return currentState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onDelayComplete() {
        if (_currentProcessor != null)
            _currentProcessor.doOnDelayComplete();
        return _currentProcessor != null ? _currentProcessor.getState() : null;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onMessageReceived(Bundle command) {
        if (_currentProcessor != null)
            _currentProcessor.doOnMessageReceived(command);
        return _currentProcessor != null ? _currentProcessor.getState() : null;
    }

    /**
     * The state recorded before the first child is created; it is passed to
     * createNextChildSequencer for count 0.
     */
    protected abstract TDLSProtocolEngine.ProtocolState getInitialSequenceState();

    /**
     * Return null to end the chain. Otherwise the configuration's processor becomes the next
     * child, and its new state replaces the sequence state.
     */
    protected abstract StateConfiguration createNextChildSequencer(int sequenceCount,
                                                 TDLSProtocolEngine.ProtocolState sequenceState,
                                                 Object sequenceArgument);

    /**
     * Receives the last child's result, or the parent's start argument when no child was ever
     * created.
     */
    protected abstract O getFinalResult(Object childResult);

    @Override
    protected boolean isChildSequencer() {
        // Marks this as a top-level sequencer, so Sequencer.doResponseReceived does not log
        // sub-state changes for it.
        return false;
    }

    @Override
    void setAbort() {
        super.setAbort();
        if (_currentProcessor != null)
            _currentProcessor.setAbort();
    }

    private Sequencer prepareNextSequencer(int sequenceCount,
                                           TDLSProtocolEngine.ProtocolState sequenceState,
                                           Object sequenceArgument) {
        Sequencer newSubProcessor;
        final StateConfiguration config
                = createNextChildSequencer(sequenceCount, sequenceState, sequenceArgument);
        if (config == null)
            newSubProcessor = null;
        else {
            // The child inherits the parent's initiating scan and the shared Host before it is
            // started.
            config.getProcessor().setInitiatingScan(_initiatingScan);
            config.getProcessor().setHost(_localHost);
            _sequenceState = config.getNewState();
            Timber.i("---------------------> SequenceState=%s", _sequenceState);
            newSubProcessor = config.getProcessor();
        }
        return newSubProcessor;
    }

    /**
     * Pairs the next child with the sequence state to record when that child is chosen.
     */
    public static class StateConfiguration {
        private final TDLSProtocolEngine.ProtocolState _newState;
        private final Sequencer _processor;

        public StateConfiguration(TDLSProtocolEngine.ProtocolState newState, Sequencer processor) {
            _newState = newState;
            _processor = processor;
        }

        TDLSProtocolEngine.ProtocolState getNewState() {
            return _newState;
        }

        Sequencer getProcessor() {
            return _processor;
        }
    }


    /**
     * Adapter through which children reach the parent. Commands, delays, errors and reconnects go
     * through the parent's own protected methods, while the connection queries go straight to the
     * parent's host.
     */
    private class Host implements SequencerHost {
        private ParentHostingSequencer<I, O> _rootProcessor;

        Host() {
            _rootProcessor = ParentHostingSequencer.this;
        }

        @Override
        public boolean sendCommand(PccommPacket command, long responseTimeout) {
            return _rootProcessor.sendCommand(command, responseTimeout);
        }

        @Override
        public void startDelay(long delay) {
            _rootProcessor.startDelay(delay);
        }

        @Override
        public void finish(Sequencer processor, boolean force) {
            // A child finishing advances the counter and asks for the next child, with the
            // finished child's result as its argument. If none is returned and the parent has no
            // error flagged, the parent finishes with getFinalResult of that result and passes
            // force through.
            ParentHostingSequencer.this._sequenceCount++;
            ParentHostingSequencer.this._currentProcessor = ParentHostingSequencer.this.prepareNextSequencer(ParentHostingSequencer.this._sequenceCount, ParentHostingSequencer.this._sequenceState, processor.getResult());
            if (ParentHostingSequencer.this._currentProcessor != null)
                ParentHostingSequencer.this._currentProcessor.doStart();
            else if (!ParentHostingSequencer.this.isErrorSent())
                ParentHostingSequencer.this.finish(ParentHostingSequencer.this.getFinalResult(processor.getResult()), force);
        }

        @Override
        public void requestReconnect(long timeout, Object tag) {
            _rootProcessor.requestReconnect(timeout, tag);
        }

        @Override
        public void onError(@StringRes int errorSid, String detail) {
            // Goes through the parent's reportError, so the parent's error flag is set and the
            // parent's finish is suppressed for the rest of the current event.
            _rootProcessor.reportError(errorSid, detail);
        }

        @Override
        public void onProgress(int percent, String message) {
            onChildProgress(percent, message);
        }

        @Override
        public void onSendNotification(Bundle noticeBundle) {
            _rootProcessor.sendNotification(noticeBundle);
        }

        @Override
        public Context getContext() {
            return _rootProcessor.getContext();
        }

        @Override
        public boolean isKeepConnected() {
            return getHost().isKeepConnected();
        }

        @Override
        public ConnectionMetadata getCurrentMetadata() {
            return getHost().getCurrentMetadata();
        }

        @Override
        public BleParameters getParameters() {
            return getHost().getParameters();
        }
    }
}
