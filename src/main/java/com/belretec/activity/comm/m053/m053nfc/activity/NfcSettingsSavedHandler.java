/*
 * Single no-argument callback, onSaved, for a listener to implement.
 */
package com.belretec.activity.comm.m053.m053nfc.activity;

public interface NfcSettingsSavedHandler {
   void onSaved();
}
