/*
 * Drives a request-and-response exchange with the watch over an NFC tag, through a command mailbox
 * in tag memory whose addresses come from the descriptor header. A request is written to the
 * receive area, the status byte is set to 1 and an interrupt is sent. A later call to
 * processNFCPendingCommands reads the status byte, and when it is 2 reads the transmit area and
 * moves the exchange on. The step reached is kept in static fields shared by every instance:
 * REQ_TX leads to a sector read or write and a done packet, and DONE_TX then leads to COMPLETE.
 * Sector data moves in chunks of at most 244 bytes.
 */
package com.belretec.activity.comm.m053.m053nfc;

import android.content.Context;
import android.nfc.Tag;

import com.belretec.activity.comm.m053.M053Constants;
import com.belretec.activity.comm.m053.files.M053FullFile;
import com.belretec.activity.comm.m053.files.legacy.CachedCalendarEventData;
import com.belretec.activity.comm.m053.files.legacy.DataLinkWatchSettings;
import com.belretec.activity.comm.m053.files.legacy.TimexM053ActivityDatabase;
import com.belretec.activity.comm.m053.files.legacy.TimexM053ChronoDatabase;
import com.belretec.activity.comm.m053.files.legacy.TimexM053IntervalTimerDatabase;
import com.belretec.activity.comm.m053.m053nfc.protocol.M053NfcDatabase;
import com.belretec.activity.comm.m053.m053nfc.protocol.NfcCommProtocol;

import java.util.Arrays;

public class M053Tag extends NFCTag {
    private byte[] watchSettingsBuffer;
    private byte[] appointmentsBuffer;
    private byte[] chronoWorkoutsBuffer;
    private byte[] activityBuffer;
    private byte[] intervalWorkoutsBuffer;

    /**
     * Static and replaced by each new M053Tag, so every instance works through the object created
     * last.
     */
    private static M053NfcDatabase currentm053nfcdatabase;

    // nfc communication protocol class
    NfcCommProtocol currentProtocol = new NfcCommProtocol();

    // keep track of nfc commands being processed
    private static int _commStatus;
    /**
     * Command id, taken from byte 8, of the last packet sent; processNFCPendingCommands uses it to
     * tell read requests from write requests.
     */
    private static byte packetSent;

    // nfc commands being processed
    public static final byte NO_PACKETS_SENT = 0;
    public static final byte READ_WRITE_REQ_TX = 1;
    public static final byte READ_WRITE_REQ_RESP_RX = 2;
    public static final byte READ_WRITE_DONE_TX = 3;
    public static final byte READ_WRITE_DONE_RESP_RX = 4;
    public static final byte READ_WRITE_COMPLETE = 5;
    public static final byte WRITE_REQ_TX = 6;
    public static final byte WRITE_REQ_RESP_RX = 7;
    public static final byte WRITE_DONE_TX = 8;
    public static final byte WRITE_DONE_RESP_RX = 9;
    public static final byte WRITE_COMPLETE = 10;


    public M053Tag(Tag tag) {
        super(tag);

        currentm053nfcdatabase = new M053NfcDatabase();
    }

    public int getSyncingStatus() {
        return _commStatus;
    }

    /**
     * With the state at 0, processNFCPendingCommands reads nothing from the tag and only closes
     * the connection.
     */
    public void resetSyncingStatus() {
        _commStatus = NO_PACKETS_SENT;
    }

    /**
     * Sectors at or above MAX_SECTOR are ignored: nothing is sent and the state is left as it was.
     * Otherwise the state becomes REQ_TX before the packet goes out, ready for the next poll.
     */
    public void sendReadRequest(byte sector) {
        if (sector < M053NfcDatabase.MAX_SECTOR) {
            _commStatus = READ_WRITE_REQ_TX;
            sendPCCommPacket(currentm053nfcdatabase.SendReadRequest(sector));
        }
    }

