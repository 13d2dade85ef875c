/*
 * Connects the M329 activity-select onboarding layout to an OnBoardingM329ActivitySelectFragment.
 * The constructor maps the view tree into fields plus the included next-button binding and
 * invalidates everything. setFragment marks bit 0x1; executeBindings then reads progress from the
 * fragment and installs one shared click listener on both radio extension views. That listener
 * forwards clicks to the fragment's onExtensionClicked. The included button binding gets the
 * fragment and is flushed after every pass.
 */
package com.belretec.activity.comm.m372.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329ActivitySelectFragment;

public class FragmentOnBoardM329ActivitySelectBinding extends ViewDataBinding {
    /**
     * Sized for the 14 binding slots; the static block places the next-button include in slot 4 of
     * the root.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(14);
    /**
     * Maps ids to slots 5 to 13 for views that carry no binding expressions.
     */
    private static final SparseIntArray sViewsWithIds;
    private OnBoardingM329ActivitySelectFragment mFragment;
    private android.content.Context mContext;
    private com.belretec.activity.config.WatchModelProvider mProvider;
    public final android.widget.LinearLayout contents;
    public final android.widget.LinearLayout imageContainer;
    public final android.widget.RadioGroup labelRadioGroup;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.RadioButton radioDistance;
    public final android.view.View radioDistanceExtensionActiv;
    public final android.widget.RadioButton radioSteps;
    public final android.view.View radioStepsExtensionActiv;
    public final android.widget.ImageView selectFunctionImage1;
    public final android.widget.TextView subTitle;
    public final android.widget.TextView title;
    public final android.widget.RelativeLayout upperInstructions;
    private final android.widget.LinearLayout mboundView0;
    private final com.belretec.activity.databinding.OnBoardNextButtonBinding mboundView01;

    public OnBoardingM329ActivitySelectFragment getFragment() {
        return mFragment;
    }
    /**
     * Sets bit 0x1 under the lock and notifies property 33, the id setVariable dispatches here,
     * then schedules a rebind.
     */
    public void setFragment(OnBoardingM329ActivitySelectFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public com.belretec.activity.config.WatchModelProvider getProvider() {
        return mProvider;
    }
    /**
     * Stores the provider only; nothing is marked dirty and no rebind is requested.
     */
    public void setProvider(com.belretec.activity.config.WatchModelProvider Provider) {
        this.mProvider = Provider;
    }
    public android.content.Context getContext() {
        return mContext;
    }
    public void setContext(android.content.Context Context) {
        this.mContext = Context;
    }

    
    static {
        sIncludes.setIncludes(0, 
            new String[] {"on_board_next_button"},
            new int[] {4},
            new int[] {R.layout.on_board_next_button});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 5);
        sViewsWithIds.put(R.id.title, 6);
        sViewsWithIds.put(R.id.subTitle, 7);
        sViewsWithIds.put(R.id.contents, 8);
        sViewsWithIds.put(R.id.imageContainer, 9);
        sViewsWithIds.put(R.id.selectFunctionImage1, 10);
        sViewsWithIds.put(R.id.labelRadioGroup, 11);
        // These two ids come from com.belretec.connected.R, not this module's R. The layout must use
        // that package's ids for the lookup to match.
        sViewsWithIds.put(com.belretec.connected.R.id.radioSteps, 12);
        sViewsWithIds.put(com.belretec.connected.R.id.radioDistance, 13);
    }
    
    public FragmentOnBoardM329ActivitySelectBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slot layout: 0 is the root, 1 to 3 are the tagged progress bar and the two extension
        // views, 4 is the include, and 5 to 13 are id-mapped.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.contents = (android.widget.LinearLayout) bindings[8];
        this.imageContainer = (android.widget.LinearLayout) bindings[9];
        this.labelRadioGroup = (android.widget.RadioGroup) bindings[11];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (com.belretec.activity.databinding.OnBoardNextButtonBinding) bindings[4];
        setContainedBinding(this.mboundView01);
        this.progressBar = (android.widget.ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.radioDistance = (android.widget.RadioButton) bindings[13];
        this.radioDistanceExtensionActiv = (android.view.View) bindings[3];
        // Tagged views get their tag cleared once they are mapped; the id-mapped radio buttons
        // keep theirs.
        this.radioDistanceExtensionActiv.setTag(null);
        this.radioSteps = (android.widget.RadioButton) bindings[12];
        this.radioStepsExtensionActiv = (android.view.View) bindings[2];
        this.radioStepsExtensionActiv.setTag(null);
        this.selectFunctionImage1 = (android.widget.ImageView) bindings[10];
        this.subTitle = (android.widget.TextView) bindings[7];
        this.title = (android.widget.TextView) bindings[6];
        this.upperInstructions = (android.widget.RelativeLayout) bindings[5];
        setRootTag(root);
        // Replaces the all-ones start value with 0x8 so the first pass binds under the 0x9 mask.
        invalidateAll();
    }
    
