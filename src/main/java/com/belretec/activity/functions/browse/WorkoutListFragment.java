/*
 * Shows the workouts held in the activity database as a list, optionally mixing in each workout's
 * splits and including deleted workouts, and lets the user delete, undelete, rename or upload a
 * workout. The database reference comes from the host activity in onAttach or from the connection
 * callback. The first load runs either from that callback, when the view binding already exists,
 * or from onViewStateRestored. loadWorkouts fetches asynchronously, unwrapWorkoutList filters by
 * the two flags, and the binding shows the result. A long press stores the workout in
 * _targetWorkout, and later dialog callbacks build a modified copy with Workout.Builder and write
 * it back through updateWorkout.
 */
package com.belretec.activity.functions.browse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretec.activity.R;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.ActivityDatabaseProvider;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.Split;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.databinding.FragmentWorkoutListBinding;
import com.belretec.activity.dialogs.ConfirmationDialogFragment;
import com.belretec.activity.dialogs.EnterNameDialogFragment;
import com.belretec.activity.dialogs.UploadSiteFragment;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.functions.workouts.DialogResponseProvider;
import com.belretec.activity.functions.workouts.WorkoutUploadResponseProvider;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.navigation.FragmentSwitcher;
import com.belretec.activity.operations.WorkoutHelper;
import com.belretec.activity.widgets.ArrayRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for its own context-menu items and for the confirmation, name-entry and upload
 * dialogs it opens; the dialog callbacks all act on the workout remembered from the last context
 * menu.
 */
