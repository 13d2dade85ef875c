/*
 * Holds a globalId and a string-keyed property map, and offers typed reads of that map. Subclasses
 * supply the map, and copyMap can turn a caller's map into an unmodifiable snapshot. The copy
 * constructor shares the source's map instance. getProperty does the single lookup, and the
 * string, long and boolean getters build on it, each converting or rejecting the raw value.
 * toString renders the map through dumpProperties.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base class for activity objects that contain a key/value style map of properties
 */
public abstract class MappedActivityDataObject extends ActivityDataObject {
    // Copy constructor; shares the source's globalId and property map
    protected MappedActivityDataObject(final MappedActivityDataObject source) {
        super(source.getGlobalId());
        // Only the reference is taken, so both objects read the same entries.
        _propertyMap = source._propertyMap;
    }

    // Constructor taking the globalId and the property map to expose
    protected MappedActivityDataObject(final String globalId, final Map<String, Object> propertyMap) {
        super(globalId);
        _propertyMap = propertyMap;
    }

    /**
     * A null source gives an empty map; otherwise entries go into a new HashMap wrapped
     * unmodifiable, so later changes to the source do not show through.
     */
    protected static Map<String, Object> copyMap(final Map<String, Object> source) {
        return (source == null)
            ? Collections.<String, Object>emptyMap()
            : Collections.unmodifiableMap(new HashMap<>(source));
    }

    /**
     * @return a reference to the properties map contained in the data object
     * All direct access is protected
     */
    protected Map<String, Object> getPropertyMap() {
        return _propertyMap;
    }

    public boolean hasProperty(final String name) {
        // A key stored with a null value still counts as present.
        return _propertyMap.containsKey(name);
    }

    public Set<String> getPropertyNames() {
        return Collections.unmodifiableSet(_propertyMap.keySet());
    }

    @Nullable
    @SuppressWarnings({"unchecked", "unused"})
    public Object getProperty(@NonNull final String name) {
        // A missing key and a key mapped to null both give null.
        return (name != null && _propertyMap.containsKey(name)) ? _propertyMap.get(name) : null;
    }

    @Nullable
    public String getPropertyAsString(@NonNull final String name) {
        final Object parameter = getProperty(name);
        // A non-String value, such as a Long 5, gives null rather than "5".
        return (String)((parameter == null)
            ? null
            : (!(parameter instanceof String))
            ? null
            : parameter);
    }

    @Nullable
    public Long getPropertyAsLong(@NonNull final String name) {
        Object parameter = getProperty(name);
        if (parameter == null) {
            parameter = null;
        }
        else if (parameter instanceof Long) {
            parameter = (Long)parameter;
        }
        else if (parameter instanceof String) {
            // A numeric string such as "42" parses to 42L; a string like "4x" is logged and yields
            // 0L, not null.
            try {
                parameter = Long.parseLong((String)parameter);
            }
            catch (Exception error) {
                Log.e(LOG_TAG, "Bad long format reading parameter: '" + parameter + "'");
                parameter = 0L;
            }
        }
        else {
            // Other types, such as an Integer or Double, give null.
            parameter = null;
        }
        return (Long)parameter;
    }

    @Nullable
    public Boolean getPropertyAsBoolean(@NonNull final String name) {
        Object parameter = getProperty(name);
        if (parameter == null) {
            parameter = null;
        }
        else if (parameter instanceof Boolean) {
            parameter = (Boolean)parameter;
        }
        else if (parameter instanceof Long) {
            // Any non-zero Long is true, so 2L gives true and 0L gives false.
            parameter = (((Long)parameter) != 0);
        }
        else if (parameter instanceof String) {
            try {
                // Only "true" in any letter case gives true; any other string, such as "yes" or
                // "1", gives false.
                parameter = TRUE.equals(((String)parameter).toLowerCase());
            }
            catch (Exception error) {
                Log.e(LOG_TAG, "Bad long format reading parameter: '" + parameter + "'");
                parameter = false;
            }
        }
        else {
            parameter = null;
        }
        return (Boolean)parameter;
    }

    @Override
    public String toString() {
        return "MappedActivityDataObject{" +
            " globalId=" + getGlobalId() +
            ", _propertyMap=" + dumpProperties(_propertyMap) +
            '}';
    }

    protected static String dumpProperties(final Map<String, Object> map) {
        final StringBuilder sb = new StringBuilder();

        sb.append('{');
        // Entries appear in the map's iteration order as key:'value', with a comma after every
        // entry; a null value prints [null] without quotes, e.g. {a:'1',b:[null],}.
        for (final String key : map.keySet()) {
            sb.append(key)
                .append(":'");
            final Object value = map.get(key);
            sb.append((value != null) ? value.toString() + "'" : "[null]")
                .append(',');
        }
        sb.append('}');

        return sb.toString();
    }

    private final String LOG_TAG = MappedActivityDataObject.class.getSimpleName();
    private final Map<String, Object> _propertyMap;

    protected static final String FALSE = "false";
    protected static final String TRUE = "true";
}
