/*
 * Converts a watch reset record to and from a map of column values named in FIELDS. The three
 * integer reset lists are flattened to comma-joined strings by StringUtilities.join in createMap
 * and split back into integers by quietlySplitInt in buildFromMap. The file read time goes through
 * the absolute-time helpers, the voltage through getValueAsDouble and the counts through
 * getValueAsInt.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.WatchResetRecord;
import com.belretec.activity.data.store.DbStructure.Field;
import com.belretec.utility.lang.StringUtilities;

import java.util.Map;

class WatchResetRecordTransformer extends BaseObjectTransformer<WatchResetRecord>
{
    private static final Field[] FIELDS =
        { Field.TIME
        , Field.WATCH_DEVICE_ID
        , Field.SERIAL_NUMBER
        , Field.BATTERY_VOLTAGE
        , Field.RESETS_LAST
        , Field.RESETS_NEW
        , Field.RESETS_TOTAL
        , Field.ALERT
        , Field.RESET_COUNT
        , Field.MANUAL_RESETS
        , Field.MANUAL_RESETS_TOTAL
        };


    protected WatchResetRecordTransformer()
    {
        super(WatchResetRecord.class, FIELDS);
    }


    @Override
    public String getKey(WatchResetRecord object)
    {
        return object.getGlobalId();
    }


    @Override
    public Map<String, Object> createMap(final WatchResetRecord record, boolean forDisplay)
    {
        final Map<String, Object> map = super.createBaseMap(record, forDisplay);

        // The record's file read time is stored under the generic TIME column, converted according
        // to the display flag.
        map.put(Field.TIME.dbName(), putAsAbsoluteTime(record.getFileReadTime(), forDisplay));

        map.put(Field.WATCH_DEVICE_ID.dbName(), record.getDeviceId());
        map.put(Field.SERIAL_NUMBER.dbName(), record.getSerialNumber());
        map.put(Field.BATTERY_VOLTAGE.dbName(), record.getBatteryVoltage());
        map.put(Field.ALERT.dbName(), record.getAlert());
        // Each reset list is joined with a comma separator into one text column, and buildFromMap
        // splits it on the same separator, so the two must match.
        map.put(Field.RESETS_LAST.dbName(), StringUtilities.join(",", record.getLastResets()));
        map.put(Field.RESETS_NEW.dbName(), StringUtilities.join(",", record.getNewResets()));
        map.put(Field.RESETS_TOTAL.dbName(), StringUtilities.join(",", record.getTotalResets()));
        // The error count is stored under RESET_COUNT, and the subsequent and total manual resets
        // under MANUAL_RESETS and MANUAL_RESETS_TOTAL.
        map.put(Field.RESET_COUNT.dbName(), record.getErrorCount());
        map.put(Field.MANUAL_RESETS.dbName(), record.getSubsequentManualResets());
        map.put(Field.MANUAL_RESETS_TOTAL.dbName(), record.getTotalManualResets());

        return map;
    }


    @Override
    public WatchResetRecord buildFromMap(Map<String, Object> values)
    {
        // Every column is fetched by name with values.get, so a missing key hands null to its
        // helper rather than failing the lookup.
        return new WatchResetRecord.Builder()
                .setFileReadTime(getValueFromAbsoluteTime(values.get(Field.TIME.dbName())))
                .setDeviceID(getValueAsString(values.get(Field.WATCH_DEVICE_ID.dbName())))
                .setSerialNumber(getValueAsString(values.get(Field.SERIAL_NUMBER.dbName())))
                .setBatteryVoltage(getValueAsDouble(values.get(Field.BATTERY_VOLTAGE.dbName())))
                .setAlert(getValueAsString(values.get(Field.ALERT.dbName())))
                .setLastResets(StringUtilities.quietlySplitInt(getValueAsString(values.get(Field.RESETS_LAST.dbName())), ",", 0))
                .setNewResets(StringUtilities.quietlySplitInt(getValueAsString(values.get(Field.RESETS_NEW.dbName())), ",", 0))
                .setTotalResets(StringUtilities.quietlySplitInt(getValueAsString(values.get(Field.RESETS_TOTAL.dbName())), ",", 0))
                .setErrorCount(getValueAsInt(values.get(Field.RESET_COUNT.dbName())))
                .setSubsequentManualResets(getValueAsInt(values.get(Field.MANUAL_RESETS.dbName())))
                .setTotalManualResets(getValueAsInt(values.get(Field.MANUAL_RESETS_TOTAL.dbName())))
                .build();
    }
}
