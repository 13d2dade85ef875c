/*
 * Services a Sequencer relies on from whatever runs it: sending packets with a response timeout,
 * delays, finishing, reconnect requests, error and progress reports, and access to the context,
 * connection metadata and BLE parameters. ParentHostingSequencer.Host implements it for children.
 */
package com.belretec.activity.comm.ble.protocol;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.packets.PccommPacket;
import com.belretec.activity.data.objects.ConnectionMetadata;

public interface SequencerHost {
    boolean sendCommand(PccommPacket command, long responseTimeout);

    void startDelay(long delay);

    void finish(Sequencer processor, boolean force);

    void requestReconnect(long timeout, Object tag);

    void onError(@StringRes int errorTid, String detail);

    void onProgress(int code, String statusMessage);

    void onSendNotification(Bundle noticeBundle);

    Context getContext();

    boolean isKeepConnected();

    ConnectionMetadata getCurrentMetadata();

    BleParameters getParameters();
}
