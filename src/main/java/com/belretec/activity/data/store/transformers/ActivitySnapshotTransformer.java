/*
 * Converts ActivitySnapshot objects to and from maps for the data store, keyed by global id.
 * createMap stores the snapshot and source times as encoded strings, the period as an enum name,
 * the device and synchronization ids, and only the STEPS, DISTANCE and ENERGY dimensions.
 * buildFromMap reads the same keys back through a builder and decodes the snapshot time with the
 * shared CanonicalTime transformer. buildAllFromMap treats its argument as a container whose map
 * values are each one snapshot.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivitySnapshot;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.ObjectTransformer;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.EnumUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivitySnapshotTransformer extends BaseObjectTransformer<ActivitySnapshot> {

    private static final String LOG_TAG = ActivitySnapshotTransformer.class.getSimpleName();

    /**
     * Stored fields passed to the base class; the three dimension fields are the only dimensions
     * createMap writes and buildFromMap reads, so any other dimension does not survive a round
     * trip.
     */
    private final static DbStructure.Field[] FIELDS = new DbStructure.Field[]{
            DbStructure.Field.WATCH_DEVICE_ID,
            DbStructure.Field.SNAPSHOT_TIME,
            DbStructure.Field.SOURCE_DATE,
            DbStructure.Field.ACCUMULATION_TIME,
            DbStructure.Field.PERIOD_TYPE,
            DbStructure.Field.SYNCHRONIZATION_ID,
            DbStructure.Field.DIM_STEPS,
            DbStructure.Field.DIM_DISTANCE,
            DbStructure.Field.DIM_ENERGY,
    };

    /**
     * Fetched once from the factory in the constructor and reused for every snapshot time decoded
     * in buildFromMap.
     */
    private final ObjectTransformer<CanonicalTime> _canonicalTimeTransformer;

    ActivitySnapshotTransformer() {
        super(ActivitySnapshot.class, FIELDS);

        _canonicalTimeTransformer = ObjectTransformerFactory.getTransformer(CanonicalTime.class);
    }

    @Override
    public String getKey(ActivitySnapshot data) {
        return data.getGlobalId();
    }

    @Override
    public Map<String, Object> createMap(ActivitySnapshot data) {
        Map<String, Object> map = super.createMap(data);

        map.put(DbStructure.Field.SNAPSHOT_TIME.dbName(), data.getSnapshotTime().toEncodedString());
        map.put(DbStructure.Field.SOURCE_DATE.dbName(), data.getSourceDate().toEncodedString());

        map.put(DbStructure.Field.ACCUMULATION_TIME.dbName(), data.getAccumulationTime());
        map.put(DbStructure.Field.PERIOD_TYPE.dbName(), EnumUtilities.toName(data.getPeriod()));

        // Device and synchronization ids use the FIELD_ constants rather than Field.dbName();
        // buildFromMap reads them back with the same constants and casts them to String, so a
        // non-string value there throws ClassCastException.
        map.put(DbStructure.FIELD_WATCH_DEVICE_ID, data.getDeviceId());
        map.put(DbStructure.FIELD_SYNCHRONIZATION_ID, data.getSynchronizationId());

        // The following are the "current" record values, at the time of the snapshot
        map.put(DbStructure.Field.DIM_STEPS.dbName(), data.getDimension(ActivityDimension.STEPS));
        map.put(DbStructure.Field.DIM_DISTANCE.dbName(), data.getDimension(ActivityDimension.DISTANCE));
        map.put(DbStructure.Field.DIM_ENERGY.dbName(), data.getDimension(ActivityDimension.ENERGY));

        return map;
    }

    @Override
    public ActivitySnapshot buildFromMap(Map<String, Object> map) {

        ActivitySnapshot.Builder builder = new ActivitySnapshot.Builder();
        // Each stored value goes through a getValueAs helper or a decoder before it is set; the
        // period is rebuilt from its stored name with EnumUtilities.fromName, the inverse of the
        // toName call in createMap.
        builder.setSnapshotTime(_canonicalTimeTransformer.buildFromObject(map.get(DbStructure.Field.SNAPSHOT_TIME.dbName())))
                .setSourceDate(CanonicalDate.fromEncodedString(getValueAsString(map.get(DbStructure.Field.SOURCE_DATE.dbName()))))
                .setDeviceId((String)map.get(DbStructure.FIELD_WATCH_DEVICE_ID))
                .setSynchronizationId((String)map.get(DbStructure.FIELD_SYNCHRONIZATION_ID))
                .setAccumulationTime(getValueAsLong(map.get(DbStructure.Field.ACCUMULATION_TIME.dbName())))
                .setPeriod(EnumUtilities.fromName(map.get(DbStructure.Field.PERIOD_TYPE.dbName()), SummaryPeriod.class))

                .setDimension(ActivityDimension.STEPS, getValueAsDouble((map.get(DbStructure.Field.DIM_STEPS.dbName()))))
                .setDimension(ActivityDimension.DISTANCE, getValueAsDouble((map.get(DbStructure.Field.DIM_DISTANCE.dbName()))))
                .setDimension(ActivityDimension.ENERGY, getValueAsDouble((map.get(DbStructure.Field.DIM_ENERGY.dbName()))));

        return builder.build();
    }

    @Override
    public List<ActivitySnapshot> buildAllFromMap(Map<String, Object> map) {
        List<ActivitySnapshot> results = new ArrayList<ActivitySnapshot>();
        // Keys of the outer map are ignored and non-map values are skipped, so an empty map, or
        // one holding no nested maps, yields an empty list; results follow the map's iteration
        // order.
        for (Object o : map.values()) {
            if (o instanceof Map) {
                results.add(buildFromMap(getValueAsMap(o)));
            }
        }
        return results;
    }
}
