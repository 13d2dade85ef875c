package com.belretec.activity.data.parameters;

import android.support.annotation.Nullable;

import com.belretec.activity.time.WatchTime;

/**
 * Read side of auto sync settings. Both mode getters may return null, so callers must handle a
 * mode that is not set.
 */
public interface AutoSyncParamsSource {
    /** Current mode of auto sync operation (time based or period based) */
    @Nullable
    AutoSyncMode getAutoSyncMode();

    /** Get background sync mode */
    @Nullable
    BackgroundSyncMode getBackgroundSyncMode();

    /** Get number of auto sync times supported */
    int getNumAutoSyncTimes();

    /** Get a specific auto sync time. Returned time may be null. */
    @Nullable
    WatchTime getAutoSyncTime(int position);

    /** Get whether a specific auto sync time is enabled */
    boolean getAutoSyncTimeEnabled(int position);

}
