/*
 * Describes one file to transfer by its category, its name and its expected size. The two-argument
 * constructor fills in FILE_SIZE_UNKNOWN (-1) for the size, and all three values are fixed at
 * construction.
 */
package com.belretec.activity.comm;

public class PCCFileSpec {

    public static final int FILE_SIZE_UNKNOWN = -1;

    private final PCCFileCategory _fileCategory;

    private final String _fileName;

    private final int _expectedSize;

    public PCCFileSpec(final PCCFileCategory fileCategory, final String fileName) {
        this(fileCategory, fileName, FILE_SIZE_UNKNOWN);
    }

    /**
     * No checks are made: a null category or name and any size, including other negatives, are
     * stored as given.
     */
    public PCCFileSpec(final PCCFileCategory fileCategory, final String fileName, final int expectedSize) {
        _fileCategory = fileCategory;
        _fileName = fileName;
        _expectedSize = expectedSize;
    }

    public PCCFileCategory getFileCategory() {
        return _fileCategory;
    }

    public String getFileName() {
        return _fileName;
    }

    public int getExpectedSize() {
        return _expectedSize;
    }

    @Override
    public String toString() {
        return "PCCFileSpec{" +
                "_fileCategory=" + _fileCategory +
                ", _fileName='" + _fileName + '\'' +
                ", _expectedSize=" + _expectedSize +
                '}';
    }
}
