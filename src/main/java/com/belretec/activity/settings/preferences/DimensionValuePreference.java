/*
 * Edits a numeric goal for one ActivityDimension through a text-entry dialog. setDimension drives
 * the title, icon, key and dialog text. Each value is clamped by
 * ActivitySystemParameters.constrainDailyGoal and copied as formatted text into the base text and
 * the summary. Text typed into the dialog comes back through setText and is parsed by the
 * formatter into a number. The formatter is fetched lazily from FormatManager, with a change
 * listener that refreshes the summary and is moved on attach and detach. createDialogFragment
 * opens SleepGoalPickerDialogFragment for SLEEP_TIME and the nested DialogFragment for other
 * dimensions.
 */
package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.dialogs.SleepGoalPickerDialogFragment;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;

/**
 * A preference for entering dimension values in the preference management screen.  Displays like a normal text entry preference in which the
 * key-entry triggers the dialog.
 *
 */
public class DimensionValuePreference extends EditTextPreference implements EditDialogFragmentProvider {
    private ActivityDimension _dimension;
    private double _value;
    private Formatter _formatter;
    /**
     * Re-renders the summary whenever the formatter reports a change, without changing the stored
     * value.
     */
    private Formatter.OnChangeListener _formatterChangeListener = new Formatter.OnChangeListener() {
        public void onChange() {
            refreshSummary();
        }
    };

    public DimensionValuePreference(Context context) {
        super(context);
        init(context, null);
    }

    public DimensionValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DimensionValuePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public DimensionValuePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public Formatter getFormatter() {
        // Created on first use through setFormatter, so the change listener is registered on it.
        if (_formatter == null) {
            setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));
        }
        return _formatter;
    }

    public void setFormatter(Formatter formatter) {
        // Unregisters from the previous formatter so that it no longer refreshes this summary.
        if (_formatter != null) {
            _formatter.removeOnChangeListener(_formatterChangeListener);
        }
        _formatter = formatter;
        if (_formatter != null) {
            _formatter.addOnChangeListener(_formatterChangeListener);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Removing the listener before adding it again keeps repeated attach calls from stacking
        // registrations.
        if (_formatter != null) {
            _formatter.removeOnChangeListener(_formatterChangeListener);
            _formatter.addOnChangeListener(_formatterChangeListener);
        }
    }

    @Override
    public void onDetached() {
        if (_formatter != null) {
            _formatter.removeOnChangeListener(_formatterChangeListener);
        }
        super.onDetached();
    }

    public ActivityDimension getDimension() {
        return _dimension;
    }

    /**
     * The dimension must not be null, because setDimensionImpl calls methods on it. The preference
     * key also becomes the dimension's name.
     */
    public void setDimension(ActivityDimension dimension) {
        _dimension = dimension;
        setDimensionImpl(_dimension);
    }

    public double getValue() {
        return _value;
    }

    /**
     * Ignored until a dimension is set, since clamping and formatting both need it.
     */
    public void setValue(double value) {
        if (_dimension != null) {
            setValueImpl(value);
        }
    }

    @Override
    public void setText(String text) {
        // Dialog text is parsed back into a number for the current dimension; with no dimension
        // set, setValue discards the result.
        setValue(getFormatter().parseDimensionValue(getDimension(), text));
    }

    private void init(Context cvontext, AttributeSet attrs) {
        setPositiveButtonText(getContext().getString(R.string.button_label_save));
        setNegativeButtonText(getContext().getString(R.string.button_label_cancel));
        setDialogLayoutResource(R.layout.preference_dialog_dimension_edit);
        setLayoutResource(R.layout.preference_dimension_value_setting);
    }

    private void setDimensionImpl(ActivityDimension dimension) {
        setTitle(dimension.getTitle());
        setIcon(getFormatter().getDimensionIcon(dimension));
        // Replaces any key given in XML, so the persisted value is stored under the dimension's
        // name.
        setKey(dimension.name());
        setDialogTitle(dimension.getTitle());
        setDialogIcon(getFormatter().getDimensionIcon(dimension));
        setDialogMessage(String.format(getContext().getString(R.string.enter_blank_goal), getContext().getString(dimension.getTitle())));
        // Clamps and re-formats the current value for the new dimension. If no value has been set
        // yet, the clamped value starts from 0.0.
        setValueImpl(_value);
    }

    private void setValueImpl(double value) {
        // Stores the clamped value, not the raw input.
        _value = ActivitySystemParameters.getInstance(getContext()).constrainDailyGoal(_dimension, value);
        // Calls super.setText because the overridden setText parses and calls setValue again,
        // which would come back here without end.
        super.setText(getFormatter().dimensionValue(getDimension(), getValue(), false).toString());
        refreshSummary();
    }

    private void refreshSummary() {
        // The summary uses the formatter with the flag true, while the edit text above uses false.
        setSummary(getFormatter().dimensionValue(getDimension(), getValue(), true));
    }

    @Override
    public android.support.v4.app.DialogFragment createDialogFragment(Preference preference) {
        Bundle args = new Bundle();
        args.putString(DialogFragment.ARG_KEY, preference.getKey());
        android.support.v4.app.DialogFragment fragment;

        // Fails when no dimension has been set, since _dimension is dereferenced here.
        if (_dimension.equals(ActivityDimension.SLEEP_TIME)) {
            setDialogLayoutResource(R.layout.preference_dialog_dimension_edit);
            fragment = new SleepGoalPickerDialogFragment();
        }
        else {
            fragment = new DialogFragment();
        }

        fragment.setArguments(args);
        return fragment;
    }

    public static class DialogFragment extends EditTextPreferenceDialogFragmentCompat {
        protected static final String ARG_KEY = "key";

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            if (getPreference() instanceof DimensionValuePreference) {
                DimensionValuePreference pref = (DimensionValuePreference)getPreference();
                TextView unitsView = (TextView)view.findViewById(R.id.units_label);
                if (unitsView != null) {
                    // Labels the units with a formatter fetched from FormatManager, not with the
                    // preference's own formatter.
                    unitsView.setText(FormatManager.getInstance().getFormatter(getContext(), false).getUnitsLabel(pref.getDimension()));
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs after super.onStart, once the dialog is showing and its buttons exist to be
            // coloured.
            PreferenceDialogHelper.setDialogButtonColors(getDialog(), ContextCompat.getColor(getContext(), R.color.brand_accent_color));
        }


    }
}
