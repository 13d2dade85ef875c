/*
 * A DialogPreference that holds its own Intent and launches it only after the user confirms with
 * OK. setIntent and getIntent are overridden to keep the intent in _intent rather than in the base
 * preference. createDialogFragment builds the nested DialogFragment and passes it this
 * preference's key. When that fragment closes with a positive result, it starts the stored intent
 * with the fragment's context. init sets the OK and Cancel labels and a placeholder dialog
 * message.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belretec.activity.R;

public class ConfirmationIntentPreference extends DialogPreference implements EditDialogFragmentProvider {

    private static final String LOG_TAG = ConfirmationIntentPreference.class.getSimpleName();

    /**
     * The intent launched after confirmation. It is null until setIntent is called.
     */
    private Intent _intent;

    @TargetApi(21)
    public ConfirmationIntentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @TargetApi(21)
    public ConfirmationIntentPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ConfirmationIntentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ConfirmationIntentPreference(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Runs after the superclass constructor in every constructor, so these labels and the
     * placeholder message are what this preference shows unless they are changed later.
     */
    private void init(Context context, AttributeSet attrs) {
        setPositiveButtonText(getContext().getString(R.string.button_label_ok));
        setNegativeButtonText(getContext().getString(R.string.button_label_cancel));
        setDialogMessage("---- message not configured ----");
    }

    @Override
    public void setIntent(Intent intent) {
        _intent = intent;
    }

    @Override
    public Intent getIntent() {
        return _intent;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    /**
     * The key goes under "key", which PreferenceDialogFragmentCompat reads to find the preference
     * this fragment serves.
     */
    @Override
    public android.support.v4.app.DialogFragment createDialogFragment(Preference preference) {
        Bundle args = new Bundle();
        args.putString(DialogFragment.ARG_KEY, preference.getKey());
        DialogFragment df = new DialogFragment();
        df.setArguments(args);
        return df;
    }

    // --

    public static class DialogFragment extends PreferenceDialogFragmentCompat {
        protected static final String ARG_KEY = "key";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            Log.i(LOG_TAG, "onBindDialogView");
        }

        /**
         * Only a positive result launches anything, and nothing happens when no intent has been
         * set. getPreference resolves to the preference whose key was passed, so getIntent returns
         * its _intent.
         */
        @Override
        public void onDialogClosed(boolean ok) {
            if (ok) {
                Log.i(LOG_TAG, "-Done, b="+ok);
                Intent intent = getPreference().getIntent();
                if (intent != null) {
                    // The activity is started from the fragment's context.
                    getContext().startActivity(intent);
                }
            }
        }

        /**
         * After super.onStart the dialog is showing, so its buttons exist and can be tinted with
         * the accent colour.
         */
        @Override
        public void onStart() {
            super.onStart();
            PreferenceDialogHelper.setDialogButtonColors(getDialog(),
                    ContextCompat.getColor(getContext(), R.color.brand_accent_color));
        }
    };

}
