/*
 * Wraps the inflated workout list layout, exposing the list, empty text and tutorial panel as
 * fields and wiring the tutorial button's click to the fragment. Format and fragment each set
 * their own dirty bit. executeBindings takes and clears the bits under the lock and rebinds the
 * click listener only when the fragment or full-refresh bit is set. A single reusable listener
 * object forwards clicks to whichever fragment it currently holds. Without a fragment, the button
 * gets a null listener.
 */
package com.belretec.activity.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretec.activity.R;
import com.belretec.activity.format.Formatter;
import com.belretec.activity.functions.browse.WorkoutListFragment;
import com.belretec.activity.widgets.AdoRecyclerView;

/**
 * Binds the workout list with its empty message and the tutorial overlay, whose button calls the
 * fragment. The list is filled by the fragment; the format is held but no view reads it.
 */
public class FragmentWorkoutListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 2 to 4 come from this id table. Slot 0 (the root) and slot 1 (the button) are
        // found through their binding tags.
        sViewsWithIds.put(R.id.adoRecyclerView, 2);
        sViewsWithIds.put(R.id.emptyWorkoutDataText, 3);
        sViewsWithIds.put(R.id.tutorial, 4);
    }

    public final AdoRecyclerView adoRecyclerView;
    public final TextView emptyWorkoutDataText;
    private final FrameLayout mboundView0;
    private final Button mboundView1;
    public final LinearLayout tutorial;
    private Formatter mFormat;
    private WorkoutListFragment mFragment;
    /**
     * Created on the first binding with a fragment and then reused, so a rebind swaps its target
     * instead of allocating a new listener.
     */
    private OnClickListenerImpl mOnClickListenerImpl;
    /**
     * Dirty bits: 0x1 = format, 0x2 = fragment, 0x4 = full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentWorkoutListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: root, button, list, empty text, tutorial panel.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the binding lookup tags on the two tagged views; the id-found views keep their
        // own tags.
        this.mboundView0.setTag(null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag(null);
        this.adoRecyclerView = (AdoRecyclerView) bindings[2];
        this.emptyWorkoutDataText = (TextView) bindings[3];
        this.tutorial = (LinearLayout) bindings[4];
        setRootTag(root);
        // Queues a full refresh so the button is wired on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-refresh bit. Assigning it replaces any pending format or fragment
            // bits, which the refresh covers.
            mDirtyFlags = 0x4L;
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
        // 30 is the format's variable id and 33 the fragment's. Any other id returns false, and a
        // value of the wrong type throws ClassCastException.
        if (30 == variableId) {
            setFormat((Formatter) variable);
        } else if (33 == variableId) {
            setFragment((WorkoutListFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setFormat(Formatter Format) {
        this.mFormat = Format;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    public Formatter getFormat() {
        return mFormat;
    }

    public void setFragment(WorkoutListFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            // 0x2 falls inside the 0x6 mask in executeBindings, so a new fragment always re-wires
            // the button on the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public WorkoutListFragment getFragment() {
        return mFragment;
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
            // Snapshot and clear under the lock, so a setter running mid-pass marks itself dirty
            // again instead of being dropped.
            mDirtyFlags = 0;
        }
        Formatter format = mFormat;
        WorkoutListFragment fragment = mFragment;
        // 0x6 is the fragment bit (0x2) plus the full-refresh bit (0x4). After setFragment alone,
        // 0x2 & 0x6 = 2 and the listener is rebound. After setFormat alone, 0x1 & 0x6 = 0 and no
        // view changes.
        if ((dirtyFlags & 0x6L) != 0) {
            // setValue returns null for a null fragment, so the button is left with no listener.
            // Otherwise it returns the same listener object, now pointing at the new fragment.
            this.mboundView1.setOnClickListener((mOnClickListenerImpl == null ? (mOnClickListenerImpl = new OnClickListenerImpl()) : mOnClickListenerImpl).setValue(fragment));
        }
    }

    public static FragmentWorkoutListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentWorkoutListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentWorkoutListBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_workout_list, root, attachToRoot, bindingComponent);
    }

    public static FragmentWorkoutListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentWorkoutListBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_workout_list, null, false), bindingComponent);
    }

    public static FragmentWorkoutListBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentWorkoutListBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from fragment_workout_list carries this tag. Any other view throws
        // before the slot casts can run on the wrong views.
        if (!"layout/fragment_workout_list_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentWorkoutListBinding(bindingComponent, view);
    }

    public static class OnClickListenerImpl implements View.OnClickListener {
        /**
         * The fragment that receives clicks; replaced on every rebind.
         */
        private WorkoutListFragment value;

        public OnClickListenerImpl setValue(WorkoutListFragment value) {
            this.value = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // value is non-null whenever the button holds this listener, because a null fragment
            // yields a null listener instead of this object.
            value.onClearTutorialClicked(arg0);
        }
    }
}
