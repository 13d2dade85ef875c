/*
 * Connects an onboarding calibration screen, which contains an included next-button layout, to one
 * calibration fragment. setFragment stores the fragment, sets a dirty bit and requests a rebind.
 * executeBindings then pushes the fragment's progress into the bar, hands the same fragment to the
 * nested button binding, and runs that nested binding's own pass. Invalidation and pending-state
 * checks reach the nested binding too, so the two always refresh together.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328Calibration;
import com.belretec.activity.databinding.OnBoardNextButtonBinding;

public class FragmentOnBoardM328CalibrateBinding extends ViewDataBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots in all. Slot 0, the root, includes the next-button layout, whose binding is
        // stored in slot 2.
        sIncludes = new IncludedLayouts(7);
        sIncludes.setIncludes(0,
            new String[] {"on_board_next_button"},
            new int[] {2},
            new int[] {com.belretec.activity.comm.m372.R.layout.on_board_next_button});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.upperInstructions, 3);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.title, 4);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.subTitle, 5);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.contents, 6);
    }
    // views
    public final LinearLayout contents;
    private final LinearLayout mboundView0;
    /**
     * A nested binding for the included button layout, not a plain view. It is registered as
     * contained so that it follows this binding's lifecycle.
     */
    private final OnBoardNextButtonBinding mboundView01;
    public final ProgressBar progressBar;
    public final TextView subTitle;
    public final TextView title;
    public final RelativeLayout upperInstructions;
    // variables
    private OnBoardingM328Calibration mFragment;
    // dirty flags, all set until the first bind
    private long mDirtyFlags = -1L;

    public FragmentOnBoardM328CalibrateBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 3 to 6 are the id-mapped views from sViewsWithIds, slots 0 and 1 are bound views,
        // and slot 2 is the nested button binding.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.contents = (LinearLayout) bindings[6];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (OnBoardNextButtonBinding) bindings[2];
        setContainedBinding(this.mboundView01);
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.subTitle = (TextView) bindings[5];
        this.title = (TextView) bindings[4];
        this.upperInstructions = (RelativeLayout) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 sets the only mask used in executeBindings (0x3), so the first pass
                // binds progress and the nested fragment.
                mDirtyFlags = 0x2L;
        }
        // The nested binding is invalidated as well, so it redraws in full along with this one.
        mboundView01.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested button binding counts as pending here, even when this
        // binding's own flags are zero.
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Id 33 is the only one accepted. Any other id returns false and leaves state as it was.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case 33 :
                setFragment((com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328Calibration) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setFragment(OnBoardingM328Calibration fragment) {
        this.mFragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public OnBoardingM328Calibration getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and cleared under the lock that setFragment uses, so a set during
        // this pass is kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int progressFragmentProgress = 0;
        com.belretec.activity.comm.m372.onboarding.m328.OnBoardingM328Calibration fragment = mFragment;

        // Mask 0x3 is fragment or invalidate. The progress is read only then, so later progress
        // changes inside the fragment show only after another setFragment or invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null fragment leaves progress at 0, and null is still passed on to the nested
                // binding below.
                if (fragment != null) {
                    // read fragment.progress
                    progressFragmentProgress = fragment.getProgress();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The nested binding receives the same fragment whenever this binding's fragment or
            // invalidate bit is set.
            this.mboundView01.setFragment(fragment);
            this.progressBar.setProgress(progressFragmentProgress);
        }
        // Runs the nested binding's pending work on every pass, after it has been given the
        // fragment, including the setFragment call just made above.
        executeBindingsOn(mboundView01);
    }
    public static FragmentOnBoardM328CalibrateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM328CalibrateBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentOnBoardM328CalibrateBinding)DataBindingUtil.<FragmentOnBoardM328CalibrateBinding>inflate(inflater, com.belretec.activity.comm.m372.R.layout.fragment_on_board_m328_calibrate, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardM328CalibrateBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM328CalibrateBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the root tag check applies.
        return bind(inflater.inflate(com.belretec.activity.comm.m372.R.layout.fragment_on_board_m328_calibrate, null, false), bindingComponent);
    }
    public static FragmentOnBoardM328CalibrateBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM328CalibrateBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted. Any other tag throws a RuntimeException.
        if (!"layout/fragment_on_board_m328_calibrate_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardM328CalibrateBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): null
    flag mapping end*/
}