    /**
     * Same check and state change as sendReadRequest; because the packet comes from the write
     * variant, packetSent later steers the answer to the write handlers.
     */
    public void sendWriteRequest(byte sector) {
        if (sector < M053NfcDatabase.MAX_SECTOR) {
            _commStatus = READ_WRITE_REQ_TX;
            sendPCCommPacket(currentm053nfcdatabase.SendWriteRequest(sector));
        }
    }

    /**
     * Must be called again after each send, with the tag still present, to advance the exchange,
     * and it acts only when the status byte reads 2. Example: after sendReadRequest, one poll
     * reads the sector, sends the done packet and sets DONE_TX; the next poll sets COMPLETE and
     * clears the status byte to 0.
     */
    public void processNFCPendingCommands(Context context) {
        byte[] _pccommRxPacket = new byte[32];

        if (_commStatus > NO_PACKETS_SENT) {
            // status 2: the watch has answered
            if ((readPCCommStatus() == 2) &&
                (readPCCommWTx(_pccommRxPacket) == true)) {
                if (_commStatus == READ_WRITE_REQ_TX) {
                    // packet ids 1 and 5 are read requests, 3 and 6 write requests
                    if ((packetSent == NfcCommProtocol.PCCOMM_READ_ACCESS_REQ) ||
                        (packetSent == NfcCommProtocol.PCCOMM_READ_ACCESS_FULL_REQ)){
                        processNFCPendingReadReq(context);
                        // Each handler closes the connection, through sendPCCommPacket or
                        // directly, so the close below is skipped.
                        return;
                    } else if ((packetSent == NfcCommProtocol.PCCOMM_WRITE_ACCESS_REQ) ||
                        (packetSent == NfcCommProtocol.PCCOMM_WRITE_ACCESS_FULL_REQ)){
                        processNFCPendingWriteReq();
                        return;
                    }
                }
                else if (_commStatus == READ_WRITE_DONE_TX) {
                    // Clearing the status byte to 0 keeps a later poll from seeing the old answer
                    // flag.
                    _commStatus = READ_WRITE_COMPLETE;
                    writePCCommStatus((byte) 0);
                }
            }
        }

        // Reached when no answer is waiting, when the state is neither REQ_TX nor DONE_TX, or when
        // packetSent matches no request id.
        getSTTagHandler().closeConnection();
    }

    public byte getPacketTypeSent() { return packetSent; }

    /**
     * Chrono, activity, interval and unknown sectors all go to the full write, which writes the
     * settings and appointment blocks.
     */
    private void processNFCPendingWriteReq() {
        switch(currentm053nfcdatabase.getAccessedSector(M053NfcDatabase.WRITE)) {
            case M053NfcDatabase.WATCH_SETTINGS_SECTOR:
                writeWatchSettingsDB();
                break;
            case M053NfcDatabase.APPOINTMENT_SECTOR:
                writeAppointmentDB();
                break;
            case M053NfcDatabase.CHRONO_SECTOR:
            case M053NfcDatabase.ACTIVITY_SECTOR:
            case M053NfcDatabase.INTERVAL_SECTOR:
            default:
                writeAllSectorsDB();
                break;
        }
    }

    /**
     * Each named sector reads only that sector; any other value reads all five and saves them as a
     * sync file set.
     */
    private void processNFCPendingReadReq(Context context) {
        switch(currentm053nfcdatabase.getAccessedSector(M053NfcDatabase.READ)) {
            case M053NfcDatabase.WATCH_SETTINGS_SECTOR:
                readWatchSettingsDB();
                break;
            case M053NfcDatabase.APPOINTMENT_SECTOR:
                readAppointmentDB();
                break;
            case M053NfcDatabase.CHRONO_SECTOR:
                readChronoDB();
                break;
            case M053NfcDatabase.ACTIVITY_SECTOR:
                readActivityDB();
                break;
            case M053NfcDatabase.INTERVAL_SECTOR:
                readIntervalDB();
                break;
            default:
                readAllSectorsDB(context);
                break;
        }
    }

