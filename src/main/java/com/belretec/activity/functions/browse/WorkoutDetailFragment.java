/*
 * Displays one workout at a time from the activity database, with next/previous navigation, a list
 * of its splits, and menu actions to delete, rename or upload it. loadWorkouts fetches the workout
 * list asynchronously and drops deleted entries, except one matching the argument time. A cursor
 * index then picks the shown workout, and setWorkoutCursor binds it to the data-binding layout and
 * records its start time. That start time is saved across recreation and is tried first when the
 * initial position is chosen after any reload. Delete and rename go through child dialogs whose
 * callbacks build a modified Workout and write it back with putDataObject.
 */
package com.belretec.activity.functions.browse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ShareActionProvider;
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
import com.belretec.activity.databinding.FragmentWorkoutDetailBinding;
import com.belretec.activity.dialogs.ConfirmationDialogFragment;
import com.belretec.activity.dialogs.EnterNameDialogFragment;
import com.belretec.activity.dialogs.UploadSiteFragment;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.functions.workouts.WorkoutUploadResponseProvider;
import com.belretec.activity.operations.WorkoutHelper;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.widgets.HistoryNavigator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WorkoutDetailFragment extends Fragment implements ActivityDatabaseConsumer, ConfirmationDialogFragment.ConfirmationClickListener,
        EnterNameDialogFragment.OnNameEnteredListener, WorkoutUploadResponseProvider {
    /**
     * These response codes let the shared dialog callbacks tell delete confirmations and rename
     * results apart.
     */
    private static final int DELETE_RESPONSE_CODE = 103;
    private static final int RENAME_RESPONSE_CODE = 107;

    /**
     * Bundle key for _currentWorkoutStartTime, which identifies the shown workout across
     * recreation, since its list index can shift after a reload.
     */
    private static final String STATE_SELECTED_EVENT_TIME = "com.belretec.activity.functions.browse.WorkoutDetailFragment.SELECTED_EVENT_TIME";

    private ActivityDatabase _activityDatabase;
    private FragmentWorkoutDetailBinding _binding;

    /**
     * Index into _workouts of the shown workout. At -1, nothing is shown and both navigator
     * availability checks return false.
     */
    private int _eventCursor = -1;
    private List<Workout> _workouts;
    private Workout _currentWorkout;
    private CanonicalTime _currentWorkoutStartTime;
    /**
     * Start time from the fragment arguments. It picks the initial workout and keeps that workout
     * listed even when it is marked deleted.
     */
    private CanonicalTime _workoutTimeArg;
    private ShareActionProvider _shareActionProvider;
    private WorkoutHelper _workoutHelper;

    /**
     * Set by both database load paths. onViewStateRestored loads only while it is false, and
     * onStop clears it.
     */
    private boolean _databaseAvailableCalled; // has onDatabaseAvailable() been called?

    /**
     * The event time is optional. Without it the bundle is empty, and the last workout is shown.
     */
    public static Bundle createArguments(CanonicalTime eventTime) {
        Bundle result = new Bundle();

        if (eventTime != null) {
            result.putParcelable("com.belretec.activity.FragmentArgs.EVENT_TIME", eventTime);
        }

        return result;
    }

    public static WorkoutDetailFragment createInstance(CanonicalTime workoutTime) {
        WorkoutDetailFragment result = new WorkoutDetailFragment();
        result.setArguments(createArguments(workoutTime));
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SELECTED_EVENT_TIME)) {
                _currentWorkoutStartTime = savedInstanceState.getParcelable(STATE_SELECTED_EVENT_TIME);
            }
        }
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before anything calls getFormatter, which reads _workoutHelper.
        _workoutHelper = new WorkoutHelper(getContext());
        getActivity().setTitle(R.string.title_workout);

        if (getArguments() != null) {
            _workoutTimeArg = getArguments().getParcelable("com.belretec.activity.FragmentArgs.EVENT_TIME");
        }

        _binding = FragmentWorkoutDetailBinding.inflate(inflater, container, false);
        _binding.setHelper(_workoutHelper);
        _binding.setFormatter(_workoutHelper.getFormatter());
        // Next is enabled while the cursor is below the last index, and previous while it is above
        // 0. setWorkoutCursor clamps any out-of-range step.
        _binding.setNavigator(new HistoryNavigator() {
            @Override
            public boolean isNextAvailable() {
                return _workouts != null && _eventCursor < _workouts.size() - 1;
            }

            @Override
            public boolean isPrevAvailable() {
                return _workouts != null && _eventCursor > 0;
            }

            @Override
            public void onNextClicked(View view) {
                setWorkoutCursor(_eventCursor + 1);
            }

            @Override
            public void onPrevClicked(View view) {
                setWorkoutCursor(_eventCursor - 1);
            }
        });

        // Split rows in the recycler view use this layout, and setWorkoutCursor supplies the rows
        // through setData.
        _binding.adoRecyclerView.setLayoutId(Split.class, R.layout.list_item_workout_detail_split);

        return _binding.getRoot();
    }

    /**
     * Persist any data while configuration changes occur
     *
     * @param outState Saved state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (_currentWorkoutStartTime != null) {
            outState.putParcelable(STATE_SELECTED_EVENT_TIME, _currentWorkoutStartTime);
        }
    }

    /**
     * This method is called late in the fragment lifecycle, so is the perfect place to initialize
     * Activity-dependent data.
     *
     * @param savedInstanceState Saved state
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restores the start time here as well, before the database load below uses it to pick the
        // initial position.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SELECTED_EVENT_TIME)) {
                _currentWorkoutStartTime = savedInstanceState.getParcelable(STATE_SELECTED_EVENT_TIME);
            }
        }

        // Loads when the database was obtained in onAttach. The flag prevents a repeat load from
        // this path until onStop clears it.
        if (!_databaseAvailableCalled && _activityDatabase != null) {
            onDatabaseAvailable(_activityDatabase);
            _databaseAvailableCalled = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only hosts implementing ActivityDatabaseProvider supply a database here. Otherwise it
        // arrives through onActivityDatabaseConnected.
        if (getActivity() instanceof ActivityDatabaseProvider) {
            _activityDatabase = ((ActivityDatabaseProvider)getActivity()).getActivityDatabase();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing the flag lets onViewStateRestored load the workouts again the next time it
        // runs.
        _databaseAvailableCalled = false; // reset for the next time we show up
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.workout_context, menu);
        finishCreatingMenu(menu);
    }

    private void finishCreatingMenu(Menu menu) {
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Share content not provided yet");
        return shareIntent;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        if (deleteItem != null) {
            // Hidden when nothing is shown or the workout is already deleted, which happens when a
            // deleted workout is opened by argument.
            deleteItem.setVisible(_currentWorkout != null && !_currentWorkout.isDeleted());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (R.id.action_delete == item.getItemId()) {
            // DELETE_RESPONSE_CODE routes the confirmation back to onConfirmationClicked.
            ConfirmationDialogFragment fragment = ConfirmationDialogFragment.createFragment(DELETE_RESPONSE_CODE, getString(R.string.dialog_title_delete_workout, _workoutHelper.getWorkoutName(_currentWorkout)), getString(R.string.button_label_yes), getString(R.string.button_label_cancel));
            fragment.show(getChildFragmentManager(), "DELETE_WORKOUT");
            result = true;
        } else if (R.id.action_rename == item.getItemId()) {
            if (_currentWorkout != null) {
                // The third argument is the helper-generated name only when the workout has no
                // stored name, and null otherwise. The stored name is always passed as the fourth
                // argument.
                EnterNameDialogFragment fragment = EnterNameDialogFragment.createFragment(RENAME_RESPONSE_CODE, getString(R.string.dialog_title_rename_workout), (_currentWorkout.getWorkoutName() == null ? _workoutHelper.getWorkoutName(_currentWorkout) : null), _currentWorkout.getWorkoutName());
                fragment.show(getChildFragmentManager(), "RENAME_WORKOUT");
            }
            result = true;
        } else if (R.id.action_upload == item.getItemId()) {
            ArrayList<Workout> workoutsToUpload = new ArrayList<>();
            workoutsToUpload.add(_currentWorkout);
            // Passing this as the WorkoutUploadResponseProvider routes the upload result to
            // onWorkOutUploaded.
            UploadSiteFragment fragment = UploadSiteFragment.createFragment(workoutsToUpload, null, this);
            fragment.show(getChildFragmentManager(), "UPLOAD_SITES");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onConfirmationClicked(int requestCode, boolean confirmed) {
        // Deletion only sets the deleted flag on a copy and stores it. closeWhenDone is true, so
        // the screen is left once the write completes.
        if (requestCode == DELETE_RESPONSE_CODE && confirmed) {
            Workout updatedWorkout = new Workout.Builder(_currentWorkout).setDeleted(true).build();
            updateWorkout(updatedWorkout, true);
        }
    }

    @Override
    public void onConfirmationCancelled(int requestCode) {
    }

    @Override
    public void onNameEntered(int responseCode, String newName) {
        if (responseCode == RENAME_RESPONSE_CODE && _currentWorkout != null) {
            // Rename keeps the screen open. If onActivityDatabaseChanged follows, the reload
            // reselects this workout by its recorded start time.
            Workout updated = new Workout.Builder(_currentWorkout).setWorkoutName(newName).build();
            updateWorkout(updated, false);
        }
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase activityDatabase, ActivityDataOverview overview) {
        Timber.i("WorkoutDetailFragment", "======= db connected");
        // A null database is ignored and the flag stays as it was.
        if (activityDatabase != null) {
            _activityDatabase = activityDatabase;
            onDatabaseAvailable(activityDatabase);
            _databaseAvailableCalled = true;
        }
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase db, ActivityDataOverview changes, Class<?>[] dataClasses) {
        // Each change reloads the whole list, and findInitialCursorPosition keeps the same workout
        // shown, matched by start time.
        loadWorkouts(db);
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String errorText, int errorCode) {
        // no-op
    }

    protected ActivityDatabase getActivityDatabase() {
        return _activityDatabase;
    }
    
    protected Formatter getFormatter() {
        return _workoutHelper.getFormatter();
    }

    private void reloadWorkouts() {
        if (getActivityDatabase() != null) {
            loadWorkouts(getActivityDatabase());
        }
    }

    /**
     * Both database load paths go through this hook; by default it loads the workout list.
     */
    protected void onDatabaseAvailable(ActivityDatabase activityDatabase) {
        loadWorkouts(activityDatabase);
    }

    private void loadWorkouts(ActivityDatabase db) {
        // Results arrive in a callback. The cursor is reset to -1 before selecting, so an empty
        // result leaves navigation disabled.
        db.getTypedDataObjectsList(Workout.class, 0, new ActivityDatabase.TypedDataObjectListCallback<Workout>() {
            @Override
            public void onCompleted(List<Workout> results) {
                _workouts = filterWorkouts(results);
                _eventCursor = -1;
                setWorkoutCursor(findInitialCursorPosition());
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                Timber.e("Error reading workouts, msg=" + errorMessage + " code=" + errorCode);
            }
        });
    }

    private void setWorkoutCursor(int newCursor) {
        // An empty or missing list leaves the current selection untouched. Clamping example: with
        // 3 workouts, 5 becomes 2 and -1 becomes 0.
        if (_workouts != null && _workouts.size() != 0) {
            if (newCursor >= _workouts.size()) {
                newCursor = _workouts.size() - 1;
            }
            if (newCursor < 0) {
                newCursor = 0;
            }

            _currentWorkout = _workouts.get(newCursor);
            if (_currentWorkout != null) {
                Timber.i("Sleep Event=" + _currentWorkout);
            }

            _binding.setWorkout(_currentWorkout);
            // The splits are copied into a new list for the recycler view.
            _binding.adoRecyclerView.setData(new ArrayList(_currentWorkout.getSplits()));
            // Forces every binding expression to re-evaluate, since navigator availability comes
            // from plain fields the binding cannot observe.
            _binding.invalidateAll();
            // Recorded so that a reload or recreation returns to this same workout.
            _currentWorkoutStartTime = _currentWorkout.getStartTime();
            // Set last, after binding, and read afterwards by the navigator's availability checks
            // and steps.
            _eventCursor = newCursor;
        }
    }

    /**
     * The order of preference is the previously shown start time, then the argument time, then the
     * last workout. Example: with 5 workouts, no previous time and an argument matching none, the
     * result is 4.
     */
    private int findInitialCursorPosition() {
        if (_workouts == null || _workouts.size() == 0) {
            return -1;
        }

        int result = _workouts.size() - 1; // default to last element

        if (_currentWorkoutStartTime != null) { // try to find the workout that was shown before
            for (int i=0; i < _workouts.size(); i++) {
                if (_workouts.get(i).getStartTime().equals(_currentWorkoutStartTime)) {
                    return i;
                }
            }
        }

        // see if we're opening up Activity because user wants to see a particular event, and...
        if (_workoutTimeArg != null) {
            // Matches exactly, with compareTo returning 0. An argument time falling between two
            // workouts selects neither.
            for (int i = _workouts.size() - 1; i >= 0; --i) { // start from last event and search backward
                int compareResult = _workoutTimeArg.compareTo(_workouts.get(i).getStartTime());
                if (compareResult == 0) { // yes, we found a match
                    return i; // just return event we found
                }
            }

            // At this point, we were given a workout time NOT in our workouts list, so just return the last element as a default
            return _workouts.size() - 1;
        }

        return result;
    }

    private List<Workout> filterWorkouts(List<Workout> source) {
        List<Workout> results = new ArrayList<>();
        for (Workout w : source) {
            // Deleted workouts are skipped unless their start time equals the argument time, so a
            // deleted workout opened directly can still be displayed.
            if (w.isDeleted() && !w.getStartTime().equals(_workoutTimeArg)) {
                continue;
            }
            results.add(w);
        }
        return results;
    }

    private void updateWorkout(Workout workout, final boolean closeWhenDone) {
        if (workout != null) {

            // A blank name such as "  " is stored as null, so it counts as no stored name, the
            // same case the rename action checks for.
            if (workout.getWorkoutName() == null || workout.getWorkoutName().length() == 0 || workout.getWorkoutName().trim().isEmpty()) {
                // Force this one to be converted to null
                workout = new Workout.Builder(workout).setWorkoutName(null).build();
            }

            // A failed write is only logged, and the screen stays open.
            getActivityDatabase().putDataObject(workout, true, new ActivityDatabase.DataObjectCallback() {
                @Override
                public void onCompleted(ActivityDataObject result) {
                    // getActivity can be null if the fragment was detached before the write
                    // completed. In that case nothing is closed.
                    if (closeWhenDone && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    Timber.e("Error updating workout");
                }
            });
        }
    }

    @Override
    public void onWorkOutUploaded(boolean success) {

        // The upload result can arrive after the host activity is gone or finishing, and then no
        // toast is shown.
        if(getActivity()== null || getActivity().isFinishing())
        {
            return;
        }

        if(success)
        {
            Toast.makeText(getActivity(), "Workout successfully uploaded", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(getActivity(), "Failed to upload workouts", Toast.LENGTH_SHORT).show();
        }
    }
}
