/*
 * Puts the watch into bootloader mode in two steps: it sends Who's There, then sends the
 * enter-bootloader command only when the mode status is 0. A status of 1 means the watch is
 * already in bootloader mode, and the run finishes with true at once. After the enter command, a
 * timeout finishes with true while any received reply finishes with false. Timeouts in any other
 * state fall through to the superclass handling.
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

/**
 * Puts the watch into bootloader mode
 */
public class EnterBootloaderMode extends Sequencer<Void, Boolean> {
    private static final String LOG_TAG = EnterBootloaderMode.class.getSimpleName();


    public static class Task extends BaseBleServiceTask<Void, Boolean> {
        public Task(MacAddress deviceId, int responseCode) {
            super(new EnterBootloaderMode(), deviceId, responseCode);
        }
    }

    @Override
    public String getName() {
        return "Enter Bootloader";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(Void v, BleScanResult initiatingScan) {
        // Unlike the other commands here, this one is built without setInfoSinglePacketCmd.
        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE).build());
        return State.READING_WHOS_THERE;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {
        TDLSProtocolEngine.ProtocolState nextState = null;
        PCCResponseWhosThere whosthereResponse;
        switch ((State)getState()) {
            case READING_WHOS_THERE:
                // The reply is decoded without first checking its validity or command code. Only
                // the mode status decides what follows.
                whosthereResponse = new PCCResponseWhosThere(response.getPayload());
                Byte modeStatus = whosthereResponse.getModeStatus();
                // A missing status or any value other than 0 or 1 is reported as unrecognized.
                if(modeStatus == null || modeStatus < 0 || modeStatus > 1) {
                    reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized,
                            "0x" + (modeStatus != null ? Integer.toHexString(modeStatus) : "null"));
                    break;
                }
                // Status 0 means normal mode, so the switch command is sent. Its reply or timeout
                // is then handled in SENDING_ENTER_BOOTLOADER.
                if(modeStatus == 0) {
                    sendCommand(new PccommPacket.Builder()
                            .setCommand(PCCCommand.BTMS_ENTER_BOOTLOADER)
                            .setInfoSinglePacketCmd()
                            .build(),
                            1000L);
                    nextState = State.SENDING_ENTER_BOOTLOADER;
                    break;
                } else if(modeStatus == 1) {
                    //Watch is already in bootloader mode.
                    Log.e(LOG_TAG,"Watch is already in bootloader mode");
                    // No command is sent here, so nextState stays null.
                    finish(true, false);
                }
                // the reply is handled fully in this state
                break;
            case SENDING_ENTER_BOOTLOADER:
                new PCCResponseFile(response.getPayload());
                // Any reply received in this state ends the run with false.
                finish(false, false);
                break;

            default:
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
                break;
        }

        return nextState;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onTimeout(int errorMessageId) {
        Log.i(LOG_TAG, "-- Timeout");
        TDLSProtocolEngine.ProtocolState nextState = null;
        // Only a timeout after the enter command ends with true. A timeout while waiting for Who's
        // There uses the superclass result instead.
        if(getState().equals(State.SENDING_ENTER_BOOTLOADER)) {
            Log.i(LOG_TAG, "finishing");
            finish(true, false);
        } else {
            nextState = super.onTimeout(errorMessageId);
        }
        return nextState;
    }

    private enum State implements TDLSProtocolEngine.ProtocolState {
        READING_WHOS_THERE,
        SENDING_ENTER_BOOTLOADER
    }
}
