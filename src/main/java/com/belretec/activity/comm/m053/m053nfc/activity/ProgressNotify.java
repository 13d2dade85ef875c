/*
 * Callback that receives a sync progress value; the activity shows it on its bar and, at 100, may
 * schedule a close.
 */
package com.belretec.activity.comm.m053.m053nfc.activity;

public interface ProgressNotify {
   void onProgressChanged(int progress);
}
