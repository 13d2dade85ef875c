/*
 * Base for data objects, holding an immutable global id and, by default, no principle date.
 * Subclasses that report a date get a time span from it: the earliest time is midnight at the
 * start of that date and the latest is midnight at the start of the next day. Both use the default
 * time zone and locale, and both are null without a date.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.Nullable;

import com.belretec.activity.data.filters.PrincipleDateKey;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.Locale;
import java.util.TimeZone;

public abstract class ActivityDataObject implements PrincipleDateKey
{
    private final String _globalId;

    protected ActivityDataObject(String globalId)
    {
        _globalId = globalId;
    }

    public String getGlobalId() {
        return _globalId;
    }

    @Nullable
    @Override
    public CanonicalDate getPrincipleDate()
    {
        // By default, no date is associated with the class
        return null;
    }

    @Nullable
    public CanonicalTime getEarliestTime()
    {
        return getPrincipleDate() != null
                ? CanonicalTime.createInstance(getPrincipleDate(), 0,0,0, TimeZone.getDefault(), Locale.getDefault())
                : null;
    }

    @Nullable
    public CanonicalTime getLatestTime()
    {
        return getPrincipleDate() != null
                ? CanonicalTime.createInstance(getPrincipleDate().getNext(), 0,0,0, TimeZone.getDefault(), Locale.getDefault())
                : null;
    }

}
