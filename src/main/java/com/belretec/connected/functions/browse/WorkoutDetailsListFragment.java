/*
 * Shows the workouts from the activity database as a newest-first list, with one heading per day,
 * and lets the user show or hide deleted workouts and pick workouts to upload. Each load fetches
 * the workouts, and resortWorkoutist orders them and groups them under day headings. The callback
 * then hands that list to the recycler view, scrolls to the heading nearest the requested date and
 * plays a reveal animation. Menu actions only flip _showDeleted, showSelectMenu and
 * checkVisibilty, reload so regrouping applies them, and invalidate the menu so its items match.
 * Of these flags, this class saves only _showDeleted in instance state.
 */
package com.belretec.connected.functions.browse;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.HeadingDataObject;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.dialogs.UploadSiteFragment;
import com.belretec.activity.functions.browse.WorkoutDetailFragment;
import com.belretec.activity.functions.workouts.DialogResponseProvider;
import com.belretec.activity.functions.workouts.WorkoutUploadResponseProvider;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.navigation.FragmentSwitcher;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.widgets.ArrayRecyclerView;
import com.belretec.connected.R;
import com.belretec.connected.activities.FragmentHostActivity;
import com.belretec.connected.databinding.FragmentWorkoutDetailsListBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkoutDetailsListFragment extends DimensionDetailsBaseFragment implements DialogResponseProvider, WorkoutUploadResponseProvider {

    private FragmentWorkoutDetailsListBinding     _binding;
    /**
     * Bundle key for _showDeleted, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SHOW_DELETED = "com.belretec.activity.functions.browse.STATE_SHOW_DELETED";

    private static  final String LOG_TAG = WorkoutDetailsListFragment.class.getSimpleName();
    private CanonicalDate _initialDate;
    /**
     * Index into the display list to scroll to; -1 means no heading qualified and no scroll
     * happens.
     */
    private int           _initialPosition;
    private boolean       _showDeleted = false;
    private AnimatorSet   _adoRevealAnimator;
    /**
     * True while a database request is in flight; loadWorkouts uses it to refuse overlapping
     * loads.
     */
    private boolean       _loadingEvents;
    /**
     * Inverted sense: true means the list is not in selection mode, false means it is.
     */
    private boolean showSelectMenu;
    /**
     * The last list shown, mixing headings and workouts; getSelectedWorkouts scans it.
     */
    private  List<ActivityDataObject> filteredWorkouts;
    /**
     * True in selection mode; regrouping copies it onto each workout's select box.
     */
    private boolean checkVisibilty = false;




    /**
     * The key written here must match the one unpackArgs reads.
     */
    public static Bundle createArgs(CanonicalDate initialDate)
    {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.DATE", initialDate);
        return args;
    }

    public static WorkoutDetailsListFragment createInstance(CanonicalDate initialDate)
    {
        WorkoutDetailsListFragment frag = new WorkoutDetailsListFragment();
        frag.setArguments(createArgs(initialDate));
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state, so _showDeleted stays false.
        if (savedInstanceState != null)
        {
            _showDeleted = savedInstanceState.getBoolean(STATE_SHOW_DELETED);
        }
        // Without this call Android never invokes onCreateOptionsMenu or onPrepareOptionsMenu for
        // this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOW_DELETED, _showDeleted);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this._binding = FragmentWorkoutDetailsListBinding.inflate(inflater, container, false);
        initBinding(this._binding);
        // Each new view starts outside selection mode, because this state is not saved.
        showSelectMenu = true;
        checkVisibilty = false;
        getActivity().setTitle(R.string.title_dimension_workout_time);

        // The list holds two item types, and each is mapped to its own row layout.
        this._binding.adoRecyclerView.setLayoutId(Workout.class, R.layout.list_item_workout_detail);
        this._binding.adoRecyclerView.setLayoutId(HeadingDataObject.class, R.layout.list_item_sleep_details_heading);

        this._binding.adoRecyclerView.setOnItemClickListener(new ArrayRecyclerView.OnItemClickListener<ActivityDataObject>()
        {
            @Override
            public void onItemClick(ActivityDataObject item, View view)
            {
                // Taps on headings do nothing; only a workout opens its detail screen, keyed by
                // start time.
                if (item != null && item instanceof Workout)
                {
                    Bundle args = WorkoutDetailFragment.createArguments(((Workout) item).getStartTime());
                    // A host that can switch fragments gets the detail fragment directly;
                    // otherwise a separate host activity is started.
                    if (getActivity() instanceof FragmentSwitcher)
                    {
                        ((FragmentSwitcher) getActivity()).switchToFragment(WorkoutDetailFragment.class, args, true, "SLEEP_EVENT_DETAIL");
                    }
                    else
                    {
                        FragmentHostActivity.start(getActivity(), WorkoutDetailFragment.class, args);
                    }
                }
            }
        });

        // A new animator is built for each view and bound to its recycler view.
        this._adoRevealAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.bar_reveal_animation);
        this._adoRevealAnimator.setTarget(this._binding.adoRecyclerView);
        this._loadingEvents = false;

        LogAppState.Log(getContext(), this.getClass().getSimpleName());
        return this._binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // With no database yet, nothing loads here.
        if (this.getActivityDatabase() != null)
        {
            this.loadWorkouts(this.getActivityDatabase());
        }
    }

    @Override
    protected void updateDisplay(ActivityDatabase activityDatabase)
    {
        this.loadWorkouts(activityDatabase);
    }

    @Override
    protected void updateGraphOnSyncComplete(ActivityDatabase activityDatabase)
    {
       ////nothing to do here
    }

    private void loadWorkouts(ActivityDatabase activityDatabase)
    {
        // A call made while a load is running is dropped, not queued.
        if (!this._loadingEvents)
        {
            this._loadingEvents = true;
            activityDatabase.getTypedDataObjectsList(Workout.class, 0, new ActivityDatabase.TypedDataObjectListCallback<Workout>()
            {

                @Override
                public void onCompleted(List<Workout> workoutList)
                {
                    // Regrouping also sets _initialPosition, which is used just below.
                    filteredWorkouts = resortWorkoutist(workoutList);
                    // Empty means no workouts, or only deleted ones while deleted ones are hidden.
                    if (filteredWorkouts.isEmpty())
                    {
                        _binding.emptyWorkoutDataText.setVisibility(View.VISIBLE);
                        _binding.emptyWorkoutDataText.setText(R.string.workout_data_empty_message);
                        _binding.adoRecyclerView.setData(filteredWorkouts);
                    }
                    else
                    {
                        _binding.emptyWorkoutDataText.setVisibility(View.GONE);
                        _binding.adoRecyclerView.setData(filteredWorkouts);
                        if (_initialPosition >= 0)
                        {
                            _binding.adoRecyclerView.scrollToPosition(_initialPosition);
                        }
                        _adoRevealAnimator.start();
                    }

                    // Cleared on both success and failure, so later loads are not blocked.
                    _loadingEvents = false;
                }

                @Override
                public void onFailure(String message, int errorCode)
                {
                    Log.e(LOG_TAG, "Error reading sleep events, msg=" + message + " code=" + errorCode);
                    _loadingEvents = false;

                }
            });
        }
    }

    @Override
    protected void unpackArgs(Bundle args)
    {
        _initialDate = args.getParcelable("com.belretec.activity.FragmentArgs.DATE");
        setActivityDimension(ActivityDimension.SLEEP_TIME);
    }


    /**
     * Sorts rawData newest first, then walks it, emitting a heading whenever the start date
     * changes, followed by that day's workouts. For example, with days 5, 3 and 1, two workouts on
     * day 5 and an initial day of 4: the heading for day 5 sits at index 0 and its workouts at 1
     * and 2. The heading for day 3 lands at index 3, the first one not after day 4, so
     * _initialPosition becomes 3.
     */
    private List<ActivityDataObject> resortWorkoutist(List<Workout> rawData)
    {
        if (rawData == null || rawData.size() == 0)
        {
            // This empty list is immutable, and nothing adds to it afterwards.
            return Collections.emptyList();
        }
        // Sorts the caller's list in place.
        Collections.sort(rawData, new Comparator<ActivityDataObject>()
        {
            @Override
            public int compare(ActivityDataObject lhsW, ActivityDataObject rhsW)
            {
                return ((Workout) rhsW).getStartTime().compareTo(((Workout) lhsW).getStartTime());
            }
        });
        this._initialPosition = -1;// becomes the first heading dated on or before the initial date
        CanonicalDate lastDate = null;
        List<ActivityDataObject> displayItems = new ArrayList<>();
        List<Workout> dayItems = new ArrayList<>();
        HeadingDataObject.Builder headingBuilder = new HeadingDataObject.Builder();
        for (ActivityDataObject ado : rawData)
        {
            Workout activity = (Workout) ado;
            // Outside selection mode every selection is cleared, so a new selection starts with
            // nothing picked. Inside it, picks survive reloads.
            if (!checkVisibilty) {
                activity.setSelected(false);
            }
            activity.setShowSelect(checkVisibilty);
            if (_showDeleted || !activity.isDeleted())// filter out deleted events unless _showDeleted is set
            {
                CanonicalDate thisDate = activity.getStartTime().getDate();
                // Headings are compared only against the last kept workout, so skipped deleted
                // workouts never create a heading.
                if (lastDate == null || !lastDate.equals(thisDate))
                {
                    if (dayItems.size() > 0)// sort day events
                    {
                        // Items are appended in newest-first order, and each finished day is
                        // sorted newest first before it is flushed.
                        Collections.sort(dayItems, new Comparator<Workout>()
                        {
                            @Override
                            public int compare(Workout lhs, Workout rhs)
                            {
                                return rhs.getStartTime().compareTo(lhs.getStartTime());
                            }
                        });
                        displayItems.addAll(dayItems);
                        dayItems.clear();
                    }//end if
                    displayItems.add(headingBuilder.setDate(thisDate).build());
                    lastDate = thisDate;
                    // Since headings descend by date, the first one dated on or before
                    // _initialDate wins and later ones are ignored.
                    if (_initialPosition < 0 && thisDate.compareTo(_initialDate) <= 0)
                    {
                        _initialPosition = displayItems.size() - 1;
                    }
                }//end if diff date

                dayItems.add(activity);
            }//end if show deleted
        }// end for

        // The last day's workouts never reach the flush branch, so they are added here, already
        // newest first from the outer sort.
        displayItems.addAll(dayItems);
        return displayItems;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.workout_details_list_fragment_options, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Exactly one of the show and hide items is visible, chosen by _showDeleted.
        MenuItem showDeleted = menu.findItem(R.id.menu_show_deleted);
        if (showDeleted != null)
        {
            showDeleted.setVisible(!_showDeleted);
        }
        MenuItem hideDeleted = menu.findItem(R.id.menu_hide_deleted);
        if (hideDeleted != null)
        {
            hideDeleted.setVisible(_showDeleted);
        }
        MenuItem uploadMenuItem = menu.findItem(R.id.menu_workout_upload);
        MenuItem uploadCancelMenuItem = menu.findItem(R.id.menu_upload_cancel);
        // Upload is always offered; outside selection mode it turns selection mode on. Cancel
        // appears only in selection mode, when showSelectMenu is false.
        uploadMenuItem.setVisible(true);
        uploadCancelMenuItem.setVisible(!showSelectMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        // Each branch acts only when the flag actually changes, so a repeated tap does nothing.
        if (item.getItemId() == R.id.menu_show_deleted)
        {
            if (!_showDeleted)
            {
                _showDeleted = true;
                reloadWorkouts();
                getActivity().invalidateOptionsMenu();
            }
        }
        else if (item.getItemId() == R.id.menu_hide_deleted)
        {
            if (_showDeleted)
            {
                _showDeleted = false;
                reloadWorkouts();
                getActivity().invalidateOptionsMenu();
            }
        }
        else if (item.getItemId() == R.id.menu_workout_upload)
        {
            // In selection mode, upload sends the checked workouts; with none checked it shows a
            // toast instead.
            if (!showSelectMenu) {
                ArrayList<Workout> workouts = getSelectedWorkouts();
                if (workouts != null && workouts.size() > 0)
                {
                    // This fragment is passed for both arguments, matching the two callback
                    // interfaces it implements.
                    UploadSiteFragment fragment =  UploadSiteFragment.createFragment(workouts, this, this);
                    fragment.show(getChildFragmentManager(), "UPLOAD_SITES");
                } else {
                    Toast.makeText(getActivity(), "Select workouts to upload", Toast.LENGTH_SHORT).show();
                }

            } else {
                // This enters selection mode: the reload shows every workout's selection box.
                showSelectMenu = false;
                checkVisibilty = true;
                reloadWorkouts();
                getActivity().invalidateOptionsMenu();
            }
        }
        else if (item.getItemId() == R.id.menu_upload_cancel)
        {
            // Cancel leaves selection mode, and the reload clears every pick because
            // checkVisibilty is false.
            if (!showSelectMenu) {
                showSelectMenu = true;
                checkVisibilty = false;
                reloadWorkouts();
                getActivity().invalidateOptionsMenu();
            }
        }
        else
        {
            // Any other item is passed to the base fragment, which decides whether it was handled.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    /**
     * Skips headings. Only workouts in the last shown list can be returned, so hidden deleted
     * workouts are never picked.
     */
    private ArrayList<Workout> getSelectedWorkouts() {
        ArrayList<Workout> selectedWorkouts = new ArrayList<>();
        if (filteredWorkouts != null)
        {
            for (ActivityDataObject ado : filteredWorkouts) {
                if (ado instanceof  Workout){
                    Workout workout = (Workout) ado;
                    if (workout.isSelected()) {
                        selectedWorkouts.add(workout);
                    }
                }
            }
        }
        return selectedWorkouts;
    }

    /**
     * Does nothing when no database is available.
     */
    private void reloadWorkouts() {
        if (this.getActivityDatabase() != null)
        {
            this.loadWorkouts(this.getActivityDatabase());
        }
    }

    /**
     * Closing the upload dialog ends selection mode in the same way as cancel, clearing all picks
     * on reload.
     */
    @Override
    public void onDismiss() {
        showSelectMenu = true;
        checkVisibilty = false;
        reloadWorkouts();
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onWorkOutUploaded(boolean success) {
        // The toast needs a live activity, so a detached or finishing fragment shows nothing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (success) {
                Toast.makeText(getActivity(), "Workout successfully uploaded", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Failed to upload workouts", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
