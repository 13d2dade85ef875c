/*
 * Converts domain objects to and from string-keyed maps for the store, and holds the machinery
 * every transformer shares. The constructor builds a lookup from database field name to the field
 * and the class that owns it, covering the global id, the object's own fields and any joined
 * fields; getFields and findField answer from that lookup. Subclasses supply buildFromMap and
 * usually extend createBaseMap, which stamps the type name that validateType later checks. Static
 * helpers coerce loosely typed map values into numbers, booleans, strings and times, mostly
 * falling back to zero or null instead of throwing.
 */
package com.belretec.activity.data.store.transformers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.ActivityDimensionSource;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.data.store.ObjectJsonConverter;
import com.belretec.activity.data.store.ObjectParceller;
import com.belretec.activity.data.store.ObjectTransformer;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class BaseObjectTransformer<T> implements ObjectTransformer<T>
{
	/**
	 * Keyed by database field name, so a later put with the same name replaces an earlier one: a
	 * joined field whose name matches an own field ends up tagged with the joined type.
	 */
	private final Map<String, FieldInfo> _fieldMap;
	/**
	 * True only when a field array was passed; getFields and findField throw until then, even
	 * though the map always holds the global id.
	 */
	private final boolean               _fieldsSet;
	private final Class<? extends T>    _type;
	private final DbStructure.JoinSpec[] _joins;

	protected BaseObjectTransformer(Class<? extends T> type)
	{
		this(type, null);
	}

	protected BaseObjectTransformer(Class<? extends T> type, DbStructure.Field[] fields)
	{
		this(type, fields, null);
	}

	protected BaseObjectTransformer(Class<? extends T> type, DbStructure.Field[] fields, DbStructure.JoinSpec[] joins)
	{
		_type = type;
		_joins = joins;

		// One slot per own field plus one for the global id, which every transformer registers.
		int fieldCount = 1 + (fields != null ? fields.length : 0);
		_fieldMap = new HashMap<>(fieldCount);
		_fieldMap.put(DbStructure.Field.GLOBAL_ID.dbName(), new FieldInfo(type, DbStructure.Field.GLOBAL_ID));

		if (fields != null)
		{
			_fieldsSet = true;
			for (DbStructure.Field f : fields)
			{
				_fieldMap.put(f.dbName(), new FieldInfo(type, f));
			}

			// Joins are registered only when a field array was given; with a null array they are
			// still kept for getJoins.
			if (_joins != null)
			{
				for (DbStructure.JoinSpec js : _joins)
				{
					if (js.getJoinedFields() != null)
					{
						for (DbStructure.Field fld : js.getJoinedFields())
						{
							_fieldMap.put(fld.dbName(), new FieldInfo(js.getJoinedType(), fld));
						}

						// The link field must already be in the map, so it has to be the global
						// id, an own field, or a field from this join or an earlier one.
						if ((js.getLinkField() != null) && !_fieldMap.containsKey(js.getLinkField().dbName()))
						{
							throw new IllegalArgumentException("Link field " + js.getLinkField().dbName() + " not found in " + type.getSimpleName());
						}
					}
				}
			}
		}
		else
		{
			_fieldsSet = false;
		}
	}

	@Override
	public Class<?> getSupportedType()
	{
		return _type;
	}

	@Override
	public boolean isSupportedType(final Class<?> type)
	{
		return _type.isAssignableFrom(type);
	}

	@Override
	public T buildFromObject(final Object obj)
	{
		// A non-map value is wrapped under the key value before reaching buildFromMap, so
		// subclasses always receive a map.
		return obj == null ? null : buildFromMap(getValueAsMap(obj));
	}

	@Override
	public List<T> buildAllFromMap(final Map<String, Object> map)
	{
		// Default for types stored one per map; subclasses whose map holds many entries override
		// this.
		return Collections.singletonList(buildFromMap(map));
	}

	@Override
	public Map<String, Object> createMap(final T data, final boolean formatForDisplay)
	{
		// Drops the display flag and forwards to createMap(T); subclasses that need the flag
		// override this two-argument form instead.
		return createMap(data);
	}

	protected Map<String, Object> createMap(T data)
	{
		return createBaseMap(data, false);
	}

	protected Map<String, Object> createBaseMap(T data, boolean display)
	{
		// Checks assignability, not equality, so a subclass instance is accepted; it throws before
		// anything is written.
		if (!getSupportedType().isAssignableFrom(data.getClass()))
		{
			throw new IllegalArgumentException("Transformer doesn't support type: " + data.getClass().getName());
		}

		Map<String, Object> map = new HashMap<>();
		// Writes the same getTypeName value that validateType compares against, so overriding
		// getTypeName changes both sides together.
		map.put(DbStructure.FIELD_OBJECT_TYPE, getTypeName());

		// Only ActivityDataObject instances carry a global id; other types get a map holding just
		// the type name.
		if (data instanceof ActivityDataObject)
		{
			map.put(DbStructure.Field.GLOBAL_ID.dbName(), ((ActivityDataObject) data).getGlobalId());
		}

		return map;
	}

	@Override
	public List<DbStructure.Field> getFields(final boolean all)
	{
		if (!_fieldsSet)
		{
			throw new IllegalStateException("Field definitions not set");
		}

		ArrayList<DbStructure.Field> fields = new ArrayList<>();
		for (FieldInfo fi : _fieldMap.values())
		{
			// Matches the exact class, so with all false it leaves out joined fields. Result order
			// follows the HashMap and is not fixed.
			if (all || _type.equals(fi.getObjectType()))
			{
				fields.add(fi.getField());
			}
		}
		return fields;
	}

	@Nullable
	@Override
	public List<DbStructure.JoinSpec> getJoins()
	{
		return _joins == null ? null : Arrays.asList(_joins);
	}

	@Nullable
	@Override
	public DbStructure.Field findField(@NonNull final String dbName, final boolean searchAll)
	{
		if (!_fieldsSet)
		{
			throw new IllegalStateException("Field definitions not set");
		}
		final FieldInfo fi = _fieldMap.get(dbName);
		// Applies the same type filter as getFields; an unknown name returns null instead of
		// throwing.
		return (fi != null) && (searchAll || _type.equals(fi.getObjectType()))
				? fi.getField()
				: null;
	}

	@Override
	public ObjectParceller<T> getObjectParceller()
	{
		return new ObjectParceller.DefaultObjectParceller<>(this);
	}

	@Override
	public ObjectJsonConverter<T> getObjectJsonConverter()
	{
		return new ObjectJsonConverter.DefaultObjectJsonConverter<>(this);
	}

	static Map<String, Object> getValueAsMap(final Object value)
	{
		Map<String, Object> map;
		if (value == null)
		{
			map = null;
		}
		else if (value instanceof Map)
		{
			// Unchecked cast: the keys are assumed to be strings.
			map = (Map<String, Object>)value;
		}
		else
		{
			map = new HashMap<>();
			map.put("value", value);
		}
		return map;
	}

	protected static String getValueAsString(final Object value)
	{
		String svalue;
		if (value == null)
		{
			svalue = null;
		}
		else if (value instanceof String)
		{
			svalue = (String)value;
		}
		else if (value instanceof Number)
		{
			svalue = value.toString();
		}
		else
		{
			svalue = value.toString();
		}
		return svalue;
	}

	/**
	 * Null, non-numeric types and unparseable strings all yield 0, and only the string case logs.
	 * Example: "42" gives 42, while "4x" logs and gives 0.
	 */
	static long getValueAsLong(final Object value)
	{
		long lval = 0;
		if (value != null)
		{
			if (value instanceof Number)
			{
				lval = ((Number)value).longValue();
			}
			else if (value instanceof String)
			{
				try
				{
					lval = Long.parseLong((String)value);
				}
				catch (NumberFormatException e)
				{
					Timber.e("invalid number format found in data map: " + value);
				}
			}
		}
		return lval;
	}

	static int getValueAsInt(final Object value)
	{
		// The narrowing cast keeps the low 32 bits, so 4294967297L becomes 1. Fractions are
		// already truncated by longValue, so 3.9 becomes 3.
		return (int) getValueAsLong(value);
	}

	@Nullable
	static Integer getValueAsInteger(@Nullable final Object value)
	{
		Integer ival;
		if (value == null)
		{
			ival = null;
		}
		else if (value instanceof Number)
		{
			ival = ((Number) value).intValue();
		}
		else if (value instanceof String)
		{
			try
			{
				ival = Integer.parseInt((String) value);
			}
			catch (NumberFormatException e)
			{
				Timber.e("invalid number format found in data map: " + value);
				ival = 0;
			}
		}
		else
		{
			ival = 0;
		}
		return ival;
	}

	@Nullable
	static Long getValueAsLongObject(@Nullable final Object value)
	{
		Long ival;
		if (value == null)
		{
			ival = null;
		}
		else if (value instanceof Number)
		{
			ival = ((Number) value).longValue();
		}
		else if (value instanceof String)
		{
			try
			{
				ival = Long.parseLong((String) value);
			}
			catch (NumberFormatException e)
			{
				Timber.e("invalid number format found in data map: " + value);
				ival = 0L;
			}
		}
		else
		{
			ival = 0L;
		}
		return ival;
	}

	/**
	 * Example: "2.5" gives 2.5, and "abc" logs and gives 0.0. Null and non-numeric types give 0.0
	 * without logging.
	 */
	protected static double getValueAsDouble(final Object value)
	{
		double dval = 0;
		if (value != null)
		{
			if (value instanceof Number)
			{
				dval = ((Number)value).doubleValue();
			}
			else if (value instanceof String)
			{
				try
				{
					dval = Double.parseDouble((String)value);
				}
				catch (NumberFormatException e)
				{
					Timber.e("invalid number format found in data map: " + value);
				}
			}
		}
		return dval;
	}

	/**
	 * Boxed form of getValueAsDouble: null stays null, while bad strings and other types become
	 * 0.0.
	 */
	static Double getValueAsDoubleObj(final Object value)
	{
		Double dval;
		if (value == null)
		{
			dval = null;
		}
		else if (value instanceof Number)
		{
			dval = ((Number)value).doubleValue();
		}
		else if (value instanceof String)
		{
			try
			{
				dval = Double.parseDouble((String)value);
			}
			catch (NumberFormatException e)
			{
				Timber.e("invalid number format found in data map: " + value);
				dval = 0d;
			}
		}
		else
		{
			dval = 0d;
		}
		return dval;
	}

	/**
	 * Numbers go through intValue first, so 0.5 and -1 are both false while 1 is true. Strings are
	 * true only for "true" in any case, so "1" gives false.
	 */
	static boolean getValueAsBoolean(final Object value)
	{
		boolean bval = false;
		if (value != null)
		{
			if (value instanceof Boolean)
			{
				bval = (Boolean)value;
			}
			else if (value instanceof Number)
			{
				bval = ((Number)value).intValue() > 0;
			}
			else if (value instanceof String)
			{
				bval = Boolean.parseBoolean((String)value);
			}
		}
		return bval;
	}

	static CanonicalTime getValueFromAbsoluteTime(final Object value)
	{
		// Looks up whichever transformer the factory returns for CanonicalTime on every call and
		// delegates to it.
		return getTimeTransformer().buildFromObject(value);
	}

	/**
	 * A null time stays null; display mode writes the engineering form and storage mode the
	 * encoded form.
	 */
	static String putAsAbsoluteTime(final @Nullable CanonicalTime time, final boolean forDisplay)
	{
		return time == null
				? null
				: forDisplay
				? time.toEngineeringString()
				: time.toEncodedString();
	}

	static String putAsAbsoluteTime(final @Nullable CanonicalTime time)
	{
		return putAsAbsoluteTime(time, false);
	}

	static String putAsAbsoluteDate(final @Nullable CanonicalDate date, final boolean forDisplay)
	{
		return date == null
				? null
				: forDisplay
				? date.toEngineeringString()
				: date.toEncodedString();
	}

	private static ObjectTransformer<CanonicalTime> getTimeTransformer()
	{
		return ObjectTransformerFactory.getTransformer(CanonicalTime.class);
	}

	void writeDimensions(final Map<String, Object> map, final ActivityDimensionSource data)
	{
		// Writes one entry for every ActivityDimension, keyed by its canonical name.
		for (final ActivityDimension d : ActivityDimension.values())
		{
			map.put(d.getCanonicalName(), data.getDimension(d));
		}
	}

	void readDimensions(final Map<String, Object> map, final ActivityDataRecord.Builder builder)
	{
		for (final ActivityDimension d : ActivityDimension.values())
		{
			// A missing or unreadable dimension is set to 0.0 instead of being left unset.
			builder.setDimension(d, getValueAsDouble(map.get(d.getCanonicalName())));
		}
	}

	boolean validateType(final Map<String, Object> map)
	{
		// False when the key is absent or holds a different name.
		return map.containsKey(DbStructure.FIELD_OBJECT_TYPE)
				&& getTypeName().equals(map.get(DbStructure.FIELD_OBJECT_TYPE));
	}

	protected String getTypeName()
	{
		return getSupportedType().getSimpleName();
	}

	/**
	 * Pairs a field with the class that owns it, so own fields can be told apart from joined ones.
	 */
	private static class FieldInfo
	{
		private final DbStructure.Field _field;
		private final Class<?> _objectType;

		FieldInfo(Class<?> objectType, DbStructure.Field field)
		{
			_field = field;
			_objectType = objectType;
		}

		DbStructure.Field getField()
		{
			return _field;
		}

		Class<?> getObjectType()
		{
			return _objectType;
		}
	}
}
