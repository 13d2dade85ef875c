/*
 * Keeps a watch's configurable settings as a string-keyed property map plus three typed fields:
 * model number, time last modified and time last synced. A Builder gathers these, starting empty,
 * from an existing instance, or from a raw map whose reserved keys it parses. Its build() writes
 * the typed fields back into the map as strings and hands the map and the watch name to the
 * superclass. The watch name becomes the global id, which getDeviceId returns, and isNeedsSyncing
 * compares the two times.
 */
package com.belretec.activity.data.objects;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.utility.lang.EnumUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds configurable parameters on the current watch
 */
public class WatchParameters extends MappedActivityDataObject implements DeviceIdKey {

	/**
	 * Reserved map keys: the Builder parses them into typed fields and build() writes them back,
	 * so the map and the getters agree.
	 */
	public static final String PARAMETER_MODEL_NUMBER = "model_number";
	public static final String PARAMETER_TIME_MODIFIED = "time_modified";
	public static final String PARAMETER_TIME_SYNCED = "time_synced";

	private final String _modelNumber;
	private final CanonicalTime _timeLastModified;
	private final CanonicalTime _timeLastSynced;

	@Override
	public String getDeviceId() {
		// The global id is the watch name the Builder held when build() ran.
		return getGlobalId();
	}

	/**
	 * Returns identifier for watch model (ex. W131)
	 *
	 * @return
	 */
	public String getModelNumber() {
		return _modelNumber;
	}

	public CanonicalTime getTimeLastModified() {
		return _timeLastModified;
	}

	public CanonicalTime getTimeLastSynced() {
		return _timeLastSynced;
	}

	public boolean isNeedsSyncing() {
		// Needs syncing if it was never synced, or if it was modified strictly after the last
		// sync; e.g. modified 10:05 and synced 10:00 gives true, while a null modified time with a
		// sync time set gives false.
		return _timeLastSynced == null || (_timeLastModified != null && _timeLastModified.compareTo(_timeLastSynced) > 0);
	}

	@Override
	protected Map<String, Object> getPropertyMap() {
		return super.getPropertyMap();
	}

	public Map<String, Object> getReadOnlyMap() {
		// Callers get the result of copyMap, not the backing property map itself.
		return copyMap(getPropertyMap());
	}

	protected <T extends Enum> T getEnumParameter(final String name, final Class<T> clazz) {
		// Reads the stored property by name and converts it to a constant of clazz through
		// EnumUtilities.fromName.
		return EnumUtilities.fromName(getProperty(name), clazz);
	}

	protected static int constrainIndex(final int index, final int size) {
		// Clamps index into 0..size-1: with size 5, -2 gives 0 and 7 gives 4; with size 0, any
		// non-negative index gives -1.
		return (index < 0) ? 0 : (index >= size) ? size - 1 : index;
	}

	@Override
	public String toString() {
		return "WatchParameters{" + " watchName=" + getDeviceId() + " modelNumber=" + getModelNumber() + ", _propertyMap=" + dumpProperties(getPropertyMap()) + "}";
	}

	protected WatchParameters(final Builder builder) {
		// builder.getPropertyMap() throws IllegalArgumentException when no model number is set,
		// either as a field or as a map key.
		super(builder.getGlobalId(), builder.getPropertyMap());
		_modelNumber = builder._modelNumber;
		_timeLastModified = builder._timeLastModified;
		_timeLastSynced = builder._timeLastSynced;
	}

	protected WatchParameters(final WatchParameters that) {
		super(that);
		this._modelNumber = that._modelNumber;
		this._timeLastModified = that._timeLastModified;
		this._timeLastSynced = that._timeLastSynced;
	}

	public static class Builder {

		private String _watchName;
		private String _modelNumber;
		private final Map<String, Object> _propertyMap;
		private CanonicalTime _timeLastModified;
		private CanonicalTime _timeLastSynced;

		public Builder() {
			this._propertyMap = new HashMap<>();
		}

		public Builder(final @Nullable WatchParameters that) {
			if (that != null) {
				// Copies the source map, so edits through this builder leave the source instance's
				// properties unchanged; a null source gives an empty builder.
				this._propertyMap = new HashMap<>(that.getPropertyMap());
				this._watchName = that.getDeviceId();
				this._modelNumber = that.getModelNumber();
				this._timeLastModified = that.getTimeLastModified();
				this._timeLastSynced = that.getTimeLastSynced();
			}
			else this._propertyMap = new HashMap<>();
		}

