/*
 * Holds the settings of an M329 watch as named properties in the inherited M3xxWatchParameters
 * store and turns them into an M329SettingsFile. Enum settings are stored by constant name and
 * read back with valueOf. Times are stored as WatchTime encoded strings and time zones as
 * DisplayTimeZone persistable IDs. Numbered slots are keyed by appending the index to a base key.
 * Values are set only through the nested Builder, which starts fresh, from createDefaultInstance,
 * or as a copy from getCopyBuilder, and is then frozen by build. writeParametersToSettingsFile
 * lets the superclass write shared settings first, then maps each M329 value to its file code
 * through the enums' file values and the static getFileValue helpers.
 */
package com.belretec.activity.comm.m372.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M329SettingsFile;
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
import com.belretec.activity.data.parameters.TimeZoneParamsBuilder;
import com.belretec.activity.data.parameters.TimeZoneParamsSource;
import com.belretec.activity.settings.preferences.ListItemDefinition;
import com.belretec.activity.time.DisplayTimeZone;
import com.belretec.activity.time.WatchTime;
import com.belretec.activity.widgets.ListItemDefinitionProvider;
import com.belretec.utility.lang.EnumUtilities;

import java.util.TimeZone;

import timber.log.Timber;

@SuppressWarnings({"SameParameterValue", "unused"})
public class M329WatchParameters extends M3xxWatchParameters implements TimeZoneParamsSource, AlarmParamsSource, AutoSyncParamsSource, GoalModeSource {
    // Prefix of the time zone keys; slot n is stored under this prefix followed by n, for n from 0
    // to NUM_TIME_ZONES - 1.
    private static final String PARAMETER_TIME_ZONE_BASE = "time_zone_";
    public static final int NUM_TIME_ZONES = 3;

    private static final String PARAMETER_SUBDIAL_MODE = "subdial_mode";
    private static final String PARAMETER_SECOND_HAND_MODE = "second_hand_mode";
    private static final String PARAMETER_PB4_MODE = "pb4_mode";
    private static final String PARAMETER_ALARM_MODE = "alarm_enabled";
    private static final String PARAMETER_ALARM_TIME = "alarm_time";
    private static final String PARAMETER_AUTO_SYNC_MODE = "auto_sync_mode";
    // Prefixes for per-slot auto sync keys; the slot index, after passing through constrainIndex,
    // is appended as decimal text.
    private static final String PARAMETER_AUTO_SYNC_TIME_ENABLED = "auto_sync_time_enabled_";
    private static final String PARAMETER_AUTO_SYNC_TIME = "auto_sync_time_";
    private static final String PARAMETER_BACKGROUND_SYNC_MODE = "background_sync_mode";
    private static final String PARAMETER_ACTIVITY_SENSOR_ENABLE = "activty_enable";
    // Only one alarm slot exists, so the alarm getters and setters act for any num of 0 or less
    // and ignore positive values.
    private static final int NUM_ALARMS = 1;

    public static final String TAG = M329WatchParameters.class.getSimpleName();

    private static final SubdialMode DEFAULT_SUB_DIAL_MODE = SubdialMode.TZ2_24_HR_TIME;
    private static final SecondHandMode DEFAULT_SECOND_HAND_MODE = SecondHandMode.SECONDS;

    // Lazily filled cache for getActiveNumAutoSyncTimes; null until the first call, then fixed for
    // the life of the process.
    private static Integer s_numSutoSyncTimes;

    

    //---  Factory methods ---

