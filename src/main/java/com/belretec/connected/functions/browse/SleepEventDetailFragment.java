/*
 * Shows one sleep event at a time from the list of sleep events read from the activity database.
 * The user can step between neighbouring events with buttons or swipes, open an editor for the
 * event, or delete it after confirming. Loading is a chain of asynchronous callbacks: sleep
 * events, then goals, then a lifetime summary whose daily sleep average is bound to the layout.
 * Only when that last step succeeds is _allDataLoaded set and the menu refreshed. _eventCursor and
 * _currentSleepEvent are shared by the navigator, the menu and the delete handler, and
 * setEventCursor keeps them in step. The shown event's original start time is kept in saved state
 * so that a reload reopens the same event.
 */
package com.belretec.connected.functions.browse;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.DataRange;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.dialogs.ConfirmationDialogFragment;
import com.belretec.activity.dialogs.SimpleMessageDialogFragment;
import com.belretec.activity.logging.LogAppState;
import com.belretec.activity.operations.SleepProcessingHelper;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.utilities.OnSwipeTouchListener;
import com.belretec.activity.widgets.HistoryNavigator;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentSleepSessionDetailBinding;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Implements the confirmation listener so that onConfirmationClicked receives the answer from the
 * delete dialog, matched by DELETE_CONFIRMATION_RESPONSE_CODE.
 */
public class SleepEventDetailFragment extends DimensionDetailsBaseFragment implements ConfirmationDialogFragment.ConfirmationClickListener {

    // *** private constant declarations ***

    private static final int DELETE_CONFIRMATION_RESPONSE_CODE = 0xc5;
    /**
     * Matched in onActivityResult to recognise the result coming back from SleepEditActivity.
     */
    private static final int SLEEP_EVENT_EDIT_REQUEST_CODE = 0xb3;
    /**
     * Bundle key under which _currentEventOriginalStartTime survives recreation of the fragment.
     */
    private static final String STATE_SELECTED_EVENT_TIME = "com.belretec.connected.functions.browse.SleepEventDetailFragment.SELECTED_EVENT_TIME";

    // *** private variable declarations ***

    private ActivitySummary _activitySummary;
    private FragmentSleepSessionDetailBinding _binding;
    /**
     * Identity of the displayed event. When the list is reloaded it is compared by equals against
     * each event's original start time, so the same event is reselected.
     */
    private CanonicalTime _currentEventOriginalStartTime;
    private SleepEvent _currentSleepEvent;
    /**
     * Requested time, taken from the arguments or replaced by the start time the editor returns.
     * It is only consulted when no event matches _currentEventOriginalStartTime.
     */
    private CanonicalTime _eventTimeArg;
    /**
     * Index into _sleepEvents of the shown event, or -1 before any event has been shown. "Next"
     * lowers it and "previous" raises it.
     */
    private int _eventCursor = -1;
    private ActivityGoals _goals;
    /**
     * Stays false until the lifetime summary has been read, and keeps the edit and delete menu
     * items disabled until then.
     */
    private boolean _allDataLoaded = false;
    private AnimatorSet _sleepArcOpenAnimator;
    private List<SleepEvent> _sleepEvents;


    /**
     * Create a Bundle suitable for use as an argument for this fragment.
     *
     * @param eventTime The CanonicalTime of the activity event.
     * @param showDeleted An indication as to whether to include sleep events previously marked as
     *                    deleted.
     *
     * @return A Bundle containing the specified arguments.
     */
    public static Bundle createArguments(CanonicalTime eventTime, boolean showDeleted) {
        Bundle args = new Bundle();
        // With no event time no key is stored, so unpackArgs reads null and
        // findInitialCursorPosition falls back to the last event.
        if (eventTime != null) {
            args.putParcelable("com.belretec.activity.FragmentArgs.EVENT_TIME", eventTime);
        }
        // This key must match, character for character, the one loadData reads back.
        args.putBoolean("com.belretec.actifity.FragmentArgs.ARG_SHOW_DELETED", showDeleted);
        return args;
    }

