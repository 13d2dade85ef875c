/*
 * The setter side of display time zones: set one slot's zone and return T.
 */
package com.belretec.activity.data.parameters;

import com.belretec.activity.time.DisplayTimeZone;

public interface TimeZoneParamsBuilder<T> {
    int getNumTimeZones();

    T setTimeZone(int slot, DisplayTimeZone timeZone);

}
