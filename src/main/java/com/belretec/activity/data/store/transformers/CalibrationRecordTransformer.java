/*
 * Maps a CalibrationRecord to and from a flat store map. createMap overrides the two-argument form
 * so the display flag reaches time formatting, and it writes the three step arrays as comma-joined
 * strings; buildFromMap reverses each field through the base coercion helpers.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.CalibrationRecord;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.utility.lang.StringUtilities;

import java.util.Map;

class CalibrationRecordTransformer extends BaseObjectTransformer<CalibrationRecord>
{
	/**
	 * Passed to the base constructor; together with the global id, these are the names getFields
	 * and findField can answer for.
	 */
	private static final DbStructure.Field[] FIELDS =
	{
			DbStructure.Field.TIME,
			DbStructure.Field.WATCH_DEVICE_ID,
			DbStructure.Field.SERIAL_NUMBER,
			DbStructure.Field.MOVE_STEPS,
			DbStructure.Field.MOVE_STEPS_TOTAL,
			DbStructure.Field.MOVE_NET_STEPS,
			DbStructure.Field.CALIBRATION_COUNT
	};

	protected CalibrationRecordTransformer()
	{
		super(CalibrationRecord.class, FIELDS);
	}

	@Override
	public String getKey(final CalibrationRecord calibrationRecord)
	{
		// Records are keyed by global id alone.
		return calibrationRecord.getGlobalId();
	}

	@Override
	public Map<String, Object> createMap(final CalibrationRecord data, final boolean formatForDisplay)
	{
		Map<String, Object> map = super.createBaseMap(data, formatForDisplay);
		// The display flag switches the time between engineering and encoded text.
		map.put(DbStructure.Field.TIME.dbName(), putAsAbsoluteTime(data.getCalibrationTime(), formatForDisplay));
		map.put(DbStructure.Field.WATCH_DEVICE_ID.dbName(), data.getDeviceId());
		map.put(DbStructure.Field.SERIAL_NUMBER.dbName(), data.getSerialNumber());
		// Each array is flattened into one comma-separated string, which buildFromMap splits on
		// the same separator.
		map.put(DbStructure.Field.MOVE_STEPS.dbName(), StringUtilities.join(",", data.getStepsMoved()));
		map.put(DbStructure.Field.MOVE_STEPS_TOTAL.dbName(), StringUtilities.join(",", data.getTotalTimesMoved()));
		map.put(DbStructure.Field.MOVE_NET_STEPS.dbName(), StringUtilities.join(",", data.getNetStepsMoved()));
		map.put(DbStructure.Field.CALIBRATION_COUNT.dbName(), data.getCalibrationsSinceLastReset());
		return map;
	}

	@Override
	public CalibrationRecord buildFromMap(final Map<String, Object> map)
	{
		// Absent keys fall back through the helpers: a missing calibration count becomes 0, and
		// missing device id or serial number stay null.
		return new CalibrationRecord.Builder()
				.setCalibrationTime(getValueFromAbsoluteTime(map.get(DbStructure.Field.TIME.dbName())))
				.setDeviceID(getValueAsString(map.get(DbStructure.Field.WATCH_DEVICE_ID.dbName())))
				.setSerialNumber(getValueAsString(map.get(DbStructure.Field.SERIAL_NUMBER.dbName())))
				.setStepsMoved(StringUtilities.quietlySplitInt(getValueAsString(map.get(DbStructure.Field.MOVE_STEPS.dbName())), ",", 0))
				.setTotalTimesMoved(StringUtilities.quietlySplitInt(getValueAsString(map.get(DbStructure.Field.MOVE_STEPS_TOTAL.dbName())), ",", 0))
				.setNetStepsMoved(StringUtilities.quietlySplitInt(getValueAsString(map.get(DbStructure.Field.MOVE_NET_STEPS.dbName())), ",", 0))
				.setCalibrationsSinceLastReset(getValueAsInt(map.get(DbStructure.Field.CALIBRATION_COUNT.dbName())))
				.build();
	}
}
