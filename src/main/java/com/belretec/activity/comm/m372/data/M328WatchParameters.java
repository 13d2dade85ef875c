/*
 * Holds the settings of an M328 watch as named properties, with typed getters on the parameters
 * object and matching setters on its nested Builder. Enum values are stored as their names and
 * parsed back with valueOf; times are stored as WatchTime encoded strings. An unknown stored enum
 * name is logged and read back as null. Defaults come from createDefaultInstance and copies from
 * getCopyBuilder. writeParametersToSettingsFile turns the stored values into the numeric codes of
 * an M328SettingsFile, after the base class has written its own fields. The number of auto-sync
 * slots is read once from FeatureManager, capped at one and cached statically for both the
 * parameters and the builder.
 */
package com.belretec.activity.comm.m372.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M328SettingsFile;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DescriptionProvider;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.parameters.AlarmMode;
import com.belretec.activity.data.parameters.AlarmParamsSource;
import com.belretec.activity.data.parameters.AlarmsParamsBuilder;
import com.belretec.activity.data.parameters.AutoSyncMode;
import com.belretec.activity.data.parameters.AutoSyncParamsBuilder;
import com.belretec.activity.data.parameters.AutoSyncParamsSource;
import com.belretec.activity.data.parameters.BackgroundSyncMode;
import com.belretec.activity.data.parameters.GoalModeSource;
import com.belretec.activity.time.WatchTime;

import timber.log.Timber;

