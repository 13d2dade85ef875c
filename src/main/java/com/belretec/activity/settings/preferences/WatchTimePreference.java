package com.belretec.activity.settings.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.databinding.PreferenceDialogWatchTimeBinding;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.AppPreference;
import com.belretec.activity.time.WatchTime;

import timber.log.Timber;

/**
 * A custom {@link Preference} that displays a time of day {@link DialogPreference} for
 * configuring its value.  A time is displayed as a time summary. Clicking the button presents the
 * user with a dialog in which any time in a 24 hour day can be selected.  Selected times are
 * held in the form of a {@link WatchTime} object.
 *
 * If the preference's value is null, then the summary is empty.
 *
 * If the preference's value is non null, then the time is displayed in locale time of day format.
 * Tapping on the value shows a dialog with a time picker so that the user can adjust the value.
 */
public class WatchTimePreference extends DialogPreference implements EditDialogFragmentProvider, AppPreference {
    /** Tag name for log messages. */
    private static final String LOG_TAG = WatchTimePreference.class.getSimpleName();

    /**
     * A bitmask stored only for AppPreference callers. Nothing in this class reads it.
     */
    private int _impactFlags;
    private WatchTime _time;

    private Formatter _formatter;

    public WatchTimePreference(Context context) {
        super(context);
        init(context, null);
    }

    public WatchTimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WatchTimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WatchTimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Gets a set of runtime impact flags indicating what parts of the application are affected
     * when this application preference's value changes.
     */
    @Override
    public int getImpactFlags() {
        return _impactFlags;
    }

    /**
     * Specifies a combination of constants that indicate what parts of the application are affected
     * when this application preference changes.
     */
    @Override
    public void setImpactFlags(int impactFlags) {
        _impactFlags = impactFlags;
    }

    public WatchTime getTime() {
        return _time;
    }

    /**
     * Whether the value changed is decided before assignment, and two nulls count as unchanged.
     * The summary is always refreshed. This does not persist the value or call the change
     * listener.
     */
    public void setTime(WatchTime time) {
        boolean changed = true;
        if (_time != null) {
            changed = !_time.equals(time);
        } else if (time == null) {
            changed = false;
        }

        _time = time;

        // Update visual representation (summary).
        if (_time != null) {
            // Shown as today's date at that time, formatted in the locale's time-of-day style.
            setSummary(getFormatter().timeOfDay(_time.getTimeToday()));
        } else {
            setSummary("");
        }

        if (changed) {
            // Notify the base class that the preference has changed.
            notifyChanged();
        }
    }

    /**
     * No change listener is registered on this formatter, so formatter changes appear only at the
     * next setTime.
     */
    public Formatter getFormatter() {
        if (_formatter == null) {
            _formatter = FormatManager.getInstance().getFormatter(getContext(), false);
        }
        return _formatter;
    }

    /**
     * The summary is not re-rendered. The new formatter is used from the next setTime.
     */
    public void setFormatter(Formatter formatter) {
        _formatter = formatter;
    }

    private void init(Context context, AttributeSet attrs) {
        setPositiveButtonText(getContext().getString(R.string.button_label_save));
        setNegativeButtonText(getContext().getString(R.string.button_label_cancel));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // When persistent, the value is restored from storage, so only the base state is kept.
        final Parcelable superState = super.onSaveInstanceState();
        // Check whether this Preference is persistent (continually saved).
        if (isPersistent()) {
            // No need to save instance state since it's persistent;
            // use superclass state.
            return superState;
        }

        // Create instance of custom BaseSavedState.
        final SavedState myState = new SavedState(superState);

        // Set the state's value with the class member that holds current
        // setting value.
        myState.value = getTime();

        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Check whether we saved the state in onSaveInstanceState.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save custom state; call superclass.
            super.onRestoreInstanceState(state);
            return;
        }

        // Cast state to custom BaseSavedState and pass to superclass.
        SavedState myState = (SavedState) state;
        // The base state is restored before the value is applied.
        super.onRestoreInstanceState(myState.getSuperState());