    public static M329WatchParameters createDefaultInstance(final String watchName) {
        // PB4 mode, the alarm and the auto sync enabled flags are not set here, only the display,
        // sync, sensor and shared fields below.
        final Builder builder = new Builder();

        // Set default parameters
        builder.setSecondHandMode(DEFAULT_SECOND_HAND_MODE)
                .setSubdialMode(DEFAULT_SUB_DIAL_MODE)
                .setActivitySensorEnable(true)
                .setBackgroundSyncMode(BackgroundSyncMode.APP_OPEN_ONLY)
                .setAutoSyncMode(AutoSyncMode.OFF)
                .setAcelSensitivity(AcelSensitivity.MEDIUM)
                .setDistanceAdjustment(0)
                .setSleepTrackingPeriod(DEFAULT_SLEEP_TRACKING_PERIOD)
                .setModelNumber("M329")
                .setWatchName(watchName)
        ;

        for(int i=0; i<M329SettingsFile.NUMBER_OF_AUTO_SYNC_TIMES; i++) {
            // Staggers the default times three hours apart from 09:00: slot 0 gets 9:00, slot 1
            // gets 12:00, slot 2 gets 15:00, and so on for NUMBER_OF_AUTO_SYNC_TIMES slots.
            builder.setAutoSyncTime(i, WatchTime.createInstance(9 + 3 * i, 0, 0));
        }

        // Every time zone slot starts as the device default zone, read once and shared by all
        // slots.
        final DisplayTimeZone tz = DisplayTimeZone.getDefault();
        for(int i=0; i<NUM_TIME_ZONES; i++) {
            builder.setTimeZone(i,tz);
        }

        return builder.build();
    }

    public static M329WatchParameters wrapInstance(final WatchParameters rawParameters) {
        // Null in gives null out; an object already of this type is returned as is, and anything
        // else is converted by the base factory and cast, which throws ClassCastException if that
        // factory yields another subtype.
        if (rawParameters == null) {
            return null;
        }
        else if (rawParameters instanceof M329WatchParameters) {
            return (M329WatchParameters) rawParameters;
        }
        else {
            return (M329WatchParameters) M3xxWatchParameters.wrapInstance(rawParameters);
        }
    }

    public static int getActiveNumAutoSyncTimes() {
        if (s_numSutoSyncTimes == null) {
            // Takes the feature count but caps it at NUM_ALARMS, so the result is at most 1; for
            // example a feature count of 3 yields 1, and 0 yields 0.
            s_numSutoSyncTimes = Math.min(FeatureManager.getInstance().getNumAutoSyncTimes(), NUM_ALARMS);
        }
        return s_numSutoSyncTimes;
    }

    //-- Inner classes ---

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public enum SubdialMode implements DescriptionProvider
    {
        // Each constant carries a title string resource, a description resource (0 for all four
        // here) and the code written to the settings file.
        STEPS_GOAL_ATTAINMENT( R.string.parameter_subdial_mode_steps_goal_attainment, 0, M329SettingsFile.SUBDIAL_MODE_STEPS_GOAL_ATTAINMENT),
        DISTANCE_GOAL_ATTAINMENT(  R.string.parameter_subdial_mode_distance_goal_attainment, 0, M329SettingsFile.SUBDIAL_MODE_DISTANCE_GOAL_ATTAINMENT),
        TZ1_24_HR_TIME( R.string.parameter_subdial_mode_tz1_time, 0, M329SettingsFile.SUBDIAL_MODE_TZ1_24_HOUR_TIME ),
        TZ2_24_HR_TIME( R.string.parameter_subdial_mode_tz2_time, 0, M329SettingsFile.SUBDIAL_MOVD_TZ2_24_HOUR_TIME );

        private final int _titleSid;
        private final int _descriptionSid;
        private final int _fileValue;

        SubdialMode(final int titleSid, final int descriptionSid, final int fileValue)
        {
            _titleSid = titleSid;
            _descriptionSid = descriptionSid;
            _fileValue = fileValue;
        }

        public int getTitle() { return _titleSid; }
        public int getDescription() { return  _descriptionSid; }
        // Private, so only the enclosing class can turn a mode into its file code, as
        // writeParametersToSettingsFile does.
        private int getFileValue() { return _fileValue; }
    }

    // Second hand choices shown as icon list items; each constant pairs a ListItemDefinition named
    // after the constant with its settings file code.
    public enum SecondHandMode implements DescriptionProvider, ListItemDefinitionProvider {

