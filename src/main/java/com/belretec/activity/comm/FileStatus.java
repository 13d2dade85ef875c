/*
 * Immutable record of a watch file's name, reported size and open error, created only through the
 * nested Builder. The builder's type parameter lets subclass builders such as FileImage's chain
 * the inherited setters and still get their own type back. newBuilder(copy) seeds a builder with
 * just these three base fields.
 */
package com.belretec.activity.comm;

public class FileStatus {
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies only the base fields, so an image's data and category are not carried over.
     */
    public static Builder newBuilder(FileStatus copy) {
        Builder builder = new Builder();
        builder._fileName = copy._fileName;
        builder._reportedSize = copy._reportedSize;
        builder._openError = copy._openError;
        return builder;
    }

    private final String _fileName;
    private final int _reportedSize;
    private final int _openError;

    protected FileStatus(Builder builder) {
        _fileName = builder._fileName;
        _reportedSize = builder._reportedSize;
        _openError = builder._openError;
    }

    /**
     * @return The name of the file.
     */
    public String getFileName() {
        return _fileName;
    }

    /**
     * @return The size of the file as reported by the watch.
     */
    public int getReportedSize() {
        return _reportedSize;
    }

    /**
     * @return The error reported when opening the file.
     */
    public int getOpenError() {
        return _openError;
    }

    @Override
    public String toString() {
        return "FileStatus{" +
                "_fileName='" + _fileName + '\'' +
                ", _reportedSize=" + _reportedSize +
                ", _openError=" + _openError +
                '}';
    }

    /**
     * T is the concrete builder subclass; the unchecked casts in the setters are valid as long as
     * each subclass passes itself as T.
     */
    public static class Builder<T extends Builder<T>> {
        private String _fileName;
        private int _reportedSize;
        private int _openError;

        protected  Builder() { }

        public T setFileName(String val) {
            _fileName = val;
            //noinspection unchecked
            return (T) this;
        }

        public T setReportedSize(int val) {
            _reportedSize = val;
            //noinspection unchecked
            return (T) this;
        }

        public T setOpenError(int watchError) {
            _openError = watchError;
            //noinspection unchecked
            return (T) this;
        }

        public FileStatus build() {
            return new FileStatus(this);
        }
    }
}
