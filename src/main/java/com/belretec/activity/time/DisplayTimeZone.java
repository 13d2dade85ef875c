package com.belretec.activity.time;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A display timezone, and name to present to users. In many cases it is preference to hold an ID
 * rather than the actual TimeZone, so this contains the lookup ID, and you can avoid loading the
 * timezone until needed. It doesn't have to be loaded for the purpose of displaying the time
 * zone name, however you will need to load it for finding the offset.
 */

public class DisplayTimeZone {

    // Persisted form: "[cityID]:timeZoneID"
    private static final String ID_FORMAT = "[%1$s]:%2$s";

    /**
     * These patterns classify a zone id by its number of slashes; ids with more than two slashes
     * match none.
     */
    private static final Pattern TZ_ID_SINGLE = Pattern.compile("^[^/]*$");
    private static final Pattern TZ_ID_DOUBLE = Pattern.compile("^([^/]*)/([^/]*)$");
    private static final Pattern TZ_ID_TRIPLE = Pattern.compile("^([^/]*)/([^/]*)/([^/]*)$");
    /**
     * Persisted form with a city id: bracketed uppercase letters, a colon, then the zone id.
     */
    private static final Pattern PERSISTED_ID_DECODE = Pattern.compile("^\\[([A-Z]+)\\]:(.+)$");

    /**
     * Until initStandards runs, the default has no city id and null display and region names.
     */
    private static DisplayTimeZone s_default = new DisplayTimeZone(TimeZone.getDefault(), null, null);
    private static final Map<String, DisplayTimeZone> s_standardMap = new ArrayMap<>();

    private final CharSequence _displayName;
    private final String _timeZoneID;
    private final CharSequence _regionName;

    //optional
    private final String _cityID;
    //resolve on demand
    private TimeZone _timeZone;

    /**
     * Create a display time zone. Display name optional.
     * @param timeZone to base this on must be valid TimeZone
     * @param name optional
     * @param regionName optional
     * @return Actually creates a DisplayTimeZone instance
     */
    public static DisplayTimeZone createInstance(@NonNull TimeZone timeZone, CharSequence name, CharSequence regionName) {
        // Missing names are derived from the id. "America/Argentina/Buenos_Aires" gives "Buenos
        // Aires" and region "America"; an id without a slash gives the whole id for both.
        if (name == null) {
            name = getCityName(timeZone);
        }
        if (regionName == null) {
            regionName = getRegionName(timeZone);
        }
        return new DisplayTimeZone(timeZone, name, regionName);
    }

    /**
     * @return the default display time zone
     */
    public static DisplayTimeZone getDefault() {
        return s_default;
    }

    /**
     * Initialize the standard list of TimeZones and pick the default from it
     */
    public static void initStandards(Context context) {
        // Clearing first makes repeated calls replace the list; entries with the same city id
        // overwrite each other.
        s_standardMap.clear();
        for (DisplayTimeZone dtz : StandardTimeZones.getTimeZones(context)) {
            s_standardMap.put(dtz.getCityID(), dtz);
        }
        // If no standards are loaded, findClosest returns null, so getDefault also returns null
        // afterwards.
        s_default = findClosestStandard(TimeZone.getDefault());
    }

    public static Collection<DisplayTimeZone> getStandardDisplayTimeZones() {
        return s_standardMap.values();
    }


    private DisplayTimeZone(@NonNull TimeZone timeZone, CharSequence name, CharSequence regionName) {
        _timeZone = timeZone;
        _timeZoneID = _timeZone.getID();
        _displayName = name;
        _regionName = regionName;
        _cityID = null;
    }

    DisplayTimeZone(String timeZoneID, CharSequence displayName, CharSequence regionName, String cityID) {
        _displayName = displayName;
        _timeZoneID = timeZoneID;
        _regionName = regionName;
        _cityID = cityID;
        _timeZone = null;
    }

    /**
     * @return display name
     */
    public CharSequence getDisplayName() {
        return _displayName;
    }

    public CharSequence getRegionName() {
        return _regionName;
    }

    /**
     * @return TimeZone id
     */
    public String getTimeZoneID() {
        return _timeZoneID;
    }

    /**
     * @return city id, if any, this can be used for caching/preferences for the display time zone.
     */
    public String getCityID() {
        return _cityID;
    }

    public int getOffset(long time) {
        TimeZone tz = getTimeZone();
        return tz == null ? 0 : tz.getOffset(time);
    }

    /**
     * @return TimeZone this DisplayTimeZone stands for. This is cached, so multiple calls are more efficient .
     */
    public TimeZone getTimeZone() {
        if (_timeZone == null) {
            // An unknown id resolves to GMT.
            _timeZone = TimeZone.getTimeZone(_timeZoneID);
        }
        return _timeZone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DisplayTimeZone that = (DisplayTimeZone) o;

        // Identity is city id plus zone id; display and region names take no part, and hashCode
        // uses the same two fields.
        return !(_cityID != null ? !_cityID.equals(that._cityID) : that._cityID != null)
                && !(_timeZoneID != null ? !_timeZoneID.equals(that._timeZoneID) : that._timeZoneID != null);

    }

