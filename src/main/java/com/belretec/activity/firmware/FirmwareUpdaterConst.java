/*
 * Result codes for a firmware update run: success is -1, cancel is 0, and 1 to 3 mark failures or
 * no update needed.
 */
package com.belretec.activity.firmware;

public class FirmwareUpdaterConst {

    private FirmwareUpdaterConst() {
        // this constructor block the instantiation of this class
    }

    public static final int RESULT_SUCCEEDED = -1;
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_FAILED_FATAL = 2;
    public static final int RESULT_UPDATE_NOT_NEEDED = 3;

}
