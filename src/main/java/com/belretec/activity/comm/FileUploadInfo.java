/*
 * Immutable description of a file to send to the watch: its name, bytes, category, and
 * bootloader-mode and force-upload flags. All values are set through the chained setters of the
 * nested Builder before build(), and any setter left uncalled leaves its field null or false.
 */
package com.belretec.activity.comm;

public class FileUploadInfo {
    public String getFileName() {
        return _fileName;
    }

    public byte[] getBytes() {
        return _bytes;
    }

    /**
     * Reports 0 when no bytes were set.
     */
    public int getLength() {
        return _bytes != null ? _bytes.length : 0;
    }

    public PCCFileCategory getFileCategory() {
        return _fileCategory;
    }

    public boolean isBootloaderMode() {
        return _bootloaderMode;
    }

    public boolean isForceUpload() {
        return _forceUpload;
    }

    private final boolean _bootloaderMode;
    private final byte[] _bytes;
    private final String _fileName;
    private final PCCFileCategory _fileCategory;
    private final boolean _forceUpload;

    /**
     * Keeps the array passed to setBytes, not a copy, so later changes to that array show through
     * getBytes.
     */
    protected FileUploadInfo(Builder builder) {
        _bootloaderMode = builder._bootloaderMode;
        _bytes = builder._bytes;
        _fileName = builder._fileName;
        _fileCategory = builder._fileCategory;
        _forceUpload = builder._forceUpload;
    }

    @Override
    public String toString() {
        // Logs the byte count, not the contents, and shows "[null]" when no bytes were set.
        return "FileUploadInfo{" +
                "_fileName='" + _fileName + '\'' +
                " length=" + (_bytes != null ? _bytes.length : "[null]") +
                ", _fileCategory=" + _fileCategory +
                ", _bootloaderMode=" + _bootloaderMode +
                ", _forceUpload=" + _forceUpload +
                '}';
    }

    public static class Builder {

        private boolean _bootloaderMode;
        private byte[] _bytes;
        private String _fileName;
        private PCCFileCategory _fileCategory;
        private boolean _forceUpload;

        public Builder setFileName(String fileName) {
            _fileName = fileName;
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            _bytes = bytes;
            return this;
        }

        public Builder setFileCategory(PCCFileCategory fileCategory) {
            _fileCategory = fileCategory;
            return this;
        }

        public Builder setBootloaderMode(boolean bootloaderMode) {
            _bootloaderMode = bootloaderMode;
            return this;
        }

        public Builder setForceUpload(boolean forceUpload) {
            _forceUpload = forceUpload;
            return this;
        }

        public FileUploadInfo build() {
            return new FileUploadInfo(this);
        }
    }
}
