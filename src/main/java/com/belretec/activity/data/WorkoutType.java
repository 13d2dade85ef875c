/*
 * Names the two workout kinds, CHRONO and INTERVAL, each backed by a title string resource;
 * getDescription returns 0 for both because no description is set.
 */
package com.belretec.activity.data;

import android.support.annotation.StringRes;

import com.belretec.activity.R;

public enum WorkoutType implements DescriptionProvider
{
    CHRONO(R.string.title_workout_type_chrono),
    INTERVAL(R.string.title_workout_type_interval);

    private final int _titleSid;
    private final int _descriptionSid;

    WorkoutType(int title) {
        _titleSid = title;
        _descriptionSid = 0;
    }

    @Override
    public @StringRes int getTitle() { return _titleSid;}

    @Override
    public @StringRes int getDescription() { return _descriptionSid;}
}
