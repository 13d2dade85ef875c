/*
 * Exposes the CanonicalDate that the date filters test an object against.
 */
package com.belretec.activity.data.filters;

import com.belretec.activity.time.CanonicalDate;

public interface PrincipleDateKey
{
    CanonicalDate getPrincipleDate();
}
