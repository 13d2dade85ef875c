/*
 * Holds a BLE session with the watch open by repeatedly re-announcing the category of the file the
 * watch shows, until a time limit passes or an exit message arrives. onStart sends who's there,
 * and the answers then step through a charge-info read, a file session start and a category start.
 * After that a loop of category end, delay, start activity and category end repeats every poll
 * period. The engine drives it through onResponseReceived, onDelayComplete and onMessageReceived,
 * each switching on the current State. An exit request is kept in a shared flag that the
 * category-end step checks before scheduling the next delay.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import android.os.Bundle;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.PCCFileSpec;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.packets.PCCResponseChargeInfo;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PccommPacket;

import timber.log.Timber;

/**
 * This sequencer keeps a session alive by periodically querying the watch about the currently displayed file.
 */
public class KeepAliveSequencer extends Sequencer<KeepAliveSequencer.StartParameters, Void> {

    /**
     * Default poll interval of ten seconds, used by the two-argument StartParameters constructor;
     * onStart still raises any period below 1000 ms to 1000.
     */
    private static final int DEFAULT_POLL_PERIOD = 10 * 1000;     // query at this interval by default
    /**
     * Who's-there answers that fail validation are re-requested this many times; since the counter
     * starts at 0, the fourth invalid answer in a row reports an error.
     */
    private static final int MAX_WHOS_THERE_RETRIES = 3;          // max number of retries on who's there

    /**
     * Wall-clock time in milliseconds when onStart ran; the base for _endTimeLimit.
     */
    private long _startTime;
    /**
     * Absolute wall-clock deadline: start time plus the max session time, which is at least 1000
     * ms. It is checked after who's there and at each delay expiry to decide between polling again
     * and ending the session.
     */
    private long _endTimeLimit;
    private long _pollPeriod;
    /**
     * Set by onMessageReceived in any state other than DELAYING; read when a category end is
     * acknowledged, where it finishes the sequencer instead of scheduling another poll.
     */
    private boolean _exitPending;
    private StartParameters _startParameters;

    /**
     * Number of who's-there resends in the current run; reset to 0 in onStart.
     */
    private int _whosThereRetryCount = 0;

    /**
     * The first five states advance one response at a time, DELAYING waits for the poll timer, and
     * ENDING_SESSION is entered once the deadline has passed.
     */
    public enum State implements TDLSProtocolEngine.ProtocolState {
        READING_WHOS_THERE,
        READING_CHARGE_INFO,
        STARTING_SESSION,
        STARTING_CATEGORY,
        ENDING_CATEGORY,
        DELAYING,
        ENDING_SESSION,
        WAITING_FINAL_RESPONSE
    }

    /**
     * Start parameters injected into the
     * {@link KeepAliveSequencer#onStart(KeepAliveSequencer.StartParameters, BleScanResult)} method
     * to control behavior.
     */
    public static class StartParameters {
        /** Max time to keep the session open, in milliseconds. */
        private final long _maxTimeMS;

        /** Period to poll watch for file refresh. */
        private final long _pollPeriodMS;

        /** The spec for the file watch currently displays. */
        private final PCCFileSpec _pccFileSpec;

        /**
         * Uses DEFAULT_POLL_PERIOD, so polling happens every ten seconds.
         */
        public StartParameters(PCCFileSpec pccFileSpec, long maxTimeMS) {
            this(pccFileSpec, maxTimeMS, DEFAULT_POLL_PERIOD);
        }

        public StartParameters(PCCFileSpec pccFileSpec, long maxTimeMS, long pollPeriodMS) {
            _maxTimeMS = maxTimeMS;
            _pollPeriodMS = pollPeriodMS;
            _pccFileSpec = pccFileSpec;
        }

        public long getMaxTimeMS() {
            return _maxTimeMS;
        }

        public long getPollPeriodMS() {
            return _pollPeriodMS;
        }

        /**
         * Returns null when no file spec was given.
         */
        public String getFileName() {
            return _pccFileSpec != null ? _pccFileSpec.getFileName() : null;
        }

        /**
         * Null when no file spec was given; the result is passed straight to PCCCommand to pick
         * the category start and end commands.
         */
        public PCCFileCategory getPccFileCategory() {
            return _pccFileSpec != null ? _pccFileSpec.getFileCategory() : null;
        }
    }

