/*
 * Converts DailyActigraphyData to and from maps, storing the raw epoch bytes as a Base64 string. A
 * join on the synchronization id brings in the watch device id and firmware version from
 * SynchronizationMetadata. buildFromMap reads those two joined values alongside the object's own
 * fields.
 */
package com.belretec.activity.data.store.transformers;

import android.util.Base64;

import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.store.DbStructure.Field;
import com.belretec.activity.data.store.DbStructure.JoinSpec;
import com.belretec.activity.time.CanonicalDate;

import java.util.Map;

class DailyActigraphyDataTransformer extends BaseObjectTransformer<DailyActigraphyData> {
    private static final Field[] FIELDS = new Field[] {
        Field.ACTIVITY_DATE, Field.START_TIME, Field.SYNCHRONIZATION_ID, Field.EPOCH_INTERVAL, Field.EPOCH_DATA
    };

    /**
     * Links rows through SYNCHRONIZATION_ID to SynchronizationMetadata and pulls WATCH_DEVICE_ID
     * and FIRMWARE_VERSION from it; neither is in FIELDS, although createMap also writes both.
     */
    private static final JoinSpec METADATA_JOIN = new JoinSpec(SynchronizationMetadata.class, Field.SYNCHRONIZATION_ID, new Field[] {
        Field.WATCH_DEVICE_ID, Field.FIRMWARE_VERSION
    });

    DailyActigraphyDataTransformer() {
        super(DailyActigraphyData.class, FIELDS, new JoinSpec[] { METADATA_JOIN });
    }

    @Override
    public String getKey(DailyActigraphyData data) {
        return data.getGlobalId();
    }

    @Override
    public Map<String, Object> createMap(DailyActigraphyData dataObject) {
        Map<String, Object> dataMap = super.createMap(dataObject);

        dataMap.put(Field.ACTIVITY_DATE.dbName(), dataObject.getDate().toEncodedString());
        dataMap.put(Field.SYNCHRONIZATION_ID.dbName(), dataObject.getSynchronizationId());
        dataMap.put(Field.EPOCH_INTERVAL.dbName(), dataObject.getEpochInterval());

        dataMap.put(Field.FIRMWARE_VERSION.dbName(), dataObject.getFirmwareVersion());
        dataMap.put(Field.WATCH_DEVICE_ID.dbName(), dataObject.getDeviceId());

        dataMap.put(Field.START_TIME.dbName(), putAsAbsoluteTime(dataObject.getStartTime()));

        byte[] epochs = dataObject.getEpochs();
        // When there are no epochs, the EPOCH_DATA key is left out entirely rather than stored as
        // null, and buildFromMap then skips setEpochs.
        if (epochs != null) {
            // NO_WRAP produces a single unbroken line; decoding with DEFAULT in buildFromMap
            // accepts this.
            final String base64 = Base64.encodeToString(epochs, Base64.NO_WRAP);
            dataMap.put(Field.EPOCH_DATA.dbName(), base64);
        }

        return dataMap;
    }

    @Override
    public DailyActigraphyData buildFromMap(Map<String, Object> dataMap) {
        // Date, start time, synchronization id and epoch interval come from the object's own
        // fields, while firmware version and device id may come from the metadata join.
        final DailyActigraphyData.Builder builder = new DailyActigraphyData.Builder()
                .setDate(CanonicalDate.fromEncodedString((String)dataMap.get(Field.ACTIVITY_DATE.dbName())))
                .setStartTime(getValueFromAbsoluteTime(dataMap.get(Field.START_TIME.dbName())))
                .setSynchronizationId((String)dataMap.get(Field.SYNCHRONIZATION_ID.dbName()))
                .setEpochInterval(getValueAsLong(dataMap.get(Field.EPOCH_INTERVAL.dbName())))
                .setFirmwareVersion(getValueAsString(dataMap.get(Field.FIRMWARE_VERSION.dbName())))
                .setDeviceId(getValueAsString(dataMap.get(Field.WATCH_DEVICE_ID.dbName())));

        // Only a present EPOCH_DATA key is decoded, so maps written without epochs still build.
        if (dataMap.containsKey(Field.EPOCH_DATA.dbName())) {
            final String base64 = (String)dataMap.get(Field.EPOCH_DATA.dbName());
            // If the Base64 text is malformed, decode throws; the exception is printed and the
            // object is still built, just without epochs.
            try {
                byte[] epochs = Base64.decode(base64, Base64.DEFAULT);
                builder.setEpochs(epochs);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return builder.build();
    }
}
