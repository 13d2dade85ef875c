package com.belretec.activity.widgets;

import com.belretec.activity.settings.preferences.ListItemDefinition;

/**
 * A ListItemDefinitionProvider supports providing the static fields for a scrolling fragment.
 */
public interface ListItemDefinitionProvider
{
    /**
     * Supplies the fixed item definition for a scrolling fragment.
     */
    public ListItemDefinition getItemDefinition();
}
