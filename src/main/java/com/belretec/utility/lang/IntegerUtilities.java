/*
 * Unboxes a nullable Integer, returning 0 or the caller's default when it is null.
 */
package com.belretec.utility.lang;

import android.support.annotation.Nullable;

public class IntegerUtilities {

    public static int valueOf(@Nullable Integer i){
        return i == null ? 0 : i;
    }

    public static int valueOf(@Nullable Integer i, int dflt){
        return i != null ? i : dflt;
    }

}