    /**
     * Writes the packet to the receive area before setting the status byte to 1, so the flag is
     * raised only once the packet is in place, then selects, interrupts the watch and closes. The
     * packet must be at least 9 bytes long, since its command id is taken from index 8.
     */
    private void sendPCCommPacket(byte[] commToSend) {
        writePCCommWRx(commToSend);
        writePCCommStatus((byte) 1);

        getSTTagHandler().requestSysSelect();
        getSTTagHandler().m24srSTSendInterrupt();
        getSTTagHandler().closeConnection();

        // byte 8 holds the command id
        packetSent = commToSend[8];
    }

    /**
     * Writes the whole array, with the password, at the receive-area address from the header; the
     * array's length is not checked against the area size.
     */
    private void writePCCommWRx(byte[] dataToWrite){
        int _commWRxStartAddr = getDBHeaderHandler().getCOMMWRxStartAddress();

        //Should require pwd to write
        getSTTagHandler().m24srupdateBinarywithPassword(_commWRxStartAddr, dataToWrite, M053Constants.M053_NFC_PASSWORD);
    }

    /**
     * Writes one byte at the status-area address: 1 when a packet is sent and 0 when an exchange
     * completes.
     */
    private void writePCCommStatus(byte data){
        byte[] status = new byte[1];
        status[0] = data;

        int _commWStatusStartAddr = getDBHeaderHandler().getCOMMWStatStartAddress();
        getSTTagHandler().m24srupdateBinary(_commWStatusStartAddr, status);
    }

    /**
     * Reads a fixed 32 bytes, not the header's transmit size, into the caller's buffer, which must
     * hold at least 32; returns true in every case.
     */
    private boolean readPCCommWTx(byte[] requestTxDataBuffer){
        int _commWTxStartAddr = getDBHeaderHandler().getCOMMWTxStartAddress();
        int _commWTxSize = 32;

        getSTTagHandler().selectNdef(1);
        getSTTagHandler().requestReadBinary(_commWTxSize, _commWTxStartAddr, requestTxDataBuffer);
        return (true);
    }

    /**
     * Selects NDEF file 1, then reads the single status byte at the header's status address.
     */
    private byte readPCCommStatus(){
        byte _commstatus[] = new byte[1];
        int _commStatusStartAddr = getDBHeaderHandler().getCOMMWStatStartAddress();
        int _commStatusSize = 1;

        getSTTagHandler().selectNdef(1);
        getSTTagHandler().requestReadBinary(_commStatusSize, _commStatusStartAddr, _commstatus);

        return(_commstatus[0]);
    }


    ///////////// READ METHODS ////////////////

    private void readWatchSettingsDB() {
        // Each single-sector read fills a fresh buffer of that sector's fixed size from the
        // sector's address, then sets DONE_TX before sending the done packet, so the next poll
        // completes the exchange.
        watchSettingsBuffer = new byte[DataLinkWatchSettings.M053_WATCH_SETTINGS_SIZE];
        readToDatabase(watchSettingsBuffer, M053NfcDatabase.WATCH_SETTINGS_ADDR);
        _commStatus = READ_WRITE_DONE_TX;
        sendPCCommPacket(currentProtocol.getCommReadAccessRequestDone());
    }

    private void readAppointmentDB() {
        appointmentsBuffer = new byte[CachedCalendarEventData.M053_APPT_DATA_SIZE];
        readToDatabase(appointmentsBuffer, M053NfcDatabase.APPOINTMENT_ADDR);
        _commStatus = READ_WRITE_DONE_TX;
        sendPCCommPacket(currentProtocol.getCommReadAccessRequestDone());
    }

    private void readChronoDB() {
        chronoWorkoutsBuffer = new byte[TimexM053ChronoDatabase.M053_CHRONO_DATABASE_SIZE];
        readToDatabase(chronoWorkoutsBuffer, M053NfcDatabase.CHRONOWORKOUTS_ADDR);
        _commStatus = READ_WRITE_DONE_TX;
        sendPCCommPacket(currentProtocol.getCommReadAccessRequestDone());
    }

