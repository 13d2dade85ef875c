/*
 * Abstract list preference whose choices are DescriptionProvider values supplied by a subclass
 * through init. Each entry shows the provider's title and stores its name(). An optional
 * valuesEnabled integer-array attribute filters the offered entries by position. The summary shows
 * the chosen provider's description, or its title, or else the raw string. Restoring a persisted
 * value only updates the summary, while setValue also shows a toast that the watch needs syncing
 * and flags a goal change with DailyGoalsChangingHelper.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.data.DescriptionProvider;
import com.belretec.activity.utilities.DailyGoalsChangingHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference which selects a value from an array using the DescriptionProvider interface
 * on each item for presentation.
 */
public abstract class DescriptionProviderPreference extends ListPreference {
    private static final String LOG_TAG = DescriptionProviderPreference.class.getSimpleName();

    /**
     * Holds the full unfiltered array, so findValue can still produce a summary for a persisted
     * value whose entry is disabled.
     */
    private DescriptionProvider[] _values;
    private int[] _enableFlags;

    @SuppressLint("NewApi")
    public DescriptionProviderPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("NewApi")
    public DescriptionProviderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DescriptionProviderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DescriptionProviderPreference(Context context) {
        super(context);
    }

    /**
     * Subclasses must call this before any value is set, because findValue iterates _values and
     * fails while it is null.
     */
    protected void init(Context context, DescriptionProvider[] values, AttributeSet attrs) {

        _values = values;
        DescriptionProvider[] activeValues = values;
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.DescriptionProviderPreference, 0, 0);
            try {
                // A resource id of 0 means the attribute is absent, and then every value stays
                // active.
                int arrayId = ta.getResourceId(R.styleable.DescriptionProviderPreference_valuesEnabled, 0);
                if (arrayId != 0) {
                    _enableFlags = context.getResources().getIntArray(arrayId);
                }
            }
            finally {
                ta.recycle();
            }

            if (_enableFlags != null) {
                List<DescriptionProvider> actives = new ArrayList<>();
                // Position i is kept only if the flag array reaches i and its flag is positive.
                // For example, values A, B, C with flags {1, 0} leave only A: B has flag 0 and C
                // lies past the end of the array.
                for (int i = 0; i < _values.length; ++i) {
                    if (i < _enableFlags.length && _enableFlags[i] > 0) {
                        actives.add(_values[i]);
                    }
                }
                activeValues = actives.toArray(new DescriptionProvider[actives.size()]);
            }

        }

        CharSequence[] entries = new CharSequence[activeValues.length];
        CharSequence[] entryValues = new CharSequence[activeValues.length];

        for (int i = 0; i < activeValues.length; ++i) {
            entries[i] = context.getString(activeValues[i].getTitle());
            entryValues[i] = activeValues[i].name();
        }
        setEntries(entries);
        setEntryValues(entryValues);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring goes through setInitialValue rather than setValue, so loading a saved value
        // shows no toast and marks no goal change.
        if (restoreValue) {
            setInitialValue(getPersistedString(null));
        }
        else {
            setValue((String)defaultValue);
        }
    }

    @Override
    public void setValue(String value) {
        // Every explicit set, including the default applied by onSetInitialValue, triggers the
        // toast and the state change.
        setInitialValue(value);

        // a change to the user goals will require a re-sync of the watch
        Toast.makeText(getContext(), R.string.toast_watch_needs_syncing, Toast.LENGTH_LONG).show();
        DailyGoalsChangingHelper.getInstance().stateChange(true);
    }

    private void setInitialValue(String value) {
        super.setValue(value);
        setSummary(findValue(value), value);
    }

    /**
     * Fallback order: description, then title, then the raw string. A zero resource id counts as
     * missing. For example, description 0 with a non-zero title shows the title.
     */
    private void setSummary(DescriptionProvider dp, String backupSumary) {
        if (dp == null) {
            setSummary(backupSumary);
        }
        else if (dp.getDescription() != 0) {
            setSummary(getContext().getString(dp.getDescription()));
        }
        else if (dp.getTitle() != 0) {
            setSummary(getContext().getString(dp.getTitle()));
        }
        else {
            setSummary(backupSumary);
        }
    }

    /**
     * Matches by name(). A null value never matches, so it returns null.
     */
    private DescriptionProvider findValue(String value) {
        for (DescriptionProvider dp : _values) {
            if(dp.name().equals(value))
                return dp;
        }
        return null;
    }
}
