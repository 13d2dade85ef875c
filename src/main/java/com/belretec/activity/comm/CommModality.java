/*
 * Enumerates the two communication modalities, NFC and BLE.
 */
package com.belretec.activity.comm;

public enum CommModality {
    NFC,
    BLE
}
