package com.belretec.activity.comm.m372.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.DescriptionProvider;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.settings.preferences.ListItemDefinition;
import com.belretec.activity.widgets.ListItemDefinitionProvider;
import com.belretec.utility.lang.EnumUtilities;

/**
 * Common container for parameters of a watch with model-specific support as necessary.
 */
public abstract class M3xxWatchParameters extends WatchParameters {

    /**
     * Enumeration of accelerometer sensitivity settings.
     */
    public enum AcelSensitivity implements DescriptionProvider, ListItemDefinitionProvider {
        /**
         * Each constant's name() is the value stored under the sensitivity key, so renaming a
         * constant makes stored values read back as null. The third argument is the settings-file
         * encoding: LOW 0, MEDIUM 1, HIGH 2.
         */
        LOW(R.string.parameter_acel_sensitivity_low, 0, M3xxSettingsFile.ACEL_SENSITIVITY_LOW),
        MEDIUM(R.string.parameter_acel_sensitivity_medium, 0, M3xxSettingsFile.ACEL_SENSITIVITY_MEDIUM),
        HIGH(R.string.parameter_acel_sensitivity_high, 0, M3xxSettingsFile.ACEL_SENSITIVITY_HIGH);

        @StringRes
        private final int _titleSid, _descriptionSid;

        private final int _fileValue;
        private final ListItemDefinition _definition;

        AcelSensitivity(@StringRes final int titleSid, @StringRes final int descriptionSid, final int fileValue) {
            _titleSid = titleSid;
            _descriptionSid = descriptionSid;
            _fileValue = fileValue;
            // Built once per constant and shared by every caller, keyed by the constant's name.
            _definition = new ListItemDefinition(name(), _titleSid, _descriptionSid);
        }

        /**
         * @return definition of the list item
         */
        @Override
        public ListItemDefinition getItemDefinition() { return _definition; }

        /**
         * @see com.belretec.activity.data.DescriptionProvider
         */
        @Override
        public int getTitle() { return _titleSid; }

        /**
         * @see com.belretec.activity.data.DescriptionProvider
         */
        @Override
        @StringRes
        public int getDescription() { return _descriptionSid; }

        /**
         * The integer value of the setting as stored in settings files.
         */
        public int getFileValue() { return _fileValue; }
    }

    /**
     * Enumeration of available sleep tracking period settings.
     */
    public enum SleepTrackingPeriod implements DescriptionProvider, ListItemDefinitionProvider {
        /**
         * Stored by name through EnumUtilities, so renaming a constant loses values already set
         * under the old name.
         */
        ALL_DAY(R.string.parameter_track_sleep_all_day, 0, 0),
        NOMINAL_SLEEP_TIME(R.string.parameter_track_sleep_nominal_period, 0, 1);

        @StringRes
        private final int _titleSid, _descriptionSid;

        private final ListItemDefinition _definition;

        SleepTrackingPeriod(@StringRes final int titleSid, @StringRes final int descriptionSid, final int fileValue) {
            _titleSid = titleSid;
            _descriptionSid = descriptionSid;
            _definition = new ListItemDefinition(name(), _titleSid, _descriptionSid);
        }

        /**
         * @return definition of the list item
         */
        @Override
        public ListItemDefinition getItemDefinition() { return _definition; }

        /**
         * @see com.belretec.activity.data.DescriptionProvider
         */
        @Override
        public int getTitle() { return _titleSid; }

        /**
         * @see com.belretec.activity.data.DescriptionProvider
         */
        @Override
        @StringRes
        public int getDescription() { return _descriptionSid; }
    }

    /**
     * Property keys shared by the builder setters and the getters; a value set under one key is
     * read back only under the same key.
     */
    private static final String PARAMETER_ACEL_SENSITIVITY = "acel_sensitivity";
    private static final String PARAMETER_DISTANCE_ADJUSTMENT = "distance_adjustment";
    private static final String PARAMETER_SLEEP_TRACKING_PERIOD = "sleep_tracking_period";

    public static final SleepTrackingPeriod DEFAULT_SLEEP_TRACKING_PERIOD = SleepTrackingPeriod.ALL_DAY;

    /**
     * Creates an instance of watch settings with support and defaults for the specified model.
     *
     * @param modelNumber watch model number
     * @param name watch name, may be {@code null}
     * @return new default instance
     */
    public static M3xxWatchParameters createDefaultInstance(@NonNull final String modelNumber, @Nullable final String name) {
        // A null model number throws NullPointerException from the string switch. Any model other
        // than M328, M329 or M372 throws IllegalArgumentException. This case list must match the
        // one in wrapInstance.
        switch (modelNumber) {
            case "M328": return M328WatchParameters.createDefaultInstance(name);
            case "M329": return M329WatchParameters.createDefaultInstance(name);
            case "M372": return M372WatchParameters.createDefaultInstance(name);
            default: throw new IllegalArgumentException("Unsupported model: " + modelNumber);
        }
    }

