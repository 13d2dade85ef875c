/*
 * Binds the set-profile onboarding layout to a fragment object. It finds the layout's views once
 * by slot number, then keeps the progress bar and an included next-button binding in step with
 * that fragment. Setting the fragment raises a dirty bit and asks for a rebind. The later
 * executeBindings pass reads the bits, pulls the progress value from the fragment and hands the
 * fragment to the nested button binding. Instances come from the static inflate or bind methods,
 * which refuse a view whose tag does not name this layout.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

public class FragmentOnBoardSetProfileBinding extends ViewDataBinding  {

    /**
     * Seven binding slots; slot 0, the root, includes the next-button layout, whose binding is
     * stored in slot 2.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 3 to 6, so mapBindings can place those views without binding tags.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {2},
            new int[] {com.belretec.connected.onboarding.R.layout.on_board_next_button});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.belretec.connected.onboarding.R.id.upperInstructions, 3);
        sViewsWithIds.put(com.belretec.connected.onboarding.R.id.title, 4);
        sViewsWithIds.put(com.belretec.connected.onboarding.R.id.subTitle, 5);
        sViewsWithIds.put(com.belretec.connected.R.id.profileFragment, 6);
    }
    public final android.widget.FrameLayout profileFragment;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView subTitle;
    public final android.widget.TextView title;
    public final android.widget.RelativeLayout upperInstructions;
    private final android.widget.LinearLayout rootLayout;
    private final com.belretec.activity.databinding.OnBoardNextButtonBinding nextButton;
    private com.belretec.activity.functions.onboarding.OnBoardingBaseFragment mFragment;

    public FragmentOnBoardSetProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills a seven-entry array indexed by slot; each cast below relies on the
        // slot numbers set in the static block, and a mismatch would put the wrong view in a field
        // or fail the cast.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // The root and the progress bar are matched by their tags; each tag is cleared once the
        // view is held in a field.
        this.rootLayout.setTag(null);
        this.nextButton = (com.belretec.activity.databinding.OnBoardNextButtonBinding) bindings[2];
        // Registers the next-button binding as a child of this one; its pending bindings are run
        // from executeBindings below.
        setContainedBinding(this.nextButton);
        this.profileFragment = (android.widget.FrameLayout) bindings[6];
        this.progressBar = (android.widget.ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.subTitle = (android.widget.TextView) bindings[5];
        this.title = (android.widget.TextView) bindings[4];
        this.upperInstructions = (android.widget.RelativeLayout) bindings[3];
        setRootTag(root);
        // Marks everything stale, so the first pass pushes the current, still null, fragment and a
        // progress of 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means everything is stale; it lies inside the 0x3 mask tested in
                // executeBindings, so the next pass rewrites the progress bar and the button even
                // if no fragment was ever set.
                mDirtyFlags = 0x2L;
        }
        // The included button binding keeps its own flags, so it must be invalidated separately.
        nextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested button binding counts as pending for this binding too.
        if (nextButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
        
            // 33 is the id that setFragment reports. Any other id returns false, so the caller
            // knows the variable is not part of this layout, and a value of the wrong type fails
            // the cast with ClassCastException.
            case 33 :
                setFragment((com.belretec.activity.functions.onboarding.OnBoardingBaseFragment) variable);
                return true;
        }
        return false;
    }

    public void setFragment(com.belretec.activity.functions.onboarding.OnBoardingBaseFragment Fragment) {
        // The field is written before bit 0x1 is raised, so the rebind that follows reads the new
        // fragment; a null fragment is accepted and later shows as progress 0.
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }

    public com.belretec.activity.functions.onboarding.OnBoardingBaseFragment getFragment() {
        return mFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero observable fields, so there is never a field change to
        // handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a setter that runs during this pass
            // raises its bit again and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int progressFragment = 0;
        com.belretec.activity.functions.onboarding.OnBoardingBaseFragment fragment = mFragment;

        // Example: after setFragment alone, dirtyFlags is 0x1, and 0x1 & 0x3 is nonzero, so
        // progress is read again; after invalidateAll it is 0x2, and the same branch runs.
        if ((dirtyFlags & 0x3L) != 0) {



                if (fragment != null) {
                    // read fragment.progress
                    progressFragment = fragment.getProgress();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.nextButton.setFragment(fragment);
            this.progressBar.setProgress(progressFragment);
        }
        // Runs the included button's pending bindings after its fragment has been set above.
        executeBindingsOn(nextButton);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /* flag mapping
        flag 0 (0x1L): fragment
        flag 1 (0x2L): null
    flag mapping end*/

    public static FragmentOnBoardSetProfileBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSetProfileBinding inflate(LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout under root and returns this binding for it.
        return android.databinding.DataBindingUtil.<FragmentOnBoardSetProfileBinding>inflate(inflater, com.belretec.connected.onboarding.R.layout.fragment_on_board_set_profile, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardSetProfileBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSetProfileBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflated with no parent and not attached, then bound directly, so the tag check in bind
        // applies.
        return bind(inflater.inflate(com.belretec.connected.onboarding.R.layout.fragment_on_board_set_profile, null, false), bindingComponent);
    }
    public static FragmentOnBoardSetProfileBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardSetProfileBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root view must carry this layout's tag; any other view, including one with no tag,
        // throws instead of binding the wrong views.
        if (!"layout/fragment_on_board_set_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardSetProfileBinding(bindingComponent, view);
    }
}
