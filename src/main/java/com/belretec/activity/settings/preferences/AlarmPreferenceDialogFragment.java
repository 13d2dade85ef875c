/*
 * Shows a platform TimePickerDialog for an AlarmPreference. createInstance stores the preference
 * key in the arguments, and getPreference uses that key to find the preference. The picker starts
 * at the stored alarm time, or at the current time when there is none. onTimeSet passes the chosen
 * time through the change listener and then stores it with the alarm enabled. onDialogClosed is
 * empty because onTimeSet applies the result.
 */
package com.belretec.activity.settings.preferences;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TimePicker;

import com.belretec.activity.time.WatchTime;

public class AlarmPreferenceDialogFragment extends PreferenceDialogFragmentCompat
        implements TimePickerDialog.OnTimeSetListener {

    private static final String LOG_TAG = AlarmPreferenceDialogFragment.class.getSimpleName();

    /**
     * PreferenceDialogFragmentCompat reads the target preference's key under this name, so the
     * value must stay "key".
     */
    private static final String ARG_KEY = "key";

    public static AlarmPreferenceDialogFragment createInstance(String key) {
        AlarmPreferenceDialogFragment fragment = new AlarmPreferenceDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlarmPreference alarmPreference = getAlarmPreference();

        WatchTime alarmTime;
        if (alarmPreference != null && alarmPreference.getAlarmTime() != null) {
            alarmTime = alarmPreference.getAlarmTime();
        } else {
            alarmTime = WatchTime.createFromNow();
        }
        // The 12- or 24-hour display follows the device's time format setting.
        return new TimePickerDialog(getContext(), this,
                alarmTime.getHours(), alarmTime.getMinutes(),
                DateFormat.is24HourFormat(getContext()));
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

    private AlarmPreference getAlarmPreference() {
        return (AlarmPreference)getPreference();
    }

    // -- TimePickerDialog.OnTimeSetListener

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Seconds are always 0. Example: choosing 7:30 PM yields hour 19, minute 30, second 0.
        WatchTime selectedTime = WatchTime.createInstance(hourOfDay, minute, 0);
        Log.i(LOG_TAG, "time set="+selectedTime);

        // A vetoing change listener leaves both the stored time and the enabled flag unchanged.
        if (getAlarmPreference().callChangeListener(selectedTime)) {
            getAlarmPreference().setAlarmTime(selectedTime, true);
        }
    }

}
