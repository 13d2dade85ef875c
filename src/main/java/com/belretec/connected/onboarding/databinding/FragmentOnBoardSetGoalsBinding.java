/*
 * Connects the set-goals onboarding layout to an OnBoardingSetGoalsFragment. The constructor maps
 * the inflated view tree into fields. executeBindings then sends the fragment's progress to the
 * progress bar, attaches one shared click listener to the low, medium and high activity-level
 * rows, and passes the fragment to the included next-button binding. Pending work is tracked in a
 * dirty bit mask: setFragment sets 0x1 and invalidateAll sets 0x2. executeBindings takes and
 * clears that mask under a lock before it touches any view. Instances are made through inflate or
 * bind, and bind checks the root tag before constructing.
 */
package com.belretec.connected.onboarding.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.databinding.OnBoardNextButtonBinding;
import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingSetGoalsFragment;

public class FragmentOnBoardSetGoalsBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 0 to 12 make 13 in all, and this count must match the one passed to mapBindings in
        // the constructor. The root (slot 0) contains the on_board_next_button include, which
        // lands in slot 5.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {5},
            new int[] {R.layout.on_board_next_button});
        // Views that are only looked up by id fill slots 6 to 12. Slots 1 to 4 are the views that
        // receive values in executeBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 6);
        sViewsWithIds.put(R.id.title, 7);
        sViewsWithIds.put(R.id.subTitle, 8);
        sViewsWithIds.put(R.id.activityLevelIconLow, 9);
        sViewsWithIds.put(R.id.activtyLevelIconMedium, 10);
        sViewsWithIds.put(R.id.activtyLevelIconHigh, 11);
        // This id comes from the com.belretec.connected R class, not from the onboarding module's
        // R.
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 12);
    }
    // views
    public final LinearLayout activityLevelHigh;
    public final ImageView activityLevelIconLow;
    public final LinearLayout activityLevelLow;
    public final LinearLayout activityLevelMedium;
    public final ImageView activtyLevelIconHigh;
    public final ImageView activtyLevelIconMedium;
    public final FrameLayout contents;
    private final LinearLayout rootLayout;
    private final OnBoardNextButtonBinding nextButton;
    public final ProgressBar progressBar;
    public final TextView subTitle;
    public final TextView title;
    public final RelativeLayout upperInstructions;
    // variables
    private OnClickListenerImpl mActivityLevelClickListener;
    private OnBoardingSetGoalsFragment mFragment;
    /**
     * Every bit starts set, but the constructor's invalidateAll replaces the value with 0x2, so
     * the first executeBindings still applies every binding.
     */
    private long mDirtyFlags = -1L;

    public FragmentOnBoardSetGoalsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills the 13-slot array from the root, with indices that follow sIncludes and
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.activityLevelHigh = (LinearLayout) bindings[3];
        // The tag is cleared only on the views that have expression slots (0 to 4).
        this.activityLevelHigh.setTag(null);
        this.activityLevelIconLow = (ImageView) bindings[9];
        this.activityLevelLow = (LinearLayout) bindings[1];
        this.activityLevelLow.setTag(null);
        this.activityLevelMedium = (LinearLayout) bindings[2];
        this.activityLevelMedium.setTag(null);
        this.activtyLevelIconHigh = (ImageView) bindings[11];
        this.activtyLevelIconMedium = (ImageView) bindings[10];
        this.contents = (FrameLayout) bindings[12];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nextButton = (OnBoardNextButtonBinding) bindings[5];
        // Registers the include as a child binding so that invalidation and pending-state checks
        // reach it.
        setContainedBinding(this.nextButton);
        this.progressBar = (ProgressBar) bindings[4];
        this.progressBar.setTag(null);
        this.subTitle = (TextView) bindings[8];
        this.title = (TextView) bindings[7];
        this.upperInstructions = (RelativeLayout) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending 0x1. That loses nothing, because
                // executeBindings tests the mask 0x3 and so treats 0x2 exactly like a fragment
                // change.
                mDirtyFlags = 0x2L;
        }
        nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if this binding's own mask is non-zero or if the included next button still
            // has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (nextButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            // Variable id 33 is the only one accepted. Any other id returns false so the caller
            // knows it was not consumed.
            case 33 :
                setFragment((OnBoardingSetGoalsFragment) variable);
                return true;
        }
        return false;
    }

    /**
     * Null is accepted: the next pass then clears the row listeners and sets the progress to 0.
     * The dirty bit is set before requestRebind so the scheduled pass sees it.
     */
    public void setFragment(OnBoardingSetGoalsFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public OnBoardingSetGoalsFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a setter that runs during binding sets fresh
        // bits for the next pass, so its change is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int fragmentProgress = 0;
        android.view.View.OnClickListener fragmentOnActivityLevelClickedAndroidViewViewOnClickListener = null;
        com.belretec.connected.onboarding.fragments.OnBoardingSetGoalsFragment fragment = mFragment;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null fragment, the progress stays 0 and the listener stays null, which
                // removes the click handlers from all three rows.
                if (fragment != null) {
                    // read fragment.progress
                    fragmentProgress = fragment.getProgress();


                    // The listener is created once and reused; setValue only swaps in the current
                    // fragment.
                    if (mActivityLevelClickListener == null) {
                        mActivityLevelClickListener = new OnClickListenerImpl();
                    }
                    fragmentOnActivityLevelClickedAndroidViewViewOnClickListener = mActivityLevelClickListener.setValue(fragment);
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.activityLevelHigh.setOnClickListener(fragmentOnActivityLevelClickedAndroidViewViewOnClickListener);
            this.activityLevelLow.setOnClickListener(fragmentOnActivityLevelClickedAndroidViewViewOnClickListener);
            this.activityLevelMedium.setOnClickListener(fragmentOnActivityLevelClickedAndroidViewViewOnClickListener);
            this.nextButton.setFragment(fragment);
            this.progressBar.setProgress(fragmentProgress);
        }
        // Runs the include's own pending bindings after it was handed the fragment above.
        executeBindingsOn(nextButton);
    }

    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private OnBoardingSetGoalsFragment value;
        public OnClickListenerImpl setValue(OnBoardingSetGoalsFragment value) {
            this.value = value;
            // Returns null for a null fragment, so the views end up with no listener instead of
            // one that would call into null.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view on, so the fragment can tell which of the three rows was
            // tapped.
            this.value.onActivityLevelClicked(arg0);
        }
    }
    public static FragmentOnBoardSetGoalsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSetGoalsBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentOnBoardSetGoalsBinding>inflate(inflater, R.layout.fragment_on_board_set_goals, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardSetGoalsBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent and without attaching, then goes through bind so the tag check still
     * applies.
     */
    public static FragmentOnBoardSetGoalsBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_on_board_set_goals, null, false), bindingComponent);
    }
    public static FragmentOnBoardSetGoalsBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSetGoalsBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this exact layout tag; a view inflated from any other layout throws
        // a RuntimeException here.
        if (!"layout/fragment_on_board_set_goals_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardSetGoalsBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): null
    flag mapping end*/
}
