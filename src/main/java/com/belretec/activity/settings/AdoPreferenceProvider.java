/*
 * Contract for one block of settings backed by an ActivityDataObject. The implementer builds its
 * preferences into a group, copies an object's values into them, reads edited values back into an
 * object, and supplies defaults.
 */
package com.belretec.activity.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;

import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.format.Formatter;

public interface AdoPreferenceProvider {
    CharSequence getCategoryTitle();

    int addPreferences(PreferenceGroup parentGroup, Formatter formatter, Preference.OnPreferenceChangeListener changeListener);

    void setValues(@NonNull PreferenceGroup parentGroup, @NonNull ActivityDataObject ado);

    /**
     * previousAdo may be null, because the fragment passes whatever its load returned as the base
     * for the result.
     */
    ActivityDataObject readValues(@NonNull PreferenceGroup parentGroup, @Nullable ActivityDataObject previousAdo);

    void setToDefaults(PreferenceGroup parentGroup, Object settingsDefaultsObject);

    ActivityDataObject getDefaults(Object settingsDefaultsObject);

    void onPreferenceChanged(PreferenceGroup parentGroup, Preference pref);
}
