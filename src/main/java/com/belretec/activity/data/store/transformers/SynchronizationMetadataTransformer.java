/*
 * Converts SynchronizationMetadata to and from store maps. Each record holds the device and host
 * ids, versions, battery voltage, imported date range, sync and watch times, state, type, alert,
 * elapsed phase times, average RSSI and a connection id. createMap adds these to the base map,
 * turning dates and times into absolute form according to forDisplay and the two enums into their
 * names. buildFromMap undoes each conversion into a SynchronizationMetadata.Builder, and getKey
 * returns the global id.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.utility.lang.EnumUtilities;

import java.util.Map;

class SynchronizationMetadataTransformer extends BaseObjectTransformer<SynchronizationMetadata> {

    /**
     * Every one of these fields is written by createMap and read by buildFromMap.
     */
    private static final DbStructure.Field[] FIELDS = new DbStructure.Field[] {
            DbStructure.Field.WATCH_DEVICE_ID, DbStructure.Field.HOST_ID, DbStructure.Field.FIRMWARE_VERSION,
            DbStructure.Field.APP_VERSION, DbStructure.Field.BATTERY_VOLTAGE, DbStructure.Field.FIRST_DATE_IMPORTED,
            DbStructure.Field.LAST_DATE_IMPORTED, DbStructure.Field.EARLIEST_SYNC_DATE,
            DbStructure.Field.SYNC_TIME, DbStructure.Field.SYNC_STATUS,
            DbStructure.Field.WATCH_SYNC_TIME, DbStructure.Field.TIME_STAMP,DbStructure.Field.NUM_OBJECTS_STORED,
            DbStructure.Field.FILE_SET_PATH, DbStructure.Field.SYNC_STATE, DbStructure.Field.WATCH_TIME_ZONE,
            DbStructure.Field.SYNC_TYPE, DbStructure.Field.ALERT, DbStructure.Field.ALERT_TIME,
            DbStructure.Field.ELAPSED_TIME_CONNECTING, DbStructure.Field.ELAPSED_TIME_COMMUNICATING,
            DbStructure.Field.ELAPSED_TIME_SYNCING, DbStructure.Field.AVERAGE_RSSI, DbStructure.Field.CONNECTION_ID };

    /**
     * ObjectTransformerFactory creates this class through Class.newInstance, so the no-argument
     * constructor has to remain.
     */
    SynchronizationMetadataTransformer() {
        super(SynchronizationMetadata.class, FIELDS);
    }

    @Override
    public String getKey(SynchronizationMetadata metadata) {
        return metadata.getGlobalId();
    }

    @Override
    public Map<String, Object> createMap(SynchronizationMetadata metadata, boolean forDisplay) {
        Map<String,Object> valueMap = super.createBaseMap(metadata, forDisplay);
        valueMap.put(DbStructure.Field.APP_VERSION.dbName(), metadata.getAppVersion());
        valueMap.put(DbStructure.Field.BATTERY_VOLTAGE.dbName(), metadata.getBatteryVoltage());
        valueMap.put(DbStructure.Field.WATCH_DEVICE_ID.dbName(), metadata.getDeviceId());
        valueMap.put(DbStructure.Field.FIRMWARE_VERSION.dbName(), metadata.getFirmwareVersion());
        valueMap.put(DbStructure.Field.HOST_ID.dbName(), metadata.getHostID());
        // SYNC_STATUS holds the raw string from getStatus and is read back by a String cast. It is
        // separate from SYNC_STATE, which stores an enum by name.
        valueMap.put(DbStructure.Field.SYNC_STATUS.dbName(), metadata.getStatus());
        valueMap.put(DbStructure.Field.NUM_OBJECTS_STORED.dbName(), metadata.getObjectsStored());
        // The three dates are written through putAsAbsoluteDate and decoded with
        // CanonicalDate.fromEncodedString after a String cast, so the map must hold a String under
        // each date key.
        valueMap.put(DbStructure.Field.FIRST_DATE_IMPORTED.dbName(),
                putAsAbsoluteDate(metadata.getFirstDateImported(), forDisplay));
        valueMap.put(DbStructure.Field.LAST_DATE_IMPORTED.dbName(),
                putAsAbsoluteDate(metadata.getLastDateImported(), forDisplay));
        valueMap.put(DbStructure.Field.EARLIEST_SYNC_DATE.dbName(),
                putAsAbsoluteDate(metadata.getEarliestSyncDate(), forDisplay));
        // SYNC_TIME, WATCH_SYNC_TIME and ALERT_TIME go through putAsAbsoluteTime and return
        // through getValueFromAbsoluteTime.
        valueMap.put(DbStructure.Field.SYNC_TIME.dbName(), putAsAbsoluteTime(metadata.getSyncTime(), forDisplay));
        valueMap.put(DbStructure.Field.WATCH_SYNC_TIME.dbName(),
                putAsAbsoluteTime(metadata.getWatchSyncTime(), forDisplay));
        // TIME_STAMP is stored as the raw value, not in absolute-time form, and is read back with
        // getValueAsLong.
        valueMap.put(DbStructure.Field.TIME_STAMP.dbName(), metadata.getTimeStamp());
        valueMap.put(DbStructure.Field.FILE_SET_PATH.dbName(), metadata.getFileSetPath());
        // SYNC_STATE and SYNC_TYPE store enum names, which buildFromMap maps back against
        // SyncState and SyncType.
        valueMap.put(DbStructure.Field.SYNC_STATE.dbName(), EnumUtilities.toName(metadata.getSyncState()));
        valueMap.put(DbStructure.Field.WATCH_TIME_ZONE.dbName(), metadata.getWatchTimeZone());
        valueMap.put(DbStructure.Field.SYNC_TYPE.dbName(), EnumUtilities.toName(metadata.getSyncType()));
        valueMap.put(DbStructure.Field.ALERT.dbName(), metadata.getAlert());
        // ALERT_TIME holds the time the alert was displayed, as returned by getAlertDisplayedTime.
        valueMap.put(DbStructure.Field.ALERT_TIME.dbName(), putAsAbsoluteTime(metadata.getAlertDisplayedTime(), forDisplay));
        // The three elapsed times and the average RSSI are stored as they are, and buildFromMap
        // reads them with getValueAsLongObject and getValueAsDoubleObj.
        valueMap.put(DbStructure.Field.ELAPSED_TIME_CONNECTING.dbName(), metadata.getElapsedTimeConnecting());
        valueMap.put(DbStructure.Field.ELAPSED_TIME_COMMUNICATING.dbName(), metadata.getElapsedTimeCommunicating());
        valueMap.put(DbStructure.Field.ELAPSED_TIME_SYNCING.dbName(), metadata.getElapsedTimeSyncing());
        valueMap.put(DbStructure.Field.AVERAGE_RSSI.dbName(), metadata.getAverageRssi());
        // CONNECTION_ID stores the value of getConnectionMetadataId and is read back as a string.
        valueMap.put(DbStructure.Field.CONNECTION_ID.dbName(), metadata.getConnectionMetadataId());
        return valueMap;
    }

    @Override
    public SynchronizationMetadata buildFromMap(Map<String, Object> valueMap) {
        // Keys are read partly through DbStructure.FIELD_ constants and partly through
        // Field.dbName(). A round trip depends on each constant naming the same key that createMap
        // wrote with dbName(). Battery voltage, object count, elapsed times and RSSI use
        // object-typed readers, while the time stamp uses getValueAsLong.
        SynchronizationMetadata.Builder builder = new SynchronizationMetadata.Builder()
                .setAppVersion((String) valueMap.get(DbStructure.FIELD_APP_VERSION))
                .setBatteryVoltage(getValueAsDoubleObj(valueMap.get(DbStructure.FIELD_BATTERY_VOLTAGE)))
                .setDeviceId((String) valueMap.get(DbStructure.FIELD_WATCH_DEVICE_ID))
                .setFirmwareVersion((String) valueMap.get(DbStructure.FIELD_FIRMWARE_VERSION))
                .setHostID((String) valueMap.get(DbStructure.FIELD_HOST_ID))
                .setStatus((String) valueMap.get(DbStructure.FIELD_SYNC_STATUS))
                .setObjectsStored(getValueAsInteger(valueMap.get(DbStructure.FIELD_NUM_OBJECTS_STORED)))
                .setFirstDateImported(CanonicalDate.fromEncodedString(
                        (String) valueMap.get(DbStructure.Field.FIRST_DATE_IMPORTED.dbName())))
                .setLastDateImported(CanonicalDate.fromEncodedString(
                        (String) valueMap.get(DbStructure.FIELD_LAST_DATE_IMPORTED)))
                .setEarliestSyncDate(CanonicalDate.fromEncodedString(
                        (String) valueMap.get(DbStructure.Field.EARLIEST_SYNC_DATE.dbName())))
                .setSyncTime(getValueFromAbsoluteTime(valueMap.get(DbStructure.FIELD_SYNC_TIME)))
                .setTimeStamp(getValueAsLong(valueMap.get(DbStructure.FIELD_TIME_STAMP)))
                .setWatchSyncTime(getValueFromAbsoluteTime(valueMap.get(DbStructure.FIELD_WATCH_SYNC_TIME)))
                .setFileSetPath((String) valueMap.get(DbStructure.FIELD_FILE_SET_PATH))
                .setSyncState(EnumUtilities.fromName(valueMap.get(DbStructure.Field.SYNC_STATE.dbName()),
                        SynchronizationMetadata.SyncState.class))
                .setWatchTimeZone((String) valueMap.get(DbStructure.FIELD_WATCH_TIME_ZONE))
                .setSyncType(EnumUtilities.fromName(valueMap.get(DbStructure.Field.SYNC_TYPE.dbName()),
                        SynchronizationMetadata.SyncType.class))
                .setAlert(getValueAsString(valueMap.get(DbStructure.Field.ALERT.dbName())))
                .setAlertDisplayedTime(getValueFromAbsoluteTime(valueMap.get(DbStructure.Field.ALERT_TIME.dbName())))
                .setElapsedTimeConnecting(getValueAsLongObject(
                        valueMap.get(DbStructure.Field.ELAPSED_TIME_CONNECTING.dbName())))
                .setElapsedTimeCommunicating(getValueAsLongObject(
                        valueMap.get(DbStructure.Field.ELAPSED_TIME_COMMUNICATING.dbName())))
                .setElapsedTimeSyncing(getValueAsLongObject(
                        valueMap.get(DbStructure.Field.ELAPSED_TIME_SYNCING.dbName())))
                .setAverageRssi(getValueAsDoubleObj(valueMap.get(DbStructure.Field.AVERAGE_RSSI.dbName())))
                .setConnectionMetadataId(getValueAsString(valueMap.get(DbStructure.Field.CONNECTION_ID.dbName())));
        // The record is assembled with build(), whereas SleepEventTransformer rebuilds its records
        // through buildFromArchive.
        return builder.build();    }
}
