/*
 * Works out which features an M3xx watch offers from its model number and firmware version string.
 * getCapabilities always sets the activity bit and adds the sleep bit when hasSleepCapability
 * agrees. That check passes every model except M372 outright, and for M372 it reads the activity
 * and firmware module numbers from the decoded version.
 */
package com.belretec.activity.comm.m372;

import android.util.Log;

import com.belretec.activity.firmware.FirmwareVersionHelper;
import com.belretec.activity.firmware.ModuleVersionMap;

import java.text.ParseException;

public class M3xxCapabilities {

    /** Capability mask for activity tracking */
    public static final int CAPABILITY_ACTIVITY = 1;

    /** Capability mask for workout recording */
    public static final int CAPABILITY_WORKOUTS = 1 << 1;

    /** Capability mask for sleep recording. */
    public static final int CAPABILITY_SLEEP = 1 << 2;

    private static final String LOG_TAG = M3xxCapabilities.class.getSimpleName();

    /**
     * Sleep is reported when the activity module is at least 101 or the firmware module is at
     * least 112; either threshold alone is enough.
     */
    public static final int MINIMUM_SLEEP_REV_A = 101;

    public static final int MINIMUM_SLEEP_REV_F = 112;

    private M3xxCapabilities() {
    }

    /**
     * Determine the capabilities based upon model and firmware version.
     * @param model Model ID
     * @param firmwareVersion Firmware version. May be null.
     * @return One or more of {@link #CAPABILITY_ACTIVITY}, {@link #CAPABILITY_SLEEP}, {@link #CAPABILITY_WORKOUTS}
     */
    public static int getCapabilities(String model, String firmwareVersion) {
        Log.i(LOG_TAG, "getCapabilities: model=" + model + " firmware=" + firmwareVersion);
        int capability = CAPABILITY_ACTIVITY;

        if (hasSleepCapability(model, firmwareVersion)) {
            capability = capability | CAPABILITY_SLEEP;
        }

        return capability;
    }

    public static boolean hasSleepCapability(String model, String firmwareVersion) {
        // String.equals with a null argument is false, so a null model also counts as non-M372 and
        // is reported sleep-capable.
        if (!M3xxConstants.M372ModelNumber.equals(model)) {
            return true;
        }

        if (firmwareVersion == null) {
            return false;
        }

        boolean isCapable = false;
        try {
            ModuleVersionMap versionMap = FirmwareVersionHelper.decodeVersion(firmwareVersion);

            // A module missing from the map leaves its number at 0, below both thresholds; -1 is
            // passed to silentlyParseInt as its fallback.
            int activityVersion = 0;
            if (versionMap.getModuleNames().contains("activity")) {
                activityVersion = FirmwareVersionHelper.silentlyParseInt(versionMap.getModuleVersion("activity"), -1);
            }

            int firmwareVersionNumber = 0;
            if (versionMap.getModuleNames().contains("firmware")) {
                firmwareVersionNumber = FirmwareVersionHelper.silentlyParseInt(versionMap.getModuleVersion("firmware"), -1);
            }

            // Example: activity 100 with firmware 112 passes on firmware; activity 101 with
            // firmware 0 passes on activity; activity 100 with firmware 111 fails.
            isCapable = activityVersion >= MINIMUM_SLEEP_REV_A
                    || firmwareVersionNumber >= MINIMUM_SLEEP_REV_F;
        } catch (ParseException e) {
            // A version string that cannot be decoded is logged and leaves the result false.
            Log.e(LOG_TAG, "error parsing firmware version " + e.getMessage());
        }

        return isCapable;
    }
}
