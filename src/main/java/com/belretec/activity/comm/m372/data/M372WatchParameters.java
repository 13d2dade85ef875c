/*
 * Holds parameters for the M372 model, which adds no settings beyond those of M3xxWatchParameters.
 * It supplies defaults, a wrap that keeps the type, and a Builder whose build produces this type.
 * It writes settings by delegating wholly to the superclass.
 */
package com.belretec.activity.comm.m372.data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belretec.activity.comm.m372.files.M3xxSettingsFile;
import com.belretec.activity.data.objects.WatchParameters;

public class M372WatchParameters extends M3xxWatchParameters {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = M372WatchParameters.class.getSimpleName();


    //---  Factory methods ---

    public static M372WatchParameters createDefaultInstance(final String watchName) {
        // Defaults set only the shared sensitivity, distance, sleep period, model and name fields.
        final Builder builder = new Builder();

        // Set default parameters
        builder.setAcelSensitivity(AcelSensitivity.MEDIUM)
               .setDistanceAdjustment(0)
               .setSleepTrackingPeriod(DEFAULT_SLEEP_TRACKING_PERIOD)
               .setModelNumber("M372")
               .setWatchName(watchName)
        ;

        return builder.build();
    }

    public static M372WatchParameters wrapInstance(final WatchParameters rawParameters) {
        if (rawParameters == null) {
            return null;
        }
        else if (rawParameters instanceof M372WatchParameters) {
            return (M372WatchParameters) rawParameters;
        }
        else {
            // The cast throws ClassCastException if the base factory yields another subtype.
            return (M372WatchParameters) M3xxWatchParameters.wrapInstance(rawParameters);
        }
    }

    //---  Instance methods ---

    public M372WatchParameters(final WatchParameters orig) {
        super(orig);
    }

    /**
     * Private, so builder-made instances come only through Builder.build.
     */
    private M372WatchParameters(final Builder builder) {
        super(builder);
    }

    //---  Settings file loading ---

    @Override
    public void writeParametersToSettingsFile(@NonNull final M3xxSettingsFile settingsFile, final Context context) {
        super.writeParametersToSettingsFile(settingsFile, context);
    }

    // -- Factory for Builder

    @Override
    public Builder getCopyBuilder() {
        return new Builder(this);
    }

    //--- Builder ---

    public static class Builder extends M3xxWatchParameters.Builder<M372WatchParameters> {

        public Builder() {
            super();
        }

        public Builder(final M372WatchParameters orig) {
            super(orig);
        }

        @Override
        public M372WatchParameters build() {
            return new M372WatchParameters(this);
        }
    }

    //--- End ---
}
