/*
 * Wraps a SharedPreferences store to save and read boolean flags. getIns lazily creates one shared
 * instance backed by the default preferences of the application context, and the public
 * constructor accepts any other store.
 */
package com.belretec.connected.functions.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.belretec.connected.TimexActivityApplication;

/**
 * Timex Activity Preference
 */
public class Preferences {

    public static final String IS_SYNCED = "is_synced";

    private static Preferences preferences;

    private SharedPreferences sharedPreferences;

    public Preferences(SharedPreferences defaultSharedPreferences) {
        this.sharedPreferences = defaultSharedPreferences;
    }

    public void clear() {
        // commit() writes synchronously on the calling thread and removes every key, including
        // flags such as IS_SYNCED.
        sharedPreferences.edit().clear().commit();
    }



    /**
     * Synchronized so that concurrent first calls create only one instance;
     * TimexActivityApplication.context is read only on that first call.
     */
    public static synchronized Preferences getIns() {
        if (preferences == null) {
            preferences = new Preferences(PreferenceManager.getDefaultSharedPreferences(TimexActivityApplication.context));
        }
        return preferences;
    }

    public void storeBoolean(@NonNull String id, @NonNull boolean isEnabled) {
        sharedPreferences.edit().putBoolean(id, isEnabled).commit();
    }

    public boolean getStoredBoolean(@NonNull String id) {
        // A key that was never stored, or was removed by clear(), reads as false.
        return sharedPreferences.getBoolean(id, false);
    }

}
