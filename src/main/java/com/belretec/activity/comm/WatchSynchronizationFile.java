package com.belretec.activity.comm;

import com.belretec.activity.FileSerializable;

/**
 * A file read during sync with a watch.
 * This interface defines the behaviors of all watch sync files.
 */

public interface WatchSynchronizationFile extends DataRecord, FileSerializable{
    /**
     * @return the category of the file
     */
    PCCFileCategory getFileCategory();

    /** Get the read error code
     *
     * @return the error code
     */
    int getReadErrorCode();

    /** Get the read error message (if any)
     *
     * @return The message
     */
    String getReadErrorMessage();

    /**
     * getFileName then reports this name, which the cache manager uses in archived diagnostic file
     * names.
     */
    void setFileName(String fileName);

    /** Set or clear read error info.
     *
     * @param errorCode the error code
     * @param errorMessage The message (or null)
     */
    void setReadError(int errorCode, String errorMessage);
}
