/*
 * Provides a list-choice setting that tints its summary by enabled state and carries impact flags.
 * It opens its choices in a dialog with a bold, auto-sizing title of up to two lines. Binding
 * decides the dialog buttons: there is never a confirm button, and every key except five listed
 * ones gets a Cancel button. The title text given to setDialogTitle is kept here and handed to the
 * dialog fragment as a ready-made view when the fragment is created.
 */
package com.belretec.activity.settings.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.ListPreferenceDialogFragmentCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.settings.AppPreference;

import me.grantland.widget.AutofitTextView;

public class ExtendedListPreference extends ListPreference
        implements
            AppPreference,
            EditDialogFragmentProvider {
    private static final String LOG_TAG = ExtendedListPreference.class.getSimpleName();
    /**
     * Keys of the preferences whose dialog gets no Cancel button; they are matched against
     * getKey() by exact string equality.
     */
    private static final String KEY_GOAL = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_GOAL_TRACKING";
    private static final String KEY_SENSITIVITY_IQ = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_ACEL_SENSITIVITY";
    private static final String KEY_SENSITIVITY = "com.belretec.activity.comm.m053.settings.M053ParametersPreferenceProvider.KEY_ACEL_SENSITIVITY";
    private static final String KEY_SUBDIAL = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_SUBDIAL_MODE";
    private static final String KEY_SECOND_HAND = "com.belretec.activity.comm.m372.settings.M328ParametersPreferenceProvider.KEY_SECOND_HAND_MODE";

    /**
     * Summary view of the last bound row; it is null until the first bind, so setEnabled before
     * binding changes only the base state.
     */
    private TextView _summaryView;
    /**
     * Title text for the custom dialog title; it is set only through setDialogTitle.
     */
    private String _dialogTitleString;
    private int _impactFlags;

    //region Colors
    private int _enabledTextColor;
    private int _disabledTextColor;
    //endregion

    //region Ctors
    public ExtendedListPreference(Context context) {
        super(context);
        init(context, null);
    }

    public ExtendedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExtendedListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ExtendedListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
    //endregion

    //region binding
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        String key = getKey().toString();

        // Buttons are configured at bind time, before the row can be tapped, so a dialog created
        // afterwards uses them.
        switch (key) {
            case KEY_SENSITIVITY:
            case KEY_GOAL:
            case KEY_SUBDIAL:
            case KEY_SECOND_HAND:
            case KEY_SENSITIVITY_IQ:
                setNegativeButtonText(null);
                break;
            default:
                setNegativeButtonText(R.string.button_label_cancel);
                break;
        }

        // No positive button: picking an item in the list closes the dialog with that choice, so a
        // confirm button would add nothing.
        setPositiveButtonText(null);

        // The summary view is captured for setEnabled; since rows can be rebound, it always refers
        // to the latest bound view.
        _summaryView = (TextView)holder.findViewById(android.R.id.summary);
    }
    //endregion

    //region init
    private void init(Context context, AttributeSet attrs) {
        _enabledTextColor = ContextCompat.getColor(context, R.color.primary_data_text_color);
        _disabledTextColor = ContextCompat.getColor(context, R.color.link_disabled_color);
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

    //region properties
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Colors are applied only once a row has been bound.
        if (_summaryView != null) {
            _summaryView.setTextColor(enabled? _enabledTextColor: _disabledTextColor);
        }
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

    //region create fragment
    @Override
    public DialogFragment createDialogFragment(Preference preference) {
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString(DialogFragment.ARG_KEY, preference.getKey());

        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(dialogBundle);

        // A new title view is built for each dialog: maximum text size 13.5, bold, padding
        // 20/10/20/0 pixels, at most two lines, showing the text last given to setDialogTitle.
        AutofitTextView dialogTitleView = new AutofitTextView(getContext());
        dialogTitleView.setMaxTextSize(13.5f);
        dialogTitleView.setTypeface(null, Typeface.BOLD);
        dialogTitleView.setPadding(20,10,20,0);
        dialogTitleView.setMaxLines(2);
        dialogTitleView.setText(_dialogTitleString);

        fragment.setCustomTitle(dialogTitleView);

        return fragment;
    }
    @Override
    public void setDialogTitle(CharSequence dialogTitle) {
        // The title is kept here instead of being passed to the base class, so it appears only
        // through the custom title view built in createDialogFragment.
        _dialogTitleString = dialogTitle.toString();
    }
    //endregion

    public static class DialogFragment extends ListPreferenceDialogFragmentCompat {

        //region static members
        protected static final String ARG_KEY = "key";
        //endregion

        AutofitTextView _customTitle;

        public void setCustomTitle(AutofitTextView customTitle) {
            _customTitle = customTitle;
        }

        //region Dialog
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            // The custom title goes on the builder before the base class adds the item list and
            // buttons.
            builder.setCustomTitle(_customTitle);
            super.onPrepareDialogBuilder(builder);
        }
        //endregion

        //region life cycle
        @Override
        public void onStart() {
            super.onStart();
            // Colors are applied after super.onStart has shown the dialog, so the buttons exist.
            PreferenceDialogHelper.setDialogButtonColors(getDialog(), ContextCompat.getColor(getContext(), R.color.brand_accent_color));
        }
        //endregion
    }
}
