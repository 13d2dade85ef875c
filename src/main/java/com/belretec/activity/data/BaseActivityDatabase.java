package com.belretec.activity.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;

import com.belretec.activity.R;
import com.belretec.activity.comm.MacAddress;
import com.belretec.activity.data.filters.DataObjectFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.WatchSettingsSource;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.DbStructure.DbObjectSpec;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import timber.log.Timber;

/**
 * Mdi-independent database code
 */
public abstract class BaseActivityDatabase implements ActivityDatabase {

    // interval (in ms) after which an unpaired change report hold is cleared
    private static final long CHANGE_REPORT_HOLD_TIMEOUT_MS = 5000L;

    private final Context _applicationContext;
    private final Handler _mainThreadHandler;
    private final Set<Class<?>> _queuedChangeReportTypes;

    private int _changeReportHoldCount;

    // handler to clear change report hold after interval, just in case there's an unpaired call to
    //	incrementChangeReportHoldCount
    private final Runnable _changeReportTimeoutHandler = new Runnable() {
        @Override
        public void run() {
            Timber.e("db change report timeout");
            clearChangeReportHold();
        }
    };

    /**
     * Base constructor
     *
     * @param context
     */
    protected BaseActivityDatabase(Context context) {
        super();
        // Only the application context is kept, so this long-lived object never holds a reference
        // to a shorter-lived context.
        _applicationContext = context.getApplicationContext();
        // All callbacks posted by this class, and the hold timeout, run on the main looper.
        _mainThreadHandler = new Handler(Looper.getMainLooper());
        _queuedChangeReportTypes = new HashSet<>();
        _changeReportHoldCount = 0;
    }

