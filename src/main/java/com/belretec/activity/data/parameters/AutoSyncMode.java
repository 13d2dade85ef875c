/*
 * Lists the three auto-sync modes for DescriptionProvider, each holding a title string resource id
 * and a second int that the two getters return unchanged.
 */
package com.belretec.activity.data.parameters;

import com.belretec.activity.R;
import com.belretec.activity.data.DescriptionProvider;

public enum AutoSyncMode  implements DescriptionProvider {
    OFF(R.string.parameter_auto_sync_mode_off, 0),
    TIMES(R.string.parameter_auto_sync_mode_times, 1),
    PERIOD(R.string.parameter_auto_sync_mode_period, 2);

    /**
     * Read by getTitle and set once per constant.
     */
    private final int _titleSid;
    private final int _descriptionSid;

    private AutoSyncMode(int titleSid, int descriptionSid) {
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
