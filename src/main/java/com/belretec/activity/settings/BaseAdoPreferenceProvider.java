/*
 * Shared base for preference providers tied to one watch. Defaults come from the feature manager's
 * model provider for the watch's model number, and setToDefaults pushes them into the group
 * through the subclass's setValues. Helpers add a preference with a key, a title, the common row
 * layout and a change listener.
 */
package com.belretec.activity.settings;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceGroup;

import com.belretec.activity.R;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.WatchID;

public abstract class BaseAdoPreferenceProvider implements AdoPreferenceProvider {

    private final Context _context;
    private final WatchID _watchID;

    protected BaseAdoPreferenceProvider(Context context, WatchID watchID) {
        _watchID = watchID;
        _context = context;
    }

    @Override
    public void setToDefaults(PreferenceGroup parentGroup, Object settingsDefaultsObject) {
        // The argument goes straight to getDefaults, which here ignores it, so the settings
        // fragment can pass null.
        setValues(parentGroup, getDefaults(settingsDefaultsObject));
    }

    @Override
    public ActivityDataObject getDefaults(Object settingsDefaultsObject) {
        // Defaults depend only on the watch's model number and name, not on the
        // settingsDefaultsObject argument.
        WatchModelProvider p = FeatureManager.getInstance().getModelProvider(_watchID.getModelNumber());
        return p.getDefaultWatchParameters(_context, _watchID.getWatchName());
    }

    @Override
    public void onPreferenceChanged(PreferenceGroup parentGroup, Preference pref) {

    }

    protected void addPreferenceToGroup(PreferenceGroup parentGroup, Preference preference, String key, @StringRes int titleResId, final Preference.OnPreferenceChangeListener changeListener) {
        preference.setKey(key);
        // Not persisted to shared preferences, so the shown value comes from setValues rather than
        // from stored preferences.
        preference.setPersistent(false);
        preference.setTitle(titleResId);
        preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
        preference.setOnPreferenceChangeListener(changeListener);
        parentGroup.addPreference(preference);
    }

    /**
     * Same as the resource-title overload but takes the title text directly.
     */
    protected void addPreferenceToGroup(PreferenceGroup parentGroup, Preference preference, String key, CharSequence title, final Preference.OnPreferenceChangeListener changeListener) {
        preference.setKey(key);
        preference.setPersistent(false);
        preference.setTitle(title);
        preference.setLayoutResource(R.layout.preference_user_profile_item_setting);
        preference.setOnPreferenceChangeListener(changeListener);
        parentGroup.addPreference(preference);
    }

    protected Context getContext() {
        return _context;
    }

    protected WatchID getWatchID() {
        return _watchID;
    }
}
