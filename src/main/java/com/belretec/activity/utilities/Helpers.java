/*
 * Small static helper that substitutes a fallback for a null value.
 */
package com.belretec.activity.utilities;

public class Helpers {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = Helpers.class.getSimpleName();


    /**
     * Example: ifNotNull(null, "x") gives "x", while ifNotNull("a", "x") gives "a".
     */
    public static <T> T ifNotNull(T item, T defaultItem) {
        if (item == null) {
            return defaultItem;
        } else {
            return item;
        }
    }
}