    @Override
    public int hashCode() {
        int result = _cityID != null ? _cityID.hashCode() : 0;
        result = 31 * result + (_timeZoneID != null ? _timeZoneID.hashCode() : 0);
        return result;
    }

    /**
     * In order for a unique identifier for use in persistence, like user preferences we need to have
     * the cityId and timeZoneID
     *
     * @return String containing cityID and timeZoneID
     */
    public String getPersistableID() {
        // Without a city id the persisted form is the bare zone id, which getFromPersistableID
        // also accepts.
        return _cityID != null ? String.format(ID_FORMAT, _cityID, _timeZoneID) : _timeZoneID;
    }

    /**
     * Inverse of {@link DisplayTimeZone#getPersistableID()}
     *
     * @param id of DisplayTimeZone
     * @return return null if the id is null, else try and find
     */
    @Nullable
    public static DisplayTimeZone getFromPersistableID(@Nullable String id) {
        if (id == null) {
            return null;
        }
        // A known city key returns the shared standard instance. An unknown key falls back to the
        // zone id part, and the new instance has no city id.
        Matcher matcher = PERSISTED_ID_DECODE.matcher(id);
        if (matcher.find()) {
            String key= matcher.group(1);
            if (s_standardMap.containsKey(key)) {
                return s_standardMap.get(key);
            }
            id = matcher.group(2);
        }
        TimeZone tz = TimeZone.getTimeZone(id);
        return createInstance(tz, null, null);
    }

    /**
     * @param tz timezone to get name for
     * @return the city name (ie last part of the timezone id, with underscores as spaces), the
     * whole id if it has no region part, or null if tz is null
     */
    static String getCityName(TimeZone tz) {
        String nm;
        if (tz == null) {
            nm = null;
        } else {
            nm = tz.getID();
            Matcher matcherTriple = TZ_ID_TRIPLE.matcher(nm);

            // For an id with two slashes the third segment is the city, and for one slash the
            // second.
            if (matcherTriple.find()) {
                nm = cleanName(matcherTriple.group(3));
            } else {

                Matcher matcherDouble = TZ_ID_DOUBLE.matcher(nm);

                if (matcherDouble.find()) {
                    nm = cleanName(matcherDouble.group(2));
                }
            }
        }
        return nm;
    }

    static String getRegionName(TimeZone tz) {
        String nm;
        if (tz == null) {
            nm = null;
        } else {
            nm = tz.getID();
            Matcher matcherTriple = TZ_ID_TRIPLE.matcher(nm);

            if (matcherTriple.find()) {
                nm = cleanName(matcherTriple.group(1));
            } else {

                Matcher matcherDouble = TZ_ID_DOUBLE.matcher(nm);

                if (matcherDouble.find()) {
                    nm = cleanName(matcherDouble.group(1));
                }
            }
        }
        return nm;
    }

    /**
     * The derived city name is tried as a map key first; otherwise the standard whose offset is
     * nearest now is used.
     */
    public static DisplayTimeZone findClosestStandard(TimeZone tz) {
        if (tz == null) {
            return null;
        } else {
            String name = getCityName(tz);
            if (s_standardMap.containsKey(name)) {
                return s_standardMap.get(name);
            } else {
                return findClosest(s_standardMap.values(), tz);
            }
        }
    }

    public static DisplayTimeZone findClosest(Collection<DisplayTimeZone> zones, TimeZone tz) {
        // Offsets are compared at the current instant, so DST in effect now decides the match.
        long now = System.currentTimeMillis();
        int targetTZ = tz.getOffset(now);
        int smallestDiff = -1;
        DisplayTimeZone closest = null;
        String cityName = getCityName(tz);

        for ( DisplayTimeZone displayZone : zones) {
            int thisTZ = displayZone.getOffset(now);
            int diff = Math.abs(thisTZ - targetTZ);
            // The first zone with the smallest difference wins, unless a zone with the exact
            // offset also has the target's city name, which ends the search. An empty collection
            // returns null.
            if (smallestDiff == -1 || diff < smallestDiff) {
                smallestDiff = diff;
                closest = displayZone;
            }
            if ( diff == 0) {
                if ( Objects.equals(cityName, displayZone.getDisplayName())) {
                    closest = displayZone;
                    break;
                }
            }
        }
        return closest;
    }

    /**
     * Return a cleaned version of a name taken from a standard Java timezone ID
     * @param name from Calendar timezone id
     * @return return a cleaned string
     */
    private static String cleanName(String name) {
        return name.replace('_', ' ');
    }
}
