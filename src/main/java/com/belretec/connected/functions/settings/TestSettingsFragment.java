/*
 * Builds the pref_test preference screen and opens custom dialogs for preferences that supply
 * their own, leaving every other preference to the library.
 */
package com.belretec.connected.functions.settings;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.belretec.activity.settings.preferences.EditDialogFragmentProvider;
import com.belretec.connected.R;

/**
 * Shows the test preference screen (pref_test), whose defaults EntryActivity applies at start.
 */
public class TestSettingsFragment extends PreferenceFragmentCompat {

    public static TestSettingsFragment newInstance() {
        return new TestSettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_test, rootKey);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // Preferences with their own dialog show it the same way CombinedSettingsFragment does.
        if (preference instanceof EditDialogFragmentProvider) {
            DialogFragment dialogFragment = ((EditDialogFragmentProvider) preference).createDialogFragment(preference);
            // The dialog can reach this fragment through getTargetFragment; the request code is 0.
            dialogFragment.setTargetFragment(this, 0);
            // Uses the same tag as the support preference library's own dialogs, so the library's
            // check for an open dialog also sees this one.
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
