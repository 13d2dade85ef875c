/*
 * Gives workouts a display name and totals workout time over a time window.
 */
package com.belretec.activity.operations;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belretec.activity.data.objects.Workout;
import com.belretec.activity.format.FormatManager;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.time.CanonicalTime;

import java.util.List;

/**
 * helpers for workouts
 */
public class WorkoutHelper {
    private static final String LOG_TAG = WorkoutHelper.class.getSimpleName();

    private final Context _context;
    private Formatter _formatter;

    public WorkoutHelper(Context context){
        _context = context;
    }

    /**
     * A null workout gives null. A null or empty name falls back to the workout's start time in
     * the formatter's short date-time form.
     */
    public CharSequence getWorkoutName(Workout w) {
        return (w == null) ? null :
                (((w.getWorkoutName() != null) && (w.getWorkoutName().length() > 0) ) ? w.getWorkoutName() : getFormatter().dateTimeShort(w.getStartTime()));
    }

    /**
     * Created on first use and then cached for this helper's lifetime.
     */
    public Formatter getFormatter() {
        if (_formatter == null) {
            _formatter = FormatManager.getInstance().getFormatter(_context, false);
        }
        return _formatter;
    }

    /**
     * Adds the total time of each workout whose latest time falls within the inclusive range from
     * startTime to endTime; a workout's own start time is not checked. An empty list gives 0, and
     * the list must not be null.
     */
    public static long sumWorkoutTime(@NonNull CanonicalTime startTime, @NonNull CanonicalTime endTime, List<Workout> refinedWorkoutList) {
        long totalTime = 0l;
        for (Workout w : refinedWorkoutList) {
            if ((w.getLatestTime().compareTo(startTime) >= 0) &&
                    (w.getLatestTime().compareTo(endTime) <= 0)) {
                totalTime += w.getTotalTime();
            }
        }
        return totalTime;
    }
}
