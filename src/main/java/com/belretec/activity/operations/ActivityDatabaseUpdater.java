/*
 * Defines the contract for writing a batch of activity data objects to the database. Completion is
 * reported asynchronously, either as synchronization metadata or as an error message.
 */
package com.belretec.activity.operations;

import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.SynchronizationMetadata;

import java.util.List;

public interface ActivityDatabaseUpdater {
    void startUpdating(List<ActivityDataObject> dataObjectsList, UpdatingCompleteCallback callback);


    public interface UpdatingCompleteCallback {
        void onUpdatingCompeted(SynchronizationMetadata metadata);
        void onUpdatingFailed(String errorMessage);
    }

}