public class M328WatchParameters extends M3xxWatchParameters implements
		AlarmParamsSource, AutoSyncParamsSource, GoalModeSource {
	/**
	 * Property keys shared by the getters below and the Builder setters; a key changed on one side
	 * only makes the matching getter stop finding its value.
	 */
	private static final String PARAMETER_SECOND_HAND_MODE = "second_hand_mode";
	private static final String PARAMETER_SUBDIAL_MODE = "subdial_mode";
	private static final String PARAMETER_ALARM_MODE = "alarm_enabled";
	private static final String PARAMETER_ALARM_TIME = "alarm_time";
	private static final int NUM_ALARMS = 1;
	private static final String PARAMETER_ACTIVITY_SENSOR_ENABLE = "activty_enable";
	private static final String PARAMETER_BACKGROUND_SYNC_MODE = "background_sync_mode";
	private static final String PARAMETER_AUTO_SYNC_MODE = "auto_sync_mode";
	/**
	 * Per-slot key prefixes: the constrained slot index is appended, so slot 0 uses
	 * "auto_sync_time_0" and "auto_sync_time_enabled_0".
	 */
	private static final String PARAMETER_AUTO_SYNC_TIME = "auto_sync_time_";
	private static final String PARAMETER_AUTO_SYNC_TIME_ENABLED = "auto_sync_time_enabled_";

	private static final SubDialMode DEFAULT_SUB_DIAL_MODE = SubDialMode.STEPS_GOAL_ATTAINMENT;
	private static final SecondHandMode DEFAULT_SECOND_HAND_MODE = SecondHandMode.SECONDS;
	/**
	 * Null until the first getActiveNumAutoSyncTimes call. Being static, the cached count is
	 * shared by every instance and builder.
	 */
	private static Integer s_numSutoSyncTimes = null;

	/**
	 * Sets no alarm, so getAlarmTime(0) and getAlarmMode(0) return null on a default instance and
	 * the alarm is skipped when writing the settings file.
	 */
	public static M328WatchParameters createDefaultInstance(String watchName) {
		M328WatchParameters.Builder builder = new M328WatchParameters.Builder();
		builder
				 .setSecondHandMode( DEFAULT_SECOND_HAND_MODE)
				 .setSubdialMode( DEFAULT_SUB_DIAL_MODE)
				 .setActivitySensorEnable( true)
				 .setBackgroundSyncMode( BackgroundSyncMode.APP_OPEN_ONLY)
				 .setAutoSyncMode( AutoSyncMode.OFF)
				 .setAcelSensitivity( AcelSensitivity.MEDIUM)
				 .setDistanceAdjustment( 0)
				 .setSleepTrackingPeriod( DEFAULT_SLEEP_TRACKING_PERIOD)
		         .setModelNumber( "M328")
		         .setWatchName( watchName);

		// Slot i starts at hour 9 + 3*i, so slot 0 is 09:00. The count is capped at one, so at
		// most that slot is set, and none is set when the feature count is zero or negative.
		for (int i = 0; i < getActiveNumAutoSyncTimes(); i++) {
			builder.setAutoSyncTime( i, WatchTime.createInstance( 9 + i * 3, 0, 0));
		}
		return builder.build();
	}

	public static M328WatchParameters wrapInstance(WatchParameters wp) {
		// Returns null for null input and reuses an object that is already an M328 instance. Any
		// other object goes through the base wrapper and the result is cast.
		return (wp == null) ? null : (wp instanceof M328WatchParameters) ? (M328WatchParameters) wp : (M328WatchParameters) M3xxWatchParameters.wrapInstance(wp);
	}

	public static int getActiveNumAutoSyncTimes() {
		if (s_numSutoSyncTimes == null) {
			// Caps the feature count at one: a count of 3 gives 1, and 0 gives 0. It is computed
			// only once, so later changes in FeatureManager are not seen.
			s_numSutoSyncTimes = Math.min(FeatureManager.getInstance().getNumAutoSyncTimes(), 1);
		}
		return s_numSutoSyncTimes;
	}

	public M328WatchParameters(WatchParameters wp) {
		super( wp);
	}
	protected M328WatchParameters(M328WatchParameters.Builder builder) {
		super( builder);
	}

	@Nullable
	public SubDialMode getSubdialMode() {
		Object value = getProperty( PARAMETER_SUBDIAL_MODE);
		SubDialMode mode = null;
		// instanceof is already false for null. A value that is not a String, like an unparseable
		// name, yields null.
		if (value != null && value instanceof String) {
			try {
				mode = SubDialMode.valueOf( (String) value);
			} catch (IllegalArgumentException e) {
				Timber.e( "bad sub-dialMode value: " + value);
			}
		}
		return mode;
	}

	@Nullable
	public SecondHandMode getSecondHandMode() {
		Object value = getProperty( PARAMETER_SECOND_HAND_MODE);
		SecondHandMode mode = null;
		if (value != null && value instanceof String) {
			try {
				mode = SecondHandMode.valueOf( (String) value);
			} catch (IllegalArgumentException e) {
				Timber.e( "bad second hand mode value: " + value);
			}
		}
		return mode;
	}

	@Override
	@Nullable
	public WatchTime getAlarmTime(int num) {
		WatchTime time = null;
		if (num == 0) {
			Object value = getProperty( PARAMETER_ALARM_TIME);
			if (value != null && value instanceof String) {
				try {
					time = WatchTime.fromEncodedString( (String) value);
				} catch (IllegalArgumentException e) {
					Timber.e( "bad alarm time value: " + value);
				}
			}
		}
		return time;
	}

	@Override
	@Nullable
	public AlarmMode getAlarmMode(int num) {
		AlarmMode mode = null;
		if (num == 0) {
			Object value = getProperty( PARAMETER_ALARM_MODE);
			if (value != null && value instanceof String) {
				try {
					mode = AlarmMode.valueOf( (String) value);
				} catch (IllegalArgumentException e) {
					Timber.e( "bad alarm mode value: " + value);
				}
			}
		}
		return mode;
	}

	@Override
	public int getNumAlarms() {
		return NUM_ALARMS;
	}

	public boolean getActivitySensorEnabled() {
		Boolean value = getPropertyAsBoolean( PARAMETER_ACTIVITY_SENSOR_ENABLE);
		// A missing or non-boolean entry counts as disabled.
		return (value != null) ? value : false;
	}

	@Override
	@Nullable
	public BackgroundSyncMode getBackgroundSyncMode() {
		return getEnumParameter( PARAMETER_BACKGROUND_SYNC_MODE, BackgroundSyncMode.class);
	}

	@Override
	@Nullable
	public AutoSyncMode getAutoSyncMode() {
		return getEnumParameter( PARAMETER_AUTO_SYNC_MODE, AutoSyncMode.class);
	}

	@Override
	@Nullable
	public WatchTime getAutoSyncTime(int num) {
		// The index is constrained with the same helper the builder uses, so the read key matches
		// the key the builder wrote.
		return WatchTime.fromEncodedString( getPropertyAsString( PARAMETER_AUTO_SYNC_TIME + Integer.toString( constrainIndex(num, getNumAutoSyncTimes()))));
	}

	@Override
	public boolean getAutoSyncTimeEnabled(int num) {
		Boolean value = getPropertyAsBoolean( PARAMETER_AUTO_SYNC_TIME_ENABLED + Integer.toString( constrainIndex(num, getNumAutoSyncTimes())));
		return (value != null) ? value : false;
	}

	@Override
	public int getNumAutoSyncTimes() {
		return getActiveNumAutoSyncTimes();
	}

	@Override
	public ActivityDimension getSubDialDim() {
		// Translates the subdial mode into the activity dimension it tracks. The result is null
		// when the mode is unset or unparseable.
		SubDialMode subdialMode = getSubdialMode();
		if (subdialMode == null) {
			return null;
		}
		ActivityDimension dim;
		// Both current constants are handled, so the default branch is reached only if SubDialMode
		// gains a constant.
		switch (subdialMode) {
			case STEPS_GOAL_ATTAINMENT:
				dim = ActivityDimension.STEPS;
				break;
			case DISTANCE_GOAL_ATTAINMENT:
				dim = ActivityDimension.DISTANCE;
				break;
			default:
				dim = null;
				break;
		}
		return dim;
	}

	@Override
	public ActivityDimension getSecondHandDim() {
		// No second-hand dimension is mapped for this model, so null is returned regardless of
		// getSecondHandMode.
		return null;
	}

	@Override
	public ActivityDimension getPb4Dim() {
		return null;
	}

	@Override
	public M328WatchParameters.Builder getCopyBuilder() {
		return new M328WatchParameters.Builder( this);
	}

	@Override
	public void writeParametersToSettingsFile(@NonNull M3xxSettingsFile settingsFile, Context ctx) {
		// The base class writes its fields first. The type check comes afterwards, so a file of
		// another type receives those fields before the exception is thrown.
		super.writeParametersToSettingsFile( settingsFile, ctx);

		if (!(settingsFile instanceof M328SettingsFile)) {
			throw new IllegalArgumentException( "settings file is not M328SettingsFile");
		}

		M328SettingsFile file = (M328SettingsFile) settingsFile;

		SubDialMode subdialMode = getSubdialMode();
		if (null != subdialMode) {
			Timber.i( "-- setting sub dial mode to: " + subdialMode);
			file.setSubdialMode( subdialMode.getFileValue());
		}

		SecondHandMode secondHandMode = getSecondHandMode();
		if (null != secondHandMode) {
			Timber.i( "--- second hand mode set to: " + secondHandMode);
			file.setSecondHandMode( secondHandMode.getFileValue());
		}

		WatchTime alarmTime = getAlarmTime( 0);
		AlarmMode alarmMode = getAlarmMode( 0);
		// The alarm is written only when both time and mode parse. If either is missing, the
		// file's alarm entry is not touched.
		if (null != alarmTime && null != alarmMode) {
			file.setAlarm(
					 alarmTime.getHours(),
					 alarmTime.getMinutes(),
					 M328WatchParameters.getFileValue( alarmMode));
		}

		file.setActivitySensorEnable( getActivitySensorEnabled());

		boolean isBackgroundSyncAvailable = FeatureManager.getInstance().isBackgroundSyncAvailable( ctx);
		// When background sync is unavailable, OFF is written whatever mode is stored, and the
		// loop below also writes every slot as disabled.
		AutoSyncMode autoSyncMode = isBackgroundSyncAvailable ? getAutoSyncMode() : AutoSyncMode.OFF;
		if (null != autoSyncMode) {
			file.setAutoSyncMode( M328WatchParameters.getFileValue( autoSyncMode));
		}
		
		for (int i = 0; i < getNumAutoSyncTimes(); i++) {
			file.setAutoSyncTime( i, getAutoSyncTime( i), getAutoSyncTimeEnabled( i) && isBackgroundSyncAvailable);
		}
		
		// clear the remaining auto sync slots of the file
		for (int i = getNumAutoSyncTimes(); i < M328SettingsFile.NUMBER_OF_AUTO_SYNC_TIMES; i++) {
			// For example, with one active slot the file's slots from 1 up to
			// NUMBER_OF_AUTO_SYNC_TIMES - 1 receive no time and are disabled.
			file.setAutoSyncTime( i, null, false);
		}

	}

	/**
	 * Null and any mode other than the two armed ones map to DISARMED.
	 */
	public static int getFileValue(AlarmMode mode) {
		int value = M328SettingsFile.ALARM_STATUS_DISARMED;
		if (null != mode) {
			switch (mode) {
				case ARMED_REPEATING:
					value = M328SettingsFile.ALARM_STATUS_ARMED_REPEATING;
					break;
				case ARMED_ONE_SHOT:
					value = M328SettingsFile.ALARM_STATUS_ARMED_ONE_SHOT;
					break;
				default:
					break;
			}
		}
		return value;
	}
	
	/**
	 * Null, OFF and any mode other than TIMES or PERIOD map to AUTO_SYNC_MODE_OFF.
	 */
	public static int getFileValue(AutoSyncMode autoSyncMode) {
		int value = M328SettingsFile.AUTO_SYNC_MODE_OFF;
		if (null != autoSyncMode) {
			switch (autoSyncMode) {
				case TIMES:
					value = M328SettingsFile.AUTO_SYNC_MODE_TIMES;
					break;
				case PERIOD:
					value = M328SettingsFile.AUTO_SYNC_MODE_PERIOD;
					break;
				default:
					break;
			}
		}
		return value;
	}

	@Override
	public String toString() {
		return "M328WatchParameters{" +
             	" SubDialMode=" + getSubdialMode() +
             	" SecondHandMode=" + getSecondHandMode() +
		         super.toString() +
		         "}";
	}

	/**
	 * Stored in the parameters by name(). The third constructor argument is the code written to
	 * the settings file; every description resource id is 0.
	 */
	public static enum SecondHandMode implements DescriptionProvider {
		DATE			(R.string.parameter_second_hand_mode_date, 	0, M328SettingsFile.SECOND_HAND_DISPLAY_DATE),
		SECONDS		(R.string.parameter_second_hand_mode_seconds, 	0, M328SettingsFile.SECOND_HAND_DISPLAY_SECONDS), 
		STEPS       (R.string.parameter_total_steps, 			0, M328SettingsFile.SECOND_HAND_DISPLAY_STEPS),
		DISTANCE    (R.string.parameter_total_distance, 		0, M328SettingsFile.SECOND_HAND_DISPLAY_DISTANCE);
		
		private final int _titleSid;
		private final int _descriptionSid;
		private final int _fileValue;

		SecondHandMode( int titleSid, int descriptionSid, int fileValue) {
			_titleSid = titleSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}
		
		@Override
		public int getTitle() {
			return _titleSid;
		}
		@Override
		public int getDescription() {
			return _descriptionSid;
		}
		/**
		 * Private, yet writeParametersToSettingsFile can call it because the enum is nested in
		 * that class.
		 */
		private int getFileValue() {
			return _fileValue;
		}
	}

	/**
	 * Same layout as SecondHandMode: stored by name, written to the file by its code.
	 */
	public static enum SubDialMode implements DescriptionProvider {
		STEPS_GOAL_ATTAINMENT		(R.string.parameter_goal_tracking_steps, 	0, M328SettingsFile.SUBDIAL_MODE_STEPS_GOAL_ATTAINMENT),
		DISTANCE_GOAL_ATTAINMENT	(R.string.parameter_second_hand_mode_distance, 	0, M328SettingsFile.SUBDIAL_MODE_DISTANCE_GOAL_ATTAINMENT);
		
		private final int _titleSid;
		private final int _descriptionSid;
		private final int _fileValue;

		SubDialMode( int titleSid, int descriptionSid, int fileValue) {
			_titleSid = titleSid;
			_descriptionSid = descriptionSid;
			_fileValue = fileValue;
		}

		@Override
		public int getTitle() {
			return _titleSid;
		}
		@Override
		public int getDescription() {
			return _descriptionSid;
		}
		private int getFileValue() {
			return _fileValue;
		}
	}

    /**
     * Writes the same keys the outer getters read, and each setter returns this for chaining.
     * build() wraps the accumulated properties in a new parameters object.
     */
    public static class Builder extends M3xxWatchParameters.Builder<M328WatchParameters>
             implements AlarmsParamsBuilder<M328WatchParameters.Builder>, AutoSyncParamsBuilder<M328WatchParameters.Builder> {

	    public Builder() {
	    	super();
	    }
	    public Builder(M328WatchParameters wp) {
	    	super( wp);
	    }

	    public M328WatchParameters.Builder setSubdialMode(SubDialMode value) {
		    // Stores the enum name so getSubdialMode can parse it back with valueOf.
		    setProperty( PARAMETER_SUBDIAL_MODE,  (value != null) ? value.name() :  null);
		    return this;
	    }

	    public M328WatchParameters.Builder setSecondHandMode(SecondHandMode value) {
		    setProperty( PARAMETER_SECOND_HAND_MODE, (value != null) ? value.name() : null);
		    return this;
	    }

	    @Override
	    public M328WatchParameters.Builder setAlarmMode(int num, AlarmMode value) {
		    // Indices other than 0 are ignored without error, since NUM_ALARMS is one.
		    if (num == 0) {
			    setProperty( PARAMETER_ALARM_MODE,  (value != null) ? value.name() : null);
		    }
		    return this;
	    }

	    @Override
	    public M328WatchParameters.Builder setAlarmTime(int num, WatchTime time) {
		    if (num == 0) {
			    setProperty( PARAMETER_ALARM_TIME, (time != null) ? time.toEncodedString() : null);
		    }
		    return this;
	    }

	    @Override
	    public int getNumAlarms() {
		    return NUM_ALARMS;
	    }

	    public M328WatchParameters.Builder setActivitySensorEnable(boolean enabled) {
		    setProperty( PARAMETER_ACTIVITY_SENSOR_ENABLE, enabled);
		    return this;
	    }

	    @Override
	    public M328WatchParameters.Builder setBackgroundSyncMode(BackgroundSyncMode value) {
		    setProperty( PARAMETER_BACKGROUND_SYNC_MODE,  (value != null) ? value.name() :  null);
		    return this;
	    }

	    @Override
	    public M328WatchParameters.Builder setAutoSyncMode(AutoSyncMode value) {
		    setProperty( PARAMETER_AUTO_SYNC_MODE,  (value != null) ? value.name() :  null);
		    return this;
	    }

	    @Override
	    public M328WatchParameters.Builder setAutoSyncTime(int num, @Nullable WatchTime time) {
			// Constraining the index the same way as the getter keeps the written key equal to the
			// key that getAutoSyncTime reads.
			String indexStr = Integer.toString( M328WatchParameters.constrainIndex(num, getNumAutoSyncTimes()));
		    setProperty( PARAMETER_AUTO_SYNC_TIME + indexStr, ((time != null) ? time.toEncodedString() : null));
		    return this;
	    }

	    @Override
	    public int getNumAutoSyncTimes() {
		    return M328WatchParameters.getActiveNumAutoSyncTimes();
	    }

	    @Override
	    public M328WatchParameters.Builder setAutoSyncTimeEnabled(int num, boolean enabled) {
			String indexStr = Integer.toString( M328WatchParameters.constrainIndex(num, getNumAutoSyncTimes()));
		    // A plain boolean is stored here, and getAutoSyncTimeEnabled reads it with
		    // getPropertyAsBoolean.
		    setProperty( PARAMETER_AUTO_SYNC_TIME_ENABLED + indexStr, enabled);	
		    return this;
	    }

	    @Override
	    public M328WatchParameters build() {
		    return new M328WatchParameters( this);
	    }

	}

	
}
