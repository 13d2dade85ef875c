package com.belretec.activity.data.objects;

import android.support.annotation.Nullable;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.WorkoutType;
import com.belretec.activity.data.filters.DeviceIdKey;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Workout extends ActivityDataRecord implements DeviceIdKey, Serializable {

	/**
	 * Every field of this class is transient, so Java serialization writes none of them.
	 */
	private static final transient String LOG_TAG = Workout.class.getSimpleName();

	private final transient String _deviceId;
	private final transient String _workoutName;
	private final transient WorkoutType _workoutType;
	private final transient CanonicalTime _startTime;
	private final transient boolean _isDeleted;
	private final transient List<Split> _splits;
	private final transient int _numberSplits;
	private final transient int _numberRepetitions;
	private final transient boolean _totalRepsOver99;
	private final transient boolean _repeatAtEnd;
	private final transient int _uploaded;
	private final transient CanonicalTime _uploadedTime;

	/**
	 * Mutable selection state, unlike the final fields above. It is not carried over by the copy
	 * builder.
	 */
	private transient boolean showSelect;
	private transient boolean selected;

	public boolean isShowSelect() {
		return showSelect;
	}

	public void setShowSelect(boolean showSelect) {
		this.showSelect = showSelect;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Primary watch device ID
	 * @return
	 */
	@Override
	public String getDeviceId() { return _deviceId; }

	/**
	 * Name given to workout by user
	 * @return
	 */
	@Nullable
	public String getWorkoutName() {
		return _workoutName;
	}

	@Override
	public SummaryPeriod getPeriod() {
		return SummaryPeriod.EVENT;
	}

	/**
	 * Workout type (See definition of WorkoutType)
	 * @return
	 */
	public WorkoutType getWorkoutType() {
		return _workoutType;
	}

	/**
	 * Number of splits
	 * @return
	 */
	public int getNumberSplits() {
		// For CHRONO the count comes from the split list when present; every other type reports
		// the repetition count instead.
		return _workoutType == WorkoutType.CHRONO ? _splits == null ? _numberSplits : _splits.size() : _numberRepetitions;
	}

	/**
	 * Return the ID associated with the workout start time
	 * @return
	 */
	public String getWorkoutId() {
		return getGlobalId();
	}

	/**
	 * Start time of workout.
	 * @return
	 */
	public CanonicalTime getStartTime() {
		return _startTime;
	}

	/**
	 * Total period of workout
	 * @return
	 */
	public long getTotalTime() {
		// Workout time is held as a double dimension and rounded to the nearest whole value, e.g.
		// 90.6 gives 91.
		return Math.round(getDimension(ActivityDimension.WORKOUT_TIME));
	}

	/**
	 * Details for each split.
	 * Only available if workout type is chrono.
	 * @return
	 */
	public List<Split>  getSplits() {
		return _splits;
	}

	public boolean isDeleted() {
		return _isDeleted;
	}

	/**
	 * Number of repetitions during the workout.
	 * Only available if workout type is reps.
	 * @return
	 */
	public int getNumberRepetitions() {
		return _numberRepetitions;
	}

	/**
	 * The total repetitions is more than 99 (in the watch workout firmware, reps are only 2-digits).
	 * Only available if workout type is reps.
	 * @return
	 */
	public boolean isTotalRepsOver99() {
		return _totalRepsOver99;
	}

	/**
	 * If reps were done and at the last rep time was not captured, the special "repeat at end" was used.
	 * This flag indicates whether to use the previous rep time for the last rep as well.
	 * @return
	 */
	public boolean isRepeatAtEnd() {
		return _repeatAtEnd;
	}

	/**
	 * Upload status flag
	 * @return
	 */
	public int getUploaded() {
		return _uploaded;
	}

	/**
	 * Last upload timestamp if known
	 * @return
	 */
	public CanonicalTime getUploadedTime() {
		return _uploadedTime;
	}

	@Override
	public CanonicalDate getPrincipleDate() {
		// Null when no start time is set.
		return _startTime != null ? _startTime.getDate() : null;
	}

	@Nullable
	@Override
	public CanonicalTime getEarliestTime() {
		return getStartTime();
	}

	@Nullable
	@Override
	public CanonicalTime getLatestTime() {
		// The end is the start time offset by the rounded total time, and null when no start time
		// is set.
		return getStartTime() != null ? getStartTime().addOffset(getTotalTime()) : null;
	}


	protected Workout(final Builder builder) {
		super(builder.getGlobalId(), builder.getValues());
		_deviceId = builder._deviceId;
		_workoutName = builder._workoutName;
		_workoutType = builder._workoutType;
		_startTime = builder._startTime;
		_isDeleted = builder._isDeleted;
		// Copies the builder's list, so splits added to the same builder after build() do not
		// show up in this workout.
		_splits = Collections.unmodifiableList(new ArrayList<>(builder._splits));
		_numberSplits = builder._numberSplits;
		_numberRepetitions = builder._numberRepetitions;
		_totalRepsOver99 = builder._totalRepsOver99;
		_repeatAtEnd = builder._repeatAtEnd;
		_uploaded = builder._uploaded;
		_uploadedTime = builder._uploadedTime;
	}

	@Override
	public String toString() {
		return "Workout{" +
				"_deviceId='" + _deviceId + '\'' +
				", _workoutName='" + _workoutName + '\'' +
				", _workoutType=" + _workoutType +
				", _isDeleted=" + _isDeleted +
				", _startTime=" + _startTime +
				", _splits=" + _splits +
				", _numberSplits=" + _numberSplits +
				", _numberRepetitions=" + _numberRepetitions +
				", _repeatAtEnd=" + _repeatAtEnd +
				", _uploaded=" + _uploaded +
				", _uploadedTime=" + _uploadedTime +
				", _totalRepsOver99=" + _totalRepsOver99 +
				", base: " + super.toString() +
				'}';
	}

	public static class Builder extends ActivityDataRecord.Builder<Workout> implements Serializable {
		private String _deviceId;
		private String _workoutName;
		private WorkoutType _workoutType;
		private boolean _isDeleted;
		private CanonicalTime _startTime;
		private final List<Split> _splits = new ArrayList<>();
		private int _numberSplits;
		private int _numberRepetitions;
		private boolean _repeatAtEnd;
		private int _uploaded;
		private CanonicalTime _uploadedTime;
		private boolean _totalRepsOver99;

		public Builder() {
			super(new double[4]);
		}

		/**
		 * Copies every workout field except the selection flags, so a rebuilt workout starts
		 * unselected and hidden from selection.
		 */
		public Builder(final Workout sourceWorkout) {
			this();
			_deviceId = sourceWorkout._deviceId;
			_workoutName = sourceWorkout._workoutName;
			_workoutType = sourceWorkout._workoutType;
			_isDeleted = sourceWorkout._isDeleted;
			_startTime = sourceWorkout._startTime;
			_numberRepetitions = sourceWorkout._numberRepetitions;
			_repeatAtEnd = sourceWorkout._repeatAtEnd;
			_totalRepsOver99 = sourceWorkout._totalRepsOver99;
			_numberSplits = sourceWorkout._numberSplits;
			// Copied splits keep their numbering, so the next addSplit must continue from the
			// copied count plus one.
			_splits.addAll(sourceWorkout._splits);
			_uploaded = sourceWorkout._uploaded;
			_uploadedTime = sourceWorkout._uploadedTime;
			setValues(sourceWorkout.getDimensions());
		}

		public Builder setDeviceId(final String deviceId) {
			this._deviceId = deviceId;
			return this;
		}

		public Builder setWorkoutName(final String workoutName) {
			this._workoutName = workoutName;
			return this;
		}

		public Builder setWorkoutType(final WorkoutType workoutType) {
			this._workoutType = workoutType;
			return this;
		}

		public Builder setDeleted(final boolean isDeleted) {
			this._isDeleted = isDeleted;
			return this;
		}

		public Builder setStartTime(final CanonicalTime startTime) {
			this._startTime = startTime;
			return this;
		}

		public Builder setTotalTime(final long totalTime) {
			setDimension(ActivityDimension.WORKOUT_TIME, totalTime);
			return this;
		}

		public Builder setNumberSplits(final int numberSplits) {
			this._numberSplits = numberSplits;
			return this;
		}

		public Builder setNumberRepetitions(final int numberRepetitions) {
			this._numberRepetitions = numberRepetitions;
			return this;
		}

		public Builder setTotalRepsOver99(final boolean totalRepsOver99) {
			this._totalRepsOver99 = totalRepsOver99;
			return this;
		}

		public Builder setRepeatAtEnd(final boolean repeatAtEnd) {
			this._repeatAtEnd = repeatAtEnd;
			return this;
		}

		public Builder setUploaded(final int uploaded) {
			this._uploaded = uploaded;
			return this;
		}

		public Builder setUploadedTime(final CanonicalTime uploadedTime) {
			this._uploadedTime = uploadedTime;
			return this;
		}

		/**
		 * Split numbers start at 1 and must be consecutive: after two splits the next must be
		 * number 3. Anything else throws IllegalArgumentException and leaves the list unchanged.
		 */
		public Builder addSplit(final Split split) {
			if (split == null) throw new IllegalArgumentException("Split cannot be null");
			// Splits are expected to be added in split number order
			if (split.getSplitNumber() != _splits.size() + 1) throw new IllegalArgumentException("Splits must be added in order, with split numbers starting with 1");
			_splits.add(split);
			return this;
		}

		public String getGlobalId() {
			// Start time is required because it forms the workout id. The constructor calls this,
			// so build() throws IllegalStateException without a start time.
			if (_startTime == null) throw new IllegalStateException("Workout start time must be set");
			return _startTime.getApparentIdentityString();
		}

		@Override
		public Workout build() {
			return new Workout(this);
		}

	}
}
