/*
 * Supplies the ActivityDimension assigned to the second hand, the sub dial and Pb4.
 */
package com.belretec.activity.data.parameters;

import com.belretec.activity.data.ActivityDimension;

public interface GoalModeSource {
    ActivityDimension getSecondHandDim();

    ActivityDimension getSubDialDim();

    ActivityDimension getPb4Dim();
}
