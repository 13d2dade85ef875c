/*
 * Converts Split records, one for each numbered split of a workout, to and from store maps.
 * createMap adds the workout id, split number, split time, lap duration and one value for each of
 * four ActivityDimension entries to the base map. buildFromMap reads these back into a
 * Split.Builder, taking every dimension as a double. getKey joins the workout id and a padded
 * split number, so each split of a workout gets its own key.
 */
package com.belretec.activity.data.store.transformers;

import android.annotation.SuppressLint;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.store.DbStructure;

import java.util.Map;

public class SplitTransformer extends BaseObjectTransformer<Split> {

    /**
     * Each of these fields is written in createMap and read back in buildFromMap.
     */
    private static final DbStructure.Field[] FIELDS = new DbStructure.Field[] {
            DbStructure.Field.DIM_STEPS, DbStructure.Field.DIM_DISTANCE,
            DbStructure.Field.DIM_ENERGY, DbStructure.Field.DIM_WORKOUT_TIME,
            DbStructure.Field.SPLIT_NUMBER, DbStructure.Field.SPLIT_TIME,
            DbStructure.Field.LAP_DURATION, DbStructure.Field.WORKOUT_ID };

    /**
     * ObjectTransformerFactory creates this class through Class.newInstance, which needs this
     * no-argument constructor.
     */
    SplitTransformer() {
        super(Split.class, FIELDS);
    }

    /**
     * The lint suppression covers the use of String.format without an explicit Locale. The split
     * number is zero-padded to at least two digits: workout id w7 with split 3 gives w7:03, split
     * 12 gives w7:12, and split 104 gives w7:104. The padding keeps splits 0 to 99 of one workout
     * in numeric order when the keys are sorted as strings.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String getKey(Split split) {
        return split.getWorkoutId() + ":" + String.format("%1$02d", split.getSplitNumber());
    }

    @Override
    public Map<String, Object> createMap(Split split) {
        // This overload takes no forDisplay flag, and it starts from super.createMap rather than
        // from createBaseMap.
        Map<String, Object> valueMap = super.createMap(split);
        valueMap.put(DbStructure.Field.WORKOUT_ID.dbName(), split.getWorkoutId());
        valueMap.put(DbStructure.Field.SPLIT_NUMBER.dbName(), split.getSplitNumber());
        valueMap.put(DbStructure.Field.SPLIT_TIME.dbName(), split.getSplitTime());
        valueMap.put(DbStructure.Field.LAP_DURATION.dbName(), split.getLapDuration());
        valueMap.put(DbStructure.Field.DIM_STEPS.dbName(), split.getDimension(ActivityDimension.STEPS));
        valueMap.put(DbStructure.Field.DIM_DISTANCE.dbName(),split.getDimension(ActivityDimension.DISTANCE));
        valueMap.put(DbStructure.Field.DIM_ENERGY.dbName(), split.getDimension(ActivityDimension.ENERGY));
        valueMap.put(DbStructure.Field.DIM_WORKOUT_TIME.dbName(),split.getDimension(ActivityDimension.WORKOUT_TIME));
        return valueMap;
    }

    @Override
    public Split buildFromMap(Map<String, Object> valueMap) {
        Split.Builder builder = new Split.Builder();
        // Each dimension is read back as a double, whatever numeric type getDimension returned
        // when the map was written.
        builder
                .setWorkoutId(getValueAsString(valueMap.get(DbStructure.Field.WORKOUT_ID.dbName())))
                .setSplitNumber(getValueAsInt(valueMap.get(DbStructure.Field.SPLIT_NUMBER.dbName())))
                .setSplitTime(getValueAsLong(valueMap.get(DbStructure.Field.SPLIT_TIME.dbName())))
                .setLapDuration(getValueAsLong(valueMap.get(DbStructure.Field.LAP_DURATION.dbName())))
                .setDimension(ActivityDimension.STEPS,
                        getValueAsDouble(valueMap.get(DbStructure.Field.DIM_STEPS.dbName())))
                .setDimension(ActivityDimension.DISTANCE,
                        getValueAsDouble(valueMap.get(DbStructure.Field.DIM_DISTANCE.dbName())))
                .setDimension(ActivityDimension.ENERGY,
                        getValueAsDouble(valueMap.get(DbStructure.Field.DIM_ENERGY.dbName())))
                .setDimension(ActivityDimension.WORKOUT_TIME,
                        getValueAsDouble(valueMap.get(DbStructure.Field.DIM_WORKOUT_TIME.dbName())));
        return builder.build();
    }
}
