/*
 * Connects the sleep-edit layout to a SleepEditFragment, wiring its two buttons to the fragment's
 * OK and cancel handlers and showing or hiding a frame based on the fragment's portrait state. The
 * static inflate and bind methods build an instance, and the constructor finds the views and
 * schedules a first bind. Setting the fragment marks a dirty bit and requests a rebind.
 * executeBindings then reads the fragment and pushes listeners and visibility onto the views. The
 * two listener classes are created once, kept in fields and pointed at whichever fragment is
 * current.
 */
package com.belretec.connected.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belretec.connected.R;
import com.belretec.connected.functions.browse.SleepEditFragment;

public class FragmentSleepEditBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the array that mapBindings returns; views not listed here are
     * found by their layout tags instead.
     */
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // sleepEdit is found by id and lands in slot 4, which is why its tag is not cleared in the
        // constructor.
        sViewsWithIds.put(R.id.sleepEdit, 4);
    }
    // views
    public final android.widget.Button cancel;
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.FrameLayout mboundView3;
    public final android.widget.Button save;
    public final com.belretec.activity.widgets.SleepEditView sleepEdit;
    // variables
    private SleepEditFragment mFragment;
    /**
     * Listener objects are created on first bind and reused afterwards; each rebind only swaps the
     * fragment they forward to.
     */
    private OnClickListenerImpl mFragmentOnOKClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl1 mFragmentOnCancelClickedAndroidViewViewOnClickListener;
    // dirty flag
    private long mDirtyFlags = -1L;

    public FragmentSleepEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: indices 0 to 3 come from tagged views, and index 4 comes from the sleepEdit
        // id entry.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cancel = (android.widget.Button) bindings[1];
        // Tags that mapBindings used for lookup are cleared so they do not stay on the views.
        this.cancel.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.FrameLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.save = (android.widget.Button) bindings[2];
        this.save.setTag(null);
        this.sleepEdit = (com.belretec.activity.widgets.SleepEditView) bindings[4];
        setRootTag(root);
        // Sets the full-refresh bit so the fragment-dependent views get their first values on the
        // next binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x2 alone makes the mask 0x3 in executeBindings
                // match and refresh everything.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 33 is accepted, and its value is cast to SleepEditFragment, so an object of another
     * type throws ClassCastException; any other id returns false without changing anything.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 33 :
                setFragment((com.belretec.connected.functions.browse.SleepEditFragment) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    /**
     * A null fragment is accepted; the next pass then clears both listeners and hides the frame.
     */
    public void setFragment(SleepEditFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public SleepEditFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and reset under the lock, so a setter called during this pass sets
        // fresh bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean fragmentPortrait = false;
        int fragmentPortraitViewVISIBLEViewGONE = 0;
        android.view.View.OnClickListener fragmentOnOKClickedAndroidViewViewOnClickListener = null;
        com.belretec.connected.functions.browse.SleepEditFragment fragment = mFragment;
        android.view.View.OnClickListener fragmentOnCancelClickedAndroidViewViewOnClickListener = null;

        // Bit 0x1 (fragment set) or 0x2 (invalidateAll) triggers a full read of the fragment.
        if ((dirtyFlags & 0x3L) != 0) {



                // With no fragment, the defaults stay in place: portrait is false, so the frame is
                // GONE, and both listeners are null.
                if (fragment != null) {
                    // read fragment.portrait
                    fragmentPortrait = fragment.isPortrait();
                    // read fragment::onOKClicked
                    fragmentOnOKClickedAndroidViewViewOnClickListener = (((mFragmentOnOKClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnOKClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnOKClickedAndroidViewViewOnClickListener).setValue(fragment));
                    // read fragment::onCancelClicked
                    fragmentOnCancelClickedAndroidViewViewOnClickListener = (((mFragmentOnCancelClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnCancelClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mFragmentOnCancelClickedAndroidViewViewOnClickListener).setValue(fragment));
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(fragmentPortrait) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read fragment.portrait ? View.VISIBLE : View.GONE
                fragmentPortraitViewVISIBLEViewGONE = fragmentPortrait ? View.VISIBLE : View.GONE;
        }
        // Example: a fragment whose isPortrait() returns true makes mboundView3 VISIBLE; false
        // makes it GONE, and in both cases the buttons forward to that fragment.
        if ((dirtyFlags & 0x3L) != 0) {

            this.cancel.setOnClickListener(fragmentOnCancelClickedAndroidViewViewOnClickListener);
            this.mboundView3.setVisibility(fragmentPortraitViewVISIBLEViewGONE);
            this.save.setOnClickListener(fragmentOnOKClickedAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private SleepEditFragment value;
        public OnClickListenerImpl setValue(SleepEditFragment value) {
            this.value = value;
            // Returning null for a null fragment lets the caller pass the result straight to
            // setOnClickListener to detach the handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment's OK handler; value is always non-null
            // while this listener is attached.
            this.value.onOKClicked(arg0);
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private SleepEditFragment value;
        public OnClickListenerImpl1 setValue(SleepEditFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment's cancel handler.
            this.value.onCancelClicked(arg0);
        }
    }

    public static FragmentSleepEditBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSleepEditBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentSleepEditBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.fragment_sleep_edit, root, attachToRoot, bindingComponent);
    }
    public static FragmentSleepEditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSleepEditBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent, and bind then checks the root tag before building the
        // binding.
        return bind(inflater.inflate(R.layout.fragment_sleep_edit, null, false), bindingComponent);
    }
    public static FragmentSleepEditBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentSleepEditBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout tag; any other view, including one from a different
        // layout, is rejected with a RuntimeException.
        if (!"layout/fragment_sleep_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSleepEditBinding(bindingComponent, view);
    }
}
