package com.belretec.connected.functions.sync;

/**
 * Receives the choice made in SyncSettingsDialogFragment.
 */
public interface SyncSetting {
    /**
     * Select what settings to Sync.
     * @param setting
     *  0 use App's settings
     *  1 keep watch settings
     */
    void SyncSettings(int setting);
}
