/*
 * Adds to the byte record what a file read from a watch carries: a name, a fixed category, and a
 * read error code and message. The name also serves as the record's display name. Validation fails
 * on any nonzero read error before the byte fields are checked.
 */
package com.belretec.activity.comm;

public class BaseWatchSynchronizationFile extends ByteFieldRecord implements WatchSynchronizationFile {
    private static final String LOG_TAG = BaseWatchSynchronizationFile.class.getSimpleName();

    private final PCCFileCategory _pccFileCategory;
    private String _fileName;
    private int _readErrorCode;
    private String _readErrorMsg;

    protected BaseWatchSynchronizationFile(FieldCompilation fieldCompilation, PCCFileCategory pccFileCategory) {
        super(fieldCompilation);
        _pccFileCategory = pccFileCategory;
    }

    @Override
    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    @Override
    public String getFileName() {
        return _fileName;
    }

    @Override
    public void setReadError(int readErrorCode, String readErrorMessage) {
        _readErrorCode = readErrorCode;
        _readErrorMsg = readErrorMessage;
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
    public PCCFileCategory getFileCategory() {
        return _pccFileCategory;
    }

    @Override
    public String getName() {
        return getFileName();
    }

    /**
     * A read error code of 0, the default when setReadError is never called, counts as no error;
     * any other code throws before the field checks run.
     */
    @Override
    public void validate() throws ValidationException {
        if (getReadErrorCode() != 0) {
            throw new ValidationException("Read error: " + getReadErrorCode());
        }
        super.validate();
    }


}
