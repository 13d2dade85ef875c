/*
 * Writes a synced batch of activity data objects to the database through a chain of asynchronous
 * steps, each started from the previous step's callback. A new WatchInfo keeps the stored
 * registration time and a new user profile keeps the stored user name. Daily activities can be
 * corrected with saved checkpoints, sleep and daily activity data are written together, and the
 * remaining objects go through the data object writer. The caller's list is changed in place along
 * the way. A failure at any step ends with onUpdatingFailed, and success ends with the last
 * SynchronizationMetadata in the list.
 */
package com.belretec.activity.operations;

import android.content.Context;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDataObjectWriter;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.AdoListHelper;
import com.belretec.activity.data.filters.CompoundFilter;
import com.belretec.activity.data.filters.DataObjectFilter;
import com.belretec.activity.data.filters.DeviceIdFilter;
import com.belretec.activity.data.filters.PrincipleDateFilter;
import com.belretec.activity.data.filters.PrincipleDateRangeFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.CheckpointDailyActivity;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.time.DateRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class BaseDatabaseUpdater implements ActivityDatabaseUpdater  {
    private final Context _context;
    private final ActivityDatabase _database;


    public BaseDatabaseUpdater(Context context, ActivityDatabase database) {
        // Only the application context of the given context is stored.
        _context = context.getApplicationContext();
        _database = database;
    }


    @Override
    public void startUpdating(final List<ActivityDataObject> dataObjectsList, final UpdatingCompleteCallback callback) {

        // first find and process watch info (if any)
        if (this.findObject(dataObjectsList, WatchInfo.class) != null) {
            getDatabase().
                    getDataObject(WatchInfo.class, new ActivityDatabase.TypedDataObjectCallback<WatchInfo>() {
                        @Override
                        public void onCompleted(WatchInfo previousWatchInfo) {
                            // Only a stored WatchInfo that has a registration time triggers the
                            // merge. The replacement is built from the incoming object and
                            // appended at the end of the list.
                            if (previousWatchInfo != null && previousWatchInfo.getTimeRegistered() != null) {
                                // we already have watchInfo in the DB, need to preserve TimeRegistered from there
                                WatchInfo updatedWatchInfo = findObject(dataObjectsList, WatchInfo.class);
                                // The incoming WatchInfo is removed before its replacement is
                                // added, so the list holds just one.
                                dataObjectsList.remove(updatedWatchInfo);

                                WatchInfo newWatchInfo = new WatchInfo.Builder(updatedWatchInfo)
                                        .setTimeRegistered(previousWatchInfo.getTimeRegistered())
                                        .build();
                                dataObjectsList.add(newWatchInfo);
                            }

                            processUserProfile(dataObjectsList, callback);
                        }

                        @Override
                        public void onFailure(String message, int errorCode) {
                            // A failed read stops the chain before anything is written, and the
                            // hold count has not yet been raised.
                            callback.onUpdatingFailed(message);
                        }
                    });

        } else
            processUserProfile(dataObjectsList, callback);
    }


    private void processUserProfile(final List<ActivityDataObject> dataObjectsList, final UpdatingCompleteCallback callback) {
        if (this.findObject(dataObjectsList, UserActivityProfile.class) != null) {
            getDatabase()
                    .getDataObject(UserActivityProfile.class, new ActivityDatabase.TypedDataObjectCallback<UserActivityProfile>() {
                        @Override
                        public void onCompleted(UserActivityProfile previousUserProfile) {
                            // preserve the user name stored in the DB
                            if (previousUserProfile != null) {
                                UserActivityProfile updatedUserProfile = findObject(dataObjectsList, UserActivityProfile.class);
                                dataObjectsList.remove(updatedUserProfile);

                                // The stored user name is copied whenever a stored profile exists,
                                // whatever that name's value.
                                UserActivityProfile newUserProfile = new UserActivityProfile.Builder(updatedUserProfile)
                                        .setUserName(previousUserProfile.getUserName())
                                        .build();
                                dataObjectsList.add(newUserProfile);
                            }

                            updateAdoList(dataObjectsList, callback);
                        }


                        @Override
                        public void onFailure(String message, int errorCode) {
                            callback.onUpdatingFailed(message);
                        }
                    });

        } else
            updateAdoList(dataObjectsList, callback);
    }


    /**
     * Returns the first non-null element whose runtime class is assignable from the requested
     * type, cast to that type, or null when none matches. Callers here look it up again only after
     * confirming one exists.
     */
    @SuppressWarnings("unchecked")
    private <T extends ActivityDataObject> T findObject(List<ActivityDataObject> list, Class<T> type)
    {
        T result = null;
        for (ActivityDataObject ado : list) {
            if (ado != null && ado.getClass().isAssignableFrom(type))  {
                result = type.cast(ado);
                break;
            }
        }

        return result;
    }


    private void updateAdoList(final List<ActivityDataObject> dataObjectsList, final UpdatingCompleteCallback callback) {
        List<MeasuredDailyActivity> dailyActivities = new ArrayList<>();
        List<SleepEvent> sleepEvents = new ArrayList<>();

        // Sleep events and daily activities are moved out of the caller's list, which from here on
        // holds only the other objects.
        for (Iterator<ActivityDataObject> inputIterator = dataObjectsList.iterator(); inputIterator.hasNext();) {
            ActivityDataObject ado = inputIterator.next();
            if (ado instanceof SleepEvent) {
                sleepEvents.add((SleepEvent) ado);
                inputIterator.remove();
            } else if (ado instanceof MeasuredDailyActivity) {
                dailyActivities.add((MeasuredDailyActivity) ado);
                inputIterator.remove();
            }
        }

        // The date range spans the daily activities found, but the device ID for the checkpoint
        // query is taken from the first one only.
        final DateRange range = AdoListHelper.findPrincipleDateRange(dailyActivities);
        String devcieId = null;
        if (dailyActivities.size() > 0) {
            devcieId = dailyActivities.get(0).getDeviceId();
        }

        // if this build supports the preserving of checkpoint data, then apply the saved checkpoints to the new data
        if (FeatureManager.getInstance().isPreserveDataOnReset()
                && !range.isNull()
                && devcieId != null) {
            // Checkpoints must fall in that date range and belong to that device.
            DataObjectFilter<CheckpointDailyActivity> filter = CompoundFilter.createAnd(new PrincipleDateRangeFilter<CheckpointDailyActivity>(range),
                    new DeviceIdFilter<CheckpointDailyActivity>(devcieId));

            _database.getTypedDataObjectsList(CheckpointDailyActivity.class, 0, filter, new ActivityDatabase.TypedDataObjectListCallback<CheckpointDailyActivity>() {
                @Override
                public void onCompleted(List<CheckpointDailyActivity> checkpoints) {
                    Timber.i("Daily activity date range=%s, checkpoints=%s", range, checkpoints);
                    for (CheckpointDailyActivity cp : checkpoints) {
                        // Each checkpoint corrects at most one daily activity, the first with the
                        // same principle date. Checkpoints with no match are ignored.
                        MeasuredDailyActivity mda = AdoListHelper.findFirstMatch(dailyActivities, new PrincipleDateFilter<>(cp.getPrincipleDate()));
                        if (mda != null) {
                            Timber.w("---- Applying correction to daily data for %s", mda.getPrincipleDate());

                            // add the checkpoint values to the measured ones
                            MeasuredDailyActivity.Builder builder = new MeasuredDailyActivity.Builder(mda);
                            for (ActivityDimension dim : new ActivityDimension[]{ActivityDimension.STEPS, ActivityDimension.DISTANCE, ActivityDimension.ENERGY}) {
                                // Steps, distance and energy are summed; for example, 4000
                                // measured steps plus a 1500-step checkpoint gives 5500. Other
                                // dimensions keep the measured value.
                                builder.setDimension(dim, mda.getDimension(dim) + cp.getDimension(dim));
                            }

                            // modify the entry by "re-writing" it
                            dailyActivities.remove(mda);
                            dailyActivities.add(builder.build());
                        }
                    }

                    writeUpdate(dataObjectsList, callback, dailyActivities, sleepEvents);
                }

                @Override
                public void onFailure(String message, int errorCode) {
                    callback.onUpdatingFailed(message);
                }
            });

        } else
            writeUpdate(dataObjectsList, callback, dailyActivities, sleepEvents);
    }


    private void writeUpdate(final List<ActivityDataObject> dataObjectsList, final UpdatingCompleteCallback callback, List<MeasuredDailyActivity> dailyActivities, List<SleepEvent> sleepEvents) {
        // The hold count is raised once here and lowered once on each way the write ends: a
        // sleep-processing failure, or the writer's completion or failure.
        _database.incrementChangeReportHoldCount();

        // With neither sleep events nor daily activities, sleep processing is skipped and only the
        // remaining objects are written.
        if (dailyActivities.size() == 0 && sleepEvents.size() == 0) {
            writeOtherObjects(dataObjectsList, callback);
        } else {
            // If this call returns false, the remaining objects are written at once. Otherwise
            // writing continues from onSuccess or ends in onFailure.
            if (!SleepProcessingHelper.updateActivityAndSleepData(_database, sleepEvents, dailyActivities, ActivitySystemParameters.getInstance(_context), new SleepProcessingHelper.ProcessingCallback() {
                @Override
                public void onSuccess() {
                    Timber.i("sleep and activity data written");
                    writeOtherObjects(dataObjectsList, callback);
                }

                @Override
                public void onFailure(String errorMessage, int errorCode) {
                    Timber.e("error writing sleep and activity data to database, " + errorMessage);
                    _database.decrementChangeReportHoldCount();
                    callback.onUpdatingFailed(errorMessage);
                }
            })) {
                writeOtherObjects(dataObjectsList, callback);
            }
        }
    }


    private void writeOtherObjects(final List<ActivityDataObject> dataObjectsList, final UpdatingCompleteCallback callback) {
        ActivityDataObjectWriter  writer = new ActivityDataObjectWriter(_database, new ActivityDataObjectWriter.ShouldReplaceListener() {
            @Override
            public boolean shouldReplace(ActivityDataObject dataObject) {
                // The writer is told to replace any object except null ones, sleep events and
                // workouts.
                return dataObject != null && !(dataObject instanceof SleepEvent) && !(dataObject instanceof Workout);
            }
        });

        writer.start(dataObjectsList, new ActivityDataObjectWriter.Callback() {
            @Override
            public void onCompleted(int numObjectsWritten) {
                _database.decrementChangeReportHoldCount();
                // The hold count is released before the metadata is looked up, so a missing
                // metadata object still leaves the count balanced.
                returnMetadata(dataObjectsList, callback);
            }

            @Override
            public void onFailure(String message, int failingObjectIndex) {
                Timber.e("db write failed on item=" + failingObjectIndex + " message=" + message + " ado=" + dataObjectsList.get(failingObjectIndex));
                _database.decrementChangeReportHoldCount();
                callback.onUpdatingFailed(message);
            }
        });
    }


    private void returnMetadata(List<ActivityDataObject> dataObjectList, UpdatingCompleteCallback callback) {
        // verify that we have the corresponding metadata
        for (int i = dataObjectList.size() - 1; i >= 0; --i) {
            if (dataObjectList.get(i) instanceof SynchronizationMetadata) {
                callback.onUpdatingCompeted((SynchronizationMetadata)dataObjectList.get(i));
                return;
            }
        }

        Timber.e("Metadata not is in sync objects list");
        callback.onUpdatingFailed("Metadata lost");
    }







    /**
     * Gives subclasses the database and the stored application context.
     */
    protected ActivityDatabase getDatabase() {
        return _database;
    }


    protected Context getContext() {
        return _context;
    }
}
