/*
 * Connects the workout details list layout to Android data binding. It locates the root
 * FrameLayout, the AdoRecyclerView and the empty-data TextView, and exposes the last two as public
 * fields for the fragment. setFormatter stores a Formatter, sets dirty bit 0x1 and schedules a
 * pass, and executeBindings then takes and clears the flags under the binding's lock. Instances
 * come from the static inflate and bind methods, and bind accepts only a root tagged for this
 * layout.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belretec.activity.format.Formatter;
import com.belretec.activity.widgets.AdoRecyclerView;
import com.belretec.connected.R;

/**
 * Binds the workout details list. The list and the empty message are filled by the fragment; the
 * formatter is held for the screen but no view reads it.
 */
public class FragmentWorkoutDetailsListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The list and the empty text are found by their view ids and placed in slots 1 and 2,
        // while slot 0, the root, is found by its binding tag.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.adoRecyclerView, 1);
        sViewsWithIds.put(R.id.emptyWorkoutDataText, 2);
    }

    /**
     * Public for the fragment to use directly; no binding expression writes to these views.
     */
    public final AdoRecyclerView adoRecyclerView;
    public final TextView emptyWorkoutDataText;
    private final FrameLayout mboundView0;
    private Formatter mFormatter;
    /**
     * Dirty bits: 0x1 = formatter, 0x2 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentWorkoutDetailsListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        // Only the root's tag is cleared, since the other two views were found by id.
        this.mboundView0.setTag(null);
        this.adoRecyclerView = (AdoRecyclerView) bindings[1];
        this.emptyWorkoutDataText = (TextView) bindings[2];
        setRootTag(root);
        // Starts with the full-refresh bit set, so hasPendingBindings reports true until the first
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the bits; for example, 0x1 left by setFormatter becomes 0x2.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 31 is accepted; any other id returns false.
        if (31 == variableId) {
            setFormatter((Formatter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFormatter(Formatter Formatter) {
        this.mFormatter = Formatter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 31 are notified before the pass is requested.
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    public Formatter getFormatter() {
        return mFormatter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags is the pass's whole effect on state: hasPendingBindings turns
            // false and no view is touched.
            mDirtyFlags = 0;
        }
        Formatter formatter = mFormatter;
    }

    public static FragmentWorkoutDetailsListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentWorkoutDetailsListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil returns the binding it builds for this layout, and the cast expects that
        // binding to be this class.
        return (FragmentWorkoutDetailsListBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_workout_details_list, root, attachToRoot, bindingComponent);
    }

    public static FragmentWorkoutDetailsListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentWorkoutDetailsListBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and unattached, then goes through bind and its tag check.
        return bind(inflater.inflate(R.layout.fragment_workout_details_list, null, false), bindingComponent);
    }

    public static FragmentWorkoutDetailsListBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentWorkoutDetailsListBinding bind(View view, DataBindingComponent bindingComponent) {
        // A root with any other tag, or with none, throws instead of casting the wrong views.
        if (!"layout/fragment_workout_details_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentWorkoutDetailsListBinding(bindingComponent, view);
    }
}
