/*
 * A read-only view of the time zone slots: their count and the zone in each slot.
 */
package com.belretec.activity.data.parameters;

import com.belretec.activity.time.DisplayTimeZone;

public interface TimeZoneParamsSource {
    int getNumTimeZones();

    DisplayTimeZone getTimeZone(int slot);

}
