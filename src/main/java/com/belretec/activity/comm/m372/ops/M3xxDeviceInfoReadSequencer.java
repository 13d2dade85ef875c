/*
 * Runs a BLE request/response state machine that gathers device information into a
 * CommonDeviceInfo builder and finishes with it. onStart seeds the builder with the name and MAC
 * address, sends Who's There and returns the first state. Each onResponseReceived call handles one
 * reply based on the current state, sends the next command and returns the next state, or returns
 * null after reportError or finish. In normal mode the chain is Who's There, charge info, then
 * extra firmware revisions. A watch in bootloader mode first gets a session start and end and is
 * asked Who's There again, but only if restore was requested. The builder, model number, retry
 * count and restore flag are instance state shared across these callbacks.
 */
package com.belretec.activity.comm.m372.ops;

import android.util.Log;

import com.belretec.activity.comm.CommonDeviceInfo;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.PCCCommand;
import com.belretec.activity.comm.ble.BleScanResult;
import com.belretec.activity.comm.ble.R;
import com.belretec.activity.comm.ble.protocol.BaseBleServiceTask;
import com.belretec.activity.comm.ble.protocol.Sequencer;
import com.belretec.activity.comm.ble.protocol.TDLSProtocolEngine;
import com.belretec.activity.comm.packets.PCCResponseChargeInfo;
import com.belretec.activity.comm.packets.PCCResponseWhosThere;
import com.belretec.activity.comm.packets.PccommPacket;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.firmware.FirmwareVersionHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Executes sequence of BLE commands to get the device information for an M3xx
 * device.  The sequence is:
 * 1) 'Who's There'
 * 2) (if in bootloader mode and restore is requested) Start Session, End Session, then 'Who's There' again
 * 3) Charge Info
 * 4) Extra firmware revisions
 */
public class M3xxDeviceInfoReadSequencer extends Sequencer<WatchID, CommonDeviceInfo> {

    /**
     * Packet encoding for firmware file names in the extra firmware revisions response
     */
    private static final int EXTRA_FIRMWARE_NAME_LIST_START = 2;
    /**
     * Layout of the extra revisions payload: byte 0 is the ack and must be 0, byte 1 is the name
     * count, and names start at byte 2, eight bytes each. For example, an 18-byte payload has room
     * for (18 - 2) / 8 = 2 names.
     */
    private static final int EXTRA_FIRMWARE_NAME_LENGTH = 8;
    private static final int EXTRA_FIRMWARE_NUM_FILES_OFFSET = 1;
    private static final int EXTRA_FIRMWARE_NAME_ACK_OFFSET = 0;


    private static final String LOG_TAG = M3xxDeviceInfoReadSequencer.class.getSimpleName();

    /**
     * Counts resends after the first request, so up to four Who's There requests are sent in
     * total.
     */
    private static final int MAX_WHOS_THERE_RETRIES = 3;

    // state values. Mostly follow command sequence, with some
    // allowance for retries
    public enum State implements TDLSProtocolEngine.ProtocolState {
        READING_WHOS_THERE,
        READING_CHARGE_INFO,
        READING_EXTRA_REVS,
        /**
         * The two session states are used only on the bootloader restore path.
         */
        SENDING_START_SESSION,
        SENDING_END_SESSION
    }

    /**
     * Recreated in onStart, so each run starts from an empty builder.
     */
    private CommonDeviceInfo.Builder _infoBuilder;


    /**
     * Reset in onStart and compared against MAX_WHOS_THERE_RETRIES.
     */
    private int _whosThereRetryCount = 0;
    /**
     * Set after a successful session end and never cleared, so a sequencer instance tries the
     * restore at most once.
     */
    private boolean _returnToMainAttempted = false;
    private final boolean _attemptRestoreMain;

    /**
     * Taken from the Who's There reply and later needed to encode the firmware revision. It is not
     * assigned on the path where Who's There is nacked.
     */
    private String _modelNumber;


    /**
     * Instances are created through Task, which builds one new sequencer per task.
     */
    protected M3xxDeviceInfoReadSequencer(final boolean attemptRestoreMain) {
        _attemptRestoreMain = attemptRestoreMain;
    }

