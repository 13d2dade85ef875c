/*
 * Converts a workout to and from a map of column values named by FIELDS. createMap adds the
 * identity, type, flags, split and repetition counts, upload state and the four activity
 * dimensions (steps, distance, energy, workout time) to the base map. buildFromMap reads them back
 * through the typed getValueAs helpers and through a CanonicalTime transformer taken from
 * ObjectTransformerFactory at construction, which decodes the start and upload times.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.ObjectTransformer;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.EnumUtilities;

import java.util.Map;

public class WorkoutTransformer extends BaseObjectTransformer<Workout>
{
    private static final String LOG_TAG = WorkoutTransformer.class.getSimpleName();

    private static final DbStructure.Field[] FIELDS =
            {
                DbStructure.Field.DIM_STEPS,
                DbStructure.Field.DIM_DISTANCE,
                DbStructure.Field.DIM_ENERGY,
                DbStructure.Field.DIM_WORKOUT_TIME,
                DbStructure.Field.WATCH_DEVICE_ID,
                DbStructure.Field.WORKOUT_ID,
                DbStructure.Field.WORKOUT_NAME,
                DbStructure.Field.WORKOUT_TYPE,
                DbStructure.Field.START_TIME,
                DbStructure.Field.WORKOUT_NUM_SPLITS,
                DbStructure.Field.WORKOUT_NUM_SPLITS,
                DbStructure.Field.REPETITIONS,
                DbStructure.Field.REPEAT_AT_END,
                DbStructure.Field.REPS_OVER_99,
                DbStructure.Field.IS_DELETED,
                DbStructure.Field.UPLOADED,
                DbStructure.Field.UPLOADED_TIME,
            };


    /**
     * Obtained once from the factory in the constructor and shared by both time fields in
     * buildFromMap.
     */
    private final ObjectTransformer<CanonicalTime> _canonicalTimeTransformer;


    WorkoutTransformer()
    {
        super(Workout.class, FIELDS);
        // The factory is consulted only here, so the CanonicalTime transformer it returns stays
        // fixed for the lifetime of this instance.
        _canonicalTimeTransformer = ObjectTransformerFactory.getTransformer(CanonicalTime.class);
    }


    @Override
    public String getKey(Workout object)
    {
        return null;
    }

    @Override
    public Map<String, Object> createMap(Workout object)
    {
        Map<String, Object> map = super.createMap(object);
        map.put(DbStructure.Field.WORKOUT_ID.dbName(), object.getWorkoutId());
        map.put(DbStructure.Field.WORKOUT_NAME.dbName(), object.getWorkoutName());
        // The workout type is stored by name through EnumUtilities.toName and restored with
        // EnumUtilities.fromName against WorkoutType.
        map.put(DbStructure.Field.WORKOUT_TYPE.dbName(), EnumUtilities.toName(object.getWorkoutType()));
        map.put(DbStructure.Field.IS_DELETED.dbName(), object.isDeleted());
        // The start time is written as its encoded string, which the CanonicalTime transformer
        // decodes on read; getStartTime is dereferenced without a check, so a workout needs a
        // non-null start time to be written.
        map.put(DbStructure.Field.START_TIME.dbName(), object.getStartTime().toEncodedString());
                map.put(DbStructure.Field.WORKOUT_NUM_SPLITS.dbName(), object.getNumberSplits());
        map.put(DbStructure.Field.REPETITIONS.dbName(), object.getNumberRepetitions());
        map.put(DbStructure.Field.REPEAT_AT_END.dbName(), object.isRepeatAtEnd());
        map.put(DbStructure.Field.REPS_OVER_99.dbName(), object.isTotalRepsOver99());
        // Each dimension is written under its own DIM column and read back as a double by
        // setDimension with the same ActivityDimension.
        map.put(DbStructure.Field.DIM_STEPS.dbName(), object.getDimension(ActivityDimension.STEPS));
        map.put(DbStructure.Field.DIM_DISTANCE.dbName(), object.getDimension(ActivityDimension.DISTANCE));
        map.put(DbStructure.Field.DIM_ENERGY.dbName(), object.getDimension(ActivityDimension.ENERGY));
        map.put(DbStructure.Field.DIM_WORKOUT_TIME.dbName(), object.getDimension(ActivityDimension.WORKOUT_TIME));
        // The upload time is put exactly as returned by getUploadedTime, while the start time
        // above is put as an encoded string; both are read back through buildFromObject.
        map.put(DbStructure.Field.UPLOADED.dbName(), object.getUploaded());
        map.put(DbStructure.Field.UPLOADED_TIME.dbName(), object.getUploadedTime());

        return map;
    }

    @Override
    public Workout buildFromMap(Map<String, Object> map)
    {
        Workout.Builder builder = new Workout.Builder();
        // Fields are read in a different order than they are written, which is harmless because
        // each value is fetched by column name; the uploaded value comes back through
        // getValueAsInt.
        builder.setStartTime(_canonicalTimeTransformer.buildFromObject(map.get(DbStructure.Field.START_TIME.dbName())))
            .setWorkoutName(getValueAsString(map.get(DbStructure.Field.WORKOUT_NAME.dbName())))
            .setWorkoutType(EnumUtilities.fromName(map.get(DbStructure.Field.WORKOUT_TYPE.dbName()), WorkoutType.class))
            .setDeleted(getValueAsBoolean(map.get(DbStructure.Field.IS_DELETED.dbName())))
            .setUploaded(getValueAsInt(map.get(DbStructure.Field.UPLOADED.dbName())))
            .setUploadedTime(_canonicalTimeTransformer.buildFromObject(map.get(DbStructure.Field.UPLOADED_TIME.dbName())))
            .setDeviceId(getValueAsString(map.get(DbStructure.Field.WATCH_DEVICE_ID.dbName())))
            .setNumberSplits(getValueAsInt(map.get(DbStructure.Field.WORKOUT_NUM_SPLITS.dbName())))
            .setNumberRepetitions(getValueAsInt(map.get(DbStructure.Field.REPETITIONS.dbName())))
            .setRepeatAtEnd(getValueAsBoolean(map.get(DbStructure.Field.REPEAT_AT_END.dbName())))
            .setTotalRepsOver99(getValueAsBoolean(map.get(DbStructure.Field.REPS_OVER_99.dbName())))
            .setDimension(ActivityDimension.STEPS, getValueAsDouble(map.get(DbStructure.Field.DIM_STEPS.dbName())))
            .setDimension(ActivityDimension.DISTANCE, getValueAsDouble(map.get(DbStructure.Field.DIM_DISTANCE.dbName())))
            .setDimension(ActivityDimension.ENERGY, getValueAsDouble(map.get(DbStructure.Field.DIM_ENERGY.dbName())))
            .setDimension(ActivityDimension.WORKOUT_TIME, getValueAsDouble(map.get(DbStructure.Field.DIM_WORKOUT_TIME.dbName())));

        return builder.build();
    }
}
