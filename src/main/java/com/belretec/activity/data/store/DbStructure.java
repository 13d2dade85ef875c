/*
 * Central schema definition for the activity database: it binds each stored domain object class to
 * a node name, a data category and a monitored flag, and it names each field with its stored name
 * and value type. A static initializer builds the class-to-name, name-to-class and monitored-name
 * lookups from the DATA_NODES table. In debug builds it also checks the computed schema signature,
 * and it then fills the FIELD_ string constants. getObjectSpec pairs a registered class with a
 * transformer from ObjectTransformerFactory and caches the resulting DbObjectSpec, and JoinSpec
 * resolves such a spec for its joined type. Field and DataType describe stored names and the Java
 * classes that carry their values.
 */
package com.belretec.activity.data.store;

import android.support.annotation.Nullable;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.ActivitySnapshot;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.objects.CheckpointDailyActivity;
import com.belretec.activity.data.objects.ConnectionMetadata;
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
import com.belretec.activity.data.store.sqlite.DbSchemaHelper;
import com.belretec.activity.data.store.transformers.ObjectTransformerFactory;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class DbStructure
{
    /**
     * Expected result of DbSchemaHelper.computeDefinedSchemaSignature(), compared only in debug
     * builds by the static initializer. A mismatch aborts class loading, and the value to put here
     * is the one the initializer logs with Timber just before comparing.
     */
    public static final String DB_SCHEMA_SIGNATURE = "OHqqeScT0saISQWkP4bgOc9Pv1nSv/igO8pJgHCNHkI";

    public static final String DB_NAME = "ACTIVITY_DATA";

    public static final int DB_VERSION_CURRENT = 18;  // always reflects the current db version

    public static final int DB_VERSION_18 = 18;  // DONT USE FOR CODE MODIFICATION.
    public static final int DB_VERSION_17 = 17;  // DONT USE FOR CODE MODIFICATION.
    public static final int DB_VERSION_16 = 16;  // DONT USE FOR CODE MODIFICATION.
    public static final int DB_VERSION_15 = 15;  // DONT USE FOR CODE MODIFICATION.
    public static final int DB_VERSION_14 = 14;  // DONT USE FOR CODE MODIFICATION.
    public static final int DB_VERSION_13 = 13;  // DONT USE FOR CODE MODIFICATION.

    /**
     * Node names, one per stored object type; DATA_NODES pairs each with its class, and
     * getObjectSpec hands the same string to DbObjectSpec as the node name, while getNodeType maps
     * it back to the class.
     */
    public static final String NODE_CALIBRATION_RECORDS = "calibrations";
    public static final String NODE_GOALS = "goals";
    public static final String NODE_DAILY_ACTIVITY = "dailyActivity";
    public static final String NODE_HOURLY_ACTIVITY = "hourlyActivity";
    public static final String NODE_DAILY_ACTIVITY_CHECKPOINTS = "dailyActivityCheckpoint";
    public static final String NODE_DEVICES = "devices";

    public static final String NODE_SLEEP_EVENTS = "sleepEvents";
    public static final String NODE_SYNCHRONIZATIONS = "syncs";
    public static final String NODE_USER_PROFILE = "userProfile";
    public static final String NODE_ACTIGRAPHY_DATA = "actigraphy";
    public static final String NODE_WATCH_PARAMETERS = "watchParameters";
    public static final String NODE_WORKOUTS = "workouts";
    public static final String NODE_SPLITS = "splits";
    public static final String NODE_HOURLY_SNAPSHOTS = "hourlySnapshots";
    public static final String NODE_APPOINTMENTS = "appointments";
    public static final String NODE_MAINTENANCE_RECORD = "maintenance";
    public static final String NODE_WATCH_RESETS = "watchResets";
    public static final String NODE_CONNECTION_METADATA = "connections";

    /**
     * Shortcut copies of Field.dbName() for a subset of the fields, assigned at the end of the
     * static block. Their values come from a method call rather than a literal, so they are not
     * compile-time constants: they cannot serve as switch case labels and are read at run time
     * rather than inlined into other classes.
     */
    public static final String FIELD_ACTUAL;
    public static final String FIELD_BIRTHDATE;
    public static final String FIELD_NUMBER_DAYS;
    public static final String FIELD_NUMBER_RECORDS;
    public static final String FIELD_ACTIVE;
    public static final String FIELD_ACTIVITY_DATE;
    public static final String FIELD_APP_VERSION;
    public static final String FIELD_ASSIGNED_DATE;
    public static final String FIELD_BATTERY_VOLTAGE;
    public static final String FIELD_DATE_UPDATED;
    public static final String FIELD_DURATION;
    public static final String FIELD_ELAPSED_TIME;
    public static final String FIELD_END_DATE;
    public static final String FIELD_EFFICIENCY;
    public static final String FIELD_EFFECTIVE_DATE;
    public static final String FIELD_EPOCH_INTERVAL;
    public static final String FIELD_EPOCH_DATA;
    public static final String FIELD_FILE_SET_PATH;
    public static final String FIELD_FIRMWARE_INITIAL;
    public static final String FIELD_FIRMWARE_FINAL;
    public static final String FIELD_FIRMWARE_VERSION;
    public static final String FIELD_GENDER;
    public static final String FIELD_GOAL;
    public static final String FIELD_HEIGHT;
    public static final String FIELD_HOST_ID;
    public static final String FIELD_IS_DELETED;
    public static final String FIELD_MODEL_NUMBER;
    public static final String FIELD_LAST_DATE;
    public static final String FIELD_LAST_DATE_IMPORTED;
    public static final String FIELD_MAC_ADDRESS;
    public static final String FIELD_MODEL_NAME;
    public static final String FIELD_NICK_NAME;
    public static final String FIELD_NUM_OBJECTS_STORED;
    public static final String FIELD_OBJECT_TYPE;
    public static final String FIELD_OFFSET;
    public static final String FIELD_ORIGINAL_START_TIME;
    public static final String FIELD_PERIOD;
    public static final String FIELD_PERIOD_COMPETE;
    public static final String FIELD_SYNC_TIME;
    public static final String FIELD_SEGMENTS;
    public static final String FIELD_SERIAL_NUMBER;
    public static final String FIELD_START_TIME;
    public static final String FIELD_START_DATE;
    public static final String FIELD_STATUS;
    public static final String FIELD_SYNC_STATUS;
    public static final String FIELD_SYNCHRONIZATION_ID;
    public static final String FIELD_TIME;
    public static final String FIELD_TIME_STAMP;
    public static final String FIELD_TIMEZONE_ID;
    public static final String FIELD_TIME_FIRST_PAIRED;
    public static final String FIELD_TIME_LAST_REMOVED;
    public static final String FIELD_TIME_UPDATED;
    public static final String FIELD_WATCH_DEVICE_ID;
    public static final String FIELD_WATCH_SYNC_TIME;
    public static final String FIELD_WATCH_TIME_ZONE;
    public static final String FIELD_WEIGHT;
    public static final String FIELD_UPLOADED;
    public static final String FIELD_UPLOADED_TIME;

    /**
     * Identifies the broad data category types of data node objects.
     */
    public enum DataCategory
    {
        /**
         * In DATA_NODES, ADMIN covers device, synchronization, maintenance, parameter,
         * appointment, calibration, reset and connection records; CONFIGURATION covers goals and
         * the user profile; ACTIVITY covers measured and derived activity data.
         */
        ADMIN,
        CONFIGURATION,
        ACTIVITY
    }

    //  holds information about the node definition that won't change cases on class name changes
    private static class NodeInfo
    {
        /**
         * The class a node stores; it becomes the key of NODE_CLASS_NAME_MAP and of the spec
         * cache.
         */
        private final Class<? extends ActivityDataObject> _type;
        private final String _name;
        /**
         * Decides whether the node name enters MONITORED_NODES and so the flag carried by the
         * DbObjectSpec built for this type.
         */
        private final boolean _monitored;
        /**
         * Read only by getAvailableTypes(DataCategory) to filter the registry.
         */
        private final DataCategory _category;

        NodeInfo(Class<? extends ActivityDataObject> type, String name, DataCategory category, boolean monitored)
        {
            _type      = type;
            _name      = name;
            _monitored = monitored;
            _category  = category;
        }

        String getName()
        {
            return _name;
        }

        Class<? extends ActivityDataObject> getType()
        {
            return _type;
        }

        boolean isMonitored()
        {
            return _monitored;
        }

        DataCategory getCategory()
        {
            return _category;
        }
    }

    /**
     * Registry table read by the static block and by getAvailableTypes(DataCategory): 18 entries,
     * each class and each name appearing once, 10 of them monitored, 8 ADMIN, 8 ACTIVITY and 2
     * CONFIGURATION. A repeated class or name would overwrite the earlier map entry in the static
     * block, so the two lookup maps would then disagree.
     */
    private static final NodeInfo[] DATA_NODES =
    {
        new NodeInfo(WatchInfo.class,               NODE_DEVICES,          DataCategory.ADMIN,         true),
        new NodeInfo(SleepEvent.class,              NODE_SLEEP_EVENTS,     DataCategory.ACTIVITY,      false),
        new NodeInfo(SynchronizationMetadata.class, NODE_SYNCHRONIZATIONS, DataCategory.ADMIN,         true),
        new NodeInfo(MeasuredDailyActivity.class,   NODE_DAILY_ACTIVITY,   DataCategory.ACTIVITY,      true),
        new NodeInfo(MeasuredHourlyActivity.class,  NODE_HOURLY_ACTIVITY,  DataCategory.ACTIVITY,      false),
        new NodeInfo(ActivityGoals.class,           NODE_GOALS,            DataCategory.CONFIGURATION, true),
        new NodeInfo(UserActivityProfile.class,     NODE_USER_PROFILE,     DataCategory.CONFIGURATION, true),
        new NodeInfo(DailyActigraphyData.class,     NODE_ACTIGRAPHY_DATA,  DataCategory.ACTIVITY,      false),
        new NodeInfo(MaintenanceRecord.class,       NODE_MAINTENANCE_RECORD,   DataCategory.ADMIN,     true),
        new NodeInfo(WatchParameters.class,         NODE_WATCH_PARAMETERS, DataCategory.ADMIN,         true),
        new NodeInfo(Workout.class,                 NODE_WORKOUTS,         DataCategory.ACTIVITY,      true),
        new NodeInfo(Split.class,                   NODE_SPLITS,           DataCategory.ACTIVITY,      false),
        new NodeInfo(ActivitySnapshot.class,        NODE_HOURLY_SNAPSHOTS, DataCategory.ACTIVITY,      true),
        new NodeInfo(Appointment.class,             NODE_APPOINTMENTS,     DataCategory.ADMIN,         true),
        new NodeInfo(CalibrationRecord.class,       NODE_CALIBRATION_RECORDS, DataCategory.ADMIN,      false),
        new NodeInfo(WatchResetRecord.class,        NODE_WATCH_RESETS,     DataCategory.ADMIN,         false),
        new NodeInfo(ConnectionMetadata.class,      NODE_CONNECTION_METADATA, DataCategory.ADMIN,      false),
        new NodeInfo(CheckpointDailyActivity.class, NODE_DAILY_ACTIVITY_CHECKPOINTS,  DataCategory.ACTIVITY, false)
    };
    
    // Maintains a list of cached DB object specs so that they don't have to be constructed multiple times
    private static final Map<Class<? extends ActivityDataObject>, DbObjectSpec> s_specCache = new HashMap<>();

    // Maintains a consistent mapping between app domain object types and their DB node names
    private static final Map<Class<? extends ActivityDataObject>, String> NODE_CLASS_NAME_MAP = new HashMap<>();

    // Contains the inverse of the above mapping
    private static final Map<String, Class<? extends ActivityDataObject>> NODE_NAME_CLASS_MAP =
        new HashMap<>(NODE_CLASS_NAME_MAP.size());

    // A list of the trimmed DB names of data node objects that have monitored (observed) status set
    private static final Set<String> MONITORED_NODES = new HashSet<>();

    // one-time initialization section for maps and field names
    static
    {
        // Static initializers run in textual order, so the maps and set declared above already
        // exist here; the order of DATA_NODES matters only for which entry wins on a duplicate
        // key.
        for (NodeInfo ni : DATA_NODES)
        {
            // Both directions are filled from the same entry, so getNodeType and getObjectSpec
            // agree on every registered type and name.
            NODE_CLASS_NAME_MAP.put(ni.getType(), ni.getName());
            NODE_NAME_CLASS_MAP.put(ni.getName(), ni.getType());

            if (ni.isMonitored())
            {
                // The set holds node names, not classes; getObjectSpec looks the flag up by the
                // node name it has just resolved for a class.
                MONITORED_NODES.add(ni.getName());
            }
        }

        // Release builds never compute the signature here; only debug builds pay for the check and
        // can fail on it.
        if (FeatureManager.getInstance().isDebugBuild())
        {
            String signature = DbSchemaHelper.computeDefinedSchemaSignature();

            // Logged before the comparison so that a failing run still shows the new signature to
            // record in DB_SCHEMA_SIGNATURE.
            Timber.i("Db Definition Signature: %s", signature);

            // the computed schema signature must match the recorded one; update it when the schema changes

            if (!DB_SCHEMA_SIGNATURE.equals(signature))
            {
                // Thrown from a static initializer, this surfaces as ExceptionInInitializerError
                // on the first use of DbStructure, and later uses of the class fail with
                // NoClassDefFoundError, so a debug build cannot use any of these definitions until
                // the constant matches.
                throw new IllegalStateException("DB signature doesn't match spec.  A definition has changed");
            }
        }

        // Each assignment reads the enum's stored name, so a FIELD_ constant always equals its
        // Field's dbName(); renaming the string in the enum changes the constant with it. These
        // run only after the signature check has passed or been skipped.
        FIELD_ACTUAL = Field.ACTUAL.dbName();
        FIELD_BIRTHDATE = Field.BIRTHDATE.dbName();
        FIELD_NUMBER_DAYS = Field.NUMBER_DAYS.dbName();
        FIELD_NUMBER_RECORDS = Field.NUMBER_RECORDS.dbName();
        FIELD_ACTIVE = Field.ACTIVE.dbName();
        FIELD_ACTIVITY_DATE = Field.ACTIVITY_DATE.dbName();
        FIELD_APP_VERSION = Field.APP_VERSION.dbName();
        FIELD_ASSIGNED_DATE = Field.ASSIGNED_DATE.dbName();
        FIELD_BATTERY_VOLTAGE = Field.BATTERY_VOLTAGE.dbName();
        FIELD_DATE_UPDATED = Field.DATE_UPDATED.dbName();
        FIELD_DURATION = Field.DURATION.dbName();
        FIELD_ELAPSED_TIME = Field.ELAPSED_TIME.dbName();
        FIELD_END_DATE = Field.END_DATE.dbName();
        FIELD_EFFICIENCY = Field.EFFICIENCY.dbName();
        FIELD_EFFECTIVE_DATE = Field.EFFECTIVE_DATE.dbName();
        FIELD_EPOCH_INTERVAL = Field.EPOCH_INTERVAL.dbName();
        FIELD_EPOCH_DATA = Field.EPOCH_DATA.dbName();
        FIELD_FILE_SET_PATH = Field.FILE_SET_PATH.dbName();
        FIELD_FIRMWARE_INITIAL = Field.FIRMWARE_INITIAL.dbName();
        FIELD_FIRMWARE_FINAL = Field.FIRMWARE_FINAL.dbName();
        FIELD_FIRMWARE_VERSION = Field.FIRMWARE_VERSION.dbName();
        FIELD_GENDER = Field.GENDER.dbName();
        FIELD_GOAL = Field.GOAL.dbName();
        FIELD_HEIGHT = Field.HEIGHT.dbName();
        FIELD_HOST_ID = Field.HOST_ID.dbName();
        FIELD_IS_DELETED = Field.IS_DELETED.dbName();
        FIELD_MODEL_NUMBER = Field.MODEL_NUMBER.dbName();
        FIELD_LAST_DATE = Field.LAST_DATE.dbName();
        FIELD_LAST_DATE_IMPORTED = Field.LAST_DATE_IMPORTED.dbName();
        FIELD_MAC_ADDRESS = Field.MAC_ADDRESS.dbName();
        FIELD_MODEL_NAME = Field.MODEL_NAME.dbName();
        FIELD_NICK_NAME = Field.NICK_NAME.dbName();
        FIELD_NUM_OBJECTS_STORED = Field.NUM_OBJECTS_STORED.dbName();
        FIELD_OBJECT_TYPE = Field.OBJECT_TYPE.dbName();
        FIELD_OFFSET = Field.OFFSET.dbName();
        FIELD_ORIGINAL_START_TIME = Field.ORIGINAL_START_TIME.dbName();
        FIELD_PERIOD = Field.PERIOD.dbName();
        FIELD_PERIOD_COMPETE = Field.PERIOD_COMPETE.dbName();
        FIELD_SYNC_TIME = Field.SYNC_TIME.dbName();
        FIELD_SEGMENTS = Field.SEGMENTS.dbName();
        FIELD_SERIAL_NUMBER = Field.SERIAL_NUMBER.dbName();
        FIELD_START_TIME = Field.START_TIME.dbName();
        FIELD_START_DATE = Field.START_DATE.dbName();
        FIELD_STATUS = Field.STATUS.dbName();
        FIELD_SYNC_STATUS = Field.SYNC_STATUS.dbName();
        FIELD_SYNCHRONIZATION_ID = Field.SYNCHRONIZATION_ID.dbName();
        FIELD_TIME = Field.TIME.dbName();
        FIELD_TIME_STAMP = Field.TIME_STAMP.dbName();
        FIELD_TIMEZONE_ID = Field.TIMEZONE_ID.dbName();
        FIELD_TIME_FIRST_PAIRED = Field.TIME_FIRST_PAIRED.dbName();
        FIELD_TIME_LAST_REMOVED = Field.TIME_LAST_REMOVED.dbName();
        FIELD_TIME_UPDATED = Field.TIME_UPDATED.dbName();
        FIELD_WATCH_DEVICE_ID = Field.WATCH_DEVICE_ID.dbName();
        FIELD_WATCH_SYNC_TIME = Field.WATCH_SYNC_TIME.dbName();
        FIELD_WATCH_TIME_ZONE = Field.WATCH_TIME_ZONE.dbName();
        FIELD_WEIGHT = Field.WEIGHT.dbName();
        FIELD_UPLOADED = Field.UPLOADED.dbName();
        FIELD_UPLOADED_TIME = Field.UPLOADED_TIME.dbName();
    }

    /**
     * Reverse lookup from a stored node name to its class, e.g. "workouts" gives Workout.class. An
     * unknown name gives null, and so does a null name, since no null key is ever stored and
     * HashMap accepts null in containsKey.
     */
    public static Class<? extends ActivityDataObject> getNodeType(String name)
    {
        return NODE_NAME_CLASS_MAP.containsKey(name) ? NODE_NAME_CLASS_MAP.get(name) : null;
    }

    /**
     * Returns null for a class absent from DATA_NODES, and also when the factory has no
     * transformer for it; that case is logged and nothing is cached, so each later call asks the
     * factory again. Otherwise the first call builds the spec from the class's node name and
     * monitored flag, and later calls return that same cached instance, e.g. Workout.class yields
     * node "workouts" with monitored true.
     */
    @Nullable
    public static DbObjectSpec getObjectSpec(Class<? extends ActivityDataObject> targetType)
    {
        DbObjectSpec spec = null;

        if (NODE_CLASS_NAME_MAP.containsKey(targetType))
        {
            if (!s_specCache.containsKey(targetType))
            {
                // The factory is consulted only on a cache miss, so one transformer instance
                // serves all callers of the cached spec.
                ObjectTransformer<? extends ActivityDataObject> transformer =
                    ObjectTransformerFactory.getAdoTransformer(targetType);

                if (transformer == null)
                {
                    Timber.e("getObjectSpec:  transformer factory didn't create spec for " +
                        targetType.getName());
                }
                else
                {
                    // Non-null here, because containsKey succeeded and every value in the map is a
                    // name from DATA_NODES.
                    String nodeName = NODE_CLASS_NAME_MAP.get(targetType);

                    spec = new DbObjectSpec(nodeName, transformer, MONITORED_NODES.contains(nodeName));
                    s_specCache.put(targetType, spec);
                }
            }

            // Read back from the cache on both paths; after a failed factory call nothing was
            // stored, so this yields null.
            spec = s_specCache.get(targetType);
        }

        return spec;
    }

    /**
     * Read-only view of the registered classes in HashMap iteration order, not DATA_NODES order;
     * callers cannot alter the registry through it.
     */
    public static Collection<Class<? extends ActivityDataObject>> getAvailableTypes()
    {
        return Collections.unmodifiableCollection(NODE_CLASS_NAME_MAP.keySet());
    }

    /**
     * Builds a fresh mutable list on each call, in DATA_NODES order, e.g. CONFIGURATION gives
     * ActivityGoals then UserActivityProfile. A null category matches nothing and gives an empty
     * list, because equals(null) is false.
     */
    public static Collection<Class<? extends ActivityDataObject>> getAvailableTypes(DataCategory category)
    {
        Collection<Class<? extends ActivityDataObject>> types = new ArrayList<>();


        for (NodeInfo ni : DATA_NODES)
        {
            if (ni.getCategory().equals(category))
            {
                types.add(ni.getType());
            }
        }


        return types;
    }

    /**
     * Wraps a non map in a named field value and returns
     * @param value the object to be wrapped into a map
     * @return a map holding the passed object
     */
    public static Map<String, Object> getValueAsMap(Object value)
    {
        Map<String, Object> wrapper;

        // A Map argument is returned as the same instance under an unchecked cast, so its keys are
        // taken to be strings and writes through the result reach the caller's map. Anything else,
        // null included, goes into a new map under the key "value", e.g. 42 becomes {value=42}.
        if (value instanceof Map)
        {
            wrapper = (Map<String, Object>) value;
        }
        else
        {
            wrapper = new HashMap<>();
            wrapper.put("value", value);
        }

        return wrapper;
    }

    /**
     * Describes a join: the type joined in, the field that links it to the primary object, and the
     * fields to read from the joined type. getJoinedFields returns the very array passed to the
     * constructor, not a copy.
     */
    public static class JoinSpec
    {
        private final DbObjectSpec _joinedObjectSpec;
        private final Class<? extends ActivityDataObject> _joinedType;
        private final Field _linkField;
        private final Field[] _joinedFields;

        public JoinSpec(
            Class<? extends ActivityDataObject> joinedType,
            Field linkField,
            Field[] joinedFields)
        {
            // Resolved once, at construction: this may call the transformer factory if no spec is
            // cached yet, and it stores null when the joined type is unregistered or has no
            // transformer.
            _joinedObjectSpec = getObjectSpec(joinedType);
            _joinedType       = joinedType;
            _linkField        = linkField;
            _joinedFields     = joinedFields;
        }
        
        public Class<? extends ActivityDataObject> getJoinedType()
        {
            return _joinedType;
        }

        public Field[] getJoinedFields()
        {
            return _joinedFields;
        }

        public DbObjectSpec getJoinedObjectSpec()
        {
            return _joinedObjectSpec;
        }

        public Field getLinkField()
        {
            return _linkField;
        }
    }

    /**
     * Pairs a node name with the transformer for its class and its monitored flag. The constructor
     * is package-private; in this class instances come only from getObjectSpec, which caches one
     * per class.
     */
    public static class DbObjectSpec
    {
        private final String _nodeName;
        private final ObjectTransformer<? extends ActivityDataObject> _objectTransformer;
        private final boolean _monitored;

        DbObjectSpec(String nodeName, ObjectTransformer<? extends ActivityDataObject> transformer, boolean monitored)
        {
            _nodeName          = nodeName;
            _objectTransformer = transformer;
            _monitored         = monitored;
        }

        /**
         * The caller picks T and the cast is unchecked, so asking for the wrong type is not caught
         * here; a mismatch can only surface later, when the transformer's results are used as T.
         */
        public <T extends ActivityDataObject> ObjectTransformer<T> getTransformer()
        {
            return (ObjectTransformer<T>)_objectTransformer;
        }

        public String getNodeName()
        {
            return _nodeName;
        }
        
        public boolean isMonitored()
        {
            return _monitored;
        }
    }

    /**
     * enum defining preferred DB name plus meta data such as type
     */
    public enum Field
    {
        /**
         * Each constant holds the stored name returned by dbName() and its DataType; the string,
         * not the constant's Java name, is what dbName() and the FIELD_ constants expose.
         */
        ACTUAL("actual", DataType.TEXT),
        ALARM_MINUTES("alarmMin", DataType.INTEGER),
        ALL_DAY("addDay", DataType.BOOLEAN),
        ACCUMULATION_TIME("accumulationTime", DataType.INTEGER),
        ACTIVE("active", DataType.BOOLEAN),
        ACTIVITY_DATE("activityDate", DataType.DATE),
        ALERT("alert", DataType.TEXT),
        ALERT_TIME("alertTime", DataType.TIME),
        APP_VERSION("appVersion", DataType.TEXT),
        ASSIGNED_DATE("assignedDate", DataType.DATE),
        AVERAGE_RSSI("averageRssi", DataType.REAL),
        BATTERY_VOLTAGE("batteryVoltage", DataType.REAL),
        BIRTHDATE("birthdate", DataType.DATE),
        CALENDAR_EVENT_ID("calendarEventID", DataType.INTEGER),
        CALENDAR_ID("calendarID", DataType.INTEGER),
        CALIBRATION_COUNT("calibrationCount", DataType.INTEGER),
        CHECKPOINT_REASON("checkpointReason", DataType.TEXT),
        CHECKPOINT_TIME("checkpointTime", DataType.TIME),
        COLOR("color", DataType.INTEGER),
        CONNECTED_RSSI_DISTRIBUTION("connectedRssi", DataType.TEXT),
        CONNECTED_TIME_DISTRIBUTION("connectedDist", DataType.TEXT),
        CONNECTION_ID("connectionId", DataType.TEXT),
        CONNECTION_STATE("connectionState", DataType.TEXT),
        CONNECTION_RETRIES("connectionRetries", DataType.INTEGER),
        DATE_UPDATED("dateUpdated", DataType.DATE),
        DESCRIPTION("description", DataType.TEXT),
        /**
         * The DIM_ names come from ActivityDimension canonical names, so they change with that
         * enum rather than with a literal here.
         */
        DIM_STEPS(ActivityDimension.STEPS.getCanonicalName(), DataType.REAL),
        DIM_DISTANCE(ActivityDimension.DISTANCE.getCanonicalName(), DataType.REAL),
        DIM_ENERGY(ActivityDimension.ENERGY.getCanonicalName(), DataType.REAL),
        DIM_SLEEP_TIME(ActivityDimension.SLEEP_TIME.getCanonicalName(), DataType.REAL),
        DIM_SLEEPING_TIME(ActivityDimension.SLEEPING_TIME.getCanonicalName(), DataType.REAL),
        DIM_SLEEP_EFFICIENCY(ActivityDimension.SLEEP_EFFICIENCY.getCanonicalName(), DataType.REAL),
        DIM_WORKOUT_TIME(ActivityDimension.WORKOUT_TIME.getCanonicalName(), DataType.REAL),
        DURATION("duration", DataType.REAL),
        EARLIEST_SYNC_DATE("earliestSyncDate", DataType.DATE),
        ELAPSED_TIME("elapsedTime", DataType.INTEGER),
        ELAPSED_TIME_CONNECTING("timeConnecting", DataType.INTEGER),
        ELAPSED_TIME_COMMUNICATING("timeCommunicating", DataType.INTEGER),
        ELAPSED_TIME_SYNCING("timeSyncing", DataType.INTEGER),
        END_DATE("endDate", DataType.DATE),
        END_TIME("endTime", DataType.TIME),
        EFFICIENCY("efficiency", DataType.REAL),
        EFFECTIVE_DATE("effectiveDate", DataType.DATE),
        EVENT_SOURCE("eventSource", DataType.TEXT),
        EPOCH_INTERVAL("interval", DataType.INTEGER),
        EPOCH_DATA("epochs", DataType.TEXT),
        ERROR_COUNTS("errorCounts", DataType.TEXT),
        ERROR_RSSI_DISTRIBUTION("errorRssi", DataType.TEXT),
        ESTABLISH_TIME_DISTRIBUTION("estblishDist", DataType.TEXT),
        EVENT_TYPE("eventType", DataType.TEXT),
        ERROR("error", DataType.TEXT),
        EXCLUDED("excluded", DataType.BOOLEAN),
        FILE_SET_PATH("fileSetPath", DataType.TEXT),
        FIRMWARE_INITIAL("initialFirmware", DataType.TEXT),
        FIRST_DATE_IMPORTED("firstDateImported", DataType.DATE),
        FIRMWARE_FINAL("finalFirmware", DataType.TEXT),
        FIRMWARE_VERSION("firmware", DataType.TEXT),
        GENDER("gender", DataType.TEXT),
        GLOBAL_ID("globalID", DataType.TEXT),
        GOAL("goal", DataType.REAL),
        HEIGHT("height", DataType.REAL),
        HOST_ID("hostId", DataType.TEXT),
        IS_DELETED("isDeleted", DataType.BOOLEAN),
        MODEL_NUMBER("modelNumber", DataType.TEXT),
        LAP_DURATION("lapDuration", DataType.INTEGER),
        LAST_DATE("lastDate", DataType.DATE),
        LAST_DATE_IMPORTED("lastDateImported", DataType.DATE),
        MAC_ADDRESS("macAddress", DataType.TEXT),
        MANUAL_RESETS("manualResets", DataType.INTEGER),
        MANUAL_RESETS_TOTAL("manualResetsTotal", DataType.INTEGER),
        MODEL_NAME("modelName", DataType.TEXT),
        MOVE_STEPS("moveSteps", DataType.TEXT),
        MOVE_NET_STEPS("moveNetSteps", DataType.TEXT),
        MOVE_STEPS_TOTAL("moveStepsTotal", DataType.TEXT),
        NICK_NAME("nickName", DataType.TEXT),
        NOMINAL_BED_TIME("bedTime", DataType.TEXT),
        NOMINAL_WAKEUP_TIME("wakeupTime", DataType.TEXT),
        NUM_OBJECTS_STORED("numObjects", DataType.INTEGER),
        NUMBER_DAYS("numDays", DataType.INTEGER),
        NUMBER_RECORDS("numRecs", DataType.INTEGER),
        OBJECT_TYPE("objectType", DataType.TEXT),
        OFFSET("offset", DataType.INTEGER),
        OPERATION("operation", DataType.TEXT),
        ORIGINAL_EVENT_ID("originalEventId", DataType.TEXT),
        ORIGINAL_START_TIME("originalStartTime", DataType.TIME),
        PAIRING_COMPLETE("paringComplete", DataType.BOOLEAN),
        PARAMETER_NAME("parameterName", DataType.TEXT),
        PARAMETER_WATCH_ID("parameterWatchId", DataType.TEXT),
        PARAMETER_VALUE("parameterValue", DataType.TEXT),
        PERIOD("period", DataType.INTEGER),
        PERIOD_COMPETE("complete", DataType.BOOLEAN),
        PERIOD_LENGTH("periodLength", DataType.INTEGER),
        PERIOD_TYPE("periodType", DataType.TEXT),
        PERSISTED("persisted", DataType.BOOLEAN),
        REPETITIONS("repetitions", DataType.INTEGER),
        REPEAT_AT_END("repeatAtEnd", DataType.BOOLEAN),
        REPS_OVER_99("repsOver99", DataType.BOOLEAN),
        RESET_COUNT("resetCount", DataType.INTEGER),
        RESETS_LAST("lastResets", DataType.TEXT),
        RESETS_NEW("newResets", DataType.TEXT),
        RESETS_TOTAL("totalResets", DataType.TEXT),
        RSSI_DISTRIBUTION("rssiDist", DataType.TEXT),
        RSSI_SCAN("scanRssi", DataType.INTEGER),
        SCHEDULED_TIME("scheduledTime", DataType.TIME),
        SERIALIZATION_SOURCE("serializationSource", DataType.TEXT),
        SPLIT_NUMBER("splitNumber", DataType.INTEGER),
        SPLIT_TIME("splitTIme", DataType.INTEGER),
        SYNC_TIME("syncTime", DataType.TIME),
        SYNC_TYPE("syncType", DataType.TEXT),
        SEGMENTS("segments", DataType.TEXT),
        SERIAL_NUMBER("serialNumber", DataType.TEXT),
        SNAPSHOT_TIME("snapshotTime", DataType.TIME),
        STATE_COUNTS("stateCounts", DataType.TEXT),
        START_TIME("startTime", DataType.TIME),
        START_DATE("startDate", DataType.TIME),
        STATUS("status", DataType.TEXT),
        SOURCE_DATE("sourceDate", DataType.DATE),
        SYNC_STATUS("syncStatus", DataType.TEXT),
        SYNC_STATE("syncState", DataType.TEXT),
        SYNCHRONIZATION_ID("syncId", DataType.TEXT),
        TIME("time", DataType.TIME),
        TIME_CALIBRATED("timeCalibrated", DataType.TIME),
        TIME_INITIATED("timeInitiated", DataType.TIME),
        TIME_RESET("timeReset", DataType.TIME),
        TIME_STAMP("timeStamp", DataType.INTEGER),
        TIME_FIRST_PAIRED("timeFirstPaired", DataType.TIME),
        TIME_LAST_MODIFIED("timeLastModified", DataType.TIME),
        TIME_LAST_REMOVED("timeLastRemoved", DataType.TIME),
        TIME_LAST_SYNCED("timeLastSynced", DataType.TIME),
        TIME_REGISTERED("timeRegistered", DataType.TIME),
        TIME_UPDATED("timeUpdated", DataType.TIME),
        TIMEZONE_ID("zoneId", DataType.TEXT),
        TITLE("title", DataType.TEXT),
        UNITS_SYSTEM("uintsSystem", DataType.TEXT),
        USER_NAME("userName", DataType.TEXT),
        WATCH_DEVICE_ID("watchDeviceId", DataType.TEXT),
        WATCH_SYNC_TIME("watchSyncTime", DataType.TIME),
        WATCH_TIME_ZONE("watchTimeZone", DataType.TEXT),
        WEIGHT("weight", DataType.REAL),
        WORKOUT_ID("workoutId", DataType.TEXT),
        WORKOUT_DURATION("workoutDuration", DataType.INTEGER),
        WORKOUT_NAME("workoutName", DataType.TEXT),
        WORKOUT_NUM_SPLITS("numSplits", DataType.INTEGER),
        WORKOUT_TYPE("workoutType", DataType.TEXT),
        UPLOADED("uploaded", DataType.INTEGER),
        UPLOADED_TIME("uploadedTime", DataType.TIME);

        private final String _dbFieldName;
        private final DataType _dataType;

        Field(String fieldName, DataType type)
        {
            _dbFieldName = fieldName;
            _dataType    = type;
        }

        /**
         * Returns the stored name; each FIELD_ constant holds a copy taken during class
         * initialization.
         */
        public String dbName()
        {
            return _dbFieldName;
        }

        public DataType getType()
        {
            return _dataType;
        }
    }

    /**
     * enum holding supported POJO data types
     */
    public enum DataType
    {
        /**
         * Each type pairs a DDL keyword with the Java class that holds its values: whole numbers
         * as Long, decimals as Double, flags as Boolean, and times and dates as the app's
         * CanonicalTime and CanonicalDate.
         */
        TEXT("text", String.class),
        REAL("float", Double.class),
        INTEGER("integer", Long.class),
        BOOLEAN("boolean", Boolean.class),
        TIME("time", CanonicalTime.class),
        DATE("date", CanonicalDate.class);

        private final String _ddlText;
        private final Class<?> _class;

        DataType(String text, Class<?> clazz)
        {
            _ddlText = text;
            _class = clazz;
        }

        /**
         * Returns the DDL keyword, e.g. "float" for REAL and "integer" for INTEGER, not a Java
         * class name.
         */
        public String getText()
        {
            return _ddlText;
        }

        public Class<?> getDataClass()
        {
            return _class;
        }
    }


}
