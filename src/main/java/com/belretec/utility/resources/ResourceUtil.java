package com.belretec.utility.resources;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.BoolRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.TypedValue;

import com.belretec.utility.lang.TextUtilities;

import timber.log.Timber;

/**
 * Static helpers that read a resource and return a caller default when it is missing, logging
 * instead of throwing.
 */
public class ResourceUtil {
    private ResourceUtil() { /* empty */ }

    /**
     * Helper method to load a boolean resource value.
     *
     * @param context      A context for retrieving resources.
     * @param id           Resource id.
     * @param defaultValue Default value if resource not found.
     * @return boolean value.
     */
    public static boolean loadBoolean(Context context, @BoolRes int id, boolean defaultValue) {
        boolean value = defaultValue;
        // Id 0 is never a valid resource id, so it returns the default without a lookup or a log
        // entry.
        if (id != 0) {
            try {
                value = context.getResources().getBoolean(id);
            } catch (Resources.NotFoundException ex) {
                Timber.e("Boolean resource not found: %d", id);
            }
        }
        return value;
    }

    /**
     * Helper method to load an integer resource value.
     *
     * @param context      A context for retrieving resources.
     * @param id           Resource id.
     * @param defaultValue Default value if resource not found.
     * @return int value
     */
    public static int loadInt(@NonNull Context context, @IntegerRes int id, int defaultValue) {
        int value = defaultValue;
        if (id != 0) {
            try {
                value = context.getResources().getInteger(id);
            } catch (Resources.NotFoundException ex) {
                Timber.e("Integer resource not found: %d", id);
            }
        }
        return value;
    }

    /**
     * Helper method to load a floating point resource value.
     *
     * @param context      A context for retrieving resources.
     * @param id           Resource id.
     * @param defaultValue Default value if resource not found.
     * @return double value
     */
    public static double loadDouble(@NonNull Context context, int id, double defaultValue) {
        double value = defaultValue;
        if (id != 0) {
            try {
                TypedValue typedValue = new TypedValue();
                // Passing true resolves references to the final value. getFloat reads the value as
                // a float, so only a float-typed resource gives a meaningful result. Widening to
                // double keeps float precision: 0.1 becomes 0.10000000149011612.
                context.getResources().getValue(id, typedValue, true);
                value = typedValue.getFloat();
            } catch (Resources.NotFoundException ex) {
                Timber.e("Double resource not found: %d", id);
            }
        }
        return value;
    }

    /**
     * Helper method to load a string value.
     *
     * @param context      A context for retrieving resources.
     * @param id           Resource id.
     * @param defaultValue Default value if resource not found.
     * @return String value
     */
    public static String loadString(@NonNull Context context, @StringRes int id, String defaultValue) {
        String value = defaultValue;
        if (id != 0) {
            try {
                value = context.getResources().getString(id);
            } catch (Resources.NotFoundException ex) {
                Timber.e("String resource not found: %d", id);
            }
        }
        return value;
    }

    /**
     * Helper method to load text.
     *
     * @param context      A context for retrieving resources.
     * @param id           Resource id.
     * @param defaultValue Default value if resource not found.
     * @return CharSequence value
     */
    public static CharSequence loadText(@NonNull Context context, @StringRes int id, CharSequence defaultValue) {
        CharSequence value = defaultValue;
        if (id != 0) {
            try {
                value = context.getResources().getText(id);
            } catch (Resources.NotFoundException ex) {
                Timber.e("String resource not found: %d", id);
            }
        }
        return value;
    }

    /**
     * Helper method to load HTML text.
     *
     * @param context      A context for retrieving resources.
     * @param id           Resource id.
     * @param defaultValue Default value if resource not found.
     * @return HTML CharSequence.
     */
    public static CharSequence loadHtmlText(@NonNull Context context, @StringRes int id, @Nullable CharSequence defaultValue) {
        // Unlike the other loaders, a nonzero id that is missing throws
        // Resources.NotFoundException here instead of returning the default.
        return id != 0 ? TextUtilities.fromHtml(context.getString(id)) : defaultValue;
    }

    /**
     * Load an integer array.
     *
     * @param context      A context for retrieving resources.
     * @param id           Resource id.
     * @param defaultValue Default value if resource not found.
     * @return Integer array.
     */
    @Nullable
    public static int[] loadIntArray(@NonNull Context context, int id, @Nullable int[] defaultValue) {
        int[] value = defaultValue;
        // There is no id 0 check, so id 0 fails the lookup, is logged and returns the default.
        try {
            value = context.getResources().getIntArray(id);
        } catch (Resources.NotFoundException ex) {
            Timber.e("missing integer array resource: %d", id);
        }
        return value;
    }

    /**
     * Load a resource id array.
     *
     * @param context    A context for retrieving resources.
     * @param id         Resource id.
     * @param idDefault  Default resource id if value is missing in resource array.
     * @return Resource id array.
     */
    @Nullable
    public static int[] loadIdentifierArray(@NonNull Context context, int id, int idDefault) {
        // Null is the result when the resource is missing. An entry that is not a resource
        // reference becomes idDefault.
        int[] value = null;
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(id);
            value = new int[array.length()];
            for (int idx = 0; idx < value.length; ++idx) {
                value[idx] = array.getResourceId(idx, idDefault);
            }
        } catch (Resources.NotFoundException ex) {
            Timber.e("missing id array resource: " + id);
        } finally {
            if (array != null) {
                // A TypedArray must be recycled after use, and finally does so even when a read
                // throws.
                array.recycle();
            }
        }
        return value;
    }

    /**
     * Load a floating point array.
     *
     * @param context      A context for retrieving resources.
     * @param id           Resource id.
     * @param defaultValue Default value if the resource is not found.
     * @return Double array.
     */
    @Nullable
    public static double[] loadDoubleArray(@NonNull Context context, int id, @Nullable double[] defaultValue) {
        // -1 marks no default array, so any resource length is accepted.
        int defaultLen = defaultValue != null ? defaultValue.length : -1;
        double[] value = null;
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(id);

            // If a length is specified, check that number of items are defined.
            if (defaultLen >= 0 && array.length() < defaultLen) {
                // A shorter resource returns the default array unchanged, and a longer one is cut
                // to the default's length. With 3 defaults, a 5-item resource yields its first 3
                // items and a 2-item resource yields the defaults.
                Timber.e("Array missing values, num found=" + array.length() + " expected=" + defaultLen);
                value = defaultValue;
            } else {
                // Without defaults, read every item in the resource array.
                value = new double[defaultLen >= 0 ? defaultLen : array.length()];
                for (int idx = 0; idx < value.length; ++idx) {
                    // An item without a value takes the matching default, or 0.0 when there are no
                    // defaults. Values pass through float, so only float precision survives.
                    value[idx] = array.getFloat(idx, defaultValue != null ? (float) defaultValue[idx] : 0.0f);
                }
            }
        } catch (Resources.NotFoundException ex) {
            Timber.e("missing float array resource: " + id);
            // Returns the caller's array itself, which may be null.
            value = defaultValue;
        } finally {
            if (array != null) {
                array.recycle();
            }
        }
        return value;
    }
}
