/*
 * Converts Appointment objects to and from maps for the data store, keyed by global id. createMap
 * writes the calendar identifiers, text, alarm minutes, color and flags, and adds the event and
 * scheduled times only when they are set. buildFromMap reads each key back through a builder,
 * decoding the event time with the shared CanonicalTime transformer and the scheduled time with
 * WatchDateTime.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.ObjectTransformer;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchDateTime;

import java.util.Map;

class AppointmentTransformer extends BaseObjectTransformer<Appointment> {

    /**
     * Field set passed to the base class; PERSISTED is not in it, although createMap writes that
     * key and buildFromMap reads it.
     */
    public final static DbStructure.Field[] FIELDS = new DbStructure.Field[]{
            DbStructure.Field.TIME,
            DbStructure.Field.CALENDAR_ID,
            DbStructure.Field.CALENDAR_EVENT_ID,
            DbStructure.Field.TITLE,
            DbStructure.Field.DESCRIPTION,
            DbStructure.Field.ALARM_MINUTES,
            DbStructure.Field.SCHEDULED_TIME,
            DbStructure.Field.COLOR,
            DbStructure.Field.ALL_DAY,
            DbStructure.Field.EXCLUDED
    };

    /**
     * Obtained once from the factory at construction and reused for each event time decoded in
     * buildFromMap.
     */
    private final ObjectTransformer<CanonicalTime> _canonicalTimeTransformer;

    AppointmentTransformer() {
        super(Appointment.class, FIELDS);

        _canonicalTimeTransformer = ObjectTransformerFactory.getTransformer(CanonicalTime.class);
    }

    @Override
    public String getKey(Appointment data) {
        return data.getGlobalId();
    }

    @Override
    public Map<String, Object> createMap(Appointment data) {

        final Map<String, Object> map = super.createMap(data);

        // Event time is optional; when it is null the TIME key is left out rather than stored as
        // null.
        if (data.getEventTime() != null) {
            map.put(DbStructure.Field.TIME.dbName(), data.getEventTime().toEncodedString());
        }

        map.put(DbStructure.Field.CALENDAR_ID.dbName(), data.getCalenderID());
        map.put(DbStructure.Field.CALENDAR_EVENT_ID.dbName(), data.getEventID());

        map.put(DbStructure.Field.TITLE.dbName(), data.getTitle());
        map.put(DbStructure.Field.DESCRIPTION.dbName(), data.getDescription());

        map.put(DbStructure.Field.ALARM_MINUTES.dbName(), data.getAlarmMinutes());

        if (data.getScheduledTime() != null) {
            map.put(DbStructure.Field.SCHEDULED_TIME.dbName(), data.getScheduledTime().toEncodedString());
        }
        map.put(DbStructure.Field.COLOR.dbName(), data.getEventColor());
        map.put(DbStructure.Field.ALL_DAY.dbName(), data.isAllDay());

        map.put(DbStructure.Field.EXCLUDED.dbName(), data.isExcluded());
        // The persisted flag is stored with the other flags, so it comes back through setPersisted
        // when the appointment is rebuilt.
        map.put(DbStructure.Field.PERSISTED.dbName(), data.isPersisted());

        return map;
    }

    @Override
    public Appointment buildFromMap(Map<String, Object> map) {

        final Appointment.Builder builder = new Appointment.Builder();
        // Values are converted by type: both calendar identifiers as long, alarm minutes as int
        // and color through getValueAsInteger. The scheduled time string is decoded with
        // WatchDateTime, the reverse of the encoded string that createMap writes.
        builder.setEventTime(_canonicalTimeTransformer.buildFromObject(map.get(DbStructure.Field.TIME.dbName())))
                .setCalenderID(getValueAsLong(map.get(DbStructure.Field.CALENDAR_ID.dbName())))
                .setEventID(getValueAsLong(map.get(DbStructure.Field.CALENDAR_EVENT_ID.dbName())))
                .setTitle(getValueAsString(map.get(DbStructure.Field.TITLE.dbName())))
                .setDescription(getValueAsString(map.get(DbStructure.Field.DESCRIPTION.dbName())))
                .setAlarmMinutes(getValueAsInt(map.get(DbStructure.Field.ALARM_MINUTES.dbName())))
                .setScheduledTime(WatchDateTime.fromEncodedString(
                    getValueAsString(map.get(DbStructure.Field.SCHEDULED_TIME.dbName()))))

                .setEventColor(getValueAsInteger(map.get(DbStructure.Field.COLOR.dbName())))
                .setAllDay(getValueAsBoolean(map.get(DbStructure.Field.ALL_DAY.dbName())))

                .setExcluded(getValueAsBoolean(map.get(DbStructure.Field.EXCLUDED.dbName())))
                .setPersisted(getValueAsBoolean(map.get(DbStructure.Field.PERSISTED.dbName())));

        return builder.build();
    }
}
