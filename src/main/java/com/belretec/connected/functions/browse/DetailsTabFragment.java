/*
 * Shows one activity dimension's details as a row of period tabs, each swapping a matching child
 * fragment into R.id.contents. onCreateView unpacks the arguments written by createArgs, restores
 * any saved period, builds the tabs, and then picks the starting tab. Tab selection goes through
 * setChildFragment, which reuses or builds the child by a dimension-and-period tag.
 * _selectedPeriod is shared by the tab listener, selectTabImpl and onSaveInstanceState, so the
 * chosen tab survives recreation. Database callbacks from the host are forwarded unchanged to
 * whichever child is showing.
 */
package com.belretec.connected.functions.browse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.connected.R;

import java.util.HashMap;
import java.util.Map;

public class DetailsTabFragment extends Fragment
        implements ActivityDatabaseConsumer {

    private static final String LOG_TAG = DetailsTabFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores the selected period's enum name;
     * onCreateView reads it back with valueOf.
     */
    private static final String STATE_SELECTED_PERIOD = DetailsTabFragment.class.getName() + ".STATE_SELECTED_PERIOD";
    /**
     * Tabs for dimensions other than sleep and workout, unless the model number picks
     * TAB_PERIODS_MOVE.
     */
    private static final SummaryPeriod[] TAB_PERIODS_OTHER = new SummaryPeriod[]{
            SummaryPeriod.HOUR, SummaryPeriod.DAY, SummaryPeriod.WEEK, SummaryPeriod.MONTH,
            SummaryPeriod.YEAR};

    // Periods for the M053 model; it has no hourly tab
    private static final SummaryPeriod[] TAB_PERIODS_MOVE = new SummaryPeriod[]{
            SummaryPeriod.DAY, SummaryPeriod.WEEK, SummaryPeriod.MONTH, SummaryPeriod.YEAR};
    /**
     * Fallback tab for non-sleep dimensions when the requested period has no tab; selectTab throws
     * if this one is missing too.
     */
    private static final SummaryPeriod DEFAULT_PERIOD_OTHER = SummaryPeriod.DAY;

    // Sleep details has an EVENT tab first
    private static final SummaryPeriod[] TAB_PERIODS_SLEEP = new SummaryPeriod[]{
            SummaryPeriod.EVENT, SummaryPeriod.DAY, SummaryPeriod.WEEK, SummaryPeriod.MONTH,
            SummaryPeriod.YEAR};
    private static final SummaryPeriod DEFAULT_PERIOD_SLEEP = SummaryPeriod.DAY;

    // Allow the workout feed tab
    private static final SummaryPeriod[] TAB_PERIODS_WORKOUT = new SummaryPeriod[]{
            SummaryPeriod.EVENT, SummaryPeriod.DAY, SummaryPeriod.WEEK, SummaryPeriod.MONTH,
            SummaryPeriod.YEAR};
    private static final SummaryPeriod DEFAULT_PERIOD_WORKOUT = SummaryPeriod.DAY;

    // Args
    private String _modelNumber;
    private ActivityDimension _dimension;
    private DataRange _initialRange;
    private CanonicalDate _initialDate;

    // Runtime data
    private SummaryPeriod _defaultPeriod;
    private SummaryPeriod _selectedPeriod;
    private TabLayout _tabLayout;

    private Map<String, Fragment> _fragmentMap = new HashMap<>();

    /**
     * Keys here must match those read in unpackArgs. The dimension travels as its enum name. The
     * range is optional; without it the starting tab comes only from saved state or the sleep
     * default.
     */
    public static Bundle createArgs(CanonicalDate date, ActivityDimension dimension,
                                    DataRange initialRange, String modelNumber) {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.DATE", date);
        args.putString("com.belretec.activity.FragmentArgs.EXTRA_MODEL_NUMBER", modelNumber);
        args.putString("com.belretec.activity.FragmentArgs.ACTIVITIES", dimension.name());
        if (initialRange != null) {
            args.putParcelable("com.belretec.activity.FragmentArgs.RANGE", initialRange);
        }
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Runs before the saved-state check so a restored period replaces the DAY period that
        // unpackArgs presets for sleep.
        unpackArgs(getArguments());

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SELECTED_PERIOD)) {
                String name = savedInstanceState.getString(STATE_SELECTED_PERIOD);
                _selectedPeriod = SummaryPeriod.valueOf(name);
            }
        }

        View rootView = inflater.inflate(R.layout.details_tab_fragment, container, false);

        // Period selectTab falls back to when the requested one is not among the built tabs.
        _defaultPeriod = ActivityDimension.SLEEP_TIME.equals(_dimension)
                ? DEFAULT_PERIOD_SLEEP
                : DEFAULT_PERIOD_OTHER;

        // Add the configurable tabs from the given array of enums.
        // These are configurable because not all of them are applicable to each ActivityDimen.
        _tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        FeatureManager fm = FeatureManager.getInstance();
        // A period gets a tab only if FeatureManager supports it, and a non-continuous period such
        // as EVENT only for sleep or workout. The tag holds the SummaryPeriod that the listener
        // and selectTabImpl read back.
        for (SummaryPeriod p : getTabPeriods(_dimension)) {
            if (fm.isSummaryPeriodSupported(p)) {
                // Omit non continuous intervals in our dimension unless they're special.
                boolean isContinuous = (p.isContinuous())
                        || (ActivityDimension.SLEEP_TIME.equals(_dimension))
                        || (ActivityDimension.WORKOUT_TIME.equals(_dimension));
                if (isContinuous) {
                    _tabLayout.addTab(_tabLayout.newTab().setText(
                            getTabTitle(_dimension, p)).setTag(p));
                }
            }
        }

        // Show the child fragment for the selected tab
        _tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                _selectedPeriod = (SummaryPeriod) tab.getTag();
                setChildFragment(_initialDate, _dimension, _selectedPeriod);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Starting tab: the saved or sleep-preset period first, else the range's component period.
        // If neither exists, no tab is forced and no child is shown until the user taps one.
        SummaryPeriod initialTab = _selectedPeriod;
        if (initialTab == null) {
            if (_initialRange != null) {
                initialTab = _initialRange.getComponentPeriod();
            }
        }
        if (initialTab != null) {

            // Select the initial tab and show its child fragment.
            initialTab = selectTab(initialTab);
            setChildFragment(_initialDate, _dimension, initialTab);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written until a tab has been chosen, so a restore with no key leaves
        // _selectedPeriod as unpackArgs set it.
        if (_selectedPeriod != null) {
            outState.putString(STATE_SELECTED_PERIOD, _selectedPeriod.name());
        }
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database,
                                            ActivityDataOverview overview) {
        Log.i(LOG_TAG, "onActivityDatabaseConnected");
        // Forwards to the fragment currently in R.id.contents, and only if it is an
        // ActivityDatabaseConsumer; with no child the event is dropped. The two callbacks below
        // follow the same rule.
        Fragment child = getChildFragmentManager().findFragmentById(R.id.contents);
        if (child != null) {
            if (child instanceof ActivityDatabaseConsumer) {
                ((ActivityDatabaseConsumer) child)
                        .onActivityDatabaseConnected(database, overview);
            }
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int code) {
        Log.e(LOG_TAG, "DB Connection failed, code=" + code + " msg=" + message);
        Fragment child = getChildFragmentManager().findFragmentById(R.id.contents);
        if (child != null) {
            if (child instanceof ActivityDatabaseConsumer) {
                ((ActivityDatabaseConsumer) child).onActivityDatabaseConnectionFailed(message,
                        code);
            }
        }
    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase database,
                                          ActivityDataOverview overview, Class<?>[] changedTypes) {
        Fragment child = getChildFragmentManager().findFragmentById(R.id.contents);
        if (child != null) {
            if (child instanceof ActivityDatabaseConsumer) {
                ((ActivityDatabaseConsumer) child)
                        .onActivityDatabaseChanged(database, overview, changedTypes);
            }
        }
    }

    private void setChildFragment(CanonicalDate date, ActivityDimension dimension,
                                  SummaryPeriod period) {
        Log.i(LOG_TAG, "setChildFragment, dimen=" + dimension + " period=" + period);
        FragmentManager fm = getChildFragmentManager();

        // A tag like "SLEEP_TIME&EVENT" lets a child already held by the child manager be reused
        // instead of rebuilt.
        String name = createFragmentName(dimension, period);
        Fragment frag = fm.findFragmentByTag(name);

        if (frag == null) {
            frag = createFragment(date, dimension, period);
        }

        // Replace removes whatever child was in R.id.contents; the commit is asynchronous.
        fm.beginTransaction().replace(R.id.contents, frag, name).commit();
    }

    private String createFragmentName(ActivityDimension dimension, SummaryPeriod period) {
        StringBuilder builder = new StringBuilder();
        builder.append(dimension.name());
        builder.append("&");
        builder.append(period.name());
        return builder.toString();
    }

    /**
     * Create the child fragment for the given dimension/period combination.
     */
    private Fragment createFragment(CanonicalDate date, ActivityDimension dimension,
                                    SummaryPeriod period) {
        DimensionDetailsBaseFragment fragment;
        // EVENT tabs for sleep and workout get event list fragments built from _initialDate. Every
        // other tab gets a DimensionDetailsFragment whose range keeps the initial range's start
        // and end dates but uses the tab's period as component period: an initial week range with
        // DAY components becomes the same week with MONTH components on the MONTH tab.
        if (ActivityDimension.SLEEP_TIME.equals(dimension) && SummaryPeriod.EVENT.equals(period)) {
            fragment = SleepDetailsListFragment.createInstance(_initialDate);
        } else if (ActivityDimension.WORKOUT_TIME.equals(dimension)
                && SummaryPeriod.EVENT.equals(period)) {
            fragment = WorkoutDetailsListFragment.createInstance(_initialDate);
        } else {
            // Create the range.  Note that if the tab is an event feed, the range is meaningless
            // and not created.
            DataRange.Builder builder = new DataRange.Builder();
            if (_initialRange != null) {
                builder.setStartingDate(_initialRange.getStartingDate());
                builder.setEndingDate(_initialRange.getEndingDate());
            }
            builder.setComponentPeriod(period);
            DataRange range = builder.build();
            fragment = DimensionDetailsFragment.createInstance(date, dimension, range);
        }

        return fragment;
    }

    /**
     * Attempt the select the given tab for the current dimension.  If the period is not on the
     * tabs, select the default period instead and return it.
     */
    private SummaryPeriod selectTab(SummaryPeriod period) {
        // Try the requested period
        SummaryPeriod selected = selectTabImpl(period);
        // Example: a saved WEEK period on a dimension whose tabs lack WEEK makes this null, so the
        // default period is tried next.
        if (selected == null) {

            // Fall back to the default interval
            selected = selectTabImpl(_defaultPeriod);

            // Should never be null!
            if (selected == null) {
                // Reached only when FeatureManager filtered out the default period as well.
                throw new AssertionError("Default period not on tabs");
            }
        }

        return selected;
    }

    private SummaryPeriod selectTabImpl(SummaryPeriod period) {
        SummaryPeriod selected = null;
        // Linear scan matching each tab's tag. It selects the tab only if it is not selected yet,
        // records the period in _selectedPeriod, and returns null when no tab matches.
        for (int index = 0; index < _tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = _tabLayout.getTabAt(index);
            if (tab != null && period.equals(tab.getTag())) {
                if (!tab.isSelected()) {
                    tab.select();
                }

                _selectedPeriod = (SummaryPeriod) tab.getTag();
                selected = _selectedPeriod;
                break;
            }
        }
        return selected;
    }

    private void unpackArgs(Bundle args) {
        _initialDate = args.getParcelable("com.belretec.activity.FragmentArgs.DATE");
        String activitiesString = args.getString("com.belretec.activity.FragmentArgs.ACTIVITIES");

        // The dimension name must be a valid ActivityDimension constant, or valueOf throws.
        _dimension = ActivityDimension.valueOf(activitiesString);

        // Null when createArgs was given no range.
        _initialRange = args.getParcelable("com.belretec.activity.FragmentArgs.RANGE");

        _modelNumber = args.getString("com.belretec.activity.FragmentArgs.EXTRA_MODEL_NUMBER");

        // Sleep starts on its default period
        if (_dimension == ActivityDimension.SLEEP_TIME) {
            // Sleep always starts on DAY unless saved state, read right after this, overrides it.
            _selectedPeriod = DEFAULT_PERIOD_SLEEP;
        }
    }

    private SummaryPeriod[] getTabPeriods(ActivityDimension dimension) {
        SummaryPeriod[] periods;
        switch (dimension) {
            case SLEEP_TIME:
                periods = TAB_PERIODS_SLEEP;
                break;
            case WORKOUT_TIME:
                periods = TAB_PERIODS_WORKOUT;
                break;
            default:
                // Any other dimension uses the list without an hourly tab when the model number
                // equals "M053", else the full list.
                periods = _modelNumber.equals("M053") ? TAB_PERIODS_MOVE : TAB_PERIODS_OTHER;
                break;
        }

        return periods;
    }

    private CharSequence getTabTitle(ActivityDimension dim, SummaryPeriod period) {

        int sid;
        // Ordinary periods use their own title resource; EVENT tabs take a dimension-specific
        // title for sleep and workout.
        switch (period) {
            default:
                sid = period.getTitle();
                break;

            case EVENT:
                // Event tabs get a dimension-specific title.
                switch (dim) {
                    case SLEEP_TIME:
                        sid = R.string.title_period_event;
                        break;
                    case WORKOUT_TIME:
                        sid = R.string.title_period_feed;
                        break;
                    default:
                        sid = period.getTitle();
                        break;
                }
                break;
        }
        return getText(sid);
    }
}
