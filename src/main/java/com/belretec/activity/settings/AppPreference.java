/*
 * Preference impact bit flags: watch sync needed, database update needed, or both combined.
 */
package com.belretec.activity.settings;

public interface AppPreference {
    int IMPACT_REQUIRES_WATCH_SYNC = 0x001;
    int IMPACT_REQUIRES_DB_UPDATE = 0x002;

    public int getImpactFlags();

    public void setImpactFlags(int flags);
}