    private void readActivityDB() {
        activityBuffer = new byte[TimexM053ActivityDatabase.DAILY_ACTIVITY_DATABASE_SIZE];
        readToDatabase(activityBuffer, M053NfcDatabase.ACTIVITY_ADDR);
        _commStatus = READ_WRITE_DONE_TX;
        sendPCCommPacket(currentProtocol.getCommReadAccessRequestDone());
    }

    private void readIntervalDB() {

        intervalWorkoutsBuffer = new byte[TimexM053IntervalTimerDatabase.INTERVAL_TIMER_DATABASE_SIZE];
        readToDatabase(intervalWorkoutsBuffer, M053NfcDatabase.INTERVALWORKOUTS_ADDR);
        _commStatus = READ_WRITE_DONE_TX;
        sendPCCommPacket(currentProtocol.getCommReadAccessRequestDone());
    }

    /**
     * Reads the five sectors in a fixed order, raising progress from 10 to 85 in steps of 15. The
     * done packet is sent, and the connection closed, before the buffers go to readToSyncFileSet.
     */
    private void readAllSectorsDB(Context context) {
        NfcUtilities.SetCurrentSyncProgress(10);
        watchSettingsBuffer = new byte[DataLinkWatchSettings.M053_WATCH_SETTINGS_SIZE];
        readToDatabase(watchSettingsBuffer, M053NfcDatabase.WATCH_SETTINGS_ADDR);
        NfcUtilities.SetCurrentSyncProgress(25);
        appointmentsBuffer = new byte[CachedCalendarEventData.M053_APPT_DATA_SIZE];
        readToDatabase(appointmentsBuffer, M053NfcDatabase.APPOINTMENT_ADDR);
        NfcUtilities.SetCurrentSyncProgress(40);
        chronoWorkoutsBuffer = new byte[TimexM053ChronoDatabase.M053_CHRONO_DATABASE_SIZE];
        readToDatabase(chronoWorkoutsBuffer, M053NfcDatabase.CHRONOWORKOUTS_ADDR);
        NfcUtilities.SetCurrentSyncProgress(55);
        activityBuffer = new byte[TimexM053ActivityDatabase.DAILY_ACTIVITY_DATABASE_SIZE];
        readToDatabase(activityBuffer, M053NfcDatabase.ACTIVITY_ADDR);
        NfcUtilities.SetCurrentSyncProgress(70);
        intervalWorkoutsBuffer = new byte[TimexM053IntervalTimerDatabase.INTERVAL_TIMER_DATABASE_SIZE];
        readToDatabase(intervalWorkoutsBuffer, M053NfcDatabase.INTERVALWORKOUTS_ADDR);
        NfcUtilities.SetCurrentSyncProgress(85);
        _commStatus = READ_WRITE_DONE_TX;
        sendPCCommPacket(currentProtocol.getCommReadAccessRequestDone());
        NfcUtilities.SetCurrentSyncProgress(100);

        NfcUtilities.readToSyncFileSet(context, watchSettingsBuffer, appointmentsBuffer, chronoWorkoutsBuffer, activityBuffer, intervalWorkoutsBuffer);
    }



    ///////////// WRITE METHODS ////////////////

    private void writeWatchSettingsDB() {
        // Only sets DONE_TX and closes the connection; nothing is written to the tag and no done
        // packet is sent.
        _commStatus = READ_WRITE_DONE_TX;
        getSTTagHandler().closeConnection();
    }

    private void writeAppointmentDB() {
        _commStatus = READ_WRITE_DONE_TX;
        getSTTagHandler().closeConnection();
    }