    /**
     * Overwrites the flags with 0x8 and invalidates the included binding before scheduling a
     * rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }
    
    /**
     * Pending if this binding's flags are non-zero or the included binding has work left.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    /**
     * Unknown ids return false; 33, 61 and 17 go to the fragment, provider and context setters.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 33 :
                setFragment((OnBoardingM329ActivitySelectFragment) variable);
                return true;
            case 61 :
                setProvider((com.belretec.activity.config.WatchModelProvider) variable);
                return true;
            case 17 :
                setContext((android.content.Context) variable);
                return true;
        }
        return false;
    }
    
    
    /**
     * With zero observed fields registered there is no field change to handle.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    @Override
    protected void executeBindings() {
        // Takes and clears the flags under the lock, so changes made later schedule another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int fragmentProgress = 0;
        android.view.View.OnClickListener fragmentOnExtensionClickedAndroidViewViewOnClickListener = null;
        com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329ActivitySelectFragment fragment = mFragment;

        // On bit 0x1 or 0x8, progress is read from the fragment (0 if it is null). The single
        // OnClickListenerImpl is created once and reused, pointed at the current fragment by
        // setValue. A null fragment yields a null listener.
        if ((dirtyFlags & 0x9L) != 0) {


                if (fragment != null) {
                    // read fragment.progress
                    fragmentProgress = fragment.getProgress();
                }
                // read (fragment::onExtensionClicked)
                fragmentOnExtensionClickedAndroidViewViewOnClickListener = (((mFragmentOnExtensionClickedAndroidViewViewOnClickListenerImpl == null) ? (mFragmentOnExtensionClickedAndroidViewViewOnClickListenerImpl = new OnClickListenerImpl()) : mFragmentOnExtensionClickedAndroidViewViewOnClickListenerImpl).setValue(fragment));
        }
        // Both extension views share one listener. When the fragment is null,
        // setOnClickListener(null) removes any listener previously installed on them.
        if ((dirtyFlags & 0x9L) != 0) {

                // fragment
                mboundView01.setFragment(fragment);
                // fragment.progress
                this.progressBar.setProgress(fragmentProgress);
                // fragment::onExtensionClicked
                this.radioDistanceExtensionActiv.setOnClickListener(fragmentOnExtensionClickedAndroidViewViewOnClickListener);
                // fragment::onExtensionClicked
                this.radioStepsExtensionActiv.setOnClickListener(fragmentOnExtensionClickedAndroidViewViewOnClickListener);
        }
        // Flushes the included button binding on every pass, whatever the dirty bits were.
        executeBindingsOn(mboundView01);
    }
    // Forwards clicks to the bound fragment; setValue yields null when there is no fragment
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The fragment that receives clicks; it is replaced each time executeBindings re-reads the
         * fragment.
         */
        private OnBoardingM329ActivitySelectFragment value;
        /**
         * Returning null for a null fragment means the views get no listener at all, instead of
         * one that has nothing to forward to.
         */
        public OnClickListenerImpl setValue(OnBoardingM329ActivitySelectFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view through, so the fragment can tell the steps extension from
            // the distance extension.
            this.value.onExtensionClicked(arg0); 
        }
    }
    // bit 0x1: fragment changed, bit 0x8: everything invalidated
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * Inflates with the default binding component, optionally attaching to root.
     */
    public static FragmentOnBoardM329ActivitySelectBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM329ActivitySelectBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<FragmentOnBoardM329ActivitySelectBinding>inflate(inflater, R.layout.fragment_on_board_m329_activity_select, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardM329ActivitySelectBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM329ActivitySelectBinding inflate(android.view.LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then goes through bind, which checks the root
        // tag.
        return bind(inflater.inflate(R.layout.fragment_on_board_m329_activity_select, null, false), bindingComponent);
    }
    public static FragmentOnBoardM329ActivitySelectBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardM329ActivitySelectBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        // Any root whose tag differs from this layout's tag is rejected with a RuntimeException.
        if (!"layout/fragment_on_board_m329_activity_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardM329ActivitySelectBinding(bindingComponent, view);
    }
    /**
     * Created lazily on the first executeBindings that takes the 0x9 branch, then reused on later
     * passes.
     */
    private OnClickListenerImpl mFragmentOnExtensionClickedAndroidViewViewOnClickListenerImpl;
}
