/*
 * Dialog for a CanonicalDatePreference built on a ThumbwheelDatePickerView. On bind it seeds the
 * picker with the stored date, or today when none is stored, applies any min and max bounds, and
 * records each wheel change in _selectedDate. On a positive close it passes that date through the
 * change listener before storing it. onStart tints the dialog buttons with the brand accent
 * colour.
 */
package com.belretec.activity.settings.preferences;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;

import com.belretec.activity.R;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.widgets.ThumbwheelDatePickerView;

public class CanonicalDatePreferenceDialogFragment extends PreferenceDialogFragmentCompat {

    private static final String LOG_TAG = CanonicalDatePreferenceDialogFragment.class.getSimpleName();

    public static final String ARG_KEY = "key";

    /**
     * The date the OK button will commit. It is set during onBindDialogView and after that only by
     * the picker's change callback.
     */
    private CanonicalDate _selectedDate;

    public static CanonicalDatePreferenceDialogFragment createInstance(String key) {
        CanonicalDatePreferenceDialogFragment fragment = new CanonicalDatePreferenceDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // Fails fast with an exception when the dialog layout lacks the picker view.
        ThumbwheelDatePickerView datePicker = (ThumbwheelDatePickerView) view.findViewById(R.id.datePicker);
        if (datePicker == null) {
            throw new IllegalArgumentException("Layout must contain a DatePicker with id: id.date_picker");
        }

        CanonicalDate date = getDatePreference().getDate();
        if (date == null) {
            date = CanonicalDate.fromToday();
        }
        datePicker.setSelectedDate(date);
        datePicker.setOnDateChangeListener(new ThumbwheelDatePickerView.DateChangeListener() {
            @Override
            public void onDateChanged(CanonicalDate date) {
                _selectedDate = date;
            }
        });
        // Seeding this with the shown date means OK without touching the wheels commits that date.
        // Example: with no stored date, OK saves today.
        _selectedDate = date;

        // Min and max are optional and applied only when the preference defines them.
        CanonicalDate min = getDatePreference().getMinDate();
        if (min != null) {
            datePicker.setMinDate(min);
        }

        CanonicalDate max = getDatePreference().getMaxDate();
        if (max != null) {
            datePicker.setMaxDate(max);
        }

        datePicker.setPickers(date);

    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Cancelling, or a veto from the change listener, leaves the stored date as it was.
            if (getDatePreference().callChangeListener(_selectedDate)) {
                getDatePreference().setDate(_selectedDate);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After super.onStart the dialog has been shown, so its buttons exist and can be
        // recoloured.
        PreferenceDialogHelper.setDialogButtonColors(getDialog(),
                ContextCompat.getColor(getContext(), R.color.brand_accent_color));
    }

    private CanonicalDatePreference getDatePreference() {
        return (CanonicalDatePreference)getPreference();
    }

}
