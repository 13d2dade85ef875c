/*
 * Pairs each communication task kind with the string resource for its notification title;
 * getDescription gives 0 for every constant.
 */
package com.belretec.activity.comm;

import com.belretec.activity.R;
import com.belretec.activity.data.DescriptionProvider;

public enum CommTaskFunction implements DescriptionProvider {
    SYNC(R.string.notification_title_syncing_watch),
    CALIBRATE(R.string.notification_title_calibrating),
    UPDATE(R.string.notification_title_updating_firmware);

    private final int _titleSid;

    CommTaskFunction(int titelSid) {
        _titleSid = titelSid;
    }

    @Override
    public int getTitle() {
        return _titleSid;
    }

    @Override
    public int getDescription() {
        return 0;
    }
}
