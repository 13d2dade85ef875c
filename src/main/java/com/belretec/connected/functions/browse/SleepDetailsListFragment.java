/*
 * Lists sleep events from the activity database newest first, grouped under a heading row per day,
 * and scrolls to the first heading on or before the fragment's date. The base class unpacks the
 * arguments, supplies the database and calls updateDisplay once the view exists, which runs
 * loadEvents. loadEvents allows only one read at a time and feeds the result through
 * resortEventList into the recycler view, then plays a reveal animation. Tapping an event opens
 * its detail screen. Debug builds add a menu item that toggles deleted events; the toggle is kept
 * across recreation.
 */
package com.belretec.connected.functions.browse;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.HeadingDataObject;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.navigation.FragmentSwitcher;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.widgets.ArrayRecyclerView;
import com.belretec.connected.R;
import com.belretec.connected.activities.FragmentHostActivity;
import com.belretec.connected.databinding.SleepDetailsFragmentBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class SleepDetailsListFragment extends DimensionDetailsBaseFragment {

    /**
     * Bundle key for the show-deleted toggle so it survives recreation.
     */
    private static final String STATE_SHOW_DELETED = SleepDetailsListFragment.class.getName() + ".STATE_SHOW_DELETED";

    private SleepDetailsFragmentBinding _binding;

    private CanonicalDate _initialDate;
    private boolean _showDeleted;
    private boolean _loadingEvents;
    /**
     * List index to scroll to after loading; resortEventList sets it to -1 when no heading
     * qualifies.
     */
    private int _initialPosition;
    private AnimatorSet _adoRevealAnimator;

    public static Bundle createArgs(CanonicalDate date) {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.DATE", date);
        return args;
    }

    /**
     * The date put in the arguments is read back in unpackArgs and used as the scroll target day.
     */
    public static SleepDetailsListFragment createInstance(CanonicalDate date) {
        SleepDetailsListFragment fragment = new SleepDetailsListFragment();
        Bundle args = createArgs(date);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout
        _binding = SleepDetailsFragmentBinding.inflate(inflater, container, false);

        // Extra boilerplate stuff, in the base class.
        initBinding(_binding);

        // Set title
        getActivity().setTitle(R.string.title_sleep);

        // Restore state
        if (savedInstanceState != null) {
            // Defaults to hiding deleted events when the saved state lacks the key.
            _showDeleted = savedInstanceState.getBoolean(STATE_SHOW_DELETED, false);
        }

        // Options menu only in debug builds
        setHasOptionsMenu(FeatureManager.getInstance().isDebugBuild());

        // Hook up the list view
        _binding.adoRecyclerView.setLayoutId(SleepEvent.class,
                R.layout.list_item_sleep_details_horizontal);
        // Each row class has its own layout, so headings and events can share one list.
        _binding.adoRecyclerView.setLayoutId(HeadingDataObject.class,
                R.layout.list_item_sleep_details_heading);
        _binding.adoRecyclerView.setOnItemClickListener(new ArrayRecyclerView
                .OnItemClickListener<ActivityDataObject>() {
            @Override
            public void onItemClick(ActivityDataObject ado, View view) {
                // Only event rows open details; heading rows ignore taps. The host's
                // FragmentSwitcher is used when it has one, otherwise a new FragmentHostActivity
                // is started.
                if ((ado != null) && ado instanceof SleepEvent) {
                    Bundle args = SleepEventDetailFragment.createArguments(((SleepEvent)
                            ado).getStartTime(), _showDeleted);

                    if (getActivity() instanceof FragmentSwitcher) {
                        ((FragmentSwitcher) getActivity()).switchToFragment(SleepEventDetailFragment
                                .class, args, true, "SLEEP_EVENT_DETAIL");
                    } else {
                        FragmentHostActivity.start(getActivity(), SleepEventDetailFragment.class,
                                args);
                    }
                }
            }
        });

        // Hook up the reveal animation
        _adoRevealAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(
                getActivity(), R.animator.bar_reveal_animation);
        // Started again after every successful load, so the list animates in each time it is
        // refreshed.
        _adoRevealAnimator.setTarget(_binding.adoRecyclerView);

        // Cleared for each new view so a read left pending by an earlier view cannot block the
        // first load.
        _loadingEvents = false;

        LogAppState.Log(getContext(), this.getClass().getSimpleName());

        return _binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOW_DELETED, _showDeleted);
    }

    @Override
    protected void unpackArgs(Bundle args) {
        // Called once by the base class; the dimension is fixed to sleep whatever the arguments
        // hold.
        _initialDate = args.getParcelable("com.belretec.activity.FragmentArgs.DATE");

        setActivityDimension(ActivityDimension.SLEEP_TIME);
    }

    @Override
    protected void updateDisplay(ActivityDatabase activityDataBase) {
        loadEvents(activityDataBase);
    }

    @Override
    protected void updateGraphOnSyncComplete(ActivityDatabase activityDataBase) {

    }

    /**
     * Load all sleep event objects.
     */
    private void loadEvents(ActivityDatabase activityDataBase) {
        // A request made while a read is in flight is dropped, not queued; both callbacks clear
        // the flag.
        if (!_loadingEvents) {
            // Don't read if we're currently reading
            _loadingEvents = true;

            // Deleted events are requested only when the toggle is on and the build is a debug
            // build.
            activityDataBase.getSleepEvents(null, null,
                    _showDeleted && FeatureManager.getInstance().isDebugBuild(),
                    new ActivityDatabase.SleepEventCallback() {

                        @Override
                        public void onSuccess(List<SleepEvent> list) {

                            // An empty result shows the empty-data message; any rows hide it
                            // again.
                            if (resortEventList(list).size() == 0) {
                                showEmptyDataMessage();
                            } else {
                                _binding.emptyDataMessage.setVisibility(View.GONE);
                            }
                            _binding.adoRecyclerView.setData(resortEventList(list));
                            // Skipped when resortEventList found no heading on or before the
                            // initial date.
                            if (_initialPosition >= 0) {
                                // Scroll to the selected event.
                                _binding.adoRecyclerView.scrollToPosition(_initialPosition);
                            }

                            // Start the reveal animation on the list.
                            _adoRevealAnimator.start();

                            _loadingEvents = false;
                        }

                        @Override
                        public void onFailure(String errorMsg, int errorCode) {
                            Timber.e("Error reading sleep events, msg=%s, code=%d", errorMsg, errorCode);
                            _loadingEvents = false;
                        }
                    });
        }

    }

    private void showEmptyDataMessage() {
        _binding.emptyDataMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts events newest-first by end time, then walks them, adding a heading each time the end
     * date changes and flushing the previous day's events after it. Example with initial day 4:
     * events a and b ending on day 5 and c on day 4 give [heading5, a, b, heading4, c], and
     * _initialPosition becomes 3.
     */
    private List<ActivityDataObject> resortEventList(List<SleepEvent> sleepEvents) {

        List newList;

        // Empty or null input returns an empty list and leaves _initialPosition unchanged.
        if ((sleepEvents == null) || (sleepEvents.size() == 0)) {
            // bail early if we have no data.
            newList = Collections.<ActivityDataObject>emptyList();

        } else {

            Collections.sort(sleepEvents, new Comparator<ActivityDataObject>() {
                @Override
                public int compare(ActivityDataObject lhs, ActivityDataObject rhs) {
                    return ((SleepEvent) rhs).getEndTime().compareTo(((SleepEvent) lhs)
                            .getEndTime());
                }
            });

            // Reset on every rebuild so the scroll target is recomputed against the new data.
            _initialPosition = -1;
            CanonicalDate lastDate = null;
            newList = new ArrayList<ActivityDataObject>();
            List<SleepEvent> eventsForDay = new ArrayList<SleepEvent>();
            // One builder is reused; each heading is built after setting its date.
            HeadingDataObject.Builder headingBuilder = new HeadingDataObject.Builder();

            // Starting from the most recent, repackage the event list,
            // adding a heading before each day's events
            for (ActivityDataObject ado : sleepEvents) {
                SleepEvent event = (SleepEvent) ado;

                CanonicalDate date = event.getEndTime().getDate();
                if (lastDate == null || !lastDate.equals(date)) {
                    // We need to add everything we have in eventsForDay
                    Collections.sort(eventsForDay, new Comparator<SleepEvent>() {
                        @Override
                        public int compare(SleepEvent lhs, SleepEvent rhs) {
                            // Reversed order
                            return rhs.getEndTime().compareTo(lhs.getEndTime());
                        }
                    });

                    newList.addAll(eventsForDay);
                    eventsForDay.clear();

                    // Add heading item, and set position
                    newList.add(headingBuilder.setDate(date).build());
                    lastDate = date;

                    if (_initialPosition < 0) {
                        // Only the first heading dated on or before the initial date is kept as
                        // the scroll target.
                        if (date.compareTo(_initialDate) <= 0) {
                            _initialPosition = newList.size() - 1;
                        }
                    }
                }
                // Inserting at the front reverses the day's events; the sort above restores
                // newest-first order before each flush.
                eventsForDay.add(0, event);
            }

            newList.addAll(eventsForDay);
        }

        return newList;
    }

    //==== OPTION MENUS =========================================================================

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        if (FeatureManager.getInstance().isDebugBuild()) {
            // The show-deleted item exists only in debug builds.
            inflater.inflate(R.menu.sleep_details_list_view, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The item is absent when the menu was not inflated, hence the null check.
        MenuItem item = menu.findItem(R.id.action_show_deleted);
        if (item != null) {
            item.setChecked(_showDeleted);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_show_deleted) {
            // The toggle reloads at once when a database is available; otherwise the new value
            // applies on the next load.
            _showDeleted = !_showDeleted;
            if (getActivityDatabase() != null) {
                loadEvents(getActivityDatabase());
            }
        }

        // The superclass result is returned even after the item is handled here.
        return super.onOptionsItemSelected(item);
    }

}
