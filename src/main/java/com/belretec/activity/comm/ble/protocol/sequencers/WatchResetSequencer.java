/*
 * Resets the watch. A who's-there query with a 20-second timeout checks that the watch reports a
 * known mode status of 0 or 1, and the reset command is then sent with a 500 ms timeout. An ACK
 * finishes with true, and a NACK reports a factory-reset error with the watch's error code in hex.
 * A timeout while waiting for the reset answer is also taken as success. Progress is reported at
 * 80, 90 and 100 percent along the way.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

import android.util.Log;

import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine.ProtocolState;
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PCCResponseWhosThere;
import com.belretec.activity.comm.packets.PccommPacket;

public class WatchResetSequencer extends Sequencer<Void, Boolean> {

    /**
     * Timeout in milliseconds for the who's-there answer, passed to sendCommand.
     */
    public static final long WHOS_THERE_TIMEOUT = 20000;
    /**
     * Short timeout for the reset answer; if it expires in SENDING_WATCH_RESET, onTimeout counts
     * it as success.
     */
    public static final long RESET_COMMAND_TIMEOUT = 500;

    private static final String LOG_TAG = WatchResetSequencer.class.getSimpleName();

    public enum State implements TDLSProtocolEngine.ProtocolState {

        READING_WHOS_THERE,
        SENDING_WATCH_RESET
    }

    @Override
    public String getName() {
        return "Watch Reset";
    }

    @Override
    protected ProtocolState onStart(Void startObject, BleScanResult initiatingScan) {

        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE).build(),
                WHOS_THERE_TIMEOUT);

        reportProgress(80, "Checking watch status");

        return State.READING_WHOS_THERE;
    }

    @Override
    protected ProtocolState onResponseReceived(PccommPacket response) {

        ProtocolState nextState = null;
        PCCResponseWhosThere whosTherePacket;

        switch ((State) getState()) {

            case READING_WHOS_THERE:

                whosTherePacket = new PCCResponseWhosThere(response.getPayload());

                // Reported before the mode status is checked, so 90% also appears on the error
                // path.
                reportProgress(90, "Sending reset command");

                // Status 0 and 1 both proceed to the reset; any other value or none is rejected.
                Byte modeStatus = whosTherePacket.getModeStatus();
                if (modeStatus == null || modeStatus < 0 || modeStatus > 1) {
                    reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized, modeStatus == null ? "null" : "0x" + Integer.toHexString(
                            modeStatus));
                } else {
                    sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_WATCH_RESET).build(),
                            RESET_COMMAND_TIMEOUT);
                    nextState = State.SENDING_WATCH_RESET;
                }
                break;

            case SENDING_WATCH_RESET:
                // The reset answer is read as a file response, and on failure its error code is
                // shown in hex, so 18 becomes 0x12.
                PCCResponseFile resp = new PCCResponseFile(response.getPayload());
                if (resp.isAck()) {
                    reportProgress(100, null);
                    finish(true, true);
                } else {
					reportError(R.string.error_pccomm_factory_reset, "0x" + Integer.toHexString(resp.getErrorCode()));
                }
                break;

            default:
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
                break;
        }

        return nextState;
    }

    @Override
    protected ProtocolState onTimeout(int errorCode) {

        // a timeout after the reset command was sent is treated as a completed reset
        ProtocolState nextState = null;
        if (State.SENDING_WATCH_RESET.equals(getState())) {
            Log.i(LOG_TAG, "----- reset complete, finishing");
            finish(true, true);
        } else {
            // Timeouts in READING_WHOS_THERE fall back to the base class handling.
            nextState = super.onTimeout(errorCode);
        }
        return nextState;
    }

    /**
     * Service task wrapping a new WatchResetSequencer; it takes no start value and yields a
     * Boolean.
     */
    public static class Task extends BaseBleServiceTask<Void, Boolean> {

        public Task(MacAddress address, int responseCode) {
            super(new WatchResetSequencer(), address, responseCode);
        }
    }
}
