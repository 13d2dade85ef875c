/*
 * Accepts non-null objects whose principle date equals the given CanonicalDate, where a null date
 * matches only a null date. The filter reports that same date as its own key.
 */
package com.belretec.activity.data.filters;

import com.belretec.activity.time.CanonicalDate;

import java.util.Objects;

public class PrincipleDateFilter<T extends PrincipleDateKey> implements DataObjectFilter<T>, PrincipleDateKey
{
    private final CanonicalDate _dateToMatch;

    public PrincipleDateFilter(CanonicalDate dateToMatch)
    {
        _dateToMatch = dateToMatch;
    }

    @Override
    public boolean accept(T ado)
    {
        return ado != null
                && ado instanceof PrincipleDateKey
                && Objects.equals(_dateToMatch, ado.getPrincipleDate());
    }

    @Override
    public CanonicalDate getPrincipleDate()
    {
        return _dateToMatch;
    }
}