public class WorkoutListFragment extends Fragment implements
    ActivityDatabaseConsumer,
    MenuItem.OnMenuItemClickListener,
    ConfirmationDialogFragment.ConfirmationClickListener,
    EnterNameDialogFragment.OnNameEnteredListener,
    DialogResponseProvider,
    WorkoutUploadResponseProvider{

    private final static String LOG_TAG = WorkoutListFragment.class.getSimpleName();

    /**
     * Bundle keys under which the two display flags survive fragment recreation.
     */
    private static final String STATE_SHOW_SPLITS =
            "com.belretec.activity.functions.browse.STATE_SHOW_SPLITS";

    private static final String STATE_SHOW_DELETED =
            "com.belretec.activity.functions.browse.STATE_SHOW_DELETED";

    /**
     * Request codes handed to the dialogs and compared again in onConfirmationClicked and
     * onNameEntered to tell which action a response belongs to.
     */
    private static final int DELETE_RESPONSE_CODE   = 103;
    private static final int UNDELETE_RESPONSE_CODE = 104;
    private static final int RENAME_RESPONSE_CODE   = 107;


    private FragmentWorkoutListBinding _binding;
    private WorkoutHelper _workoutHelper;
    private ActivityDatabase _activityDatabase;
    /**
     * Tracks whether the initial load already ran for the current view, so the connection callback
     * and onViewStateRestored don't both load; onStop clears it.
     */
    private boolean _databaseAvailableCalled;
    private boolean _showSplits = false;
    private boolean _showDeleted = false;
    /**
     * Set each time a workout context menu is built and read later by the menu-click and dialog
     * callbacks, so the most recently opened menu decides which workout is changed.
     */
    private Workout _targetWorkout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restored only on recreation; a fresh fragment keeps both flags false, hiding splits and
        // deleted workouts.
        if (savedInstanceState != null) {
            _showSplits = savedInstanceState.getBoolean(STATE_SHOW_SPLITS);
            _showDeleted = savedInstanceState.getBoolean(STATE_SHOW_DELETED);
        }

        // Without this call the framework would not invoke onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        LogAppState.Log(getContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOW_SPLITS, _showSplits);
        outState.putBoolean(STATE_SHOW_DELETED, _showDeleted);
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {



        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        _binding = FragmentWorkoutListBinding.inflate(inflater, container, false);
        _workoutHelper = new WorkoutHelper(getContext());
        // The formatter and the fragment are handed to the layout as binding variables, so layout
        // expressions can format values and reach public methods such as onClearTutorialClicked.
        _binding.setFormat(_workoutHelper.getFormatter());
        _binding.setFragment(this);

        _binding.adoRecyclerView.setOnItemClickListener(new ArrayRecyclerView.OnItemClickListener<ActivityDataObject>() {
            @Override
            public void onItemClick(ActivityDataObject ado, View v) {
                Log.i(LOG_TAG, "---- workout item click, item=" + ado);
                // Only Workout rows navigate; Split rows, present when splits are shown, ignore
                // clicks. The detail screen is identified by the workout's start time.
                if (ado instanceof Workout) {
                    Bundle args = WorkoutDetailFragment.createArguments(((Workout) ado).getStartTime());
                    // When the host activity is not a FragmentSwitcher the click is logged but
                    // does nothing else.
                    if (getActivity() instanceof FragmentSwitcher) {
                        ((FragmentSwitcher)getActivity()).switchToFragment(WorkoutDetailFragment.class, args, true, "WORKOUT_DETAIL");
                    }
                }
            }
        });

        _binding.adoRecyclerView.setOnCreateItemContextMenuListener(new ArrayRecyclerView.OnCreateItemContextMenuListener<ActivityDataObject>() {
            @Override
            public void onCreateItemContextMenu(ContextMenu menu, View v, ActivityDataObject item) {
                // Split rows get no context menu, so _targetWorkout is only ever set to a Workout.
                if (item instanceof Workout) {
                    createWorkoutContextMenu(menu, (Workout)item);
                }
            }
        });

        return _binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.workout_list_fragment_options, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Each flag drives a show/hide pair, so exactly one item of each pair is visible; the null
        // checks let this run against a menu that lacks an item.
        MenuItem showSplitsItem = menu.findItem(R.id.menu_show_splits);
        if (showSplitsItem != null) {
            showSplitsItem.setVisible(!_showSplits);
        }

        MenuItem hideSplitsItem = menu.findItem(R.id.menu_hide_splits);
        if (hideSplitsItem != null) {
            hideSplitsItem.setVisible(_showSplits);
        }

        MenuItem showDeletedItem = menu.findItem(R.id.menu_show_deleted);
        if (showDeletedItem != null) {
            showDeletedItem.setVisible(!_showDeleted);
        }

        MenuItem hideDeletedItem = menu.findItem(R.id.menu_hide_deleted);
        if (hideDeletedItem != null) {
            hideDeletedItem.setVisible(_showDeleted);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Defaults to true so the four toggle items count as handled even when their flag already
        // matched and nothing changed.
        boolean handled = true;

        if (item.getItemId() == R.id.menu_show_splits) {
            // The guard skips a needless reload; invalidateOptionsMenu makes onPrepareOptionsMenu
            // run again to swap which item of the pair is visible.
            if (!_showSplits) {
                _showSplits = true;
                reloadWorkouts();
                getActivity().invalidateOptionsMenu();
            }
        }

        else if (item.getItemId() == R.id.menu_hide_splits) {
            if (_showSplits) {
                _showSplits = false;
                reloadWorkouts();
                getActivity().invalidateOptionsMenu();
            }
        }

        else if (item.getItemId() == R.id.menu_show_deleted) {
            if (!_showDeleted) {
                _showDeleted = true;
                reloadWorkouts();
                getActivity().invalidateOptionsMenu();
            }
        }

        else if (item.getItemId() == R.id.menu_hide_deleted) {
            if (_showDeleted) {
                _showDeleted = false;
                reloadWorkouts();
                getActivity().invalidateOptionsMenu();
            }
        }

        else {
            // Any other item is left to the superclass, whose result is returned.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Single entry point for the first load, used by both onActivityDatabaseConnected and
     * onViewStateRestored.
     */
    protected void onDatabaseAvailable(ActivityDatabase database) {
        loadWorkouts(database);
    }

    protected ActivityDatabase getActivityDatabase() {
        return _activityDatabase;
    }

    protected Formatter getFormatter() {
        return _workoutHelper.getFormatter();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "OnViewStateRestored, dbAvailcalled=" + _databaseAvailableCalled + " db=" + _activityDatabase);
        super.onViewStateRestored(savedInstanceState);

        // Covers the case where the database reference arrived before the view existed, for
        // example from onAttach, so the load waits until the binding is ready.
        if (_databaseAvailableCalled == false && _activityDatabase != null) {
            onDatabaseAvailable(_activityDatabase);
            _databaseAvailableCalled = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that are not ActivityDatabaseProvider leave the database null until
        // onActivityDatabaseConnected supplies one.
        if (getActivity() instanceof ActivityDatabaseProvider) {
            _activityDatabase = ((ActivityDatabaseProvider) getActivity()).getActivityDatabase();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().setTitle(R.string.menu_title_workouts);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so that when the view is rebuilt, onViewStateRestored performs the initial load
        // again.
        _databaseAvailableCalled = false;
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview) {
        Log.i(LOG_TAG, "----------------- dbConnected");
        _activityDatabase = database;
        // The reference is always stored, but loading needs the binding; if the callback comes
        // before onCreateView, onViewStateRestored does the load later.
        if (database != null && _binding != null) {
            onDatabaseAvailable(database);
            _databaseAvailableCalled = true;
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int code) {
        Log.e(LOG_TAG, "DB Connection failed, code=" + code + " msg=" + message);
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview overview, Class<?>[] changes) {
        // Every change reloads the full list, whatever classes are listed in changes.
        loadWorkouts(database);
    }

    private void reloadWorkouts() {
        // Toggling a flag before any database is known only changes the flag; the next load
        // applies it.
        if (getActivityDatabase() != null) {
            loadWorkouts(getActivityDatabase());
        }
    }

    private void loadWorkouts(ActivityDatabase database) {
        database.getTypedDataObjectsList(Workout.class, 0, new ActivityDatabase.TypedDataObjectListCallback<Workout>() {
            @Override
            public void onCompleted(List<Workout> workouts) {

                // The empty message depends on the unfiltered list, while the tutorial needs at
                // least one visible row: with only deleted workouts and deleted hidden, the
                // message stays hidden, the list is set empty and no tutorial appears.
                List<ActivityDataObject> filteredWorkouts = unwrapWorkoutList(workouts);

                if (workouts.isEmpty()) {
                    _binding.emptyWorkoutDataText.setVisibility(View.VISIBLE);
                    _binding.emptyWorkoutDataText.setText(R.string.workout_data_empty_message);
                }
                else {
                    _binding.emptyWorkoutDataText.setVisibility(View.GONE);
                    _binding.adoRecyclerView.setData(filteredWorkouts);

                    // The tutorial shows until the preference is set to true by
                    // onClearTutorialClicked.
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    if( filteredWorkouts.size() > 0 &&
                            sharedPreferences.getBoolean(getString(R.string.pref_key_workout_list_tutorial_shown),false) == false) {
                        _binding.tutorial.setVisibility(View.VISIBLE);

                    }

                }
            }

            @Override
            public void onFailure(String message, int code) {
                // A failed read is only logged; the list keeps whatever it showed before.
                Log.e(LOG_TAG, "Error reading workouts, msg=" + message + " code=" + code);
            }
        });
    }

    /**
     * Keeps the database order and puts each workout's splits right after it. Example: A with two
     * splits, B deleted, C without splits, with splits shown and deleted hidden, gives A,
     * A.split1, A.split2, C.
     */
    private List<ActivityDataObject> unwrapWorkoutList(List<Workout> workouts) {

        List<ActivityDataObject> adoList = new ArrayList<>();
        for (Workout w : workouts) {

            // Deleted workouts and their splits are dropped unless deleted ones are shown.
            if (!_showDeleted && w.isDeleted()) {
                continue;
            }

            adoList.add(w);
            if (_showSplits) {
                for (Split s : w.getSplits()) {
                    adoList.add(s);
                }
            }
        }

        return adoList;
    }

    private void createWorkoutContextMenu(ContextMenu menu, Workout workout) {

        getActivity().getMenuInflater().inflate(R.menu.workout_context, menu);

        // Stored before the null check, so a null workout also replaces the previous target.
        _targetWorkout = workout;
        if (workout != null) {
            MenuItem delete = menu.findItem(R.id.action_delete);
            // A deleted workout only offers the delete item, retitled to undelete; rename and
            // upload are hidden, so they cannot be picked for it.
            if (workout.isDeleted()) {
                delete.setOnMenuItemClickListener(this);
                delete.setTitle(R.string.menu_title_undelete);
                menu.findItem(R.id.action_rename).setVisible(false);
                menu.findItem(R.id.action_upload).setVisible(false);
            }
            else {
                menu.findItem(R.id.action_rename).setOnMenuItemClickListener(this);
                menu.findItem(R.id.action_upload).setOnMenuItemClickListener(this);
                delete.setOnMenuItemClickListener(this);
                delete.setTitle(R.string.menu_title_delete);
            }

            // The header uses the stored name when present, else the short date-time of the start.
            menu.setHeaderTitle(formatWorkoutTitle(workout));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        boolean handled;
        // One menu item serves delete and undelete; the request code and dialog title are picked
        // from the workout's current deleted flag so onConfirmationClicked knows which way to flip
        // it.
        if (R.id.action_delete == item.getItemId()) {
            ConfirmationDialogFragment fragment =
                ConfirmationDialogFragment.createFragment(
                    _targetWorkout.isDeleted() ? UNDELETE_RESPONSE_CODE : DELETE_RESPONSE_CODE,
                    getString(
                        _targetWorkout.isDeleted() ? R.string.dialog_title_undelete_workout : R.string.dialog_title_delete_workout,
                        _workoutHelper.getWorkoutName(_targetWorkout)),
                    getString(R.string.button_label_yes),
                    getString(R.string.button_label_cancel));

            fragment.show(getChildFragmentManager(), "DELETE_WORKOUT");
            handled = true;
        }

        else if (R.id.action_rename == item.getItemId()) {
            // When the workout has no stored name, the helper's generated name goes in the third
            // argument and the fourth is null; when it has one, the third is null and the fourth
            // carries the stored name.
            EnterNameDialogFragment fragment = EnterNameDialogFragment.createFragment(
                    RENAME_RESPONSE_CODE,
                    getString(R.string.dialog_title_rename_workout),
                    _targetWorkout.getWorkoutName() == null ? _workoutHelper.getWorkoutName(_targetWorkout) : null,
                    _targetWorkout.getWorkoutName());
            fragment.show(getChildFragmentManager(), "RENAME_WORKOUT");
            handled = true;
        }

        else if (R.id.action_upload == item.getItemId()) {
            // Upload takes a list, so the single target is wrapped; this fragment is passed as
            // both response providers, receiving onDismiss and onWorkOutUploaded.
            ArrayList<Workout> selectedWorkouts = new ArrayList<>();
            selectedWorkouts.add(_targetWorkout);
            UploadSiteFragment fragment = UploadSiteFragment.createFragment(selectedWorkouts,this,this);
            fragment.show(getChildFragmentManager(), "UPLOAD_SITES");
            handled = true;
        }

        else {
            // Returning false leaves unknown items to the other menu handling.
            handled = false;
        }

        return handled;
    }

    private CharSequence formatWorkoutTitle(Workout workout) {

        // Returns null for a null workout, the stored name when set, otherwise the start time
        // formatted as short date-time.
        return (workout == null) ? null
                : (workout.getWorkoutName() != null) ? workout.getWorkoutName()
                : getFormatter().dateTimeShort(workout.getStartTime());
    }

    @Override
    public void onConfirmationClicked(int requestCode, boolean positive) {

        // Acts only on a positive answer with a known target; the copy differs from the target
        // only in its deleted flag.
        if (requestCode == DELETE_RESPONSE_CODE && positive && _targetWorkout != null) {
            updateWorkout((new Workout.Builder(_targetWorkout)).setDeleted(true).build());
        }

        else if (requestCode == UNDELETE_RESPONSE_CODE && positive && _targetWorkout != null) {
            updateWorkout((new Workout.Builder(_targetWorkout)).setDeleted(false).build());
        }
    }

    @Override
    public void onConfirmationCancelled(int requestCode) {
        // do nothing
    }

    @Override
    public void onNameEntered(int responseCode, String name) {

        // The entered name is stored as given in a copy of the target.
        if (responseCode == RENAME_RESPONSE_CODE && _targetWorkout != null) {
            updateWorkout((new Workout.Builder(_targetWorkout)).setWorkoutName(name).build());
        }
    }

    @Keep
    public void onClearTutorialClicked(View v){
        Log.i(LOG_TAG, " clear tutorial");
        _binding.tutorial.setVisibility(View.GONE);
        // Persisting the flag stops loadWorkouts from showing the tutorial on later loads.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putBoolean(getString(R.string.pref_key_workout_list_tutorial_shown),true).apply();
    }

    private void updateWorkout(Workout workout) {
        // The write result is only logged; the screen is not reloaded here.
        if (workout != null) {
            getActivityDatabase().putDataObject(workout, true, new ActivityDatabase.DataObjectCallback() {

                public void onCompleted(ActivityDataObject dao) {
                    Log.i(LOG_TAG, "workout updated");
                }

                public void onFailure(String message) {
                    Log.e(LOG_TAG, "Error updating workout");
                }
            });
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onWorkOutUploaded(boolean isUploaded) {
        // The upload result can arrive after the fragment has been detached or the activity has
        // begun finishing, so no toast is shown then.
        if(getActivity() !=null && !getActivity().isFinishing()) {
            if(isUploaded)
            Toast.makeText(getActivity(), "Workout successfully uploaded",Toast.LENGTH_SHORT).show();
            else
            Toast.makeText(getActivity(), "Failed to upload workouts",Toast.LENGTH_SHORT).show();
        }
    }
}