    @Override
    public void getActivitySummaries(final DataRange dataRange, final String deviceId, final ActivityDataCallback callback) {
        // ensure valid parameters
        if (dataRange == null || dataRange.getStartingDate() == null || dataRange.getEndingDate() == null) {
            if (callback != null) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new ArrayList<>());
                    }
                });
            }
            return;
        }

        // step 1: Get the most current activity goals, extrapolated over the requested period
        getTypedDataObjectListImpl(ActivityGoals.class, 1, null, new TypedDataObjectListCallback<ActivityGoals>() {
            @Override
            public void onCompleted(List<ActivityGoals> result) {
                // An empty result falls back to the default goals. Otherwise the newest goals are
                // extrapolated over the requested range before the summaries are computed.
                final ActivityGoals goals = (result.size() == 0) ? ActivityGoals.createDefaultInstance()
                    : ActivityGoals.extrapolateForPeriod(dataRange, result.get(0));
                computeActivitySummaries(dataRange, goals, deviceId, callback);
            }

            @Override
            public void onFailure(String message, int code) {
                if (callback != null) {
                    callback.onFailure(code);
                }
            }
        });
    }
    /**
     * Implementations receive goals that are never null. The default instance is substituted when
     * none are stored.
     */
    protected abstract void computeActivitySummaries(DataRange dataRange, ActivityGoals goals, String deviceId, ActivityDataCallback callback);

    @Override
    public void getWatchInfos(final boolean getAll, final WatchInfosCallback callback) {
        getTypedDataObjectsList(WatchInfo.class, 0, new TypedDataObjectListCallback<WatchInfo>() {
            @Override
            public void onCompleted(List<WatchInfo> result) {
                List<WatchInfo> translated = new ArrayList<WatchInfo>();
                if (result != null) {
                    for (WatchInfo wi : result) {
                        // With getAll false, only active watches are returned. A null result gives
                        // an empty list, never null.
                        if (getAll || wi.isActive()) {
                            translated.add(wi);
                        }
                    }
                }
                callback.onSuccess(translated);
            }

            @Override
            public void onFailure(String message, int code) {
                callback.onFailure(message, code);
            }
        });
    }

    @Override
    public void findWatchInfo(MacAddress address, final WatchInfoCallback callback) {
        getWatchInfos(true, new WatchInfosCallback() {
            @Override
            public void onSuccess(List<WatchInfo> watchInfos) {
                if (watchInfos != null) {
                    for (WatchInfo wi : watchInfos) {
                        // Objects.equals lets a null address match a watch whose MAC address is
                        // also null. The first match wins.
                        if (wi != null && Objects.equals(address, wi.getMacAddress())) {
                            if (callback != null) {
                                callback.onSuccess(wi);
                            }
                            return;
                        }
                    }
                }
                if (callback != null) {
                    // No matching watch is reported as success with null, not as a failure.
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(String message, int code) {
                if (callback != null) {
                    callback.onFailure(message, code);
                }
            }
        });
    }

    @Override
    public <T extends ActivityDataObject> void getDataObject(final Class<T> type, @NonNull final TypedDataObjectCallback<T> callback) {
        getTypedDataObjectsList(type, 1, new TypedDataObjectListCallback<T>() {
            @Override
            public void onCompleted(List<T> items) {
                // An empty list reports null through onCompleted, not through onFailure.
                if (items.size() > 0) {
                    callback.onCompleted(type.cast(items.get(0)));
                }
                else {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailure(String message, int code) {
                callback.onFailure(message, code);
            }
        });
    }

    @Override
    public <T extends ActivityDataObject> void getTypedDataObjectsList(
            final Class<T> dataType, final int howMany, @NonNull final TypedDataObjectListCallback<T> callback) {
        getTypedDataObjectsList(dataType, howMany, null, callback);
    }

    @Override
    public <T extends ActivityDataObject> void getTypedDataObjectsList(
            final Class<T> dataType, final int howMany, @Nullable final DataObjectFilter<T> filter,
            @NonNull final TypedDataObjectListCallback<T> callback) {
        // A disconnected database throws synchronously instead of reporting through the callback.
        if (!isConnected()) {
            throw new IllegalStateException("Database not connected");
        }

        // if the target type is an ActivityDataOverview, we do some special assembly; otherwise, dispatch to the appropriate read fn
        if (dataType.isAssignableFrom(ActivityDataOverview.class)) {
            getDatabaseOverview(dataType, callback);
        }
        else if (dataType.isAssignableFrom(Workout.class)) {
            getWorkouts(dataType, howMany, callback, filter);
        }
        else {
            // A type with no DbObjectSpec throws here. getDbObjectSpec has already logged the
            // unrecognized type at this point.
            if (!getTypedDataObjectListImpl(dataType, howMany, filter, callback)) {
                throw new IllegalArgumentException("Unsupported data type for read, type=" + dataType.getName());
            }
        }
    }
    protected abstract <T extends ActivityDataObject> void getTypedDataObjectList(
            DbObjectSpec dbSpec, final int howMany, @Nullable DataObjectFilter<T> filter,
            @NonNull final TypedDataObjectListCallback<T> callback);

    // getTypedDataObjectsList, for Java data types that can just be passed to the database operation
    // return true if the call is handled here, false if the caller needs to process it
    private <T extends ActivityDataObject> boolean getTypedDataObjectListImpl(
            Class<T> dataType, int howMany, @Nullable DataObjectFilter<T> filter,
            @NonNull final TypedDataObjectListCallback<T> callback) {
        boolean consumed = false;

        Timber.i("getTypedDataObjectListImpl, type=" + dataType.getSimpleName());
        DbObjectSpec dbSpec = getDbObjectSpec(dataType);
        if (dbSpec != null) {
            getTypedDataObjectList(dbSpec, howMany, filter, callback);
            consumed = true;
        }

        return consumed;
    }

    // get the database overview - special handling because we're returning ADO from more than one database table, then integrating
    //	the elements into a single ADO
    private <T extends ActivityDataObject> void getDatabaseOverview(final Class<T> type, @NonNull final TypedDataObjectListCallback<T> callback) {
        // to compute the available range, we have to pass in a summary period... the value here is irrelevant, we're only extracting the range from
        //	the summary
        getAvailableRange(SummaryPeriod.DAY, new GetAvailableRangeCallback() {
            public void onAvailableRange(final DataRange range) {
                ActivityDataObjectReader adoReader = new ActivityDataObjectReader(BaseActivityDatabase.this, new ActivityDataObjectReader.CompletionCallback() {

                    @Override
                    public void onComplete(final List<ActivityDataObject> adoList) {
                        // The WatchInfo read below is filtered to active watches, so this is the
                        // first active watch, or null when none is active.
                        WatchInfo selected = AdoListHelper.getFirstObjectByType(WatchInfo.class, adoList);
                        if (selected == null) {
                            // build an overview with a null parameter object, because there's no point reading the params for a watch we're not using
                            ActivityDataOverview overview = buildOverview(adoList, range);
                            callback.onCompleted(Collections.<T>singletonList(type.cast(overview)));
                        }
                        else {
                            // get the parameters for the watch to report
                            getWatchParameters(selected.getWatchName(), new WatchParametersCallback() {
                                @Override
                                public void onSuccess(WatchParameters watchParams) {
                                    // add the parameters to our list of ADO to return with the overview
                                    adoList.add(watchParams);
                                    ActivityDataOverview overview = buildOverview(adoList, range);
                                    callback.onCompleted(Collections.<T>singletonList(type.cast(overview)));
                                }

                                @Override
                                public void onFailure(String message, int code) {
                                    callback.onFailure(message, code);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        callback.onFailure(message, code);
                    }
                });

                // explicitly add each of the ADO groups in the overview except activity records, which don't integrate in this object
                adoReader
                        .addReadSpec(ActivityGoals.class, 0, null)
                        .addReadSpec(UserActivityProfile.class, 0, null)
                        .addReadSpec(SynchronizationMetadata.class, 0, null)
                        .addReadSpec(WatchInfo.class, 0, new DataObjectFilter<WatchInfo>() {
                            @Override
                            public boolean accept(final WatchInfo item) {
                                // Anything that isn't a WatchInfo, including null, is rejected.
                                // Inactive watches are dropped.
                                return (item != null && item instanceof WatchInfo) ? item.isActive() : false;
                            }
                        })
                        .startRead();
            }

            public void onFailure(String message, int code) {
                callback.onFailure(message, code);
            }
        });
    }

    // build an activity overview object from the given list of ADO
    private ActivityDataOverview buildOverview(List<ActivityDataObject> adoList, DataRange range) {
        // build the overview object, holding all of the important data from the activity database
        return new ActivityDataOverview.Builder()
                .setTimeOverviewCreated(CanonicalTime.createFromNow())
                .setAvailableRange(range)
                .setLastSync(AdoListHelper.getFirstObjectByType(SynchronizationMetadata.class, adoList))
                .setProviderInfo(getProviderInfo())
                .setUserId(getUserLoginId())
                .setCurrentProfile(AdoListHelper.getFirstObjectByType(UserActivityProfile.class, adoList))
                .setCurrentGoals(AdoListHelper.getFirstObjectByType(ActivityGoals.class, adoList))
                .setCurrentWatchInfo(AdoListHelper.getFirstObjectByType(WatchInfo.class, adoList))
                .setCurrentWatchParameters(AdoListHelper.getFirstObjectByType(WatchParameters.class, adoList))
                .build();
    }

    @Override
    public void getWatchSettingsSource(@NonNull final WatchID watchID, @NonNull final TypedDataObjectCallback<WatchSettingsSource> callback) {
        // step 1: get activity goals
        getTypedDataObjectList(getDbObjectSpec(ActivityGoals.class), 1, null,
                new TypedDataObjectListCallback<ActivityGoals>() {
                    @Override
                    public void onCompleted(List<ActivityGoals> goals) {
                        // With no stored goals, null goals are passed to the settings source
                        // builder.
                        final ActivityGoals currentActivityGoals = (goals.size() > 0) ? goals.get(0) : null;

                        // step 2: get activity profile
                        getTypedDataObjectList(getDbObjectSpec(UserActivityProfile.class), 1, null,
                                new TypedDataObjectListCallback<UserActivityProfile>() {
                                    @Override
                                    public void onCompleted(List<UserActivityProfile> profiles) {
                                        // With no stored profile, the profile passed to the
                                        // builder is null.
                                        final UserActivityProfile currentProfile = (profiles.size() > 0) ? profiles.get(0) : null;

                                        // step 3: get the active WatchInfo objects
                                        getWatchInfos(false, new WatchInfosCallback() {
                                            @Override
                                            public void onSuccess(final List<WatchInfo> watchInfos) {
                                                // step 4: get watch parameters record for the selected watch
                                                getWatchParameters(watchID.getWatchName(), new WatchParametersCallback() {
                                                    @Override
                                                    public void onSuccess(WatchParameters watchParameters) {
                                                        // step 5: build the settings source record from results we collected
                                                        WatchID reportedId = watchID;
                                                        // When an active WatchInfo has the same name, it is
                                                        // reported in place of the given ID. Otherwise the
                                                        // caller's watchID is kept.
                                                        for (WatchInfo wi : watchInfos) {
                                                            if (watchID.getWatchName().equals(wi.getWatchName())) {
                                                                reportedId = wi;
                                                                break;
                                                            }
                                                        }
                                                        WatchSettingsSource settingsSource = new WatchSettingsSource.Builder()
                                                                .setProfile(currentProfile)
                                                                .setGoals(currentActivityGoals)
                                                                .setWatchID(reportedId)
                                                                .setWatchParameters(watchParameters)
                                                                .build();
                                                        callback.onCompleted(settingsSource);
                                                    }

                                                    @Override
                                                    public void onFailure(String message, int code) {
                                                        callback.onFailure(message, code);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(String message, int code) {
                                                callback.onFailure(message, code);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(String message, int code) {
                                        callback.onFailure(message, code);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        callback.onFailure(message, code);
                    }
                });
    }

    // get all workouts, assembling each with its corresponding splits (if any), and return a list of the assembled ADO
    private <T extends ActivityDataObject> void getWorkouts(final Class<T> workoutType, final int maxWorkouts,
                                                                      @NonNull final TypedDataObjectListCallback<T> callback,
                                                                      @Nullable final DataObjectFilter<T> filter) {
        getTypedDataObjectList(getDbObjectSpec(Workout.class), maxWorkouts, null,
                new TypedDataObjectListCallback<Workout>() {
                    @Override
                    public void onCompleted(final List<Workout> nakedWorkouts) {
                        int splitCount = 0;
                        // The split read limit is the sum of the workouts' split counts. For
                        // example, workouts with 2, 0 and 4 splits give a limit of 6. When
                        // maxWorkouts is 0, splitCount stays 0 and is passed as the split limit,
                        // matching the workout read.
                        if (maxWorkouts != 0) {
                            for (Workout w : nakedWorkouts) {
                                splitCount += w.getNumberSplits();
                            }
                        }
                        getTypedDataObjectList(getDbObjectSpec(Split.class), splitCount, null,
                                new TypedDataObjectListCallback<Split>() {
                                    @Override
                                    public void onCompleted(final List<Split> splits) {
                                        // build a sorted list of unassociated Workout records, sorting by workout ID
                                        Collections.sort(nakedWorkouts, new Comparator<Workout>() {
                                            @Override
                                            public int compare(Workout lhs, Workout rhs) {
                                                return lhs.getWorkoutId().compareTo(rhs.getWorkoutId());
                                            }
                                        });

                                        // build a sorted list of unassociated split records, sorting by workout UUID and then split number
                                        Collections.sort(splits, new Comparator<Split>() {
                                            @Override
                                            public int compare(Split lhs, Split rhs) {
                                                int w = lhs.getWorkoutId().compareTo(rhs.getWorkoutId());
                                                if (w == 0) {
                                                    // Splits of the same workout are ordered by split
                                                    // number, so each workout's splits are added in
                                                    // ascending split order.
                                                    w = Integer.valueOf(lhs.getSplitNumber()).compareTo(rhs.getSplitNumber());
                                                }
                                                return w;
                                            }
                                        });

                                        // for each workout, process all of the associated split records
                                        int nextSplit = 0;
                                        List<T> fullWorkouts = new ArrayList<>(nakedWorkouts.size());
                                        for (Workout nw : nakedWorkouts) {
                                            Workout.Builder builder = new Workout.Builder(nw);
                                            // The merge depends on both lists being sorted by the
                                            // same workout ID key. nextSplit only moves forward,
                                            // so each split is attached to at most one workout. A
                                            // workout with no matching splits is built with none.
                                            while (nextSplit < splits.size() && splits.get(nextSplit).getWorkoutId().compareTo(nw.getWorkoutId()) < 0) {
                                                nextSplit++;
                                            }
                                            while (nextSplit < splits.size() && nw.getWorkoutId().equals(splits.get(nextSplit).getWorkoutId())) {
                                                builder.addSplit(splits.get(nextSplit++));
                                            }
                                            fullWorkouts.add(workoutType.cast(builder.build()));
                                        }

                                        // return the assembled workout list to the caller
                                        callback.onCompleted(fullWorkouts);
                                    }

                                    @Override
                                    public void onFailure(String message, int code) {
                                        callback.onFailure(message, code);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        callback.onFailure(message, code);
                    }
                });
    }

    /**
     * Write an object to the database
     *
     * @param adoToWrite - the object to write
     * @param replace    - for objects that are primarily selected (user profiles, activity goals, watch), this replaces the existing selected object
     *                   with the given object; otherwise ignored
     * @param callback   - completion callback
     */
    @Override
    public void putDataObject(@NonNull ActivityDataObject adoToWrite, boolean replace, final DataObjectCallback callback) {
        if (!isConnected()) {
            throw new IllegalStateException("Database not connected");
        }

        // when committing a response to a sync request, save it as the last successful sync time
        if (adoToWrite instanceof SynchronizationMetadata) {
            SynchronizationMetadata meta = (SynchronizationMetadata) adoToWrite;
            if (meta.isStatusOK()) {
                saveLastSyncTime(SyncTime.createInstance(meta));
            }
        }

        // write the appropriate database object
        if (adoToWrite instanceof ActivityGoals) {
            putActivityGoals((ActivityGoals) adoToWrite, callback);
        }
        else if (adoToWrite instanceof WatchParameters) {
            putWatchParameters((WatchParameters) adoToWrite, callback);
        }
        else if (adoToWrite instanceof Workout) {
            putWorkout((Workout) adoToWrite, replace, callback);
        }
        else {
            DbObjectSpec dbSpec = DbStructure.getObjectSpec(adoToWrite.getClass());
            if (dbSpec != null) {
                putDataObject(adoToWrite, dbSpec, replace, callback);
            }
            else {
                Timber.e("Unrecognized data type in putDataObject call, type=" + adoToWrite.getClass().getName());
                // Unlike the delete path, this failure is delivered synchronously on the caller's
                // thread, not posted to the main thread.
                if (callback != null) {
                    callback.onFailure("Unrecognized data type: " + adoToWrite.getClass().getName());
                }
            }
        }
    }
    protected abstract void putActivityGoals(ActivityGoals adoSource, DataObjectCallback callback);
    protected abstract void putWatchParameters(WatchParameters parms, DataObjectCallback callback);
    protected abstract void putWorkout(final Workout workout, final boolean replace, final DataObjectCallback callback);
    protected abstract <T extends ActivityDataObject> void putDataObject(final T adoToWrite, final DbObjectSpec dbSpec, final boolean replace, final DataObjectCallback callback);

    @Override
    public void deleteObject(ActivityDataObject adoToDelete, final DeleteObjectCallback callback) {
        if (!isConnected()) {
            throw new IllegalStateException("Database not connected");
        }

        // dispatch to the database deletion routine
        if (adoToDelete != null) {
            DbObjectSpec spec = getDbObjectSpec(adoToDelete.getClass());
            // A null object, a type with no table spec, or a null global ID all fall through to
            // the zero report below. Nothing is deleted in those cases.
            if (spec != null && adoToDelete.getGlobalId() != null) {
                deleteObject(spec, adoToDelete.getGlobalId(), callback);
                return;
            }
        }

        // if we have a callback but don't process the object
        if (callback != null) {
            // Posting keeps this report asynchronous, like the database path, so the callback
            // never runs before deleteObject returns.
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onDeleted(0);
                }
            });
        }
    }
    protected abstract void deleteObject(final DbObjectSpec dbSpec, final String objectID, final DeleteObjectCallback callback);

    protected abstract void getAvailableRange(final SummaryPeriod queryPeriod, final GetAvailableRangeCallback callback);

    protected Context getContext() {
        return _applicationContext;
    }

    // check whether the database is connected; if not, and if a callback is supplied, return a database not connected error
    protected boolean checkConnection(final ErrorCallback callback) {
        // When disconnected, the error is posted to the main thread while false is returned
        // immediately. The caller must stop on false or the callback may be followed by other
        // results.
        boolean connected = isConnected();
        if (!connected && callback != null) {
            Timber.e("Returning db not connected error");
            _mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure("Database not connected", 0);
                }
            });
        }
        return connected;
    }

    protected void postToMainThread(final Runnable runnable) {
        _mainThreadHandler.post(runnable);
    }

    /**
     * Fetch the database table spec for the given ADO class
     *
     * @param adoClass -the ADO class to look up
     * @return a DbObjectSpec corresponding to the required table, or null if none is found
     */
    protected DbObjectSpec getDbObjectSpec(Class<? extends ActivityDataObject> adoClass) {
        DbObjectSpec dbSpec = DbStructure.getObjectSpec(adoClass);
        if (dbSpec == null) {
            Timber.e("getDbObjectSpec: Unrecognized ADO type: " + ((adoClass != null) ? adoClass.getName() : "null"));
        }
        return dbSpec;
    }

    /**
     * Send a change notification broadcast
     *
     * @param changedNodeType - the ActivityDataObject class name that just changed; if null, no types are reported
     */
    protected void sendChangeBroadcast(Class<?> changedNodeType) {
        // if a hold is set, queue the report; otherwise, send it now

        if (_changeReportHoldCount > 0) {
            // A null type isn't queued. If only null types arrive during a hold, no broadcast is
            // sent when the hold ends. Outside a hold, a null type still sends a broadcast with an
            // empty type list.
            if (changedNodeType != null) {
                _queuedChangeReportTypes.add(changedNodeType);
            }
        }
        else {
            List<Class<?>> changedTypes = new ArrayList<>();
            if (changedNodeType != null) {
                changedTypes.add(changedNodeType);
            }
            sendChangeBroadcastImpl(changedTypes);
        }
    }

    /**
     * Increment the hold count for sending change broadcasts.  When a hold is set, any calls to sendChangeBroadcast() queue the
     * changed type, but don't send a broadcast.
     */
    @Override
    public void incrementChangeReportHoldCount() {
        ++_changeReportHoldCount;

        // when the count transitions to 1, start a timeout handler to clear the hold after a set interval, so that we don't get dropped broadcasts later
        if (_changeReportHoldCount == 1) {
            // The timeout is posted only on the 0 to 1 transition, so nested holds share a single
            // 5000 ms timer. When it fires, it releases the whole hold no matter how many
            // increments are still outstanding. Later decrements then find a zero count and do
            // nothing.
            _mainThreadHandler.postDelayed(_changeReportTimeoutHandler, CHANGE_REPORT_HOLD_TIMEOUT_MS);
        }
    }

    /**
     * Decrement the hold count for sending change broadcasts; if the resulting count is 0, send a single change broadcast containing the queued
     * types.
     *
     * @return true if the database is in hold mode, false if there's no active hold (i.e., all change reports are being sent immediately)
     */
    @Override
    public boolean decrementChangeReportHoldCount() {
        // The short-circuit keeps the count from going below zero. An extra decrement while no
        // hold is active does nothing and returns false.
        if (_changeReportHoldCount > 0 && --_changeReportHoldCount == 0) {
            clearChangeReportHold();
        }
        return _changeReportHoldCount > 0;
    }

    // clear any change report hold: cancels the timeout handler, sends a change report for the queued change types (if any), and zeros the hold count
    private void clearChangeReportHold() {
        // The pending timeout is removed first so a normal release isn't followed by a second,
        // redundant clear when the timer fires.
        _mainThreadHandler.removeCallbacks(_changeReportTimeoutHandler);
        if (_queuedChangeReportTypes.size() > 0) {
            sendChangeBroadcastImpl(_queuedChangeReportTypes);
            // The types are cleared only after they have been copied into the broadcast. Clearing
            // first would send an empty type list.
            _queuedChangeReportTypes.clear();
        }
        _changeReportHoldCount = 0;
    }

    // implementation of sendChangeBroadcast
    private void sendChangeBroadcastImpl(@NonNull Collection<Class<?>> changedNodeTypes) {
        CanonicalTime timeChanged = CanonicalTime.createFromNow();
        // The broadcast is local to this process, so receivers must register through
        // LocalBroadcastManager to see it.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
        Intent intent = new Intent("com.belretec.activity.data.ACTION_CHANGED");
        intent.putExtra("com.belretec.activity.data.UPDATED_TIME", timeChanged);

        // convert the class name set into an array of string for the broadcast object
        String[] typeNames = new String[changedNodeTypes.size()];
        int ndx = 0;
        for (Class<?> nt : changedNodeTypes) {
            typeNames[ndx++] = nt.getName();
        }
        intent.putExtra("com.belretec.activity.data.UPDATE_TYPES", typeNames);
        broadcastManager.sendBroadcast(intent);
    }

    // store the latest successful sync time to preferences
    private void saveLastSyncTime(SyncTime syncTime) {
        if (syncTime != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // apply writes asynchronously. A read straight afterwards sees the new value in memory
            // before it reaches disk.
            editor.putString(getContext().getString(R.string.pref_key_last_sync_time), syncTime.toEncodedString()).apply();
        }
    }

    @Nullable
    @Override
    public SyncTime getLastSyncTime() {
        SyncTime syncTime = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        final String key = getContext().getString(R.string.pref_key_last_sync_time);
        // A missing key returns null without calling the decoder.
        if (preferences.contains(key)) {
            syncTime = SyncTime.fromEncodedString(preferences.getString(key, null));
        }
        return syncTime;
    }

    public interface GetAvailableRangeCallback extends ErrorCallback {
        /**
         * Called on successful retrieval of the available date range
         *
         * @param availableRange The maximum date range over which data is available in the database
         */
        void onAvailableRange(DataRange availableRange);
    }
}
