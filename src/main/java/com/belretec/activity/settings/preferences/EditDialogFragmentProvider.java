/*
 * Lets a preference build its own editing dialog fragment for the given preference.
 */
package com.belretec.activity.settings.preferences;

import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;

public interface EditDialogFragmentProvider {

    DialogFragment createDialogFragment(Preference preference);
}
