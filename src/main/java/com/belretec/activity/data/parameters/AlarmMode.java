/*
 * Enumerates three alarm modes for DescriptionProvider: each constant stores a title string
 * resource id, returned by getTitle, and a second int, returned as given by getDescription.
 */
package com.belretec.activity.data.parameters;

import com.belretec.activity.R;
import com.belretec.activity.data.DescriptionProvider;

public enum AlarmMode implements DescriptionProvider {
    DISARMED(R.string.parameter_alarm_mode_disarmed, 0),
    ARMED_REPEATING(R.string.parameter_alarm_mode_repeating, 1),
    ARMED_ONE_SHOT(R.string.parameter_alarm_mode_one_shot, 2);

    private final int _titleSid;
    /**
     * Set once per constant from the second constructor argument.
     */
    private final int _descriptionSid;

    private AlarmMode(int titleSid, int descriptionSid) {
        _titleSid = titleSid;
        _descriptionSid = descriptionSid;
    }

    @Override
    public int getTitle() {
        return _titleSid;
    }

    @Override
    public int getDescription() {
        return _descriptionSid;
    }
}
