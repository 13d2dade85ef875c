/*
 * Holds a fixed snapshot of what the M329 widget shows: the model name, whether data is available,
 * and up to three display time zones. createFromOverview builds the snapshot from an
 * ActivityDataOverview. An unsupported model gets a no-data state. A supported model gets its
 * zones copied from the M329 parameters, has the seconds zone cleared unless the second hand
 * follows zone 3, and may have its main zone replaced by the offset from the last sync. equals and
 * hashCode cover all three fields, so two states built from the same inputs compare equal.
 */
package com.belretec.activity.comm.m372.ui;

import android.support.annotation.Nullable;

import com.belretec.activity.comm.m372.data.M329WatchParameters;
import com.belretec.activity.comm.m372.data.M3xxWatchParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.time.DisplayTimeZone;

import java.util.Arrays;
import java.util.Objects;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@SuppressWarnings("WeakerAccess")
final class M329WidgetState {
	@SuppressWarnings("PointlessArithmeticExpression")
	public static final int MAIN_ZONE = 0;
	public static final int SUB_DIAL_ZONE = 1;
	public static final int SECONDS_ZONE = 2;
	public static final int NUM_TIME_ZONES = 3;

	/**
	 * The array always has NUM_TIME_ZONES slots, and any slot that is not filled stays null, so a
	 * valid index can still yield null.
	 */
	private final DisplayTimeZone[] _timeZones = new DisplayTimeZone[NUM_TIME_ZONES];
	private final boolean _dataAvailable;
	private final CharSequence _modelName;

	/**
	 * Creates an instance without time zone data, e.g. for a current watch that is not a supported model.
	 */
	public M329WidgetState(CharSequence modelName) {
		_dataAvailable = false;
		_modelName = modelName;
	}

	public M329WidgetState(CharSequence modelName, DisplayTimeZone[] zones) {
		_dataAvailable = true;
		_modelName = modelName;
		if (zones != null) {
			// At most three entries are copied, and shorter input leaves the trailing slots null.
			// The caller's array reference is not kept, so later writes to it do not change this
			// state.
			System.arraycopy(zones, 0, _timeZones, 0, Math.min(zones.length, _timeZones.length));
		}
	}

	public boolean isDataAvailable() {
		return _dataAvailable;
	}

	public CharSequence getModelName() {
		return _modelName;
	}

	public DisplayTimeZone getTimeZone(int num) {
		// An out-of-range index such as -1 or 3 returns null instead of throwing.
		return (num >= 0 && num < _timeZones.length) ? _timeZones[num] : null;
	}

	public int getNumTimeZones() {
		// The result is always 3, whatever number of zones the constructor received.
		return _timeZones.length;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (this == o) {
			result = true;
		} else if (o != null && getClass() == o.getClass()) {
			M329WidgetState that = (M329WidgetState) o;

			if (_dataAvailable == that._dataAvailable
					   && (_modelName != null ? _modelName.equals(that._modelName) : that._modelName == null)) {
				// Arrays.equals compares the slots pairwise with DisplayTimeZone.equals, including
				// null slots.
				result = Arrays.equals(_timeZones, that._timeZones);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = (_dataAvailable ? 1 : 0);
		result = 31 * result + (_modelName != null ? _modelName.hashCode() : 0);
		result = 31 * result + Arrays.hashCode(_timeZones);
		return result;
	}

	@Override
	public String toString() {
		return "M329WidgetState{" +
				       "_dataAvailable=" + _dataAvailable +
				       ", _modelName=" + _modelName +
				       ", _timeZones=" + Arrays.toString(_timeZones) +
				       '}';
	}

	@Nullable
	public static M329WidgetState createFromOverview(ActivityDataOverview overview) {
		// The result stays null when there is no overview or current watch, when the parameters
		// are missing or carry a different device id, or when the wrapped parameters are not M329
		// parameters.
		M329WidgetState state = null;
		if (overview != null && overview.getCurrentWatchInfo() != null) {
			WatchID watchID = overview.getCurrentWatchInfo();
			if (!isSupportedModel(watchID.getModelNumber())) {
				// Generate the insufficient data state.
				state = new M329WidgetState(watchID.getModelName());
			} else {
				WatchParameters params = overview.getCurrentWatchParameters();
				// The parameters are used only if they belong to the current watch, which is
				// checked by device id.
				if (params != null && Objects.equals(watchID.getDeviceId(), params.getDeviceId())) {
					M3xxWatchParameters m3xxParams = M3xxWatchParameters.wrapInstance(params);
					if (m3xxParams instanceof M329WatchParameters) {
						M329WatchParameters m329Parameters = (M329WatchParameters) m3xxParams;
						DisplayTimeZone[] zones = new DisplayTimeZone[m329Parameters.getNumTimeZones()];
						for (int i = 0; i < zones.length; i++) {
							zones[i] = m329Parameters.getTimeZone(i);
						}

						// If the second hand is not currently sync'd to time zone 3 don't display a subdial for it.
						if (!M329WatchParameters.SecondHandMode.TIME_ZONE_3.equals(m329Parameters.getSecondHandMode())
								    && zones.length > SECONDS_ZONE) {
							zones[SECONDS_ZONE] = null;
						}

						// If the system is configured to always sync time with time zone 1 then override the parameters
						// to display the time zone from the last sync.
						if (FeatureManager.getInstance().isWatchTimeZoneFollowsPhone()) {
							SynchronizationMetadata lastSync = overview.getLastSync();
							if (lastSync != null && lastSync.getSyncTime() != null) {
								TimeZone syncZone = lastSync.getSyncTime().getTimeZone();
								// The offset is taken at the sync instant, so any daylight saving
								// in force then is included. SimpleTimeZone has no DST rules, so
								// that offset stays fixed; for example, a +1 hour zone on summer
								// time at sync becomes a constant +2 hours (7,200,000 ms).
								int offset = syncZone.getOffset(lastSync.getSyncTime().getTime());
								zones[MAIN_ZONE] = DisplayTimeZone.createInstance(
										new SimpleTimeZone(offset, syncZone.getID()), null, null);
							}
						}

						// Generate the full initialized state.
						state = new M329WidgetState(watchID.getModelName(), zones);
					}
				}
			}
		}
		return state;
	}

	public static boolean isSupportedModel(String modelNumber) {
		// The match is exact and case-sensitive, and a null model number gives false.
		return "M329".equals(modelNumber);
	}
}
