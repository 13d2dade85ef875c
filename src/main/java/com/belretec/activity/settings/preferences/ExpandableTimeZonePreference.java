/*
 * Provides a settings entry for picking a time zone from a grouped, expandable list in a dialog.
 * Its summary shows the chosen zone's ID and its current UTC offset. The preference creates its
 * dialog fragment, which finds the preference again by key, opens the group of the current zone,
 * and on a row tap stores that zone and closes as if confirmed. On a positive close the change
 * listener is asked first, and then the zone is written back through setTimeZone, which refreshes
 * the summary and notifies only on a real change.
 */
package com.belretec.activity.settings.preferences;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.belretec.activity.R;
import com.belretec.activity.databinding.PreferenceDialogExpandableTimeZoneBinding;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.settings.AppPreference;

import java.util.TimeZone;

import timber.log.Timber;

public class ExpandableTimeZonePreference extends DialogPreference
        implements
            EditDialogFragmentProvider,
            AppPreference {
    private static final String LOG_TAG = ExpandableTimeZonePreference.class.getSimpleName();
    private int _impactFlags;
    /**
     * Format strings for the zone name; each is filled with the zone ID, the whole hours of the
     * offset and the remaining minutes, in that order.
     */
    private String _timeZoneNameFormatLong;
    private String _timeZoneNameFormatShort;
    /**
     * Current zone shown in the summary; null means no zone is set and the summary is empty.
     */
    private TimeZone _timeZone;

    @TargetApi(21)
    public ExpandableTimeZonePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @TargetApi(21)
    public ExpandableTimeZonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ExpandableTimeZonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableTimeZonePreference(Context context) {
        super(context);
        init(context, null);
    }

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

    //region timezone
    public TimeZone getTimeZone() {
        return _timeZone;
    }

    /**
     * The new zone is compared with the previous one before it is replaced, so notifyChanged fires
     * only when the value differs; setting the same zone again, or null over null, only refreshes
     * the summary.
     */
    public void setTimeZone(TimeZone timeZone) {
        boolean changed;

        if (_timeZone != null) {
            changed = !_timeZone.equals(timeZone);
        }
        else {
            changed = (timeZone != null);
        }

        _timeZone = timeZone;

        if (_timeZone != null) {
            setSummary(formatDisplayValue(_timeZone, false));
        }
        else {
            setSummary("");
        }

        if (changed) {
            notifyChanged();
        }
    }
    //endregion

    //region init
    private void init(Context context, AttributeSet attrs) {
        _timeZoneNameFormatLong = context.getString(R.string.format_time_zone_name_long);
        _timeZoneNameFormatShort = context.getString(R.string.format_time_zone_name_short);
        // No positive button: a choice is made by tapping a list row, which confirms the dialog
        // itself, so Cancel is the only button.
        setPositiveButtonText(null);
        setNegativeButtonText(getContext().getString(R.string.button_label_cancel));
    }
    //endregion

    //region time zone format
    @SuppressLint("DefaultLocale")
    private CharSequence formatDisplayValue(TimeZone timeZone, boolean longFormat)  {
        // The offset is taken at the current instant, so it includes any daylight saving in force
        // now, and the summary can differ across the year.
        long utcOffset = timeZone.getOffset(System.currentTimeMillis());
        // Minutes left after the whole hours, made positive for zones west of UTC. Example: an
        // offset of -5:30 is -19,800,000 ms, which is -330 minutes; -330 % 60 gives -30, which is
        // flipped to 30, while the hour argument -19,800,000 / 3,600,000 truncates to -5.
        int tzMinutes = (int)((utcOffset / DateUtils.MINUTE_IN_MILLIS) % 60L);
        if (utcOffset < 0) {
            tzMinutes = -tzMinutes;
        }
        return String.format(
                (longFormat) ? _timeZoneNameFormatLong : _timeZoneNameFormatShort,
                timeZone.getID(),
                utcOffset / DateUtils.HOUR_IN_MILLIS,
                tzMinutes);
    }
    //endregion

    //region create dialog fragment
    @Override
    public DialogFragment createDialogFragment(Preference preference) {
        // The key goes under the argument name "key", which the base dialog fragment reads to find
        // the preference it edits.
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString(DialogFragment.ARG_KEY, preference.getKey());

        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(dialogBundle);

        return fragment;
    }
    //endregion

    public static class DialogFragment extends PreferenceDialogFragmentCompat {

        //region static members
        protected static final String ARG_KEY = "key";
        //endregion

        //region views
        private ExpandableTimeZoneListAdapter _adapter;
        private PreferenceDialogExpandableTimeZoneBinding _binding;
        /**
         * Zone picked by the last row tap; it stays null until the user taps a row.
         */
        private TimeZone _selectedTimeZone;
        private Formatter _formatter;
        //endregion

        //region accessible controls
        TimeZone readSelection() {
            return _selectedTimeZone;
        }
        //endregion

        //region dialog
        @Override
        protected View onCreateDialogView(Context context) {
            _binding = PreferenceDialogExpandableTimeZoneBinding.inflate(LayoutInflater.from(context), null, false);
            _formatter = FormatManager.getInstance().getFormatter(getContext(), false);
            _adapter = new ExpandableTimeZoneListAdapter(_formatter);
            _binding.listView.setAdapter(_adapter);

            // A tap on a zone row acts as the confirm action: the selection is stored, then
            // onClick records the positive button, so the dismiss that follows makes the base
            // class report a positive result to onDialogClosed.
            _binding.listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    Timber.i("--- OnChildClick, group=%d child=%d", groupPosition, childPosition);
                    // getChild returns the ZoneInfo for the tapped group and child, and its zone
                    // becomes the pending selection.
                    TimeZone timeZone = ((ExpandableTimeZoneListAdapter.ZoneInfo)_adapter.getChild(groupPosition, childPosition)).getTimeZone();
                    Timber.i(" timezone: %s ", timeZone.getDisplayName());
                    _selectedTimeZone = timeZone;
                    DialogFragment.this.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                    DialogFragment.this.dismiss();
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            // If the preference already holds a zone, its group is expanded and its row is
            // selected and marked in the adapter, so the dialog opens on the current choice; with
            // no zone the list opens unexpanded.
            ExpandableTimeZonePreference pref = getTimeZonePreference();
            if (pref != null && pref.getTimeZone() != null) {
                Timber.i("----------- current timeZone=%s", pref.getTimeZone().getID());
                ExpandableTimeZoneListAdapter.Indexes idx = _adapter.getZoneIndexes(pref.getTimeZone().getID());
                Timber.i(" group=%d child=%d", idx.getGroup(), idx.getChild());
                _binding.listView.expandGroup(idx.getGroup());
                _binding.listView.setSelectedChild(idx.getGroup(), idx.getChild(), true);
                _adapter.setSelectedZoneId(pref.getTimeZone().getID());
            }

            return _binding.getRoot();
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            // Only a positive close applies the selection; the change listener can veto it, and
            // then the preference keeps its old zone.
            if (positiveResult) {
                TimeZone newTimeZone = readSelection();
                ExpandableTimeZonePreference pref = getTimeZonePreference();

                if (pref != null && pref.callChangeListener(newTimeZone)) {
                    pref.setTimeZone(newTimeZone);
                }
            }
        }
        //endregion

        //region life cycle
        @Override
        public void onStart() {
            super.onStart();
            // Button colors are applied after super.onStart, which shows the dialog, so its
            // buttons exist to recolor.
            PreferenceDialogHelper.setDialogButtonColors(getDialog(), ContextCompat.getColor(getContext(), R.color.brand_accent_color));
        }
        //endregion

        //region misc
        private ExpandableTimeZonePreference getTimeZonePreference() {
            // Returns null when the looked-up preference is missing or of another type, and
            // callers check for that before use.
            return (getPreference() != null && getPreference() instanceof ExpandableTimeZonePreference)?
                    (ExpandableTimeZonePreference)getPreference():
                    null;
        }
        //endregion
    }
}
