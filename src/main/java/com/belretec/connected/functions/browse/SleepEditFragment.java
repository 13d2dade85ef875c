/*
 * Lets the user revise a cluster of sleep events around given target times against raw actigraphy
 * epochs, then writes the changes back. createInstance stores the target times, and onCreateView
 * inflates the binding and restores the editor's saved state. Once the database connects, the
 * fragment fetches sleep events within a day of the targets. findEditEvents grows them into an
 * overlapping cluster, and the actigraphy days covering that cluster plus a margin are fetched and
 * sliced into one epoch array for the editor. onOKClicked passes the edited and original events to
 * SleepProcessingHelper and finishes the activity. _database is set only by the connect callback,
 * so saving depends on that callback having run.
 */
package com.belretec.connected.functions.browse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.ActivityDatabase;
import com.belretec.activity.data.ActivityDatabaseConsumer;
import com.belretec.activity.data.objects.ActivityDataOverview;
import com.belretec.activity.data.objects.DailyActigraphyData;
import com.belretec.activity.data.objects.SleepEvent;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.operations.SleepProcessingHelper;
import com.belretec.activity.time.CanonicalTime;
import com.belretec.activity.time.TimeRange;
import com.belretec.activity.widgets.SleepEditView;
import com.belretec.connected.R;
import com.belretec.connected.databinding.FragmentSleepEditBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class SleepEditFragment extends Fragment implements ActivityDatabaseConsumer {

    /**
     * Set in onCreateView; every later callback and the state save read the editor through it.
     */
    private FragmentSleepEditBinding _binding;
    /**
     * Stays null until onActivityDatabaseConnected runs.
     */
    private ActivityDatabase _database;
    private Formatter _formatter;
    /**
     * Supplies the merge search window and edit margin, both in minutes and converted with
     * MILLIS_PER_MINUTE.
     */
    private ActivitySystemParameters _activitySystemParameters;

    private static final String ARG_EVENT_TIMES = "com.belretec.connected.functions.browse.SleepEditFragment.ARG_EVENT_TIMES";

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long MILLISECONDS_IN_DAY = 86400000L;
    private static final long MILLIS_PER_MINUTE = 60000L;

    /**
     * The list may be null and is stored as given; onActivityDatabaseConnected skips loading when
     * it is null or empty.
     */
    public static SleepEditFragment createInstance(ArrayList<CanonicalTime> eventTimes) {
        SleepEditFragment fragment = new SleepEditFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_EVENT_TIMES, eventTimes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _binding = FragmentSleepEditBinding.inflate(inflater, container, false);
        // Passes this fragment to the binding as a variable, so layout expressions can reach its
        // public methods.
        _binding.setFragment(this);
        _formatter = FormatManager.getInstance().getFormatter(getContext(), false);
        _activitySystemParameters = ActivitySystemParameters.getInstance(getContext());

        if (savedInstanceState != null) {
            Bundle sleepEditState = savedInstanceState.getParcelable(STATE_SLEEP_EDIT_STATE);
            if (sleepEditState != null) {
                // Restores the editor state written by onSaveInstanceState under the same key.
                _binding.sleepEdit.restoreState(sleepEditState);
            }
        }
        return _binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SLEEP_EDIT_STATE, _binding.sleepEdit.saveState());
    }

    @Keep
    public void onCancelClicked(View view) {
        Timber.i("--- cancel click");
        // The activity finishes without setting a result, so the caller receives the default
        // canceled result.
        getActivity().finish();
    }

    @Keep
    public void onOKClicked(View view) {
        final List<SleepEvent> results = _binding.sleepEdit.getEditedEvents();
        final List<SleepEvent> inputs = _binding.sleepEdit.getInputEvents();

        // The first edited event's start time, or null when the editor returns no events, is
        // handed back to the caller on success.
        final CanonicalTime newOriginalStartTime = (results.size() > 0) ? results.get(0).getStartTime() : null;
        final ActivitySystemParameters parameters = ActivitySystemParameters.getInstance(getContext());

        // reviseSleepData returns false when the update cannot start, and the activity then
        // finishes at once. Each callback checks getActivity() because it may arrive after the
        // fragment has detached.
        if (!SleepProcessingHelper.reviseSleepData(_database, results, inputs, parameters, new SleepProcessingHelper.ProcessingCallback() {

            @Override
            public void onSuccess() {
                Timber.i("sleep events added and deleted.");

                Intent resultIntent = new Intent();

                resultIntent.putExtra("com.belretec.activity.FragmentArgs.EXTRA_START_TIME", newOriginalStartTime);
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                Timber.e("Error updated db w/ edited sleep events.");
                if (getActivity() != null) {
                    // On failure the activity finishes without setting a result.
                    getActivity().finish();
                }
            }

        })) {
            Timber.e("unable to start sleep event updater");
            getActivity().finish();
        }
    }

    @Keep
    public boolean isPortrait() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityDatabaseConnected(ActivityDatabase database, ActivityDataOverview activityDataOverview) {
        _database = database;

        // Each label is filled only when the current layout contains it.
        TextView watchName = (TextView) _binding.getRoot().findViewById(R.id.watch_name);
        if (watchName != null) {
            watchName.setText(activityDataOverview.getCurrentWatchInfo().getModelName());
        }

        TextView syncTime = (TextView) _binding.getRoot().findViewById(R.id.last_sync_time);
        if (syncTime != null) {
            if (activityDataOverview.getLastSync() != null) {
                syncTime.setText(_formatter.dateTimeCasual(activityDataOverview.getLastSync().getSyncTime()));
            }
        }

        final List<CanonicalTime> times = getArguments().getParcelableArrayList(ARG_EVENT_TIMES);

        // Nothing is requested when no target times were passed, so the editor gets no inputs.
        if (times != null && times.size() > 0) {
            TimeRange range = TimeRange.createEmptyRange();

            // Add a day of buffer so that all events around the target times are fetched.

            range = range.include(times).grow(MILLISECONDS_IN_DAY);

            // Nominal bed and wake times come from the current profile and are set before the
            // events are requested.
            _binding.sleepEdit.setBedTime(activityDataOverview.getCurrentProfile().getNominalBedTime());
            _binding.sleepEdit.setWakeTime(activityDataOverview.getCurrentProfile().getNominalWakeupTime());

            database.getSleepEvents(
                range.getStartTime(),
                range.getEndTime(), false,
                new ActivityDatabase.SleepEventCallback() {

                    @Override
                    public void onSuccess(List<SleepEvent> sleepEvents) {
                        Timber.i("Found sleepEvents, num=%d", sleepEvents.size());

                        // The events for the targets come first in the returned list, followed by
                        // the neighbours pulled into the cluster.
                        final List<SleepEvent> editEvents = findEditEvents(sleepEvents, times);

                        // The edit window is this span widened by the configured margin. Its end
                        // is capped at the later of the span's own end and the last sync, so the
                        // cap never falls before the events' end. For example, with a 60-minute
                        // margin, events ending 07:00 and a last sync at 06:30, the cap is 07:00.
                        TimeRange eventRange = computeTimeRange(editEvents);

                        // Add Buffer, and make sure that end time is not beyond last sync
                        final TimeRange editRange = eventRange
                            .grow((long) _activitySystemParameters.getMinSleepEventEditWindowMarginMin() * MILLIS_PER_MINUTE)
                            .limitEnd(
                                CanonicalTime.latest(
                                    eventRange.getEndTime(),
                                    activityDataOverview.getLastSync() != null ? activityDataOverview.getLastSync().getSyncTime() : eventRange.getEndTime()
                                )
                            );

                        Timber.i(" editRange=%s", editRange);
                        Timber.i("found events to edit: %d, span=%s", editEvents.size(), editRange.getDurationHours());

                        // Actigraphy is requested by calendar date, so whole days covering the
                        // window are returned and trimmed later.
                        database.getActigraphyData(
                            editRange.getStartTime().getDate(), editRange.getEndTime().getDate(),
                            new ActivityDatabase.DailyActigraphyDataCallback() {

                                @Override
                                public void onSuccess(List<DailyActigraphyData> actigraphyData) {
                                    Timber.i("----- got actigraphy data, num=%d", actigraphyData.size());
                                    // constructEditViewInputs returns null when the window lacks a
                                    // start or end, and that null is passed to the editor as is.
                                    _binding.sleepEdit.setEditInputs(constructEditViewInputs(times, editEvents, actigraphyData, editRange));
                                }

                                @Override
                                public void onFailure(String errorMsg, int errorCode) {

                                }

                            });
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {

                    }

                }); // end -- getSleepEvents
        }
    }

    @Override
    public void onActivityDatabaseConnectionFailed(String message, int code) {

    }

    @Override
    public void onActivityDatabaseChanged(ActivityDatabase activityDatabase, ActivityDataOverview activityDataOverview,
                                          Class<?>[] classes) {
        // Only logs; the editor is not reloaded when the data changes.
        Timber.i("------------- on DB changed");
    }

    /**
     * Find all events that we can edit -- that is the edit event list is essentially contiguous.
     * It is initialized with the events that are supposed to be edited.  Then, each event in the tail
     * event list is added to the edit list if it starts or ends during the time that the edit list
     * spans.  If we find ourselves adding events, we redo the edit span and start the search for
     * additional match events from the beginning of the tail list.  We end when the tail list becomes
     * empty or we go through the tail list without adding any events.
     */
    private List<SleepEvent> findEditEvents(List<SleepEvent> allEvents, List<CanonicalTime> targetTimes) {
        // Matched events are removed from this copy, so the caller's list is left unchanged.
        List<SleepEvent> excludedEvents = new ArrayList<>(allEvents);
        List<SleepEvent> editEvents = new ArrayList<>();

        // We have to weed out the target events and stick them at the front of our edit events list.

        Iterator<SleepEvent> i = excludedEvents.iterator();

        while (i.hasNext()) {
            SleepEvent se = i.next();
            // Target events are matched by their original start time through the list's equality
            // check; a target with no matching event is simply absent.
            if (targetTimes.contains(se.getOriginalStartTime())) {
                editEvents.add(se);
                i.remove();
            }
        }

        boolean foundMore;

        do {
            TimeRange editRange = computeTimeRange(editEvents);
            // The window is rebuilt from the grown cluster on each pass, so events can chain. For
            // example, with a 30-minute window and a cluster ending 06:00, an event starting 06:20
            // joins. The cluster then ends 06:50, so on the next pass an event starting 07:10
            // joins too.
            editRange = editRange.grow((long) _activitySystemParameters.getSleepEventMergeSearchWindowMin() * MILLIS_PER_MINUTE);

            foundMore = false;
            i = excludedEvents.iterator();
            while (i.hasNext()) {
                SleepEvent se = i.next();
                // Only an event's start or end is tested, so an event that begins before and ends
                // after the window is not added.
                if (editRange.isWithin(se.getStartTime())
                    || editRange.isWithin(se.getEndTime())) {
                    editEvents.add(se);
                    i.remove();
                    foundMore = true;
                }
            }
        } while (foundMore && (excludedEvents.size() > 0));

        return editEvents;
    }

    private TimeRange computeTimeRange(List<SleepEvent> sleepEvents) {
        TimeRange range = TimeRange.createEmptyRange();
        // Each event's start and end widen the range; an empty list yields the empty range
        // unchanged.
        for (SleepEvent se : sleepEvents) {
            range = range.include(se.getStartTime(), se.getEndTime());
        }
        return range;
    }

    /**
     * Sorts the day list in place by date and then copies the epochs that fall inside editRange
     * into one contiguous array starting at its start time.
     */
    private SleepEditView.Inputs constructEditViewInputs(List<CanonicalTime> startTimes, List<SleepEvent> sleepEvents,
                                                         List<DailyActigraphyData> actigraphyDatas, TimeRange editRange) {
        // Sort days from earliest to latest, just in case they weren't that way already.

        Collections.sort(actigraphyDatas, new Comparator<DailyActigraphyData>() {
            @Override
            public int compare(DailyActigraphyData lhs, DailyActigraphyData rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }

        });

        if (editRange.getStartTime() == null || editRange.getEndTime() == null) {
            return null;
        }

        // The first day's epoch interval is used for the whole array and for every index
        // calculation.
        final long epochInterval = actigraphyDatas.get(0).getEpochInterval();
        final long totalMsec = editRange.getEndTime().getApparentTimeMilliseconds() - editRange.getStartTime().getApparentTimeMilliseconds();
        // The length rounds the window to the nearest epoch, with an exact half rounding down.
        // With a 60000 ms interval, 150000 ms gives (150000 + 29999) / 60000 = 2, while 155000 ms
        // gives 3.
        final byte[] epochData = new byte[(int) ((totalMsec + (epochInterval / 2L) - 1L) / epochInterval)];
        int epochIndex = 0;
        // indexTime is the apparent time of the next slot to fill; it moves forward by the epochs
        // copied.
        long indexTime = editRange.getStartTime().getApparentTimeMilliseconds();
        final long segStart = editRange.getStartTime().getApparentTimeMilliseconds();
        final long segEnd = editRange.getEndTime().getApparentTimeMilliseconds();

        for (DailyActigraphyData actData : actigraphyDatas) {
            // A day spans from its local midnight for as many epochs as it holds.
            long dayStart = actData.getDate().getLocalMidnight();
            long dayEnd = dayStart + (actData.getEpochInterval() * actData.getEpochs().length);
            // Days that end at or before indexTime are skipped.
            if (indexTime < dayEnd) {
                // The offset rounds to the nearest epoch and is clamped to 0 when indexTime lies
                // before this day's midnight. For example, 22:00 with a 60000 ms interval gives
                // index 1320.
                int setStartIndex = Math.max(0, (int) ((indexTime - dayStart + (epochInterval / 2L) - 1L) / epochInterval));
                int len;

                // If the window runs past this day, the rest of the day is copied; otherwise
                // copying stops at the epoch nearest segEnd.
                if (segEnd >= dayEnd) {
                    len = actData.getEpochs().length - setStartIndex;
                }
                else {
                    len = ((int) ((segEnd - dayStart + (epochInterval / 2L) - 1L) / epochInterval)) - setStartIndex;
                }

                // The length is clamped to the slots left in the output and the epochs left in
                // this day. Slots that no day fills stay zero.
                len = Math.min(len, epochData.length - epochIndex);
                len = Math.min(len, actData.getEpochs().length - setStartIndex);

                System.arraycopy(actData.getEpochs(), setStartIndex, epochData, epochIndex, len);
                epochIndex += len;
                indexTime += len * epochInterval;
            }
            // Stops once the array is full or the copied time reaches the window's end.
            if ((epochIndex >= epochData.length) || (indexTime >= segEnd)) {
                break;
            }
        }

        // Event 0 is primary because findEditEvents put the target events at the front of the
        // list.
        return new SleepEditView.Inputs.Builder()
            .setEpochInterval(epochInterval)
            .setEpochs(epochData)
            .setSleepEvents(sleepEvents)
            .setStartTime(editRange.getStartTime())
            .setPrimaryEvent(0)
            .build();
    }

    /**
     * Bundle key shared by onSaveInstanceState and onCreateView for the editor's own state.
     */
    private static final String STATE_SLEEP_EDIT_STATE = "com.belretec.connected.functions.browse.SleepEditFragment.SLEEP_EDIT_STATE";

}
