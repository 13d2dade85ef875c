/*
 * Builds activity summaries for a user profile. A shared date helper turns a date and a period
 * into that period's first and last days.
 */
package com.belretec.activity.operations;

import android.content.Context;

import com.belretec.activity.data.CanonicalDateHelper;
import com.belretec.activity.data.SummaryPeriod;
import com.belretec.activity.data.objects.ActivityGoals;
import com.belretec.activity.data.objects.ActivitySummary;
import com.belretec.activity.data.objects.MeasuredDailyActivity;
import com.belretec.activity.data.objects.UserActivityProfile;
import com.belretec.activity.time.CanonicalDate;

import java.util.List;

public class ActivitySummaryHelper {
    private final UserActivityProfile _userProfile;
    private final CanonicalDateHelper _dateHelper;


    public ActivitySummaryHelper(UserActivityProfile userProfile, Context context) {
        _userProfile = userProfile;
        // The date helper is obtained once through getInstance with the given context and is
        // reused for every summary built.
        _dateHelper = CanonicalDateHelper.getInstance(context);
    }


    /**
     * Sets only the period and its bounding dates, so no measured values are filled in. For a date
     * inside a period, the starting and ending dates come from the date helper's first-day and
     * last-day lookups for that period.
     */
    public ActivitySummary createEmptySummary(SummaryPeriod period, CanonicalDate date) {
        return new ActivitySummary.Builder()
                .setPeriod(period)
                .setStartingDate(_dateHelper.getFirstDayInPeriod(date, period))
                .setEndingDate(_dateHelper.getLastDayInPeriod(date, period))
                .build();
    }


    public List<ActivitySummary> accumulateToSummary(List<MeasuredDailyActivity> newMeasurements,
                                                          List<MeasuredDailyActivity> currentMeasurements,
                                                          List<ActivityGoals> goals,
                                                          List<ActivitySummary>currentSummaries) {
        return null;
    }
}
