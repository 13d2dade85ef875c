/*
 * Binds the timezone-selection onboarding layout. It finds the layout's views once, at
 * construction, and holds a fragment set through setFragment or variable id 33. On rebinding it
 * copies that fragment's progress into the progress bar and hands the fragment to the included
 * next-button binding. Dirty flags, guarded by synchronizing on the binding, record what changed
 * until executeBindings clears them and then runs the included binding. Instances come from the
 * static inflate and bind methods, which require the root view to carry the layout's tag.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329SelectTimezoneFragment;
import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.activity.widgets.DisplayTimeZoneRecyclerView;

public class M329OnboardingSelectTimezoneBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 1 marks a changed fragment and bit 2 a full invalidation; the initial -1 is replaced by
     * 2 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;
    private OnBoardingM329SelectTimezoneFragment mFragment;
    public final FrameLayout lowerPanel;
    private final LinearLayout rootLayout;
    private final OnBoardNextButtonBinding nextButton;
    public final ProgressBar progressBar1;
    public final DisplayTimeZoneRecyclerView standardZonesList;
    public final TextView subTitle;
    public final TextView title;
    public final RelativeLayout upperPanel;
    
    static {
        // Slot table for mapBindings: slot 2 is the included next-button layout and slots 3 to 7
        // are views found by id, while slots 0 and 1 are the root and progress bar.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, new String[] {"on_board_next_button"}, new int[] {2}, new int[] {R.layout.on_board_next_button});
        (sViewsWithIds = new SparseIntArray()).put(R.id.upperPanel, 3);
        M329OnboardingSelectTimezoneBinding.sViewsWithIds.put(R.id.title, 4);
        M329OnboardingSelectTimezoneBinding.sViewsWithIds.put(R.id.subTitle, 5);
        M329OnboardingSelectTimezoneBinding.sViewsWithIds.put(R.id.lowerPanel, 6);
        M329OnboardingSelectTimezoneBinding.sViewsWithIds.put(R.id.standardZonesList, 7);
    }
    
    public M329OnboardingSelectTimezoneBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        // Walks the view tree once, filling an eight-slot array whose indexes match the static
        // tables, so each cast below depends on those indexes.
        final Object[] mapBindings = mapBindings(bindingComponent, view, 8, M329OnboardingSelectTimezoneBinding.sIncludes, M329OnboardingSelectTimezoneBinding.sViewsWithIds);
        this.lowerPanel = (FrameLayout)mapBindings[6];
        this.rootLayout = (LinearLayout)mapBindings[0];
        this.rootLayout.setTag((Object)null);
        this.nextButton = (OnBoardNextButtonBinding)mapBindings[2];
        this.setContainedBinding(this.nextButton);
        this.progressBar1 = (ProgressBar)mapBindings[1];
        this.progressBar1.setTag((Object)null);
        this.standardZonesList = (DisplayTimeZoneRecyclerView)mapBindings[7];
        this.subTitle = (TextView)mapBindings[5];
        this.title = (TextView)mapBindings[4];
        this.upperPanel = (RelativeLayout)mapBindings[3];
        this.setRootTag(view);
        // Forces a first binding pass even if no fragment is ever set, so the progress bar starts
        // at 0.
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 2L;
        }
        // The included binding is invalidated as well, since its fragment is supplied from this
        // binding.
        this.nextButton.invalidateAll();
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        boolean b = true;
        synchronized (this) {
            // Pending if this binding has any dirty bit; otherwise the answer falls to the
            // included binding.
            if (this.mDirtyFlags != 0L) {
                return b;
            }
        }
        if (!this.nextButton.hasPendingBindings()) {
            b = false;
        }
        return b;
    }
    
    @Override
    public boolean setVariable(final int n, final Object o) {
        switch (n) {
            default: {
                return false;
            }
            // Only variable id 33, the fragment, is handled; any other id returns false to tell
            // the caller it was not consumed.
            case 33: {
                this.setFragment((OnBoardingM329SelectTimezoneFragment)o);
                return true;
            }
        }
    }
    
    public void setFragment(final OnBoardingM329SelectTimezoneFragment mFragment) {
        this.mFragment = mFragment;
        synchronized (this) {
            // Setting the fragment, even to the same or a null value, always marks bit 1 and
            // schedules a rebind.
            this.mDirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(33);
        super.requestRebind();
    }
    
    public OnBoardingM329SelectTimezoneFragment getFragment() {
        return this.mFragment;
    }
    
    @Override
    protected boolean onFieldChange(final int n, final Object o, final int n2) {
        // No observable fields are tracked, since the superclass was given a count of zero, so
        // this never requests a rebind.
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long mDirtyFlags;
        OnBoardingM329SelectTimezoneFragment fragment;
        int progress;
        synchronized (this) {
            mDirtyFlags = this.mDirtyFlags;
            // Flags are copied and cleared under the lock, so a set call arriving during binding
            // marks a fresh rebind instead of being lost.
            this.mDirtyFlags = 0L;
        }
        fragment = this.mFragment;
        progress = 0;
        // Example: after construction the flags are 2, and setFragment makes them 3; 3 & 3 is
        // nonzero, so progress is read from the fragment. With a null fragment, progress stays 0
        // and the next button receives null.
        if ((mDirtyFlags & 0x3L) != 0x0L && fragment != null) {
            progress = fragment.getProgress();
        }
        if ((mDirtyFlags & 0x3L) != 0x0L) {
            this.nextButton.setFragment(fragment);
            this.progressBar1.setProgress(progress);
        }
        // Runs the included binding's pending work every pass, even when this binding had no dirty
        // bits.
        executeBindingsOn(this.nextButton);
    }
    
    public static M329OnboardingSelectTimezoneBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b) {
        return inflate(layoutInflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }
    
    public static M329OnboardingSelectTimezoneBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean b, final DataBindingComponent dataBindingComponent) {
        return (M329OnboardingSelectTimezoneBinding) DataBindingUtil.<ViewDataBinding>inflate(layoutInflater, R.layout.m329_onboarding_select_timezone, viewGroup, b, dataBindingComponent);
    }
    
    public static M329OnboardingSelectTimezoneBinding inflate(final LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }
    
    public static M329OnboardingSelectTimezoneBinding inflate(final LayoutInflater layoutInflater, final DataBindingComponent dataBindingComponent) {
        // Inflates with no parent and without attaching, then relies on bind to check the root
        // tag.
        return bind(layoutInflater.inflate(R.layout.m329_onboarding_select_timezone, (ViewGroup)null, false), dataBindingComponent);
    }
    
    public static M329OnboardingSelectTimezoneBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    
    public static M329OnboardingSelectTimezoneBinding bind(final View view, final DataBindingComponent dataBindingComponent) {
        // A view from another layout fails this tag check and throws instead of yielding a binding
        // with mismatched casts.
        if ("layout/m329_onboarding_select_timezone_0".equals(view.getTag())) {
            return new M329OnboardingSelectTimezoneBinding(dataBindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
