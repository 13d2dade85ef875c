/*
 * Shows a multi-choice dialog of the device calendars from CalendarHelper. Calendars whose ids
 * arrive as string arguments start out checked, and the checked entries go to a
 * CalendarsSelectedListener found through FragmentResponder. With more than one calendar, a
 * synthetic "Select All" row is appended at the end, and toggling it sets every row. The boolean
 * array _checkedItems is shared by the dialog's list, the click listener, saved state and
 * buildResults, and it stays index-aligned with _calendarInfoList. OK or Cancel each notify the
 * listener and then dismiss the dialog.
 */
package com.belretec.activity.functions.browse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.belretec.activity.R;
import com.belretec.activity.operations.CalendarHelper;
import com.belretec.utility.fragments.FragmentResponder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectCalendarsDialogFragment extends DialogFragment {
    private static final String LOG_TAG = SelectCalendarsDialogFragment.class.getSimpleName();
    private static final String ARG_SELECTED_IDS = "com.belretec.activity.functions.browse.SelectCalendarDialogFragment.ARG_SELECTED_IDS";
    private static final String STATE_CHECKED_ITEMS = "com.belretec.activity.functions.browse.SelectCalendarDialogFragment.STATE_CHECKED_ITEMS";

    /**
     * Implemented by whichever host FragmentResponder.attempt resolves from this fragment. OK
     * delivers the checked calendars, and Cancel delivers onCancelClicked.
     */
    public interface CalendarsSelectedListener {
        void onCalendarsSelected(List<CalendarHelper.CalendarInfo> calendars);
        void onCancelClicked();
    }

    /**
     * Ids are strings, matched against each calendar's numeric id through Long.toString, so "7"
     * pre-checks the calendar whose id is 7.
     */
    public static SelectCalendarsDialogFragment createInstance(ArrayList<String> selectedCalendarIds) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_SELECTED_IDS, selectedCalendarIds);
        SelectCalendarsDialogFragment result = new SelectCalendarsDialogFragment();
        result.setArguments(args);
        return result;
    }

    /**
     * Rebuilt from CalendarHelper on each onCreateDialog. A row's position in the dialog equals
     * its index here.
     */
    private List<CalendarHelper.CalendarInfo> _calendarInfoList;
    private final long FAKE_CALENDAR_ID = 1001; // fake calendar id used to represent "Select All"
    /**
     * One flag per row of _calendarInfoList, including the Select All row when it is present.
     */
    boolean[] _checkedItems;
    /**
     * Stays -1 when there is at most one calendar, so no click index can match it and the Select
     * All branch never runs.
     */
    private int _selectAllIndex = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        _calendarInfoList = CalendarHelper.getCalendarInfos(getContext());

        // With a single calendar a Select All row would add nothing, so it is appended only for
        // two or more.
        if (_calendarInfoList.size() > 1) {
            CalendarHelper.CalendarInfo selectAll = new CalendarHelper.CalendarInfo(FAKE_CALENDAR_ID, getString(R.string.select_all_calendars), Color.BLACK, false);
            _calendarInfoList.add(selectAll);
            _selectAllIndex = _calendarInfoList.size() - 1;
        }

        // Without arguments the empty list is used and nothing is pre-checked.
        List<String> selectedIds = (getArguments() != null ? getArguments().getStringArrayList(ARG_SELECTED_IDS) : Collections.emptyList());
        _checkedItems = getCheckedArray(_calendarInfoList, selectedIds);
        // A saved array replaces the argument-based one only if the lengths match. If the calendar
        // count changed between save and restore, for example 3 saved flags against 4 rows, the
        // argument selection is used instead.
        if (savedInstanceState != null) {
            boolean[] saved = savedInstanceState.getBooleanArray(STATE_CHECKED_ITEMS);
            if (saved != null && saved.length == _checkedItems.length) {
                _checkedItems = saved;
            }
        }

        return new AlertDialog.Builder(getContext(), R.style.DialogTheme)
                .setTitle(R.string.dialog_title_select_calendars)
                .setMultiChoiceItems(getCalendarNames(_calendarInfoList), _checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        // Keeps the shared array in step with the dialog's own checked state,
                        // which buildResults later reads.
                        if (_checkedItems != null && which >= 0 && which < _checkedItems.length) {
                            _checkedItems[which] = isChecked;
                        }
                        // Only the appended "Select All" row sits at _selectAllIndex. The loop
                        // below covers the same number of rows as _checkedItems, because both come
                        // from _calendarInfoList.
                        if (which == _selectAllIndex) {
                            // "Select All" toggles every item in the list
                            ListView listView = ((AlertDialog)dialogInterface).getListView();
                            // setItemChecked updates the visible checkmarks, and writing
                            // _checkedItems as well keeps saved state and results consistent with
                            // them.
                            for (int j=0; j < listView.getCount(); j++) {
                                listView.setItemChecked(j, isChecked);
                                _checkedItems[j] = isChecked;
                            }
                        }
                    }
                })
                .setPositiveButton(R.string.button_label_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The calendar list is built at click time from _checkedItems, so it
                        // reflects every toggle, including Select All.
                        FragmentResponder.attempt(CalendarsSelectedListener.class, SelectCalendarsDialogFragment.this, new FragmentResponder.Responder<CalendarsSelectedListener>() {
                            @Override
                            public boolean respond(CalendarsSelectedListener responder) {
                                responder.onCalendarsSelected(buildResults());
                                return true;
                            }
                        });
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.button_label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentResponder.attempt(CalendarsSelectedListener.class, SelectCalendarsDialogFragment.this, new FragmentResponder.Responder<CalendarsSelectedListener>() {
                            @Override
                            public boolean respond(CalendarsSelectedListener responder) {
                                responder.onCancelClicked();
                                return true;
                            }
                        });
                        dismiss();
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated dialog, for example after rotation, restore the user's pending toggles
        // rather than the original argument selection.
        if (_checkedItems != null) {
            outState.putBooleanArray(STATE_CHECKED_ITEMS, _checkedItems);
        }
    }


    /**
     * Produces the row labels in list order, so label i pairs with _checkedItems[i].
     */
    private CharSequence[] getCalendarNames(List<CalendarHelper.CalendarInfo> calendarInfoList) {
        CharSequence[] result = new CharSequence[calendarInfoList.size()];
        for (int i=0; i < calendarInfoList.size(); i++) {
            result[i] = calendarInfoList.get(i).getName();
        }
        return result;
    }

    /**
     * Generates an array of booleans that are set to true for each value of {@code sourceItems} that
     * are present in {@code selectedIds}
     *
     * @param sourceItems list of calendars
     * @param selectedIds list of ids that represent selected calendars
     * @return An array of booleans
     */
    private boolean[] getCheckedArray(List<CalendarHelper.CalendarInfo> sourceItems, List<String> selectedIds) {
        // Example: calendars with ids 3 and 8 and selectedIds ["8"] give {false, true}.
        boolean[] result = new boolean[sourceItems.size()];
        for (int i=0; i < sourceItems.size(); i++) {
            result[i] = (selectedIds.contains(Long.toString(sourceItems.get(i).getId())));
        }
        return result;
    }

    /**
     * Collects checked rows by position, bounded by the shorter of the two sizes so neither list
     * is read past its end. With no flags it returns an empty list.
     */
    private List<CalendarHelper.CalendarInfo> buildResults() {
        if (_checkedItems != null && _checkedItems.length != 0) {
            List<CalendarHelper.CalendarInfo> result = new ArrayList<>();
            for (int i=0; i < Math.min(_checkedItems.length, _calendarInfoList.size()); i++) {
                if (_checkedItems[i]) {
                    result.add(_calendarInfoList.get(i));
                }
            }
            return result;
        }
        return Collections.emptyList();
    }
}
