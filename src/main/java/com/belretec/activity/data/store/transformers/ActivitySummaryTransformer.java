/*
 * Converts ActivitySummary objects to and from maps, keyed by period name and encoded start date.
 * createMap writes the period, the dates, the accumulation counts and two nested dimension maps,
 * one for actual values and one for the period goals. buildFromMap rejects a map without a valid
 * type tag and rebuilds the summary from those keys. buildAllFromMap walks nested maps and builds
 * a summary from each map that carries an object type.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDimensionSource;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.utility.lang.EnumUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySummaryTransformer extends BaseObjectTransformer<ActivitySummary> {

    ActivitySummaryTransformer() {
        super(ActivitySummary.class);
    }

    @Override
    public String getKey(ActivitySummary data) {
        // The key is the period constant name, a slash, then the encoded starting date: a period
        // named P starting on a date encoded as D gives "P/D". A null period or starting date
        // throws NullPointerException.
        return data.getPeriod().name() + "/" + data.getStartingDate().toEncodedString();
    }

    @Override
    public Map<String, Object> createMap(ActivitySummary data) {

        Map<String, Object> map = super.createMap(data);

        map.put(DbStructure.FIELD_PERIOD, EnumUtilities.toName(data.getPeriod()));
        map.put(DbStructure.FIELD_START_DATE, data.getStartingDate().toEncodedString());

        // Ending and last accumulated dates are optional, and their keys are left out of the map
        // when null.
        if (data.getEndingDate() != null) {
            map.put(DbStructure.FIELD_END_DATE, data.getEndingDate().toEncodedString());
        }
        if (data.getLastAccumulatedDate() != null) {
            map.put(DbStructure.FIELD_LAST_DATE, data.getLastAccumulatedDate().toEncodedString());
        }

        map.put(DbStructure.FIELD_NUMBER_DAYS, data.getNumAccumulatedDays());
        map.put(DbStructure.FIELD_NUMBER_RECORDS, data.getNumAccumulatedActivityRecords());

        map.put(DbStructure.FIELD_ACTUAL, createDimensionsMap(data));
        map.put(DbStructure.FIELD_GOAL, createDimensionsMap(data.getPeriodGoals()));

        return map;
    }

    /**
     * Builds a fresh nested map for one dimension source; it is called once with the summary
     * itself and once with its period goals, so actual and goal values land in separate maps.
     */
    private Map<String, Object> createDimensionsMap(ActivityDimensionSource data) {
        Map<String, Object> map = new HashMap<>();
        writeDimensions(map, data);
        return map;
    }

    @Override
    public ActivitySummary buildFromMap(Map<String, Object> objectMap) {

        if (!validateType(objectMap)) {
            throw new IllegalArgumentException("Map does not contain a valid type tag.");
        }

        ActivitySummary.Builder builder = new ActivitySummary.Builder();
        builder.setPeriod(EnumUtilities.fromName(objectMap.get(DbStructure.Field.PERIOD.dbName()), SummaryPeriod.class));
        builder.setStartingDate(CanonicalDate.fromEncodedString((String)objectMap.get(DbStructure.FIELD_START_DATE)));
        builder.setEndingDate(CanonicalDate.fromEncodedString((String)objectMap.get(DbStructure.FIELD_END_DATE)));
        builder.setLastAccumulatedDate(CanonicalDate.fromEncodedString((String)objectMap.get(DbStructure.FIELD_LAST_DATE)));
        builder.setNumAccumulatedDays(getValueAsInt(objectMap.get(DbStructure.FIELD_NUMBER_DAYS)));
        builder.setNumAccumulatedActivityRecords(getValueAsInt(objectMap.get(DbStructure.FIELD_NUMBER_RECORDS)));

        // Set the actual dimension values
        Map<String, Object> dimensions = getValueAsMap(objectMap.get(DbStructure.FIELD_ACTUAL));
        readDimensions(dimensions, builder);

        // Set the goals dimension values
        dimensions = getValueAsMap(objectMap.get(DbStructure.FIELD_GOAL));
        // Goal values are read key by key under each dimension's canonical name, whereas actual
        // values go through readDimensions on the builder.
        for (ActivityDimension d : ActivityDimension.values()) {
            builder.setGoalDimension(d, getValueAsDouble(dimensions.get(d.getCanonicalName())));
        }

        return builder.build();
    }

    @Override
    public List<ActivitySummary> buildAllFromMap(Map<String, Object> map) {
        List<ActivitySummary> results;

        // A map with an object type is itself one summary and gives an immutable single-element
        // list. Otherwise each nested map is either built, when tagged, or searched recursively,
        // so grouping maps of any depth are flattened into a mutable list: {a: {b: S1}, c: S2},
        // with S1 and S2 tagged, yields S1 and S2.
        if (map.containsKey(DbStructure.FIELD_OBJECT_TYPE)) {
            results = Collections.singletonList(buildFromMap(map));
        } else {
            results = new ArrayList<>();
            for (Object o : map.values()) {
                if (o instanceof Map) {

                    if (getValueAsMap(o).containsKey(DbStructure.FIELD_OBJECT_TYPE)) {
                        results.add(buildFromMap(getValueAsMap(o)));
                    } else {
                        results.addAll(buildAllFromMap(getValueAsMap(o)));
                    }
                }
            }
        }
        return results;
    }
}
