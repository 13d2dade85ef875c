/*
 * Defines the shared settings-file type for the M3xx watch family. `newInstance` looks up the
 * concrete class for a model number through `M3xxFiles.Type.SETTINGS` and gives it the first
 * settings file name listed for that model. `createTestFile` builds a file that way and fills it
 * with fixed sample values. Subclasses supply the accelerometer-sensitivity and
 * distance-adjustment accessors.
 */
package com.belretec.activity.comm.m372.files;

import android.support.annotation.NonNull;

import com.belretec.activity.comm.FieldContainer;
import com.belretec.activity.comm.WatchSettingsFile;

import java.util.Locale;
import java.util.TimeZone;

public abstract class M3xxSettingsFile<T extends M3xxSettingsFile> extends WatchSettingsFile<T> {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = M3xxSettingsFile.class.getSimpleName();

    /**
     * Unit codes, 0 for imperial and 1 for metric.
     */
    public static final int UNITS_IMPERIAL = 0;
    public static final int UNITS_METRIC = 1;

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    /**
     * Sensitivity codes run from 0 to 2; `createTestFile` uses the middle one.
     */
    public static final int ACEL_SENSITIVITY_LOW = 0;
    public static final int ACEL_SENSITIVITY_MEDIUM = 1;
    public static final int ACEL_SENSITIVITY_HIGH = 2;

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    M3xxSettingsFile(final FieldContainer.FieldCompilation fieldCompilation) {
        super(fieldCompilation);
    }

    /**
     * The chain needs every setter to return the file itself; `updateChecksums` comes last, after
     * every value is set, and the watch time is taken from the device clock, zone and locale at
     * call time.
     */
    public static M3xxSettingsFile createTestFile(@NonNull final String modelNumber) {
        final M3xxSettingsFile settingsFile = newInstance(modelNumber);
        settingsFile
                .setAccelerometerSensitivity(ACEL_SENSITIVITY_MEDIUM)
                .setGender(GENDER_MALE)
                .setAge(40)
                .setWeight(75.0)
                .setHeight(1.78)
                .setStepsGoal(6500.0)
                .setDistanceGoal(5.0)
                .setCaloriesGoal(2500.0)
                .setWatchTime(System.currentTimeMillis(), TimeZone.getDefault(), Locale.getDefault())
                .updateChecksums();
        return settingsFile;
    }

    public static M3xxSettingsFile newInstance(@NonNull final String modelNumber) {
        try {
            // Uses the reflective no-arg constructor, so each concrete settings class needs an
            // accessible one; `get(0)` means the model must list at least one settings file name.
            final M3xxSettingsFile newInstance = (M3xxSettingsFile) M3xxFiles.Type.SETTINGS.getFileClass(modelNumber).newInstance();
            newInstance.setFileName(M3xxFiles.getFileNames(modelNumber, M3xxFiles.Type.SETTINGS).get(0));

            return newInstance;
        }
        catch (final InstantiationException e) {
            // Both reflection failures are rethrown unchecked, with the original exception kept as
            // the cause.
            throw new RuntimeException("Unable to instantiate settings file", e);
        }
        catch (final IllegalAccessException e) {
            throw new RuntimeException("Unable to instantiate settings file", e);
        }
    }

    public abstract M3xxSettingsFile setAccelerometerSensitivity(final int accelerometerSensitivity);

    public abstract int getDistanceAdjustment();

    public abstract int getAccelerometerSensitivity();

    public abstract M3xxSettingsFile setDistanceAdjustment(final int distanceAdjustment);
}
