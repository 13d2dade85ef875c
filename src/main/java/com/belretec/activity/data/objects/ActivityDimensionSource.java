package com.belretec.activity.data.objects;

import com.belretec.activity.data.ActivityDimension;

public interface ActivityDimensionSource {

    /**
     * Get the value of the requested dimension.
     */
    double getDimension(ActivityDimension type);

    /**
     * True when this source holds a slot for the dimension.
     */
    boolean hasDimension(ActivityDimension type);
}
