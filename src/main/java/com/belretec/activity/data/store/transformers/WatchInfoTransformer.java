/*
 * Converts a paired watch's record to and from a map of column values named by the DbStructure
 * fields in FIELDS. createMap builds on the base map for the chosen mode, writes the text fields
 * directly, writes times through putAsAbsoluteTime and writes the earliest sync date through
 * putAsAbsoluteDate. buildFromMap reads each column back through the matching getValueAs or
 * getValueFromAbsoluteTime helper into a WatchInfo builder, so the column names used on both sides
 * must stay in step.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.WatchInfo;
import com.belretec.activity.data.store.DbStructure.Field;
import com.belretec.activity.time.CanonicalDate;

import java.util.Map;
import java.util.Objects;

class WatchInfoTransformer extends BaseObjectTransformer<WatchInfo>
{
    private static final Field[] FIELDS =
        { Field.NICK_NAME
        , Field.MODEL_NUMBER
        , Field.MODEL_NAME
        , Field.SERIAL_NUMBER
        , Field.MAC_ADDRESS
        , Field.FIRMWARE_VERSION
        , Field.TIME_FIRST_PAIRED
        , Field.TIME_LAST_REMOVED
        , Field.TIME_UPDATED
        , Field.EARLIEST_SYNC_DATE
        , Field.WATCH_DEVICE_ID
        , Field.TIME_REGISTERED
        , Field.TIME_CALIBRATED
        , Field.TIME_RESET
        , Field.ACTIVE
        , Field.PAIRING_COMPLETE
        };


    WatchInfoTransformer()
    {
        super(WatchInfo.class,
              FIELDS);
    }


    @Override
    public String getKey(final WatchInfo watchInfo)
    {
        return watchInfo.getGlobalId();
    }


    @Override
    public Map<String, Object> createMap(final WatchInfo watchInfo, boolean forDisplay)
    {
        // The display flag reaches the base map as well as most of the time conversions below; the
        // watch's own columns are added on top of the base map.
        final Map<String, Object> map = super.createBaseMap(watchInfo, forDisplay);

        map.put(Field.NICK_NAME.dbName(), watchInfo.getNickName());
        map.put(Field.MODEL_NUMBER.dbName(), watchInfo.getModelNumber());
        // Objects.toString with a null default keeps a null model name as null, so buildFromMap
        // reads back null. The MAC address below is handled the same way.
        map.put(Field.MODEL_NAME.dbName(), Objects.toString(watchInfo.getModelName(), null));
        map.put(Field.SERIAL_NUMBER.dbName(), watchInfo.getSerialNumber());
        map.put(Field.MAC_ADDRESS.dbName(),Objects.toString(watchInfo.getMacAddress(), null));
        map.put(Field.FIRMWARE_VERSION.dbName(), watchInfo.getFirmwareVersion());

        // Each of these times goes through putAsAbsoluteTime with the same display flag, and
        // buildFromMap reverses it with getValueFromAbsoluteTime; the sync date uses the date
        // variant and is decoded back with CanonicalDate.fromEncodedString.
        map.put(Field.TIME_FIRST_PAIRED.dbName(), putAsAbsoluteTime(watchInfo.getTimeFirstPaired(), forDisplay));
        map.put(Field.TIME_LAST_REMOVED.dbName(), putAsAbsoluteTime(watchInfo.getTimeLastRemoved(), forDisplay));
        map.put(Field.TIME_UPDATED.dbName(), putAsAbsoluteTime(watchInfo.getTimeUpdated(), forDisplay));
        map.put(Field.EARLIEST_SYNC_DATE.dbName(), putAsAbsoluteDate(watchInfo.getEarliestSyncDate(), forDisplay));

        // The watch name is stored under the WATCH_DEVICE_ID column and read back from that column
        // by setWatchName.
        map.put(Field.WATCH_DEVICE_ID.dbName(), watchInfo.getWatchName());
        // The two flags are put as raw booleans and read back with getValueAsBoolean.
        map.put(Field.ACTIVE.dbName(), watchInfo.isActive());
        map.put(Field.PAIRING_COMPLETE.dbName(), watchInfo.isPairingComplete());

        map.put(Field.TIME_REGISTERED.dbName(), putAsAbsoluteTime(watchInfo.getTimeRegistered(), forDisplay));

        // The reset and calibration times call the putAsAbsoluteTime overload that takes no
        // forDisplay argument.
        map.put(Field.TIME_RESET.dbName(), putAsAbsoluteTime(watchInfo.getTimeReset()));

        map.put(Field.TIME_CALIBRATED.dbName(), putAsAbsoluteTime(watchInfo.getTimeCalibrated()));

        return map;
    }


    @Override
    public WatchInfo buildFromMap(Map<String, Object> values)
    {
        // Every column is fetched with values.get, so a key absent from the map hands null to its
        // helper or decoder rather than failing the lookup.
        return new WatchInfo.Builder()
            .setWatchName(getValueAsString(values.get(Field.WATCH_DEVICE_ID.dbName())))
            .setNickName(getValueAsString(values.get(Field.NICK_NAME.dbName())))
            .setModelNumber(getValueAsString(values.get(Field.MODEL_NUMBER.dbName())))
            .setModelName(getValueAsString(values.get(Field.MODEL_NAME.dbName())))
            .setSerialNumber(getValueAsString(values.get(Field.SERIAL_NUMBER.dbName())))
            .setFirmwareVersion(getValueAsString(values.get(Field.FIRMWARE_VERSION.dbName())))
            .setMacAddress(getValueAsString(values.get(Field.MAC_ADDRESS.dbName())))
            .setTimeFirstPaired(getValueFromAbsoluteTime(values.get(Field.TIME_FIRST_PAIRED.dbName())))
            .setTimeLastRemoved(getValueFromAbsoluteTime(values.get(Field.TIME_LAST_REMOVED.dbName())))
            .setTimeUpdated(getValueFromAbsoluteTime(values.get(Field.TIME_UPDATED.dbName())))
            .setEarliestSyncDate(CanonicalDate.fromEncodedString((String)values.get(Field.EARLIEST_SYNC_DATE.dbName())))
            .setActive(getValueAsBoolean(values.get(Field.ACTIVE.dbName())))
            .setPairingComplete(getValueAsBoolean(values.get(Field.PAIRING_COMPLETE.dbName())))
            .setTimeRegistered(getValueFromAbsoluteTime(values.get(Field.TIME_REGISTERED.dbName())))
            .setTimeReset(getValueFromAbsoluteTime(values.get(Field.TIME_RESET.dbName())))
            .setTimeCalibrated(getValueFromAbsoluteTime(values.get(Field.TIME_CALIBRATED.dbName())))
            .build();
    }
}
