package com.belretec.activity.data.store.transformers;

import android.util.Log;

import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.ActivitySnapshot;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.objects.CheckpointDailyActivity;
import com.belretec.activity.data.objects.ConnectionMetadata;
import com.belretec.activity.data.objects.ConnectionStats;
import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.data.store.ObjectTransformer;
import com.belretec.activity.time.CanonicalTime;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Factory class for getting the appropriate {@link ObjectTransformer} implementation.
 */
public class ObjectTransformerFactory {

    /**
     * Tag for the android Log call in getAdoTransformer; the name-based lookup logs through Timber
     * instead.
     */
    private static final String LOG_TAG = ObjectTransformerFactory.class.getSimpleName();

    /**
     * Holds transformer classes rather than instances. Lookup uses the exact class, so a subclass
     * of a mapped type finds no entry here; WatchParameters is the one type matched by subclass,
     * before this map is consulted.
     */
    private static Map<Class<? extends ActivityDataObject>, Class<? extends ObjectTransformer<? extends ActivityDataObject>>> TYPE_MAP;
    /**
     * A single shared instance serves every CanonicalTime type and is never re-created, unlike the
     * ADO transformers.
     */
    private static final CanonicalTimeTransformer CANONICAL_TIME_TRANSFORMER;

    static {
        // Filled once during class initialization. A new data type needs an entry here, and its
        // transformer needs a no-argument constructor that this package can call through
        // newInstance.
        TYPE_MAP = new HashMap<>();
        TYPE_MAP.put(WatchInfo.class, WatchInfoTransformer.class);
        TYPE_MAP.put(SleepEvent.class, SleepEventTransformer.class);
        TYPE_MAP.put(SynchronizationMetadata.class, SynchronizationMetadataTransformer.class);
        TYPE_MAP.put(MeasuredDailyActivity.class, MeasuredDailyActivityTransformer.class);
        TYPE_MAP.put(MeasuredHourlyActivity.class, MeasuredHourlyActivityTransformer.class);
        TYPE_MAP.put(ActivityGoals.class, ActivityGoalsTransformer.class);
        TYPE_MAP.put(UserActivityProfile.class, UserActivityProfileTransformer.class);
        TYPE_MAP.put(DailyActigraphyData.class, DailyActigraphyDataTransformer.class);
        TYPE_MAP.put(MaintenanceRecord.class, MaintenanceRecordTransformer.class);
        TYPE_MAP.put(WatchParameters.class, WatchParametersTransformer.class);
        TYPE_MAP.put(Workout.class, WorkoutTransformer.class);
        TYPE_MAP.put(Split.class, SplitTransformer.class);
        TYPE_MAP.put(ActivitySnapshot.class, ActivitySnapshotTransformer.class);
        TYPE_MAP.put(Appointment.class, AppointmentTransformer.class);
        TYPE_MAP.put(CalibrationRecord.class, CalibrationRecordTransformer.class);
        TYPE_MAP.put(WatchResetRecord.class, WatchResetRecordTransformer.class);
        TYPE_MAP.put(ConnectionMetadata.class, ConnectionMetadataTransformer.class);
        TYPE_MAP.put(CheckpointDailyActivity.class, CheckpointDailyActivityTransformer.class);
        TYPE_MAP.put(ConnectionStats.class, ConnectionStatsTransformer.class);

        // CanonicalTime related:
        CANONICAL_TIME_TRANSFORMER = new CanonicalTimeTransformer();
    }

    /**
     * Get the {@link ObjectTransformer} matching the given ActivityDataObject class. May return null if we don't have
     * a match.
     * @param type the class to get the transformer for
     * @param <T> the type of the return value
     * @return the ObjectTransformer instance or null if no match
     */
    public static <T> ObjectTransformer<T> getAdoTransformer(Class<T> type) {
        ObjectTransformer transformer = null;
        // Checked ahead of the map because isAssignableFrom also accepts WatchParameters
        // subclasses, which the exact-key lookup would miss.
        if (WatchParameters.class.isAssignableFrom(type)) {
            transformer = new WatchParametersTransformer();
        } else if (TYPE_MAP.containsKey(type)) {
            try {
                // A fresh transformer is created on every call, so callers never share an ADO
                // transformer instance.
                transformer = TYPE_MAP.get(type).newInstance();
            } catch (Exception exc) {
                // Any failure to construct, such as a missing or inaccessible constructor or a
                // constructor that throws, is logged and yields null rather than propagating.
                Log.e(LOG_TAG, "Unable to instantiate ObjectTransformer for " + type.getName(), exc);
            }
        }
        return transformer;
    }

    /**
     * Get an appropriate {@link ObjectTransformer} for any supported class. This will probably either be an
     * ActivityDataObject subclass or one of the Canonical Time classes. May return null if we don't have a match.
     * @param type the class to get the transformer for
     * @param <T> the type of the return value
     * @return the ObjectTransformer instance or null if no match
     */
    public static <T> ObjectTransformer<T> getTransformer(Class<T> type) {
        ObjectTransformer<T> transformer = null;
        // A type that is neither an ActivityDataObject nor a CanonicalTime gets null.
        if (ActivityDataObject.class.isAssignableFrom(type)) {
            transformer = getAdoTransformer(type);
        } else if (CanonicalTime.class.isAssignableFrom(type)) {
            // Unchecked cast; the same shared transformer comes back whichever CanonicalTime
            // subtype was requested.
            transformer = (ObjectTransformer<T>) CANONICAL_TIME_TRANSFORMER;
        }
        return transformer;
    }

    /**
     * Alternative way to get an arbitrary {@link ObjectTransformer} -- this one using the name of the class for which
     * the transformer is needed instead of the Class itself. May return null if we don't have a match.
     * @param className the name of the class to get the transformer for
     * @param <T> the type that will be returned
     * @return an appropriate ObjectTransformer or null if no match
     */
    public static <T> ObjectTransformer<T> getTransformer(String className) {
        ObjectTransformer<T> transformer = null;
        // A null name returns null without any class lookup.
        if (className != null) {
            try {
                // Class.forName loads and initializes the named class.
                Class<?> adoClass = Class.forName(className);
                // Only ActivityDataObject classes are accepted by name, so CanonicalTime class
                // names return null here even though getTransformer(Class) handles them.
                if (ActivityDataObject.class.isAssignableFrom(adoClass)) {
                    transformer = (ObjectTransformer<T>) getTransformer(adoClass);
                }
            } catch (ClassNotFoundException exc) {
                // An unknown class name is logged and yields null instead of throwing.
                Timber.e("Invalid ADO class name %s", className);
            }
        }
        return transformer;
    }

}