        // Set this Preference's value to reflect the restored state.
        setTime(myState.value);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }

    @Override
    public android.support.v4.app.DialogFragment createDialogFragment(Preference preference) {
        Bundle args = new Bundle();
        args.putString(DialogFragment.ARG_KEY, preference.getKey());
        // The 24-hour choice is captured when the fragment is created. A system setting changed
        // later is not seen by that dialog.
        args.putBoolean(DialogFragment.ARG_24HR, DateFormat.is24HourFormat(getContext()));

        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class DialogFragment extends PreferenceDialogFragmentCompat {
        protected static final String ARG_KEY = "key";
        protected static final String ARG_24HR = "com.belretec.activity.settings.preferences.DialogFragment.ARG_24HR";

        public class DataBinder {
            public boolean is24Hr() {
                return _24Hr;
            }
        }

        private final DataBinder _dataBinder = new DataBinder();
        private PreferenceDialogWatchTimeBinding _binding;
        private boolean _24Hr;


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // If the argument is absent, the dialog falls back to 12-hour mode.
            _24Hr = getArguments().getBoolean(ARG_24HR, false);
        }

        @Override
        protected View onCreateDialogView(Context context) {
            _binding = PreferenceDialogWatchTimeBinding.inflate(LayoutInflater.from(context),
                    null, false);
            _binding.setBinder(_dataBinder);

            return _binding.getRoot();
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            Timber.i("onBindDialogView");

            WatchTimePreference timePref = getWatchTimePreference();
            if (timePref != null) {
                WatchTime time = timePref.getTime();
                if (time != null) {
                    setPickers(time);
                } else {
                    // With no stored time, the picker starts at noon.
                    setPickers(WatchTime.createInstance(12, 0, 0));
                }
            }

            // prevent loop around on hours and minutes pickers
            _binding.timePicker.setAllowWrap(false);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onStart() {
            super.onStart();

            // Apply accent color to the dialog buttons
            PreferenceDialogHelper.setDialogButtonColors(getDialog(),
                    ContextCompat.getColor(getContext(), R.color.brand_accent_color));
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            if (positiveResult) {
                WatchTime t = readPickers();
                Timber.i("-Done, t=" + t);

                // Notify the listener and apply the value if it is accepted.
                WatchTimePreference pref = getWatchTimePreference();
                // A listener that returns false rejects the time, and the preference keeps its
                // current value.
                if (pref != null && pref.callChangeListener(t)) {
                    pref.setTime(t);
                }
            }
        }

        private WatchTime readPickers() {
            return _binding.timePicker.getSelectedTime();
        }

        private void setPickers(@NonNull WatchTime time) {
            _binding.timePicker.setSelectedTime(time);
        }

        private WatchTimePreference getWatchTimePreference() {
            return (getPreference() != null && (getPreference() instanceof WatchTimePreference)) ?
                    (WatchTimePreference) getPreference() : null;
        }
    }

    /**
     * SavedState, a subclass of {@link Preference.BaseSavedState}, will store the state
     * of WatchTimePreference.
     * <p>
     * It is important to always call through to super methods.
     */
    public static class SavedState extends BaseSavedState {
        @SuppressWarnings("WeakerAccess")
        WatchTime value;

        SavedState(Parcel source) {
            // Reads must follow the order written in writeToParcel: the base state first, then the
            // value.
            super(source);

            // Get the current preference's value.
            value = source.readParcelable(WatchTime.class.getClassLoader());
        }

        @SuppressWarnings("WeakerAccess")
        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // The base state is written first, matching the read order in SavedState(Parcel).
            super.writeToParcel(dest, flags);

            // Write the preference's value.
            dest.writeParcelable(value, flags);
        }

        SavedState(Parcelable superState) {
            // Used when saving. The value is set by onSaveInstanceState.
            super(superState);
        }

        /**
         * Standard creator object using an instance of this class to create
         * new instances.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
    }
}