    @Override
    public String getName() {
        return "M372 Device Info Reader";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(WatchID arg, BleScanResult initialResult) {
        Log.i(LOG_TAG, "WatchID=" + arg);
        Log.i(LOG_TAG, "Initiating scan=" + initialResult);
        // Only the retry count is reset here. The restore flag keeps its value.
        _whosThereRetryCount = 0;

        // WatchID is optional. If there is a scan result, fill in the name
        // and mac address fields using the scan result
        _infoBuilder = CommonDeviceInfo.newBuilder();
        // The scan result takes precedence over the WatchID. With neither one present, the builder
        // has no name or MAC address.
        if (initialResult != null) {
            _infoBuilder
                    .setMacAddress(initialResult.getMacAddress())
                    .setName(initialResult.getDeviceName());
        } else if (arg != null) {
            // no scan result - so try to get fields from WatchID
            _infoBuilder.setMacAddress(arg.getMacAddress())
                    .setName(arg.getWatchName());
        }

        if (arg != null && initialResult != null) {
            Log.i(LOG_TAG, "-------  Looking for mac " + arg.getMacAddress() + "   found " + initialResult.getMacAddress());
        }

        // send who's there command
        sendCommand(
                new PccommPacket.Builder()
                        .setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                        .setInfoSinglePacketCmd()
                        .build());


        return State.READING_WHOS_THERE;

    }


    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {
        // Stays null on every path that calls reportError or finish, including the case where
        // retries run out.
        TDLSProtocolEngine.ProtocolState state = null;

        // process based on current state
        switch ((State) getState()) {

            case READING_WHOS_THERE: {
                // if the response is not valid - resend the whos there command
                // up to the maximum number of retries
                if (!response.isValid()) {
                    // Counts 0, 1 and 2 lead to a resend. At count 3 the error is reported and the
                    // state stays null.
                    if (_whosThereRetryCount < MAX_WHOS_THERE_RETRIES) {
                        _whosThereRetryCount++;
                        Log.e(LOG_TAG, "watch sent wrong response to who's there request, response command="
                                + Integer.toHexString(response.getCommand()));
                        // bad response - re-initiate request
                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                                .setInfoSinglePacketCmd()
                                .build());
                        state = State.READING_WHOS_THERE;
                        break;
                    } else {
                        // max retry count exceeded - error
                        Log.e(LOG_TAG, "Max who's there retry count exceeded");
                        reportError(R.string.ble_error_whos_there_invalid_response, Integer.toHexString(response.getCommand()));
                    }
                }
                // good response back - but check for wrong command echoed back
                else if (response.getCommand() != PCCCommand.PC_RX_CMD_WHOSTHERE) {
                    Log.e(LOG_TAG, "response received to a command other than what was sent, received="
                            + Integer.toHexString(response.getCommand()));
                    reportError(R.string.ble_error_wrong_response, Integer.toHexString(response.getCommand()));
                }
                // good response, set device info from this packet and then request charge info
                else {
                    if (!response.isInfNack()) {
                        PCCResponseWhosThere respWt = new PCCResponseWhosThere(response.getPayload());

                        // set device information
                        _modelNumber = respWt.getModelNumber();
                        // The serial number is rendered in lowercase hex, so 0x1A2B becomes
                        // "1a2b". Bootloader mode is true only for mode status 1.
                        _infoBuilder
                                .setModelNumber(_modelNumber)
                                .setSerialNumber(respWt.getSerialNumber() != null ? Long.toHexString(respWt.getSerialNumber()) : null)
                                .setBootloaderMode(respWt.getModeStatus() != null && respWt.getModeStatus() == 1 ? true : false);

                        // if no bootloader (normal mode), request charge level, temperature
                        if (respWt.getModeStatus() == null) {
                            reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized, "null");
                        } else if (respWt.getModeStatus() == 0) {
                            sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_READ_CHARGE_INFO).setInfoSinglePacketCmd().build());
                            state = State.READING_CHARGE_INFO;
                        }
                        // bootloader mode - first put watch in 'main' mode so we can read charge, firmware version
                        else if (respWt.getModeStatus() == 1) {
                            // Restore happens only when it was requested and has not been tried
                            // yet. Otherwise the sequence finishes with what is known so far,
                            // without charge or firmware information.
                            if (!_returnToMainAttempted && _attemptRestoreMain) {
                                sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_START).setInfoSinglePacketCmd().build());
                                state = State.SENDING_START_SESSION;
                            } else {
                                // restore to main mode not requested or already attempted - just finish
                                finish(_infoBuilder.build(), false);
                            }
                        } else {
                            reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized, "0x" + Integer.toHexString(respWt.getModeStatus()));
                        }

                    }
                    // nack is okay here - continue with charge info
                    else {
                        Log.e(LOG_TAG, "Who's There command not recognized");
                        // The model number stays unset on this path, which the firmware revision
                        // encoding later receives.
                        sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_READ_CHARGE_INFO).setInfoSinglePacketCmd().build());
                        state = State.READING_CHARGE_INFO;

                    }
                }
            }
            break;

            case READING_CHARGE_INFO: {
                // Checked before the nack test, so a reply to the wrong command ends the sequence.
                if (!response.isExpectedResponse(PCCCommand.BTMX_PC_READ_CHARGE_INFO)) {
                    Log.e(LOG_TAG, "response received to a command other than what was sent, received="
                            + Integer.toHexString(response.getCommand()));
                    reportError(R.string.ble_error_wrong_response, Integer.toHexString(response.getCommand()));
                    break;
                } else if (!response.isInfNack()) {
                    PCCResponseChargeInfo respCI = new PCCResponseChargeInfo(response.getPayload());
                    // Voltage and temperature are stored only when the ack is 0. Otherwise they
                    // are left unset, but the sequence still continues.
                    if (respCI.getAck() == 0) {
                        _infoBuilder.setVoltage((double) respCI.getVoltage())
                                .setTemperature((double) respCI.getTemperature());
                    }
                } else {
                    Log.e(LOG_TAG, "Charge Info command not recognized");
                }

                // request firmware extra revs
                sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_PC_EXTRA_FIRMWARE_REVISIONS).setInfoSinglePacketCmd().build());
                // An ack and a nack for charge info both lead to the firmware revisions request.
                state = State.READING_EXTRA_REVS;
                break;
            }

            case READING_EXTRA_REVS: {
                if (!response.isInfNack()) {
                    List<String> extraRevs = decodeExtraFirmwareFileNames(response.getPayload());
                    _infoBuilder.setExtraFirmwareFileNames(extraRevs);
                    Log.i(LOG_TAG, "Firmware files: " + extraRevs);

                    // encode firmware version from the file names
                    try {
                        // A parse failure is only logged. The revision stays unset and the
                        // sequence still finishes.
                        _infoBuilder.setFirmwareRevision(FirmwareVersionHelper.encodeVersionFromFiles(extraRevs, _modelNumber));
                    } catch (ParseException ex) {
                        Log.e(LOG_TAG, "Parse exception encoding version from file names" + extraRevs + " err=" + ex.getMessage());
                    }
                } else {
                    // nack is okay here - finish without the firmware file names
                    Log.e(LOG_TAG, "Extra firmware revs command not recognized");
                }

                // The sequence finishes after any reply in this state, with whatever fields have
                // been collected.
                finish(_infoBuilder.build(), false);
                break;
            }

            case SENDING_START_SESSION: {
                if (!response.isExpectedResponse(PCCCommand.BTMX_FILE_SESSION_START)) {
                    Log.e(LOG_TAG, "response received to a command other than what was sent, received="
                            + Integer.toHexString(response.getCommand()));
                    reportError(R.string.ble_error_wrong_response, Integer.toHexString(response.getCommand()));
                } else {
                    // send end session command
                    sendCommand(new PccommPacket.Builder().setCommand(PCCCommand.BTMX_FILE_SESSION_END).setInfoSinglePacketCmd().build());
                    state = State.SENDING_END_SESSION;
                }
                break;
            }

            case SENDING_END_SESSION: {
                if (!response.isExpectedResponse(PCCCommand.BTMX_FILE_SESSION_END)) {
                    Log.e(LOG_TAG, "response received to a command other than what was sent, received="
                            + Integer.toHexString(response.getCommand()));
                    reportError(R.string.ble_error_wrong_response, Integer.toHexString(response.getCommand()));
                } else {
                    // re-request who's there after returning to main mode
                    _returnToMainAttempted = true;
                    // The flag is set before asking again, so a second bootloader reply finishes
                    // the sequence instead of starting another session.
                    sendCommand(
                            new PccommPacket.Builder()
                                    .setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                                    .setInfoSinglePacketCmd()
                                    .build());
                    state = State.READING_WHOS_THERE;
                }
                break;
            }
            default:
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
        }

        return state;
    }

    /**
     * For a 26-byte payload with count 3, there is room for (26 - 2) / 8 = 3 names, read from
     * bytes 2–9, 10–17 and 18–25, and each one gets ".BIN" appended. A count of 5 in the same
     * payload is logged and clamped to 3. The bytes are decoded with the platform default charset.
     * An invalid payload yields an immutable empty list.
     */
    private List<String> decodeExtraFirmwareFileNames(byte[] payload) {
        List<String> rets;
        if (isValidFirmwareRevisionPayload(payload)) {
            int val = payload[EXTRA_FIRMWARE_NUM_FILES_OFFSET] & 0xFF;
            int available = Math.max(0, (payload.length - EXTRA_FIRMWARE_NAME_LIST_START) / EXTRA_FIRMWARE_NAME_LENGTH);
            if (val > available) {
                Log.e(LOG_TAG, "Extra firmware revs payload holds " + available + " names, count=" + val);
                val = available;
            }
            rets = new ArrayList<String>(val);
            for (int each = 0; each < val; ++each) {
                String fileName = new String(payload, EXTRA_FIRMWARE_NAME_LIST_START + (each * EXTRA_FIRMWARE_NAME_LENGTH), EXTRA_FIRMWARE_NAME_LENGTH) + ".BIN";
                rets.add(fileName);
            }
        } else {
            rets = Collections.emptyList();
        }

        return rets;
    }

    private boolean isValidFirmwareRevisionPayload(byte[] payload) {

        // A payload is rejected when it is null, shorter than two bytes, or has a nonzero ack
        // byte.
        if (null == payload || payload.length <= 1 || payload[EXTRA_FIRMWARE_NAME_ACK_OFFSET] != 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Each task wraps a new sequencer, so the restore flag and the builder are never shared
     * between tasks.
     */
    public static class Task extends BaseBleServiceTask<WatchID, CommonDeviceInfo> {
        public Task(MacAddress macAddress, int responseCode, final boolean attemptRestoreMain) {
            super(new M3xxDeviceInfoReadSequencer(attemptRestoreMain), macAddress, responseCode);
        }
    }


}
