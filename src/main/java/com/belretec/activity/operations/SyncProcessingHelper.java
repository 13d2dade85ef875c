/*
 * Binds one watch to the model provider and sync provider chosen by its model number, and runs the
 * stages of a sync through them. createSyncFileSet makes an empty file set. initializeSyncFileSet
 * adds settings and appointment argument files plus processing options.
 * prepareSyncFileSetForProcessing attaches the previous sync metadata and options, and
 * processSyncFileSet runs the provider's processor and then its database updater. Each stage is a
 * chain of asynchronous callbacks, and each path through it ends in one call to the caller's
 * ProcessingCallback.
 */
package com.belretec.activity.operations;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belretec.activity.comm.CommModality;
import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.comm.WatchSettingsFile;
import com.belretec.activity.comm.WatchSynchronizationFile;
import com.belretec.activity.comm.packets.SyncProvider;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchSettingsSource;

import java.util.List;

import timber.log.Timber;

/**
 * Provides utility methods to find the correct data processor for a
 * particular watch model.
 */
public class SyncProcessingHelper {
    /**
     * Resolves the model provider through FeatureManager from the watch's model number, then asks
     * it for the sync provider of the given modality. A null watch ID or model number throws
     * IllegalArgumentException despite the NonNull annotations.
     */
    public static SyncProcessingHelper createInstance(@NonNull Context context, @NonNull ActivityDatabase activityDatabase,
                                                      @NonNull WatchID watchID, @NonNull CommModality modality) {
        if ((watchID == null) || (watchID.getModelNumber() == null)) {
            throw new IllegalArgumentException("Missing watch model number");
        }

        WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider(watchID.getModelNumber());
        SyncProvider syncProvider = modelProvider.getSyncProvider(modality);

        return new SyncProcessingHelper(context, activityDatabase, watchID, modelProvider, syncProvider);
    }

    /**
     * All collaborators are fixed at construction and the helper keeps no other state, so one
     * instance can run its stages repeatedly for the same watch.
     */
    private final Context _context;
    private final ActivityDatabase _activityDatabase;
    private final WatchID _watchID;
    private final WatchModelProvider _modelProvider;
    private final SyncProvider _syncProvider;

    private SyncProcessingHelper(Context context, ActivityDatabase activityDatabase, WatchID watchID, WatchModelProvider modelProvider, SyncProvider syncProvider) {
        _context = context;
        _activityDatabase = activityDatabase;
        _watchID = watchID;
        _modelProvider = modelProvider;
        _syncProvider = syncProvider;
    }

    /**
     * The set starts empty; initializeSyncFileSet is what fills in its argument files.
     */
    public SyncFileSet createSyncFileSet(boolean initialSync) {
        return getSyncProvider().createEmptyFileSet(getWatchID(), initialSync);
    }

    /**
     * Runs three database reads in sequence, each started from the previous one's onCompleted: the
     * watch settings source, then up to one SynchronizationMetadata record, then the appointments.
     * A failure at any step stops the chain and forwards the message and status unchanged.
     */
    public void initializeSyncFileSet(final SyncFileSet fileSet, @NonNull final ProcessingCallback<SyncFileSet> callback) {
        getActivityDatabase().getWatchSettingsSource(getWatchID(), new ActivityDatabase.TypedDataObjectCallback<WatchSettingsSource>() {
            @Override
            public void onCompleted(WatchSettingsSource settingsSource) {
                // The settings file is built from the stored settings source and marked
                // ARGUMENT_FILE; the same source yields the processing options.
                WatchSettingsFile settingsFile = getModelProvider().createSettingsFile(getContext(), settingsSource);
                fileSet.addFile(settingsFile.getFileName(), settingsFile, SyncFileSet.FileReadStatus.ARGUMENT_FILE);

                fileSet.setSyncProcessingOptions(getModelProvider().createSyncProcessingOptions(getContext(), settingsSource));

                getActivityDatabase().getTypedDataObjectsList(SynchronizationMetadata.class, 1, new ActivityDatabase.TypedDataObjectListCallback<SynchronizationMetadata>() {
                    @Override
                    public void onCompleted(List<SynchronizationMetadata> dataObjects) {

                        getActivityDatabase().getTypedDataObjectsList(Appointment.class, 0,
                                new ActivityDatabase.TypedDataObjectListCallback<Appointment>() {
                                    @Override
                                    public void onCompleted(List<Appointment> dataObjects) {
                                        // An appointments file is added only for a non-null,
                                        // non-empty list. If adding it throws, the error is logged
                                        // and the set is still reported as a success without it.
                                        if(dataObjects != null && dataObjects.size() > 0) {
                                            WatchSynchronizationFile appointmentsFile =
                                                    getModelProvider().createAppointmentsFile(getContext(), getWatchID(), dataObjects);
                                            try {
                                                fileSet.addFile(appointmentsFile.getFileName(), appointmentsFile, SyncFileSet.FileReadStatus.ARGUMENT_FILE);
                                            } catch (Exception exception) {
                                                Timber.e("Appointment file is null. skipping this one");
                                            }
                                        }

                                        callback.onSuccess(fileSet);
                                    }

                                    @Override
                                    public void onFailure(String message, int status) {
                                        callback.onFailure(message, status);

                                    }
                                });

                    }

                    @Override
                    public void onFailure(String message, int status) {
                        Timber.e("error reading overview data set, message=" + message);
                        callback.onFailure(message, status);
                    }
                });

            }

            @Override
            public void onFailure(String message, int status) {
                Timber.e("error reading overview data set, message=" + message);
                callback.onFailure(message, status);
            }
        });
    }

