/*
 * Converts MeasuredHourlyActivity to and from maps, writing steps, distance and energy as separate
 * fields. A join on the synchronization id supplies the firmware version. On read, distance is
 * multiplied by 0.1 when the map came from the database and its firmware version matches
 * BAD_FIRMWARE_MATCH; otherwise distance is left as stored. createMap writes distance unscaled, so
 * only database-sourced maps are corrected.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.DbStructure.Field;
import com.belretec.activity.data.store.DbStructure.JoinSpec;
import com.belretec.activity.data.store.SerializationSource;
import com.belretec.utility.lang.EnumUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MeasuredHourlyActivityTransformer extends BaseObjectTransformer<MeasuredHourlyActivity> {
    // Firmware versions whose stored hourly distance is scaled by 0.1 when read from the database
    private static final Pattern BAD_FIRMWARE_MATCH = Pattern.compile("(^M328.*-F14-.*$)|(^M329.*-F8-.*$)");

    private static final Field[] FIELDS = new Field[] {
            Field.DIM_STEPS, Field.DIM_DISTANCE, Field.DIM_ENERGY, Field.START_TIME,
            Field.WATCH_DEVICE_ID, Field.SYNCHRONIZATION_ID, Field.PERIOD_COMPETE, Field.PERIOD_LENGTH
    };

    /**
     * Pulls only FIRMWARE_VERSION from SynchronizationMetadata through SYNCHRONIZATION_ID;
     * getDistanceFactor relies on this value being present in database maps.
     */
    private static final JoinSpec METADATA_JOIN = new JoinSpec(SynchronizationMetadata.class, Field.SYNCHRONIZATION_ID, new Field[] {
            Field.FIRMWARE_VERSION
    });

    MeasuredHourlyActivityTransformer() {
        super(MeasuredHourlyActivity.class, FIELDS, new JoinSpec[] { METADATA_JOIN });
    }

    @Override
    public String getKey(MeasuredHourlyActivity activity) {
        return activity.getGlobalId();
    }

    @Override
    public Map<String, Object> createMap(MeasuredHourlyActivity activity, boolean serializationIsForDisplay) {
        // The display flag affects only the start time and the base entries; all other fields are
        // written the same way in both modes.
        Map<String, Object> activityMap = super.createBaseMap(activity, serializationIsForDisplay);

        activityMap.put(Field.START_TIME.dbName(), putAsAbsoluteTime(activity.getStartTime(), serializationIsForDisplay));
        activityMap.put(Field.WATCH_DEVICE_ID.dbName(), activity.getDeviceId());
        activityMap.put(Field.SYNCHRONIZATION_ID.dbName(), activity.getSynchronizationId());
        activityMap.put(Field.PERIOD_COMPETE.dbName(), activity.getPeriodComplete());
        activityMap.put(Field.PERIOD_LENGTH.dbName(), activity.getPeriodLength());
        activityMap.put(Field.DIM_STEPS.dbName(), activity.getDimension(ActivityDimension.STEPS));
        // Distance is written as held, with no inverse of the 0.1 read-time factor applied.
        activityMap.put(Field.DIM_DISTANCE.dbName(), activity.getDimension(ActivityDimension.DISTANCE));
        activityMap.put(Field.DIM_ENERGY.dbName(), activity.getDimension(ActivityDimension.ENERGY));
        activityMap.put(Field.FIRMWARE_VERSION.dbName(), activity.getFirmwareVersion());

        return activityMap;
    }

    @Override
    public MeasuredHourlyActivity buildFromMap(Map<String, Object> activityMap) {
        MeasuredHourlyActivity.Builder builder = new MeasuredHourlyActivity.Builder();
        builder.setStartTime(getValueFromAbsoluteTime(activityMap.get(Field.START_TIME.dbName())))
                .setDeviceId((String)activityMap.get(Field.WATCH_DEVICE_ID.dbName()))
                .setSynchronizationId((String)activityMap.get(Field.SYNCHRONIZATION_ID.dbName()))
                .setPeriodComplete(getValueAsBoolean(activityMap.get(Field.PERIOD_COMPETE.dbName())))
                .setPeriodLength(getValueAsLong(activityMap.get(Field.PERIOD_LENGTH.dbName())))
                .setDimension(ActivityDimension.STEPS, getValueAsDouble(activityMap.get(Field.DIM_STEPS.dbName())))
                .setDimension(ActivityDimension.DISTANCE, getDistanceFactor(activityMap) * getValueAsDouble(activityMap.get(Field.DIM_DISTANCE.dbName())))
                .setDimension(ActivityDimension.ENERGY, getValueAsDouble(activityMap.get(Field.DIM_ENERGY.dbName())))
                .setFirmwareVersion(getValueAsString(activityMap.get(Field.FIRMWARE_VERSION.dbName())));

        return builder.build();
    }

    /**
     * Returns 0.1 only when all three checks pass: the SERIALIZATION_SOURCE entry resolves to
     * DATABASE, a firmware version is present, and that version matches the pattern. Every other
     * case returns 1.0.
     */
    private double getDistanceFactor(Map<String, Object> activityMap) {
        final SerializationSource source = EnumUtilities.fromName(activityMap.get(Field.SERIALIZATION_SOURCE.dbName()), SerializationSource.class);
        if (SerializationSource.DATABASE.equals(source)) {
            // The firmware version is looked up under DbStructure.FIELD_FIRMWARE_VERSION; a
            // missing value falls through to the 1.0 factor.
            final String firmwareVersion = getValueAsString(activityMap.get(DbStructure.FIELD_FIRMWARE_VERSION));
            if (firmwareVersion != null) {
                final Matcher matcher = BAD_FIRMWARE_MATCH.matcher(firmwareVersion);
                // matches() must match the whole version string, not just a substring of it.
                if (matcher.matches()) {
                    return 0.1;
                }
            }
        }
        // The float literal 1.0f widens to exactly 1.0 as a double, so unmatched distances are
        // left unchanged.
        return 1.0f;
    }

    @Override
    public List<MeasuredHourlyActivity> buildAllFromMap(Map<String, Object> activities) {
        final List<MeasuredHourlyActivity> activityList = new ArrayList<>();
        for (Object obj : activities.values()) {
            if (obj instanceof Map) {
                activityList.add(buildFromMap(getValueAsMap(obj)));
            }
        }

        return activityList;
    }
}