    /**
     * Create a new instance of the fragment with the details for a specific activity time.
     *
     * @param eventTime The CanonicalTime of the activity event.
     * @param showDeleted An indication as to whether to include sleep events previously marked as
     *                    deleted.
     *
     * @return The new instance.
     */
    public static SleepEventDetailFragment createInstance(CanonicalTime eventTime,
        boolean showDeleted) {
        SleepEventDetailFragment fragment = new SleepEventDetailFragment();
        fragment.setArguments(createArguments(eventTime, showDeleted));
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The binding is given this fragment and initialised before any navigator or data is set
        // on it.
        _binding = FragmentSleepSessionDetailBinding.inflate(inflater, container, false);
        _binding.setFragment(this);
        initBinding(_binding);
        getActivity().setTitle(R.string.title_sleep);

        // Swipes reuse the navigator, so they obey the same bounds checks as the buttons. The
        // navigator is looked up when the swipe happens, which is why it can be set after this
        // listener.
        _binding.sleepSessionLayout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                if (_binding.getNavigator().isNextAvailable()) {
                    _binding.getNavigator().onNextClicked(_binding.nextButton);
                }
            }

            @Override
            public void onSwipeRight() {
                if (_binding.getNavigator().isPrevAvailable()) {
                    _binding.getNavigator().onPrevClicked(_binding.prevButton);
                }
            }
        });

        _binding.setNavigator(new HistoryNavigator() {
            @Override
            public boolean isNextAvailable() {
                // Next moves toward index 0. For example, with three events and the cursor at 2,
                // next is available but previous is not, because 2 < 2 is false.
                return (_sleepEvents != null)
                    && (_eventCursor > 0);
            }

            @Override
            public boolean isPrevAvailable() {
                return (_sleepEvents != null)
                    && (_eventCursor < (_sleepEvents.size() - 1));
            }

            @Override
            public void onNextClicked(View view) {
                if (isNextAvailable()) {
                    setEventCursor(_eventCursor - 1);
                }
            }

            @Override
            public void onPrevClicked(View view) {
                if (isPrevAvailable()) {
                    setEventCursor(_eventCursor + 1);
                }
            }
        });

        // Loaded once and aimed at sleepEventView, then restarted by setEventCursor on every
        // change of event.
        _sleepArcOpenAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(),
            R.animator.sleep_event_view_open_animation);
        _sleepArcOpenAnimator.setTarget(_binding.sleepEventView);
        // Only the event identity is restored, not _eventCursor, so the next load finds the event
        // again by its original start time.
        if ((savedInstanceState != null)
            && savedInstanceState.containsKey(STATE_SELECTED_EVENT_TIME))
        {
            _currentEventOriginalStartTime = savedInstanceState.getParcelable
                (STATE_SELECTED_EVENT_TIME);
        }
        return _binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (_currentEventOriginalStartTime != null) {
            outState.putParcelable(STATE_SELECTED_EVENT_TIME, _currentEventOriginalStartTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning to a fragment whose data is already loaded, rebinds the cached event,
        // goals and average. Calling setEventCursor with the same index gives a centred reveal of
        // 0.5.
        if ((_eventCursor >= 0)
            && (_sleepEvents != null))
        {
            setEventCursor(_eventCursor);
            if (_goals != null) {
                _binding.setGoals(_goals);
            }
            if (_activitySummary != null) {
                _binding.setSleepAverage(_activitySummary.getDimensionDailyAverage
                    (ActivityDimension.SLEEP_TIME));
            }
        }

        LogAppState.Log(getContext(), getClass().getSimpleName());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sleep_detail_view, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Edit is shown only if the feature flag allows it. It is enabled only once all data is
        // loaded and the current event exists and is not deleted.
        MenuItem edit = menu.findItem(R.id.action_edit);
        if (edit != null) {
            edit.setVisible(FeatureManager.getInstance().isAllowSleepEventEdit());
            edit.setEnabled(_allDataLoaded && (_currentSleepEvent != null)
                && !_currentSleepEvent.isDeleted());
        }

        MenuItem delete = menu.findItem(R.id.action_delete);
        if (delete != null) {
            // The ternary yields false if data is still loading, no event is selected or the event
            // is deleted, and true otherwise. Delete stays visible in every case.
            delete.setEnabled((!_allDataLoaded) || (_currentSleepEvent == null)
                || _currentSleepEvent.isDeleted() ? false : true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case (R.id.action_edit): {
                // A local copy so the null check and the use below see the same event.
                SleepEvent se = _currentSleepEvent;
                if (se != null) {
                    Intent editIntent = new Intent(getContext(), SleepEditActivity.class);
                    // The editor receives a one-element list holding the event's original start
                    // time, not its current start time.
                    ArrayList<CanonicalTime> eventTimes = new ArrayList<>(1);
                    eventTimes.add(se.getOriginalStartTime());
                    editIntent.putParcelableArrayListExtra("com.belretec.connected.functions.browse.EXTRA_EVENT_TIMES", eventTimes);
                    // Scene transition animations exist only from Lollipop on. Older versions
                    // start the editor without options.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivityForResult(editIntent, SLEEP_EVENT_EDIT_REQUEST_CODE,
                            ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                    } else {
                        startActivityForResult(editIntent, SLEEP_EVENT_EDIT_REQUEST_CODE);
                    }
                }
                break;
            }
            case (R.id.action_delete): {
                if (_currentSleepEvent != null) {
                    // The dialog carries DELETE_CONFIRMATION_RESPONSE_CODE, so
                    // onConfirmationClicked can tell this request apart from others.
                    DialogFragment dialogFragment = ConfirmationDialogFragment.createFragment(
                        DELETE_CONFIRMATION_RESPONSE_CODE,
                        getString(R.string.message_confirm_sleep_event_delete),
                        getText(R.string.button_label_delete),
                        getString(R.string.button_label_cancel));
                    dialogFragment.show(getChildFragmentManager(), "ARE_YOU_SURE");
                }
                break;
            }
            default: {
                // Items not handled here go to the superclass, which decides the return value.
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed edit, or a missing result intent, leaves the state untouched.
        if (requestCode == SLEEP_EVENT_EDIT_REQUEST_CODE) {
            if ((resultCode == Activity.RESULT_OK)
                && (data != null))
            {
                CanonicalTime startTime = data.getParcelableExtra("com.belretec.activity.FragmentArgs.EXTRA_START_TIME");
                if (startTime != null) {
                    Timber.e(" editor response start time=%s", startTime);
                    // Used by the next findInitialCursorPosition pass only if the original start
                    // time no longer matches any event.
                    _eventTimeArg = startTime;
                } else {
                    // A successful result without a start time closes this screen, since there is
                    // no event to return to.
                    getActivity().onBackPressed();
                }
            }
        }
    }


    /**
     * Event handler for ConfirmationDialogFragment.ConfirmationClickListener.
     * <p>
     *     This method handles the user's response to the confirmation dialog for deleting a
     *     sleep event.
     * </p>
     *
     * @param requestCode The response code specified when the dialog was fired.
     * @param positive {@code true} if the user clicked the {@code positive} action button.
     */
    @Override
    public void onConfirmationClicked(int requestCode, boolean positive) {
        // _eventCursor >= 0 is only reached after setEventCursor has run on a non-empty list, so
        // the get below is within range.
        if ((requestCode == DELETE_CONFIRMATION_RESPONSE_CODE)
            && positive
            && (_eventCursor >= 0))
        {
            final SleepEvent event = _sleepEvents.get(_eventCursor);
            SleepProcessingHelper.deleteSleepEvent(getActivityDatabase(), event,
                ActivitySystemParameters.getInstance(getContext()),
                new SleepProcessingHelper.ProcessingCallback() {
                    @Override
                    public void onSuccess() {
                        // Once deleted, the event can no longer be shown, so the screen is closed.
                        // On failure the error is only logged and the screen stays.
                        getActivity().onBackPressed();
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        Timber.e("error deleting sleepEvent: %s", errorMsg);
                    }
                });
        }
    }

    /**
     * Cancelling deletes nothing and needs no action.
     */
    @Override
    public void onConfirmationCancelled(int requestCode) {
    }

    @Override
    protected void unpackArgs(Bundle args) {
        // The dimension is always sleep time, whether or not arguments are present.
        setActivityDimension(ActivityDimension.SLEEP_TIME);
        if (args != null) {
            _eventTimeArg = args.getParcelable("com.belretec.activity.FragmentArgs.EVENT_TIME");
        }
    }

    @Override
    protected void updateDisplay(ActivityDatabase activityDataBase) {
        // Every display update restarts the whole load chain from the sleep events.
        loadData(activityDataBase);
    }

    /**
     * Intentionally empty; sync completion triggers no extra work here.
     */
    @Override
    protected void updateGraphOnSyncComplete(ActivityDatabase activityDataBase) {
    }


    // *** public event handlers ***

    /**
     * Handles a "click" event for the Deep Sleep item.
     * <p>
     *     This method displays an informational dialog describing the product concept "deep sleep".
     * </p>
     *
     * @param view The view that was clicked.
     */
    @Keep
    public void onDeepSleepClick(View view) {
        // Each info dialog uses its own tag, so the three can be told apart in the child fragment
        // manager.
        SimpleMessageDialogFragment.createFragment
            (getText(R.string.title_deep_sleep), getText(R.string.message_deep_sleep),
                R.drawable.ic_sleep_deep)
            .show(getChildFragmentManager(), "DEEP_INFO");
    }

    /**
     * Handles a "click" event for the Light Sleep item.
     * <p>
     *     This method displays an informational dialog describing the product concept "Light sleep".
     * </p>
     *
     * @param view The view that was clicked.
     */
    @Keep
    public void onLightSleepClick(View view) {
        // Same pattern as onDeepSleepClick, with the light sleep texts and icon.
        SimpleMessageDialogFragment.createFragment
            (getText(R.string.title_light_sleep), getText(R.string.message_light_sleep),
                R.drawable.ic_sleep_light)
            .show(getChildFragmentManager(), "LIGHT_INFO");
    }

    /**
     * Handles a "click" event for the Awake item.
     * <p>
     *     This method displays an informational dialog describing the product concept "awake".
     * </p>
     *
     * @param view The view that was clicked.
     */
    @Keep
    public void onAwakeClick(View view) {
        // Same pattern as onDeepSleepClick, with the awake texts and icon.
        SimpleMessageDialogFragment.createFragment
            (getText(R.string.title_awake), getText(R.string.message_awake),
                R.drawable.ic_sleep_awake)
            .show(getChildFragmentManager(), "AWAKE_INFO");
    }

    // *** private methods ***

    private void loadData(final ActivityDatabase database) {
        // Cleared first so the menu items read as disabled during a reload until
        // readLifetimeAverage finishes.
        _allDataLoaded = false;
        if (database != null) {
            // Defaults to false when the argument is missing.
            boolean showDeleted = getArguments().getBoolean("com.belretec.actifity.FragmentArgs.ARG_SHOW_DELETED", false);
            database.getSleepEvents(null, null, showDeleted,
                new ActivityDatabase.SleepEventCallback() {
                    @Override
                    public void onSuccess(List<SleepEvent> sleepEvents) {
                        Timber.i(" db read, isResumed=%b", isResumed());
                        // The cursor is reset to -1 before positioning, so setEventCursor uses the
                        // centred 0.5 reveal instead of a direction taken from the old index.
                        _sleepEvents = sleepEvents;
                        _currentSleepEvent = null;
                        _eventCursor = -1;
                        setEventCursor(findInitialCursorPosition());
                        // Goals are read only after the events load successfully. A failure at any
                        // step ends the chain and leaves _allDataLoaded false.
                        readGoalsFromDatabase(database);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        Timber.e("error reading sleep events from database: %s", message);
                    }
                });
        }
    }

    private void readGoalsFromDatabase(final ActivityDatabase database) {
        database.getDataObject(ActivityGoals.class,
            new ActivityDatabase.TypedDataObjectCallback<ActivityGoals>() {
            @Override
            public void onCompleted(ActivityGoals object) {
                _goals = object;
                // Bound immediately. onResume rebinds the cached goals after the view returns.
                _binding.setGoals(_goals);

                // The average is read only after goals arrive. If the goals read fails, the edit
                // and delete items stay disabled.
                readLifetimeAverage(database);
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    private void readLifetimeAverage(final ActivityDatabase database) {
        database.getDataObject(ActivityDataOverview.class,
            new ActivityDatabase.TypedDataObjectCallback<ActivityDataOverview>() {
            @Override
            public void onCompleted(ActivityDataOverview info) {
                DataRange dailies = info.getAvailableRange();
                // Builds a lifetime-period range that spans the start and end dates of all
                // available data.
                DataRange range = new DataRange.Builder()
                    .setComponentPeriod(SummaryPeriod.LIFETIME)
                    .setStartingDate(dailies.getStartingDate())
                    .setEndingDate(dailies.getEndingDate())
                    .build();
                database.getActivitySummaries(range, null,
                    new ActivityDatabase.ActivityDataCallback() {
                    @Override
                    public void onSuccess(List<ActivitySummary> summaries) {
                        // An empty result leaves the average unbound and _allDataLoaded false.
                        if (summaries.size() != 0) {
                            // Only the first summary is used, and it is cached for onResume.
                            _activitySummary = summaries.get(0);
                            _binding.setSleepAverage(_activitySummary.getDimensionDailyAverage
                                (ActivityDimension.SLEEP_TIME));
                            _allDataLoaded = true;
                            // Force another pass to update the state of the menu items,
                            // skipped while the fragment is detached.
                            if (getActivity() != null) {
                                getActivity().supportInvalidateOptionsMenu();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int error) {
                    }
                });
            }

            @Override
            public void onFailure(String message, int code) {
            }
        });
    }

    /**
     * Tries these in order: the previously shown event, an exact start-time match, an event
     * containing the requested time, and the event whose start is nearest. Without a requested
     * time it uses the last index. An empty or missing list gives -1.
     */
    private int findInitialCursorPosition() {
        int result;
        if ((_sleepEvents == null)
            || (_sleepEvents.size() == 0))
        {
            result = -1;
        } else {
            result = -1;
            if (_currentEventOriginalStartTime != null) {
                // Look for the last displayed sleep event...
                for (int i = 0; i < _sleepEvents.size(); i++) {
                    if (_sleepEvents.get(i).getOriginalStartTime()
                        .equals(_currentEventOriginalStartTime))
                    {
                        result = i;
                        break;
                    }
                }
            }
            if ((result == -1)
                && (_eventTimeArg != null))
            {
                // Look for a sleep event that starts at the specified time.
                for (int i = _sleepEvents.size() - 1; i >= 0; --i) {
                    if (_eventTimeArg.compareTo(_sleepEvents.get(i).getStartTime()) == 0) {
                        result = i;
                        break;
                    }
                }
                if (result == -1) {
                    // Look for any "surrounding" sleep event that uses the specified time.
                    for (int i = _sleepEvents.size() - 1; i >= 0; --i) {
                        if ((_eventTimeArg.compareTo(_sleepEvents.get(i).getStartTime()) >= 0)
                            && (_eventTimeArg.compareTo(_sleepEvents.get(i).getEndTime()) <= 0))
                        {
                            result = i;
                            break;
                        }
                    }
                    if (result == -1) {
                        // Look for a sleep event that is closest to the specified time.
                        long distance = -1;
                        for (int i = 0; i < _sleepEvents.size(); ++i) {
                            long delta = Math.abs(_eventTimeArg.getTime()
                                - _sleepEvents.get(i).getStartTime().getTime());
                            if ((result < 0)
                                || (delta < distance))
                            {
                                result = i;
                                distance = delta;
                            }
                        }
                        if (result < 0) {
                            // Resort to just using the last one.
                            result = _sleepEvents.size() - 1;
                        }
                    }
                }
            }
            // Reached when neither a saved identity nor a requested time is available.
            if (result == -1) {
                // No time to match; use the last one.
                result = _sleepEvents.size() - 1;
            }
        }
        return result;
    }

    /**
     * Out-of-range indexes are clamped rather than rejected. With three events, 5 becomes 2 and -1
     * becomes 0. With no events the call does nothing and _eventCursor keeps its value.
     */
    private void setEventCursor(int newCursor) {
        if ((_sleepEvents == null)
            || (_sleepEvents.size() == 0))
        {
            // Just ignore this request
        } else {
            if (newCursor >= _sleepEvents.size()) {
                newCursor = _sleepEvents.size() - 1;
            }
            if (newCursor < 0) {
                newCursor = 0;
            }
            _currentSleepEvent = _sleepEvents.get(newCursor);
            if (_currentSleepEvent != null) {
                Timber.i("Sleep Event=%s", _currentSleepEvent);
            }
            _binding.setSleepEvent(_currentSleepEvent);
            // Forces the whole binding to re-evaluate, so every expression that depends on the
            // event refreshes.
            _binding.invalidateAll();
            // Recorded so that a reload or saved state reselects this same event.
            _currentEventOriginalStartTime = _currentSleepEvent.getOriginalStartTime();

            // The reveal starts at 0.5 on first display or when the index is unchanged. It starts
            // at 1.0 when moving to a higher index (previous) and at 0.0 when moving to a lower
            // one (next).
            float revealStart = 0.5f;
            if ((_eventCursor >= 0)
                && (_eventCursor != newCursor))
            {
                if (newCursor > _eventCursor) {
                    revealStart = 1.0f;
                } else {
                    revealStart = 0.0f;
                }
            }
            _binding.sleepEventView.setArcRevealStart(revealStart);

            _sleepArcOpenAnimator.start();

            // Updated only after the reveal start is chosen, because that choice compares against
            // the old index.
            _eventCursor = newCursor;
            // Refreshes the enabled state of edit and delete for the new event. This is skipped
            // when the fragment is detached.
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }
}
