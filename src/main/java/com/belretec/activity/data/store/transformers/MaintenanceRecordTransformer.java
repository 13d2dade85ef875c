/*
 * Converts MaintenanceRecord objects to and from maps, one key per field, with the same eight
 * fields in both directions. The event time goes through the base class's absolute-time helpers,
 * and numeric fields go through its conversion helpers when read back. Records are keyed by their
 * global id.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.MaintenanceRecord;
import com.belretec.activity.data.store.DbStructure.Field;

import java.util.Map;

class MaintenanceRecordTransformer extends BaseObjectTransformer<MaintenanceRecord> {
    /**
     * Lists the same eight fields, in the same order, that createMap writes and buildFromMap
     * reads.
     */
    private static final Field[] FIELDS = new Field[] {
        Field.TIME,
        Field.WATCH_DEVICE_ID,
        Field.EVENT_TYPE,
        Field.FIRMWARE_INITIAL,
        Field.FIRMWARE_FINAL,
        Field.STATUS,
        Field.BATTERY_VOLTAGE,
        Field.ELAPSED_TIME
    };

    MaintenanceRecordTransformer() {
        super(MaintenanceRecord.class, FIELDS);
    }

    @Override
    public String getKey(MaintenanceRecord recordObject) {
        return recordObject.getGlobalId();
    }

    @Override
    public Map<String, Object> createMap(MaintenanceRecord recordObject, boolean serializationIsForDisplay) {
        final Map<String, Object> recordMap = super.createBaseMap(recordObject, serializationIsForDisplay);

        // Passing the display flag lets the event time be written in display form; for storage it
        // is read back by getValueFromAbsoluteTime.
        recordMap.put(Field.TIME.dbName(), putAsAbsoluteTime(recordObject.getEventTime(), serializationIsForDisplay));
        recordMap.put(Field.WATCH_DEVICE_ID.dbName(), recordObject.getWatchId());
        recordMap.put(Field.EVENT_TYPE.dbName(), recordObject.getEventType());
        recordMap.put(Field.FIRMWARE_INITIAL.dbName(), recordObject.getInitialFirmwareVersion());
        recordMap.put(Field.FIRMWARE_FINAL.dbName(), recordObject.getFinalFirmwareVersion());
        recordMap.put(Field.STATUS.dbName(), recordObject.getStatus());
        recordMap.put(Field.BATTERY_VOLTAGE.dbName(), recordObject.getBatteryVoltage());
        recordMap.put(Field.ELAPSED_TIME.dbName(), recordObject.getElapsedTime());

        return recordMap;
    }

    @Override
    public MaintenanceRecord buildFromMap(Map<String, Object> recordMap) {
        // Device id, event type, both firmware versions and status are cast straight to String, so
        // a stored value of another type throws ClassCastException. Battery voltage and elapsed
        // time go through getValueAsDouble and getValueAsLong instead.
        return new MaintenanceRecord.Builder()
                .setEventTime(getValueFromAbsoluteTime(recordMap.get(Field.TIME.dbName())))
                .setWatchId((String)recordMap.get(Field.WATCH_DEVICE_ID.dbName()))
                .setEventType((String)recordMap.get(Field.EVENT_TYPE.dbName()))
                .setInitialFirmwareVersion((String)recordMap.get(Field.FIRMWARE_INITIAL.dbName()))
                .setFinalFirmwareVersion((String)recordMap.get(Field.FIRMWARE_FINAL.dbName()))
                .setStatus((String)recordMap.get(Field.STATUS.dbName()))
                .setBatteryVoltage(getValueAsDouble(recordMap.get(Field.BATTERY_VOLTAGE.dbName())))
                .setElapsedTime(getValueAsLong(recordMap.get(Field.ELAPSED_TIME.dbName())))
                .build();
    }
}
