/*
 * The setter side of auto-sync settings, where each setter returns T: mode, background mode, and a
 * time and enabled flag per slot, with getNumAutoSyncTimes giving the slot count.
 */
package com.belretec.activity.data.parameters;

import android.support.annotation.Nullable;

import com.belretec.activity.time.WatchTime;

public interface AutoSyncParamsBuilder<T> {
    int getNumAutoSyncTimes();

    T setAutoSyncMode(AutoSyncMode mode);

    T setBackgroundSyncMode(BackgroundSyncMode mode);

    T setAutoSyncTime(int slot, @Nullable WatchTime time);

    T setAutoSyncTimeEnabled(int slot, boolean enabled);
}
