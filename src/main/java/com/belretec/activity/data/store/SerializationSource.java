/*
 * The possible origins of an entity's field map; the converters record one constant's name() in
 * it.
 */
package com.belretec.activity.data.store;

public enum SerializationSource {
    DATABASE,
    PARCEL,
    JSON
}
