/*
 * Reads a watch's identity, charge and firmware data over BLE and builds a CommonDeviceInfo from
 * them. It sends one single-packet command per state. onStart seeds the shared builder with the
 * address and name, then sends Who's There. Each onResponseReceived call handles the reply for the
 * current state, sends the next command and returns the next state, in this order: Who's There,
 * charge info, extra firmware revisions. A bootloader-mode reply ends the run early with identity
 * fields only. The builder, retry count and model number are instance fields shared across these
 * callbacks.
 */
package com.belretec.activity.comm.ble.protocol.sequencers;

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

import timber.log.Timber;

public class CommonDeviceInfoReader extends Sequencer<WatchID, CommonDeviceInfo> {

    /**
     * Retries apply only to invalid Who's There replies. With 3, up to four Who's There commands
     * are sent before the error is reported.
     */
    private static final int MAX_WHOS_THERE_RETRIES = 3;
    // layout of the extra firmware revisions payload
    private static final int EXTRA_FIRMWARE_NAME_ACK_OFFSET = 0;
    private static final int EXTRA_FIRMWARE_NUM_FILES_OFFSET = EXTRA_FIRMWARE_NAME_ACK_OFFSET + 1;
    private static final int EXTRA_FIRMWARE_NAME_LIST_START = EXTRA_FIRMWARE_NUM_FILES_OFFSET + 1;
    private static final int EXTRA_FIRMWARE_NAME_LENGTH = 8;
    /**
     * Reset in onStart so that retries from an earlier run don't count against a new one.
     */
    private int _whosThereRetryCount = 0;
    /**
     * Recreated in each onStart and filled in step by step as replies arrive. It is built once, at
     * whichever step finishes the run.
     */
    private CommonDeviceInfo.Builder _infoBuilder;
    /**
     * Kept from the Who's There reply because the last state encodes the firmware revision from
     * the file names together with this model number.
     */
    private String _modelNumber;

    /**
     * Each Task builds its own reader, so the per-run fields above are not shared between tasks.
     */
    public static class Task extends BaseBleServiceTask<WatchID, CommonDeviceInfo> {

        public Task(final MacAddress deviceId, int responseCode) {
            super(new CommonDeviceInfoReader(), deviceId, responseCode);
        }
    }

