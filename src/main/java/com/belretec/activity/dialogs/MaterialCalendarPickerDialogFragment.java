/*
 * Shows a month calendar in a dialog fragment for picking one day, with optional first and last
 * dates and an optional initial selection. Picking a day, or pressing the back-to-today button,
 * produces a CanonicalDate. That date is handed to a
 * DatePickerDialogFragment.OnDateSelectedListener, trying the target fragment first and then the
 * activity, and the dialog then dismisses. The layout is data-bound with this fragment as a
 * variable, which lets it reach onCancelClicked. Today's date is tinted red unless it is the
 * initial selection.
 */
package com.belretec.activity.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.belretec.activity.R;
import com.belretec.activity.databinding.DialogMaterialDatePickerBinding;
import com.belretec.activity.time.CanonicalDate;

import java.util.Date;

public class MaterialCalendarPickerDialogFragment extends AppCompatDialogFragment {
	private static final String LOG_TAG = MaterialCalendarPickerDialogFragment.class.getSimpleName();
	private static final String ARG_FIRST_DATE = "first_date";
	private static final String ARG_LAST_DATE = "last_date";
	private static final String ARG_INITIAL_SELECTION = "initial_date";

	public static MaterialCalendarPickerDialogFragment createInstance(CanonicalDate firstDate, CanonicalDate lastDate, CanonicalDate initialSelection)
	{
		Bundle args = new Bundle();
		args.putParcelable(ARG_FIRST_DATE, firstDate);
		args.putParcelable(ARG_LAST_DATE, lastDate);
		args.putParcelable(ARG_INITIAL_SELECTION, initialSelection);
		MaterialCalendarPickerDialogFragment frag = new MaterialCalendarPickerDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		DialogMaterialDatePickerBinding binding = DialogMaterialDatePickerBinding.inflate(inflater, container, false);
		// Gives the layout's bindings access to this fragment, including onCancelClicked.
		binding.setFragment(this);
		MaterialCalendarView calendarView = binding.calendarView;

		calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
				CanonicalDate canonicalDate = CanonicalDate.fromCalendar(date.getCalendar());
				Log.i(LOG_TAG, "selected=" + date + " canonical=" + canonicalDate);
				// The library day is converted through its Calendar into a CanonicalDate before it
				// is reported.
				reportSelectedDate(CanonicalDate.fromCalendar(date.getCalendar()));
				dismiss();
			}
		});

		Bundle args = getArguments();
		if (args != null) {
			CanonicalDate firstDate = args.getParcelable(ARG_FIRST_DATE);
			// The minimum and maximum dates are collected in a single edit and applied together by
			// the commit below.
			MaterialCalendarView.StateBuilder stateBuilder = calendarView.state().edit();
			if (firstDate != null) {
				stateBuilder.setMinimumDate(new Date(firstDate.getLocalMidnight()));
			}

			CanonicalDate today = CanonicalDate.fromToday();
			CanonicalDate lastDate = args.getParcelable(ARG_LAST_DATE);
			final CanonicalDate backToDate;
			if (lastDate != null) {
				stateBuilder.setMaximumDate(new Date(lastDate.getLocalMidnight()));
				// The label reads as today when today is on or before lastDate, and as latest sync
				// otherwise. For example, if lastDate is three days ago, the label shows latest
				// sync and backToDate becomes lastDate. If lastDate is tomorrow, the label shows
				// today and backToDate is clamped to today.
				binding.backToTodayButtonText.setText(today.compareTo(lastDate) <= 0
						? R.string.today_capitalized
						: R.string.latest_sync);
				// never go back past today
				backToDate = lastDate.compareTo(today) <= 0 ? lastDate : today;
			} else {
				// Without an upper bound the button always jumps to today.
				backToDate = today;
			}
			stateBuilder.commit();

			CanonicalDate initialDate = args.getParcelable(ARG_INITIAL_SELECTION);
			if (initialDate != null) {
				calendarView.setSelectedDate(new Date(initialDate.getLocalMidnight()));
			}
			// This is also true when initialDate is null, so today is tinted whenever it is not
			// the preselected day.
			if (!CanonicalDate.fromToday().equals(initialDate)) {
				calendarView.addDecorator(new DayViewDecorator() {
					@Override
					public boolean shouldDecorate(CalendarDay day) {
						return day.equals(CalendarDay.today());
					}

					@Override
					public void decorate(DayViewFacade view) {
						view.addSpan(new ForegroundColorSpan(Color.RED));
					}
				});
			}

			binding.backToTodayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(LOG_TAG, "click");
					// Reports the clamped backToDate computed above, which is not necessarily
					// today.
					reportSelectedDate(backToDate);
					dismiss();
				}
			});
		}

		// Runs even when there are no arguments, tinting the icon with the label's current text
		// colour so the two match.
		binding.backToTodayButtonIcon.setColorFilter(binding.backToTodayButtonText.getCurrentTextColor());

		return binding.getRoot();
	}

	public void onCancelClicked(View v)
	{
		// Reached from the layout binding; it dismisses without reporting any date.
		dismiss();
	}

	protected void reportSelectedDate(CanonicalDate date)
	{
		Fragment frag = getTargetFragment();
		// The target fragment takes priority over the activity. If neither one implements the
		// listener, the date is dropped.
		if (frag != null && frag instanceof DatePickerDialogFragment.OnDateSelectedListener) {
			((DatePickerDialogFragment.OnDateSelectedListener)frag).onDateSelected(date);
		} else if (getActivity() instanceof DatePickerDialogFragment.OnDateSelectedListener) {
			((DatePickerDialogFragment.OnDateSelectedListener)getActivity()).onDateSelected(date);
		}
	}
}
