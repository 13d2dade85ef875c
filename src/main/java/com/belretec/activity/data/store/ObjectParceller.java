/*
 * Writes objects of any type that has a registered ObjectTransformer into an Android Parcel and
 * reads them back. Each record starts with the class name string, or null for a null object,
 * followed by whatever that type's parceller writes. The readers consume the parcel in the same
 * order, so writing and reading must stay in step. Wrapper makes any such object Parcelable by
 * delegating to these static methods, and DefaultObjectParceller stores a flattened map as a count
 * followed by key/value pairs.
 */
package com.belretec.activity.data.store;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.belretec.activity.data.store.transformers.ObjectTransformerFactory;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public abstract class ObjectParceller<T> {

    /**
     * Wraps an object so it can go where a Parcelable is required; a null obj is allowed and comes
     * back as null.
     */
    public static <T> Wrapper<T> wrap(T obj) {
        return new Wrapper<T>(obj);
    }


    public static <T> void writeToParcel(Parcel dest, int flags, T obj) {
        // save the className (allows reading into the generic type)
        dest.writeString(obj == null ? null : obj.getClass().getName());
        // For a null obj only the null class name is written, and readFromParcel returns null for
        // that record.
        if (obj != null) {
            // The lookup uses the runtime class, which matches the class name just written.
            ObjectTransformer transformer = ObjectTransformerFactory.getTransformer(obj.getClass());
            if (transformer == null) {
                Timber.e("No transformer found for %s", obj.getClass().getName());
                throw new IllegalArgumentException("transformer not available for type " + obj.getClass().getName());
            }
            ObjectParceller<T> parceller = transformer.getObjectParceller();
            parceller.writeContentsToParcel(dest, obj);
        }
    }

    /**
     * Reads one record written by writeToParcel. It throws if the stored name cannot be loaded or
     * is not cls or a subtype of cls. Because the transformer is chosen by cls, reading a subtype
     * depends on the base type's transformer handling it.
     */
    public static <T> T readFromParcel(Parcel in, @NonNull Class<T> cls) {
        String className = in.readString();
        Object o;
        if (className == null) {
            o = null;
        } else {
            Class<?> persistedClass = getClassFromName(className);
            if (persistedClass == null || !cls.isAssignableFrom(persistedClass)) {
                throw new IllegalArgumentException("unrecognized class name: " + className);
            }
            ObjectTransformer<T> transformer = ObjectTransformerFactory.getTransformer(cls);
            if (transformer == null) {
                throw new IllegalArgumentException("transformer not available for type " + cls.getName());
            }
            ObjectParceller<T> parceller = transformer.getObjectParceller();
            o = parceller.readContentsFromParcel(in, persistedClass);
        }

        return (T) o;

    }

    // used by Wrapper component only
    private static <T> T readFromParcel(Parcel in) {
        // Unlike the public overload, this one picks the transformer from the persisted class
        // itself, so no expected type is needed; Wrapper uses it because its T is erased at run
        // time.
        String className = in.readString();
        Object o;
        if (className == null) {
            o = null;
        } else {
            Class<T> persistedClass = getClassFromName(className);
            if (persistedClass == null) {
                throw new IllegalArgumentException("unrecognized class name: " + className);
            }
            ObjectTransformer<T> transformer = ObjectTransformerFactory.getTransformer(persistedClass);
            if (transformer == null) {
                throw new IllegalArgumentException("transformer not available for type " + persistedClass.getName());
            }
            ObjectParceller<T> parceller = transformer.getObjectParceller();
            o = parceller.readContentsFromParcel(in, persistedClass);
        }

        return (T) o;

    }

    /**
     * Returns the loaded class as Class<T> through a raw type, or null after logging when the name
     * cannot be loaded.
     */
    private static <T> Class<T> getClassFromName(String name) {
        Class c;
        try {
            c = Class.forName(name);
        } catch (ClassNotFoundException e) {
            Timber.e("Unrecognized class name: %s", name);
            c = null;
        }
        return c;
    }

    protected abstract void writeContentsToParcel(Parcel dest, T obj);

    protected abstract T readContentsFromParcel(Parcel in, Class<?> persistedClass);

    /**
     * A Parcelable holder for one object. Writing and reading both go through ObjectParceller, so
     * the wrapped value must be null or of a type with a registered transformer.
     */
    public static class Wrapper<T> implements Parcelable {
        private final T _obj;

        Wrapper(T obj) {
            _obj = obj;
        }

        public T getObject() {
            return _obj;
        }

        /**
         * Called from CREATOR; it has to consume exactly what writeToParcel produced, beginning
         * with the class name.
         */
        Wrapper(Parcel in) {
            _obj = (T) ObjectParceller.readFromParcel(in);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            ObjectParceller.writeToParcel(dest, flags, _obj);
        }

        /**
         * The Parcelable contract requires a static field named CREATOR; the framework uses it to
         * rebuild Wrapper instances.
         */
        public static final Creator<Wrapper> CREATOR = new Creator<Wrapper>() {

            @Override
            public Wrapper createFromParcel(Parcel in) {
                return new Wrapper(in);
            }

            @Override
            public Wrapper[] newArray(int size) {
                return new Wrapper[size];
            }
        };
    }

    /**
     * A parceller that flattens the object with createMap(obj, false) and rebuilds it with
     * buildFromMap, without using persistedClass.
     */
    public static class DefaultObjectParceller<T> extends ObjectParceller<T> {
        private final ObjectTransformer<T> _transformer;

        public DefaultObjectParceller(ObjectTransformer<T> transformer) {
            _transformer = transformer;
        }

        @Override
        protected void writeContentsToParcel(Parcel dest, T obj) {
            Map<String, Object> map = _transformer.createMap(obj, false);
            writeMap(dest, map);
        }

        @Override
        protected T readContentsFromParcel(Parcel in, Class<?> persistedClass) {
            return _transformer.buildFromMap(readMap(in));
        }

        protected Map<String, Object> readMap(Parcel in) {
            // For example, a map written with 3 entries comes back as the count 3 followed by
            // three key and value reads, in the order writeMap wrote them.
            int num = in.readInt();
            Map<String, Object> map = new HashMap<>(num);
            for (int i = 0; i < num; i++) {
                String key = in.readString();
                // Values are read with the app's class loader, so app-defined types can be restored.
                Object value = in.readValue(getClass().getClassLoader());
                map.put(key, value);
            }
            // Added after the parcelled entries, so it replaces any written value under that key
            // and marks the map as coming from a parcel.
            map.put(DbStructure.Field.SERIALIZATION_SOURCE.dbName(), SerializationSource.PARCEL.name());

            return map;
        }

        /**
         * The size is written before the pairs because readMap needs the count first. Values go
         * through Parcel.writeValue, which throws for types it cannot marshal.
         */
        protected void writeMap(Parcel dest, Map<String, Object> map) {
            Timber.i("Map size=%d", map.size());
            dest.writeInt(map.size());
            for (String key : map.keySet()) {
                dest.writeString(key);
                dest.writeValue(map.get(key));
            }
        }


    }
}
