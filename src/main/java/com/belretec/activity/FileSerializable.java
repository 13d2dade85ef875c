/*
 * Contract for objects that supply their content as bytes with a file name.
 */
package com.belretec.activity;

public interface FileSerializable {
    byte[] getData();
    String getFileName();
}
