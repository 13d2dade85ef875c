/*
 * Callback the activity registers to reset sync state after an NFC failure.
 */
package com.belretec.activity.comm.m053.m053nfc.activity;

public interface NfcErrorHandler {
   void onError();
}
