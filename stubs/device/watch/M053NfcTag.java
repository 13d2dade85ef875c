// Stands in for the NFC side of the M053 watch: its ST M24SR64 dynamic tag (NFC Forum Type 4).
package device.watch;

import java.util.Arrays;

/**
 * The M24SR64 tag of the M053 watch as the phone reaches it over IsoDep: the NDEF tag application
 * with its Capability Container (E103), NDEF (0001) and ST system (E101) files, answering the ISO
 * 7816-4 commands Select, ReadBinary, UpdateBinary and Verify, and ST's SendInterrupt, which
 * pulses the GPO pin wired to the watch. The NDEF file is the watch's shared memory: the 52-byte
 * descriptor header at offset 0, the comm areas and the database areas the watch keeps (see
 * {@link M053NfcTagWatch}). What the phone writes stays in the file and reads back.
 */
public class M053NfcTag {

    /** UID: manufacturer 02 (ST), product code 84 (M24SR64). */
    private static final byte[] UID = {0x02, (byte) 0x84, 0x00, 0x53, 0x10, 0x20, 0x30};

    private static final byte[] NDEF_APPLICATION_ID = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    private static final int CC_FILE_ID = 0xE103;
    private static final int NDEF_FILE_ID = 0x0001;
    private static final int SYSTEM_FILE_ID = 0xE101;
    static final int NDEF_FILE_SIZE = 8192;
    private static final int MAX_DATA_LENGTH = 0xF6;

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    private static final byte[] SW_WRONG_LENGTH = {0x67, 0x00};
    private static final byte[] SW_SECURITY_NOT_SATISFIED = {0x69, (byte) 0x82};
    private static final byte[] SW_NO_CURRENT_EF = {0x69, (byte) 0x86};
    private static final byte[] SW_FILE_NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] SW_WRONG_PARAMETERS = {0x6B, 0x00};
    private static final byte[] SW_INS_NOT_SUPPORTED = {0x6D, 0x00};
    private static final byte[] SW_CLA_NOT_SUPPORTED = {0x6E, 0x00};

    private final byte[] _ccFile;
    private final byte[] _systemFile;
    private final byte[] _ndefFile = new byte[NDEF_FILE_SIZE];
    private final byte[] _readPassword = new byte[16];
    private final byte[] _writePassword = new byte[16];
    private final boolean _readLocked = false;
    private final boolean _writeLocked = false;
    private final M053NfcTagWatch _watch;

    private boolean _applicationSelected;
    private int _selectedFile;
    private boolean _readGranted;
    private boolean _writeGranted;

    public M053NfcTag(M053NfcTagWatch watch) {
        _watch = watch;
        _ccFile = new byte[] {
                0x00, 0x0F,                                   // CCLEN
                0x20,                                         // mapping version 2.0
                0x00, (byte) MAX_DATA_LENGTH,                 // MLe
                0x00, (byte) MAX_DATA_LENGTH,                 // MLc
                0x04, 0x06,                                   // NDEF File Control TLV
                (byte) (NDEF_FILE_ID >> 8), (byte) NDEF_FILE_ID,
                (byte) (NDEF_FILE_SIZE >> 8), (byte) NDEF_FILE_SIZE,
                0x00,                                         // read access: free
                0x00};                                        // write access: free
        _systemFile = new byte[18];
        _systemFile[1] = 0x12;                                // length
        _systemFile[2] = 0x01;                                // I2C protect
        _systemFile[4] = 0x33;                                // GPO: session opened / interrupt
        _systemFile[6] = 0x01;                                // one NDEF file
        System.arraycopy(UID, 0, _systemFile, 7, UID.length);
        _systemFile[14] = (byte) ((NDEF_FILE_SIZE - 1) >> 8);
        _systemFile[15] = (byte) (NDEF_FILE_SIZE - 1);
        _systemFile[16] = (byte) 0x84;                        // product code
        _watch.attach(_ndefFile);
    }

    /** The UID the phone reads from the tag at discovery. */
    public byte[] getId() {
        return UID.clone();
    }

    /** The watch behind the tag. */
    public M053NfcTagWatch getWatch() {
        return _watch;
    }

    /** The RF session ends (the phone closes IsoDep or the tag leaves the field). */
    public void endSession() {
        _applicationSelected = false;
        _selectedFile = 0;
        _readGranted = false;
        _writeGranted = false;
    }

    /** Answers one command APDU with its response data and status word. */
    public byte[] transceive(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return SW_WRONG_LENGTH.clone();
        }
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        if (cla == 0xA2 && ins == 0xD6 && (apdu[2] & 0xFF) == 0x00 && (apdu[3] & 0xFF) == 0x1E) {
            return sendInterrupt();
        }
        if (cla != 0x00) {
            return SW_CLA_NOT_SUPPORTED.clone();
        }
        switch (ins) {
            case 0xA4:
                return select(apdu);
            case 0xB0:
                return readBinary(apdu);
            case 0xD6:
                return updateBinary(apdu);
            case 0x20:
                return verify(apdu);
            default:
                return SW_INS_NOT_SUPPORTED.clone();
        }
    }

    private byte[] select(byte[] apdu) {
        int p1 = apdu[2] & 0xFF;
        int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        if (apdu.length < 5 + lc) {
            return SW_WRONG_LENGTH.clone();
        }
        byte[] data = Arrays.copyOfRange(apdu, 5, 5 + lc);
        // selecting anything drops the rights granted by Verify
        _readGranted = false;
        _writeGranted = false;
        if (p1 == 0x04) {
            _selectedFile = 0;
            _applicationSelected = Arrays.equals(data, NDEF_APPLICATION_ID);
            return _applicationSelected ? SW_OK.clone() : SW_FILE_NOT_FOUND.clone();
        }
        if (p1 == 0x00 && lc == 2 && _applicationSelected) {
            int fileId = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
            if (fileId == CC_FILE_ID || fileId == NDEF_FILE_ID || fileId == SYSTEM_FILE_ID) {
                _selectedFile = fileId;
                return SW_OK.clone();
            }
        }
        _selectedFile = 0;
        return SW_FILE_NOT_FOUND.clone();
    }

    private byte[] readBinary(byte[] apdu) {
        byte[] file = selectedFile();
        if (file == null) {
            return SW_NO_CURRENT_EF.clone();
        }
        if (_selectedFile == NDEF_FILE_ID && _readLocked && !_readGranted) {
            return SW_SECURITY_NOT_SATISFIED.clone();
        }
        int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        int length = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        if (length > MAX_DATA_LENGTH) {
            return SW_WRONG_LENGTH.clone();
        }
        if (offset + length > file.length) {
            return SW_WRONG_PARAMETERS.clone();
        }
        byte[] response = new byte[length + 2];
        System.arraycopy(file, offset, response, 0, length);
        response[length] = SW_OK[0];
        response[length + 1] = SW_OK[1];
        return response;
    }

    private byte[] updateBinary(byte[] apdu) {
        if (_selectedFile != NDEF_FILE_ID) {
            // CC and system files are read-only here; with nothing selected there is no file
            return _selectedFile == 0 ? SW_NO_CURRENT_EF.clone() : SW_SECURITY_NOT_SATISFIED.clone();
        }
        if (_writeLocked && !_writeGranted) {
            return SW_SECURITY_NOT_SATISFIED.clone();
        }
        int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        if (lc > MAX_DATA_LENGTH || apdu.length != 5 + lc) {
            return SW_WRONG_LENGTH.clone();
        }
        if (offset + lc > _ndefFile.length) {
            return SW_WRONG_PARAMETERS.clone();
        }
        System.arraycopy(apdu, 5, _ndefFile, offset, lc);
        return SW_OK.clone();
    }

    /**
     * Verify without data tells whether the right is already held (90 00) or a password is needed
     * (63 00); with the 16-byte password it grants the right when the password matches.
     */
    private byte[] verify(byte[] apdu) {
        if (_selectedFile != NDEF_FILE_ID) {
            return SW_NO_CURRENT_EF.clone();
        }
        int p2 = apdu[3] & 0xFF;
        if (p2 != 0x01 && p2 != 0x02) {
            return SW_WRONG_PARAMETERS.clone();
        }
        boolean read = p2 == 0x01;
        int lc = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        if (lc == 0) {
            boolean granted = read ? (!_readLocked || _readGranted) : (!_writeLocked || _writeGranted);
            return granted ? SW_OK.clone() : new byte[] {0x63, 0x00};
        }
        if (lc != 16 || apdu.length != 21) {
            return SW_WRONG_LENGTH.clone();
        }
        byte[] password = Arrays.copyOfRange(apdu, 5, 21);
        if (!Arrays.equals(password, read ? _readPassword : _writePassword)) {
            return new byte[] {0x63, (byte) 0xC2};
        }
        if (read) {
            _readGranted = true;
        } else {
            _writeGranted = true;
        }
        return SW_OK.clone();
    }

    private byte[] sendInterrupt() {
        if (_selectedFile != SYSTEM_FILE_ID) {
            return SW_NO_CURRENT_EF.clone();
        }
        _watch.onInterrupt();
        return SW_OK.clone();
    }

    private byte[] selectedFile() {
        switch (_selectedFile) {
            case CC_FILE_ID:
                return _ccFile;
            case NDEF_FILE_ID:
                return _ndefFile;
            case SYSTEM_FILE_ID:
                return _systemFile;
            default:
                return null;
        }
    }
}
