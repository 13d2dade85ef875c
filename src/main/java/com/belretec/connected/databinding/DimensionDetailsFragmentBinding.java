/*
 * Holds the views of one inflated dimension details layout and pushes four of its six settable
 * values into them. Each setter stores its value, sets one dirty bit under the object lock and
 * requests a rebind. executeBindings later takes and clears those bits and updates only the views
 * whose bits are set. The static inflate and bind methods are the entry points: they inflate or
 * check the layout and run the constructor, which maps the views and marks everything for a first
 * pass.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.data.ActivityDimension;
import com.belretec.activity.data.objects.ActivityDataRecord;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.graphing.ActivityDimensionScales;
import com.belretec.activity.widgets.AdoRecyclerView;
import com.belretec.connected.R;

/**
 * Binds the dimension details screen: summary texts for the selected record above a horizontal bar
 * list. The list takes the goals, scales and reveal; the center label names the dimension. The texts
 * of the selected record are set by the fragment itself.
 */
public class DimensionDetailsFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that have an id but no binding tag to their slot in the bindings array, slots 3
     * to 9; slots 0 to 2 are the tagged views, which mapBindings locates by tag.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.periodDate, 3);
        sViewsWithIds.put(R.id.leftLabel, 4);
        sViewsWithIds.put(R.id.leftValue, 5);
        sViewsWithIds.put(R.id.centerDimensionValue, 6);
        sViewsWithIds.put(R.id.rightLabel, 7);
        sViewsWithIds.put(R.id.rightValue, 8);
        sViewsWithIds.put(R.id.emptySleepDataText, 9);
    }

    public final AdoRecyclerView adoRecyclerView;
    public final TextView centerDimensionValue;
    public final TextView emptySleepDataText;
    public final TextView leftLabel;
    public final TextView leftValue;
    private final LinearLayout mboundView0;
    private final TextView mboundView2;
    public final TextView periodDate;
    public final TextView rightLabel;
    public final TextView rightValue;
    private ActivityDimension mCenterDimension;
    private Formatter mFormatter;
    private ActivityDataRecord mGoals;
    private ActivityDataRecord mRecord;
    private float mReveal;
    private ActivityDimensionScales mScales;
    /**
     * Dirty bits: 0x1 = centerDimension, 0x2 = formatter, 0x4 = goals, 0x8 = record, 0x10 = reveal, 0x20 = scales, 0x40 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public DimensionDetailsFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Ten slots, one per view; the casts below must follow the same slot numbers.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.adoRecyclerView = (AdoRecyclerView) bindings[1];
        this.adoRecyclerView.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.periodDate = (TextView) bindings[3];
        this.leftLabel = (TextView) bindings[4];
        this.leftValue = (TextView) bindings[5];
        this.centerDimensionValue = (TextView) bindings[6];
        this.rightLabel = (TextView) bindings[7];
        this.rightValue = (TextView) bindings[8];
        this.emptySleepDataText = (TextView) bindings[9];
        // setRootTag attaches this binding to the root view so DataBindingUtil can look it up from
        // that view later.
        setRootTag(root);
        // Schedules the first pass with the full-refresh bit, so every bound view gets its value
        // before any setter runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x40 alone is enough, because every mask in executeBindings
            // includes it.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, even a lone formatter or record bit that updates no
            // view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a generic variable id to its typed setter and returns false for ids this layout does
     * not declare. A wrong object type throws ClassCastException, and for id 65 the value is
     * unboxed, so it must be a non-null Float.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (9 == variableId) {
            setCenterDimension((ActivityDimension) variable);
        } else if (31 == variableId) {
            setFormatter((Formatter) variable);
        } else if (34 == variableId) {
            setGoals((ActivityDataRecord) variable);
        } else if (62 == variableId) {
            setRecord((ActivityDataRecord) variable);
        } else if (65 == variableId) {
            setReveal((Float) variable);
        } else if (66 == variableId) {
            setScales((ActivityDimensionScales) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Setter pattern used by all six variables: store the field, set its bit inside the lock so a
     * concurrent pass cannot lose it, notify the property id, then request a rebind. For example,
     * setGoals on clean flags leaves 0x4.
     */
    public void setCenterDimension(ActivityDimension CenterDimension) {
        this.mCenterDimension = CenterDimension;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    public ActivityDimension getCenterDimension() {
        return mCenterDimension;
    }

    /**
     * Sets only bit 0x2, and executeBindings never reads the formatter, so this changes no view.
     */
    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    public Formatter getFormatter() {
        return mFormatter;
    }

    public void setGoals(ActivityDataRecord Goals) {
        this.mGoals = Goals;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    public ActivityDataRecord getGoals() {
        return mGoals;
    }

    /**
     * Sets bit 0x8 only; the record is returned by getRecord but is not pushed to any view here.
     */
    public void setRecord(ActivityDataRecord Record) {
        this.mRecord = Record;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(62);
        super.requestRebind();
    }

    public ActivityDataRecord getRecord() {
        return mRecord;
    }

    public void setReveal(float Reveal) {
        this.mReveal = Reveal;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    public float getReveal() {
        return mReveal;
    }

    public void setScales(ActivityDimensionScales Scales) {
        this.mScales = Scales;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(66);
        super.requestRebind();
    }

    public ActivityDimensionScales getScales() {
        return mScales;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Copies and zeroes the flags under the lock, so a setter that fires during this pass sets a
     * fresh bit and causes another pass instead of being cleared. Each field is read once into a
     * local so every view in the pass sees the same value.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ActivityDimension centerDimension = mCenterDimension;
        Formatter formatter = mFormatter;
        ActivityDataRecord goals = mGoals;
        ActivityDataRecord record = mRecord;
        float reveal = mReveal;
        ActivityDimensionScales scales = mScales;
        // Each mask pairs one variable bit with the full-refresh bit. With flags 0x24 (goals and
        // scales set), the 0x41 and 0x50 tests give 0, so only setActivityGoals and setScales run.
        if ((dirtyFlags & 0x41L) != 0) {
            // A null dimension leaves the label empty.
            if (centerDimension != null) {
                this.mboundView2.setText(centerDimension.getTitle());
            } else {
                this.mboundView2.setText(null);
            }
        }
        if ((dirtyFlags & 0x44L) != 0) {
            this.adoRecyclerView.setActivityGoals(goals);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            this.adoRecyclerView.setScales(scales);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            this.adoRecyclerView.setReveal(reveal);
        }
    }

    /**
     * With a parent, DataBindingUtil inflates the layout and returns the binding; attachToRoot
     * decides whether the view is added to that parent.
     */
    public static DimensionDetailsFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DimensionDetailsFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (DimensionDetailsFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.dimension_details_fragment, root, attachToRoot, bindingComponent);
    }

    public static DimensionDetailsFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Without a parent, the layout is inflated detached and handed to bind, which checks its tag.
     */
    public static DimensionDetailsFragmentBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.dimension_details_fragment, null, false), bindingComponent);
    }

    public static DimensionDetailsFragmentBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Only the root of this layout carries the expected tag. Any other view fails with a
     * RuntimeException that quotes the tag it found.
     */
    public static DimensionDetailsFragmentBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/dimension_details_fragment_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DimensionDetailsFragmentBinding(bindingComponent, view);
    }
}
