/*
 * Callback the activity registers to clear tag state and close when syncing ends.
 */
package com.belretec.activity.comm.m053.m053nfc.activity;

public interface NfcDoneHandler {
   void onFinished();
}
