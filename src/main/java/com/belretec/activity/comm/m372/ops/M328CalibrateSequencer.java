/*
 * Runs an interactive hand-calibration session with an M328 or M329 watch over BLE, driven by
 * callbacks from the protocol engine. onStart sends a who's-there query; onResponseReceived checks
 * the model, enters calibration mode and, after each watch reply, starts a delay; onDelayComplete
 * tells the app it may send a move and starts a reply timeout; onMessageReceived turns each app
 * message into a motor command, or exits calibration mode. Each callback returns the next State,
 * and the switch on getState() in each one decides what a given event means. The app and the
 * sequencer talk through Bundles keyed by WatchControls argument names.
 */
package com.belretec.activity.comm.m372.ops;

import android.os.Bundle;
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
import com.belretec.activity.control.WatchControls;
import com.belretec.utility.lang.ArrayUtilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class M328CalibrateSequencer extends Sequencer<Void, Void> {
	private static final String LOG_TAG = M328CalibrateSequencer.class.getSimpleName();
    /**
     * Compared against the model number from the who's-there reply; any other model ends the
     * session with an incompatible-model error.
     */
    private static final String[] SUPPORTED_MODELS = {"M328", "M329"};

    /**
     * Pause after each motor reply before the app is told it may move again; in the same unit as
     * ENTER_CALIBRATION_DELAY, whose 5000 the timeout comment below pins as milliseconds.
     */
    private static final long HAND_MOVE_DELAY = 5;
	private static final long ENTER_CALIBRATION_DELAY = 5000;

    /**
     * Started each time the app is told it may move; if it runs out while still in
     * WAITING_FOR_MESSAGE, onDelayComplete reports a calibration response timeout.
     */
    private static final long MOVE_HAND_TIMEOUT = 45 * 1000; // 45 seconds

	/**
	 * The callback handlers switch on these states, so the state a handler returns decides how the
	 * engine's next response, delay or message is handled.
	 */
	private enum State implements TDLSProtocolEngine.ProtocolState {
		READING_WHOS_THERE,
        ENTERING_CALIBRATION_MODE,
        ENTER_CALIBRATION_MODE_DELAY,
        WAITING_FOR_MESSAGE,
        SETTING_HAND_POSITION,
        SETTING_HAND_DELAY,
        EXITING_MODE_STATE,
        READING_FINAL_WHOS_THERE
	}

	/**
	 * Service task that creates a fresh sequencer for each run, bound to the watch address and the
	 * response code given by the caller.
	 */
	public static class Task extends BaseBleServiceTask<Void,Void> {
		public Task(MacAddress address, int responseCode){
			super(new M328CalibrateSequencer(), address, responseCode);
		}
	}

	@Override
	public String getName() {
		return "M328 Hands Zero";
	}

    /**
     * Calibration always begins by identifying the watch, so the model check runs before any motor
     * command is sent.
     */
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
                // Parses the who's-there payload only to get the model number for the support
                // check.
                PCCResponseWhosThere response = new PCCResponseWhosThere(packet.getPayload());
                if (!ArrayUtilities.contains(SUPPORTED_MODELS, response.getModelNumber())) {
                    Log.e(LOG_TAG, "Watch model is incorrect: " + response.getModelNumber());
                    reportError(R.string.ble_error_incompatible_model_number, response.getModelNumber());
                } else {
                    // Two-byte payload for the enter-mode command; the exit command sends the same
                    // bytes.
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

            // The watch has acknowledged entering calibration mode; it gets
            // ENTER_CALIBRATION_DELAY (5 s) before the first move is allowed.
            case ENTERING_CALIBRATION_MODE:
                startDelay(ENTER_CALIBRATION_DELAY);
                newState = State.ENTER_CALIBRATION_MODE_DELAY;
                break;

            // Reply to a move or stop command; after the short HAND_MOVE_DELAY pause,
            // onDelayComplete reopens the loop for the next app message.
            case SETTING_HAND_POSITION:
                startDelay(HAND_MOVE_DELAY);
                newState = State.SETTING_HAND_DELAY;
                break;

            // Reply to the exit-mode command ends the session with no result value.
            case EXITING_MODE_STATE:
                finish(null, false);
                break;

            // Reached in WAITING_FOR_MESSAGE and in every delay state, because no response is
            // expected there; the unexpected packet is logged and reported as an error.
            default:
                Log.e(LOG_TAG, "Invalid state found in onResponseReceived: " + getState());
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
                break;
        }

        return newState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onDelayComplete() {
        TDLSProtocolEngine.ProtocolState newState = null;
        switch ((State) getState()) {
            case ENTER_CALIBRATION_MODE_DELAY:
            // Both delay states lead to the same place: the app gets READY_TO_MOVE and the
            // sequencer waits up to 45 s for its next message. This forms the loop wait, move,
            // reply, pause, wait.
            case SETTING_HAND_DELAY:
                sendStateNotification(WatchControls.CHANNEL_STATE_READY_TO_MOVE);

                startDelay(MOVE_HAND_TIMEOUT);
                newState = State.WAITING_FOR_MESSAGE;
                break;

            case WAITING_FOR_MESSAGE:
                // No app message arrived within MOVE_HAND_TIMEOUT, so the session fails with a
                // timeout error.
                onTimeout(R.string.ble_error_calibration_response_timeout);
                break;
        }

        return newState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onMessageReceived(Bundle message) {
        // Starts as the current state, so a message that arrives in any state other than
        // WAITING_FOR_MESSAGE is logged and leaves the state unchanged.
        TDLSProtocolEngine.ProtocolState newState = getState();

        switch ((State)getState()) {
            case WAITING_FOR_MESSAGE:
                // In WAITING_FOR_MESSAGE it starts as null; the missing-move, abort and
                // unrecognized branches leave it null after reporting their error.
                newState = null;
                WatchControls.Move move = getMoveFromMessage(message);

                if (move == null) {
                    reportError(R.string.ble_error_invalid_move_watch_hand_message, null);
                } else {
                    switch (move.getType()) {
                        // Payload is hand, direction and a little-endian 16-bit step count; for
                        // example, 200 steps gives the bytes 0xC8 0x00 after the hand and
                        // direction bytes.
                        case WatchControls.MOVE_TYPE_INCREMENTAL:
                            // Move the hand by a number of steps
                            PccommPacket moveStepsCommand = new PccommPacket.Builder()
                                    .setCommand(PCCCommand.BTMX_PC_MOVE_SPECIFIED_MOTOR)
                                    .setInfoSinglePacketCmd()
                                    .setPayload(
                                            ByteBuffer.wrap(new byte[4])
                                                    .order(ByteOrder.LITTLE_ENDIAN)
                                                    .put(mapHand(move.getHand()))
                                                    .put(mapDirection(move.getDirection()))
                                                    .putShort((short)move.getSteps())
                                                    .array())
                                    .build();
                            sendCommand(moveStepsCommand);
                            // BUSY is sent only for incremental moves. The continuous and stop
                            // branches go to SETTING_HAND_POSITION without any notification.
                            sendStateNotification(WatchControls.CHANNEL_STATE_BUSY);
                            newState = State.SETTING_HAND_POSITION;
                            break;

                        // Same motor command as the incremental move, but with the step count set
                        // to zero.
                        case WatchControls.MOVE_TYPE_CONTINUOUS:
                            // Same command with zero steps
                            PccommPacket moveHandCommand = new PccommPacket.Builder()
                                    .setCommand(PCCCommand.BTMX_PC_MOVE_SPECIFIED_MOTOR)
                                    .setInfoSinglePacketCmd()
                                    .setPayload(
                                            ByteBuffer.wrap(new byte[4])
                                                    .order(ByteOrder.LITTLE_ENDIAN)
                                                    .put(mapHand(move.getHand()))
                                                    .put(mapDirection(move.getDirection()))
                                                    .putShort((short)0)
                                                    .array())
                                    .build();
                            sendCommand(moveHandCommand);
                            newState = State.SETTING_HAND_POSITION;
                            break;

                        // The stop command carries only the mapped hand byte, so the direction in
                        // the move is ignored.
                        case WatchControls.MOVE_TYPE_STOP:
                            PccommPacket disengageCommand = new PccommPacket.Builder()
                                    .setCommand(PCCCommand.BTMX_PC_STOP_SPECIFIED_MOTOR)
                                    .setInfoSinglePacketCmd()
                                    .setPayload(
                                            ByteBuffer.wrap(new byte[1])
                                                    .order(ByteOrder.LITTLE_ENDIAN)
                                                    .put(mapHand(move.getHand()))
                                                    .array())
                                    .build();
                            sendCommand(disengageCommand);
                            newState = State.SETTING_HAND_POSITION;
                            break;

                        // Ends the loop: exit calibration mode and tell the app calibration is
                        // complete before the watch confirms; the confirming reply then finishes
                        // the session in onResponseReceived.
                        case WatchControls.MOVE_TYPE_COMPLETE:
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
                            sendStateNotification(WatchControls.CHANNEL_CALIBRATION_COMPLETE);
                            newState = State.EXITING_MODE_STATE;
                            break;

                        // The app has cancelled calibration, so the session ends with an error and
                        // no exit-mode command is sent.
                        case WatchControls.MOVE_TYPE_ABORT:
                            reportError(R.string.ble_error_calibration_aborted_by_app, null);
                            break;

                        default:
                            reportError(R.string.ble_error_unrecognized_calibration_message,
                                    null);
                            break;
                    }
                }
                break;

            default:
                Log.e(LOG_TAG, "Ignoring message, wrong state: " + getState());
                break;
        }

        return newState;
    }

    /**
     * Returns the Move parcelable stored under the WatchControls move key, or null when the bundle
     * lacks that key. A null result is reported as an invalid-move message.
     */
    private WatchControls.Move getMoveFromMessage(Bundle message) {
        return (message.containsKey("com.belretec.activity.control.WatchControls.ARG_MOVE")) ?
                (WatchControls.Move)message.getParcelable("com.belretec.activity.control.WatchControls.ARG_MOVE") : null;
    }

    /**
     * Wraps a WatchControls state constant in a Bundle under the state key and sends it to the app
     * side through sendNotification.
     */
    private void sendStateNotification(int state) {
        Bundle notification = new Bundle();
        notification.putInt("com.belretec.activity.control.WatchControls.ARG_STATE", state);
        sendNotification(notification);
    }

    /**
     * Translates the app's hand constant into the watch's motor id byte; an unknown hand throws
     * IllegalArgumentException from inside the message handler.
     */
    private byte mapHand(int hand) {
        int mappedHand;
        switch (hand) {
            case WatchControls.HAND_MINUTE: mappedHand = M328CommConstants.MOTOR_MINUTE_HAND; break;
            case WatchControls.HAND_HOUR: mappedHand = M328CommConstants.MOTOR_HOUR_HAND; break;
            case WatchControls.HAND_SUBDIAL: mappedHand = M328CommConstants.MOTOR_SUBDIAL_HAND; break;
            case WatchControls.HAND_SECOND: mappedHand = M328CommConstants.MOTOR_SECOND_HAND; break;
            default: throw new IllegalArgumentException("Invalid watch hand: " + hand);
        }
        return (byte)mappedHand;
    }

    /**
     * Translates the app's direction constant into the watch's direction byte; anything other than
     * clockwise or counterclockwise throws IllegalArgumentException.
     */
    private byte mapDirection(int direction) {
        int mappedDirection;
        switch (direction) {
            case WatchControls.DIRECTION_CW: mappedDirection = M328CommConstants.DIR_CW; break;
            case WatchControls.DIRECTION_CCW: mappedDirection = M328CommConstants.DIR_CCW; break;
            default: throw new IllegalArgumentException("Invalid direction: " + direction);
        }
        return (byte)mappedDirection;
    }
}
