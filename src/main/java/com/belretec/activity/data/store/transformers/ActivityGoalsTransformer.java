/*
 * Converts ActivityGoals objects to and from string-keyed maps for the data store, using the
 * object's global id as its key. createMap starts from the base map and adds the update time, the
 * last date and one entry per ActivityDimension. buildFromMap reverses this through a builder and
 * fills the dimensions with the shared readDimensions helper.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.time.CanonicalDate;

import java.util.Map;

class ActivityGoalsTransformer extends BaseObjectTransformer<ActivityGoals> {

    /**
     * Field set handed to the base class along with the goals type; EFFECTIVE_DATE is among them
     * but is only read here, in buildFromMap.
     */
    private static final DbStructure.Field[] FIELDS = new DbStructure.Field[] {
            DbStructure.Field.DIM_STEPS,
            DbStructure.Field.DIM_DISTANCE,
            DbStructure.Field.DIM_ENERGY,
            DbStructure.Field.DIM_SLEEP_TIME,
            DbStructure.Field.DIM_SLEEP_EFFICIENCY,
            DbStructure.Field.DIM_WORKOUT_TIME,
            DbStructure.Field.EFFECTIVE_DATE,
            DbStructure.Field.TIME_UPDATED,
            DbStructure.Field.LAST_DATE
    };

    protected ActivityGoalsTransformer() {
        super(ActivityGoals.class, FIELDS);
    }

    @Override
    public String getKey(ActivityGoals data) {
        return data.getGlobalId();
    }

    @Override
    public ActivityGoals buildFromMap(Map<String, Object> map) {

        ActivityGoals.Builder goalsBuilder = new ActivityGoals.Builder();

        // The effective date is optional: it is set as the legacy effective date only when its key
        // exists, and an absent key leaves that builder setting untouched.
        if (map.containsKey(DbStructure.Field.EFFECTIVE_DATE.dbName())) {
            goalsBuilder.setLegacyEffectiveDate(CanonicalDate.fromEncodedString((String) map.get(DbStructure.Field.EFFECTIVE_DATE.dbName())));
        }

        goalsBuilder.setTimeUpdated(getValueFromAbsoluteTime(map.get(DbStructure.Field.TIME_UPDATED.dbName())));
        goalsBuilder.setLastDate(CanonicalDate.fromEncodedString((String) map.get(DbStructure.Field.LAST_DATE.dbName())));

        readDimensions(map, goalsBuilder);

        return goalsBuilder.build();
    }

    @Override
    public Map<String, Object> createMap(ActivityGoals data, boolean displayFormat) {
        Map<String, Object> map = super.createBaseMap(data, displayFormat);

        map.put(DbStructure.Field.TIME_UPDATED.dbName(), putAsAbsoluteTime(data.getTimeUpdated(), displayFormat));
        map.put(DbStructure.Field.LAST_DATE.dbName(), putAsAbsoluteDate(data.getLastDate(), displayFormat));

        // Every dimension is written under its canonical name, so adding an ActivityDimension
        // constant adds a key here with no other change.
        for (ActivityDimension d : ActivityDimension.values()) {
            map.put(d.getCanonicalName(), data.getDimension(d));
        }

        return map;
    }
}