    private void writeAllSectorsDB() {
        // All three buffers have fixed sizes; GetRawDataToWrite must supply at least
        // M053_FULL_FILE_SIZE bytes or the copy throws.
        byte[] watchDataBytes = new byte[M053FullFile.M053_FULL_FILE_SIZE];
        byte[] watchSettingsBytes = new byte[DataLinkWatchSettings.M053_WATCH_SETTINGS_SIZE];
        byte[] appointmentsBytes = new byte[CachedCalendarEventData.M053_APPT_DATA_SIZE];

        System.arraycopy(NfcUtilities.GetRawDataToWrite(), 0, watchDataBytes, 0, watchDataBytes.length);

        NfcUtilities.SetCurrentSyncProgress(10);

        System.arraycopy(watchDataBytes, 0, watchSettingsBytes, 0, DataLinkWatchSettings.M053_WATCH_SETTINGS_SIZE);
        // The running total also adds the appointment block's checksum below, and the sum is sent
        // in the done packet.
        int checksumtotal = currentm053nfcdatabase.calculateDBChecksum(watchSettingsBytes);
        writeToDatabase(watchSettingsBytes, M053NfcDatabase.WATCH_SETTINGS_ADDR);

        NfcUtilities.SetCurrentSyncProgress(20);

        // The appointment block is taken from byte 57 of the full file, and the settings block
        // from byte 0.
        System.arraycopy(watchDataBytes, 57, appointmentsBytes, 0, CachedCalendarEventData.M053_APPT_DATA_SIZE);
        checksumtotal += currentm053nfcdatabase.calculateDBChecksum(appointmentsBytes);
        writeToDatabase(appointmentsBytes, M053NfcDatabase.APPOINTMENT_ADDR);

        NfcUtilities.SetCurrentSyncProgress(60);

        // DONE_TX is set before sending, so the next poll that sees status 2 marks the write
        // complete.
        _commStatus = READ_WRITE_DONE_TX;
        sendPCCommPacket(currentm053nfcdatabase.sendWriteRequestDone(currentm053nfcdatabase.setChecksumToByteArray(checksumtotal)));

        NfcUtilities.SetCurrentSyncProgress(100);
        
        //Post sync stuff when onboarding
        if(NfcUtilities.GetIsOnboarding()) {
            // During onboarding, a finished write records success, ends onboarding and sets the
            // next sync setting to PROMPT.
            NfcUtilities.SetOnboardingResult(true);
            NfcUtilities.SetIsOnboarding(false);
            NfcUtilities.SetCurrentSyncSetting(NfcUtilities.NFCSyncSetting.PROMPT);
        }
    }

    /**
     * Writes chunks of at most 244 bytes at consecutive addresses, selecting NDEF file 1 once; the
     * first chunk uses the password write and later chunks the plain write. Example: 600 bytes go
     * out as 244 at address, 244 at address + 244 and 112 at address + 488. An empty array still
     * sends one empty password write.
     */
    private void writeToDatabase( byte[] data, int address) {
        int offset = 0;
        int length = data.length;
        if( data.length > 244 )
            length = 244;
        getSTTagHandler().selectNdef(1);
        getSTTagHandler().m24srupdateBinarywithPassword( address, Arrays.copyOfRange(data, offset, length), M053Constants.M053_NFC_PASSWORD);
        offset += length;
        while( offset < data.length ) {
            length = data.length - offset ;
            if( length > 244 )
                length = 244;
            getSTTagHandler().m24srupdateBinary( address + offset, Arrays.copyOfRange(data, offset, offset+length));
            offset += length;
        }
    }

    /**
     * Fills data by reading at most 244 bytes per request into a temporary array. Example: 600
     * bytes take reads of 244, 244 and 112. An empty array makes no read but still selects NDEF
     * file 1.
     */
    private void readToDatabase( byte[] data, int address) {
        int offset = 0, length;

        getSTTagHandler().selectNdef(1);
        while( offset < data.length ) {
            length = data.length - offset;
            if (length > 244)
                length = 244;

            byte[] tempData = new byte[length];
            getSTTagHandler().requestReadBinary(length, address + offset, tempData);
            System.arraycopy(tempData, 0, data, offset, length);
            offset += length;
        }
    }
}
