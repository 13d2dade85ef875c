package com.belretec.TimexConnected.v3;

/**
 * Maps the zone indexes the previous app version stored ("hometimezone0", "hometimezone1") to tz
 * database IDs. The indexes refer to the app's standard zone list
 * (com.belretec.activity.time.StandardTimeZones), in its order.
 */
public class StandardTimeZones
{
	/**
	 * Null for -1 (nothing stored) or any other index outside the list.
	 */
	public static String getTimeZoneIdFromIndex(int index)
	{
		return com.belretec.activity.time.StandardTimeZones.getTimeZoneIdFromIndex(index);
	}
}
