/*
 * Declares what a sync back end for one communication modality supplies: the modality it serves, a
 * check on advertised device names, and factories for the sync data processor, database updater,
 * watch search scanner and empty sync file set for a given watch.
 */
package com.belretec.activity.comm.packets;

import android.content.Context;
import android.support.annotation.Nullable;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.operations.ActivityDatabaseUpdater;
import com.belretec.activity.operations.SyncDataProcessor;
import com.belretec.activity.operations.WatchSearchScanner;

public interface SyncProvider {
    CommModality getModality();

    /**
     * The name is annotated nullable, so implementations need to return an answer when no device
     * name is available.
     */
    boolean isValidDeviceName(@Nullable  String deviceName);

    SyncDataProcessor createSyncDataProcessor(Context context);

    ActivityDatabaseUpdater createDatabaseUpdater(Context appContext,
                                                  ActivityDatabase activityDatabase);

    WatchSearchScanner getSearchScanner(Context context, WatchSearchScanner.ScanCallback callback);

    SyncFileSet createEmptyFileSet(WatchID watchId, boolean initialSync);
}
