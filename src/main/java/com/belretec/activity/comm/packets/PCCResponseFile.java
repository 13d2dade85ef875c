package com.belretec.activity.comm.packets;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

/**
 * Class that knows how to unpack the raw response bytes from a watch response to a file request.  This is a base
 * response that is used for FileInfo, FileRead and FileWrite.
 */
public class PCCResponseFile {
    public final static int ERROR_INVALID_HANDLE = 2;
    public final static int ERROR_WATCH_DID_NOT_UNDERSTAND = 0xff;

    private final static byte VALUE_ACK = 0;
    private final static byte VALUE_NACK = 1;

    /**
     * Offsets overlap because the layout depends on the response kind. Byte 1 is the handle in an
     * ack or the legacy error code. Byte 2 starts the file size, the error code or the read data.
     */
    private final static int BYTE_ACK = 0;
    private final static int BYTE_LEGACY_ERROR_CODE = 1;
    private final static int BYTE_FILE_HANDLE = 1;
    private final static int BYTE_FILE_SIZE = 2;
    private final static int BYTE_ERROR_CODE = 2;
    private final static int BYTE_READ_DATA_START = 2;

    private final byte[] _payload;

    /**
     * Creates a new instance wrapping the given payload
     *
     * @param payload must be non-null
     */
    public PCCResponseFile(@NonNull byte[] payload) {
        _payload = payload;
    }

    /**
     * Returns true if the ack/nack indicates a successful request; false otherwise.
     *
     * @return the ack/nack value
     */
    public boolean isAck() {
        return (_payload.length > 0) && (_payload[BYTE_ACK] == VALUE_ACK);
    }

    /**
     * Return the error code associated with this message.  This will return a non-zero value only if
     * the response is a NACK.
     *
     * @return the error code, 0 for an ACK, or -1 for a NACK without an error code
     */
    public byte getErrorCode() {
        // An ACK gives 0. Otherwise byte 2 is used if present, else byte 1, else -1. For example,
        // a NACK payload {1, 5} gives 5.
        return isAck() ? (byte) 0 : (_payload.length > BYTE_ERROR_CODE) ? _payload[BYTE_ERROR_CODE] :
                (_payload.length > BYTE_LEGACY_ERROR_CODE) ? _payload[BYTE_LEGACY_ERROR_CODE] : (byte) -1;
    }

    /**
     * Returns the file handle associated with this message.  This will return the handle byte in the ack
     * case, otherwise zero if in a nack case.
     *
     * @return the file handle
     */
    public byte getFileHandle() {
        // Any NACK, including an empty payload, gives 0.
        return isAck() && _payload.length > BYTE_FILE_HANDLE ? _payload[BYTE_FILE_HANDLE] : 0;
    }

    /**
     * Returns the file size.  This will only be set for a file info response.
     *
     * @return the file size, or zero if the file size is undetermined (e.g., we got bad data)
     */
    public int getFileSize() {
        // The size is a big-endian int, ByteBuffer's default order, starting at byte 2.
        return _payload.length < BYTE_FILE_SIZE + 4 ? 0 :
                ByteBuffer.wrap(_payload).getInt(BYTE_FILE_SIZE);
    }

    /**
     * Copies up to maxLen data bytes from this response to the destination byte array.  If there is no data the
     * array remains untouched.  The data written in the byte array begins at byteArrayStart.
     *
     * @param byteArray      the destination byte array to receive the data
     * @param byteArrayStart where in the byte array to begin copying to
     * @param maxLen         maximum number of bytes to copy
     * @return the number of data bytes contained in this response, which may be more than maxLen
     */
    public int copyData(@NonNull byte[] byteArray, int byteArrayStart, int maxLen) {
        // Data begins at byte 2. The full data length is returned even when only maxLen bytes are
        // copied, so a result above maxLen means the copy was truncated. For example, a 22-byte
        // payload reports 20.
        final int readLength = Math.max(0, _payload.length - BYTE_READ_DATA_START);
        if (readLength > 0) {
            System.arraycopy(_payload, BYTE_READ_DATA_START, byteArray, byteArrayStart, Math.min(maxLen, readLength));
        }
        return readLength;
    }
}
