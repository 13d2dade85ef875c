/*
 * Accepts non-null objects whose principle date the given DateRange reports as contained; null
 * objects are rejected without consulting the range.
 */
package com.belretec.activity.data.filters;

import android.support.annotation.NonNull;

import com.belretec.activity.time.DateRange;

public class PrincipleDateRangeFilter<T extends PrincipleDateKey> implements DataObjectFilter<T>
{

    private final DateRange _range;

    /**
     * The range must be non-null, because accept calls it for each non-null object.
     */
    public PrincipleDateRangeFilter(@NonNull DateRange range) {
        _range = range;
    }

    @Override
    public boolean accept(T ado) {

        return (ado != null
                && ado instanceof PrincipleDateKey)
                    ? _range.contains(ado.getPrincipleDate())
                    : false;
    }
}
