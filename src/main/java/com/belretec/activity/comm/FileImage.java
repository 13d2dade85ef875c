/*
 * Holds the result of reading one file from the watch: the base name, reported size and open error
 * from FileStatus, plus the file's bytes, its category and an app error code and message. Values
 * are set through the nested Builder, whose setters return the FileImage builder type through
 * FileStatus.Builder's self-typed parameter, and build() produces an immutable snapshot.
 */
package com.belretec.activity.comm;

import android.support.annotation.NonNull;

import com.belretec.activity.R;

import java.util.Arrays;

/**
 * A data container for watch file images.
 */
public class FileImage extends FileStatus {

    public int getDataLength() {
        return _data != null ? _data.length : 0;
    }

    /**
     * Returns the held array itself, so callers can change the image's contents through it.
     */
    public byte[] getData() {
        return _data;
    }

    public int getErrorCode() {
        return _errorCode;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public PCCFileCategory getFileCategory() {
        return _pccFileCategory;
    }

    @Override
    public String toString() {
        return "FileImage{" +
                super.toString() +
                "_errorCode=" + _errorCode +
                ", _errorMessage='" + _errorMessage + '\'' +
                ", dataLength=" + (_data != null ? _data.length : 0) +
                ", fileCategory=" + _pccFileCategory +
                '}';
    }

    private final int _errorCode;
    private final String _errorMessage;
    private final PCCFileCategory _pccFileCategory;
    private final byte[] _data;

    private FileImage(Builder builder) {
        super(builder);
        _errorCode = builder._errorCode;
        _errorMessage = builder._errorMessage;
        _pccFileCategory = builder._pccFileCategory;
        // Copies the builder's array, so later changes to the array passed to setData do not reach
        // the built image.
        _data = builder._data != null ? Arrays.copyOf(builder._data, builder._data.length) : null;
    }

    public static class Builder extends FileStatus.Builder<Builder> {
        private int _errorCode;
        private String _errorMessage;
        private byte[] _data;
        private PCCFileCategory _pccFileCategory;

        @Override
        public Builder setOpenError(int watchError) {
            super.setOpenError(watchError);
            _errorCode = R.string.error_pccomm_watch_returned_file_open_error;
            _errorMessage = Integer.toHexString(watchError);
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            _errorCode = errorCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            _errorMessage = errorMessage;
            return this;
        }

        public Builder setData(byte[] data) {
            _data = data;
            return this;
        }

        public Builder setFileCategory(PCCFileCategory pccFileCategory) {
            _pccFileCategory = pccFileCategory;
            return this;
        }

        /**
         * Takes both name and category from the spec, replacing any earlier setFileName or
         * setFileCategory call.
         */
        public Builder setFileSpec(@NonNull PCCFileSpec spec) {
            setFileName(spec.getFileName());
            _pccFileCategory = spec.getFileCategory();
            return this;
        }

        @Override
        public FileImage build() {
            return new FileImage(this);
        }
    }
}
