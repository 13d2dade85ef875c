/*
 * Converts MeasuredDailyActivity to and from maps, with the activity dimensions written and read
 * by the base class's writeDimensions and readDimensions. Records are keyed by date and device
 * rather than by a global id, which gives one entry per day per watch. buildAllFromMap turns a map
 * of such entries into a list.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.store.DbStructure.Field;
import com.belretec.activity.time.CanonicalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MeasuredDailyActivityTransformer extends BaseObjectTransformer<MeasuredDailyActivity> {
    private static final Field[] FIELDS = new Field[] {
        Field.DIM_STEPS, Field.DIM_DISTANCE, Field.DIM_ENERGY, Field.DIM_SLEEP_TIME, Field.DIM_SLEEPING_TIME,
        Field.DIM_SLEEP_EFFICIENCY, Field.DIM_WORKOUT_TIME, Field.ACTIVITY_DATE, Field.START_TIME,
        Field.WATCH_DEVICE_ID, Field.SYNCHRONIZATION_ID, Field.PERIOD_COMPETE
    };

    MeasuredDailyActivityTransformer() {
        super(MeasuredDailyActivity.class, FIELDS);
    }

    @Override
    public String getKey(MeasuredDailyActivity activity) {
        // Joins the encoded activity date and the device id with "/", so for a date encoding "D"
        // and device "W1" the key is "D/W1". Two activities for the same date and device share a
        // key.
        return activity.getActivityDate().toEncodedString() + "/" + activity.getDeviceId();
    }

    @Override
    public Map<String, Object> createMap(MeasuredDailyActivity activity) {
        Map<String, Object> activityMap = super.createMap(activity);

        activityMap.put(Field.ACTIVITY_DATE.dbName(), activity.getActivityDate().toEncodedString());
        activityMap.put(Field.START_TIME.dbName(), putAsAbsoluteTime(activity.getStartTime()));
        activityMap.put(Field.WATCH_DEVICE_ID.dbName(), activity.getDeviceId());
        activityMap.put(Field.SYNCHRONIZATION_ID.dbName(), activity.getSynchronizationId());
        activityMap.put(Field.PERIOD_COMPETE.dbName(), activity.getPeriodComplete());

        // Dimension values are added after the scalar fields; readDimensions in buildFromMap reads
        // them back.
        writeDimensions(activityMap, activity);

        return activityMap;
    }

    @Override
    public MeasuredDailyActivity buildFromMap(Map<String, Object> activityMap) {
        MeasuredDailyActivity.Builder builder = new MeasuredDailyActivity.Builder();
        // The date is read back with CanonicalDate.fromEncodedString, the inverse of the
        // toEncodedString call used in both createMap and getKey.
        builder.setActivityDate(CanonicalDate.fromEncodedString((String)activityMap.get(Field.ACTIVITY_DATE.dbName())))
                .setStartTime(getValueFromAbsoluteTime(activityMap.get(Field.START_TIME.dbName())))
                .setWatchDeviceID((String)activityMap.get(Field.WATCH_DEVICE_ID.dbName()))
                .setSynchronizationId((String)activityMap.get(Field.SYNCHRONIZATION_ID.dbName()))
                .setPeriodComplete(getValueAsBoolean(activityMap.get(Field.PERIOD_COMPETE.dbName())));

        // Must run after the scalar setters and before build so the dimensions are in the builder
        // when the object is created.
        readDimensions(activityMap, builder);

        return builder.build();
    }

    @Override
    public List<MeasuredDailyActivity> buildAllFromMap(Map<String, Object> activities) {
        final List<MeasuredDailyActivity> activityList = new ArrayList<>();
        for (Object obj : activities.values()) {
            if (obj instanceof Map) {
                activityList.add(buildFromMap(getValueAsMap(obj)));
            }
        }

        return activityList;
    }
}
