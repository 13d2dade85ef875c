/*
 * Callback pair announcing a built WatchSynchronizer or a canceled construction.
 */
package com.belretec.activity.operations;

public interface OnSynchronizerConstructedListener {

    void onSynchronizerConstructed(WatchSynchronizer synchronizer);

    void onSynchronizerConstructionCanceled(String message);

}
