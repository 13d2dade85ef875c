/*
 * Edits a sleep-goal preference, stored as decimal hours, through a thumbwheel time picker whose
 * minutes field is read as tenths of an hour. onCreateDialogView inflates the layout and wires the
 * picker so each change is mirrored into the layout's EditText. onBindDialogView, which runs after
 * the view exists, then loads the preference's value or the sleep default into the picker.
 * onDialogClosed converts the picker's time back to decimal hours and saves it if the change
 * listener accepts; prefToTime and timeToPref are the two halves of that conversion.
 */
package com.belretec.activity.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.databinding.PreferenceDialogDimensionSleepBinding;
import com.belretec.activity.settings.preferences.DimensionValuePreference;
import com.belretec.activity.settings.preferences.PreferenceDialogHelper;
import com.belretec.activity.time.WatchTime;
import com.belretec.activity.widgets.ThumbwheelTimePickerView;

import timber.log.Timber;

/**
 * This is a dialog for configuring an hours-and-minutes sleep goal
 */
public class SleepGoalPickerDialogFragment extends PreferenceDialogFragmentCompat {
   /** The key for the arguments bundle */
   protected static final String
         ARG_24HR = "com.belretec.activity.settings.preferences.DialogFragment.ARG_24HR",
         ARG_KEY = "key";

   /** Binding data, helpful for 24Hr-format knowledge */
   public class DataBinder {
      /**
       * Returns the flag read from ARG_24HR in onCreate, so its value only means something after
       * onCreate has run.
       */
      public boolean is24Hr() {
         return _24Hr;
      }
   }

   private final DataBinder _dataBinder = new DataBinder();
   private boolean _24Hr;
   private PreferenceDialogDimensionSleepBinding _binding;

   /** The EditText showing the goal value as decimal hours */
   EditText _editText;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Defaults to false when no ARG_24HR was supplied; the arguments bundle itself must be set.
      _24Hr = getArguments().getBoolean(ARG_24HR, false);
   }

   @Override protected View onCreateDialogView(Context context) {
      _binding = PreferenceDialogDimensionSleepBinding
            .inflate(LayoutInflater.from(context), null, false);

      _editText = (EditText) _binding.getRoot().findViewById(android.R.id.edit);

      // Forces 24-hour display whatever _24Hr holds; decimal mode matches the tenths-of-an-hour
      // reading applied to the minutes field.
      _binding.timePicker.set24Hr(true);
      _binding.timePicker.setDecimal(true);
      _binding.timePicker.setAllowWrap(true);
      _binding.timePicker.setTimeChangeListener(new ThumbwheelTimePickerView.TimeChangeListener() {
         @Override public void onTimeChanged(WatchTime time) {
            double hours = timeToPref(time);
            if (_editText != null) {
               // For example, a picker time of 7 h 5 gives 7 + 0.5 = 7.5, shown as "7.5".
               _editText.setText("" + hours);
            }
         }
      });


      return _binding.getRoot();
   }

   @Override
   protected void onBindDialogView(View view) {
      super.onBindDialogView(view);
      // Do binding here only, once the view is ready
      DimensionValuePreference pref = getDimensionPreference();
      // When the preference is not a DimensionValuePreference nothing is loaded and the picker
      // keeps its initial state.
      if (pref != null) {
         WatchTime t = prefToTime(pref.getValue());
         if (t != null) {
            setPickers(t);
         } else {
            // Falls back to the sleep entry of the default goals when prefToTime yields null for
            // the stored value.
            t = prefToTime(ActivityDimension.DEFAULT_GOALS[ActivityDimension.SLEEP_TIME.ordinal()]);
            setPickers(t);
         }
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      PreferenceDialogHelper
            .setDialogButtonColors(getDialog(),
                  ContextCompat.getColor(getContext(), R.color.brand_accent_color));
   }

   @Override
   public void onDialogClosed(boolean positiveResult) {
      // store the new value
      if (positiveResult) {
         // read the pickers
         WatchTime t = readPickers();

         Timber.i("-Done, t=" + t);

         DimensionValuePreference pref = getDimensionPreference();
         if (pref != null) {
            // The listener is given the WatchTime itself, not the decimal hours that are then
            // stored; a false return leaves the preference unchanged.
            if (pref.callChangeListener(t)) {
               pref.setValue(timeToPref(t));
            }
         }
      }
   }

   private WatchTime readPickers() {
      // Valid only after onCreateDialogView has created _binding.
      return _binding.timePicker.getSelectedTime();
   }

   /** Sets the pickers to the dimension-specific units */
   private void setPickers(@NonNull WatchTime t) {
      _binding.timePicker.setSelectedTime(t);
   }

   /**
    * Gets the dimension preference, or null if not applicable
    */
   private DimensionValuePreference getDimensionPreference() {
      // Returns null both when there is no preference and when it is another preference type;
      // callers check for null.
      return (getPreference() != null
            && getPreference() instanceof DimensionValuePreference)
            ? (DimensionValuePreference) getPreference()
            : null;
   }

   // The picker's minutes field holds tenths of an hour
   private WatchTime prefToTime(double hrs) {
      // For example, 7.5 hours: dh = 75, the loop subtracts 10 seven times leaving 5, giving 7 h
      // 5. Digits past the first decimal are cut off by the int cast, so 7.56 also becomes 7 h 5.
      double dh = hrs * 10;
      int h = 0;
      while (dh >= 10) {
         h++;
         dh -= 10;
      }
      int m = (int) dh;
      return WatchTime.createInstance(h, m, 0);
   }
   private double timeToPref(WatchTime t) {
      int h = t.getHours();
      // Inverse of prefToTime: 7 h 5 becomes 7 + 5 / 10.0 = 7.5.
      double hFrac = t.getMinutes() / 10.0d;
      return h + hFrac;
   }
}
