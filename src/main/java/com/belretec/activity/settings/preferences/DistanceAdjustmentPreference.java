/*
 * Stores an integer setting kept within a minimum and maximum, shows it as the summary through an
 * optional format string, and edits it in a nested dialog fragment with a text field. The fragment
 * is created with only the preference key and finds the preference through its target fragment. It
 * fills the field with the current value, input type and units label. Pressing OK marks success
 * and dismisses; the dismissal then parses the text, clamps it through setValue and notifies the
 * change listener. Cancel, or any other dismissal, leaves the value untouched.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belretec.activity.databinding.PreferenceDialogDistanceAdjustmentBinding;
import com.belretec.activity.dialogs.ButtonClickHandler;
import com.belretec.activity.settings.AppPreference;

public class DistanceAdjustmentPreference extends DialogPreference
        implements EditDialogFragmentProvider, AppPreference {
    /**
     * The default range is 0 to 100 inclusive until setLimits replaces it.
     */
    private int _maxValue = 100;
    private int _value;
    private int _minvalue = 0;
    private int _impactFlags;
    private String _format;
    /**
     * Plain unsigned digits by default; setLimits switches to signed entry when the minimum is
     * negative.
     */
    private int _inputType = InputType.TYPE_CLASS_NUMBER;
    private String _unitsLabel;

    public DistanceAdjustmentPreference(Context context) {
        super(context);
    }

    public DistanceAdjustmentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DistanceAdjustmentPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DistanceAdjustmentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getImpactFlags() {
        return _impactFlags;
    }

    @Override
    public void setImpactFlags(int flags) {
        _impactFlags = flags;
    }

    @Override
    public DialogFragment createDialogFragment(Preference preference) {
        final Bundle bundle = new Bundle();
        bundle.putString("key", preference.getKey());
        final DistanceDialogFragment fragment = new DistanceDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Clamps to the inclusive range. With the default 0..100, 150 becomes 100, -5 becomes 0 and 42
     * stays 42.
     */
    public int constrainValue(int value) {
        int result = value;
        if (value < _minvalue) {
            result = _minvalue;
        } else if (value > _maxValue) {
            result = _maxValue;
        }
        return result;
    }

    public void setValue(int value) {
        _value = constrainValue(value);
        refreshSummary();
    }

    public int getValue() {
        return _value;
    }

    /**
     * Equal limits are accepted, so later setValue calls always yield that one number. The current
     * value is not re-clamped here; it only moves into the new range on the next setValue call.
     */
    public void setLimits(int minValue, int maxValue) {
        if (maxValue < minValue) {
            throw new IllegalArgumentException("Invalid limits, max must be > min.  max=" +
                    maxValue + " min=" + minValue);
        }
        _maxValue = maxValue;
        _minvalue = minValue;

        // If min value less than zero, then allow signed values
        _inputType = (minValue < 0) ?
                (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED) :
                InputType.TYPE_CLASS_NUMBER;
    }

    public void setFormat(String format) {
        _format = format;
    }

    public void setUnitsLabel(String unitsLabel) {
        _unitsLabel = unitsLabel;
    }

    public String getUnitsLabel() {
        return _unitsLabel;
    }

    /**
     * Without a format the summary is the bare number; a format string receives the value as its
     * only argument.
     */
    public void refreshSummary() {
        if (_format != null) {
            setSummary(String.format(_format, _value));
        } else {
            setSummary(Integer.toString(_value));
        }
    }

    public int getInputType() {
        return _inputType;
    }


    public static class DistanceDialogFragment extends DialogFragment implements ButtonClickHandler {
        protected static final String ARG_KEY = "key";

        private PreferenceDialogDistanceAdjustmentBinding _binding;
        private boolean _success = false;
        private DistanceAdjustmentPreference _preference;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            DistanceAdjustmentPreference preference = getDistanceAdjustmentPreference();

            if (preference != null) {
                _binding = PreferenceDialogDistanceAdjustmentBinding.inflate(inflater, null, false);

                _binding.setTitle(preference.getDialogTitle());
                _binding.setHandler(this);

                // The dialog already exists when the view is built, so its window can be told to
                // show the soft keyboard right away.
                _binding.input.setText("" + preference.getValue());
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                _binding.input.setInputType(preference.getInputType());

                if (preference.getUnitsLabel() != null) {
                    _binding.unitsLabel.setText(preference.getUnitsLabel());
                }
            }
            return _binding.getRoot();
        }

        /**
         * Parses the text as a double and truncates toward zero, so "12.7" gives 12 and "-3.9"
         * gives -3. Empty or unparsable text gives 0, which setValue then clamps into range.
         */
        private int getInput() {
            String distanceAdjustmentInput = _binding.input.getText().toString();
            try {
                return TextUtils.isEmpty(distanceAdjustmentInput) ? 0 : (int) Double.parseDouble(distanceAdjustmentInput);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private DistanceAdjustmentPreference getDistanceAdjustmentPreference() {
            if (_preference == null) {
                final String key = getArguments().getString(ARG_KEY);
                final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) getTargetFragment();
                _preference = (DistanceAdjustmentPreference) fragment.findPreference(key);
            }
            return _preference;
        }

        @Override
        public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onDismiss(final DialogInterface dialog) {
            super.onDismiss(dialog);
            // Every dismissal path runs this, including back press or touching outside, and those
            // keep _success false.
            onDialogClosed(_success);
        }

        public void onDialogClosed(boolean ok) {
            if (ok) {
                int newVal = getInput();
                final DistanceAdjustmentPreference pref = getDistanceAdjustmentPreference();
                if (pref != null) {
                    // setValue clamps first, so the listener receives the stored, in-range value.
                    // Its return value is not used, so the listener cannot block the change.
                    pref.setValue(newVal);
                    pref.callChangeListener(pref.getValue());
                }
            }
        }

        @Override
        public void onCancelClicked(View v) {
            _success = false;
            dismiss();
        }

        /**
         * Only this button sets success, so a typed value is committed solely through OK.
         */
        @Override
        public void onOkClicked(View v) {
            _success = true;
            dismiss();
        }

        @Override
        public void onFunctionClicked(View v) {
            // No button allocated for this function
        }
    }
}
