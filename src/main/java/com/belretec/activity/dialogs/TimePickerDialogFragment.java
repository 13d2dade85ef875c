/*
 * Shows the platform TimePickerDialog preset from a CanonicalTime in the arguments, or from the
 * current time if there is none. The chosen hour and minute come back as a CanonicalTime. The
 * fragment is its own OnTimeSetListener: onTimeSet builds the result on today's date in the
 * default time zone and locale. reportSelectedTime then hands it to the target fragment if that
 * implements OnTimeSelectedListener, or otherwise to the hosting activity if it does.
 */
package com.belretec.activity.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.time.CanonicalTime;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Uses a DialogFragment to get a time from the user via a picker
 */
public class TimePickerDialogFragment extends DialogFragment
      implements TimePickerDialog.OnTimeSetListener {
   private static final String LOG_TAG =
         TimePickerDialogFragment.class.getSimpleName();

   private static final String
         ARG_INITIAL_TIME = "com.belretec.activity.dialogs." +
         "TimePickerDialogFragment.ARG_INITIAL_TIME";

   public static TimePickerDialogFragment createInstance(CanonicalTime initial) {
      Bundle args = new Bundle();
      // The time travels as a Parcelable, so it is restored with the fragment's arguments after
      // re-creation.
      args.putParcelable(ARG_INITIAL_TIME, initial);

      TimePickerDialogFragment tpdf = new TimePickerDialogFragment();
      tpdf.setArguments(args);

      return tpdf;
   }

   @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      Bundle args = getArguments();

      // get the initial time
      CanonicalTime time;
      if (args != null && args.containsKey(ARG_INITIAL_TIME)) {
         time = args.getParcelable(ARG_INITIAL_TIME);
      } else {
         // Covers a fragment shown without arguments from createInstance.
         time = CanonicalTime.createFromNow();
      }

      Calendar calendar = time.getCalendar();
      // HOUR_OF_DAY gives 0 to 23, the form TimePickerDialog takes whatever display format is
      // used.
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);

      // The 12- or 24-hour display follows the device setting, not the initial time.
      return new TimePickerDialog(getContext(), this, hour, minute,
            DateFormat.is24HourFormat(getContext()));
   }

   /**
    * Receives the time selected in the dialog.
    */
   public interface OnTimeSelectedListener {
      void onTimeSelected(int requestCode, CanonicalTime time);
   }

   // implements TimePickerDialog.OnTimeSetListener
   @Override public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      // Only hour and minute come from the picker: the date is always today, the seconds are 0,
      // and the initial time's date is not carried through.
      CanonicalTime time = CanonicalTime.createInstance(
            CanonicalDate.fromToday(), hourOfDay, minute, 0,
            TimeZone.getDefault(), Locale.getDefault());

      reportSelectedTime(time);
   }

   private void reportSelectedTime(CanonicalTime time) {
      Fragment frag = getTargetFragment();
      // The target fragment takes precedence. If neither it nor the activity implements the
      // listener, the selection is dropped. The activity path still passes the target request
      // code.
      if (frag != null && frag instanceof OnTimeSelectedListener) {
         (((OnTimeSelectedListener) frag))
               .onTimeSelected(getTargetRequestCode(), time);
      } else if (getActivity() instanceof OnTimeSelectedListener) {
         (((OnTimeSelectedListener) getActivity()))
               .onTimeSelected(getTargetRequestCode(), time);
      }
   }
}
