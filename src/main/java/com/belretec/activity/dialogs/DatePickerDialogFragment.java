/*
 * Shows a CalendarView limited by optional first and last dates and preset to an optional initial
 * date, all passed in as parcelable CanonicalDate arguments. The first day change reports the
 * chosen date to the target fragment, or else to the activity, whichever implements
 * OnDateSelectedListener. The dialog then closes at once.
 */
package com.belretec.activity.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import com.belretec.activity.R;
import com.belretec.activity.time.CanonicalDate;

public class DatePickerDialogFragment extends DialogFragment
{
   private static final String LOG_TAG = DatePickerDialogFragment.class.getSimpleName();

   private static final String ARG_FIRST_DATE = "first_date";

   private static final String ARG_LAST_DATE = "last_date";

   private static final String ARG_INITIAL_SELECTION = "initial_date";

   /**
    * Any of the three dates may be null. onCreateView skips null entries, so the calendar keeps
    * its default bound or selection for them.
    */
   public static DatePickerDialogFragment createInstance(CanonicalDate firstDate, CanonicalDate lastDate,
                                                   CanonicalDate initialSelection)
   {
      Bundle args = new Bundle();
      args.putParcelable(ARG_FIRST_DATE, firstDate);
      args.putParcelable(ARG_LAST_DATE, lastDate);
      args.putParcelable(ARG_INITIAL_SELECTION, initialSelection);
      DatePickerDialogFragment frag = new DatePickerDialogFragment();
      frag.setArguments(args);
      return frag;
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
   {
      View root = inflater.inflate(R.layout.dialog_date_picker, container, false);

      CalendarView calendarView = (CalendarView)root.findViewById(R.id.calendarView);
      calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener()
      {
         @Override
         public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth)
         {
            // CalendarView reports months from zero, so 1 is added before building the date: month
            // 0 with day 15 becomes month 1, day 15.
            reportSelectedDate(CanonicalDate.fromYearMonthDay(year, month + 1, dayOfMonth));
            // The dialog closes on the first day change, so a single tap both picks the date and
            // closes the picker.
            dismiss();
         }
      });

      Bundle args = getArguments();
      if (args != null)
      {
         CanonicalDate firstDate = args.getParcelable(ARG_FIRST_DATE);
         if (firstDate != null)
         {
            // Bounds and selection are given to the calendar as the local-midnight time of each
            // date.
            calendarView.setMinDate(firstDate.getLocalMidnight());
         }
         CanonicalDate lastDate = args.getParcelable(ARG_LAST_DATE);
         if (lastDate != null)
         {
            calendarView.setMaxDate(lastDate.getLocalMidnight());
         }
         CanonicalDate initialDate = args.getParcelable(ARG_INITIAL_SELECTION);
         if (initialDate != null)
         {
            calendarView.setDate(initialDate.getLocalMidnight());
         }
      }

      return root;
   }

   protected void reportSelectedDate(CanonicalDate date)
   {
      // A target fragment that implements the listener takes priority over the activity. If
      // neither listens, the selected date is dropped.
      Fragment frag = getTargetFragment();
      if (frag != null && frag instanceof OnDateSelectedListener)
      {
         ((OnDateSelectedListener)frag).onDateSelected(date);
      }
      else
      if (getActivity() instanceof OnDateSelectedListener)
      {
         ((OnDateSelectedListener)getActivity()).onDateSelected(date);
      }
   }

   /**
    * Implemented by the target fragment or the activity to receive the date the user picked.
    */
   public interface OnDateSelectedListener
   {
      void onDateSelected(CanonicalDate date);
   }
}
