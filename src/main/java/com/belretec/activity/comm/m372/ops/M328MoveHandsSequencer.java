/*
 * Drives an M328 watch through a fixed, non-interactive hand-movement test. After a who's-there
 * check it enters calibration mode, then plays the eight entries of MOVES one at a time. Each
 * motor reply is followed by a 5 s delay, and each delay completion sends the next move. When the
 * list runs out it sends the exit-mode command and finishes on the reply. _moveCounter is the only
 * state kept between callbacks; it is reset when the enter-mode reply arrives.
 */
package com.belretec.activity.comm.m372.ops;

import android.util.Log;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.m372.M328CommConstants;
import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.packets.PCCResponseWhosThere;
import com.belretec.activity.comm.packets.PccommPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class M328MoveHandsSequencer extends Sequencer<Void, Void> {
    private static final String LOG_TAG = M328MoveHandsSequencer.class.getSimpleName();

    /**
     * Wait after each motor reply before the next move; together with the 5 s entry delay, a full
     * run takes at least 5 + 8 × 5 = 45 seconds plus transfer time.
     */
    private static final long MOVE_HAND_DELAY = 5*1000;
    private static final long ENTER_CALIBRATION_DELAY = 5*1000;

    /**
     * Shared by all instances and filled once by the static initializer; instances only read it,
     * stepping through it with their own _moveCounter.
     */
    private static List<Move> MOVES = new ArrayList<Move>();

    /**
     * Stores hand and direction already as watch-protocol bytes, so no mapping is needed when
     * building the payload.
     */
    private static class Move {
        private final byte _hand;
        private final byte _direction;
        private final short _steps;

        public Move(byte hand, byte direction, int steps) {
            _hand = hand;
            _direction = direction;
            // Narrowed to 16 bits because the payload carries the step count as a short.
            _steps = (short)steps;
        }

        public byte getHand() {
            return _hand;
        }

        public byte getDirection() {
            return _direction;
        }

        public short getSteps() {
            return _steps;
        }
    }

    private enum State implements TDLSProtocolEngine.ProtocolState {
        READING_WHOS_THERE,
        ENTERING_CALIBRATION_MODE,
        ENTER_CALIBRATION_MODE_DELAY,
        SETTING_HAND_POSITION,
        SETTING_HAND_DELAY,
        EXITING_MODE_STATE
    }

    // Hand, direction, steps
    static {
        MOVES.add(new Move(M328CommConstants.MOTOR_HOUR_HAND, M328CommConstants.DIR_CCW, 200));
        MOVES.add(new Move(M328CommConstants.MOTOR_MINUTE_HAND, M328CommConstants.DIR_CCW, 180));
        MOVES.add(new Move(M328CommConstants.MOTOR_SECOND_HAND, M328CommConstants.DIR_CCW, 55));
        MOVES.add(new Move(M328CommConstants.MOTOR_SUBDIAL_HAND, M328CommConstants.DIR_CCW, 240));

        MOVES.add(new Move(M328CommConstants.MOTOR_HOUR_HAND, M328CommConstants.DIR_CW, 200));
        MOVES.add(new Move(M328CommConstants.MOTOR_MINUTE_HAND, M328CommConstants.DIR_CW, 180));
        MOVES.add(new Move(M328CommConstants.MOTOR_SECOND_HAND, M328CommConstants.DIR_CW, 55));
        MOVES.add(new Move(M328CommConstants.MOTOR_SUBDIAL_HAND, M328CommConstants.DIR_CW, 240));
    }

    public static class Task extends BaseBleServiceTask<Void,Void> {
        public Task(MacAddress address, int responseCode){
            super(new M328MoveHandsSequencer(), address, responseCode);
        }
    }

    /**
     * Index of the next MOVES entry to send; set to 0 once calibration mode is acknowledged and
     * advanced as each move is sent.
     */
    private int _moveCounter;

    @Override
    public String getName() {
        return "M328 Hands Zero";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(Void data, BleScanResult initiatingScan) {
        // Who's there
        PccommPacket command = new PccommPacket.Builder()
                .setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                .setInfoSinglePacketCmd()
                .build();
        sendCommand(command);

        return State.READING_WHOS_THERE;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket packet) {
        TDLSProtocolEngine.ProtocolState newState = null;

        switch ((State)getState()) {
            case READING_WHOS_THERE:
                PCCResponseWhosThere response = new PCCResponseWhosThere(packet.getPayload());
                // Only the exact model string "M328" is accepted here.
                if (!"M328".equals(response.getModelNumber())) {
                    Log.e(LOG_TAG, "Watch model is incorrect: " + response.getModelNumber());
                    reportError(R.string.ble_error_incompatible_model_number, response.getModelNumber());
                } else {
                    final byte[] payload = ByteBuffer.wrap(new byte[2])
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .put((byte) 0x01)
                            .put((byte) 0x01)
                            .array();

                    // Enter calibration mode
                    PccommPacket calibrateCommand = new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_PC_ENTER_MODE_STATE)
                            .setInfoSinglePacketCmd()
                            .setPayload(payload)
                            .build();

                    sendCommand(calibrateCommand);
                    newState = State.ENTERING_CALIBRATION_MODE;
                }
                break;

            case ENTERING_CALIBRATION_MODE:
                Log.i(LOG_TAG, "--- move response: ack=" + !packet.isInfNack() + " payload=" + packet.getPayload().length);
                startDelay(ENTER_CALIBRATION_DELAY);
                // Resetting here rather than in onStart ties the move script to a confirmed entry
                // into calibration mode.
                _moveCounter = 0;
                newState = State.ENTER_CALIBRATION_MODE_DELAY;
                break;

            case SETTING_HAND_POSITION:
                Log.i(LOG_TAG, "--- move response: ack=" + !packet.isInfNack() + " payload=" + packet.getPayload().length);
                startDelay(MOVE_HAND_DELAY);
                newState = State.SETTING_HAND_DELAY;
                break;

            case EXITING_MODE_STATE:
                finish(null, false);
                break;

            default:
                // Reached in the delay states, where no response is expected.
                reportError(com.belretec.activity.comm.ble.R.string.error_pccomm_unrecognized_processor_state, getState().name());
                break;
        }

        return newState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onDelayComplete() {
        TDLSProtocolEngine.ProtocolState newState = null;
        switch ((State) getState()) {
            case ENTER_CALIBRATION_MODE_DELAY:
            case SETTING_HAND_DELAY:
                // For example, after the eighth move has been sent _moveCounter is 8, which equals
                // MOVES.size(), so the next delay completion takes the exit branch.
                if (_moveCounter < MOVES.size()) {
                    Move move = MOVES.get(_moveCounter++);

                    // Payload is motor byte, direction byte and a little-endian short step count;
                    // for example, 200 steps is sent as 0xC8 0x00.
                    PccommPacket moveStepsCommand = new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_PC_MOVE_SPECIFIED_MOTOR)
                            .setInfoSinglePacketCmd()
                            .setPayload(
                                    ByteBuffer.wrap(new byte[4])
                                            .order(ByteOrder.LITTLE_ENDIAN)
                                            .put(move.getHand())
                                            .put(move.getDirection())
                                            .putShort(move.getSteps())
                                            .array())
                            .build();
                    sendCommand(moveStepsCommand);
                    newState = State.SETTING_HAND_POSITION;
                } else {
                    // Same two-byte payload as the enter-mode command sent after the who's-there
                    // check.
                    final byte[] payload = ByteBuffer.wrap(new byte[2])
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .put((byte) 0x01)
                            .put((byte) 0x01)
                            .array();

                    // Exit calibration mode
                    PccommPacket calibrateCommand = new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_PC_EXIT_MODE_STATE)
                            .setInfoSinglePacketCmd()
                            .setPayload(payload)
                            .build();

                    sendCommand(calibrateCommand);
                    newState = State.EXITING_MODE_STATE;
                }
                break;
        }

        return newState;
    }
}
