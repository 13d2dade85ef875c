/*
 * Decides whether a dimension can be shown, and holds which dimension is assigned to each of three
 * slots: second hand, pb4 and sub dial. DimensionPerformanceView compares its own dimension with
 * these slots to answer its visibility checks.
 */
package com.belretec.activity.widgets;

import android.support.annotation.NonNull;

import com.belretec.activity.config.FeatureManager;
import com.belretec.activity.config.ModelCapabilities;
import com.belretec.activity.data.ActivityDimension;

/**
 *
 * Utility class to manage feature availability and the secondary dimensions assigned to pages, based on
 * {@link ModelCapabilities} and {@link FeatureManager}.
 *
 */
public class FeatureBinder
{
    private final ModelCapabilities _modelCapabilities;
    private final FeatureManager _featureManager;
    /**
     * Unset slots stay null, and a null slot matches no view, because the view tests its own
     * dimension for null first.
     */
    private ActivityDimension _secondHandDim;
    private ActivityDimension _pb4Dim;
    private ActivityDimension _subDialDim;

    public FeatureBinder(@NonNull ModelCapabilities modelCapabilities, @NonNull FeatureManager featureManager){
        _modelCapabilities = modelCapabilities;
        _featureManager = featureManager;
    }

    public boolean isDimensionAvailable(ActivityDimension dimension){
        boolean hwManaged = _modelCapabilities.getMeasuredDimensions().contains(dimension); // means hardware supports feature
        // The hardware check alone is not enough; the feature manager must also allow the
        // dimension.
        return _featureManager.isDimensionAvailable(dimension) && hwManaged;
    }

    public ActivityDimension getSecondHandDim() {
        return _secondHandDim;
    }

    public void setSecondHandDim(ActivityDimension secondHandDim) {
        _secondHandDim = secondHandDim;
    }

    public ActivityDimension getPb4Dim() {
        return _pb4Dim;
    }

    public void setPb4Dim(ActivityDimension pb4Dim) {
        _pb4Dim = pb4Dim;
    }

    public ActivityDimension getSubDialDim() {
        return _subDialDim;
    }

    public void setSubDialDim(ActivityDimension subDialDim) {
        _subDialDim = subDialDim;
    }
}
