package com.belretec.activity.settings.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.belretec.activity.R;
import com.belretec.activity.databinding.PreferenceDialogTimeIntervalBinding;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.WatchTime;

/**
 * A custom {@link Preference} that displays a time interval {@link DialogPreference} for
 * configuring its value.  A time is displayed as a time summary. Clicking the button presents the
 * user with a dialog in which any time in the range of 00:00:00 to 23:59:59 can be selected.
 *
 * The time interval is displayed as an elapsed time in the summary. A null value is shown as
 * zero. Tapping on the value shows a dialog with hours, minutes and optionally seconds pickers so
 * the user can adjust the values.
 *
 * The caller can customize the display to omit the display of seconds (resulting in hh:mm)
 * if desired.  Also, the caller can set minimum and maximum values so that the minimum value
 * is not 00:00:00 or the maximum is not 23:59:59.
 */
public class TimeIntervalPreference extends DialogPreference implements EditDialogFragmentProvider {
    /** Format flag: include seconds in the displayed interval. */
    public static final int FLAG_DISPLAY_SECONDS = 1;

    private static final String LOG_TAG = TimeIntervalPreference.class.getSimpleName();

    /**
     * The dialog's default lower bound when the caller sets no minimum.
     */
    protected static final WatchTime DEFAULT_MIN_INTERVAL_VALUE = WatchTime.createInstance(0, 0, 0);
    /**
     * The dialog's default upper bound. Callers can narrow the range with setMinValue and
     * setMaxValue.
     */
    protected static final WatchTime DEFAULT_MAX_INTERVAL_VALUE = WatchTime.createInstance(23, 59, 59);

    private int _formatFlags;
    private WatchTime _value;
    private WatchTime _minValue = DEFAULT_MIN_INTERVAL_VALUE;
    private WatchTime _maxValue = DEFAULT_MAX_INTERVAL_VALUE;

    private Formatter _formatter;
    /**
     * This is held in a field so that setFormatter can remove the same instance it added. It
     * re-renders the summary whenever the formatter's settings change.
     */
    private Formatter.OnChangeListener _formatterChangeListener = new Formatter.OnChangeListener() {
        @Override
        public void onChange() {
            refreshSummary();
        }
    };


    public TimeIntervalPreference(Context context) {
        super(context);
        init(context, null);
    }

    public TimeIntervalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimeIntervalPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimeIntervalPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public WatchTime getTimeInterval() {
        return _value;
    }

    public void setTimeInterval(WatchTime timeInterval) {
        setValueImpl(timeInterval);
    }

    /**
     * Bitmask of FLAG_ constants.
     */
    public int getFormatFlags() {
        return _formatFlags;
    }

    /**
     * This does not refresh the summary. The new precision shows on the next refreshSummary call,
     * and in the dialog's seconds picker the next time the dialog view is created.
     */
    public void setFormatFlags(int formatFlags) {
        _formatFlags = formatFlags;
    }

    public WatchTime getMinValue() {
        return _minValue;
    }

    /**
     * The value is not checked against the maximum. The dialog copies both limits only when its
     * view is created, so changes made while the dialog is open take effect on the next open.
     */
    public void setMinValue(WatchTime minValue) {
        _minValue = minValue;
    }

    public WatchTime getMaxValue() {
        return _maxValue;
    }

    public void setMaxValue(WatchTime maxValue) {
        _maxValue = maxValue;
    }

    /**
     * Creating the formatter through setFormatter also registers the change listener. A lazily
     * created formatter therefore keeps the summary up to date as well.
     */
    public Formatter getFormatter() {
        if (_formatter == null) {
            setFormatter(FormatManager.getInstance().getFormatter(getContext(), false));
        }
        return _formatter;
    }

