package com.belretec.activity.comm;

import android.support.annotation.NonNull;

/**
 * Interface for a binary data record.
 *
 */
public interface DataRecord
{
    /**
     * Set the record data.
     *
     * @param recordData The data for the record. Must be non-null.
     */
    void setData(@NonNull byte[] recordData);

    /**
     * Set the record data from a range within an existing byte array.
     *
     * @param sourceData   Source data buffer
     * @param sourceOffset Offset into the source data buffer
     * @param sourceLength Length in bytes of the range
     */
    void setData(@NonNull byte[] sourceData, int sourceOffset, int sourceLength);

    /**
     * @return The record data
     */
    byte[] getData();

    /**
     * @return Human readable name of this record type
     */
    String getName();

    /**
     * Checks the validity of the record, via whatever criteria is
     * appropriate for the implementor.
     *
     * @throws ValidationException If the data record is not valid.
     */
    void validate() throws ValidationException;

    /**
     * @return true if the implementor considers the data record to be valid
     */
    boolean isValid();

    /**
     * @return The expected length of data
     */
    int getExpectedLength();
}
