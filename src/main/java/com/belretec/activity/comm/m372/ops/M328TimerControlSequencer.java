package com.belretec.activity.comm.m372.ops;

import android.util.Log;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PCCResponseWhosThere;
import com.belretec.activity.comm.packets.PccommPacket;
import com.belretec.activity.time.CanonicalTime;

import java.nio.ByteBuffer;

/**
 * Given an argument of a CanonicalTime representing the wake time for an alarm, send commands to start the alarm.
 */
public class M328TimerControlSequencer extends Sequencer<CanonicalTime,Boolean> {


    private static final String LOG_TAG = M328TimerControlSequencer.class.getSimpleName();
    private static final int MIN_TICK_TIME_SECONDS = 5;

    // Time allowed for the start command to reach the watch.
    private static final int TIMER_START_WATCH_MESSAGE_DELAY_MS = 200;

    private static final int MIN_MESSAGE_INTERVAL_TIME = 200;

    public enum State implements TDLSProtocolEngine.ProtocolState {
        READING_WHOS_THERE,
        STARTING_SESSION,
        READING_INITIAL_TIMER_STATUS,
        SENDING_SET_TIMER,
        SENDING_START_TIMER,
        SENDING_CANCEL_TIMER,
        READING_TIMER_STATUS,
        ENDING_SESSION
    }

    private CanonicalTime _fireTime;
    /**
     * Static, so it holds the value from the most recently constructed Task. That value is the
     * whole seconds from that construction to the fire time, or 0 when there is no fire time.
     */
    private static long secondsToFireTime;
    /**
     * Wall-clock time in ms at which the start command goes out after the set-timer reply.
     */
    private long _timerStartTime;

    @Override
    public String getName() {
        return "M328 Start Timer";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(CanonicalTime fireTime, BleScanResult scanResult) {
        // A null fire time leads to a cancel command instead of set and start.
        _fireTime = fireTime;

        // Flow:
        // 1. WhosThere
        // 2. Start session
        // 3. Host requests time status
        // 4. Host sends "set timer" command (or "cancel timer" when there is no fire time).
        // 5. Host sends "start timer" command at the calculated start time.
        // 6. Watch acknowledges
        // 7. Host sends another "request timer status".
        // 8. End session
        sendCommand(new PccommPacket.Builder()
                .setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                .setInfoSinglePacketCmd()
                .build());
        reportProgress(10, "Connecting...");
        return State.READING_WHOS_THERE;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {
        TDLSProtocolEngine.ProtocolState nextState = null;
        switch ((State) getState()) {
            case READING_WHOS_THERE:
                PCCResponseWhosThere pccResponseWhosThere = new
                        PCCResponseWhosThere(response.getPayload());
                // Any nonzero mode status stops the run with an error that shows the status in
                // hex.
                if (pccResponseWhosThere.getModeStatus() == null) {
                    reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized, "null");
                } else if (pccResponseWhosThere.getModeStatus().byteValue() != 0) {
                    reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized, "0x" + Integer.toHexString(pccResponseWhosThere.getModeStatus().byteValue()));
                } else {
                    // Send command.
                    sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_START).build());
                    reportProgress(30, "Sending commands..");
                    nextState = State.STARTING_SESSION;
                }
                break;

            case STARTING_SESSION:
                // Host requests timer status (command 0x53).
                PccommPacket reqTimeStatus = new PccommPacket.Builder()
                        .setCommand(PCCCommand.BYTE_PC_GET_COUNTDOWN_TIMER)
                        .setInfoSinglePacketCmd()
                        .setPayload(ByteBuffer.wrap(new byte[2])
                                .put((byte)0)
                                .put((byte)0)
                                .array())
                        .build();
                sendCommand(reqTimeStatus);
                nextState = State.READING_INITIAL_TIMER_STATUS;
                break;

            case READING_INITIAL_TIMER_STATUS:

                // response is TimeStatus response

