/*
 * Converts between enum constants and their names, singly, as arrays and as lists. Null names map
 * to null constants and back. The converter overloads of fromName return null for unknown names,
 * while the Class-based methods call Enum.valueOf directly and let its IllegalArgumentException
 * escape.
 */
package com.belretec.utility.lang;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EnumUtilities {

    private static final String LOG_TAG = EnumUtilities.class.getSimpleName();

    public interface EnumConverter<T>{
        T toEnum(@NonNull String enumName);
    }

    /**
     * The converter's IllegalArgumentException, which an Enum.valueOf-based converter throws for
     * an unknown name, is swallowed so the result is null.
     */
    public static <T extends Enum> T fromName(
            @Nullable String sEnum,
            @NonNull EnumConverter<T> converter) {
        T e = null;

        try {
            e = sEnum == null ? null : converter.toEnum(sEnum);
        }
        catch (IllegalArgumentException exIgnore) {
            // eat it
        }

        return e;
    }

    /**
     * Rejects a non-String value with IllegalArgumentException before delegating to the String
     * overload.
     */
    @Deprecated
    public static <T extends Enum> T fromName(
            @Nullable Object oEnum,
            @NonNull EnumConverter<T> converter) {

        T e = null;

        if (oEnum != null) {
            if (!(oEnum instanceof String)) {
                throw new IllegalArgumentException("Value to convert must be as string, it is=" + oEnum.getClass().getName());
            }

            e = fromName((String) oEnum, converter);
        }

        return e;
    }

    /**
     * Unlike the converter overloads, an unknown name throws IllegalArgumentException from
     * Enum.valueOf; a non-String value throws before the lookup.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum> T fromName(
            @Nullable Object oEnum,
            @NonNull Class<T> type) {
        T e = null;
        if (oEnum != null) {

            if (! (oEnum instanceof String)) {
                throw new IllegalArgumentException("Value to convert must be as string, it is=" + oEnum.getClass().getName());
            }

            e = (T) Enum.valueOf(type,(String)oEnum);
        }

        return e;
    }

    public static <T extends Enum> String toName(@Nullable T e) {
        return e == null  ? null : e.name();
    }

    public static <T extends Enum> String[] toStringArray(T[] enumArray) {
        String[] names = new String[enumArray.length];

        for (int i = 0; i < enumArray.length; ++i) {
            names[i] = enumArray[i].name();
        }

        return names;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the new name array, so add and remove
     * throw.
     */
    public static <T extends Enum> List<String> toStringList(T[] enumArray) {
        return Arrays.asList(toStringArray(enumArray));
    }

    /**
     * Array.newInstance makes a genuine array of the enum class; null names stay null and unknown
     * names throw.
     */
    public static <T extends Enum> T[] toEnumArray(Class<T> type, String[] arr) {
        @SuppressWarnings("unchecked")
        T[] enumArray = (T[]) Array.newInstance(type, arr.length);

        for (int i = 0; i < arr.length; ++i) {
            enumArray[i] = arr[i] != null ? (T) Enum.valueOf(type, arr[i]) : null;
        }
        return enumArray;
    }

    /**
     * A null list returns null, not an empty list; null entries stay null.
     */
    public static <T extends Enum> List<T> toEnumList(Class<T> type, List<String> list) {
        List<T> enums = null;

        if (list != null) {
            enums = new ArrayList<T>();

            for (int i = 0; i < list.size(); ++i) {
                enums.add(list.get(i) != null ? (T) Enum.valueOf(type, list.get(i)) : null);
            }
        }

        return enums;
    }
}
