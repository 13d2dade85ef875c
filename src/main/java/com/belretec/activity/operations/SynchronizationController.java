package com.belretec.activity.operations;

/**
 * Used by the UI to start a synchronization.
 */
public interface SynchronizationController {

    /**
     * Progress and outcome are reported through SynchronizationCompleteListener.
     */
    void startSync();
}