    @Override
    public String getName() {
        return "M372 Keep Alive";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(StartParameters parameters, BleScanResult initiatingScan) {

        // Per-run state is reset on every start, so a later start of the same instance does not
        // see a stale exit request or retry count.
        _exitPending = false;
        _startTime = System.currentTimeMillis();
        _startParameters = parameters;

        // A null parameters object throws IllegalArgumentException before any command is sent.
        if (_startParameters == null) {
            throw new IllegalArgumentException("Start parameters cannot be null");
        }

        // Both times are floored at 1000 ms: a poll period of 200 ms becomes 1000, and a max time
        // of 500 ms gives a deadline one second after start.
        _pollPeriod = Math.max(1000, _startParameters.getPollPeriodMS());
        _endTimeLimit = _startTime + Math.max(1000, _startParameters.getMaxTimeMS());

        _whosThereRetryCount = 0;

        // The session opens with a who's-there query; its answer is validated in the
        // READING_WHOS_THERE case of onResponseReceived.
        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                .setInfoSinglePacketCmd().build());

        return State.READING_WHOS_THERE;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket rawResponse) {

        TDLSProtocolEngine.ProtocolState currentState = getState();
        // nextState stays null on every path that reports an error or finishes, and also while
        // DELAYING.
        TDLSProtocolEngine.ProtocolState nextState = null;
        // The payload is parsed as a file response for every state, but only STARTING_SESSION, the
        // category cases and the charge-info NACK fall-through read it.
        PCCResponseFile fileResponse = new PCCResponseFile(rawResponse.getPayload());

        switch ((State) currentState) {

            case READING_WHOS_THERE:

                // Invalid packets are retried first. A valid packet is then checked, in order, for
                // the right command, a NACK and the deadline, and charge info is requested only if
                // all of these pass.
                if (!rawResponse.isValid()) {
                    if (_whosThereRetryCount < MAX_WHOS_THERE_RETRIES) {
                        _whosThereRetryCount++;
                        Timber.e("watch sent wrong response to who's there request, response command=" + Integer.toHexString(
                                (rawResponse.getCommand())));
						sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                                .setInfoSinglePacketCmd().build());
                        nextState = State.READING_WHOS_THERE;
                    } else {
                        Timber.e("Max who's there retry count exceeded");
                        reportError(R.string.ble_error_whos_there_invalid_response, Integer.toHexString(
                                rawResponse.getCommand()));
                    }
                } else if (rawResponse.getCommand() != PCCCommand.PC_RX_CMD_WHOSTHERE) {
                    Timber.e("response received to a command other than what was sent, received=" + Integer.toHexString(
                            rawResponse.getCommand()));
                    reportError(R.string.ble_error_wrong_response, Integer.toHexString(rawResponse.getCommand()));
                } else if (rawResponse.isInfNack()) {
                    reportError(R.string.ble_error_watch_returned_error, null);
                } else if (System.currentTimeMillis() > _endTimeLimit) {
                    reportError(R.string.ble_error_timeout, "Exceeded max keep alive time");
                } else {
                    sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_READ_CHARGE_INFO)
                            .setInfoSinglePacketCmd().build());
                    nextState = State.READING_CHARGE_INFO;
                }
                break;

            case READING_CHARGE_INFO:
                // A wrong command ends this step with an error. Any non-NACK answer goes on to a
                // file session start, whether or not the voltage was readable.
                if (!rawResponse.isExpectedResponse(PCCCommand.BTMX_PC_READ_CHARGE_INFO)) {
                    Timber.e("response received to a command other than what was sent, received=" + Integer.toHexString(
                            rawResponse.getCommand()));
                    reportError(R.string.ble_error_wrong_response, Integer.toHexString(rawResponse.getCommand()));
                    break;
                } else if (!rawResponse.isInfNack()) {
                    PCCResponseChargeInfo chargeResponse = new PCCResponseChargeInfo(rawResponse.getPayload());
                    if (chargeResponse.getAck() == PCCResponseChargeInfo.ACK) {
                        Timber.i("watch battery voltage=" + chargeResponse.getVoltage());
                    }
					sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_START)
                            .setInfoSinglePacketCmd().build());
                    nextState = State.STARTING_SESSION;
                    break;
                }
                // a nack on charge info falls through to the session start handling

            case STARTING_SESSION:

                // Reached from a STARTING_SESSION answer and from a NACKed charge-info answer. An
                // error code of -1 does not count as a failure, so either an ACK or -1 moves on to
                // the start command for the displayed file's category.
                if (!fileResponse.isAck()) {
                    Timber.e("error returned from start session, error code=0x%x", fileResponse.getErrorCode());
                    if (fileResponse.getErrorCode() != -1) {
                        reportError(R.string.ble_error_watch_returned_error, null);
                        break;
                    }
                }

				sendCommand(new PccommPacket.Builder()
                        .setCommand(PCCCommand.getSessionStartCommand(_startParameters.getPccFileCategory()))
                        .setInfoSinglePacketCmd().build());
                nextState = State.STARTING_CATEGORY;
                break;

            case STARTING_CATEGORY:

                // send same category the watch is currently displaying
                if (fileResponse.isAck()) {
					sendCommand(new PccommPacket.Builder()
                            .setCommand(PCCCommand.getSessionEndCommand(_startParameters.getPccFileCategory()))
                            .setInfoSinglePacketCmd().build());
                    nextState = State.ENDING_CATEGORY;
                } else {
                    reportError(R.string.ble_error_watch_returned_error, null);
                }
                break;

            // A NACK at any category step reports an error and leaves nextState null.
            case ENDING_CATEGORY:
                if (fileResponse.isAck()) {
                    if (!_exitPending) {
                        // Waits one poll period; onDelayComplete then either starts the next poll
                        // or ends the session.
                        startDelay(_pollPeriod);
                        nextState = State.DELAYING;
                    } else {
                        // don't close session if exit is pending
                        finish(null, false);
                    }
                } else {
                    reportError(R.string.ble_error_watch_returned_error, null);
                }
                break;

            // Once the deadline has passed, the session-end answer is reported as a keep-alive
            // timeout error rather than a normal finish.
            case ENDING_SESSION:
                reportError(R.string.ble_error_keep_alive_timeout, null);
                break;

            case WAITING_FINAL_RESPONSE:
                finish(null, false);
                break;

            case DELAYING:
                // do nothing and let delay timer expire to advance state
                break;

            default:
                reportError(R.string.error_pccomm_unrecognized_processor_state, currentState.name());
                break;
        }

        return nextState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onDelayComplete() {

        TDLSProtocolEngine.ProtocolState newState = null;
        TDLSProtocolEngine.ProtocolState currentState = getState();

        // Only a delay that expires in DELAYING does anything. With a 60000 ms max time and the
        // default period, polls repeat about every ten seconds plus round trips until 60 s after
        // start, and then FILE_SESSION_END is sent.
        switch ((State) currentState) {

            case DELAYING:

                if (System.currentTimeMillis() < _endTimeLimit) {
					// START_ACTIVITY re-enters STARTING_CATEGORY, so its ACK triggers the next
					// category end and closes the loop.
					sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_START_ACTIVITY)
                            .setInfoSinglePacketCmd().build());
                    newState = State.STARTING_CATEGORY;
                } else {
					sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_END)
                            .setInfoSinglePacketCmd().build());
                    newState = State.ENDING_SESSION;
                }
                break;
            default:
                break;
        }
        return newState;
    }

    /**
     * Finishes right away while delaying, otherwise marks an exit to happen after the current poll.
     */
    @Override
    protected TDLSProtocolEngine.ProtocolState onMessageReceived(Bundle message) {

        Timber.i("-- Message received");
        TDLSProtocolEngine.ProtocolState newState = null;

        // The flag is checked only when a category end is acknowledged, so a message during the
        // opening steps takes effect at the end of the first poll. That path returns the current
        // state as the next state.
        switch ((State) getState()) {
            case DELAYING:
                finish(null, false);
                break;

            default:
                _exitPending = true;
                newState = getState();
                break;
        }

        return newState;
    }


    /**
     * Service task that runs a new KeepAliveSequencer against the given address, passing
     * responseCode through to BaseBleServiceTask.
     */
    public static class Task extends BaseBleServiceTask<StartParameters, Void> {

        public Task(MacAddress address, int responseCode) {
            super(new KeepAliveSequencer(), address, responseCode);
        }
    }
}
