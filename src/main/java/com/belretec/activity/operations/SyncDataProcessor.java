package com.belretec.activity.operations;

import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.data.objects.ActivityDataObject;

import java.util.List;

/**
 * A sync data processor's job is take a set of sync files, apply processing algorithms,
 * and return a list of activity data objects that can be used to update the local
 * database.
 */
public interface SyncDataProcessor {

    /**
     * Results arrive through the callback, not a return value; SyncProcessingHelper starts the
     * database update from onProcessingCompleted.
     */
    void startProcessing(SyncFileSet fileSet, ProcessingCallback callback);

    void cancel();

    public interface ProcessingCallback {
        void onProcessingCompleted(List<ActivityDataObject> result);
        void onProcessingFailure(String message);
    }
}
