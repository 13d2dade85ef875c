/*
 * Reports Bluetooth adapter and scanning state through three boolean queries.
 */
package com.belretec.activity.comm.ble.support;

public interface BleScanner {

    boolean isAdapterLogicallyEnabled();
    boolean isScanningEnabled();
    boolean isScanningActive();
}
