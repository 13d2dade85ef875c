/*
 * Shows the connected watch's activity summaries as a horizontally scrolling row of cards, one
 * card per period of the selected length, with period tabs, previous and next labels, a calendar
 * picker and an optional watch-specific dashboard. The host delivers the database through the
 * ActivityDatabaseConsumer callbacks. Each connection or change stores the database and overview,
 * sets up the feature binder and dashboard through handleDatabaseConnection, and reloads the cards
 * through startInitialLoad, startLoad and setRange. RecyclerViewAdapter queries the summaries
 * asynchronously and then calls setRange's onLoaded, which settles _lastSelectedDate and scrolls
 * to its card. The scroll listener, the tabs, the labels and the date picker all move the same
 * shared cursor, _lastSelectedDate, which survives recreation through the saved instance state.
 */
package com.belretec.connected.functions.browse;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.config.WatchModelProvider;
import com.belretec.activity.control.SyncHost;
import com.belretec.activity.control.TitleHost;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.data.objects.WatchID;
import com.belretec.activity.data.objects.WatchParameters;
import com.belretec.activity.data.parameters.GoalModeSource;
import com.belretec.activity.dialogs.DatePickerDialogFragment;
import com.belretec.activity.dialogs.MaterialCalendarPickerDialogFragment;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.navigation.FragmentSwitcher;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.widgets.DimensionPerformanceView;
import com.belretec.activity.widgets.FeatureBinder;
import com.belretec.activity.widgets.TextDrawable;
import com.belretec.connected.R;
import com.belretec.connected.activities.FragmentHostActivity;
import com.belretec.connected.databinding.CardDailyActivitySummaryBinding;
import com.belretec.utility.lang.ArrayUtilities;
import com.belretec.utility.widgets.SnappingRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Nothing loads until a database has been supplied through onActivityDatabaseConnected. Reloads
 * from the database callbacks also wait until onCreateView has built the adapter.
 */
public class ActivitiesOverviewFragment extends Fragment implements ActivityDatabaseConsumer, DatePickerDialogFragment.OnDateSelectedListener {
    /**
     * The device ID is appended to this prefix, so each watch gets its own dashboard tag and one
     * watch's dashboard is never found under another watch's tag.
     */
    private static final String DASHBOARD_FRAGMENT_TAG = "DASHBOARD_FRAGMENT_";
    /**
     * Bundle key for _lastSelectedDate, so the same date is shown again after the fragment is
     * recreated.
     */
    private static final String STATE_SELECTED_DATE = "com.belretec.connected.functions.browse.ActivitiesOverviewFragment.STATE_SELECTED_DATE";
    private static final String LOG_TAG = ActivitiesOverviewFragment.class.getSimpleName();

