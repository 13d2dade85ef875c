/*
 * Lists the two background sync choices. For each one, the constructor builds a single
 * ListItemDefinition from the constant's name and its two resource ids, and also stores an int
 * file value. The list-item getter and both DescriptionProvider getters read from that stored
 * definition.
 */
package com.belretec.activity.data.parameters;

import com.belretec.activity.R;
import com.belretec.activity.data.DescriptionProvider;
import com.belretec.activity.settings.preferences.ListItemDefinition;
import com.belretec.activity.widgets.ListItemDefinitionProvider;

public enum BackgroundSyncMode implements DescriptionProvider, ListItemDefinitionProvider {
    /**
     * The third argument is the file value: 1 here and 0 for APP_OPEN_ONLY.
     */
    ANY_TIME(R.string.parameter_auto_sync_any_time, 0, 1),
    APP_OPEN_ONLY(R.string.parameter_auto_sync_app_open_only, 0, 0);

    private final ListItemDefinition _definition;
    private final int _fileValue;

    private BackgroundSyncMode(int titleSid, int descriptionSid, int fileValue) {
        // The constant's name() becomes the definition's identifier, so renaming a constant
        // changes the identifier the definition carries.
        _definition = new ListItemDefinition(this.name(), titleSid, descriptionSid);
        _fileValue = fileValue;
    }

    @Override
    public ListItemDefinition getItemDefinition() {
        return _definition;
    }

    private int getFileValue() {
        return _fileValue;
    }

    @Override
    public int getTitle() {
        return _definition.getTitleRes();
    }

    @Override
    public int getDescription() {
        return _definition.getTitleRes();
    }
}
