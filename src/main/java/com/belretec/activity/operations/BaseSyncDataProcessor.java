package com.belretec.activity.operations;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;

import com.belretec.activity.comm.SyncFileSet;
import com.belretec.activity.config.ActivitySystemParameters;
import com.belretec.activity.data.objects.ActivityDataObject;
import com.belretec.activity.data.objects.SynchronizationMetadata;
import com.belretec.activity.time.CanonicalTime;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base synchronization data processor implementation
 */

public abstract class BaseSyncDataProcessor implements SyncDataProcessor {
    /**
     * Tag used for this class's log output.
     */
    private final static String LOG_TAG = BaseSyncDataProcessor.class.getSimpleName();
    /**
     * Clock gap below which watch and phone are taken to share a zone, and the step that derived
     * watch offsets are rounded to.
     */
    private final static long QUARTER_HOUR_MS = (15 * DateUtils.MINUTE_IN_MILLIS);

    // onCompletion callback
    private ProcessingCallback _callback;
    private volatile boolean _isCancelled;
    private ProcessingTask _processingTask;
    private final Context _context;
    private final TimeZone _displayTimeZone;
    private final Locale _locale;
    private final ActivitySystemParameters _parameters;

    /**
     * Display zone and locale are read once here, so later changes to the device settings do not
     * reach this processor.
     */
    protected BaseSyncDataProcessor(Context context) {
        _context = context;
        _displayTimeZone = TimeZone.getDefault();
        _locale = Locale.getDefault();
        _parameters = ActivitySystemParameters.getInstance(getContext());
    }

    @Override
    public void startProcessing(SyncFileSet fileSet, ProcessingCallback callback) {
        if (_processingTask != null) {
            throw new IllegalStateException("Processor has already run");
        }
        _callback = callback;
        _processingTask = new ProcessingTask();
        // Clears any cancel made before start, before the worker can poll it.
        _isCancelled = false;
        _processingTask.execute(fileSet);
    }

    /**
     * cancel(false) does not interrupt the worker thread. A running process() stops early only if
     * it polls isCancelled().
     */
    @Override
    public void cancel() {
        _isCancelled = true;
        if (_processingTask != null) {
            _processingTask.cancel(false);
        }
    }

    /**
     * Runs on the AsyncTask background thread. The returned list is handed to the callback on the
     * main thread unless cancelled.
     */
    protected abstract List<ActivityDataObject> process(SyncFileSet fileSet);

    protected boolean isCancelled() {
        return _isCancelled;
    }

    /**
     * Get application context
     *
     * @return Application Context
     */
    protected Context getContext() {
        return _context;
    }

    /**
     * Get timezone that should be used for displaying date/time objects to the user
     *
     * @return TimeZone
     */
    protected TimeZone getDisplayTimeZone() {
        return _displayTimeZone;
    }

    /**
     * Get Locale to use for Date/Time formatting
     *
     * @return Locale
     */
    protected Locale getLocale() {
        return _locale;
    }

    /**
     * Get ActivitySystemParameters
     *
     * @return System parameters
     */
    protected ActivitySystemParameters getSystemParameters() {
        return _parameters;
    }

    /**
     * Determine Watch's timezone using the watch and mobile sync times of the metadata
     *
     * @param metadata Activity time file metadata object
     * @return TimeZone
     */
    protected TimeZone determineWatchTimeZone(SynchronizationMetadata metadata) {
        CanonicalTime watchTime = metadata.getWatchSyncTime();
        CanonicalTime mobileTime = metadata.getSyncTime();
        TimeZone tz;
        // With no watch time, or clocks within 15 minutes of each other, the watch is taken to be
        // in the phone's zone. mobileTime must be non-null.
        if (watchTime == null || Math.abs(watchTime.getTime() - mobileTime.getTime()) < QUARTER_HOUR_MS) {
            tz = mobileTime.getTimeZone();
        } else {
            // Compute watch timezone using the time difference between watch and mobile real times
            boolean isBehind;
            // The gap between the two clock readings plus the phone's zone offset gives the
            // watch's offset from GMT. Example: phone offset +1:00 and watch reading 4:30 ahead of
            // the phone gives 19,800,000 ms.
            long offset = (watchTime.getTime() - mobileTime.getTime()) + mobileTime.getZoneOffset();
            if (offset < 0) {
                isBehind = true;
            } else {
                isBehind = false;
            }
            offset = Math.abs(offset);
            // Rounds to the nearest quarter hour by adding half a step first. 19,800,000 + 450,000
            // = 20,250,000, and 20,250,000 / 900,000 = 22.
            long quarterHours = (offset + (QUARTER_HOUR_MS / 2)) / QUARTER_HOUR_MS;
            quarterHours = Math.abs(quarterHours);
            String timezone = isBehind ? "GMT-%d:%02d" : "GMT+%d:%02d";
            // 22 quarter hours becomes 22 / 4 = 5 hours and (22 % 4) * 15 = 30 minutes, so
            // "GMT+5:30". Locale.US keeps the digits ASCII so TimeZone can parse the ID.
            timezone = String.format(Locale.US, timezone, quarterHours / 4, (quarterHours % 4) * 15);
            Log.i(LOG_TAG, "Watch=" + watchTime.getAbsoluteTimeString() + " Mobile=" + mobileTime.getAbsoluteTimeString()
                    + "  Watch zone=" + timezone);
            tz = TimeZone.getTimeZone(timezone);
        }
        return tz;
    }

    // ---- ProcessingTask Inner Class ----------------------------------------------------

    private class ProcessingTask extends AsyncTask<SyncFileSet, String, List<ActivityDataObject>> {

        @Override
        protected List<ActivityDataObject> doInBackground(SyncFileSet... params) {
            return process(params[0]);
        }

        @Override
        protected void onPostExecute(List<ActivityDataObject> activityDataObjectSet) {
            // Drops the result if cancel() was called after the work finished but before this
            // main-thread delivery.
            if ((!_isCancelled) && (_callback != null)) {
                _callback.onProcessingCompleted(activityDataObjectSet);
            }
        }
    }
}
