/*
 * Edits a height as text in a dialog while keeping the value as a double that is not saved to
 * shared preferences. The bound Formatter produces the text going into the dialog and parses the
 * text coming back. ActivitySystemParameters then clamps the parsed value before it replaces the
 * stored value and the summary. The formatter is fetched lazily and watched through a listener, so
 * a formatter change redraws the summary.
 */
package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;

import com.belretec.activity.R;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.UserProfileDimension;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;

public class HeightPreference
        extends EditTextPreference
        implements EditDialogFragmentProvider {

    private double _value;
    private Formatter _formatter;

    //region change listener
    private Formatter.OnChangeListener _formatterChangeListener = new Formatter.OnChangeListener() {
        @Override
        public void onChange() {
            refreshSummary();
        }
    };
    //endregion

    //region ctor
    public HeightPreference(Context context) {
        super(context);

        setLayoutResource(R.layout.preference_user_profile_item_setting);

        setPersistent(false);
        setPositiveButtonText(getContext().getString(R.string.button_label_save));
        setNegativeButtonText(getContext().getString(R.string.button_label_cancel));

        setDialogLayoutResource(R.layout.preference_dialog_height_edit);
    }
    //endregion

    //region accessors

    public double getHeight() {
        return _value;
    }

    public void setHeight(double value) {
        setValueImpl(value);
    }

    /**
     * Currently bound formatter
     * @return Currently bound formatter
     */
    public Formatter getFormatter() {
        // The first access fetches the shared formatter and registers the listener on it.
        if (_formatter == null) {
            setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));
        }
        return _formatter;
    }

    public void setFormatter(Formatter formatter) {
        // The listener is removed from the old formatter first, so that formatter no longer
        // refreshes this summary.
        if (_formatter != null) {
            _formatter.removeOnChangeListener(_formatterChangeListener);
        }

        _formatter = formatter;

        if (_formatter != null) {
            _formatter.addOnChangeListener(_formatterChangeListener);
        }
    }
    //endregion

    //region write value
    private void setValueImpl(double value) {
        ActivitySystemParameters sysParams = ActivitySystemParameters.getInstance(getContext());

        // Every write goes through the height constraint, so out-of-range input is stored as the
        // constrained value.
        _value = sysParams.constrainUserProfile(UserProfileDimension.HEIGHT, value);

        refreshSummary();
    }
    //endregion

    public void refreshSummary() {
        if (getFormatter() != null) {
            setSummary(getFormatter().height(getHeight(), true, true));
        }
    }

    //region get value
    @Override
    public String getText() {
        // The dialog's edit field gets the height formatted with both flags false, while the
        // summary uses both flags true.
        return getFormatter().height(getHeight(), false, false).toString();
    }
    //endregion

    @Override
    public void setText(String text) {
        // Typed text never reaches the base class; it is parsed into a number and goes through the
        // same clamp and summary refresh as setHeight.
        setValueImpl(getFormatter().parseHeightValue(text));
    }

    //region dialog
    @Override
    public DialogFragment createDialogFragment(Preference preference) {
        Bundle dialogBundle = new Bundle();
        // Uses the same "key" argument name that the other dialog fragments use to find their
        // preference.
        dialogBundle.putString("key", preference.getKey());

        HeightPreferenceDialogFragment fragment = new HeightPreferenceDialogFragment();
        fragment.setArguments(dialogBundle);

        return fragment;
    }
    //endregion
}
