package com.belretec.activity.operations;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.belretec.activity.data.objects.WatchID;

import java.util.List;

/**
 * Watch Search Scanner provides this service back to the watch search scanner - this is the
 * "contract" that the things which use the scanner can call.
 */
public interface WatchSearchScannerHost {

    void startScan(long scanTimeMs);

    boolean isScanning();

    boolean isScanFinished();

    /**
     * Unlike WatchSearchScanner.stopScan, the caller says whether the scan ran to completion.
     */
    void stopScan(boolean completed);

    Intent getRestartIntent();

    /**
     * Declared non-null.
     */
    @NonNull
    List<WatchID> getForeignWatches();

    boolean reportResults();

    void restartAdapter();
}
