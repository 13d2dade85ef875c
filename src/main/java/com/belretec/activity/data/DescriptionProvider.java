/*
 * Title and description string resource ids; enums supply name() through Enum.
 */
package com.belretec.activity.data;

import android.support.annotation.StringRes;

public interface DescriptionProvider {

    @StringRes public abstract int getDescription();

    @StringRes public abstract int getTitle();

    public String name();
}