                if (_fireTime != null) {
                    // Milliseconds left, with the 200 ms transit allowance already removed.
                    long fireTimeMillis = _fireTime.getMillisecondsFrom(CanonicalTime.createFromNow())
                            - TIMER_START_WATCH_MESSAGE_DELAY_MS;
                    int remainingSeconds;
                    // When the fire time is within about 400 ms, or already past, fall back to
                    // MIN_TICK_TIME_SECONDS and send the start 200 ms from now.
                    if (fireTimeMillis <= TIMER_START_WATCH_MESSAGE_DELAY_MS) {
                        remainingSeconds = MIN_TICK_TIME_SECONDS;
                        _timerStartTime = System.currentTimeMillis() + TIMER_START_WATCH_MESSAGE_DELAY_MS;
                    } else {
                        // If the fire time is 10,650 ms away, this gives 10,450 ms, which is 10 s
                        // with a 450 ms remainder, and the start goes out at fire minus 10,200 ms,
                        // 450 ms from now. If it is 10,300 ms away, this gives 10,100 ms, with a
                        // remainder of 100, so 9 s, and the start goes out at fire minus 9,200 ms,
                        // 1,100 ms from now.
                        remainingSeconds = (int)(fireTimeMillis / 1000);
                        if (fireTimeMillis % 1000 >= TIMER_START_WATCH_MESSAGE_DELAY_MS) {
                            // No additional buffering necessary.
                        } else {
                            // The sub-second part is below the start delay, so round the remaining seconds down
                            // so that the watch's timer ends closer to the desired time, since
                            // we cannot do a setTimer with a millisecond value.
                            remainingSeconds--;
                        }

                        // To leave enough time for the start command to transit.
                        _timerStartTime = _fireTime.getTime() - remainingSeconds * 1000 - TIMER_START_WATCH_MESSAGE_DELAY_MS;
                    }

                    // In both branches _timerStartTime lies 200 to 1,199 ms after the time
                    // measured here.
                    Log.i(LOG_TAG, "----- remaining seconds: " + remainingSeconds);
                    Log.e("timeleft in seonds", "onResponseReceived:"+secondsToFireTime);
                    // Payload: hours, minutes, seconds, then two option bytes.
                    PccommPacket setTimer = new PccommPacket.Builder()
                            .setCommand(PCCCommand.BYTE_PC_SET_COUNTDOWN_TIMER)
                            .setInfoSinglePacketCmd()
                            .setPayload(ByteBuffer.wrap(new byte[5])
                                    .put((byte)((remainingSeconds / 3600) & 0xff))
                                    .put((byte)(((remainingSeconds / 60) % 60) & 0xff))
                                    .put((byte)(remainingSeconds % 60))
                                    .put((byte)0x01)
                                             .put((byte)0x00)
                                    .array())
                            .build();

                    // A remainingSeconds of 3,725 s is sent as 1 h, 2 min, 5 s. The hours byte is
                    // masked to 8 bits, so 256 h or more wraps around.
                    sendCommand(setTimer);
                    nextState = State.SENDING_SET_TIMER;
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
                    nextState = State.SENDING_CANCEL_TIMER;
                }
                break;

            case SENDING_SET_TIMER:
                // Blocks the calling thread until _timerStartTime. A time already passed skips the
                // wait.
                sleep(_timerStartTime - System.currentTimeMillis());

                /*
                Start timer; payload is 2 bytes, all set to 0x00.
                 */
                PccommPacket startTimer = new PccommPacket.Builder()
                        .setCommand(PCCCommand.BTMX_PC_START_COUNTDOWN_TIMER)
                        .setInfoSinglePacketCmd()
                        .setPayload(ByteBuffer.wrap(new byte[2])
                                .put((byte)0x00)
                                .put((byte)0x00)
                                .array())
                        .build();
                sendCommand(startTimer);
                reportProgress(60, "Starting timer");
                nextState = State.SENDING_START_TIMER;

            break;

            case SENDING_START_TIMER:
            case SENDING_CANCEL_TIMER:
                // response is a file response with an ack flag and an error code.
                PCCResponseFile sendBeginTimerResponse = new PCCResponseFile(response.getPayload());
                if (sendBeginTimerResponse.isAck()) {
                    // Request time status.
                    PccommPacket reqTimerStatus = new PccommPacket.Builder()
                            .setCommand(PCCCommand.BYTE_PC_GET_COUNTDOWN_TIMER)
                            .setInfoSinglePacketCmd()
                            .setPayload(ByteBuffer.wrap(new byte[2])
                                    .put((byte)0)
                                    .put((byte)0)
                                    .array())
                            .build();
                    sendCommand(reqTimerStatus);
                    reportProgress(85, "Finalizing");
                    nextState = State.READING_TIMER_STATUS;
                } else {
                    reportError(com.belretec.activity.comm.m372.R.string.error_pccomm_start_timer, "0x" + Integer.toHexString(sendBeginTimerResponse.getErrorCode()));
                }
                break;

            case READING_TIMER_STATUS:
                new PCCResponseFile(response.getPayload());
                // The status reply is parsed, but its content does not change the flow. The
                // session is always ended next.
                sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_END).build());
                nextState = State.ENDING_SESSION;
                break;

            case ENDING_SESSION:
                finish(true, false);
                reportProgress(100, "Complete");
                break;

            default:
                reportError(com.belretec.activity.comm.m372.R.string.error_pccomm_unrecognized_processor_state, getState().name());
        }

        return nextState;
    }

    /**
     * Negative amounts return at once, and an interrupt cuts the wait short so the send goes
     * ahead.
     */
    private void sleep(long amountToSleep) {
        if (amountToSleep < 0) {
            return;
        }
        try {
            Thread.sleep(amountToSleep);
        } catch (InterruptedException e1) {
            // Continue without the remaining delay.
        }
    }


    public static class Task extends BaseBleServiceTask<CanonicalTime,Boolean> {
        public Task(MacAddress desiredWatch, int responseCode, CanonicalTime fireTime) {
            super(new M328TimerControlSequencer(), desiredWatch, responseCode);
            // Computed when the Task is built and truncated to whole seconds, so a fire time 90.9
            // s away gives 90.
            if(fireTime!=null)
            secondsToFireTime = fireTime.getMillisecondsFrom(CanonicalTime.createFromNow())/1000;
            else
                secondsToFireTime=0;
        }
    }
}
