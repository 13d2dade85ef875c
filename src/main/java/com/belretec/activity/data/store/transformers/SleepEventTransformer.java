/*
 * Converts SleepEvent objects to and from the flat string-keyed maps the data store uses, with one
 * entry per DbStructure field. createMap starts from the base map built by BaseObjectTransformer
 * and adds the sleep values, putting times, the assigned date and the source enum into storable
 * forms. buildFromMap reverses each conversion through a SleepEvent.Builder.
 * ObjectTransformerFactory looks this class up in its type map, and getKey gives the global id
 * that names each stored record.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.utility.lang.EnumUtilities;

import java.util.Map;

class SleepEventTransformer extends BaseObjectTransformer<SleepEvent> {

    /**
     * Every field in this list is written by createMap and read back by buildFromMap, so a new
     * field needs an entry in all three places.
     */
    private static final DbStructure.Field[] FIELDS = new DbStructure.Field[] { DbStructure.Field.START_TIME,
            DbStructure.Field.ORIGINAL_START_TIME, DbStructure.Field.ASSIGNED_DATE, DbStructure.Field.DURATION,
            DbStructure.Field.EFFICIENCY, DbStructure.Field.EPOCH_INTERVAL,
            DbStructure.Field.SEGMENTS, DbStructure.Field.SYNCHRONIZATION_ID, DbStructure.Field.IS_DELETED,
            DbStructure.Field.EVENT_SOURCE, DbStructure.Field.ORIGINAL_EVENT_ID };

    /**
     * ObjectTransformerFactory creates this class through Class.newInstance, so the no-argument
     * constructor has to remain.
     */
    SleepEventTransformer() {
        super(SleepEvent.class, FIELDS);
    }

    @Override
    public String getKey(SleepEvent sleepEvent) {
        return sleepEvent.getGlobalId();
    }

    @Override
    public Map<String, Object> createMap(SleepEvent sleepEvent, boolean forDisplay) {
        Map<String, Object> valueMap = super.createBaseMap(sleepEvent, forDisplay);
        // forDisplay goes to the base map and to each time and date conversion, so one flag sets
        // the format of the whole map.
        valueMap.put(DbStructure.Field.START_TIME.dbName(), putAsAbsoluteTime(sleepEvent.getStartTime(), forDisplay));
        valueMap.put(DbStructure.Field.ORIGINAL_START_TIME.dbName(),
                putAsAbsoluteTime(sleepEvent.getOriginalStartTime(), forDisplay));
        valueMap.put(DbStructure.Field.ASSIGNED_DATE.dbName(),
                putAsAbsoluteDate(sleepEvent.getAssignedDate(), forDisplay));
        valueMap.put(DbStructure.Field.DURATION.dbName(), sleepEvent.getDuration());
        valueMap.put(DbStructure.Field.EFFICIENCY.dbName(), sleepEvent.getSleepEfficiency());
        valueMap.put(DbStructure.Field.EPOCH_INTERVAL.dbName(), sleepEvent.getEpochInterval());
        valueMap.put(DbStructure.Field.SEGMENTS.dbName(), sleepEvent.getEncodedSegments());
        valueMap.put(DbStructure.Field.SYNCHRONIZATION_ID.dbName(), sleepEvent.getSynchronizationId());
        valueMap.put(DbStructure.Field.IS_DELETED.dbName(), sleepEvent.isDeleted());
        // The source enum is stored by name and read back with EnumUtilities.fromName against
        // SleepEvent.Source.
        valueMap.put(DbStructure.Field.EVENT_SOURCE.dbName(),
                EnumUtilities.toName(sleepEvent.getSource()));
        valueMap.put(DbStructure.Field.ORIGINAL_EVENT_ID.dbName(), sleepEvent.getOriginalEventId());
        return valueMap;
    }

    @Override
    public SleepEvent buildFromMap(Map<String, Object> valueMap) {
        // Each value is read back to match how createMap wrote it: times from the absolute-time
        // form, numbers as double or long, and the source from its name. The assigned date is cast
        // to String before decoding, so a map holding any other type there throws
        // ClassCastException.
        SleepEvent.Builder builder = new SleepEvent.Builder()
                .setStartTime(getValueFromAbsoluteTime(valueMap.get(DbStructure.Field.START_TIME.dbName())))
                .setOriginalStartTime(getValueFromAbsoluteTime(
                        valueMap.get(DbStructure.Field.ORIGINAL_START_TIME.dbName())))
                .setAssignedDate(
                        CanonicalDate.fromEncodedString((String) valueMap.get(DbStructure.Field.ASSIGNED_DATE.dbName())))
                .setDuration(getValueAsDouble(valueMap.get(DbStructure.Field.DURATION.dbName())))
                .setSleepEfficiency(getValueAsDouble(valueMap.get(DbStructure.Field.EFFICIENCY.dbName())))
                .setEpochInterval(getValueAsLong(valueMap.get(DbStructure.Field.EPOCH_INTERVAL.dbName())))
                .setEncodedSegments((String) valueMap.get(DbStructure.Field.SEGMENTS.dbName()))
                .setSynchronizationId((String) valueMap.get(DbStructure.Field.SYNCHRONIZATION_ID.dbName()))
                .setIsDeleted(getValueAsBoolean(valueMap.get(DbStructure.Field.IS_DELETED.dbName())))
                .setSource(EnumUtilities.fromName(valueMap.get(DbStructure.Field.EVENT_SOURCE.dbName()),
                        SleepEvent.Source.class))
                .setOriginalEventId((String) valueMap.get(DbStructure.Field.ORIGINAL_EVENT_ID.dbName()));
        // Records rebuilt from a map go through buildFromArchive rather than the build call that
        // SplitTransformer uses.
        return builder.buildFromArchive();
    }
}
