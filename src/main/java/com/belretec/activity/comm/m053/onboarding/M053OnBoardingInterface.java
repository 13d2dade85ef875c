/*
 * Lets the hosting activity set watch details for NFC and store a string table of sync settings.
 */
package com.belretec.activity.comm.m053.onboarding;

import java.util.Hashtable;

public interface M053OnBoardingInterface {
    void M053NfcSetWatchDetails();

    void M053AddSyncSettings(String key, String type);

    void M053ClearSyncSettings();

    Hashtable<String, String> M053GetSyncSettings();
}
