/*
 * Unboxes a nullable Double, returning 0 or the caller's default when it is null.
 */
package com.belretec.utility.lang;

import android.support.annotation.Nullable;

public class DoubleUtilities {

    public static double valueOf(@Nullable Double d){
        return d == null ? 0d : d;
    }

    public static double valueOf(@Nullable Double d, double dflt){
        return d != null ? d : dflt;
    }

}
