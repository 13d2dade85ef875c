/*
 * Parses the fixed 52-byte descriptor header read from the watch's tag memory into an 8-byte ID
 * string and nine 32-bit fields. The fields are memory size, database start address and size, and
 * the start address and size of the receive, transmit and status communication areas. The
 * constructor copies the ID, then decodes each field at its fixed offset with initField, and the
 * getters return the values unchanged.
 */
package com.belretec.activity.comm.m053.m053nfc;

import java.io.UnsupportedEncodingException;

public class DBDescHeader {
    /**
     * Equals the last field's offset plus its 4-byte width (48 + 4); bytes 20 to 27, between
     * DB_SIZE_IDX and COMM_RX_START_IDX, are not decoded.
     */
    public static final int DESCRIPTOR_HEADER_SIZE = 52;

    static final int WATCH_ID_IDX = 0;
    static final int WATCH_ID_SIZE = 8;

    static final int MEMORY_SIZE_IDX = 8;
    static final int DB_START_ADDR_IDX = 12;
    static final int DB_SIZE_IDX = 16;

    static final int COMM_RX_START_IDX = 28;
    static final int COMM_RX_SIZE_IDX = 32;
    static final int COMM_TX_START_IDX = 36;
    static final int COMM_TX_SIZE_IDX = 40;
    static final int COMM_STAT_START_IDX = 44;
    static final int COMM_STAT_SIZE_IDX = 48;

    private String watchID;
    private int memorySize;
    private int dbStartAddress;
    private int dbSize;
    private int commWRxStartAddress;
    private int commWRxSize;
    private int commWTxStartAddress;
    private int commWTxSize;
    private int commStatStartAddress;
    private int commStatSize;

    public DBDescHeader(byte[] passedHeader) {
        byte[] _ID = new byte[WATCH_ID_SIZE];
        // Throws if the passed header is shorter than 8 bytes, whereas a later field that does not
        // fit only falls back to 0.
        System.arraycopy(passedHeader, WATCH_ID_IDX, _ID, 0, WATCH_ID_SIZE);
        try {
            watchID = new String(_ID, "UTF8");
        } catch (UnsupportedEncodingException e) {
        }
        memorySize = initField(passedHeader, MEMORY_SIZE_IDX);
        dbStartAddress = initField(passedHeader, DB_START_ADDR_IDX);
        dbSize = initField(passedHeader, DB_SIZE_IDX);
        commWRxStartAddress = initField(passedHeader, COMM_RX_START_IDX);
        commWRxSize = initField(passedHeader, COMM_RX_SIZE_IDX);
        commWTxStartAddress = initField(passedHeader, COMM_TX_START_IDX);
        commWTxSize = initField(passedHeader, COMM_TX_SIZE_IDX);
        commStatStartAddress = initField(passedHeader, COMM_STAT_START_IDX);
        commStatSize = initField(passedHeader, COMM_STAT_SIZE_IDX);
    }


    /**
     * Decodes four bytes big-endian, or returns 0 when all four do not fit in the buffer. Each
     * byte is masked after shifting because Java bytes are signed: 0x80 at startIdx + 3 widens to
     * 0xFFFFFF80 and the mask keeps 0x80. Example: bytes 00 00 01 02 give 258.
     */
    private int initField(byte[] fromBuf, int startIdx)
    {
        int _result = 0;
        if (startIdx < fromBuf.length && (startIdx+4) <= fromBuf.length) {
            _result = ((fromBuf[startIdx + 0] << 24) & 0xFF000000) +
                    ((fromBuf[startIdx + 1] << 16) & 0x00FF0000) +
                    ((fromBuf[startIdx + 2] << 8) & 0x0000FF00) +
                    ((fromBuf[startIdx + 3] << 0) & 0x000000FF);
        }
        return (_result);
    }

    public String getWatchID() { return (watchID); }
    public  int getMemorySize() { return (memorySize); }
    public  int getDBStartAddress() { return (dbStartAddress); }
    public  int getDBSize() { return (dbSize); }
    public  int getCOMMWRxStartAddress() { return (commWRxStartAddress); }
    public  int getCOMMWRxSize() { return (commWRxSize); }
    public  int getCOMMWTxStartAddress() { return (commWTxStartAddress); }
    public  int getCOMMWTxSize() { return (commWTxSize); }
    public  int getCOMMWStatStartAddress() { return (commStatStartAddress); }
    public  int getCOMMWStatSize() { return (commStatSize);  }
}
