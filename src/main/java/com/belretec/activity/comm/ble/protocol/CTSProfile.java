package com.belretec.activity.comm.ble.protocol;

import android.os.ParcelUuid;

/**
 * Class defining object ofr engine use when interaction with CTS profile devices over a BLE
 * connection.
 */

public class CTSProfile {
    private static final String LOG_TAG = CTSProfile.class.getSimpleName();
    /**
     * These are standard 16-bit Bluetooth assigned numbers placed on the Bluetooth base UUID. 2902
     * is a descriptor, not a characteristic.
     */
    public static final ParcelUuid CURRENT_TIME_SERVICE =
            ParcelUuid.fromString("00001805-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid CURRENT_TIME_CHARACTERISTIC =
            ParcelUuid.fromString("00002a2b-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid LOCAL_TIME_INFO_CHARACTERISTIC =
            ParcelUuid.fromString("00002a0f-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid CLIENT_CHARACTERISTIC_CONFIGURATION =
            ParcelUuid.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
