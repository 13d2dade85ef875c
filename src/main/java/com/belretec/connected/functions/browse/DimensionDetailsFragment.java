/*
 * Shows a horizontally scrolling bar chart of activity records for one selected dimension, plus a
 * summary panel for the record near the middle of the visible window. Loading is a chain of
 * asynchronous database callbacks: the overall data range, then a lifetime global summary, then
 * either hourly snapshots with goals or period summaries. Each path ends in displayData, which
 * pads the list with null dummy items, sets the scales and scrolls to the initial date. A
 * layout-change listener derives the item geometry that the padding and position helpers depend
 * on. SnapScrollListener refreshes the summary while scrolling, and when scrolling stops it
 * corrects snapping at both ends and recomputes the sleep average; both rely on shared fields such
 * as selectedItemDetails, maximumItem and the workout list.
 */
package com.belretec.connected.functions.browse;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.control.SyncHost;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.ActivitySnapshot;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.objects.MeasuredHourlyActivity;
import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.graphing.ActivityDimensionScales;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.time.CanonicalDate;
import com.belretec.activity.widgets.ActivityBarView;
import com.belretec.activity.widgets.AdoRecyclerView;
import com.belretec.connected.R;
import com.belretec.connected.activities.BaseDrawerActivity;
import com.belretec.connected.databinding.DimensionDetailsFragmentBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class DimensionDetailsFragment extends DimensionDetailsBaseFragment {

    /*
     *  The following are indexed by the ordinal of the selected ActivityDimension.
     */
    private static final ActivityDimension[] LEFT_DIMENSION = new ActivityDimension[] {
            ActivityDimension.DISTANCE,
            ActivityDimension.STEPS,
            ActivityDimension.STEPS,
            ActivityDimension.WORKOUT_TIME,
            ActivityDimension.SLEEP_EFFICIENCY };

    /**
     * A null entry means there is no second dimension, so the right slot shows a computed average
     * under the average label.
     */
    private static final ActivityDimension[] RIGHT_DIMENSION = new ActivityDimension[] {
            ActivityDimension.ENERGY,
            ActivityDimension.ENERGY,
            ActivityDimension.DISTANCE,
            null,
            null };
    private static final String TAG = DimensionDetailsFragment.class.getSimpleName();
    /**
     * These are mutable statics, not constants, and they serve as plain numbers in the
     * snap-correction code.
     */
    private static int NUMBER_ZERO = 0;
    private static int NUMBER_ONE = 1;
    private static int NUMBER_THREE = 3;
    private static int NUMBER_TWO = 2;
    private DimensionDetailsFragmentBinding _binding;
    /**
     * These are read from the fragment arguments in unpackArgs; _initialRange picks the component
     * period that startListLoad branches on.
     */
    private CanonicalDate _initialDate;
    private DataRange _initialRange;
    /**
     * Holds the first lifetime summary from startFullLoad; displaySummary only checks it for null
     * before showing an average.
     */
    private ActivitySummary _globalSummary;
    private int _centerAdjustmentX;
    private View _selectedView;
    private Point _selectedItemLocation;
    private float itemWidth;
    /**
     * Set in the layout listener as the number of item widths that fit in half of the space beside
     * the centered item. displayData adds this many plus one null items at the end and this many
     * minus one at the start.
     */
    private int _numDummyItems;
    /**
     * The number of whole items left of the center point; the position helpers subtract it to turn
     * a padded-list index into the scroll position passed to the layout manager.
     */
    private int _positionOffset;
    private AnimatorSet _adoRevealAnimator;
    private int minimum = 1;
    public float paddingDate, itemWidthDate, firstItemWidthDate;
    public int finalWidthDate, allPixelsDate;
    private boolean isFirstTimeClicked = true;
    /**
     * Set in displayData to the count of real records, plus 1 when _numDummyItems is even; the
     * right-edge snap code treats it as the last selectable position.
     */
    private int maximumItem;
    /**
     * Counts consecutive idle events; getScrollDistanceOfColumnClosestToLeft forces selection of
     * the last item once the count passes 3, and the count resets when the snap distance comes
     * back 0.
     */
    private int numberOfIterations;
    private SelectedItemDetails selectedItemDetails;
    /**
     * Set when a right-edge correction scroll starts so that the following idle event skips the
     * summary and sum update; the else branch of onScrollStateChanged clears it.
     */
    private boolean isScrollingExceedsLastItem = false;

    /**
     * Stays null until loadWorkouts completes and also when the query returns no workouts, so null
     * means none are available.
     */
    private List<Workout> _validWorkoutsDataList;
    /**
     * Keeps the last non-null sleep-event date list seen on a record; only its nullness decides
     * whether the sleep average or the empty-data message is shown.
     */
    private List<CanonicalDate> _validSleepEvtsDateList;
    /**
     * The sum of total sleep time and the count of records with sleep above 0 in the visible
     * window. The idle scroll handler fills both, and displaySummary divides them.
     */
    private double _sleepAverageDividend = 0.0;
    private int _sleepAverageDivisor = 0;
    /**
     * The size of the padded list; when the last completely visible position plus one equals it,
     * the right end of the chart has been reached.
     */
    private int _totalNumOfItems;
    /**
     * Stops loadWorkouts from querying again; the flag stays set after completion and is cleared
     * only on a qualifying idle scroll event.
     */
    private boolean _loadingEvents = false;
    /**
     * Set when a leftward correction starts at the right end, so the next left-edge check skips
     * its own rightward correction once instead of snapping back.
     */
    private boolean _isCorrectingRightSnap = false;

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so
     * arguments travel in the Bundle from createArgs.
     */
    public DimensionDetailsFragment ( ) {
    }

    /**
     * The keys must match those read in unpackArgs. The dimension is stored by enum name, and the
     * range is left out entirely when null, so unpackArgs then reads null.
     */
    public static Bundle createArgs(CanonicalDate date, ActivityDimension dimension , DataRange range) {
        Bundle args = new Bundle();
        args.putParcelable("com.belretec.activity.FragmentArgs.DATE", date);
        args.putString("com.belretec.activity.FragmentArgs.ACTIVITIES", dimension.name());
        if (range != null) {
            args.putParcelable("com.belretec.activity.FragmentArgs.RANGE", range);
        }
        return args;
    }

    public static DimensionDetailsFragment createInstance(CanonicalDate date, ActivityDimension dimension  , DataRange range) {
        DimensionDetailsFragment fragment = new DimensionDetailsFragment();
        fragment.setArguments(createArgs(date, dimension, range));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each dimension view is bound to the single selected dimension; the title also comes from
        // it.
        _binding = DimensionDetailsFragmentBinding.inflate(inflater, container, false);
        initBinding(_binding);
        _binding.setCenterDimension(getActivityDimension());
        _binding.adoRecyclerView.setDimensions(new ActivityDimension[]{getActivityDimension()});
        getActivity().setTitle(getActivityDimension().getTitle());
        // LinearSnapHelper settles a fling so that an item lines up, and SnapScrollListener then
        // applies the extra end-of-list corrections and summary updates on top of that.
        _binding.adoRecyclerView.addOnScrollListener(new SnapScrollListener());
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(_binding.adoRecyclerView);
        _binding.adoRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // This recomputes the geometry on every layout, using right as the width. Example
                // with left 0, right 1080 and an item width of 120 px: x = 540, dummies =
                // round(960 / 240) = 4, offset = floor(540 / 120) = 4, and center adjustment =
                // round(540 - (1080 - 540)) / 2 = 0. If data arrives before the first layout, the
                // dummy count is still 0, so displayData adds one trailing null and no leading
                // ones.
                _selectedItemLocation = new Point(right/2-left, (bottom - top)/2);
                // getDimension returns the resource converted to pixels as a float, so every
                // item-width calculation works in pixels.
                itemWidth = getResources().getDimension(R.dimen.dimension_detail_item_width);
                _numDummyItems = Math.round((float)(right-itemWidth)/(itemWidth*2));
                _positionOffset = (int) Math.floor((float)_selectedItemLocation.x / itemWidth);
                _centerAdjustmentX = Math.round(right / 2 - (right - (itemWidth * _numDummyItems + itemWidth / 2.0f))) / 2;
            }
        });



        ((BaseDrawerActivity)getActivity()).enableDrawer(true);
        // The reveal animation is only prepared here; displayData starts it after new bars have
        // been set.
        _adoRevealAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.bar_reveal_animation);
        _adoRevealAnimator.setTarget(_binding.adoRecyclerView);

        _binding.setReveal(1.0f);
        LogAppState.Log(getContext(), this.getClass().getSimpleName());

        return _binding.getRoot();
    }

    /**
     * Walks backward from the last padded index down to maximumItem + 1 and shows the first
     * non-null record, skipping trailing null dummies. Example: with 20 items and maximumItem 13,
     * it checks indices 19 through 14. If none of them is a real record, the summary is left
     * unchanged.
     */
    private void dispalyLastItemValues() {
        int itemsSize = (_binding.adoRecyclerView.getItems().size());
        for (int i = itemsSize - 1; i > maximumItem; i--) {
            ActivityDataRecord activityDataObject = (ActivityDataRecord) _binding.adoRecyclerView.getItem(i);
            if (activityDataObject != null) {
                displaySummary(activityDataObject);
                break;
            }
        }
    }

    private void storeSelectedItemDetails(int clickedItemPosition, float currentDistance) {
        selectedItemDetails.setDistance(currentDistance);
        selectedItemDetails.setPosition(clickedItemPosition);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivityDatabase() instanceof BaseDrawerActivity) {
            ((BaseDrawerActivity)getActivity()).showSyncFab(SyncHost.ShowFab.ALWAYS);
        }
    }

    /**
     * Both entry points run the same full load; the flag only tells displayData whether to show
     * the initial summary itself.
     */
    @Override
    protected void updateDisplay(ActivityDatabase activityDataBase) {
        startFullLoad(activityDataBase, false);
    }

    @Override
    protected void updateGraphOnSyncComplete(final ActivityDatabase activityDataBase) {
        startFullLoad(activityDataBase, true); // sync was performed
    }

    /**
     * The nested callbacks enforce the order: the overview range first, then a LIFETIME summary
     * over that whole range, then the list load. Failures at either stage are only logged, and an
     * empty summary list stops the chain, so no list is loaded and _globalSummary keeps its
     * earlier value.
     */
    private void startFullLoad(final ActivityDatabase database, final boolean isAfterSync) {
        // first get overall range
        database.getDataObject(ActivityDataOverview.class, new ActivityDatabase.TypedDataObjectCallback<ActivityDataOverview>() {
            @Override
            public void onCompleted(ActivityDataOverview overview) {
                DataRange dailies = overview.getAvailableRange();
                DataRange range = new DataRange.Builder()
                        .setComponentPeriod(SummaryPeriod.LIFETIME)
                        .setStartingDate(dailies.getStartingDate())
                        .setEndingDate(dailies.getEndingDate())
                        .build();

                // next get global summary
                database.getActivitySummaries(range, null, new ActivityDatabase.ActivityDataCallback() {
                    @Override
                    public void onSuccess(List<ActivitySummary> summaries) {
                        Timber.i("Global summaries loaded, num=" + summaries.size());
                        if (summaries.size() != 0) {
                            _globalSummary = summaries.get(0);
                            startListLoad(database, _initialRange, isAfterSync);
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                        Timber.e("Error loading global summary, error=" + error);
                    }
                });
            }

            @Override
            public void onFailure(String message, int code) {
                Timber.e("Error error loading global range, code=" + code);
            }
        });
    }

    /**
     * HOUR ranges load raw hourly objects plus goals. Every other period loads summaries for the
     * range with their own period goals, and only that path can show a goal line.
     */
    private void startListLoad(final ActivityDatabase activityDatabase, final DataRange range, final boolean isAfterSync) {
        Timber.i(">>>>>>>>  Start load, range=" + range);
        if (SummaryPeriod.HOUR.equals(range.getComponentPeriod())) {
            if (FeatureManager.getInstance().isDisplayHourlyDeltas()) {
                // first get goals
                activityDatabase.getDataObject(ActivityGoals.class, new ActivityDatabase.TypedDataObjectCallback<ActivityGoals>() {
                    @Override
                    public void onCompleted(final ActivityGoals goals) {
                        // Goals are scaled down to an hour so that they share a scale with the
                        // hourly bars.
                        final ActivityGoals hourlyGoals = ActivityGoals.extrapolateForPeriod(SummaryPeriod.HOUR, goals);

                        // next get hourly snapshots
                        activityDatabase.getTypedDataObjectsList(MeasuredHourlyActivity.class, 0, new ActivityDatabase.TypedDataObjectListCallback<MeasuredHourlyActivity>() {
                            @Override
                            public void onCompleted(List<MeasuredHourlyActivity> snapshots) {
                                Timber.i(" activity snapshots, len=" + snapshots.size());
                                // An entry with a null value or null earliest time compares equal
                                // to every other entry, so such entries do not move the others by
                                // time.
                                Collections.sort(snapshots, new Comparator<MeasuredHourlyActivity>() {
                                    @Override
                                    public int compare(MeasuredHourlyActivity lhs, MeasuredHourlyActivity rhs) {
                                        return (lhs != null && lhs.getEarliestTime() != null && rhs != null && rhs.getEarliestTime () != null) ? lhs.getEarliestTime().compareTo(rhs.getEarliestTime()) : 0;
                                    }
                                });
                                // Copying through an ActivityDataRecord array turns the typed list
                                // into a List<ActivityDataRecord>. The result of Arrays.asList is
                                // fixed-size, so displayData copies it before padding.
                                List<ActivityDataRecord> adrList = Arrays.asList(snapshots.toArray(new ActivityDataRecord[snapshots.size()]));
                                displayData(adrList, hourlyGoals, false, isAfterSync);
                            }

                            @Override
                            public void onFailure(String message, int code) {
                                Timber.e("DB error loading hourly snapshots, msg=" + message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        Timber.e("DB error loading goals, msg=" + message);
                    }
                });
            } else {
                // first get goals
                activityDatabase.getDataObject(ActivityGoals.class, new ActivityDatabase.TypedDataObjectCallback<ActivityGoals>() {
                    @Override
                    public void onCompleted(final ActivityGoals goals) {
                        // next get hourly snapshots
                        activityDatabase.getTypedDataObjectsList(ActivitySnapshot.class, 0, new ActivityDatabase.TypedDataObjectListCallback<ActivitySnapshot>() {
                            @Override
                            public void onCompleted(List<ActivitySnapshot> snapshots) {
                                Collections.sort(snapshots, new Comparator<ActivitySnapshot>() {
                                    @Override
                                    public int compare(ActivitySnapshot lhs, ActivitySnapshot rhs) {
                                        return (lhs != null && lhs.getEarliestTime() != null && rhs != null && rhs.getEarliestTime () != null) ? lhs.getEarliestTime().compareTo(rhs.getEarliestTime()) : 0;
                                    }
                                });
                                List<ActivityDataRecord> adrList = Arrays.asList(snapshots.toArray(new ActivityDataRecord[snapshots.size()]));
                                displayData(adrList, goals, false, isAfterSync);
                            }

                            @Override
                            public void onFailure(String message, int code) {
                                Timber.e("DB error loading hourly snapshots, msg=" + message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        Timber.e("DB error loading goals, msg=" + message);
                    }
                });
            }
        } else {
            activityDatabase.getActivitySummaries(range, null, new ActivityDatabase.ActivityDataCallback() {
                @Override
                public void onSuccess(List<ActivitySummary> data) {
                    // Goals come from the first summary when one exists; otherwise default goals
                    // are scaled to the range's period, so scales always get a goals record.
                    ActivityDataRecord record = data.size() > 0 ? data.get(0).getPeriodGoals() : ActivityGoals.extrapolateForPeriod(range.getComponentPeriod(), ActivityGoals.createDefaultInstance());
                    List<ActivityDataRecord> adrList = Arrays.asList(data.toArray(new ActivityDataRecord[data.size()]));
                    displayData(adrList, record, isGoalLineShown(range.getComponentPeriod(), getActivityDimension()), isAfterSync);
                }

                @Override
                public void onFailure(int error) {
                    Timber.e("DB Load error, msg=" + getString(error));
                }
            });
        }
    }


    private void displayData(List<ActivityDataRecord> adrList, ActivityDataRecord goals, boolean showGoal, final boolean isAfterSync) {
        // Database callbacks can arrive after the fragment has been detached; without an activity,
        // nothing is bound.
        if (getActivity() != null) {
            Timber.i("displayData, goals=" + goals + "  adrList size=" + adrList.size());

            for (ActivityDataRecord adr : adrList) {
                Timber.i(" adr=" + adr);
            }

            // An empty result sets only the message text, and the recycler's previous data stays
            // as it was.
            if (adrList.isEmpty()) {
                _binding.emptySleepDataText.setText(R.string.hourly_data_empty_message);
            } else {
                final ActivityDimensionScales scales = new ActivityDimensionScales(getFormatter());
                scales.computeScales(adrList, goals, showGoal);

                // pad the list with null dummy items at both ends so that the first and last
                // real items can be scrolled to the center
                final List<ActivityDataRecord> paddedList = new ArrayList<ActivityDataRecord>(adrList);
                int i;
                // Example with 10 records and 4 dummies: 5 nulls are appended and 3 prepended, so
                // the size is 18 and the records occupy indices 3 through 12.
                for (i=0; i < _numDummyItems + 1; i++) {
                    paddedList.add(null);
                }
                for (i=0; i < _numDummyItems - 1; i++) {
                    paddedList.add(0, null);
                }
                Timber.i("padded list size=" + paddedList.size() + " num dummy itms=" + _numDummyItems);

                _binding.setGoals(showGoal ? goals : null);
                _binding.setScales(scales);
                _binding.executePendingBindings();
                _totalNumOfItems = paddedList.size();
                List<ActivityDataObject> adoList = Arrays.asList(paddedList.toArray(new ActivityDataObject[paddedList.size()]));
                // Continuing the example, findInitialPosition can return at most 12 - 4 + 1 = 9
                // when a record is found. When nothing is found it returns 17, which the clamp
                // below reduces to the record count, 10.
                int position = findInitialPosition(paddedList, _initialDate);
                i = 0;
                for (ActivityDataRecord activityDataRecord : paddedList) {
                    if (activityDataRecord != null) {
                        i++;
                    }
                }
                maximumItem = i;
                if (maximumItem < position) {
                    position = maximumItem;
                }
                // In the example, maximumItem is 10 real records plus 1 because 4 dummies is even,
                // giving 11.
                maximumItem = maximumItem + (_numDummyItems % 2 == 0 ? 1 : 0);
                _binding.adoRecyclerView.setData(adoList);
                // The jump and the one-item shift happen at once. The delayed smooth scroll runs
                // after the new data has been posted, and its scroll events reach
                // SnapScrollListener, which refreshes the summary.
                _binding.adoRecyclerView.getLayoutManager().scrollToPosition(position);
                _binding.adoRecyclerView.scrollBy((int) (itemWidth), 0);
                _adoRevealAnimator.start();
                final int finalPosition = position;
                _binding.adoRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _binding.adoRecyclerView.smoothScrollToPosition(finalPosition);
                    }
                }, 10);

                Log.e(TAG, "maximum Item:\t" + i);
                // A fresh selection object replaces any earlier one, so a click flag left over
                // from old data does not carry into the new list.
                selectedItemDetails = new SelectedItemDetails();
                selectedItemDetails.setPosition(position);
                selectedItemDetails.setDistance(position * itemWidth);
                Log.e(TAG, "First Distance:\t" + position * itemWidth);
                // Example: with 4 dummies and position 9, this is index 11, a real record in the
                // padded list. Only an index above the list size is clamped to the last index.
                int currentItemPosition = _numDummyItems + position - 2;
                if (currentItemPosition > paddedList.size()) {
                    currentItemPosition = paddedList.size() - 1;
                }
                // After a sync, no summary is shown here; it is refreshed by the scroll callbacks
                // that the repositioning triggers.
                if (!isAfterSync) {
                    displaySummary((ActivityDataRecord) _binding.adoRecyclerView.getItem(currentItemPosition));
                }

            }
        }
    }

    /**
     * Converts a pixel scroll amount into an item position. Example: allPixelsDate 600, padding
     * 60, first item 120 and item 120 give round(540 / 120) = round(4.5) = 5, so the list jumps to
     * position 5.
     */
    private void setDateValue() {
        int setColorDate;
        int expectedPositionDateColor = Math.round((allPixelsDate + paddingDate - firstItemWidthDate) / itemWidthDate);
        setColorDate = expectedPositionDateColor;
        Log.e(TAG, "setColorDate:\t" + setColorDate);

        _binding.adoRecyclerView.getLayoutManager().scrollToPosition(setColorDate);
    }

    @SuppressWarnings({"ConstantConditions"})
    @Override
    protected void unpackArgs(Bundle args) {
        _initialDate = args.getParcelable("com.belretec.activity.FragmentArgs.DATE");
        setActivityDimension(ActivityDimension.valueOf(args.getString("com.belretec.activity.FragmentArgs.ACTIVITIES")));
        _initialRange = args.getParcelable("com.belretec.activity.FragmentArgs.RANGE");
    }

    private void setSelectedView(View view) {
        // The item view must be a LinearLayout whose first child is an ActivityBarView, otherwise
        // the casts throw. findClickedPosition returns -1 when the bar has no data.
        ActivityDataRecord activitySummary = ((ActivityBarView) ((LinearLayout) view).getChildAt(0)).getActivityData();
        int pos = findClickedPosition(_binding.adoRecyclerView.getItems(), activitySummary);
        // On the first call, or when the last selection came from a click, the position is only
        // recorded (the first time) and the click flag is cleared, with no scroll. Otherwise the
        // list scrolls to the bar and its summary is shown.
        if (selectedItemDetails == null || selectedItemDetails.isFromClicked()) {
            if (selectedItemDetails == null) {
                selectedItemDetails = new SelectedItemDetails();
                storeSelectedItemDetails(pos, view.getX());
            }
            selectedItemDetails.setFromClicked(false);
        } else {
            if (activitySummary != null) {
                if (selectedItemDetails == null) {
                    selectedItemDetails = new SelectedItemDetails();
                }
                selectedItemDetails.setPosition(pos);
                selectedItemDetails.setDistance(view.getX());
                _binding.adoRecyclerView.getLayoutManager().scrollToPosition(pos);
                showDisplaySummary(view);
            }
        }
        _selectedView = view;
    }

    private void showDisplaySummary(View view) {
        // The adapter position is negative when the view is not bound to an item, and in that case
        // nothing is shown.
        final int pos = _binding.adoRecyclerView.getChildAdapterPosition(view);
        if (pos >= 0) {
            displaySummary((ActivityDataRecord) _binding.adoRecyclerView.getItem(pos));
        }
    }

    private void displaySummary(ActivityDataRecord record) {

        // A null record, such as a dummy item, updates only the binding's record; the text fields
        // keep their previous values.
        _binding.setRecord(record);
        final Formatter formatter = getFormatter();
        double periodAverage = 0.0;

        if (record != null) {
            _binding.periodDate.setText(formatter.periodName(record.getPeriod(), record.getEarliestTime()));

            final ActivityDimension centerDim = getActivityDimension(); // which dimension the user has selected
            final boolean showCenterUnit = !ActivityDimension.STEPS.equals(centerDim);
            _binding.centerDimensionValue.setText(formatter.dimension(centerDim, record, showCenterUnit));

            // left dim is the secondary dimension shown on the left for the selected dimension
            final ActivityDimension leftDim = LEFT_DIMENSION[getActivityDimension().ordinal()];
            // WORKOUT_TIME on the left is shown as the best single workout of the period rather
            // than a dimension total.
            _binding.leftLabel.setText(leftDim == ActivityDimension.WORKOUT_TIME ? R.string.label_best : leftDim.getTitle());

            if(leftDim != ActivityDimension.WORKOUT_TIME){
                _binding.leftValue.setText(formatter.dimension(leftDim, record, true /* include units */));
            }else{
                // The workout load is asynchronous and runs at most once between settled scrolls.
                // The list may still be null on this call, in which case the left value is left
                // unchanged until a later call finds it loaded.
                loadWorkouts(getActivityDatabase());

                if(_validWorkoutsDataList != null){
                    final double best = calculateBestWorkoutTime(record);
                    _binding.leftValue.setText(formatter.dimensionValue(leftDim, best, false /* without units */));
                }
            }

            // right dim is the secondary dimension shown on the right, if any; otherwise an average is shown
            final ActivityDimension rightDim = RIGHT_DIMENSION[getActivityDimension().ordinal()];
            if (rightDim != null) {
                _binding.emptySleepDataText.setVisibility(View.GONE);
                _binding.rightLabel.setText(rightDim.getTitle());
                _binding.rightValue.setText(formatter.dimension(rightDim, record, true /* include units */));
            } else {
                _binding.rightLabel.setText(getString(R.string.label_average));
                if (_globalSummary != null) {

                    // Sleep average example: if the visible window held sleep totals 420 and 480,
                    // dividend 900 and divisor 2 give 450. An empty window divides by 1 and gives
                    // 0.
                    if(leftDim == ActivityDimension.SLEEP_EFFICIENCY){
                        List<CanonicalDate> temp =  ((ActivitySummary)record).getValidSleepEvtsDateList();
                        if(temp != null)
                        {
                            _validSleepEvtsDateList =  temp;
                        }

                        if( _validSleepEvtsDateList == null)
                        {
                            _binding.emptySleepDataText.setVisibility(View.VISIBLE);
                            _binding.emptySleepDataText.setText(R.string.sleep_data_empty_message);
                        }
                        else{
                            _binding.emptySleepDataText.setVisibility(View.GONE);
                            periodAverage = _sleepAverageDividend/( _sleepAverageDivisor == 0 ? 1:_sleepAverageDivisor);
                        }
                    }else{
                        if(_validWorkoutsDataList == null)
                        {
                            _binding.emptySleepDataText.setVisibility(View.VISIBLE);
                            _binding.emptySleepDataText.setText(R.string.workout_data_empty_message);
                        }
                        else{
                            _binding.emptySleepDataText.setVisibility(View.GONE);
                            // Workout average example: a period with workout time 90 and 3 loaded
                            // workouts falling in it shows 90 / 3 = 30. With no matching workouts,
                            // the divisor falls back to 1.
                            periodAverage = record.getWorkoutTime()/calculateAverageDivisor(record, ActivityDimension.WORKOUT_TIME);
                        }
                    }

                    Log.e(TAG, "average :\t" + periodAverage);

                    // The average is formatted as WORKOUT_TIME for the workout dimension and as
                    // SLEEP_TIME for every other dimension that reaches here.
                    _binding.rightValue.setText(formatter.dimensionValue(leftDim == ActivityDimension.WORKOUT_TIME ? ActivityDimension.WORKOUT_TIME : ActivityDimension.SLEEP_TIME, periodAverage, false /* without units */));
                } else {
                    // Without a global summary, the label shows dashes and the right value keeps
                    // its previous text.
                    _binding.rightLabel.setText("---");
                }
            }
        }
    }

    private void loadWorkouts(ActivityDatabase  database) {
        if (!_loadingEvents) {
            _loadingEvents = true;

            // The numeric argument is passed through to the database unchanged. On completion the
            // list is rebuilt from scratch, and it stays null when no workouts come back. On
            // failure, the earlier list is kept.
            database.getTypedDataObjectsList(Workout.class,
                    0,
                    new ActivityDatabase.TypedDataObjectListCallback<Workout>() {
                        @Override
                        public void onCompleted(final List<Workout> workouts) {
                            _validWorkoutsDataList = null;

                            for (Workout x : workouts) {
                                if (_validWorkoutsDataList == null) {
                                    _validWorkoutsDataList = new ArrayList<Workout>();
                                }
                                _validWorkoutsDataList.add(x);
                            }
                        }

                        @Override
                        public void onFailure(String message, int code) {
                            Log.e(TAG, "Error reading workout events, msg=" + message + " code=" + code);
                        }
                    });
        }
    }



    /**
     * Returns the longest workout time among loaded workouts in the record's period, or 0 when
     * none fall in it. The caller must make sure the list is non-null.
     */
    private double calculateBestWorkoutTime(ActivityDataRecord per){
        ArrayList<Double> arrayList  =  new ArrayList<Double>();
        double bestWorkoutTime;
        for(Workout x: _validWorkoutsDataList){
            if(isWithinPeriod(per, x.getPrincipleDate())){
                arrayList.add(Double.valueOf(x.getWorkoutTime()));

            }
        }
        bestWorkoutTime = arrayList.isEmpty()?0:Collections.max(arrayList);

        return bestWorkoutTime;
    }

    /**
     * For WORKOUT_TIME this counts the loaded workouts in the record's period; every other
     * dimension gets 1. The list must be non-null when the dimension is WORKOUT_TIME.
     */
    private int calculateAverageDivisor(ActivityDataRecord per, ActivityDimension dim){
        int acc = 0;
        if(dim.equals(ActivityDimension.WORKOUT_TIME))
        {
            for (Workout w:_validWorkoutsDataList)
            {
                if(isWithinPeriod(per, w.getPrincipleDate())){
                    acc += 1;
                }
            }
        }
        return acc == 0 ? 1:acc; // never return 0, the result is used as a divisor
    }

    /**
     * DAY compares the day of year and the year, MONTH the month and the year, and YEAR only the year. WEEK
     * accepts a target from 0 to 6 days after the record's start. Any other period, such as HOUR,
     * never matches.
     */
    private boolean isWithinPeriod(ActivityDataRecord per,CanonicalDate targetDate){
        boolean flag = false;
        // Switching on a null period throws NullPointerException. Periods without a case leave the
        // flag false.
        switch(per.getPeriod()){
            case DAY:
                flag = (per.getEarliestTime().getDate().getDayOfYear() == targetDate.getDayOfYear() && per.getEarliestTime().getDate().getYear() == targetDate.getYear())?true:false;
                break;
            case WEEK:
                flag = isSameWeek(per.getEarliestTime().getDate() , targetDate);
                break;
            case MONTH:
                flag = (per.getEarliestTime().getDate().getMonth() == targetDate.getMonth() && per.getEarliestTime().getDate().getYear() == targetDate.getYear())?true:false;
                break;
            case YEAR:
                flag = (per.getEarliestTime().getDate().getYear() == targetDate.getYear())?true:false;
                break;
        }
        return flag;
    }

    /**
     * Example: a difference of 6 days matches, while 7 or -1 do not.
     */
    private boolean isSameWeek(CanonicalDate baseDate, CanonicalDate testDate){
        int days = testDate.getDaysFrom(baseDate);
        return ((days >= 0 ) && (days <= 6)) ;
    }

    @SuppressWarnings("WeakerAccess")
    private int findInitialPosition(List<ActivityDataRecord> adoList, CanonicalDate date) {
        // traverse down list from end, center last dimension
        for (int i = adoList.size()-_numDummyItems-1; i >= 0; i--) {
            ActivityDataRecord activityData = adoList.get(i);
            if (activityData != null && (activityData.getEarliestTime() != null && activityData.getEarliestTime().getDate().compareTo(date) <= 0)) {
                return i - _positionOffset + 1;
            }
        }
        return adoList.size()-1; // not found, start with last item
    }

    /**
     * Returns -1 for null data. Summaries and hourly activities are matched with equals and
     * converted with the same offset as findInitialPosition. Any other type, or no match, gives
     * the last padded index.
     */
    private int findClickedPosition(List<ActivityDataObject> adoList, ActivityDataObject activityDataObject) {
        if (activityDataObject == null) {
            return -1;
        } else if (activityDataObject instanceof ActivitySummary) {

            for (int i = adoList.size() - _numDummyItems - 1; i >= 0; i--) {
                ActivityDataObject activityData = adoList.get(i);
                if (activityData != null && (activityData.getEarliestTime() != null && activityData.equals(activityDataObject))) {
                    return i - _positionOffset + 1;
                }
            }
        } else if (activityDataObject instanceof MeasuredHourlyActivity) {
            MeasuredHourlyActivity value = (MeasuredHourlyActivity) activityDataObject;
            for (int i = adoList.size() - _numDummyItems - 1; i >= 0; i--) {
                Log.e(TAG, "i position :\t" + i);
                ActivityDataObject activityData = adoList.get(i);
                if (activityData != null && (activityData.getEarliestTime() != null)) {
                    // Every non-null item with a time is cast, so this branch expects the list to
                    // hold only MeasuredHourlyActivity records.
                    MeasuredHourlyActivity positionValue = (MeasuredHourlyActivity) activityData;
                    if (positionValue.equals(value)) {
                        return i - _positionOffset + 1;
                    }
                }

            }
        }
        return adoList.size() - 1; // not found, show list-last item
    }

    /**
     * Example: WEEK with a dimension that has a goal gives true; MONTH or YEAR always give false.
     */
    private boolean isGoalLineShown(SummaryPeriod period, ActivityDimension dimension) {
        // hide goal lines in yearly comparison views, and hide non-goal based dimensions
        return (period != null) &&
                (SummaryPeriod.DAY.equals(period) || SummaryPeriod.WEEK.equals(period)) &&
                (dimension != null) && dimension.hasGoal();
    }

    /**
     * While scrolling, the summary follows the middle visible item. On idle, edge snapping is
     * corrected and the sleep sums are rebuilt for the visible window.
     */
    class SnapScrollListener extends RecyclerView.OnScrollListener {
        public SnapScrollListener() {
            super();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (recyclerView.getAdapter().getItemCount() != 0) {
                // The idle work runs only when a selection exists, it did not come from a click,
                // and the stop is not the end of a right-edge correction. Any other state change
                // clears the click and right-edge flags instead.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && selectedItemDetails != null && !selectedItemDetails.isFromClicked() && !isScrollingExceedsLastItem) {
                    // Clearing the guard lets the next displaySummary query workouts again, so the
                    // list is refreshed at most once per settled scroll.
                    _loadingEvents = false;
                    if (isFirstTimeClicked) {
                        isFirstTimeClicked = false;
                    }

                    numberOfIterations = numberOfIterations + 1;
                    int scrollDistance = getScrollDistanceOfColumnClosestToLeft(recyclerView);
                    if (scrollDistance == 0) {
                        numberOfIterations = 0;
                    }
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    int lastItemIndex = manager.findLastVisibleItemPosition();
                    int firstItemIndex = manager.findFirstVisibleItemPosition();
                    // The integer division truncates before Math.round. Example: first 3 and last
                    // 10 give 6, and item 5 is then shown as the selected record.
                    int scrolledPosition = Math.round((Math.abs(lastItemIndex) + Math.abs(firstItemIndex)) / 2);

                    if (LEFT_DIMENSION[getActivityDimension().ordinal()] == ActivityDimension.SLEEP_EFFICIENCY) {

                        _sleepAverageDividend = 0.0;
                        _sleepAverageDivisor = 0;

                        // Starts one past the first visible index and skips nulls and zero sleep,
                        // so dummy slots and days without sleep do not lower the average.
                        for (int x = firstItemIndex + 1; x <= lastItemIndex; x++) {
                            if (((ActivityDataRecord) ((AdoRecyclerView) recyclerView).getItem(x)) != null && ((ActivityDataRecord) ((AdoRecyclerView) recyclerView).getItem(x)).getTotalSleepTime() > 0) {
                                _sleepAverageDividend = _sleepAverageDividend + (((ActivityDataRecord) ((AdoRecyclerView) recyclerView).getItem(x)).getTotalSleepTime());
                                _sleepAverageDivisor = _sleepAverageDivisor + 1;
                            }
                        }
                    }

                    displaySummary((ActivityDataRecord) ((AdoRecyclerView) recyclerView).getItem(scrolledPosition - 1));
                } else {
                    if (selectedItemDetails == null) {
                        selectedItemDetails = new SelectedItemDetails();
                    }
                    selectedItemDetails.setFromClicked(false);
                    isScrollingExceedsLastItem = false;
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            RecyclerView.ViewHolder firstVisibleColumnViewHolder = recyclerView.findViewHolderForAdapterPosition(manager.findFirstVisibleItemPosition());
            if (firstVisibleColumnViewHolder != null) {
                firstVisibleColumnViewHolder.itemView.getMeasuredWidth();
            }
            int lastItemIndex = manager.findLastVisibleItemPosition();
            int firstItemIndex = manager.findFirstVisibleItemPosition();
            int scrolledPosition = Math.round((Math.abs(lastItemIndex) + Math.abs(firstItemIndex)) / 2);
            displaySummary((ActivityDataRecord) ((AdoRecyclerView) recyclerView).getItem(scrolledPosition - 1));
        }
    }

    /**
     * Besides returning a distance, this performs the end-of-list corrections and updates the
     * selection. The caller only checks whether the result is 0.
     */
    private int getScrollDistanceOfColumnClosestToLeft(RecyclerView recyclerView) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        RecyclerView.ViewHolder firstVisibleColumnViewHolder = recyclerView.findViewHolderForAdapterPosition(manager.findFirstVisibleItemPosition());
        if (firstVisibleColumnViewHolder == null) {
            return NUMBER_ZERO;
        }
        int itemWidth = firstVisibleColumnViewHolder.itemView.getMeasuredWidth();
        int scrolledPosition = firstVisibleColumnViewHolder.getAdapterPosition();
        int left = 0;

        // Left edge: the first item is visible and fewer than twice the dummy count of items are
        // on screen. Unless this stop follows a right-edge correction, the list moves one item
        // right, and position 1 is selected.
        if (scrolledPosition == NUMBER_ZERO && (manager.findLastVisibleItemPosition() - _numDummyItems) < _numDummyItems) {

            //correct left snap
            if (_isCorrectingRightSnap) {
                _isCorrectingRightSnap = false;
            } else {
                recyclerView.smoothScrollBy(itemWidth, NUMBER_ZERO);
            }

            if (selectedItemDetails == null) {
                selectedItemDetails = new SelectedItemDetails();
            }
            selectedItemDetails.setPosition(NUMBER_ONE);
            selectedItemDetails.setDistance(itemWidth);
        } else {

            int maxScrolledPosition = manager.findLastCompletelyVisibleItemPosition();

            // Right edge: the final padded item is fully visible, so the list moves back one item,
            // shows the last real record and selects maximumItem.
            if (maxScrolledPosition + 1 == _totalNumOfItems) {

                _isCorrectingRightSnap = true;
                recyclerView.smoothScrollBy(-itemWidth, NUMBER_ZERO);
                dispalyLastItemValues();
                if (selectedItemDetails == null) {
                    selectedItemDetails = new SelectedItemDetails();
                }

                isScrollingExceedsLastItem = true;
                selectedItemDetails.setPosition(maximumItem);
                selectedItemDetails.setDistance(maximumItem * itemWidth);
            } else if (null == firstVisibleColumnViewHolder) {
                left = NUMBER_ZERO;
            } else if (numberOfIterations > NUMBER_THREE) {
                storeSelectedItemDetails(maximumItem, maximumItem * itemWidth);
                displaySummary((ActivityDataRecord) ((AdoRecyclerView) recyclerView).getItem((maximumItem + _numDummyItems) - NUMBER_TWO));
            } else {
                // Example with an item width of 120: left -80 is more than half hidden, so the
                // result is 40; left -30 is returned as -30.
                left = firstVisibleColumnViewHolder.itemView.getLeft();
                int absoluteLeft = Math.abs(left);
                if (absoluteLeft > (itemWidth / NUMBER_TWO)) {
                    left = itemWidth - absoluteLeft;
                }
            }
        }
        return left;
    }


    /**
     * Holds the chosen position, its distance in pixels, usually the position times the item
     * width, and whether the selection came from a click. The scroll and selection code reads
     * these to decide whether to act.
     */
    private class SelectedItemDetails {
        private float distance;
        private int position;
        private boolean fromClicked;

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean isFromClicked() {
            return fromClicked;
        }

        public void setFromClicked(boolean fromClicked) {
            this.fromClicked = fromClicked;
        }
    }

}
