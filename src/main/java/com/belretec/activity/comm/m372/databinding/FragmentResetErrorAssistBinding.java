/*
 * Binds a FrameLayout root holding six included sub-layouts (three reset-assist levels, calibrate,
 * contact and email info) and hands one ResetAssistFragment down to all of them. setFragment,
 * directly or through setVariable, stores the fragment and raises a dirty bit. executeBindings
 * later snapshots and clears the bits, gives the fragment to each child binding and then runs each
 * child's own pending bindings. The dirty word is guarded by synchronized(this), while the
 * fragment field is written outside the lock. Instances come from the static inflate and bind
 * methods, which accept only a root view carrying this layout's tag.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.ResetAssistFragment;

public class FragmentResetErrorAssistBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final FrameLayout mboundView0;
    /**
     * Field suffixes do not follow slot numbers: mboundView2 holds the calibrate binding from slot
     * 4, while mboundView5 and mboundView6 hold levels 2 and 3 from slots 2 and 3.
     */
    private final LayoutResetAssistCalibrateBinding mboundView2;
    private final LayoutResetAssistContactBinding mboundView3;
    private final LayoutResetAssistEmailInfoBinding mboundView4;
    private final LayoutResetAssistLevel1Binding mboundView1;
    private final LayoutResetAssistLevel2Binding mboundView5;
    private final LayoutResetAssistLevel3Binding mboundView6;
    private ResetAssistFragment mFragment;
    /**
     * Bit 1 marks a new fragment and bit 2 a full invalidation; starting at -1 sets every bit,
     * though the constructor's invalidateAll replaces it with 2.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // The order of the name list fixes each child's slot: level 1 to 3 land in slots 1 to 3,
        // calibrate in 4, contact in 5 and email info in 6, with slot 0 being the root.
        sIncludes.setIncludes(0, new String[]{"layout_reset_assist_level_1", "layout_reset_assist_level_2",
                "layout_reset_assist_level_3", "layout_reset_assist_calibrate", "layout_reset_assist_contact", "layout_reset_assist_email_info"}, new int[]{1, 2, 3, 4, 5, 6}, new int[]{R.layout.layout_reset_assist_level_1,
                R.layout.layout_reset_assist_level_2, R.layout.layout_reset_assist_level_3, R.layout.layout_reset_assist_calibrate, R.layout.layout_reset_assist_contact,
                R.layout.layout_reset_assist_email_info});
        sViewsWithIds = null;
    }

    public FragmentResetErrorAssistBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 tells the base class this binding observes no fields, which is why onFieldChange
        // has nothing to handle.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        mboundView2 = (LayoutResetAssistCalibrateBinding) bindings[4];
        setContainedBinding(mboundView2);
        mboundView3 = (LayoutResetAssistContactBinding) bindings[5];
        setContainedBinding(mboundView3);
        mboundView4 = (LayoutResetAssistEmailInfoBinding) bindings[6];
        setContainedBinding(mboundView4);
        mboundView1 = (LayoutResetAssistLevel1Binding) bindings[1];
        setContainedBinding(mboundView1);
        mboundView0 = (FrameLayout) bindings[0];
        // Clearing the root's tag and then calling setRootTag points the root view at this binding
        // instead of the layout tag checked in bind.
        mboundView0.setTag(null);
        mboundView5 = (LayoutResetAssistLevel2Binding) bindings[2];
        setContainedBinding(mboundView5);
        mboundView6 = (LayoutResetAssistLevel3Binding) bindings[3];
        setContainedBinding(mboundView6);
        setRootTag(root);
        // Schedules a first full pass, so every child receives the fragment even if setFragment is
        // never called; in that case they get null.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; bit 2 alone is enough because executeBindings tests mask 3
            // and still pushes the fragment.
            this.mDirtyFlags = 2;
        }
        this.mboundView1.invalidateAll();
        this.mboundView5.invalidateAll();
        this.mboundView6.invalidateAll();
        this.mboundView2.invalidateAll();
        this.mboundView3.invalidateAll();
        this.mboundView4.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Own flags are checked first under the lock; only when they are clear are the children
        // asked, so a pending change in any child also counts.
        if (this.mboundView1.hasPendingBindings() ||
                this.mboundView5.hasPendingBindings() ||
                this.mboundView6.hasPendingBindings() ||
                this.mboundView2.hasPendingBindings() ||
                this.mboundView3.hasPendingBindings() ||
                this.mboundView4.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // 33 is the only variable id this binding accepts; any other id returns false so the
            // caller knows it was not taken.
            case 33:
                // A value that is not a ResetAssistFragment throws ClassCastException here; null
                // passes through.
                setFragment((ResetAssistFragment) variable);
                return true;
            default:
                return false;
        }
    }

    public void setFragment(ResetAssistFragment Fragment) {
        this.mFragment = Fragment;
        // The bit is set before the rebind request so the pass that requestRebind schedules sees
        // it.
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public ResetAssistFragment getFragment() {
        return this.mFragment;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot-and-clear under the lock: a setter running during the pass sets its bit afresh
        // and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ResetAssistFragment fragment = this.mFragment;
        // Mask 3 covers bit 1 (setFragment) and bit 2 (invalidateAll); after construction the
        // flags are 2, so 2 & 3 = 2 and all six children get the fragment.
        if ((dirtyFlags & 3) != 0) {
            this.mboundView1.setFragment(fragment);
            this.mboundView2.setFragment(fragment);
            this.mboundView3.setFragment(fragment);
            this.mboundView4.setFragment(fragment);
            this.mboundView5.setFragment(fragment);
            this.mboundView6.setFragment(fragment);
        }
        // Runs whatever the flags were, so children flush their own pending changes even when this
        // binding had nothing dirty.
        executeBindingsOn(this.mboundView1);
        executeBindingsOn(this.mboundView5);
        executeBindingsOn(this.mboundView6);
        executeBindingsOn(this.mboundView2);
        executeBindingsOn(this.mboundView3);
        executeBindingsOn(this.mboundView4);
    }

    public static FragmentResetErrorAssistBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentResetErrorAssistBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentResetErrorAssistBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_reset_error_assist, root, attachToRoot, bindingComponent);
    }

    public static FragmentResetErrorAssistBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentResetErrorAssistBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then checks the root's tag through bind.
        return bind(inflater.inflate(R.layout.fragment_reset_error_assist, null, false), bindingComponent);
    }

    public static FragmentResetErrorAssistBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentResetErrorAssistBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root whose tag equals this layout's tag string is accepted; a missing or
        // different tag throws RuntimeException naming the tag.
        if ("layout/fragment_reset_error_assist_0".equals(view.getTag())) {
            return new FragmentResetErrorAssistBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
