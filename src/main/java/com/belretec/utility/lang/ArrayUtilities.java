/*
 * Array membership tests and int-array concatenation; null arrays give false from contains or are
 * skipped by concat instead of causing an exception.
 */
package com.belretec.utility.lang;

public class ArrayUtilities {

    private static final String LOG_TAG = ArrayUtilities.class.getSimpleName();

    private ArrayUtilities() {

    }

    /**
     * Compares with ==, so only the same instance counts: a haystack holding one String object
     * does not match an equal but distinct String.
     */
    public static <T> boolean contains(T[] haystack, T needle) {
        if (haystack == null || haystack.length == 0 || needle == null) {
            return false;
        }

        for (T thing : haystack) {
            if (thing == needle) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when any needle is in the haystack, each checked by the identity test above; an empty
     * needle list yields false.
     */
    public static boolean contains(Object[] haystack, Object... needleArray) {
        if (haystack == null
                || haystack.length == 0
                || needleArray == null
                || needleArray.length == 0) {

            return false;
        }

        for (Object needle : needleArray) {
            if (contains(haystack, needle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches when compareTo returns 0, so equal values count even when they are different
     * instances.
     */
    public static <T extends Comparable<T>> boolean contains(T[] haystack, T needle) {
        if (haystack == null || needle == null) {
            return false;
        }

        for (T thing : haystack) {
            if (needle.compareTo(thing) == 0) {
                return true;
            }
        }

        return false;
    }

    public static boolean contains(int[] array, int value) {
        if (array != null) {
            for (int x : array) {
                if (x == value) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The first pass sizes the result and the second copies the arrays in order, skipping nulls:
     * ({1,2}, null, {3}) gives {1,2,3}.
     */
    public static int[] concat(int[]... arrays) {
        int targetLen = 0;
        for (int[] a : arrays) {
            if (a != null) {
                targetLen += a.length;
            }
        }

        int[] targetArray = new int[targetLen];
        int s = 0;

        for (int[] a : arrays) {
            if (a != null) {
                System.arraycopy(a, 0, targetArray, s, a.length);
                s += a.length;
            }
        }

        return targetArray;
    }
}
