/*
 * Shows a thumbwheel DatePicker in a non-cancelable dialog fragment, bounded by an optional first
 * and last date and starting at an initial date or today. The layout binding is handed this
 * fragment and calls back into onOkClicked and onCancelClicked. OK reads the picker's date,
 * converts its zero-based month to the one-based month CanonicalDate takes, and reports the date
 * through FragmentResponder to an OnDateSelectedListener before dismissing. Cancel only dismisses.
 */
package com.belretec.activity.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.belretec.activity.databinding.FragmentDialogThumbWheelDatePickerBinding;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.utility.fragments.FragmentResponder;

/**
 * Uses a DialogFragment to get a date from the user with a thumbwheel date picker.
 */
public class WheelDatePickerDialogFragment extends DialogFragment {
   private static final String LOG_TAG =
         WheelDatePickerDialogFragment.class.getSimpleName();

   private static final String
         ARG_FIRST_DATE = "first_date",
         ARG_LAST_DATE = "last_date",
         ARG_INITIAL_SELECTION = "initial_date";

   private FragmentDialogThumbWheelDatePickerBinding _binding;
   // the currently selected date
   private CanonicalDate _selectedDate;

   public static WheelDatePickerDialogFragment createInstance(CanonicalDate firstDate,
                                                              CanonicalDate lastDate,
                                                              CanonicalDate initialSelection) {
      Bundle args = new Bundle();
      args.putParcelable(ARG_FIRST_DATE, firstDate);
      args.putParcelable(ARG_LAST_DATE, lastDate);
      args.putParcelable(ARG_INITIAL_SELECTION, initialSelection);

      WheelDatePickerDialogFragment frag
            = new WheelDatePickerDialogFragment();
      frag.setArguments(args);

      return frag;
   }





   @Override @Nullable
   public View onCreateView(LayoutInflater inflater,
                            @Nullable ViewGroup container,
                            @Nullable Bundle savedInstanceState) {
      _binding = FragmentDialogThumbWheelDatePickerBinding
            .inflate(inflater, container, false);

      // needed for onOkClicked(), etc.
      _binding.setFragment(this);

      Bundle args = getArguments();
      // Without arguments the picker keeps its layout defaults and no bounds are applied.
      if (args == null) {
         return _binding.getRoot();
      }

      CanonicalDate firstDate
            = args.getParcelable(ARG_FIRST_DATE),
            lastDate = args.getParcelable(ARG_LAST_DATE),
            initDate = args.getParcelable(ARG_INITIAL_SELECTION);

      Log.i(LOG_TAG, "initDate = " + initDate);

      if (initDate == null) {
         // A null initial date, including one passed as null to createInstance, falls back to
         // today.
         initDate = CanonicalDate.fromToday();
      }

      // Initialize here to keep _selectedDate in sync
      _binding.datePicker.init(initDate.getYear(), initDate.getMonth()-1, initDate.getDayOfMonth(),
            new DatePicker.OnDateChangedListener() {
               @Override public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                  _selectedDate = CanonicalDate.fromYearMonthDay(year, monthOfYear+1, dayOfMonth);
               }
            });
      _binding.datePicker.updateDate(initDate.getYear(), initDate.getMonth()-1, initDate.getDayOfMonth());
      if (lastDate != null) {
         // getLocalMidnight supplies the millisecond value that setMaxDate and setMinDate take; a
         // null bound leaves that side open.
         _binding.datePicker.setMaxDate(lastDate.getLocalMidnight());
      }
      if (firstDate != null) {
         _binding.datePicker.setMinDate(firstDate.getLocalMidnight());
      }

      // The user can only leave through OK or Cancel; the back button does not close the dialog.
      setCancelable(false);

      return _binding.getRoot();
   }




   /**
    * Called when the user clicks OK on the dialog
    */
   public void onOkClicked(View view) {
      // Record the selection from the picker and call selected
      DatePicker picker = _binding.datePicker;
      // Reads the picker directly rather than trusting the listener, so OK reports the shown date
      // even if the listener never fired.
      _selectedDate = CanonicalDate.fromYearMonthDay(
            picker.getYear(),
            picker.getMonth()+1, picker.getDayOfMonth());

      reportSelectedDate(_selectedDate);

      dismiss();
   }




   /**
    * Called when the user clicks CANCEL on the dialog
    */
   public void onCancelClicked(View view) {
      // Dismisses without reporting, so no listener hears about a cancelled pick.
      dismiss();
   }





   protected void reportSelectedDate(CanonicalDate selectedDate) {
      // Copied into a final local so the anonymous responder can capture it.
      final CanonicalDate date = selectedDate;

      // Hands the date to an OnDateSelectedListener found by FragmentResponder.attempt; the
      // responder returns true after calling onDateSelected.
      FragmentResponder.attempt(OnDateSelectedListener.class, this,
            new FragmentResponder.Responder<OnDateSelectedListener>() {
               @Override public boolean respond(OnDateSelectedListener target) {
                  target.onDateSelected(date);
                  return true;
               }
            });
   }




   /**
    * Implemented by whichever component should receive the date confirmed with OK.
    */
   public interface OnDateSelectedListener {
      void onDateSelected(CanonicalDate selectedDate);
   }
}
