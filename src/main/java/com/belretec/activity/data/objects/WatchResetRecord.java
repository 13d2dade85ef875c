/*
 * Holds an immutable snapshot of a watch's reset data as read from a file: battery voltage, alert
 * text, error and manual reset counts, and three per-type reset count arrays for last, new and
 * total resets. The arrays are indexed by ResetType ordinal and sized to
 * ResetType.values().length. The Builder fills fields one at a time or copies a prior record. Its
 * build() passes the Builder to the private constructor, which uses the file read time's absolute
 * time string as the id.
 */
package com.belretec.activity.data.objects;

import com.belretec.activity.control.ResetType;
import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.time.CanonicalTime;

import java.util.Arrays;

/**
 * Stores information on the battery, error and user resets.
 */
public class WatchResetRecord extends ActivityDataObject implements DeviceIdKey {

	private final CanonicalTime _fileReadTime;
	private final String _serialNumber;
	private final String _deviceId;
	private final double _batteryVoltage;
	private final String _alert;
	/**
	 * Each array holds one count per ResetType, stored at index type.ordinal().
	 */
	private final int[] _totalResets;
	private final int[] _newResets;
	private final int[] _lastResets;
	private final int _errorCount;
	private final int _subsequentManualResets;
	private final int _totalManualResets;

	/**
	 * Return the timestamp when the file was read
	 *
	 * @return
	 */
	public CanonicalTime getFileReadTime() { return _fileReadTime; }

	@Override
	public String getDeviceId() {
		return _deviceId;
	}

	public String getSerialNumber() { return _serialNumber; }

	/**
	 * Return the battery voltage of the watch.
	 *
	 * @return
	 */
	public double getBatteryVoltage() {
		return _batteryVoltage;
	}

	/**
	 * Returns any alerts currently set for the watch.
	 *
	 * @return
	 */
	public String getAlert() {
		return _alert;
	}

	/**
	 * returns resets to watch at last upload.
	 *
	 * @return
	 */
	public int[] getLastResets() {
		// Returns the stored array itself, with one entry per ResetType.
		return _lastResets;
	}

	/**
	 * Returns number of error resets.
	 *
	 * @return
	 */
	public int getErrorCount() {
		return _errorCount;
	}
	public int getLastResets(ResetType type) {
		// A null type yields 0 instead of an index lookup; for a type with ordinal 2 this reads
		// the third entry.
		return type == null ? 0 : _lastResets[type.ordinal()];
	}

	/**
	 * Returns count of reset events since last sync;
	 *
	 * @return
	 */
	public int[] getNewResets() {
		return _newResets;
	}
	public int getNewResets(ResetType type) {
		// A null type yields 0, as in the other per-type getters.
		return type == null ? 0 : _newResets[type.ordinal()];
	}

	/**
	 * Returns total reset events.
	 *
	 * @return
	 */
	public int[] getTotalResets() {
		return _totalResets;
	}
	public int getTotalResets(ResetType type) {
		// Same null handling and ordinal indexing as the other per-type getters.
		return type == null ? 0 : _totalResets[type.ordinal()];
	}

	public int getSubsequentManualResets() {
		return _subsequentManualResets;
	}

	public int getTotalManualResets() {
		return _totalManualResets;
	}

	private WatchResetRecord(final Builder builder) {
		// The file read time must be set before build(), because it is dereferenced here to form
		// the id; a null value throws NullPointerException.
		super(builder._fileReadTime.getAbsoluteTimeString());
		this._fileReadTime = builder._fileReadTime;
		this._serialNumber = builder._serialNumber;
		this._deviceId = builder._deviceID;
		this._batteryVoltage = builder._batteryVoltage;
		this._alert = builder._alert;
		// copyOf pads with zeros or truncates to the ResetType count, so each of the record's
		// arrays has exactly one slot per type.
		this._totalResets = Arrays.copyOf(builder._totalResets, ResetType.values().length);
		this._newResets = Arrays.copyOf(builder._newResets, ResetType.values().length);
		this._lastResets = Arrays.copyOf(builder._lastResets, ResetType.values().length);
		this._errorCount = builder._errorCount;
		this._subsequentManualResets = builder._subsequentManualResets;
		this._totalManualResets = builder._totalManualResets;
	}