		public Builder(final String watchName, final Map<String, Object> propertyMap) {
			this._watchName = watchName;
			// The given map is kept, not copied, so later setProperty and build calls write into
			// the caller's map.
			this._propertyMap = propertyMap;
			// Each reserved key is parsed only if its value is a String; any other value leaves
			// the typed field unset.
			if (propertyMap.containsKey(PARAMETER_MODEL_NUMBER) && propertyMap.get(PARAMETER_MODEL_NUMBER) instanceof String) this._modelNumber = (String) propertyMap.get(PARAMETER_MODEL_NUMBER);
			if (propertyMap.containsKey(PARAMETER_TIME_MODIFIED) && propertyMap.get(PARAMETER_TIME_MODIFIED) instanceof String) this._timeLastModified = CanonicalTime.fromEncodedString((String) propertyMap.get(PARAMETER_TIME_MODIFIED));
			if (propertyMap.containsKey(PARAMETER_TIME_SYNCED) && propertyMap.get(PARAMETER_TIME_SYNCED) instanceof String) this._timeLastSynced = CanonicalTime.fromEncodedString((String) propertyMap.get(PARAMETER_TIME_SYNCED));
		}

		/**
		 * Required setup. Sets identifier for watch model (ex. W131)
		 *
		 * @return
		 */
		public Builder setModelNumber(final String modelNumber) {
			this._modelNumber = modelNumber;
			return this;
		}

		public Builder setWatchName(final String watchName) {
			this._watchName = watchName;
			return this;
		}

		public Builder setTimeLastModified(final CanonicalTime timeLastModified) {
			this._timeLastModified = timeLastModified;
			return this;
		}

		public Builder setTimeLastSynced(final CanonicalTime timeLastSynced) {
			this._timeLastSynced = timeLastSynced;
			return this;
		}

		protected Builder setProperty(final @NonNull String name, final String value) {
			// Reserved names are routed to the typed fields instead of the map; build() puts them
			// back as strings.
			if (PARAMETER_MODEL_NUMBER.equals(name)) {
				setModelNumber(value);
			}
			else if (PARAMETER_TIME_MODIFIED.equals(name)) {
				setTimeLastModified(CanonicalTime.fromEncodedString(value));
			}
			else if (PARAMETER_TIME_SYNCED.equals(name)) {
				setTimeLastSynced(CanonicalTime.fromEncodedString(value));
			}
			else {
				_propertyMap.put(name, value);
			}
			return this;
		}

		protected void removeProperty(final @NonNull String name) {
			_propertyMap.remove(name);
		}

		protected Builder setProperty(final @NonNull String name, final long value) {
			// Long and boolean values are stored as their string forms and skip the reserved-name
			// routing, so build() overwrites any reserved key written this way.
			_propertyMap.put(name, Long.toString(value));
			return this;
		}

		protected Builder setProperty(final @NonNull String name, final boolean value) {
			_propertyMap.put(name, value ? "true" : "false");
			return this;
		}

		public String getGlobalId() {
			return this._watchName;
		}

		public WatchParameters build() {
			// Unset times are written as null values, so after build the three reserved keys are
			// always present in the map.
			getPropertyMap().put(PARAMETER_MODEL_NUMBER, _modelNumber);
			getPropertyMap().put(PARAMETER_TIME_MODIFIED, _timeLastModified != null ? _timeLastModified.toEncodedString() : null);
			getPropertyMap().put(PARAMETER_TIME_SYNCED, _timeLastSynced != null ? _timeLastSynced.toEncodedString() : null);
			return new WatchParameters(this);
		}

		protected Map<String, Object> getPropertyMap() {
			// The model number is required; it may come from setModelNumber or from a model_number
			// entry already in the map.
			if (_modelNumber == null && !_propertyMap.containsKey(PARAMETER_MODEL_NUMBER)) throw new IllegalArgumentException("Model number is null");
			if (_modelNumber != null) _propertyMap.put(PARAMETER_MODEL_NUMBER, _modelNumber);
			return _propertyMap;
		}
	}
}