    /**
     * Wraps the given parameters into model-specific parameters.
     *
     * @param parameters source parameters
     * @return new instance with model's extensions
     */
    public static M3xxWatchParameters wrapInstance(final WatchParameters parameters) {
        // Same model list as createDefaultInstance; the source's model number alone decides the
        // subclass.
        switch (parameters.getModelNumber()) {
            case "M328": return new M328WatchParameters(parameters);
            case "M329": return new M329WatchParameters(parameters);
            case "M372": return new M372WatchParameters(parameters);
            default: throw new IllegalArgumentException("Unsupported model: " + parameters.getModelNumber());
        }
    }

    protected M3xxWatchParameters(final WatchParameters source) {
        super(source);
    }

    protected M3xxWatchParameters(final Builder builder) {
        super(builder);
    }

    /**
     * Builder pattern support.
     *
     * @param <T> type of parameters object to build
     */
    @SuppressWarnings("WeakerAccess")
    public static abstract class Builder<T extends M3xxWatchParameters> extends WatchParameters.Builder {
        protected Builder(final M3xxWatchParameters source) {
            super(source);
        }

        protected Builder() {
            super();
        }

        /**
         * @param value accelerometer sensitivity or {@code null} to remove the value
         * @return builder
         */
        public Builder<T> setAcelSensitivity(final AcelSensitivity value) {
            // Null removes the property, so getAcelSensitivity then returns null and the settings
            // file gets MEDIUM's encoding.
            setProperty(PARAMETER_ACEL_SENSITIVITY, value != null ? value.name() : null);
            return this;
        }

        /**
         * @param value distance adjustment value
         * @return builder
         */
        public Builder<T> setDistanceAdjustment(final int value) {
            // Stored as a decimal string, e.g. -3 becomes "-3" and reads back as -3.
            setProperty(PARAMETER_DISTANCE_ADJUSTMENT, Integer.toString(value));
            return this;
        }

        /**
         * Sets the sleep tracking period.
         * @param value settings value
         * @return builder
         */
        public Builder<T> setSleepTrackingPeriod(final SleepTrackingPeriod value) {
            setProperty(PARAMETER_SLEEP_TRACKING_PERIOD, EnumUtilities.toName(value));
            return this;
        }

        /**
         * Each concrete builder returns its own parameter subclass.
         */
        @Override
        public abstract T build();
    }

    /**
     * @return instance builder based on this instance
     */
    public abstract <T extends M3xxWatchParameters> Builder<T> getCopyBuilder();

    /**
     * Uploads the parameters into the settings file.
     * <p>
     * This method can be overridden to provide finer control over the model-specific settings.
     *
     * @param file open settings file
     * @param context context
     */
    public void writeParametersToSettingsFile(@NonNull final M3xxSettingsFile file, final Context context) {
        // Accelerometer sensitivity
        file.setAccelerometerSensitivity(toSettingsFileSensitivity(getAcelSensitivity()));

        // Distance adjustment
        file.setDistanceAdjustment(getDistanceAdjustment());
    }

    /**
     * @return accelerometer sensitivity setting or {@code null} if not set
     */
    @Nullable
    public AcelSensitivity getAcelSensitivity() {
        AcelSensitivity result = null;
        final Object value = getProperty(PARAMETER_ACEL_SENSITIVITY);
        // Non-string values and names that match no constant both yield null instead of throwing.
        if (value != null && value instanceof String) {
            try {
                result = AcelSensitivity.valueOf((String)value);
            } catch (IllegalArgumentException ignored) { /* Unknown value */ }
        }
        return result;
    }

    /**
     * @return distance adjustment value, 0 if not set
     */
    public int getDistanceAdjustment() {
        final String value = getPropertyAsString(PARAMETER_DISTANCE_ADJUSTMENT);
        // Unset gives 0. A stored string that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        return (value != null ? Integer.parseInt(value) : 0);
    }

    /**
     * @return sleep tracking period setting
     */
    public SleepTrackingPeriod getSleepTrackingPeriod() {
        SleepTrackingPeriod result = EnumUtilities.fromName(getProperty(PARAMETER_SLEEP_TRACKING_PERIOD), SleepTrackingPeriod.class);
        // A missing or unrecognised name falls back to ALL_DAY, so this getter never returns null.
        if (result == null) {
            result = DEFAULT_SLEEP_TRACKING_PERIOD;
        }
        return result;
    }

    /**
     * @return accelerometer sensitivity setting decoded from the appropriate file value
     */
    public static AcelSensitivity fromSettingsFileSensitivity(final int value) {
        // File values with no matching constant decode to MEDIUM. For example, 7 gives MEDIUM
        // while 2 gives HIGH.
        AcelSensitivity result = AcelSensitivity.MEDIUM; // Default value
        final AcelSensitivity[] candidates = AcelSensitivity.values();
        for (AcelSensitivity candidate : candidates) {
            if (candidate.getFileValue() == value) {
                result = candidate;
                break;
            }
        }
        return result;
    }

    /**
     * @return file value encoding of the given accelerometer sensitivity setting.
     * If the setting is {@code null}, will return the file value encoding of the default sensitivity.
     */
    public static int toSettingsFileSensitivity(final AcelSensitivity value) {
        // Null encodes as 1, MEDIUM's file value, which matches the fallback used by
        // fromSettingsFileSensitivity.
        return (value == null ? AcelSensitivity.MEDIUM.getFileValue() : value.getFileValue());
    }
}
