package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;

import com.belretec.activity.R;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalDate;

/**
 * Date preference. The value lives in a {@link CanonicalDate} field, not in shared preferences,
 * and is shown as a long date summary. Tapping it shows a {@link CanonicalDatePreferenceDialogFragment}
 * with a thumbwheel date picker limited to the optional min and max dates.
 */
public class CanonicalDatePreference
        extends DialogPreference
        implements EditDialogFragmentProvider {

    private CanonicalDate _date;
    private CanonicalDate _minDate;
    private CanonicalDate _maxDate;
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
    public CanonicalDatePreference(Context context) {
        // Only the context constructor exists, so this preference is created in code, not inflated
        // from XML.
        super(context);

        setLayoutResource(R.layout.preference_user_profile_item_setting);

        setPersistent(false);
        setPositiveButtonText(getContext().getString(R.string.button_label_save));
        setNegativeButtonText(getContext().getString(R.string.button_label_cancel));

        // The dialog fragment looks for a ThumbwheelDatePickerView with id datePicker in it.
        setDialogLayoutResource(R.layout.preference_dialog_canonical_date);
    }
    //endregion

    //region accessors

    public CanonicalDate getDate() {
        return _date;
    }

    /**
     * Sets the value and refreshes the summary. This does not call the change listener.
     */
    public void setDate(CanonicalDate date) {
        final boolean changed = (_date != null) ? !_date.equals(date) : (date != null);
        _date = date;
        refreshSummary();
        if (changed) {
            notifyChanged();
        }
    }

    public CanonicalDate getMinDate() {
        return _minDate;
    }

    /**
     * Earliest date the dialog offers; null for no limit.
     */
    public void setMinDate(CanonicalDate minDate) {
        _minDate = minDate;
    }

    public CanonicalDate getMaxDate() {
        return _maxDate;
    }

    /**
     * Latest date the dialog offers; null for no limit.
     */
    public void setMaxDate(CanonicalDate maxDate) {
        _maxDate = maxDate;
    }

    /**
     * Currently bound formatter
     * @return Currently bound formatter
     */
    public Formatter getFormatter() {
        if (_formatter == null) {
            setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));
        }
        return _formatter;
    }

    public void setFormatter(Formatter formatter) {
        // The listener moves from the old formatter to the new one, so only the current formatter
        // triggers summary refreshes.
        if (_formatter != null) {
            _formatter.removeOnChangeListener(_formatterChangeListener);
        }

        _formatter = formatter;

        if (_formatter != null) {
            _formatter.addOnChangeListener(_formatterChangeListener);
        }
        refreshSummary();
    }
    //endregion

    private void refreshSummary() {
        if (_date == null) {
            setSummary("");
        } else if (getFormatter() != null) {
            setSummary(getFormatter().dateLong(_date));
        }
    }

    //region dialog
    @Override
    public DialogFragment createDialogFragment(Preference preference) {
        return CanonicalDatePreferenceDialogFragment.createInstance(preference.getKey());
    }
    //endregion
}
