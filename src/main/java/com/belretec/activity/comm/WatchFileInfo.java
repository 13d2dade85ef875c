/*
 * Holds fixed details of one device file, set once in the constructor and exposed through getters
 * and toString.
 */
package com.belretec.activity.comm;

/**
 * Represents information about file stored on the device:
 * File name
 * Reported file size
 * Status
 * Watch error code
 */

public class WatchFileInfo {
    /**
     * Errors are negative, STATUS_OK is 1 and STATUS_UNKNOWN is 0; the constructor does not check
     * that a status is one of these.
     */
    public static final int STATUS_NOT_FOUND = -1;
    public static final int STATUS_SYSTEM_ERROR = -5;
    public static final int STATUS_INCORRECT_LENGTH = -10;
    public static final int STATUS_OTHER_ERROR = -11;
    public static final int STATUS_OK = 1;
    public static final int STATUS_UNKNOWN = 0;

    private final String _fileName;
    private final int _status;
    private final int _watchErrorCode;
    private final int _reportedSize;

    /**
     * The argument order is name, size, status, error code, unlike the field order in toString;
     * the last three are all ints, so swapped arguments compile silently.
     */
    public WatchFileInfo(String fileName, int reportedSize, int status, int watchErrorCode) {
        super();
        _fileName = fileName;
        _reportedSize = reportedSize;
        _status = status;
        _watchErrorCode = watchErrorCode;
    }

    public String getFileName() {
        return _fileName;
    }

    public int getStatus() {
        return _status;
    }

    public int getWatchErrorCode() {
        return _watchErrorCode;
    }

    public int getReportedSize() {
        return _reportedSize;
    }

    @Override
    public String toString() {
        return "WatchFileInfo{" +
                "_fileName='" + _fileName + '\'' +
                ", _status=" + _status +
                ", _watchErrorCode=" + _watchErrorCode +
                ", _reportedSize=" + _reportedSize +
                '}';
    }
}
