package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.EditTextPreferenceDialogFragmentCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.settings.AppPreference;

/**
 * <p>
 * EditTextPreference that displays its summary as text view that can be enabled and disabled
 * </p>
 *
 * <p><strong>IMPORTANT:</strong> </p>
 *
 * Invocation of {@link #setText(String)} always sets summary to the trimmed string returned by
 * {@link #getText()}, or to none when it is null. In order to achieve custom summary override
 * setText() method to modify value and then call super and update summary text manually.
 * @see EditTextPreference
 */
public class ExtendedEditTextPreference extends EditTextPreference
        implements
            AppPreference,
            EditDialogFragmentProvider {

    private static final String LOG_TAG = ExtendedEditTextPreference.class.getSimpleName();

    /**
     * Cached on bind and null until then. setEnabled only recolors the summary once a bind has
     * happened.
     */
    private TextView _summaryView;
    private int _impactFlags;

    //region Views state
    /**
     * Text color value to apply for enabled view
     */
    private int _enabledTextColor;

    /**
     * Text color value to apply for disabled view
     */
    private int _disabledTextColor;
    //endregion

    //region ctor
    public ExtendedEditTextPreference(Context context) {
        super(context);
        init(context, null);
    }

    public ExtendedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExtendedEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ExtendedEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        _enabledTextColor = ContextCompat.getColor(context, R.color.primary_data_text_color);
        _disabledTextColor = ContextCompat.getColor(context, R.color.link_disabled_color);
    }
    //endregion

    //region properties
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (_summaryView != null) {
            _summaryView.setTextColor(enabled? _enabledTextColor: _disabledTextColor);
        }
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // The summary shows the trimmed text, while the stored value keeps whatever super.setText
        // saved, spaces included. A null text (no value yet) shows no summary.
        setSummary(getText() != null ? getText().trim() : null);
    }

    //endregion

    //region impact
    @Override
    public int getImpactFlags() {
        return _impactFlags;
    }

    @Override
    public void setImpactFlags(int impactFlags) {
        _impactFlags = impactFlags;
    }
    //endregion

    //region color mapping
    public int getEnabledTextColor() {
        return _enabledTextColor;
    }

    public void setEnabledTextColor(int enabledTextColor) {
        _enabledTextColor = enabledTextColor;
    }

    public int getDisabledTextColor() {
        return _disabledTextColor;
    }

    public void setDisabledTextColor(int disabledTextColor) {
        _disabledTextColor = disabledTextColor;
    }
    //endregion

    //region on bind holder
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Kept so setEnabled can recolor the summary without a rebind.
        _summaryView = (TextView)holder.findViewById(android.R.id.summary);
    }
    //endregion

    //region create fragment
    @Override
    public android.support.v4.app.DialogFragment createDialogFragment(Preference preference) {

        // Trim EditText text in order to remove insignificant spaces from beginning and end of it's text
        if (((ExtendedEditTextPreference)preference).getText() != null) {
            ((ExtendedEditTextPreference)preference).setText(((ExtendedEditTextPreference)preference).getText().trim());
        }

        // The cast above assumes the preference passed in is of this class, and trimming writes
        // back through setText before the dialog opens. "key" is the argument the base dialog
        // fragment reads to find its preference.
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString(DialogFragment.ARG_KEY, preference.getKey());

        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(dialogBundle);

        return fragment;
    }
    //endregion

    public static class DialogFragment extends EditTextPreferenceDialogFragmentCompat {
        //region static members
        protected static final String ARG_KEY = "key";
        //endregion

        //region life cycle
        @Override
        public void onStart() {
            super.onStart();
            // Colors are applied after super.onStart() has shown the dialog, so its buttons exist.
            PreferenceDialogHelper.setDialogButtonColors(getDialog(), ContextCompat.getColor(getContext(), R.color.brand_accent_color));
        }
        //endregion
    }
}