        SECONDS(R.string.parameter_second_hand_mode_seconds, R.drawable.ic_seconds_icon, R.drawable.ic_seconds_icon_gray, M329SettingsFile.SECOND_HAND_DISPLAY_SECONDS),
        DATE(R.string.parameter_perfect_date, R.drawable.ic_perfect_date_icon, R.drawable.ic_perfect_date_icon_gray, M329SettingsFile.SECOND_HAND_DISPLAY_DATE),
        STEPS(R.string.parameter_total_steps, R.drawable.ic_steps_icon, R.drawable.ic_steps_icon_gray, M329SettingsFile.SECOND_HAND_DISPLAY_STEPS),
        DISTANCE(R.string.parameter_total_distance, R.drawable.ic_distance_icon, R.drawable.ic_distance_icon_gray, M329SettingsFile.SECOND_HAND_DISPLAY_DISTANCE),
        TIME_ZONE_3(R.string.parameter_second_hand_mode_tz3, R.drawable.ic_time_zone_selection_icon, R.drawable.ic_time_zone_icon_selection_gray, M329SettingsFile.SECOND_HAND_DISPLAY_TZ3);

        private final ListItemDefinition _definition;
        private final int _fileValue;

        //Text item
        SecondHandMode(final int titleSid, final int descriptionSid, final int fileValue)
        {
            _definition = new ListItemDefinition(name(), titleSid, descriptionSid);
            _fileValue = fileValue;
        }

        //Icon item
        SecondHandMode(final int titleSid, final int selectedIconRes, final int unselectedIconRes, final int fileValue)
        {
            // Builds an icon list item with selected and unselected drawables, passing 0 for the
            // description and the last argument.
            _definition = new ListItemDefinition(name(), titleSid,0, selectedIconRes, unselectedIconRes, 0);
            _fileValue = fileValue;
        }

        @Override
        public ListItemDefinition getItemDefinition() {
            return _definition;
        }

        @Override
        public int getTitle() {
            return _definition.getTitleRes();
        }

        @Override
        public int getDescription() {
            return _definition.getTitleRes();
        }

        private int getFileValue() { return _fileValue; }
    }

    // Choices for the PB4 display, built like SecondHandMode with an icon list item and a file
    // code per constant.
    public enum PB4Mode implements DescriptionProvider, ListItemDefinitionProvider {
        
        STEPS(R.string.parameter_total_steps, R.drawable.ic_steps_icon, R.drawable.ic_steps_icon_gray, M329SettingsFile.PB4_STEPS),
        DISTANCE(R.string.parameter_total_distance, R.drawable.ic_distance_icon, R.drawable.ic_distance_icon_gray, M329SettingsFile.PB4_DISTANCE_PB4);

        private final ListItemDefinition _definition;
        private final int _fileValue;

        //Text item
        PB4Mode(final int titleSid, final int descriptionSid, final int fileValue) {
            _definition = new ListItemDefinition(name(), titleSid, descriptionSid);
            _fileValue = fileValue;
        }

        // Icon item
        PB4Mode(final int titleSid, final int selectedIcon, final int unselectedIcon, final int fileValue) {
            _definition = new ListItemDefinition(name(), titleSid, 0, selectedIcon, unselectedIcon, 0);
            _fileValue = fileValue;
        }
        
        @Override
        public ListItemDefinition getItemDefinition() {
            return _definition;
        }

        @Override
        public int getTitle() {
            return _definition.getTitleRes();
        }

        @Override
        public int getDescription() {
            return _definition.getTitleRes();
        }

        private int getFileValue() { return _fileValue; }
    }


    //---  Instance methods ---

    public M329WatchParameters(final WatchParameters orig) {
        super(orig);
    }

    protected M329WatchParameters(final M329WatchParameters.Builder builder) {
        super(builder);
    }

