/*
 * Holds numeric response codes shared by sequencers; the private constructor prevents instances
 * from being created.
 */
package com.belretec.activity.comm.ble.protocol;

public class SequencerResponseCodes {
    private static final String LOG_TAG = SequencerResponseCodes.class.getSimpleName();
    public static final int KEEP_ALIVE = 1001;
    public static final int FIRMWARE_UPDATE = 1002;

    private SequencerResponseCodes() {}
}