    public void prepareSyncFileSetForProcessing(@NonNull final SyncFileSet fileSet, @NonNull final ProcessingCallback<SyncFileSet> callback) {
        // Uses the file set's own watch ID, not this helper's, both for the settings lookup and
        // for the model provider chosen inside the callback.
        getActivityDatabase().getWatchSettingsSource(fileSet.getWatchID(), new ActivityDatabase.TypedDataObjectCallback<WatchSettingsSource>() {
            @Override
            public void onCompleted(final WatchSettingsSource settingsSource) {
                getActivityDatabase().getTypedDataObjectsList(SynchronizationMetadata.class, 1, new ActivityDatabase.TypedDataObjectListCallback<SynchronizationMetadata>() {
                    @Override
                    public void onCompleted(List<SynchronizationMetadata> dataObjects) {
                        WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider(fileSet.getWatchID().getModelNumber());
                        // At most one metadata record is read; the first one, or null when none
                        // exists, becomes the set's previous metadata.
                        fileSet.setPreviousMetadata((dataObjects.size() > 0) ? dataObjects.get(0) : null);
                        fileSet.setSyncProcessingOptions(modelProvider.createSyncProcessingOptions(getContext(), settingsSource));
                        callback.onSuccess(fileSet);
                    }

                    @Override
                    public void onFailure(String message, int status) {
                        Timber.e("error reading overview data set, message=" + message);
                        callback.onFailure(message, status);
                    }
                });
            }

            @Override
            public void onFailure(String message, int status) {
                Timber.e("error reading overview data set, message=" + message);
                callback.onFailure(message, status);
            }
        });
    }

    /**
     * Creates a fresh processor from the sync provider and, once it finishes, a fresh database
     * updater that writes the processed objects. The caller receives the SynchronizationMetadata
     * the updater reports. Processing failures and database-write failures both reach the caller
     * with status 0.
     */
    public void processSyncFileSet(@NonNull SyncFileSet fileSet, @NonNull final ProcessingCallback<SynchronizationMetadata> callback) {
        SyncDataProcessor syncProcessor = getSyncProvider().createSyncDataProcessor(getContext());
        syncProcessor.startProcessing(fileSet, new SyncDataProcessor.ProcessingCallback() {
            @Override
            public void onProcessingCompleted(List<ActivityDataObject> result) {
                Timber.i("processor complete, num=" + result.size());
                ActivityDatabaseUpdater dbUpdater = getSyncProvider().createDatabaseUpdater(getContext(), getActivityDatabase());
                dbUpdater.startUpdating(result, new ActivityDatabaseUpdater.UpdatingCompleteCallback() {
                    @Override
                    public void onUpdatingCompeted(SynchronizationMetadata synchronizationMetadata) {
                        Timber.i("database update complete");
                        callback.onSuccess(synchronizationMetadata);
                    }

                    @Override
                    public void onUpdatingFailed(String message) {
                        Timber.e("Error during db write: " + message);
                        callback.onFailure(message, 0);
                    }
                });
            }

            @Override
            public void onProcessingFailure(String message) {
                Timber.e("Sync Data Processing failure: " + message);
                callback.onFailure(message, 0);
            }
        });
    }

    /**
     * Result callback for the helper's asynchronous stages; status carries the database's code for
     * read failures and 0 for processing or update failures.
     */
    public interface ProcessingCallback<T> {
        void onSuccess(T result);
        void onFailure(String message, int status);
    }

    /**
     * Accessors the anonymous callbacks use to reach the bound collaborators.
     */
    public Context getContext() { return _context; }

    public ActivityDatabase getActivityDatabase() { return _activityDatabase; }

    public WatchID getWatchID() { return _watchID; }

    public WatchModelProvider getModelProvider() { return _modelProvider; }

    public SyncProvider getSyncProvider() { return _syncProvider; }

}
