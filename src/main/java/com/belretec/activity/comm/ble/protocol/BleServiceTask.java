package com.belretec.activity.comm.ble.protocol;

import android.os.Bundle;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.CommTaskFunction;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.comm.ble.BleScanResult;

/**
 * Interface for classes managed by the GATT services. These are resource that are configured
 * and run on a per-connection basis, and allow the calling class to perform its function
 * without having to re-implement the service architecture, handling things like timeouts and
 * initial connection.
 *
 * @param <I>   (optional) for asynch runtime argument
 * @param <O>   (optional) returned from running task
 */
public interface BleServiceTask<I, O> {
    // Task state
    boolean isRunning();

    boolean isReadyToRun();

    boolean isComplete();

    boolean isError();

    int getResponseCode();

    void cancel();

    void abort(boolean forceAbort);

    I getArgument();

    /**
     * Setters typed to return the task allow configuration calls to be chained.
     */
    BleServiceTask<I, O> setArgument(I arg);

    O getResult();

    void setNotificationID(int newNotificationID);

    int getNotificationID();

    int getErrorSid();

    void setBackgroundTask(boolean flag);

    boolean isBackgroundTask();

    void setForwardResultToProcessingService(boolean flag);

    boolean isForwardResultToProcessingService();

    MacAddress getTargetAddress();

    BleServiceTask<I, O> setTargetAddress(MacAddress address);

    BleServiceTask<I, O> setKeepConnected(boolean keepConnected);

    boolean isKeepConnected();

    boolean isRunInForeground();

    BleServiceTask<I, O> setRunInForeground(boolean runInForeground);

    // Notification parameters
    @StringRes int getNotificationTitle();

    /**
     * The title is a string resource ID, while the content text is a CharSequence.
     */
    BleServiceTask<I, O> setNotificationTitle(@StringRes int text);

    CharSequence getNotificationContentText();

    BleServiceTask<I, O> setNotificationContentText(CharSequence text);

    boolean getNotificationShowProgress();

    BleServiceTask<I, O> setNotificationShowProgress(boolean flag);

    // Action methods
    boolean updateScan(BleScanResult scan);

    /**
     * Runs against the given engine, starting from the scan that found the target device.
     */
    void start(TDLSProtocolEngine engine, BleScanResult scan);

    void reportCompleted(Object result);

    /**
     * The error is a string resource ID; the suffix adds free-text detail.
     */
    void reportError(@StringRes int error, String messageSuffix);

    CommTaskFunction getTaskFunction();

    void restart(BleScanResult scan, Object tag);

    boolean matches(BleScanResult scan);

    void sendMessage(Bundle message);
}
