/*
 * Receives a sequencer's completion, errors, progress, notifications and scan requests; Sequencer
 * calls onComplete, onProgress and onNotification from its doOn* methods.
 */
package com.belretec.activity.comm.ble.protocol;

import android.os.Bundle;
import android.support.annotation.StringRes;

public interface SequencerCallback {
    void onComplete(Object asyncResult);

    void onError(@StringRes int errorTid, String detail);

    void onProgress(int code, String statusMessage);

    void onNotification(Bundle noticeBundle);

    void onRequestScan(long timeout, Object tag);
}
