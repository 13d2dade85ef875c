/*
 * Shows the user's upcoming appointments, read from the selected device calendars or from the
 * activity database, in a recycler list that the user can edit, and saves those edits back to the
 * database. Loading waits for two things: calendar read permission, gathered through a rationale
 * dialog, the system request and a rejection dialog, and a database connection from the host. Each
 * load goes through loadAppointmentRecycler, which hides excluded entries, sorts, fills the list
 * and applies any pending bulk action. Menu actions and lifecycle events first save the list
 * asynchronously, then reload from the database in the save callback.
 */
package com.belretec.activity.functions.browse;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.control.SyncHost;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.ActivityDatabaseProducer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.Appointment;
import com.belretec.activity.databinding.FragmentAppointmentsListBinding;
import com.belretec.activity.dialogs.ConfirmationDialogFragment;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.operations.AppointmentLoader;
import com.belretec.activity.operations.AppointmentProcessingHelper;
import com.belretec.activity.operations.CalendarHelper;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.widgets.AppointmentRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * The host activity must also implement SyncHost, because the item-change listener casts
 * getActivity() to it.
 */
public class AppointmentListFragment extends Fragment implements
                                                      ActivityDatabaseConsumer, ActivityDatabaseProducer,
                                                      ConfirmationDialogFragment.ConfirmationClickListener,
                                                      SelectCalendarsDialogFragment.CalendarsSelectedListener {

    private static final String LOG_TAG = AppointmentListFragment.class.getSimpleName();
    /**
     * Key for the calendar-id fragment argument; the selected ids are read from persisted storage
     * through CalendarHelper instead.
     */
    private static final String ARG_CALENDAR_IDS = "calendarIDs";
    private static final String STATE_SYNC_WARNING_DISPLAYED = "com.belretec.activity.functions.browse.AppointmentListFragment.STATE_SYNC_WARNING_DISPLAYED";
    private static final String STATE_SHOW_EXCLUDED = "com.belretec.activity.functions.browse.AppointmentListFragment.SHOW_EXCLUDED";
    /**
     * The three request codes tell apart the rationale dialog (18), the rejection dialog (19) and
     * the system permission request (20) when their results come back.
     */
    private static final int CALENDAR_PERMISSION_BRIEF_DIALOG_REQUEST_CODE = 18;
    private static final int CALENDAR_PERMISSION_REJECTED_DIALOG_REQUEST_CODE = 19;
    private static final int CALENDAR_PERMISSION_REQUEST_CODE = 20;

    // permissions
    private enum PermissionState { UNKNOWN, RATIONAL_DISPLAYED, REQUESTED, GRANTED, DENIED, ABORT; };
    /**
     * Drives onResume: UNKNOWN and GRANTED load, DENIED shows the rejection dialog, ABORT leaves
     * the screen. RATIONAL_DISPLAYED and REQUESTED wait for a dialog or the system result to move
     * the state on.
     */
    private PermissionState _permissionState = PermissionState.UNKNOWN;

    private ActivityDatabase _activityDatabase;
    private ActivityDataOverview _activityDataOverview;
    private FragmentAppointmentsListBinding _binding;
    /**
     * Calendars whose events are loaded; also passed as the preselection when the user reopens
     * calendar selection.
     */
    private List<CalendarHelper.CalendarInfo> _calendarInfos;
    /**
     * True when excluded appointments stay visible. It is persisted inverted, under the "hide
     * excluded" preference key.
     */
    private boolean _showExcluded = false;
    /**
     * Saved in instance state so the sync toast shows once per screen, not again after rotation.
     */
    private boolean _syncNeededWaringDisplayed;      // set true when user first edits list showing sync needed
    /**
     * Progress dialog shown while a menu action saves and reloads; dismissed half a second after
     * the save finishes or the list loads.
     */
    private ProgressDialog _dialog;
    /**
     * Set by list edits and by calendar selection, cleared after each load; the refresh menu item
     * depends on it.
     */
    private boolean _listDirty = false;
    private boolean _listLoaded = false;
    private boolean _databaseAvailableCalled;

    private interface AppointmentsSavedCallback {
        void onAppointmentsSaved(int recsWritten);
    }

    private enum PostLoadProcess { NONE, EXCLUDE_ALL, INCLUDE_ALL };

    /**
     * One-shot bulk action set before a reload and applied to the list by doPostLoadProcessing
     * once the new data is shown, then reset to NONE.
     */
    private PostLoadProcess _postLoadProcess = PostLoadProcess.NONE;

    // ============

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a configuration change the saved flags win; on a fresh start the visibility comes
        // from the preference, negated because it stores "hide".
        if (savedInstanceState != null) {
            _syncNeededWaringDisplayed = savedInstanceState.getBoolean(STATE_SYNC_WARNING_DISPLAYED);
            _showExcluded = savedInstanceState.getBoolean(STATE_SHOW_EXCLUDED);
        } else {
            // get excluded pref
            _showExcluded =
                    !PreferenceManager.getDefaultSharedPreferences(getContext()).
                            getBoolean(getString(R.string.pref_key_hide_excluded_appointments), false);
        }

        // checkCalendarPermission also shows the rationale dialog when permission is missing, so
        // calendar selection is offered only when permission is already held. With no persisted
        // ids the user must pick calendars before anything can load, so the dialog cannot be
        // cancelled.
        setHasOptionsMenu(true);

        List<String> selectedIds = getSelectedCalendarIds();

        Log.i(LOG_TAG, "selected ids: " + (selectedIds == null ? "null" : "len=" + selectedIds.size()));

        // see if we have permission yet
        if(checkCalendarPermission()) {
            if(selectedIds == null || selectedIds.size() == 0) {
                SelectCalendarsDialogFragment selectFragment = SelectCalendarsDialogFragment.createInstance(new ArrayList<String>());
                selectFragment.setCancelable(false);
                selectFragment.show(getChildFragmentManager(), "SELECT_CALENDARS");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loaded starts true, so no loading state is shown before data arrives.
        _binding = FragmentAppointmentsListBinding.inflate(inflater, container, false);
        _binding.setLoaded(true);

        _binding.adoRecyclerView.setOnItemChangedListener(new AppointmentRecyclerView.OnItemChangedListener() {
            @Override
            public void onItemChanged(Appointment oldValue) {

                // Any edit marks the list dirty and rebuilds the menu so onPrepareOptionsMenu can
                // show refresh, and the host is told that a sync is now needed.
                _listDirty = true;
                getActivity().invalidateOptionsMenu();

                // show alert about sync if needed
                ((SyncHost) getActivity()).showSyncDirty();
                if (!_syncNeededWaringDisplayed) {
                    Toast.makeText(getContext(), R.string.toast_must_sync_for_appointments, Toast.LENGTH_SHORT).show();
                    _syncNeededWaringDisplayed = true;
                }
            }
        });

        getActivity().setTitle(R.string.title_appointments);

        return _binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(LOG_TAG, "onSaveInstanceState");
        outState.putBoolean(STATE_SYNC_WARNING_DISPLAYED, _syncNeededWaringDisplayed);
        outState.putBoolean(STATE_SHOW_EXCLUDED, _showExcluded);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "OnViewStateRestored, dbAvailCalled=" + _databaseAvailableCalled + " db=" + _activityDatabase);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(LOG_TAG, "---- OnStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(LOG_TAG, "--- OnStop");

        // A stop before onCreateView has no list to read, so the save is skipped; otherwise
        // pending edits are written whenever the fragment leaves the screen.
        if(_binding != null) {
            saveAppointments(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(LOG_TAG, "--- Resume, premission state=" + _permissionState);

        // onResume also runs after the system permission dialog closes. REQUESTED is left out so
        // that no load starts before onRequestPermissionsResult, which loads on its own.
        switch(_permissionState) {
            case UNKNOWN:
            case GRANTED:
                startFullAppointmentLoad(_activityDatabase);
                break;

            case DENIED:
                showRejectedWarningDialog();
                break;

            case ABORT:
                // ABORT is set when the user has acknowledged the rejection dialog; without
                // calendar access the screen has nothing to show.
                getActivity().onBackPressed();
                break;
        }

        LogAppState.Log(getContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(LOG_TAG, "--- Pause");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu exists only after permission is granted; checkCalendarPermission invalidates
        // the menu when it sees the grant, which re-creates it.
        if (_permissionState != null && _permissionState == PermissionState.GRANTED) {
            inflater.inflate(R.menu.appointment_list_fragment_options, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Every menu rebuild also flushes edits, and item edits trigger a rebuild, so changes are
        // saved soon after they are made.
        saveAppointments(null);     // save any changes if nec.

        MenuItem mi = menu.findItem(R.id.menu_show_deleted);
        if(mi != null) {
            mi.setVisible(!_showExcluded);
        }

        mi = menu.findItem(R.id.menu_hide_deleted);
        if(mi != null) {
            mi.setVisible(_showExcluded);
        }

        mi = menu.findItem(R.id.menu_refresh);
        if(mi != null) {
            // Example: with excluded entries hidden (_showExcluded false) and one edit made
            // (_listDirty true), the expression is false || false, so the item is visible.
            mi.setVisible(_showExcluded || !_listDirty ? false : true);     // only when excluded are hidden and the list is dirty
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        saveAppointments(null);     // save any changes if nec.

        // The dialog is shown before branching, so every action, even calendar selection, relies
        // on the save callback in saveAppointments to dismiss it.
        _dialog = ProgressDialog.show(getActivity(), "", "Please wait while we load your Appointments...", true);

        if(id == R.id.select_calendars) {
            DialogFragment fragment = SelectCalendarsDialogFragment.createInstance(CalendarHelper.getCalendarIDs(_calendarInfos));
            fragment.setCancelable(false);
            fragment.show(getChildFragmentManager(), "SELECT_CALENDAR");
        }
        else if(id == R.id.menu_show_deleted) {
            persistShowExcluded(true);

            // The flag changes only inside the callback, after edits are written, so the reload
            // reads the saved state. setHasAppointment(true) forces the binding to refresh even
            // when the list was empty.
            saveAppointments(new AppointmentsSavedCallback() {
                @Override
                public void onAppointmentsSaved(int recsWritten) {
                    _showExcluded = true;
                    _binding.setHasAppointment(true);   // force change
                    loadDatabaseEvents();
                }
            });
        }
        else if(id == R.id.menu_hide_deleted) {
            persistShowExcluded(false);

            saveAppointments(new AppointmentsSavedCallback() {
                @Override
                public void onAppointmentsSaved(int recsWritten) {
                    _showExcluded = false;
                    loadDatabaseEvents();
                }
            });
        }
        else if(id == R.id.menu_refresh) {
            saveAppointments(new AppointmentsSavedCallback() {
                @Override
                public void onAppointmentsSaved(int recsWritten) {
                    loadDatabaseEvents();
                }
            });
        }
        else if(id == R.id.menu_delete_all) {
            saveAppointments(new AppointmentsSavedCallback() {
                @Override
                public void onAppointmentsSaved(int recsWritten) {
                    // The bulk action is held in _postLoadProcess, then applied by
                    // loadAppointmentRecycler to the freshly loaded list.
                    _postLoadProcess = PostLoadProcess.EXCLUDE_ALL;
                    loadDatabaseEvents();
                }
            });
        }
        else if(id == R.id.menu_undelete_all) {
            saveAppointments(new AppointmentsSavedCallback() {
                @Override
                public void onAppointmentsSaved(int recsWritten) {
                    // _showExcluded false together with INCLUDE_ALL skips the exclusion filter in
                    // loadAppointmentRecycler, so every entry stays on the list to be re-enabled,
                    // and the filter runs again on later loads.
                    _showExcluded = false;
                    _postLoadProcess = PostLoadProcess.INCLUDE_ALL;
                    loadDatabaseEvents();
                }
            });
        }
        else {      // let system have it
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void saveAppointments(final AppointmentsSavedCallback callback) {

        // The caller's callback runs only on success and before the dismiss is scheduled; success
        // and failure both close the progress dialog after 500 ms on the main looper.
        AppointmentProcessingHelper.saveAppointments(_activityDatabase, _binding.adoRecyclerView.getData(false),
                new AppointmentProcessingHelper.SaveAppointmentsCompleteCallback() {
                    @Override
                    public void onComplete(int numWritten) {
                        if (callback != null) {
                            callback.onAppointmentsSaved(numWritten);
                        }

                        // delay 1/2 sec before dismissing
                        Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (_dialog != null) {
                                    _dialog.dismiss();
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        Log.e(LOG_TAG, "Error when writing Appointment updates to db " + message);
                        // delay 1/2 sec before dismissing
                        Handler h = new Handler(Looper.getMainLooper());
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (_dialog != null) {
                                    _dialog.dismiss();
                                }
                            }
                        }, 500);
                    }
                });
    }

    private void doPostLoadProcessing() {
        // Runs after setData, so the bulk enable or disable acts on the rows just shown. Resetting
        // to NONE keeps it from repeating on the next load.
        switch(_postLoadProcess) {
            case EXCLUDE_ALL:
                _binding.adoRecyclerView.setAllDisabled(true);
                break;
            case INCLUDE_ALL:
                _binding.adoRecyclerView.setAllDisabled(false);
                break;
        }
        _postLoadProcess = PostLoadProcess.NONE;
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase activityDatabase, ActivityDataOverview activityDataOverview) {
        Log.i(LOG_TAG, "----------------- dbConnected");

        _activityDatabase = activityDatabase;

        // Loading needs both the database and the view binding; a connection that arrives first is
        // still stored and used by the load in onResume.
        if(_activityDatabase != null && _binding != null) {
            startFullAppointmentLoad(activityDatabase);
            _databaseAvailableCalled = true;
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int code) {
        Log.e(LOG_TAG, "DB Connection failed, code=" + code + " msg=" + message);
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase activityDatabase, ActivityDataOverview activityDataOverview, Class<?>[] classes) {
    }

    @Override
    public void onCompleteActivityDatabaseUpdates() {
        Log.i(LOG_TAG, "---- OnCompleteUpdates");
        // Saves the list's current edits once the host reports that database updates are complete.
        saveAppointments(null);
    }

    // ==============

    private void startFullAppointmentLoad(ActivityDatabase activityDatabase) {
        // The field, not the argument, decides whether a load can start; without permission the
        // rationale dialog is shown instead and nothing loads.
        if(checkCalendarPermission()) {
            if (_activityDatabase != null) {
                loadCalendarEvents();
            }
        }
    }

    private void loadCalendarEvents() {
        Log.i(LOG_TAG, "Load calendar events");

        List<String> selectedIds = getSelectedCalendarIds();

        Log.i(LOG_TAG, "selected ids: " + (selectedIds == null ? "null" : "len=" + selectedIds.size()));

        // Null or empty persisted ids mean no calendars are chosen yet, so nothing loads and the
        // selection dialog from onCreate or the permission path fills the gap.
        if(selectedIds != null && selectedIds.size() > 0) {
            _calendarInfos = CalendarHelper.getCalendarInfos(getContext(), selectedIds);
            readCalendarEvents(_calendarInfos);
        }
    }

    private void loadDatabaseEvents() {
        if(_activityDatabase != null) {
            // Appointments whose event time is earlier than now are dropped from the list and
            // deleted from the database one by one. Example: an entry at 09:00 read at 10:00
            // compares below now, is removed and deleted; one at 11:00 is kept.
            _activityDatabase.getTypedDataObjectsList(Appointment.class, 0,
                    new ActivityDatabase.TypedDataObjectListCallback<Appointment>() {
                @Override
                public void onCompleted(List<Appointment> data) {

                    // remove expired appointments
                    Iterator<Appointment> it = data.iterator();
                    CanonicalTime now = CanonicalTime.createFromNow();
                    Appointment a;
                    while(it.hasNext()) {
                        a = it.next();
                        if(a.getEventTime().compareTo(now) < 0) {
                            // Removal goes through the iterator so the loop can delete while
                            // iterating without a ConcurrentModificationException.
                            it.remove();        // remove from collection
                            deleteAppointmentFromDatabase(a);
                        }
                    }

                    loadAppointmentRecycler(data);
                }

                @Override
                public void onFailure(String message, int error) {
                    Log.e(LOG_TAG, "Error reading Appointments from db, code=" + error + " msg=" + message);
                }
            });
        }
    }

    private void deleteAppointmentFromDatabase(Appointment a) {
        // Fire-and-forget delete; the list is loaded without waiting for it to finish.
        _activityDatabase.deleteObject(a, new ActivityDatabase.DeleteObjectCallback() {
            @Override
            public void onDeleted(int numRecsDeleted) {
                Log.i(LOG_TAG, "deleting appointment, num=" + numRecsDeleted);

            }

            @Override
            public void onFailure(String message, int code) {

            }
        });
    }

    private void readCalendarEvents(List<CalendarHelper.CalendarInfo> calendarInfos) {
        // Builds the appointment list from the given calendars; a failure only logs and leaves the
        // current list as it is.
        AppointmentLoader loader = new AppointmentLoader(getContext(), _activityDatabase);

        loader.onStartLoad(calendarInfos, new AppointmentLoader.LoadCompleteListener() {
            @Override
            public void onComplete(List<Appointment> appointments) {
                loadAppointmentRecycler(appointments);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Log.e(LOG_TAG, "Error loading calendar events, code=" + errorCode + " msg=" + msg);
            }
        });
    }

    private void loadAppointmentRecycler(List<Appointment> appointments) {

        Log.i(LOG_TAG, "loadAppointmentRecycler, showExcluded=" + _showExcluded + " num Appts=" + appointments.size());

        // delay 1/2 sec before dismissing

        if(_dialog != null) {
            // Dismissal is delayed half a second, like the one in saveAppointments.
            Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _dialog.dismiss();
                }
            }, 500);
        }

        // remove excluded appointments if showExcluded is false
        if (!_showExcluded && (PostLoadProcess.NONE.equals(_postLoadProcess) ||
                              (!_showExcluded && PostLoadProcess.EXCLUDE_ALL.equals(_postLoadProcess)))) {
            // Runs when excluded entries are hidden and the pending action is NONE or EXCLUDE_ALL;
            // INCLUDE_ALL skips it so excluded entries remain to be re-enabled.
            int numBefore = appointments.size();
            Iterator<Appointment> it = appointments.iterator();
            List<Appointment> needsPersisting = new ArrayList<>();
            while (it.hasNext()) {
                Appointment a = it.next();
                if (a.isExcluded()) {
                    it.remove();        // remove from collection
                    // Excluded entries not yet stored are collected and saved in one batch, so
                    // their excluded state survives even though they are dropped from the list.
                    if(!a.isPersisted()) {
                        needsPersisting.add(a);
                    }
                }
            }
            if(needsPersisting.size() > 0) {
                AppointmentProcessingHelper.saveAppointments(_activityDatabase, needsPersisting, null);
            }

            // give user info
            int numExcluded = Math.abs(numBefore - appointments.size());
            if (numExcluded > 0) {
                if(getContext() != null) {
                    Toast.makeText(getContext(), getString(R.string.toast_number_excluded, numExcluded), Toast.LENGTH_SHORT).show();
                }
            }

            // For EXCLUDE_ALL the hide preference is stored, the list is saved, and the save
            // callback reloads from the database with the flag cleared.
            if(PostLoadProcess.EXCLUDE_ALL.equals(_postLoadProcess)) {
                persistShowExcluded(false);      // now that we are excluding, save state

                saveAppointments(new AppointmentsSavedCallback() {
                    @Override
                    public void onAppointmentsSaved(int recsWritten) {
                        _showExcluded = false;
                        loadDatabaseEvents();
                    }
                });
            }
        }

        // sort appointments in chron order
        Collections.sort(appointments, new Comparator<Appointment>() {
            @Override
            public int compare(Appointment o1, Appointment o2) {
                return o1.getEventTime().compareTo(o2.getEventTime());
            }
        });

        _binding.adoRecyclerView.setData(appointments);

        // hasAppointment drives the binding's empty-list state.
        if(appointments.size() != 0) {
            _binding.setHasAppointment(true);
        } else {
            _binding.setHasAppointment(false);
        }

        doPostLoadProcessing();
        _binding.setLoaded(true);

        // A finished load matches the stored data, so the list is no longer dirty and the menu is
        // rebuilt to hide refresh.
        _listLoaded = true;
        _listDirty = false;

        // Loads finish in async callbacks and may arrive after the fragment has detached, so the
        // activity is checked first.
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private List<String> getSelectedCalendarIds() {
        return CalendarHelper.getPersistedCalendarIDs(getContext());
    }

    // ================ permissions stuff ===========

    private boolean checkCalendarPermission() {
        // Returns true only when READ_CALENDAR is already held; otherwise it sets
        // RATIONAL_DISPLAYED, shows the rationale dialog and returns false, and the request
        // happens in onConfirmationClicked.
        boolean ret = true;

        // see if we already have it
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            _permissionState = PermissionState.GRANTED;
            // Re-creates the options menu, which is inflated only in GRANTED state.
            getActivity().invalidateOptionsMenu();
        }
        else {      // we need it
            ret = false;
            _permissionState = PermissionState.RATIONAL_DISPLAYED;

            // The dialog has only an OK button and ignores touches outside it, so the user must
            // acknowledge it before the request is made.
            ConfirmationDialogFragment fragment =
                    ConfirmationDialogFragment.createFragment(
                            CALENDAR_PERMISSION_BRIEF_DIALOG_REQUEST_CODE,
                            getContext().getText(R.string.title_permission_needed),
                            getContext().getText(R.string.permission_calendar_rational),
                            getContext().getText(R.string.button_label_ok),
                            null,
                            ConfirmationDialogFragment.FLAG_BLOCK_TOUCH_OUTSIDE);

            fragment.show(getChildFragmentManager(), "CALENDAR_PERMISSION_RATIONAL");
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(LOG_TAG, "onPermissionReqResult, code=" + requestCode);

        // Only the low eight bits of the code are compared; 20 fits in those bits, so a code
        // carrying extra high bits still matches.
        if((requestCode & 0xff) == CALENDAR_PERMISSION_REQUEST_CODE) {

            // An empty grantResults array counts as a rejection, the same as an explicit denial.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // user rejected permission
                Log.e(LOG_TAG, "Calendar Permission rejected by user");
                _permissionState = PermissionState.DENIED;
                // When not resumed, the DENIED state makes onResume show the dialog instead.
                if(isResumed()) {
                    showRejectedWarningDialog();
                }
            } else{
                _permissionState = PermissionState.GRANTED;

                List<String> selectedIds = getSelectedCalendarIds();

                Log.i(LOG_TAG, "selected ids: " + (selectedIds == null ? "null" : "len=" + selectedIds.size()));

                // Same path as loadCalendarEvents, except that with no persisted ids the calendar
                // selection dialog is shown, since permission is now held.
                if(selectedIds != null && selectedIds.size() > 0) {
                    _calendarInfos = CalendarHelper.getCalendarInfos(getContext(), selectedIds);
                    readCalendarEvents(_calendarInfos);
                }
                else {
                    SelectCalendarsDialogFragment selectFragment = SelectCalendarsDialogFragment.createInstance(new ArrayList<String>());
                    selectFragment.setCancelable(false);
                    selectFragment.show(getChildFragmentManager(), "SELECT_CALENDARS");
                }
            }
        }
    }

    private void showRejectedWarningDialog() {
        // Acknowledging this dialog leads to ABORT in onConfirmationClicked, which leaves the
        // screen.
        ConfirmationDialogFragment fragment =
                ConfirmationDialogFragment.createFragment(
                        CALENDAR_PERMISSION_REJECTED_DIALOG_REQUEST_CODE,
                        getContext().getText(R.string.title_permission_denied),
                        getContext().getText(R.string.permission_calendar_rejected),
                        getContext().getText(R.string.button_label_ok),
                        null,
                        ConfirmationDialogFragment.FLAG_BLOCK_TOUCH_OUTSIDE);

        fragment.show(getChildFragmentManager(), "REJECTED_MESSAGE");
    }

    // ================ dialog implementations ===========

    @Override
    public void onConfirmationClicked(int requestCode, boolean positiveClicked) {

        switch(requestCode) {
            case CALENDAR_PERMISSION_BRIEF_DIALOG_REQUEST_CODE:
                Log.i(LOG_TAG, "confirmation clicked, code=" + requestCode + "  pos=" + positiveClicked);
                if (positiveClicked) {
                    // REQUESTED is set right after the request so that the following onResume
                    // waits for onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.READ_CALENDAR}, CALENDAR_PERMISSION_REQUEST_CODE);
                    _permissionState = PermissionState.REQUESTED;
                }
                break;

            case CALENDAR_PERMISSION_REJECTED_DIALOG_REQUEST_CODE:
                // When the fragment is not resumed, going back is deferred to onResume through the
                // ABORT state.
                _permissionState = PermissionState.ABORT;
                if(isResumed()) {
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onConfirmationCancelled(int requestCode) {
        Log.i(LOG_TAG, "confirmation cancelled clicked, code=" + requestCode);

        // Cancelling either confirmation dialog leaves the screen.
        getActivity().onBackPressed();
    }

    @Override
    public void onCalendarsSelected(List<CalendarHelper.CalendarInfo> calendarInfos) {
        Log.i(LOG_TAG, "Calendars selected, calendars=" + calendarInfos);
        _calendarInfos = calendarInfos;

        // The ids are persisted so later loads and restarts use the same calendars.
        CalendarHelper.setPersistedCalendarIDs(getContext(), CalendarHelper.getCalendarIDs(_calendarInfos));

        // After a new selection, excluded entries are shown and this choice is stored in the
        // preference.
        _showExcluded = true;
        persistShowExcluded(_showExcluded);

        readCalendarEvents(calendarInfos);

        // Choosing no calendars disables every entry now on the list and saves them.
        if(calendarInfos.size() == 0) {
            _binding.adoRecyclerView.setAllDisabled(true);
            saveAppointments(null);
        }
        // Marks the list as changed so the refresh item can appear once excluded entries are
        // hidden.
        _listDirty = true;
    }

    @Override
    public void onCancelClicked() {
        Log.i(LOG_TAG, "Select calendars cancelled");
    }

    // =====

    private void persistShowExcluded(boolean showExcluded) {
        // Stores the negation, because the preference key means "hide excluded".
        PreferenceManager.getDefaultSharedPreferences(getContext()).
                edit().putBoolean(getString(R.string.pref_key_hide_excluded_appointments), !showExcluded).apply();
    }

    // =====

    private void inflateOverflowMenu(boolean show) {
        Toolbar toolbar;

        // The NullPointerException catch covers both a detached fragment, where getActivity() is
        // null, and a missing toolbar view.
        try {
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            if (show) {
                toolbar.showOverflowMenu();
            } else {
                toolbar.hideOverflowMenu();
            }
        } catch (NullPointerException e) {
            Timber.e(e, "Activity is null");
        }
    }
}
