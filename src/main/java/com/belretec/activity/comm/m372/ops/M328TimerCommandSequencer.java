/*
 * Runs a short command exchange that starts or cancels the watch's countdown timer. onStart sends
 * a countdown status request. Each onResponseReceived call handles the reply to the command sent
 * in the current state and returns the next state. After the initial status reply it sends the
 * start or stop command, checks that reply's ack flag, requests the status once more and then
 * finishes with true. Every command payload is two zero bytes, so the countdown length must
 * already be on the watch.
 */
package com.belretec.activity.comm.m372.ops;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PccommPacket;

import java.nio.ByteBuffer;

/**
 * Sends a command to start or stop a timer.  The payload for starting this timer is two zero bytes;
 * all other magic is in the file-based timer settings before the StartTimer command is sent.
 */
public class M328TimerCommandSequencer extends Sequencer<Boolean,Boolean> {
    private static final String LOG_TAG = M328TimerCommandSequencer.class.getSimpleName();
    private static final int MIN_TICK_TIME_SECONDS = 5;

    public enum State implements TDLSProtocolEngine.ProtocolState {
        READING_INITIAL_TIMER_STATUS, SENDING_START_TIMER, SENDING_CANCEL_TIMER, READING_TIMER_STATUS
    }

    /**
     * Chosen once in onStart and read at the first reply to pick between the start and cancel
     * commands.
     */
    boolean _startTimer;

    @Override
    public String getName() {
        return "M328 Start Timer";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(Boolean startTimer, BleScanResult scanResult) {
        // A null argument counts as false, so the run cancels rather than starts.
        _startTimer = startTimer != null && (boolean)startTimer;

        // Request the timer status (command 0x53).
        PccommPacket reqTimeStatus = new PccommPacket.Builder()
                .setCommand(PCCCommand.BYTE_PC_GET_COUNTDOWN_TIMER)
                .setInfoSinglePacketCmd()
                .setPayload(ByteBuffer.wrap(new byte[2]).put((byte)0).put((byte)0).array())
                .build();
        sendCommand(reqTimeStatus);
        reportProgress(0, "Connecting...");
        return State.READING_INITIAL_TIMER_STATUS;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {
        TDLSProtocolEngine.ProtocolState nextState = null;
        // getState() is the state returned from the previous call, that is, the command whose
        // reply this is.
        switch ((State)getState()) {
            case READING_INITIAL_TIMER_STATUS:
                // response is TimeStatus response
                if (_startTimer) {
                    PccommPacket startTimer = new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_PC_START_COUNTDOWN_TIMER)
                            .setInfoSinglePacketCmd()
                            .setPayload(ByteBuffer.wrap(new byte[2])
                                    .put((byte)0x00)
                                    .put((byte)0x00)
                                    .array())
                            .build();
                    sendCommand(startTimer);
                    reportProgress(60, "Sending commands...");
                    nextState = State.SENDING_START_TIMER;
                } else {
                    // Just cancel a timer that may have been running.
                    PccommPacket cancelTimer = new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_PC_STOP_COUNTOWN_TIMER)
                            .setInfoSinglePacketCmd()
                            .setPayload(ByteBuffer.wrap(new byte[2])
                                    .put((byte)0x00)
                                    .put((byte)0x00)
                                    .array())
                            .build();
                    sendCommand(cancelTimer);
                    reportProgress(60, "Sending commands...");
                    nextState = State.SENDING_CANCEL_TIMER;
                }

                break;
            // Start and stop replies share one format and one handling. A reply without ack
            // reports its error code in hex, e.g. 31 becomes "0x1f", and leaves the next state
            // null.
            case SENDING_START_TIMER:
            case SENDING_CANCEL_TIMER:
                // response is a file response with an ack flag and an error code.
                PCCResponseFile sendBeginTimerResponse = new PCCResponseFile(response.getPayload());
                if (sendBeginTimerResponse.isAck()) {
                    // Request time status.
                    PccommPacket reqTimeStatus = new PccommPacket.Builder()
                            .setCommand(PCCCommand.BYTE_PC_GET_COUNTDOWN_TIMER)
                            .setInfoSinglePacketCmd()
                            .setPayload(ByteBuffer.wrap(new byte[2])
                                    .put((byte)0)
                                    .put((byte)0)
                                    .array())
                            .build();
                    sendCommand(reqTimeStatus);
                    reportProgress(90, "Finalizing---");
                    nextState = State.READING_TIMER_STATUS;
                } else {
                    reportError(R.string.error_pccomm_start_timer, "0x" + Integer.toHexString(sendBeginTimerResponse.getErrorCode()));
                }
                break;
            case READING_TIMER_STATUS:
                // The final status reply is not inspected; the run finishes with true as soon as
                // it arrives.
                finish(true, false);
                reportProgress(100, "Complete");
                break;
            // Any state outside these cases is reported as an error, with its name as the detail.
            default:
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
        }

        return nextState;
    }


    public static class Task extends BaseBleServiceTask<Boolean,Boolean> {
        /**
         * Each task builds its own sequencer, so _startTimer is never shared between runs.
         */
        public Task(MacAddress desiredWatch, int responseCode) {
            super(new M328TimerCommandSequencer(), desiredWatch, responseCode);
        }
    }
}
