/*
 * Stores a CheckpointDailyActivity as a map holding its date, times, device and synchronization
 * ids, checkpoint reason and every activity dimension, and rebuilds it from such a map. It
 * overrides the one-argument createMap, so the base display flag never reaches it and times are
 * always written in encoded form. buildAllFromMap treats its input as a container in which each
 * map-valued entry is one stored checkpoint.
 */
package com.belretec.activity.data.store.transformers;

import com.belretec.activity.data.objects.CheckpointDailyActivity;
import com.belretec.activity.data.store.DbStructure;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.utility.lang.EnumUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckpointDailyActivityTransformer extends BaseObjectTransformer<CheckpointDailyActivity>
{
	/**
	 * Own fields only; the global id is added by the base constructor.
	 */
	private static final DbStructure.Field[] FIELDS =
	{
			DbStructure.Field.DIM_STEPS,
			DbStructure.Field.DIM_DISTANCE,
			DbStructure.Field.DIM_ENERGY,
			DbStructure.Field.DIM_SLEEP_TIME,
			DbStructure.Field.DIM_SLEEPING_TIME,
			DbStructure.Field.DIM_SLEEP_EFFICIENCY,
			DbStructure.Field.DIM_WORKOUT_TIME,
			DbStructure.Field.ACTIVITY_DATE,
			DbStructure.Field.START_TIME,
			DbStructure.Field.WATCH_DEVICE_ID,
			DbStructure.Field.SYNCHRONIZATION_ID,
			DbStructure.Field.CHECKPOINT_TIME,
			DbStructure.Field.CHECKPOINT_REASON,
	};

	CheckpointDailyActivityTransformer()
	{
		super(CheckpointDailyActivity.class, FIELDS);
	}

	@Override
	public String getKey(final CheckpointDailyActivity data)
	{
		// Joins the encoded date and device id with a slash, so checkpoints from the same device
		// on the same day share a key.
		return data.getActivityDate().toEncodedString() + "/" + data.getDeviceId();
	}

	@Override
	public Map<String, Object> createMap(final CheckpointDailyActivity data)
	{
		// The base map supplies the type tag and, for ActivityDataObject instances, the global id.
		Map<String, Object> map = super.createMap(data);
		map.put(DbStructure.Field.ACTIVITY_DATE.dbName(), data.getActivityDate().toEncodedString());
		map.put(DbStructure.Field.START_TIME.dbName(), putAsAbsoluteTime(data.getStartTime()));
		map.put(DbStructure.Field.WATCH_DEVICE_ID.dbName(), data.getDeviceId());
		map.put(DbStructure.Field.SYNCHRONIZATION_ID.dbName(), data.getSynchronizationId());
		map.put(DbStructure.Field.CHECKPOINT_TIME.dbName(), putAsAbsoluteTime(data.getCheckpointTime()));
		// The reason is stored by enum name and read back with EnumUtilities.fromName for the
		// Reason class.
		map.put(DbStructure.Field.CHECKPOINT_REASON.dbName(), EnumUtilities.toName(data.getReason()));
		writeDimensions(map, data);
		return map;
	}

	@Override
	public CheckpointDailyActivity buildFromMap(final Map<String, Object> map)
	{
		CheckpointDailyActivity.Builder builder = new CheckpointDailyActivity.Builder();
		// The date, device id and synchronization id are cast to String, so a stored non-string
		// value throws ClassCastException here, unlike the fields read through the helpers.
		builder.setActivityDate(CanonicalDate.fromEncodedString((String) map.get(DbStructure.FIELD_ACTIVITY_DATE)))
				.setStartTime(getValueFromAbsoluteTime(map.get(DbStructure.Field.START_TIME.dbName())))
				.setWatchDeviceID((String) map.get(DbStructure.FIELD_WATCH_DEVICE_ID))
				.setSynchronizationId((String) map.get(DbStructure.FIELD_SYNCHRONIZATION_ID))
				.setCheckpointTime(getValueFromAbsoluteTime(map.get(DbStructure.Field.CHECKPOINT_TIME.dbName())))
				.setReason(EnumUtilities.fromName(map.get(DbStructure.Field.CHECKPOINT_REASON.dbName()), CheckpointDailyActivity.Reason.class));
		// Dimensions missing from the map are set to 0.0.
		readDimensions(map, builder);
		return builder.build();
	}

	@Override
	public List<CheckpointDailyActivity> buildAllFromMap(final Map<String, Object> map)
	{
		List<CheckpointDailyActivity> results = new ArrayList<>();
		// Non-map values in the container are skipped, and the result order follows the map's
		// iteration order.
		for (Object entry : map.values())
		{
			if (entry instanceof Map)
			{
				results.add(buildFromMap(getValueAsMap(entry)));
			}
		}
		return results;
	}
}