    /**
     * This moves the change listener from the old formatter to the new one. Passing null detaches
     * it, and getFormatter will then create a default formatter on its next call.
     */
    public void setFormatter(Formatter formatter) {
        // Unregister from the original formatter if one exists.
        if (_formatter != null) {
            _formatter.removeOnChangeListener(_formatterChangeListener);
        }
        _formatter = formatter;
        if (_formatter != null) {
            _formatter.addOnChangeListener(_formatterChangeListener);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // The row uses the same layout as the other profile item settings.
        setLayoutResource(R.layout.preference_user_profile_item_setting);

        // We use the change listener, not the save listener.
        setPersistent(false);
        // Closing with the positive button is what commits a value, in onDialogClosed.
        setPositiveButtonText(getContext().getString(R.string.button_label_save));
        setNegativeButtonText(getContext().getString(R.string.button_label_cancel));
    }

    /**
     * This neither calls the change listener nor notifies the base class. It only stores the value
     * and re-renders the summary.
     */
    private void setValueImpl(WatchTime timeInterval) {
        _value = timeInterval;
        refreshSummary();
    }

    /** Updates the summary text. */
    public void refreshSummary() {
        // getFormatter is called first so that the formatter exists before formatInterval, which
        // reads the _formatter field directly.
        if (getFormatter() != null) {
            setSummary(formatInterval(_value));
        }
    }

    /**
     * A null interval is shown as zero elapsed time. For example, 01:30:00 becomes 5,400,000 ms,
     * formatted to minutes or, with FLAG_DISPLAY_SECONDS, to seconds.
     */
    protected CharSequence formatInterval(WatchTime interval) {
        long elapsed = 0;                                    // Milliseconds
        if (interval != null) {
            elapsed = interval.toElapsedMilliseconds();
        }

        return _formatter.elapsedTime(elapsed,
                ((_formatFlags & FLAG_DISPLAY_SECONDS) != 0) ?
                Formatter.TimePrecision.SECONDS :
                Formatter.TimePrecision.MINUTES,
                        false);
    }

    /**
     * Only the preference key is passed. The fragment finds this preference again through
     * getPreference, so the flags and limits are read live rather than from the arguments.
     */
    @Override
    public android.support.v4.app.DialogFragment createDialogFragment(Preference preference) {
        Bundle args = new Bundle();
        args.putString(DialogFragment.ARG_KEY, preference.getKey());

        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("WeakerAccess")
    public static class DialogFragment extends PreferenceDialogFragmentCompat {
        protected static final String ARG_KEY = "key";

        public class DataBinder {
            private int _formatFlags;

            protected void setFormatFlags(int flags) {
                _formatFlags = flags;
            }

            @Keep
            public boolean isDisplaySeconds() {
                return (_formatFlags & FLAG_DISPLAY_SECONDS) != 0;
            }

            private final NumberPicker.Formatter _minSecFormatter = new NumberPicker.Formatter() {
                @SuppressLint("DefaultLocale")
                @Override
                public String format(int value) {
                    // Pads to two digits, so 5 is shown as "05".
                    return String.format("%02d", value);
                }
            };

            @Keep
            public NumberPicker.Formatter getMinSecFormatter() {
                return _minSecFormatter;
            }

            /**
             * This rebuilds the time with the moved picker's new value, then re-applies every
             * range. A change in hour or minute can move the limits of the pickers below it. With
             * a maximum of 01:30:00, moving the hour to 1 caps the minutes at 30, and a minute of
             * 45 drops to 30.
             */
            public void onTimeValueChange(NumberPicker picker, int oldVal, int newVal) {
                WatchTime current = readPickers();
                WatchTime newTime = current;

                if (picker == _binding.hoursPicker) {
                    newTime = WatchTime.createInstance(newVal, current.getMinutes(), current.getSeconds());
                } else if (picker == _binding.minutesPicker) {
                    newTime = WatchTime.createInstance(current.getHours(), newVal, current.getSeconds());
                } else if (picker == _binding.secondsPicker) {
                    newTime = WatchTime.createInstance(current.getHours(), current.getMinutes(), newVal);
                }

                setPickers(newTime);
            }
        }

        private final DataBinder _dataBinder = new DataBinder();
        private PreferenceDialogTimeIntervalBinding _binding;
        /**
         * Copied from the preference in onCreateDialogView. setPickers relies on both being set.
         */
        private WatchTime _minValue;
        private WatchTime _maxValue;

        @Override
        protected View onCreateDialogView(Context context) {
            _binding = PreferenceDialogTimeIntervalBinding.inflate(LayoutInflater.from(context),
                    null, false);
            _binding.setBinder(_dataBinder);

            // Supply the minimum and maximum values from the preference.
            TimeIntervalPreference pref = getIntervalPreference();
            if (pref != null) {
                // Set our custom attributes on the dialog view
                _dataBinder.setFormatFlags(pref.getFormatFlags());

                // Set our local values
                _minValue = pref.getMinValue();
                _maxValue = pref.getMaxValue();
            }
            return _binding.getRoot();
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            Log.i(LOG_TAG, "onBindDialogView");


            TimeIntervalPreference intervalPref = getIntervalPreference();
            if (intervalPref != null) {
                WatchTime interval = intervalPref.getTimeInterval();
                if (interval != null) {
                    setPickers(interval);
                } else {
                    // A null interval opens the dialog at zero, which is then clamped up to the
                    // minimum.
                    setPickers(WatchTime.createInstance(0, 0, 0));
                }
            }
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
                // The pickers already hold a value within the limits, because every change passes
                // through setPickers.
                WatchTime t = readPickers();
                Log.i(LOG_TAG, "-Done, t=" + t);

                // Notify the listener and apply the value if it is accepted.
                TimeIntervalPreference pref = getIntervalPreference();
                // A listener that returns false rejects the value, and the preference keeps its
                // old one.
                if (pref != null && pref.callChangeListener(t)) {
                    pref.setTimeInterval(t);
                }
            }
        }

        private WatchTime readPickers() {
            return WatchTime.createInstance(_binding.hoursPicker.getValue(),
                                            _binding.minutesPicker.getValue(),
                                            _binding.secondsPicker.getValue());
        }

        /**
         * The order matters: the minute range depends on the hour just set, and the second range
         * depends on the minute just set. With limits 00:15:30 to 02:45:10, hour 0 gives minutes
         * 15..59, hour 2 gives 0..45, and hour 1 gives 0..59.
         */
        private void setPickers(@NonNull WatchTime interval) {
            // Hours (24 hour clock)
            NumberPicker hours = _binding.hoursPicker;
            hours.setMinValue(_minValue.getHours());
            hours.setMaxValue(_maxValue.getHours());
            // The value is clamped explicitly, so an out-of-range value lands on the nearest limit
            // instead of depending on how the picker treats it.
            hours.setValue(constrainInt(interval.getHours(), hours.getMinValue(), hours.getMaxValue()));

            // Minutes; the limits only apply when the hour is at its own limit
            NumberPicker minutes = _binding.minutesPicker;
            minutes.setMaxValue((hours.getValue() == hours.getMaxValue()) ? _maxValue.getMinutes() : 59);
            minutes.setMinValue((hours.getValue() == hours.getMinValue()) ? _minValue.getMinutes() : 0);
            minutes.setValue(constrainInt(interval.getMinutes(), minutes.getMinValue(), minutes.getMaxValue()));

            // Seconds; the limits only apply when both the hour and the minute are at their own limit
            NumberPicker seconds = _binding.secondsPicker;
            seconds.setMaxValue((hours.getValue() == hours.getMaxValue() && minutes.getValue() == minutes.getMaxValue()) ? _maxValue.getSeconds() : 59);
            seconds.setMinValue((hours.getValue() == hours.getMinValue() && minutes.getValue() == minutes.getMinValue()) ? _minValue.getSeconds() : 0);
            seconds.setValue(constrainInt(interval.getSeconds(), seconds.getMinValue(), seconds.getMaxValue()));
        }

        /**
         * Returns null when the dialog has no preference or the preference is of another type.
         * Callers skip their work in that case.
         */
        private TimeIntervalPreference getIntervalPreference() {
            return (getPreference() != null && (getPreference() instanceof TimeIntervalPreference)) ?
                    (TimeIntervalPreference) getPreference() : null;
        }

        /**
         * For example, constrainInt(75, 0, 59) returns 59 and constrainInt(-3, 0, 59) returns 0.
         */
        private int constrainInt(int v, int min, int max) {
            // Clamp v to the range [min, max]
            return (v < min) ? min : (v > max) ? max : v;
        }
    }
}
