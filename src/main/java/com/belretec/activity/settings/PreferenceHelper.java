/*
 * Fills a ListPreference from an enum type. The entry values are the constant names in declaration
 * order. The visible entries at the same indexes are string resources named by constants that
 * implement DescriptionProvider, and a constant whose resource is missing falls back to its name.
 */
package com.belretec.activity.settings;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.preference.ListPreference;
import android.util.Log;

import com.belretec.activity.data.DescriptionProvider;

/**
 * Helper methods and classes for setting preferences.
 */

public class PreferenceHelper {
    private static final String LOG_TAG = PreferenceHelper.class.getSimpleName();

    public static <K extends Enum<K>> void setEntriesFromEnum(Context context, Class<K> enumClass, ListPreference preference) {
        K[] enumValues = enumClass.getEnumConstants();
        // An enum with no constants leaves the preference unchanged.
        if (enumValues.length == 0) {
            return;
        }
        CharSequence[] keys = new CharSequence[enumValues.length];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = enumValues[i].name();
        }
        preference.setEntryValues(keys);

        CharSequence[] entries = new CharSequence[keys.length];
        for (int i = 0; i < entries.length; i++) {
            K entryVal = enumValues[i];
            // A constant that does not implement DescriptionProvider leaves its entry null.
            if (entryVal instanceof DescriptionProvider) {
                try {
                    entries[i] = context.getText(((DescriptionProvider) entryVal).getTitle());
                } catch (Resources.NotFoundException ex) {
                    Log.e(LOG_TAG, "Title resource not found for " + enumClass.getSimpleName() + ": " + entryVal.name() + " err=" + ex.getMessage());
                    entries[i] = entryVal.name();
                }
            }
        }
        // Entries and entry values have the same length and match by index, since both arrays
        // follow the enum order.
        preference.setEntries(entries);
    }

}
