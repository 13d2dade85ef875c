/*
 * Declares what a watch search scanner offers: timed scans with start, stop and status checks,
 * adapter restart, and state saved to and restored from a Bundle. ScanCallback is how it reports
 * found watches with an error code, scan completion and errors, and asks for location or an
 * activity launch.
 */
package com.belretec.activity.operations;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.objects.WatchID;

import java.util.List;

public interface WatchSearchScanner {

    void releaseScan();

    void restartAdapter();

    void startScan(long scanTimeMs);

    boolean isScanRunning();

    boolean isScanFinished();

    void stopScan();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void reportResults();

    Bundle saveState();

    void restoreState(@Nullable Bundle restore);

    @NonNull
    List<WatchID> getForeignWatches();

    void close();

    interface ScanCallback {

        void enableLocation();

        void onCallStartActivityForResult(Intent intent);

        void onWatchFound(WatchID id, int errorCode);

        void onScanFinished();

        void onError(String message, int id);
    }
}
