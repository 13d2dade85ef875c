/*
 * Lists duration units with short string resource labels for display. Each constant passes the
 * same resource as title and description, so getTitle and getDescription return the same id, and
 * name() comes from Enum.
 */
package com.belretec.activity.data;

import android.support.annotation.StringRes;

import com.belretec.activity.R;

public enum  DurationUnits implements DescriptionProvider {
    SECONDS(R.string.label_seconds_short, R.string.label_seconds_short),
    MINUTES(R.string.label_minutes_short, R.string.label_minutes_short),
    HOURS(R.string.label_hours_short, R.string.label_hours_short),
    DAYS(R.string.label_days_short, R.string.label_days_short)
    ;

    private final int _titleSid;
    private final int _descriptionSid;

    DurationUnits(@StringRes int titleSid, @StringRes int descriptionSid) {
        _titleSid = titleSid;
        _descriptionSid = descriptionSid;
    }

    public int getTitle() {
        return _titleSid;
    }

    public int getDescription() {
        return _descriptionSid;
    }
}