    @Override
    public String getName() {
        return "Common Device Info Reader";
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onStart(WatchID watchID, BleScanResult initiatingScan) {
        Timber.i("WatchID=" + watchID);
        Timber.i("Initiating scan=" + initiatingScan);
        _whosThereRetryCount = 0;
        _infoBuilder = CommonDeviceInfo.newBuilder();
        // The scan result wins over the stored watch ID for address and name. With both null,
        // neither is set.
        if (initiatingScan != null) {
            _infoBuilder.setMacAddress(initiatingScan.getMacAddress())
                    .setName(initiatingScan.getDeviceName());
        } else if (watchID != null) {
            _infoBuilder.setMacAddress(watchID.getMacAddress())
                    .setName(watchID.getWatchName());
        }


        if (watchID != null && initiatingScan != null) {
            Timber.i("-------  Looking for mac " + watchID.getMacAddress() + "   found " + initiatingScan.getMacAddress());
        }


        sendCommand(new PccommPacket.Builder()
                    .setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                    .setInfoSinglePacketCmd()
                    .build());
        return State.READING_WHOS_THERE;
    }

    @Override
    protected TDLSProtocolEngine.ProtocolState onResponseReceived(PccommPacket response) {
        // Stays null on every branch that calls reportError or finish. It is set only where a
        // further command was sent.
        TDLSProtocolEngine.ProtocolState nextState = null;
        switch ((State) getState()) {
            case READING_WHOS_THERE:
                // An invalid packet is retried rather than failed. A valid reply to a different
                // command fails at once below.
                if (!response.isValid()) {
                    if (_whosThereRetryCount < MAX_WHOS_THERE_RETRIES) {
                        _whosThereRetryCount++;
                        Timber.e("watch sent wrong response to who's there request, response command="
                                + Integer.toHexString(response.getCommand()));
                        sendCommand(new PccommPacket.Builder()
                                .setCommand(PCCCommand.PC_RX_CMD_WHOSTHERE)
                                .setInfoSinglePacketCmd()
                                .build());
                        nextState = State.READING_WHOS_THERE;
                    } else {
                        Timber.e("Max who's there retry count exceeded");
                        reportError(R.string.ble_error_whos_there_invalid_response, Integer.toHexString(response.getCommand()));
                    }
                    break;
                }
                if (response.getCommand() != PCCCommand.PC_RX_CMD_WHOSTHERE) {
                    Timber.e("response received to a command other than what was sent, received="
                            + Integer.toHexString(response.getCommand()));
                    reportError(R.string.ble_error_wrong_response, Integer.toHexString(response.getCommand()));
                    break;
                }
                // A Nack means the watch doesn't know Who's There. The read still goes on to
                // charge info, leaving the model, serial and bootloader fields unset.
                if (!response.isInfNack()) {
                    PCCResponseWhosThere whosThereResponse = new PCCResponseWhosThere(response.getPayload());
                    _modelNumber = whosThereResponse.getModelNumber();
                    // The serial number is stored as hex text, e.g. 4660 becomes "1234". A null
                    // serial stays null.
                    _infoBuilder.setModelNumber(_modelNumber)
                                .setSerialNumber(whosThereResponse.getSerialNumber() != null
                                        ? Long.toHexString(whosThereResponse.getSerialNumber())
                                        : null)
                                .setBootloaderMode(whosThereResponse.getModeStatus() != null
                                        && whosThereResponse.getModeStatus() == 1);

                    // Status 0 or an absent status continues the read. Status 1 finishes with identity fields only,
                    // skipping charge info and revisions.
                    if (whosThereResponse.getModeStatus() == null || whosThereResponse.getModeStatus() == 0) {
                        sendCommand(new PccommPacket.Builder()
                                    .setCommand(PCCCommand.BTMX_PC_READ_CHARGE_INFO)
                                    .setInfoSinglePacketCmd()
                                    .build());
                        nextState = State.READING_CHARGE_INFO;
                    } else if (whosThereResponse.getModeStatus() == 1) {
                        finish(_infoBuilder.build(), false);
                    } else {
                        // Any status other than null, 0 or 1 ends the run here; e.g. 2 is reported
                        // as "0x2".
                        reportError(R.string.error_pccomm_whosthere_mode_status_not_recognized,
                                "0x" + Integer.toHexString(whosThereResponse.getModeStatus()));
                    }

                } else {
                    Timber.e("Who's There command not recognized");

                    // If "Who's There?" command not recognized.
                    sendCommand(new PccommPacket.Builder()
                                .setCommand(PCCCommand.BTMX_PC_READ_CHARGE_INFO)
                                .setInfoSinglePacketCmd()
                                .build());
                    nextState = State.READING_CHARGE_INFO;
                }
                break;

            case READING_CHARGE_INFO:
                if (!response.isExpectedResponse(PCCCommand.BTMX_PC_READ_CHARGE_INFO)) {
                    Timber.e("response received to a command other than what was sent, received="
                            + Integer.toHexString(response.getCommand()));
                    reportError(R.string.ble_error_wrong_response, Integer.toHexString(response.getCommand()));
                    break;
                }
                if (!response.isInfNack()) {
                    PCCResponseChargeInfo chargeInfo = new PCCResponseChargeInfo(response.getPayload());
                    // Voltage and temperature are set only when the reply carries the ACK value.
                    // Otherwise they stay unset and the read still continues.
                    if(chargeInfo.getAck() == PCCResponseChargeInfo.ACK) {
                        _infoBuilder.setVoltage((double)chargeInfo.getVoltage())
                                .setTemperature((double)chargeInfo.getTemperature());
                    }
                } else {
                    Timber.e("Charge Info command not recognized");
                }

                //Reading Firmware Revision
                sendCommand(new PccommPacket.Builder()
                        .setCommand(PCCCommand.BTMX_PC_EXTRA_FIRMWARE_REVISIONS)
                        .setInfoSinglePacketCmd()
                        .build());
                nextState = State.READING_EXTRA_REVS;

                break;

            case READING_EXTRA_REVS:
                /**
                 * Extra Firmware Revisions
                 */
                if (!response.isInfNack()) {
                    // An invalid payload yields an empty list, which is still stored on the
                    // builder.
                    List<String> files = decodeExtraFirmwareFileNames(response.getPayload());
                    _infoBuilder.setExtraFirmwareFileNames(files);

                    Timber.i("Firmware files: " + files);

                    try {
                        // On a ParseException the firmware revision stays unset, but the info is
                        // still built and returned.
                        _infoBuilder.setFirmwareRevision(FirmwareVersionHelper.encodeVersionFromFiles(files, _modelNumber));
                    } catch (ParseException e) {
                        Timber.e("Parse exception encoding version from file names" + files + " err=" + e.getMessage());
                    }
                } else {
                    Timber.e("Extra firmware revs command not recognized");
                }
                // This is the normal end of the chain, and it is reached after a Nack too.
                CommonDeviceInfo commonDeviceInfo = _infoBuilder.build();
                Timber.i("Device info read: %s", commonDeviceInfo);
                finish(commonDeviceInfo, false);
                break;

            default:
                reportError(R.string.error_pccomm_unrecognized_processor_state, getState().name());
                break;
        }
        return nextState;
    }


    /**
     * Cuts the payload into fixed 8-byte names and appends ".BIN" to each. For a count of 2, the
     * names come from bytes 2–9 and 10–17. The bytes are decoded with the platform default
     * charset.
     */
    private List<String> decodeExtraFirmwareFileNames(byte[] payload) {
        List<String> files;

        if (isValidFirmwareRevisionPayload(payload)) {
            int numberOfFiles = payload[EXTRA_FIRMWARE_NUM_FILES_OFFSET];
            files = new ArrayList<String>(numberOfFiles);
            for (int x = 0;x < numberOfFiles;x++) {
                int start = EXTRA_FIRMWARE_NAME_LIST_START + x * EXTRA_FIRMWARE_NAME_LENGTH;
                files.add(new String(payload, start, EXTRA_FIRMWARE_NAME_LENGTH) + ".BIN");
            }
        } else {
            files = Collections.emptyList();
        }
        return files;
    }

    /**
     * Checks the ack byte, a non-negative count, and that the payload is long enough for every
     * name; e.g. a count of 2 needs at least 18 bytes. A count byte above 127 reads as negative in
     * Java and is rejected.
     */
    private boolean isValidFirmwareRevisionPayload(byte[] payload) {
        return  payload != null &&
                payload.length > EXTRA_FIRMWARE_NUM_FILES_OFFSET &&
                payload[EXTRA_FIRMWARE_NAME_ACK_OFFSET] == 0 &&
                payload[EXTRA_FIRMWARE_NUM_FILES_OFFSET] >= 0 &&
                payload.length >= EXTRA_FIRMWARE_NAME_LIST_START
                        + payload[EXTRA_FIRMWARE_NUM_FILES_OFFSET] * EXTRA_FIRMWARE_NAME_LENGTH;
    }

    /**
     * Listed in the order the reader moves through them.
     */
    public enum State implements TDLSProtocolEngine.ProtocolState {


        READING_WHOS_THERE,
        READING_CHARGE_INFO,
        READING_EXTRA_REVS;

    }

}
