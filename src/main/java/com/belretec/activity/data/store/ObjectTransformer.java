package com.belretec.activity.data.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Per-type mapping between an entity, a key/value map, and its JSON and Parcel forms. The forDb
 * flags choose database field names over property names.
 */
public interface ObjectTransformer<T> {
    Class<?> getSupportedType();

    boolean isSupportedType(Class<?> type);

    /**
     * Builds an entity of type T given a map of values
     */
    T buildFromMap(Map<String, Object> map);

    /**
     * Builds an entity of type T from an object
     */
    T buildFromObject(Object obj);

    /**
     * Builds a map of values for entity of type T.
     */
    Map<String, Object> createMap(T t, boolean forDb);

    /**
     * Get list of fields
     */
    List<DbStructure.Field> getFields(boolean forDb);

    /**
     * May return null, so callers must handle a type without joins.
     */
    @Nullable
    List<DbStructure.JoinSpec> getJoins();

    /**
     * Find field for DB key name
     *
     * @param fieldName name of field
     * @param forDb     if true, look for field by dbName, otherwise use prop values
     */
    @Nullable
    DbStructure.Field findField(@NonNull String fieldName, boolean forDb);

    /**
     * Builds a list of entities of type T given a map of values
     */
    List<T> buildAllFromMap(Map<String, Object> map);

    /**
     * Extract key value from object
     */
    String getKey(T t);

    /**
     * Get utility used to convert objects of type T to a Json object, and to
     * recreate objects of type T from that Json object
     */
    ObjectJsonConverter<T> getObjectJsonConverter();

    /**
     * Get utility used to convert objects of type T to objects
     * which can in turn be stored in and restored from a Bundle
     */
    ObjectParceller<T> getObjectParceller();

}