    private ActivityDatabase _activityDatabase;
    private ActivityDataOverview _activityDataOverview;
    private SnappingRecyclerView _recyclerView;
    private RecyclerViewAdapter _recyclerViewAdapter;
    private LinearLayoutManager _layoutManager;
    private FeatureBinder _featureBinder;
    private TabLayout _tabLayout;
    /**
     * Guards startLoad against overlapping loads. setRange sets it, and only the adapter's
     * onLoaded callback clears it. Tab selection calls setRange directly, so it does not go
     * through this check.
     */
    private boolean _loading;
    /**
     * The date the user is looking at. Null means no choice has been made yet, and then the next
     * load lands on the range's ending date.
     */
    private CanonicalDate _lastSelectedDate;
    /**
     * The range from the most recent setRange call. It bounds the calendar picker and is passed on
     * to the details screen.
     */
    private DataRange _selectedRange;
    /**
     * Adapter position of the card whose labels are showing. setRange resets it to -1, so the
     * scroll listener treats the first position seen after a reload as new.
     */
    private int _lastPositionDisplayed;
    /**
     * The period used by startInitialLoad. It is DAY unless exactly one tab exists, in which case
     * it is that tab's period.
     */
    private SummaryPeriod _defaultPeriod;
    private MenuItem _calendarItem;
    private ScrollView _scrollView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cursor is restored before any load runs, so onLoaded can bring back the same card.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_DATE)) {
            _lastSelectedDate = savedInstanceState.getParcelable(STATE_SELECTED_DATE);
        }

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called, and the
        // calendar item that shows the day number never exists.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_activities_overview, container, false);

        _recyclerView = (SnappingRecyclerView)rootView.findViewById(R.id.recycler_view);
        // Expand clicks on any card's dimension come back to the fragment, which opens the details
        // screen for that card's summary.
        _recyclerViewAdapter = new RecyclerViewAdapter(FormatManager.getInstance().getFormatter(getContext(), false), new DimensionPerformanceView.OnExpandClickHandler() {
            @Override
            public void onExpandButtonClick(View view, @Nullable ActivityDimension dimension, @Nullable ActivitySummary summary) {
                handleExpandClick(dimension, summary);
            }
        });
        _recyclerView.setAdapter(_recyclerViewAdapter);
        _recyclerView.setHasFixedSize(true);
        // With reverse layout set, position 0 sits at the end edge and positions grow toward the
        // start edge. That is why the previous label adds one to the position and the next label
        // subtracts one.
        _layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        _recyclerView.setLayoutManager((_layoutManager));
        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The card under the centre point of the list counts as the displayed one. While
                // no child covers the centre, nothing changes.
                View v = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2, recyclerView.getHeight() / 2);
                if (v != null) {
                    int position = recyclerView.getChildAdapterPosition(v);
                    // do not process dupes
                    if (position != _lastPositionDisplayed) {
                        // A new centre card moves the cursor to that card's starting date, puts
                        // that day number in the calendar icon and refreshes the three period
                        // labels.
                        _lastPositionDisplayed = position;
                        _lastSelectedDate = _recyclerViewAdapter.getItem(position).getStartingDate();
                        changeDateInCalendarIcon(String.valueOf(_lastSelectedDate.getDayOfMonth()));
                        displayPeriodLabels(position);
                    }
                }
            }
        });

        FeatureManager featureManager = FeatureManager.getInstance();

        _tabLayout = (TabLayout)rootView.findViewById(R.id.tabs);
        if (_tabLayout != null) {
            // Only continuous periods that the feature manager supports get a tab. Each tab
            // carries its SummaryPeriod as the tag that setRange later matches.
            for (SummaryPeriod p : featureManager.getHomeScreenPeriods()) {
                if (p.isContinuous() && featureManager.isSummaryPeriodSupported(p)) {
                    _tabLayout.addTab(_tabLayout.newTab().setText(p.getTitle()).setTag(p));
                }
            }

            _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Before the database is connected there is no available range to build from,
                    // so the selection is ignored. Once setRange runs later, it selects the
                    // matching tab itself.
                    if (getActivityDataOverview() != null)
                        setRange(createRange(getActivityDataOverview(),(SummaryPeriod)tab.getTag()));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
        _defaultPeriod = SummaryPeriod.DAY;


        // With a single tab there is nothing to choose, so the strip is hidden and that tab's
        // period replaces DAY for the first load.
        if (_tabLayout != null && _tabLayout.getTabCount() == 1) {
            _tabLayout.setVisibility(View.GONE);
            if(_tabLayout.getTabAt(0) != null)
            _defaultPeriod = (SummaryPeriod)_tabLayout.getTabAt(0).getTag();
        }
        // Asks the host, when it is a SyncHost, to show its sync button with the ALWAYS option.
        showSyncFab(SyncHost.ShowFab.ALWAYS);

        ((TitleHost) getActivity()).setTitleToLogo();

        // The previous label doubles as a button that scrolls one card toward higher positions.
        // The next label below scrolls one card toward position 0 and stops there.
        View previousDate = rootView.findViewById(R.id.previous_date);
        if (previousDate != null) {
            previousDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newPosition = _lastPositionDisplayed + 1;
                    if (newPosition <= _recyclerViewAdapter.getItemCount()) {
                        _recyclerView.smoothScrollToPosition(newPosition);
                    }
                }
            });
        }

        View nextDate = rootView.findViewById(R.id.next_date);
        if (nextDate != null) {
            nextDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int newPosition = _lastPositionDisplayed - 1;
                    if (newPosition >= 0) {
                        _recyclerView.smoothScrollToPosition(newPosition);
                    }
                }
            });
        }

        // If the database arrived before the view existed, the stored overview now sets up the
        // feature binder and the dashboard against the new root view.
        if (_activityDataOverview != null) {
            handleDatabaseConnection(rootView, _activityDataOverview.getCurrentWatchInfo(), _activityDataOverview.getCurrentWatchParameters());
        }

        _scrollView = (ScrollView)rootView.findViewById(R.id.scrollingFrame);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is stored when no date has been chosen yet, and onCreateView then restores null,
        // the same as a fresh start.
        outState.putParcelable(STATE_SELECTED_DATE, _lastSelectedDate);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Each start reloads from the default period when a database is already known, so
        // returning to the screen refreshes the cards.
        if (_activityDatabase != null) {
            startInitialLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Connection handling is repeated on resume because loadDashboardFragment only commits the
        // dashboard transaction while isResumed() is true. Earlier calls only make the container
        // visible.
        if (_activityDataOverview != null) {
            handleDatabaseConnection(getView(), _activityDataOverview.getCurrentWatchInfo(), _activityDataOverview.getCurrentWatchParameters());
        }
        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The calendar item is captured here for changeDateInCalendarIcon, and until the menu is
        // prepared icon updates are skipped. Each preparation resets the icon to today's day of
        // the month, taken from the device calendar.
        _calendarItem = menu.findItem(R.id.action_show_calendar);
        String day = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        changeDateInCalendarIcon(day);
    }



    private void changeDateInCalendarIcon(@NonNull String day) {
        if(_calendarItem != null) {
            // A TextDrawable holding the day number, with a Y offset of 8 and the app-bar colour,
            // is layered with a calendar outline tinted the same way. LayerDrawable draws its
            // array in order, so the outline is drawn over the text.
            TextDrawable td = new TextDrawable(day).setTextSize(getResources().getDimension(R.dimen.calendar_icon_text_size)).setYOffset(8).setTextColor(getColorCompat(R.color.appbar_foreground_color));
            Drawable calIcon = getDrawableCompat(R.drawable.ic_calendar_blank_black_32dp);
            calIcon.setColorFilter(getColorCompat(R.color.appbar_foreground_color), PorterDuff.Mode.SRC_IN);
            LayerDrawable layers = new LayerDrawable(new Drawable[]{td, calIcon});

            _calendarItem.setIcon(layers);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;

        if (item.getItemId() == R.id.action_show_calendar) {
            // Without a loaded range there are no bounds for the picker, so the click is still
            // consumed but nothing opens.
            if (_selectedRange != null) {
            // The picker spans the whole selected range and opens on the current cursor date. Its
            // result comes back through onDateSelected.
            MaterialCalendarPickerDialogFragment fragment = MaterialCalendarPickerDialogFragment.createInstance(_selectedRange.getStartingDate(), _selectedRange.getEndingDate(), _lastSelectedDate);
            fragment.setTargetFragment(this, 0);  // listener is used for callback, see onDateSelected()
            fragment.show(getFragmentManager(), "DATE_PICKER");
            }
            returnVal = true;
        }
        else {
            returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }



    @Override
    public void onDateSelected(CanonicalDate date) {
        // selectDate only moves when some card covers the date, but the icon shows the picked day
        // either way.
        selectDate(date);
        String selectedDate =  String.valueOf(date.getDayOfMonth());
        if (!TextUtils.isEmpty(selectedDate)){
           changeDateInCalendarIcon(selectedDate);
        }
    }

    // region ActivityDatabaseConsumer Implementation

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview overview) {
        Timber.i("--- OnActivityDatabaseConnected");
        // The database and overview are kept even before the view exists, so onStart, onCreateView
        // and onAttachFragment can use them later.
        _activityDataOverview = overview;
        _activityDatabase = database;

        // A null adapter means onCreateView has not run yet. Loading then waits for onCreateView
        // and onStart.
        if (_recyclerViewAdapter != null) {

            if (getView() != null) {
                handleDatabaseConnection(getView(), _activityDataOverview.getCurrentWatchInfo(), overview.getCurrentWatchParameters());
            } else {
                // Without a view there is no dashboard container to fill, so only an existing
                // dashboard child is told about the connection.
                Fragment dashboard = getChildFragmentManager().findFragmentById(R.id.dashboard);
                if (dashboard != null && dashboard instanceof ActivityDatabaseConsumer) {
                    ((ActivityDatabaseConsumer) dashboard).onActivityDatabaseConnected(database, overview);
                }
            }
            // startLoad skips this if a load is already running, such as one started from onStart.
            startInitialLoad();
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String errorMessage, int resultCode) {
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database, ActivityDataOverview overview, Class<?>[] changes) {
        Timber.i("-- dbChanged notice: %s", Arrays.toString(changes));
        _activityDataOverview = overview;
        _activityDatabase = database;

        if (_recyclerViewAdapter != null) {
            // A sync change clears the cursor, so onLoaded lands on the range's ending date
            // instead of on the previous card.
            if (ArrayUtilities.contains(changes, SynchronizationMetadata.class)) {
                Timber.i("--- resetting cursor");
                _lastSelectedDate = null;
            }
            // This runs even with a null view: the binder is still updated and only the dashboard
            // load is skipped.
            handleDatabaseConnection(getView(), _activityDataOverview.getCurrentWatchInfo(), overview.getCurrentWatchParameters());
            startInitialLoad();
            // The dashboard child is notified after the reload has been requested, and it receives
            // the same change list.
            Fragment dashboard = getChildFragmentManager().findFragmentById(R.id.dashboard);
            if (dashboard != null && dashboard instanceof ActivityDatabaseConsumer) {
                ((ActivityDatabaseConsumer) dashboard).onActivityDatabaseChanged(database, overview, changes);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // A child attached after the connection gets the current database at once, instead of
        // waiting for the next change notice.
        if (childFragment instanceof ActivityDatabaseConsumer && _activityDatabase != null) {
            ((ActivityDatabaseConsumer) childFragment).onActivityDatabaseConnected(_activityDatabase, _activityDataOverview);
        }
    }
    // endregion

    private void handleDatabaseConnection(View rootView, WatchID watchID, WatchParameters parameters) {
        // The binder is built once, from the capabilities of the first watch model seen. Later
        // calls only refresh its three dimension settings.
        if (_featureBinder == null) {
            FeatureManager featureManager = FeatureManager.getInstance();

            // Without a watch ID no binder can be built, so nothing else runs either: no dashboard
            // is loaded and no binder is handed to the adapter.
            if (watchID == null)
                return;

            String modelNumber = watchID.getModelNumber();
            WatchModelProvider provider = featureManager.getModelProvider(modelNumber);
            ModelCapabilities capabilities = provider.getModelCapabilities();
            _featureBinder = new FeatureBinder(capabilities, featureManager);
        }

        // The three dimension settings are copied only from GoalModeSource parameters. Other or
        // null parameters leave the binder as it was.
        if (parameters != null && parameters instanceof GoalModeSource) {
            GoalModeSource source = (GoalModeSource)parameters;
             _featureBinder.setSubDialDim(source.getSubDialDim());
             _featureBinder.setSecondHandDim(source.getSecondHandDim());
             _featureBinder.setPb4Dim(source.getPb4Dim());
        }

        if (rootView != null) {
            loadDashboardFragment(rootView, watchID);
        }

        // The adapter reads the binder only when it binds a card, so cards bound before this call
        // keep the old binder until they are rebound.
        if (_recyclerViewAdapter != null) {
            _recyclerViewAdapter.setFeatureBinder(_featureBinder);
        }
    }

    private void startInitialLoad() {
        // The load always spans the whole available range, split into _defaultPeriod cards. It
        // needs _activityDataOverview to be set.
        startLoad(createRange(_activityDataOverview, _defaultPeriod));
    }

    private void startLoad(DataRange range) {
        if (_loading) {
            Timber.i(" aborting load, load already in progress.");
        } else {
            _loading = true;
            setRange(range);
        }
    }

    /**
     * The range always covers the overview's full available range and only the component period
     * varies. Switching tabs therefore changes the length of each card, not the dates covered.
     */
    private DataRange createRange(ActivityDataOverview overview, SummaryPeriod period) {
        Timber.i("----- Available Range=%s",overview.getAvailableRange());
        DataRange availableRange = overview.getAvailableRange();
        return new DataRange.Builder().setStartingDate(availableRange.getStartingDate()).setEndingDate(availableRange.getEndingDate()).setComponentPeriod(period).build();
    }


    protected void setRange(final DataRange range) {
        // Nothing can be queried before a database is connected, so the call is dropped without
        // touching _loading.
        if (_activityDatabase == null) {
            return;
        }
        _loading = true;
        _lastPositionDisplayed = -1;
        // select the tab matching the requested period
        for (int i = 0; i < _tabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = _tabLayout.getTabAt(i);
            // This keeps the tab strip in step when the range comes from startLoad rather than a
            // tab click. select() fires onTabSelected, which calls setRange once more with a range
            // built the same way; on that second pass the tab is already selected.
            if (tab != null && range.getComponentPeriod().equals(tab.getTag())) {
                if (!tab.isSelected()) {
                    tab.select();
                }
                break;
            }
        }

        // The device ID comes from the current watch info, or is null when none is known. Results
        // arrive later in onLoaded.
        _recyclerViewAdapter.setRange(getActivityDatabase(), range, (_activityDataOverview != null && _activityDataOverview.getCurrentWatchInfo() != null ? _activityDataOverview.getCurrentWatchInfo().getDeviceId() : null), new RecyclerViewAdapter.OnLoadedCallback(){

            @Override
            public void onLoaded() {
                Timber.i("--- recycler adapter loaded");
                // The cursor is settled in three steps. With no cursor, it takes the range's
                // ending date. With a valid first visible card, a cursor outside that card moves
                // to the card's start; for example, a cursor on the 10th with a card covering the
                // 1st to the 7th becomes the 1st. Otherwise, a cursor outside the whole range
                // snaps to the range's ending date.
                if (_lastSelectedDate == null) {
                    _lastSelectedDate = range.getEndingDate();
                } else if (_layoutManager.findFirstVisibleItemPosition() >= 0 && _layoutManager.findFirstVisibleItemPosition() < _recyclerViewAdapter.getItemCount()) {
                    ActivitySummary selectedSummary = _recyclerViewAdapter.getItem(_layoutManager.findFirstVisibleItemPosition());

                    // if we scrolled off the end of a summ period lets refocus on the new date
                    if (!_lastSelectedDate.isBetween(selectedSummary.getStartingDate(), selectedSummary.getEndingDate()))
                        _lastSelectedDate = selectedSummary.getStartingDate();
                } else if (!_lastSelectedDate.isBetween(range.getStartingDate(), range.getEndingDate())) {
                    _lastSelectedDate = range.getEndingDate();
                }
                // selectDate changes nothing when no card covers the cursor, for example after a
                // failed query on an empty list.
                if (_lastSelectedDate != null) {
                    selectDate(_lastSelectedDate); // ensure we land on the same date when changing selections
                }
                // This is the only place the flag is cleared. The adapter calls onLoaded on both
                // success and failure.
                _loading = false;
                if(_scrollView !=null){
                    _scrollView.smoothScrollTo(0,0);
                }
            }

        });

        // Recorded when the query is issued, not when its results arrive.
        _selectedRange = range;
    }


    private void selectDate(CanonicalDate date) {
        // A linear scan in which the first card whose period contains the date wins. It returns -1
        // when no card does.
        int pos = _recyclerViewAdapter.findPositionForDate(date);
        Timber.i("---- selectDate, date=%s, pos=%d",date, pos);
        if (pos >= 0) {
            // ensure the correct card is showing, jump to it if necessary
            _layoutManager.scrollToPosition(pos);
            // The cursor is replaced only when a card was found, so a date that matches no card
            // leaves the previous cursor in place.
            _lastSelectedDate = date;
            displayPeriodLabels(pos);
        }
    }

    private void handleExpandClick(ActivityDimension dimension, ActivitySummary summary) {
        // Details open for the clicked card's starting date and dimension, within the selected
        // range and the current watch model.
        Bundle args = DetailsTabFragment.createArgs(summary.getStartingDate(), dimension, _selectedRange, _activityDataOverview.getCurrentWatchInfo().getModelNumber());
        // A host that switches fragments gets the details tagged with DETAILS_TAB_ plus the
        // dimension name. Otherwise a separate FragmentHostActivity shows them.
        if (getActivity() instanceof FragmentSwitcher) {
            ((FragmentSwitcher) getActivity()).switchToFragment(DetailsTabFragment.class, args, true, "DETAILS_TAB_" + dimension.name());
        } else {
            FragmentHostActivity.start(getContext(), DetailsTabFragment.class, args);
        }
    }


    /**
     * This also records the position as the displayed one, so arrow clicks after selectDate move
     * from the right card. Example: at position 3, the previous label names card 4 and the next
     * label names card 2, both in medium form, while card 3 is named in long form. At position 0
     * the next label is blank because -1 is out of range.
     */
    protected void displayPeriodLabels(int position) {
        _lastPositionDisplayed = position;
        setPeriodLabelViewText(R.id.previous_date, position + 1, (position == 0/*hit the end*/));
        setPeriodLabelViewText(R.id.current_date, position, true);
        setPeriodLabelViewText(R.id.next_date, position - 1, (position == 2));
    }

    private void setPeriodLabelViewText(int id, int position, boolean longName) {
        View activityView = getView();

        if (activityView != null) {
            TextView view = (TextView) getView().findViewById(id);
            if (view != null) {
                // Positions outside the loaded list blank the label, which covers both ends of the
                // row.
                if (position < 0 || position >= _recyclerViewAdapter.getItemCount()) {
                    view.setText("");
                } else {
                    ActivitySummary sum = _recyclerViewAdapter.getItem(position);
                    // The formatter names the card's period from its starting date, in long or
                    // medium form.
                    view.setText(_recyclerViewAdapter.getFormatter().periodName(sum.getPeriod(), sum.getStartingDate(), (longName ? Formatter.NameLength.LONG : Formatter.NameLength.MEDIUM)));
                }
            }
        }
    }

    protected ActivityDatabase getActivityDatabase() {
        return _activityDatabase;
    }
    protected ActivityDataOverview getActivityDataOverview() {
        return _activityDataOverview;
    }

    protected void showSyncFab(SyncHost.ShowFab fabRequestOption) {
        if (getActivity() instanceof SyncHost) {
            ((SyncHost) getActivity()).showSyncFab(fabRequestOption);
        }
    }

    protected Drawable getDrawableCompat(@DrawableRes int id) {
        // From Lollipop on, the drawable is resolved against the fragment's theme; older versions
        // use the call that takes no theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getResources().getDrawable(id, getContext().getTheme()) : getResources().getDrawable(id);
    }

    protected int getColorCompat(@ColorRes int id) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(getContext(), id) :  ContextCompat.getColor(getContext(), id);
    }

    private void loadDashboardFragment(View rootView, WatchID watchID) {
        Timber.i("load dashboard");

        if (rootView == null || watchID == null) {
            return;
        }

        View dashboardContainer = rootView.findViewById(R.id.dashboard);
        if (dashboardContainer != null) {
            // With one tag per device ID, a dashboard already added for this watch is found and
            // reused instead of being rebuilt.
            String tag = DASHBOARD_FRAGMENT_TAG + watchID.getDeviceId();
            FragmentManager fm = getChildFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);

            if (fragment == null) {
                Timber.w(LOG_TAG,"------------ creating dashboard");
                // The watch model's provider supplies the dashboard. A null result hides the
                // container and returns before any transaction.
                WatchModelProvider modelProvider = FeatureManager.getInstance().getModelProvider(watchID.getModelNumber());
                fragment = modelProvider.getDashboardFragment(getContext(), watchID);
                if (fragment == null) {
                    Timber.i("no dashboard available");
                    dashboardContainer.setVisibility(View.GONE);
                    return;
                }
            }

            // The transaction is committed only while the fragment is resumed. Otherwise the
            // container is just made visible, and the fragment waits for the call from onResume.
            if (isResumed()) {
                getChildFragmentManager().beginTransaction().replace(R.id.dashboard, fragment, tag).commit();
            }
            dashboardContainer.setVisibility(View.VISIBLE);

            if (_scrollView != null){
                _scrollView.smoothScrollTo(0,0);
            }
        }
    }

    /**
     * Holds one ActivitySummary per card in display order. setRange replaces the whole list, and
     * the fragment reads it through getItem, findPositionForDate and getFormatter.
     */
    protected static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.DailyActivityViewHolder> {

        private final List<ActivitySummary> _dataList;
        private final Formatter _formatter;
        private final Formatter.OnChangeListener _formatListener;
        private final DimensionPerformanceView.OnExpandClickHandler _expandClickHandler;

        private FeatureBinder _featureBinder;

        RecyclerViewAdapter(Formatter formatter, DimensionPerformanceView.OnExpandClickHandler clickHandler) {
            _expandClickHandler = clickHandler;
            _dataList = new ArrayList<>();
            _formatter = formatter;
            // Any formatter change rebinds every card, so values show in the new format.
            _formatListener = new Formatter.OnChangeListener() {
                @Override
                public void onChange() {
                    notifyDataSetChanged();
                }
            };
            _formatter.addOnChangeListener(_formatListener);
            // Stable IDs come from getItemId, which encodes each card's starting date.
            setHasStableIds(true);
        }

        void setRange(ActivityDatabase database, DataRange range, String deviceId, final OnLoadedCallback loadedCallback) {
            database.getActivitySummaries(range, deviceId, new ActivityDatabase.ActivityDataCallback() {
                @Override
                public void onSuccess(List<ActivitySummary> data) {
                    // The list is cleared only on success. A failed query keeps the old cards and
                    // still calls the callback.
                    _dataList.clear();
                    // data list will contain the data from the most recent to the oldest.  we get data from the oldest to the most recent, so let's reorganise things
                    for (int i = data.size() - 1; i >= 0; i--) {
                        // For example, a result of [A, B, C] is stored as [C, B, A], so A ends up
                        // at the highest position.
                        ActivitySummary summary = data.get(i);
                        _dataList.add(summary);
                    }
                    // The callback runs after the list is refilled, so onLoaded reads the new
                    // items through getItem and getItemCount.
                    notifyDataSetChanged();
                    if (loadedCallback != null) {
                        loadedCallback.onLoaded();
                    }
                }
                @Override
                public void onFailure(int code) {
                    if (loadedCallback != null) {
                        // A failure still finishes the load, so the fragment's callback clears
                        // _loading and settles the cursor on the old cards.
                        loadedCallback.onLoaded();
                    }
                }
            });
        }

        /**
         * Find the position of the card that covers the index date.
         */
        int findPositionForDate(CanonicalDate date) {
            for (int i = 0; i < _dataList.size(); i++) {
                ActivitySummary s = _dataList.get(i);
                // isBetween is the containment test, so when periods overlap the lowest position
                // wins.
                if (date.isBetween(s.getStartingDate(), s.getEndingDate())) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public DailyActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The card is inflated without a parent, so its root gets no layout params from the
            // RecyclerView at inflate time.
            return new DailyActivityViewHolder(CardDailyActivitySummaryBinding.inflate(LayoutInflater.from(parent.getContext())));
        }

        @Override
        public void onBindViewHolder(DailyActivityViewHolder holder, int position) {
            // Every bind sets all four variables, so a recycled holder never keeps data from its
            // previous card.
            holder.getCardBinding().setSummary(_dataList.get(position));
            holder.getCardBinding().setFormat(_formatter);
            holder.getCardBinding().setHandler(_expandClickHandler);
            holder.getCardBinding().setFeatureBinder(_featureBinder);
        }

        @Override
        public int getItemCount() {
            return _dataList.size();
        }

        @Override
        public long getItemId(int position) {
            // The starting date's encoded int is the ID, which relies on each card starting on a
            // different date.
            return _dataList.get(position).getStartingDate().getEncodedInt();
        }

        public void setFeatureBinder( FeatureBinder featureBinder) {
            this._featureBinder = featureBinder;
        }

        public ActivitySummary getItem(int position) {
            return _dataList.get(position);
        }

        public Formatter getFormatter() {
            return _formatter;
        }

        /**
         * Wraps the data-binding object of one summary card so that onBindViewHolder can set its
         * variables.
         */
        static class DailyActivityViewHolder extends RecyclerView.ViewHolder {

            private final CardDailyActivitySummaryBinding _cardBinding;

            DailyActivityViewHolder(CardDailyActivitySummaryBinding binding) {
                super(binding.getRoot());
                _cardBinding = binding;
            }

            CardDailyActivitySummaryBinding getCardBinding() {
                return _cardBinding;
            }
        }

        /**
         * Called once per setRange query, after either success or failure.
         */
        interface OnLoadedCallback {
            void onLoaded();
        }
    }
}
