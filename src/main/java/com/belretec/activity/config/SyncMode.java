package com.belretec.activity.config;

/**
 * Represents the different types of sync modes supported by a watch.
 */
public enum SyncMode {
    /**
     * Sync can be performed only in the foreground.
     */
    FOREGROUND_ONLY,
    /**
     * Sync can be performed in background with the app open.
     */
    BACKGROUND_IN_APP,
    /**
     * Sync can be performed in the background, either with the app open or shut off.
     */
    BACKGROUND_ANY_TIME;

}
