/*
 * Converts CanonicalTime values to a map of UTC timestamp text, hour offset and zone id, and back
 * again; buildFromObject also accepts the encoded string form. No field list is registered, so
 * getFields and findField throw IllegalStateException for this transformer. One shared formatter
 * serves both directions, which keeps writing and parsing in step.
 */
package com.belretec.activity.data.store.transformers;

import android.text.format.DateUtils;

import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.time.CanonicalTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CanonicalTimeTransformer extends BaseObjectTransformer<CanonicalTime>
{
	/**
	 * Shared by createMap and buildFromMap, so the pattern and zone must stay identical for stored
	 * times to parse back. Example: epoch 0 formats as 1970-01-01T00:00:00.000.
	 */
	private static SimpleDateFormat s_timeFormat;

	static
	{
		// default GMT
		s_timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", java.util.Locale.US);
		s_timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	CanonicalTimeTransformer()
	{
		super(CanonicalTime.class);
	}

	@Override
	public String getKey(final CanonicalTime canonicalTime)
	{
		return canonicalTime.getApparentIdentityString();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public Map<String, Object> createMap(final CanonicalTime time)
	{
		Map<String, Object> map;
		if (time == null)
		{
			map = null;
		}
		else
		{
			map = new HashMap<>();
			map.put(DbStructure.FIELD_TIME, s_timeFormat.format(new Date(time.getTime())));
			// The offset is stored in hours as a double: 19800000 ms gives 5.5.
			map.put(DbStructure.FIELD_OFFSET, (double) time.getZoneOffset() / (double) DateUtils.HOUR_IN_MILLIS);
			map.put(DbStructure.FIELD_TIMEZONE_ID, time.getZoneId());
		}
		return map;
	}

	@Override
	public CanonicalTime buildFromMap(final Map<String, Object> map)
	{
		CanonicalTime time = null;
		try
		{
			// Returns null for a null or empty map, for a map missing any of the three keys, or
			// for time text that fails to parse. The offset goes back to milliseconds, so 5.5
			// gives 19800000.
			time = ((map == null) || (map.size() == 0))
					? null
					: !(map.containsKey(DbStructure.FIELD_TIME)
					&& map.containsKey(DbStructure.FIELD_OFFSET)
					&& map.containsKey(DbStructure.FIELD_TIMEZONE_ID))
						? null
						: CanonicalTime.createInstance(
								s_timeFormat.parse((String) map.get(DbStructure.FIELD_TIME)).getTime(),
								(long) (DateUtils.HOUR_IN_MILLIS * getValueAsDouble(map.get(DbStructure.FIELD_OFFSET))),
								(String) map.get(DbStructure.FIELD_TIMEZONE_ID));
		}
		catch (ParseException e)
		{
		}
		return time;
	}

	@Override
	public CanonicalTime buildFromObject(final Object obj)
	{
		// Strings take the encoded path and maps the field path; any other type throws
		// IllegalArgumentException instead of being wrapped as the base class would.
		CanonicalTime time;
		if (obj == null)
		{
			time = null;
		}
		else if (obj instanceof String)
		{
			time = CanonicalTime.fromEncodedString((String)obj);
		}
		else if (obj instanceof Map)
		{
			time = buildFromMap(getValueAsMap(obj));
		}
		else
		{
			throw new IllegalArgumentException("Invalid type: " + obj);
		}
		return time;
	}
}
