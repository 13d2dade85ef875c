/*
 * Factory-resets the watch. It sends Who's There and checks that the reported mode status is 0 or
 * 1. It then sends the reset command and finishes with true after a one-second pause, without
 * waiting for a reply. Progress is reported at 80 while checking the status and at 90 before
 * resetting. A missing or other status reports an error instead of resetting.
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
import com.belretec.activity.comm.packets.PCCResponseFile;
import com.belretec.activity.comm.packets.PCCResponseWhosThere;
import com.belretec.activity.comm.packets.PccommPacket;

public class FactoryResetSequencer extends Sequencer<Void, Boolean> {
    private static final String LOG_TAG = FactoryResetSequencer.class.getSimpleName();

    public static class Task extends BaseBleServiceTask<Void, Boolean> {
        public Task(MacAddress deviceId, int responseCode) {
            super(new FactoryResetSequencer(), deviceId, responseCode);
        }
    }

    @Override
    public String getName() {
        return "Factory Reset";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(Void v, BleScanResult initiatingScan) {
        // Check whether watch is in bootloader mode.
        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE).build());

        // Reported after the command is sent; the 90 step follows in the response handler.
        reportProgress(80, "Checking watch status");
        return State.READING_WHOS_THERE;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {
        // Stays null on every branch, because the reset path and the error path both end the run
        // in this handler.
        TDLSProtocolEngine.ProtocolState nextState = null;
        PCCResponseWhosThere whosthereResponse;
        switch ((State)getState()) {
            case READING_WHOS_THERE:

                // Who's There Response
                whosthereResponse = new PCCResponseWhosThere(response.getPayload());
                reportProgress(90, "Sending reset command");
                Byte modeStatus = whosthereResponse.getModeStatus();
                // Both normal mode (0) and bootloader mode (1) are accepted, so the reset goes out
                // in either mode. Status 2 or null takes the error branch.
                if(modeStatus != null && modeStatus >= 0 && modeStatus <= 1) {
                    // Send Reset Command.
                    sendCommand(new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMX_WATCH_FACTORY_RESET)
                            .setInfoSinglePacketCmd()
                            .build());
                    // Blocks the calling thread for one second after sending the reset, before the
                    // run is finished.
                    sleep(1000L);
                    finish(true, true);
                } else {
                    // A null status prints as "null" and any other status in hex, e.g. 5 gives
                    // "0x5".
                    reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized, modeStatus == null ? "null" : "0x" + Integer.toHexString(modeStatus));
                }

                break;

            case SENDING_FACTORY_RESET:
                PCCResponseFile responseFile = new PCCResponseFile(response.getPayload());
                if (responseFile.isAck()) {
                    reportProgress(100, null);
                    finish(true, true);
                } else {
                    reportError(R.string.error_pccomm_factory_reset, "0x" + Integer.toHexString(responseFile.getErrorCode()));
                }
                break;
            default:
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
                break;
        }

        return nextState;
    }

    /**
     * An interrupt cuts the pause short and is only logged. The caller then carries on as if the
     * full pause had passed.
     */
    private void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.i(LOG_TAG, "interrupted");
        }
    }

    public enum State implements TDLSProtocolEngine.ProtocolState {
        READING_WHOS_THERE,
        SENDING_FACTORY_RESET
    }
}
