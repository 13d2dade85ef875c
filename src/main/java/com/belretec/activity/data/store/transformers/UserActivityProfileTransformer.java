/*
 * Converts a user activity profile to and from a flat map of database column values keyed by
 * DbStructure field names. The field list given to the base class names the columns this type
 * uses, and the CanonicalTime transformer held in a field decodes the update time when reading.
 * createMap starts from the base map and adds the encoded profile values, skipping the update
 * time, birthday and the two nominal times when they are null. buildFromMap reverses this through
 * the profile builder, falling back to a date-only column for the update time.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.UnitsSystem;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.WatchTime;
import com.belretec.utility.lang.EnumUtilities;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class UserActivityProfileTransformer extends BaseObjectTransformer<UserActivityProfile>
{
    private static final String LOG_TAG = UserActivityProfileTransformer.class.getSimpleName();

    /**
     * DATE_UPDATED is listed but only ever read: buildFromMap falls back to it when TIME_UPDATED
     * is absent, and createMap never writes it.
     */
    private static final DbStructure.Field[] FIELDS =
            {DbStructure.Field.TIME_UPDATED,
                    DbStructure.Field.DATE_UPDATED,
                    DbStructure.Field.BIRTHDATE,
                    DbStructure.Field.HEIGHT,
                    DbStructure.Field.WEIGHT,
                    DbStructure.Field.GENDER,
                    DbStructure.Field.USER_NAME,
                    DbStructure.Field.NOMINAL_WAKEUP_TIME,
                    DbStructure.Field.NOMINAL_BED_TIME,
                    DbStructure.Field.UNITS_SYSTEM,
            };

    /**
     * Created once per transformer and used only to decode the TIME_UPDATED value in buildFromMap.
     */
    private final CanonicalTimeTransformer _timeTransformer;

    protected UserActivityProfileTransformer()
    {
        super(UserActivityProfile.class, FIELDS);
        _timeTransformer = new CanonicalTimeTransformer();
    }


    @Override
    public String getKey(final UserActivityProfile object)
    {
        return object.getGlobalId();
    }


    @Override
    public UserActivityProfile buildFromMap(final Map<String, Object> values)
    {
        final UserActivityProfile.Builder builder = new UserActivityProfile.Builder();

        // The check is on key presence, so TIME_UPDATED wins even when it maps to null; the
        // DATE_UPDATED branch runs only when the full time key is missing altogether.
        if (values.containsKey(DbStructure.FIELD_TIME_UPDATED))
        {
            builder.setTimeLastUpdated(_timeTransformer.buildFromObject(values.get(DbStructure
                    .FIELD_TIME_UPDATED)));
        }
        else if (values.containsKey(DbStructure.FIELD_DATE_UPDATED))
        {
            // The cast requires the stored date to be a String; a value of any other type throws
            // ClassCastException here.
            final CanonicalDate date =
                    CanonicalDate.fromEncodedString((String) values
                            .get(DbStructure.FIELD_DATE_UPDATED));
            if (date != null)
            {
                // A date-only value becomes that date with its three time components set to zero,
                // in the device's default time zone and locale, so the same stored date can give
                // different instants on devices set to different zones.
                builder.setTimeLastUpdated(CanonicalTime.createInstance(date,
                                                                        0,
                                                                        0,
                                                                        0,
                                                                        TimeZone.getDefault(),
                                                                        Locale.getDefault()));
            }
        }

        // Unlike the update time, the remaining fields are read without a presence check, so a
        // missing key passes null into each helper or decoder; the birthdate cast, like the one
        // above, requires a String.
        builder.setBirthday(CanonicalDate.fromEncodedString((String) values.get(DbStructure.FIELD_BIRTHDATE)));
        builder.setHeight(getValueAsDouble(values.get(DbStructure.FIELD_HEIGHT)));
        builder.setWeight(getValueAsDouble(values.get(DbStructure.FIELD_WEIGHT)));
        builder.setUserName((String) values.get(DbStructure.Field.USER_NAME.dbName()));
        // The wake-up and bed times are stored as WatchTime encoded strings, which createMap
        // writes only when they are set.
        builder.setNominalWakeupTime(WatchTime.fromEncodedString(getValueAsString(values.get
                (DbStructure.Field.NOMINAL_WAKEUP_TIME.dbName()))));
        builder.setNominalBedTime(WatchTime.fromEncodedString(getValueAsString(values.get(DbStructure.Field.NOMINAL_BED_TIME.dbName()))));
        // Gender and units are stored by enum name, and EnumUtilities.fromName maps the stored
        // value back to a constant of the given enum class.
        builder.setGender(EnumUtilities.fromName(values.get(DbStructure
                                                            .Field.GENDER.dbName()), UserActivityProfile.Gender.class));
        builder.setUnitsSystem(EnumUtilities.fromName(values.get(DbStructure.Field.UNITS_SYSTEM
                                                                         .dbName()), UnitsSystem.class));
        return builder.build();
    }


    @Override
    public Map<String, Object> createMap(final UserActivityProfile object)
    {
        final Map<String, Object> map = super.createMap(object);
        if (object.getTimeLastUpdated() != null)
        {
            // Only TIME_UPDATED is written, so a profile that was read from a DATE_UPDATED value
            // is written back with a full encoded time instead.
            map.put(DbStructure.FIELD_TIME_UPDATED, object.getTimeLastUpdated().toEncodedString());
        }

        if (object.getBirthday() != null )
        {
            map.put(DbStructure.FIELD_BIRTHDATE, object.getBirthday().toEncodedString());
        }

        // Gender is written with name() while the units system goes through EnumUtilities.toName;
        // both are read back through EnumUtilities.fromName.
        map.put(DbStructure.FIELD_GENDER, object.getGender().name());
        // Height and weight are put as the getters return them and come back through
        // getValueAsDouble.
        map.put(DbStructure.FIELD_HEIGHT, object.getHeight());
        map.put(DbStructure.FIELD_WEIGHT, object.getWeight());
        map.put(DbStructure.Field.USER_NAME.dbName(), object.getUserName());
        map.put(DbStructure.Field.UNITS_SYSTEM.dbName(), EnumUtilities.toName(object.getUnitsSystem()));
        if (object.getNominalBedTime() != null)
        {
            map.put(DbStructure.Field.NOMINAL_BED_TIME.dbName(), object.getNominalBedTime()
                    .toEncodedString());
        }

        if (object.getNominalWakeupTime() != null)
        {
            map.put(DbStructure.Field.NOMINAL_WAKEUP_TIME.dbName(), object.getNominalWakeupTime
                    ().toEncodedString());
        }

        return map;
    }
}
