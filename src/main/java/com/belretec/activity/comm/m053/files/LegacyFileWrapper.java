package com.belretec.activity.comm.m053.files;

import android.support.annotation.NonNull;

import com.belretec.activity.comm.PCCFileCategory;
import com.belretec.activity.comm.WatchSynchronizationFile;

/**
 * The LegacyFileWrapper is a helper class that wraps a byte array-based file format.
 */
public abstract class LegacyFileWrapper implements WatchSynchronizationFile {

    /**
     * Legacy wrappers keep their state in one fixed-size buffer; the logical length is tracked
     * separately in _actualLength.
     */
    private static final String LOG_TAG = LegacyFileWrapper.class.getSimpleName();

    private final byte[] _dataBytes;
    private String _fileName;
    private int _actualLength;
    private int _readErrorCode;
    private String _readErrorMsg;

    /**
     * Instantiates a new legacy file wrapper.
     *
     * @param size the size in bytes to use for the internal byte buffer.
     */
    protected LegacyFileWrapper(final int size) {
        // The buffer size is fixed here, and setData and getData never copy more than this many
        // bytes.
        _dataBytes = new byte[size];
    }

    @Override
    public void setFileName(final String fileName) {
        _fileName = fileName;
    }

    @Override
    public String getFileName() {
        return _fileName;
    }

    @Override
    public String getName() {
        return getFileName();
    }

    /**
     * Legacy files carry no category, so callers must handle a null result.
     */
    @Override
    public PCCFileCategory getFileCategory() {
        return null;
    }

    @Override
    public void setData(@NonNull final byte[] dataBytes) {
        setData(dataBytes, 0, dataBytes.length);
    }

    @Override
    public void setData(@NonNull final byte[] dataBytes, final int start, final int length) {
        // Input longer than the buffer is cut to the buffer size. Bytes past len keep their
        // earlier contents. If start + len runs past the source array, System.arraycopy throws
        // IndexOutOfBoundsException.
        int len = Math.min(length, _dataBytes.length);
        System.arraycopy(dataBytes, start, _dataBytes, 0, len);
        _actualLength = len;
        // The subclass always gets the whole fixed-size buffer, not just the len bytes copied.
        setLegacyData(_dataBytes);
    }

    /**
     * Set the legacy data using the given byte array.
     *
     * @param dataBytes the data to use for the legacy file wrapper.
     */
    protected abstract void setLegacyData(byte[] dataBytes);

    @Override
    public byte[] getData() {
        // Legacy bytes longer than the buffer are cut off. Shorter ones leave the tail of the
        // buffer unchanged.
        byte[] legacyBytes = getLegacyData();
        System.arraycopy(legacyBytes, 0, _dataBytes, 0, Math.min(legacyBytes.length, _dataBytes.length));
        // This returns the internal buffer itself, so callers share it with this wrapper.
        return _dataBytes;
    }

    /**
     * Get the legacy data based on the internal wrapper state.
     *
     * @return the legacy data bytes.
     */
    protected abstract byte[] getLegacyData();

    @Override
    public void setReadError(final int error, final String message) {
        _readErrorCode = error;
        _readErrorMsg = message;
    }

    @Override
    public int getReadErrorCode() {
        return _readErrorCode;
    }

    @Override
    public String getReadErrorMessage() {
        return _readErrorMsg;
    }

    @Override
    public int getExpectedLength() {
        return _dataBytes.length;
    }
}
