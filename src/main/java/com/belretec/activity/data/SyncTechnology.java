package com.belretec.activity.data;

/**
 * Synchronization technologies for correlating events.
 */
public enum SyncTechnology {

    /** Bluetooth Low Energy */
    BLE,

    /** NFC */
    NFC,
}