	@Override
	public String toString() {
		return "WatchResetRecord{" +
				"_fileReadTime=" + _fileReadTime +
				", _deviceId='" + _deviceId + '\'' +
				", _serialNumber='" + _serialNumber + '\'' +
				", _batteryVoltage=" + _batteryVoltage +
				", _lastResets=" + Arrays.toString(_lastResets) +
				", _newResets=" + Arrays.toString(_newResets) +
				", _totalResets=" + Arrays.toString(_totalResets) +
				", _alert='" + _alert + '\'' +
				", _errorCount=" + _errorCount +
				", _subsequentManualResets=" + _subsequentManualResets +
				", _totalManualResets=" + _totalManualResets +
				'}';
	}

	public static class Builder {
		private CanonicalTime _fileReadTime;
		private String _deviceID;
		private String _serialNumber;
		private double _batteryVoltage;
		private String _alert;
		/**
		 * Allocated once at the ResetType count; the setters write into these arrays and never
		 * replace them.
		 */
		private final int[] _lastResets = new int[ResetType.values().length];
		private final int[] _newResets = new int[ResetType.values().length];
		private final int[] _totalResets = new int[ResetType.values().length];
		private int _errorCount;
		private int _subsequentManualResets;
		private int _totalManualResets;

		public Builder() {}

		public Builder(WatchResetRecord that) {
			this._fileReadTime = that._fileReadTime;
			this._deviceID = that._deviceId;
			this._serialNumber = that._serialNumber;
			this._batteryVoltage = that._batteryVoltage;
			this._alert = that._alert;
			// Goes through the array setters, so the builder's arrays get copies of the values and
			// are not shared with the source record.
			setLastResets(that.getLastResets());
			setTotalResets(that.getTotalResets());
			setNewResets(that.getNewResets());
			this._errorCount = that._errorCount;
			this._subsequentManualResets = that._subsequentManualResets;
			this._totalManualResets = that._totalManualResets;
		}

		public Builder setFileReadTime(final CanonicalTime fileReadTime) {
			this._fileReadTime = fileReadTime;
			return this;
		}

		public Builder setDeviceID(final String deviceID) {
			this._deviceID = deviceID;
			return this;
		}

		public Builder setSerialNumber(final String serialNumber) {
			this._serialNumber = serialNumber;
			return this;
		}

		public Builder setBatteryVoltage(final double batteryVoltage) {
			this._batteryVoltage = batteryVoltage;
			return this;
		}

		public Builder setAlert(final String alert) {
			this._alert = alert;
			return this;
		}

		public Builder setLastResets(ResetType type, final int count) {
			// A null type is ignored; e.g. setLastResets(type, 5) for a type with ordinal 1 stores
			// 5 at index 1.
			if (type != null) this._lastResets[type.ordinal()] = count;
			return this;
		}
		public Builder setLastResets(final int[] resets) {
			// Copies exactly one entry per ResetType from the start of resets: extra entries are
			// ignored, a shorter array throws IndexOutOfBoundsException and null throws
			// NullPointerException.
			System.arraycopy(resets, 0, _lastResets, 0, _lastResets.length);
			return this;
		}
		public Builder setNewResets(ResetType type, final int resets) {
			// Ignores a null type, as the last-resets setter does.
			if (type != null) this._newResets[type.ordinal()] = resets;
			return this;
		}
		public Builder setNewResets(final int[] resets) {
			// Follows the same copy rules as setLastResets(int[]).
			System.arraycopy(resets, 0, _newResets, 0, _newResets.length);
			return this;
		}
		public Builder setTotalResets(ResetType type, final int resets) {
			if (type != null) this._totalResets[type.ordinal()] = resets;
			return this;
		}
		public Builder setTotalResets(final int[] resets) {
			System.arraycopy(resets, 0, _totalResets, 0, _totalResets.length);
			return this;
		}

		public Builder setErrorCount(final int count) {
			this._errorCount = count;
			return this;
		}

		public Builder setSubsequentManualResets(final int subsequentManualResets) {
			this._subsequentManualResets = subsequentManualResets;
			return this;
		}

		public Builder setTotalManualResets(final int totalManualResets) {
			this._totalManualResets = totalManualResets;
			return this;
		}

		public WatchResetRecord build() {
			// The constructor reads every builder field, but only the file read time is required.
			return new WatchResetRecord(this);
		}
	}
}
