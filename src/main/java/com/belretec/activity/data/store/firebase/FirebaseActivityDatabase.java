/*
 * Stores and reads activity data in the Firebase Realtime Database, with every record kept under
 * the signed-in user's uid. Whether a connection exists is decided by FirebaseAuth's current user,
 * and every data path is built through getUid, so data calls need a signed-in user. Reads build a
 * key-ordered query over one node, take a single snapshot, turn each child's value into a map and
 * rebuild objects with an ObjectTransformer, then hand the list to the caller's callback. Writes
 * store a transformer's map under the object's key and report either completion or the database
 * error message.
 */
package com.belretec.activity.data.store.firebase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.BaseActivityDatabase;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.UserCredentials;
import com.belretec.activity.data.filters.DataObjectFilter;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.ObjectTransformer;
import com.belretec.activity.data.store.transformers.ObjectTransformerFactory;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseActivityDatabase extends BaseActivityDatabase {

    /**
     * Paired by index with FIREBASE_REPLACEMENTS: escapeNodeName swaps element i of this array for
     * element i of that one, so both arrays need the same length and order. For example, "a.b"
     * becomes "a(p)b".
     */
    private static final String FIREBASE_PROHIBITED[] = { ".", "$", "[", "]", "#", "/" };
    private static final String FIREBASE_REPLACEMENTS[] = { "(p)", "(ds)", "(ls)", "(rs)", "(h)", "(fs)"};

    public static FirebaseActivityDatabase newInstance(Context context) {
        return new FirebaseActivityDatabase(context);
    }
    private static final String LOG_TAG = FirebaseActivityDatabase.class.getSimpleName();

    /**
     * References that _updateListener may be attached to; stopLastUpdateMonitoring detaches the
     * listener from each one and sets this back to null, and null means there is nothing to
     * detach.
     */
    private DatabaseReference _updateRefs[];
    /**
     * Compared with the credentials passed to connect and isConnected(String); a match while a
     * user is signed in counts as already connected.
     */
    private String _currentEncodedCredentials;
    private String _currentUserName;

    /**
     * Field initializers run after super(context) returns and before this body, so _authRef is
     * already set here even though it is declared further down. The listener registered here only
     * logs auth changes.
     */
    protected FirebaseActivityDatabase(Context context) {
        super(context);
        _authRef.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth authData) {
                Log.i(LOG_TAG, "--------> authStateChange: " + authData);
            }
        });
    }

    /**
     * Every connection check in this class reads the current user from this shared FirebaseAuth
     * instance.
     */
    private final FirebaseAuth _authRef = FirebaseAuth.getInstance();



    @Override
    public void createUser(@NonNull String encodedCredentials,
                           @NonNull final CreateUserCallback callback) {
        _authRef.signOut();
        UserCredentials credentials = UserCredentials.createFromEncoded(encodedCredentials);
        _authRef.createUserWithEmailAndPassword(credentials.getUserName().toString(),
                credentials.getPassword().toString());
    }


    @Override
    public void connect(@NonNull String encodedCredentials,
                        @NonNull final ConnectionCallback callback) {
        // Fast path: the same credentials and a signed-in user. The callback is still posted to
        // the main thread, so callers get it asynchronously on that thread either way.
        if (isAuthFresh() && encodedCredentials.equals(_currentEncodedCredentials)) {
            Log.d(LOG_TAG, "---- already connected, user=" + _currentUserName);
            postToMainThread(new Runnable() { @Override public void run() {
                callback.onConnected();
            }});
        } else {
            // A different or stale session is signed out first, so a previous user's session is
            // not reused for the new credentials.
            if (_authRef.getCurrentUser() != null) {
                _authRef.signOut();
            }
            initiateAuth(callback, encodedCredentials);
        }
    }

    private void initiateAuth(final ConnectionCallback callback, String encodedCredentials) {
        Log.d(LOG_TAG, "---- initiating login");
        throw new IllegalStateException("NOT IMPLEMENTED, Firebase auth architecdture has changed, TBI");
    }


    @Override
    public void disconnect() {
        Log.d(LOG_TAG, "------ disconnect");

        // Listeners are removed whether or not a user is signed in; sign-out happens only when
        // someone is signed in.
        stopLastUpdateMonitoring();
        if (isConnected()) {
            _authRef.signOut();
        }
    }

    @Override
    public boolean isConnected() {
        // True for any signed-in user, whatever credentials were passed to connect.
        return _authRef.getCurrentUser() != null;
    }

    @Override
    public boolean isConnected(String encodedCredentials) {
        // The null check comes first, so a null argument returns false instead of throwing. A true
        // result needs both a signed-in user and a match with the stored credentials.
        return encodedCredentials != null &&
                isAuthFresh() && encodedCredentials.equals(_currentEncodedCredentials);
    }

    @Override
    public boolean requiresAuthentication() {
        return true;
    }

    @Override
    public String getUserLoginId() {
        // Returns the current user's display name, or null when nobody is signed in.
        return isConnected() && _authRef.getCurrentUser() != null? _authRef.getCurrentUser().getDisplayName() : null;
    }

    @Override
    public String getProviderInfo() {
        return "Firebase v:" + FirebaseDatabase.getSdkVersion();
    }

    private boolean isAuthFresh() {
        return _authRef != null && _authRef.getCurrentUser() != null;
    }


    @Override
    public void deleteData(@NonNull DeleteExtent extent,
                          final DeleteDataCallback callback) {
        postToMainThread(new Runnable() { @Override public void run() {
            callback.onDeleteFailed("NOT-IMPLEMENTED", 0);
        }});

    }


    @Override
    protected void computeActivitySummaries(final DataRange dataRange,
                                            final ActivityGoals goals,
                                            String deviceId,
                                            final ActivityDataCallback callback) {
        // Each child of dailyActivity is keyed by an encoded date. startAt and endAt are inclusive
        // on keys, so this reads every day from the range's start to its end, provided the encoded
        // strings sort in date order.
        DatabaseReference ref = getFirebaseRef().child(getUid()).child("dailyActivity");

        Query query = ref.orderByKey()
                        .startAt(dataRange.getStartingDate().toEncodedString())
                        .endAt(dataRange.getEndingDate().toEncodedString());
        // keepSynced keeps this query's data mirrored locally; the single-value listener then
        // fires once with the current snapshot.
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<ActivitySummary> summaryList = new ArrayList<>();
                // Created lazily from the first child's date, so the first period starts with the
                // earliest day that has data. If there are no children it stays null and the
                // result is an empty list.
                ActivitySummary.Accumulator summaryAccumulator = null;
                ObjectTransformer<MeasuredDailyActivity> xformer =
                        ObjectTransformerFactory.getAdoTransformer(MeasuredDailyActivity.class);
                if (xformer == null) {
                    throw new IllegalArgumentException("Missing MeasuredDailyActivity transformer");
                }
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    CanonicalDate date = CanonicalDate.fromEncodedString(childSnapshot.getKey());
                    if (summaryAccumulator == null) {
                        summaryAccumulator =
                                new ActivitySummary.Accumulator(null, dataRange, date, getContext());
                        summaryAccumulator.setGoals(goals);
                    }
                    // Closes periods until the current date fits, so periods with no data still
                    // appear. With weekly periods and data only in weeks 1 and 3, week 1 is built,
                    // the accumulator moves to week 2, which doesn't fit, so week 2 is built empty
                    // and the loop moves on to week 3. Goals are set again on every new period.
                    while (!summaryAccumulator.isInPeriod(date)) {
                        summaryList.add(summaryAccumulator.build());
                        summaryAccumulator.resetToNextPeriod();
                        summaryAccumulator.setGoals(goals);
                    }
                    Map<String, Object> valueMap = getValueAsMap(childSnapshot);
                    // One date node can yield several records, and all of them go into the same
                    // period.
                    List<MeasuredDailyActivity> mydaList = xformer.buildAllFromMap(valueMap);
                    for (MeasuredDailyActivity myda : mydaList) {
                        summaryAccumulator.accumulate(myda);
                    }
                }
                // The last period is added only if something was accumulated into it.
                if (summaryAccumulator != null && summaryAccumulator.hasContents()) {
                    summaryList.add(summaryAccumulator.build());
                }
                if (callback != null) {
                    callback.onSuccess(summaryList);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Log.e(LOG_TAG, "Error when reading activity data: " + firebaseError.getMessage());
                if (callback != null) {
                    callback.onFailure(0);
                }
            }
        });
    }

    @Override
    public void getSleepEvents(@Nullable CanonicalTime startTime,
                               @Nullable CanonicalTime endTime,
                               final boolean readAll,
                               @NonNull final SleepEventCallback callback) {
        // The spec supplies both the node name and the transformer, so the keys read here and the
        // objects built match the layout DbStructure defines for SleepEvent.
        DbStructure.DbObjectSpec spec = DbStructure.getObjectSpec(SleepEvent.class);
        assert spec != null;
        final ObjectTransformer<SleepEvent> xformer = spec.getTransformer();
        DatabaseReference sleepEventsRef = getFirebaseRef().child(getUid()).child(spec.getNodeName());
        Query query = sleepEventsRef.orderByKey();
        // A null bound leaves that end of the range open. Bounds go through SleepEvent.getDbKey so
        // they compare against stored keys in the same encoding.
        if (startTime != null) {
            query = query.startAt(SleepEvent.getDbKey(startTime));
        }
        if (endTime != null) {
            query = query.endAt(SleepEvent.getDbKey(endTime));
        }
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<SleepEvent> results = new ArrayList<>();
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    Map<String, Object> valueMap = getValueAsMap(childSnapshot);
                    SleepEvent se = xformer.buildFromMap(valueMap);
                    // Events marked deleted stay in the node; they are dropped from the result
                    // unless readAll is set.
                    if (!readAll && se.isDeleted()) {
                        continue;
                    }
                    results.add(se);
                }
                callback.onSuccess(results);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                callback.onFailure(firebaseError.getMessage(), 0);
            }
        });
    }

    @Override
    public void getMeasuredDailyActivity(@Nullable String deviceId,
                                         @Nullable CanonicalDate startDate,
                                         @Nullable CanonicalDate endDate,
                                         @NonNull final MeasuredDailyActivityCallback callback) {
        throw new IllegalStateException("NOT IMPLEMENTED");
    }

    @Override
    public void getWatchInfos(boolean getAll, final WatchInfosCallback callback) {
        throw new IllegalStateException("NOT IMPLEMENTED");
    }

    @Override
    public void getWatchParameters(@NonNull String watchName, final WatchParametersCallback callback) {
        throw new IllegalStateException("NOT IMPLEMENTED");
    }

    @Override
    protected void putWatchParameters(WatchParameters parameters, DataObjectCallback callback) {
        throw new IllegalStateException("NOT IMPLEMENTED");
    }


    @Override
    public void getActigraphyData(@Nullable CanonicalDate startDate,
                                  @Nullable CanonicalDate endDate,
                                  final DailyActigraphyDataCallback callback) {
        DbStructure.DbObjectSpec spec = DbStructure.getObjectSpec(DailyActigraphyData.class);
        assert spec != null;
        final ObjectTransformer<DailyActigraphyData> xformer = spec.getTransformer();
        DatabaseReference actDataRef = getFirebaseRef().child(getUid()).child(spec.getNodeName());
        Query query = actDataRef.orderByKey();
        // Same pattern as the sleep query: a null date leaves that end open, and encoded dates are
        // compared with the node's keys.
        if (startDate != null) {
            query = query.startAt(startDate.toEncodedString());
        }
        if (endDate != null) {
            query = query.endAt(endDate.toEncodedString());
        }
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<DailyActigraphyData> results = new ArrayList<>();
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    Map<String, Object> valueMap = getValueAsMap(childSnapshot);
                    results.add(xformer.buildFromMap(valueMap));
                }
                callback.onSuccess(results);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                callback.onFailure(firebaseError.getMessage(), 0);
            }
        });
    }

    @Override
    protected void putActivityGoals(final ActivityGoals goals,
                                    final DataObjectCallback callback) {
        // The latest goals entry is taken as the greatest key. Goal ids therefore need to sort in
        // creation order for this to find the entry currently in force.
        final DatabaseReference ref = getFirebaseRef().child(getUid()).child("goals");
        Query queryRef = ref.orderByKey().limitToLast(1);
        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    DataSnapshot lastChildSnapshot =
                            snapshot.getChildren().iterator().next();
                    // When the new goals reuse the latest id, that entry is simply rewritten.
                    // Otherwise the previous entry's last date is set to the day before the new
                    // effective date, so date ranges don't overlap: effective date D closes the
                    // old entry at D's previous day.
                    if (!goals.getGoalId().equals(lastChildSnapshot.getKey())) {
                        // close the previous goals entry on the day before the new goals take effect
                        Map<String, Object> map = new HashMap<>();
                        map.put(DbStructure.FIELD_LAST_DATE,
                            goals.getEffectiveDate().getPrev().toEncodedString());
                        lastChildSnapshot.getRef().updateChildren(map);
                    }
                }
                ObjectTransformer<ActivityGoals> xformer =
                        ObjectTransformerFactory.getAdoTransformer(ActivityGoals.class);
                if (xformer == null) {
                    throw new IllegalStateException("Transformer for ActivityGoals not found.");
                }
                // setValue replaces the whole node at the goal id with the transformer's map; the
                // callback fires only after this write completes.
                ref.child(goals.getGoalId())
                        .setValue(xformer.createMap(goals, false),
                                new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference databaseReference) {
                                // A write failure is logged and reported to the callback.
                                if (firebaseError != null) {
                                    Log.e(LOG_TAG, " write error, m=" + firebaseError);
                                    if (callback != null) {
                                        callback.onFailure(firebaseError.getMessage());
                                    }
                                    return;
                                }
                                FirebaseActivityDatabase.this.callCallbackCompleted(callback, goals);
                            }
                        });
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Log.e(LOG_TAG, "goals cancelled, error=" + firebaseError.getMessage());
                if (callback != null) {
                    callback.onFailure(firebaseError.getMessage());
                }
            }
        });
    }


    @Override
    protected void putWorkout(Workout workout,
                              boolean replace,
                              final DataObjectCallback callback) {
        throw new IllegalStateException("NOT IMPLEMENTED");
    }

    @Override
    public void getWorkout(String workoutId, final DataObjectCallback callback) {
        throw new IllegalStateException("NOT IMPLEMENTED");
    }

    @Override
    protected void deleteObject(DbStructure.DbObjectSpec spec,
                                String globalId,
                                DeleteObjectCallback callback) {
        throw new IllegalArgumentException("NOT IMPLEMENTED");
    }

    @Override
    protected <T extends ActivityDataObject> void putDataObject(final T object,
                                                                final DbStructure.DbObjectSpec spec,
                                                                boolean replace,
                                                                final DataObjectCallback callback) {
        if (!replace) {
            throw new IllegalStateException("NOT IMPLEMENTED");
        }
        // With no node name nothing is written, and the callback is not called.
        if (spec.getNodeName() != null) {
            DatabaseReference ref = getFirebaseRef().child(getUid()).child(spec.getNodeName());
            ObjectTransformer<T> xformer = spec.getTransformer();
            Map<String, Object> map = xformer.createMap(object, false);
            // The key comes from the transformer. setValue overwrites any existing node at that
            // key, which gives replace behaviour.
            ref.child(xformer.getKey(object))
                    .setValue(map, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError firebaseError,
                                               DatabaseReference databaseReference) {
                            // A write error is reported as a failure, otherwise as completed.
                            if (firebaseError != null) {
                                if (callback != null) {
                                    callback.onFailure(firebaseError.getMessage());
                                }
                                return;
                            }
                            FirebaseActivityDatabase.this.callCallbackCompleted(callback, object);
                        }
                    });
        }
    }

    /**
     * Throws synchronously when nobody is signed in. Because every data path is built from this
     * uid, a data call made before sign-in throws from the caller's own thread instead of
     * reporting through its callback.
     */
    private String getUid() {
        if (_authRef.getCurrentUser() == null) {
            throw new IllegalStateException("Not Authorized");
        }
        return _authRef.getCurrentUser().getUid();
    }

    /**
     * Lets the data methods accept a null callback.
     */
    private void callCallbackCompleted(final DataObjectCallback callback,
                                       final ActivityDataObject obj) {
        if (callback != null) {
            callback.onCompleted(obj);
        }
    }

    @Override
    protected <T extends ActivityDataObject> void getTypedDataObjectList(final DbStructure.DbObjectSpec spec,
                                                 int maxObjects,
                                                 @Nullable final DataObjectFilter<T> filter,
                                                 @NonNull final TypedDataObjectListCallback<T> callback) {
        // keepSynced is applied before the limits below, on the unlimited key-ordered query.
        Query query = getFirebaseRef().child(getUid()).child(spec.getNodeName()).orderByKey();
        query.keepSynced(true);
        // positive limit reads the newest entries, negative limit the oldest
        if (maxObjects > 0) {
            query = query.limitToLast(maxObjects);
        } else if (maxObjects < 0) {
            query = query.limitToFirst(-maxObjects);
        }
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List<T> results = new ArrayList<>();
                for (DataSnapshot childSnapshot : snapshot.getChildren()) {
                    Map<String, Object> valueMap = getValueAsMap(childSnapshot);
                    // The limit counts nodes, not objects. One node can yield several objects and
                    // the filter can drop some, so the result size can differ from the absolute
                    // value of maxObjects.
                    List<ActivityDataObject> objs = spec.getTransformer()
                            .buildAllFromMap(valueMap);
                    for (ActivityDataObject obj : objs) {
                        // A null filter accepts every object.
                        if ((filter == null) || (filter.accept((T) obj))) {
                            results.add((T) obj);
                        }
                    }
                }
                callback.onCompleted(results);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                callback.onFailure(firebaseError.getMessage(), 0);
            }
        });
    }

    @Override
    protected void getAvailableRange(final SummaryPeriod period,
                                     final GetAvailableRangeCallback callback) {
        // The queries run only when checkConnection(callback) returns true.
        if (checkConnection(callback)) {
            // The range is found with two queries: the first key gives the first day, then the
            // last key gives the last day. The second query starts only after the first has found
            // data.
            final DatabaseReference ref = getFirebaseRef().child(getUid()).child("dailyActivity");
            ref.keepSynced(true);
            Query queryRef = ref.orderByKey().limitToFirst(1);
            queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // An empty node produces the null range for the requested period instead of a
                    // failure.
                    if (!snapshot.hasChildren()) {
                        if (callback != null) {
                            callback.onAvailableRange(DataRange.getNullRange(period));
                        }
                    } else {
                        final CanonicalDate firstDay = CanonicalDate.fromEncodedString(
                                snapshot.getChildren().iterator().next().getKey());
                        Query queryRef = ref.orderByKey().limitToLast(1);
                        queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                // The node can become empty between the two reads, so this case is
                                // handled again.
                                if (!snapshot.hasChildren()) {
                                    if (callback != null) {
                                        callback.onAvailableRange(DataRange.getNullRange(period));
                                    }
                                } else if (callback != null) {
                                    CanonicalDate lastDay = CanonicalDate.fromEncodedString(
                                                snapshot.getChildren().iterator().next().getKey());
                                    callback.onAvailableRange(
                                            new DataRange.Builder()
                                                .setStartingDate(firstDay)
                                                .setEndingDate(lastDay)
                                                .setComponentPeriod(period)
                                                .build());
                                } else {
                                    // Reached only when the callback is null, so the computed
                                    // range is dropped.
                                    Log.e(LOG_TAG, "not returning available range, callback is stale");
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError firebaseError) {
                                Log.e(LOG_TAG, "end of range query canceled");
                                if (callback != null) {
                                    callback.onFailure(firebaseError.getMessage(), 0);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                    Log.e(LOG_TAG, "start of range query canceled");
                    if (callback != null) {
                        callback.onFailure(firebaseError.getMessage(), 0);
                    }
                }
            });
        }
    }

    /**
     * Resolves the data type by walking up from the changed child's reference. The class can be
     * null when no ancestor key is recognized, and it is passed on as is.
     */
    private void dispatchChangedNotification(DataSnapshot snapshot) {
        Class<? extends ActivityDataObject> cls = FirebaseDbDefs.findNodeType(snapshot.getRef());
        sendChangeBroadcast(cls);
    }

    /**
     * Added and changed children trigger a change broadcast for their type; removals and moves are
     * ignored, and cancellation is only logged.
     */
    private ChildEventListener _updateListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
            FirebaseActivityDatabase.this.dispatchChangedNotification(snapshot);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
            FirebaseActivityDatabase.this.dispatchChangedNotification(snapshot);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError firebaseError) {
            Log.i(LOG_TAG, "--- firebase error on Metadata monitor, err=" + firebaseError);
        }
    };

    /**
     * Detaches from each non-null reference and then clears the array, so a second call does
     * nothing.
     */
    private void stopLastUpdateMonitoring() {
        if (_updateRefs != null) {
            for (DatabaseReference ref : _updateRefs) {
                if (ref != null) {
                    ref.removeEventListener(_updateListener);
                }
            }
            _updateRefs = null;
        }
    }

    /**
     * Turns the snapshot's raw value into the map form the transformers read.
     */
    private Map<String, Object> getValueAsMap(DataSnapshot snapshot) {
        Object valueObj = snapshot.getValue();
        return DbStructure.getValueAsMap(valueObj);
    }

    // replaces characters that Firebase does not allow in keys with placeholder sequences
    private String escapeNodeName(String name) {
        // Pairs are applied in order over the whole string. No replacement contains a prohibited
        // character, so later passes never change text an earlier pass inserted.
        for (int i=0; i<FIREBASE_PROHIBITED.length; i++) {
            name = name.replace(FIREBASE_PROHIBITED[i], FIREBASE_REPLACEMENTS[i]);
        }
        return name;
    }

    @Override
    public void exportDatabase(File target, ExportCallback callback) {
        throw new IllegalStateException("Not Implemented");
    }

    @Override
    public void importDatabase(File source, ImportCallback callback) {
        throw new IllegalStateException("Not Implemented");
    }

    /**
     * Looks up the database root on every call. All paths used in this class have the form
     * root/uid/node/key.
     */
    private DatabaseReference getFirebaseRef() {
        return FirebaseDatabase.getInstance(FirebaseDbDefs.FIREBASE_APP_URL).getReference();
    }
}