    @SuppressWarnings("unused")
    @Nullable
    public SubdialMode getSubdialMode() {
        // Returns null when the property is missing, is not a String, or names no constant; the
        // last case is logged rather than thrown.
        SubdialMode result = null;
        final Object value = getProperty(PARAMETER_SUBDIAL_MODE);
        if (value != null && value instanceof String) {
            try {
                result = SubdialMode.valueOf((String) value);
            }
            catch (IllegalArgumentException e) {
                Timber.e("bad sub-dialMode value: "+value);
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    @Nullable
    public SecondHandMode getSecondHandMode() {
        SecondHandMode result = null;
        final Object value = getProperty(PARAMETER_SECOND_HAND_MODE);
        if (value != null && value instanceof String) {
            try {
                result = SecondHandMode.valueOf((String) value);
            }
            catch (IllegalArgumentException e) {
                Timber.e("bad second hand mode value: "+value);
            }
        }
        return result;
    }

    @Nullable
    public PB4Mode getPB4Mode() {
        PB4Mode result = null;
        final Object value = getProperty(PARAMETER_PB4_MODE);
        if (value != null && value instanceof String) {
            // Unlike the other enum getters, hands the name lookup to EnumUtilities.fromName
            // instead of catching IllegalArgumentException here.
            result = EnumUtilities.fromName(value, PB4Mode.class);
        }
        return result;
    }

    @Override
    @Nullable
    public WatchTime getAlarmTime(final int num) {
        WatchTime result = null;
        // Any num of 0 or less reads the one stored alarm; a positive num returns null.
        if (num <= 0) {
            final Object value = getProperty(PARAMETER_ALARM_TIME);
            if (value != null && value instanceof String) {
                try {
                    result = WatchTime.fromEncodedString((String) value);
                }
                catch (IllegalArgumentException e) {
                    Timber.e("bad alarm time value: "+value);
                }
            }
        }
        return result;
    }

    @Override
    @Nullable
    public AlarmMode getAlarmMode(final int num) {
        AlarmMode result = null;
        if (num <= 0) {
            final Object value = getProperty(PARAMETER_ALARM_MODE);
            if (value != null && value instanceof String) {
                try {
                    result = AlarmMode.valueOf((String) value);
                }
                catch (IllegalArgumentException e) {
                    Timber.e("bad alarm mode value: "+value);
                }
            }
        }
        return result;
    }

    @Override
    public int getNumAlarms() {
        return NUM_ALARMS;
    }

    public boolean getActivitySensorEnabled() {
        final Boolean result = getPropertyAsBoolean(PARAMETER_ACTIVITY_SENSOR_ENABLE);
        // A missing flag reads as disabled.
        return  result != null ? result : false;
    }

    @Nullable
    @Override
    public BackgroundSyncMode getBackgroundSyncMode() {
        // The builder stores these modes by constant name, which getEnumParameter from the
        // superclass reads back.
        return getEnumParameter(PARAMETER_BACKGROUND_SYNC_MODE, BackgroundSyncMode.class);
    }

    @Nullable
    @Override
    public AutoSyncMode getAutoSyncMode() {
        return getEnumParameter(PARAMETER_AUTO_SYNC_MODE, AutoSyncMode.class);
    }

    @Nullable
    @Override
    public WatchTime getAutoSyncTime(final int num) {
        // Builds the key from the time prefix and the constrained index, so an index that
        // constrainIndex leaves as 1 reads auto_sync_time_1, then decodes that string as a
        // WatchTime.
        return WatchTime.fromEncodedString(getPropertyAsString(PARAMETER_AUTO_SYNC_TIME + Integer.toString(constrainIndex(num, M329SettingsFile.NUMBER_OF_AUTO_SYNC_TIMES)) ));
    }

    @Override
    public boolean getAutoSyncTimeEnabled(final int num) {
        // Uses the same key scheme as getAutoSyncTime with the enabled prefix; a missing flag
        // counts as disabled.
        final Boolean result = getPropertyAsBoolean(PARAMETER_AUTO_SYNC_TIME_ENABLED + Integer.toString(constrainIndex(num, M329SettingsFile.NUMBER_OF_AUTO_SYNC_TIMES)) );
        return  result != null ? result : false;
    }

    @Override
    public int getNumAutoSyncTimes() {
        // Reports the capped, cached count rather than M329SettingsFile.NUMBER_OF_AUTO_SYNC_TIMES,
        // which the setters and the file writer loop over.
        return getActiveNumAutoSyncTimes();
    }


    //-- TimeZoneParamsSource override ---

    @Override
    public DisplayTimeZone getTimeZone(final int tzNum) {
        // The index passes through constrainIndex here, while Builder.setTimeZone throws for an
        // index outside 0 to NUM_TIME_ZONES - 1; a missing key yields null.
        final String value = getPropertyAsString(PARAMETER_TIME_ZONE_BASE + constrainIndex(tzNum, NUM_TIME_ZONES));
        return value == null ? null : DisplayTimeZone.getFromPersistableID(value);
    }

    @Override
    public int getNumTimeZones() {
        return NUM_TIME_ZONES;
    }


    //--- GoalModeSource override ---

    @Override
    public ActivityDimension getSubDialDim() {
        // no support in M329
        return null;
    }

    @Override
    public ActivityDimension getSecondHandDim() {
        // Only DISTANCE and STEPS have an activity dimension; SECONDS, DATE, TIME_ZONE_3 or an
        // unset mode give null.
        final SecondHandMode secondHandMode = getSecondHandMode();
        ActivityDimension result = null;
        if (secondHandMode != null) {
            switch (secondHandMode) {
                case DISTANCE:
                    result = ActivityDimension.DISTANCE;
                    break;
                case STEPS:
                    result = ActivityDimension.STEPS;
                    break;
            }
        }
        return result;    }

    @Override
    public ActivityDimension getPb4Dim() {
        // Both PB4 modes map to a dimension, so null comes only from an unset or unreadable mode.
        final PB4Mode pb4Mode = getPB4Mode();
        ActivityDimension result = null;
        if (pb4Mode != null) {
            switch (pb4Mode) {
                case DISTANCE:
                    result = ActivityDimension.DISTANCE;
                    break;
                case STEPS:
                    result = ActivityDimension.STEPS;
                    break;
            }
        }
        return result;
    }


    //-- Builder factory

    @Override
    public Builder getCopyBuilder() {
        // The copy builder starts from this object's properties, so callers edit the copy and call
        // build to get a new instance.
        return new Builder(this);
    }


    //-- Builder class ---

    public static class Builder extends M3xxWatchParameters.Builder<M329WatchParameters> implements
            TimeZoneParamsBuilder<Builder>, AlarmsParamsBuilder<Builder>, AutoSyncParamsBuilder<Builder> {

        /**
         * Setters store enums by name and times as encoded strings, the same forms the outer
         * getters parse back.
         */
        public Builder() {
            super();
        }

        public Builder(final M329WatchParameters orig) {
            super(orig);
        }

        @SuppressWarnings("unused")
        public Builder setSubdialMode(final SubdialMode mode) {
            setProperty(PARAMETER_SUBDIAL_MODE, mode != null ? mode.name() : null);
            return this;
        }

        public Builder setSecondHandMode(final SecondHandMode mode) {
            setProperty(PARAMETER_SECOND_HAND_MODE, mode != null ? mode.name() : null);
            return this;
        }

        public Builder setPB4Mode(final PB4Mode mode) {
            setProperty(PARAMETER_PB4_MODE, EnumUtilities.toName(mode));
            return this;
        }

        @Override
        public Builder setAlarmMode(final int num, final AlarmMode alarmMode) {
            // Positive alarm numbers are ignored without error because only the single alarm slot
            // exists.
            if (num <= 0) {
                setProperty(PARAMETER_ALARM_MODE, alarmMode != null ? alarmMode.name() : null);
            }
            return this;
        }

        @Override
        public Builder setAlarmTime(final int num, final WatchTime alarmTime) {
            if (num <= 0) {
                setProperty(PARAMETER_ALARM_TIME, alarmTime != null ? alarmTime.toEncodedString() : null);
            }
            return this;
        }

        @Override
        public int getNumAlarms() {
            return NUM_ALARMS;
        }

        public Builder setActivitySensorEnable(final boolean enable) {
            // Stored as a Boolean and read back with getPropertyAsBoolean.
            setProperty(PARAMETER_ACTIVITY_SENSOR_ENABLE, enable);
            return this;
        }

        @Override
        public Builder setBackgroundSyncMode(final BackgroundSyncMode backgroundSyncMode) {
            setProperty(PARAMETER_BACKGROUND_SYNC_MODE, backgroundSyncMode != null ? backgroundSyncMode.name() : null);
            return this;
        }

        @Override
        public Builder setAutoSyncMode(final AutoSyncMode autoSyncMode) {
            setProperty(PARAMETER_AUTO_SYNC_MODE, autoSyncMode != null ? autoSyncMode.name() : null);
            return this;
        }

        @Override
        public Builder setAutoSyncTime(final int num, @Nullable final WatchTime autoSyncTime) {
            // Uses the same constrained index as getAutoSyncTime so writer and reader agree on the
            // key; a null time is passed to setProperty as null.
            setProperty(PARAMETER_AUTO_SYNC_TIME + Integer.toString(constrainIndex(num, M329SettingsFile.NUMBER_OF_AUTO_SYNC_TIMES)),
                    autoSyncTime != null ? autoSyncTime.toEncodedString() : null
            );
            return this;
        }

        @Override
        public Builder setAutoSyncTimeEnabled(final int num, final boolean enabled) {
            setProperty(PARAMETER_AUTO_SYNC_TIME_ENABLED + Integer.toString(constrainIndex(num, M329SettingsFile.NUMBER_OF_AUTO_SYNC_TIMES)), enabled
            );
            return this;
        }

        @Override
        public int getNumAutoSyncTimes() {
            return getActiveNumAutoSyncTimes();
        }

        @Override
        public Builder setTimeZone(final int num, final DisplayTimeZone timeZone) {
            // Strict range check from 0 to NUM_TIME_ZONES - 1, so with 3 zones, num 3 or -1
            // throws.
            if (num < 0 || num >= NUM_TIME_ZONES) {
                throw new IllegalArgumentException("Invalid time zone number: "+num);
            }
            final String key = PARAMETER_TIME_ZONE_BASE + num;
            // Null removes the key, so getTimeZone returns null and the file writer sends offset 0
            // and DST 0 for that slot.
            if (timeZone == null) {
                removeProperty(key);
            }
            else {
                setProperty(key, timeZone.getPersistableID());
            }
            return this;
        }

        @Override
        public int getNumTimeZones() {
            return NUM_TIME_ZONES;
        }

        @Override
        public M329WatchParameters build() {
            // Passes this builder to the protected constructor, which hands it on to the
            // superclass.
            return new M329WatchParameters(this);
        }
    }


    //---  Settings file loading ---

    @Override
    public void writeParametersToSettingsFile(@NonNull final M3xxSettingsFile settingsFile, final Context context) {

        // call super to handle settings that are shared between M372 and M329
        super.writeParametersToSettingsFile(settingsFile, context);

        // do sanity check
        if (!(settingsFile instanceof M329SettingsFile)) {
            // By the time this throws, the superclass has already written the shared settings into
            // settingsFile.
            throw new IllegalArgumentException("settings file is not M329SettingsFile");
        }
        final M329SettingsFile m329SettingsFile = (M329SettingsFile) settingsFile;

        // add items that are unique to M329
        final SubdialMode subdialMode = getSubdialMode();
        // Each M329-only display mode is written only when it is set and readable; otherwise no
        // setter is called for it.
        if (subdialMode != null) {
            Timber.i("-- setting sub dial mode to: "+subdialMode+" value="+subdialMode.getFileValue());
            m329SettingsFile.setSubdialMode(subdialMode.getFileValue());
        }

        final SecondHandMode secondHandMode = getSecondHandMode();
        if (secondHandMode != null) {
            Timber.i("--- second hand mode set to: "+secondHandMode+" value="+secondHandMode.getFileValue());
            m329SettingsFile.setSecondHandMode(secondHandMode.getFileValue());
        }

        final M329WatchParameters.PB4Mode pb4Mode = getPB4Mode();
        if (pb4Mode != null) {
            Timber.i("--- pb4 mode set to %s",pb4Mode);
            m329SettingsFile.setPB4Mode(pb4Mode.getFileValue());
        }

        // The alarm is written only when both time and mode are present; the mode is mapped with
        // getFileValue, which gives DISARMED for any mode other than the two armed ones.
        final WatchTime alarmTime = getAlarmTime(0);
        AlarmMode alarmMode = getAlarmMode(0);
        if (alarmTime != null && alarmMode != null) {
            m329SettingsFile.setAlarm(alarmTime.getHours(), alarmTime.getMinutes(), getFileValue(alarmMode));
        }

        // activity sensor enable/disable
        m329SettingsFile.setActivitySensorEnable(getActivitySensorEnabled());

        // Auto sync settings
        final boolean syncEnabled = FeatureManager.getInstance().isBackgroundSyncAvailable(context);
        // When background sync is unavailable, the mode is forced to OFF whatever the stored
        // value; a stored null with sync available skips the call.
        final AutoSyncMode autoSyncMode = syncEnabled ? getAutoSyncMode() : AutoSyncMode.OFF;
        if (autoSyncMode != null) {
            m329SettingsFile.setAutoSyncMode(getFileValue(autoSyncMode));
        }
        // Every slot up to NUMBER_OF_AUTO_SYNC_TIMES is written, each enabled only if its own flag
        // and sync availability are both true; a missing time passes null.
        for(int i=0; i<M329SettingsFile.NUMBER_OF_AUTO_SYNC_TIMES; i++) {
            m329SettingsFile.setAutoSyncTime(
                    i,
                    getAutoSyncTime(i),
                    getAutoSyncTimeEnabled(i) && syncEnabled
            );
        }

        // One instant is used for all zones so their offsets are taken at the same moment.
        final long nowMillis = System.currentTimeMillis();
        for(int i=0; i<NUM_TIME_ZONES; i++) {
            final DisplayTimeZone dtz = this.getTimeZone(i);
            if (dtz != null) {
                final TimeZone tz = dtz.getTimeZone();
                int dstSavings = tz.getDSTSavings();
                Log.e(TAG, "DstSavings :\t" + dstSavings);
                // getOffset at the current instant already includes daylight saving when in
                // effect, and DST savings go separately; for example, a UTC+1 zone in summer with
                // one hour of DST sends 7200000 and 3600000 milliseconds.
                m329SettingsFile.setTimeZone(i, tz.getOffset(nowMillis), tz.getDSTSavings());
            }
            else {
                // An unset slot sends a zero offset and zero DST.
                m329SettingsFile.setTimeZone(i, 0, 0);
            }
        }
    }

    @Override
    public String toString() {
        // Lists the three M329 display modes before the superclass text.
        return "M329WatchParameters{ SubDialMode=" + getSubdialMode()
                + " SecondHandMode=" + getSecondHandMode()
                + " PB4Mode=" + getPB4Mode()
                + super.toString() + "}";
    }


    //---  Low level methods for mapping format-specific values ---

    public static int getFileValue(final AlarmMode alarmMode) {
        // Null, and any mode other than the two armed ones, map to DISARMED.
        int result = M329SettingsFile.ALARM_STATUS_DISARMED;
        if (alarmMode != null) {
            switch (alarmMode) {
                case ARMED_ONE_SHOT:
                    result = M329SettingsFile.ALARM_STATUS_ARMED_ONE_SHOT;
                    break;

                case ARMED_REPEATING:
                    result = M329SettingsFile.ALARM_STATUS_ARMED_REPEATING;
                    break;

                default:
            }
        }
        return result;
    }

    public static int getFileValue(final AutoSyncMode autoSyncMode) {
        // Null and OFF both give AUTO_SYNC_MODE_OFF because the result starts there and only
        // PERIOD and TIMES change it.
        int result = M329SettingsFile.AUTO_SYNC_MODE_OFF;
        if (autoSyncMode != null) {
            switch (autoSyncMode) {
                case OFF:
                    break;

                case PERIOD:
                    result = M329SettingsFile.AUTO_SYNC_MODE_PERIOD;
                    break;

                case TIMES:
                    result = M329SettingsFile.AUTO_SYNC_MODE_TIMES;
                    break;
            }
        }
        return result;
    }

    //--- End ---
}
