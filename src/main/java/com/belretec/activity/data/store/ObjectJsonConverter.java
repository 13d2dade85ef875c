/*
 * Converts objects to and from org.json JSONObjects by delegating to the ObjectTransformer that
 * ObjectTransformerFactory returns for each type. writeToJson gets that transformer's converter,
 * lets the subclass build the JSON, and then stamps the concrete class name under a reserved key.
 * readFromJson reads that key back, loads the class and checks it against the requested type, then
 * hands the JSON to the requested type's converter. DefaultObjectJsonConverter handles both
 * directions through the transformer's flat key-value map.
 */
package com.belretec.activity.data.store;

import android.support.annotation.NonNull;

import com.belretec.activity.data.store.transformers.ObjectTransformerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public abstract class ObjectJsonConverter<T> {

    /**
     * Reserved key for the concrete class name; writeToJson replaces any value a converter placed
     * under it.
     */
    private static final String CLASS_NAME_KEY = "$$className";

    public static <T> JSONObject writeToJson(@NonNull T obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Object to convert to JSON must not be null");
        }

        // The lookup uses the object's runtime class rather than T, matching the class name that
        // is stamped below.
        ObjectTransformer transformer = ObjectTransformerFactory.getTransformer(obj.getClass());
        if (transformer == null) {
            Timber.e("No transformer found for %s", obj.getClass().getName());
            throw new IllegalArgumentException("Object type not supported, type=" + obj.getClass().getName());
        }
        ObjectJsonConverter<T> converter = transformer.getObjectJsonConverter();
        JSONObject jo = converter.convertToJson(obj);
        try {
            // Written after conversion so that every result carries the class name that
            // readFromJson needs to pick a class.
            jo.put(CLASS_NAME_KEY, obj.getClass().getName());
        } catch (JSONException e) {
            Timber.e("exception writing class name: %s", obj.getClass().getName());
            throw new IllegalArgumentException("Unable to create JSON", e);
        }
        return jo;
    }

    /**
     * Returns null when the JSON has no class name entry, for example an empty JSONObject, rather
     * than throwing.
     */
    public static <T> T readFromJson(@NonNull JSONObject jsonObject, @NonNull Class<T> requestedClass) {
        String className = jsonObject.optString(CLASS_NAME_KEY, null);
        Object o;
        if (className == null) {
            o = null;
        } else {
            Timber.i("Type='%s'", className);
            Class<?> persistedClass = getClassFromName(className);
            if (persistedClass == null) {
                throw new IllegalArgumentException("unrecognized class name: " + className);
            }

            // For example, requesting a base type accepts JSON stamped with a subclass, but
            // requesting a subclass for JSON stamped with its base type throws here.
            if (!requestedClass.isAssignableFrom(persistedClass)) {
                throw new IllegalArgumentException("Incompatible class: " + className + " cannot be assigned to " + requestedClass);
            }
            // Unlike writeToJson, this picks the transformer from the requested class, not the
            // persisted one; the persisted class is passed to convertFromJson, which the default
            // converter does not use.
            ObjectTransformer<T> transformer = ObjectTransformerFactory.getTransformer(requestedClass);

            if (transformer == null) {
                throw new IllegalArgumentException("transformer not available for type " + requestedClass.getName());
            }
            ObjectJsonConverter<T> converter = transformer.getObjectJsonConverter();
            o = converter.convertFromJson(jsonObject, requestedClass, persistedClass);
        }

        return (T) o;
    }

    /**
     * Loads a stored class name with Class.forName; if the class is not found, it logs and returns
     * null, and the caller then throws its own IllegalArgumentException.
     */
    private static Class<?> getClassFromName(String name) {
        Class c;
        try {
            c = Class.forName(name);
        } catch (ClassNotFoundException e) {
            Timber.e("Unrecognized class name: %s", name);
            c = null;
        }
        return c;
    }

    protected abstract JSONObject convertToJson(T obj);

    protected abstract T convertFromJson(JSONObject jsonObject, Class<T> requestedClass, Class<?> persistedClass);

    /**
     * A generic converter that goes through the transformer's map in both directions:
     * createMap(obj, false) when writing and buildFromMap when reading.
     */
    public static class DefaultObjectJsonConverter<T> extends ObjectJsonConverter<T> {
        private final ObjectTransformer<T> _transformer;

        public DefaultObjectJsonConverter(ObjectTransformer<T> transformer) {
            _transformer = transformer;
        }

        @Override
        protected JSONObject convertToJson(T obj) {
            Map<String, Object> map = _transformer.createMap(obj, false);
            return createJsonFromMap(map);
        }

        @Override
        protected T convertFromJson(JSONObject jsonObject, Class<T> requestedClass, Class<?> persistedClass) {
            return _transformer.buildFromMap(readMap(jsonObject));
        }

        /**
         * Copies entries one at a time. An entry that JSONObject.put rejects, such as a NaN or
         * infinite double, is logged and skipped, so the result can be missing keys instead of
         * throwing.
         */
        protected JSONObject createJsonFromMap(Map<String, Object> map) {
            JSONObject jo = new JSONObject();
            for (String key : map.keySet()) {
                try {
                    jo.put(key, map.get(key));
                } catch (JSONException e) {
                    Timber.e("JSON exception writing value, key=%s, value='%s'", key, map.get(key));
                }
            }
            return jo;
        }

        /**
         * Copies every top-level entry as opt returns it, so nested values stay JSONObject or
         * JSONArray instances and the class-name entry is included too.
         */
        protected Map<String, Object> readMap(JSONObject jsonObject) {
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.opt(key));
            }

            // Marks the map as built from JSON for buildFromMap; this replaces any entry with the
            // same name that was read from the JSON.
            map.put(DbStructure.Field.SERIALIZATION_SOURCE.dbName(), SerializationSource.JSON.name());

            return map;
        }
    }
}
