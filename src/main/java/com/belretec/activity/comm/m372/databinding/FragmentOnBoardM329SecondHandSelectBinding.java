/*
 * Binds the M329 second-hand selection onboarding layout to an
 * OnBoardingM329SecondHandSelectFragment, and keeps references to its views and to an included
 * next-button binding. The constructor finds the views once, from a 20-slot array that mapBindings
 * fills. executeBindings then copies the fragment's progress into the progress bar and puts one
 * shared click listener on all five radio extension views. Setting the fragment sets a dirty bit
 * and asks for a rebind, and invalidateAll marks a full rebind. The static inflate and bind
 * helpers create instances, and bind rejects any view whose tag does not name this layout.
 */
package com.belretec.activity.comm.m372.databinding;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329SecondHandSelectFragment;
import com.belretec.activity.config.WatchModelProvider;

public class FragmentOnBoardM329SecondHandSelectBinding extends android.databinding.ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The array has twenty slots. Slots 0 to 7 are the ones not listed in sViewsWithIds: the
        // root at 0, the progress bar at 1, the extension views at 2 to 6 and the included next
        // button at 7. Slots 8 to 19 are filled by id lookup below.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(20);
        // The include sits under root slot 0 and places the on_board_next_button layout into slot
        // 7, which the constructor casts to OnBoardNextButtonBinding.
        sIncludes.setIncludes(0,
            new String[] {"on_board_next_button"},
            new int[] {7},
            new int[] {com.belretec.activity.comm.m372.R.layout.on_board_next_button});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.upperInstructions, 8);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.title, 9);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.subTitle, 10);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.contents, 11);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.imageContainer, 12);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.selectFunctionImage1, 13);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.labelRadioGroup, 14);
        // The five radio button ids come from com.belretec.connected.R rather than this module's R
        // class, and their slot numbers 15 to 19 match the constructor's casts.
        sViewsWithIds.put(com.belretec.connected.R.id.radioSteps, 15);
        sViewsWithIds.put(com.belretec.connected.R.id.radioDistance, 16);
        sViewsWithIds.put(com.belretec.connected.R.id.radioSeconds, 17);
        sViewsWithIds.put(com.belretec.connected.R.id.radioDate, 18);
        sViewsWithIds.put(com.belretec.connected.R.id.radioTimezone, 19);
    }
    // views
    @NonNull
    public final android.widget.LinearLayout contents;
    @NonNull
    public final android.widget.LinearLayout imageContainer;
    @NonNull
    public final android.widget.RadioGroup labelRadioGroup;
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final com.belretec.activity.databinding.OnBoardNextButtonBinding onBoardNextButton;
    @NonNull
    public final android.widget.ProgressBar progressBar;
    @NonNull
    public final android.widget.RadioButton radioDate;
    @NonNull
    public final android.widget.RadioButton radioDistance;
    @NonNull
    public final android.view.View radioExtensionDate;
    @NonNull
    public final android.view.View radioExtensionDistance;
    @NonNull
    public final android.view.View radioExtensionSeconds;
    @NonNull
    public final android.view.View radioExtensionSteps;
    @NonNull
    public final android.view.View radioExtensionTimezone;
    @NonNull
    public final android.widget.RadioButton radioSeconds;
    @NonNull
    public final android.widget.RadioButton radioSteps;
    @NonNull
    public final android.widget.RadioButton radioTimezone;
    @NonNull
    public final android.widget.ImageView selectFunctionImage1;
    @NonNull
    public final android.widget.TextView subTitle;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.RelativeLayout upperInstructions;
    // variables
    @Nullable
    private OnBoardingM329SecondHandSelectFragment mFragment;
    @Nullable
    private WatchModelProvider mProvider;
    @Nullable
    private Context mContext;
    // listeners
    private OnClickListenerImpl mFragmentOnExtensionClickedAndroidViewViewOnClickListener;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The third argument to super, 0, is the number of observable fields this binding watches, so
     * onFieldChange never receives anything to handle.
     */
    public FragmentOnBoardM329SecondHandSelectBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
        this.contents = (android.widget.LinearLayout) bindings[11];
        this.imageContainer = (android.widget.LinearLayout) bindings[12];
        this.labelRadioGroup = (android.widget.RadioGroup) bindings[14];
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // mapBindings found slots 0 to 6 through their tags, and each of those views is left with
        // a null tag afterward.
        this.rootLayout.setTag(null);
        this.onBoardNextButton = (com.belretec.activity.databinding.OnBoardNextButtonBinding) bindings[7];
        // Registers the included binding as contained in this one, and invalidateAll,
        // hasPendingBindings and executeBindings below also pass their work on to it.
        setContainedBinding(this.onBoardNextButton);
        this.progressBar = (android.widget.ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.radioDate = (android.widget.RadioButton) bindings[18];
        this.radioDistance = (android.widget.RadioButton) bindings[16];
        this.radioExtensionDate = (android.view.View) bindings[5];
        this.radioExtensionDate.setTag(null);
        this.radioExtensionDistance = (android.view.View) bindings[3];
        this.radioExtensionDistance.setTag(null);
        this.radioExtensionSeconds = (android.view.View) bindings[4];
        this.radioExtensionSeconds.setTag(null);
        this.radioExtensionSteps = (android.view.View) bindings[2];
        this.radioExtensionSteps.setTag(null);
        this.radioExtensionTimezone = (android.view.View) bindings[6];
        this.radioExtensionTimezone.setTag(null);
        this.radioSeconds = (android.widget.RadioButton) bindings[17];
        this.radioSteps = (android.widget.RadioButton) bindings[15];
        this.radioTimezone = (android.widget.RadioButton) bindings[19];
        this.selectFunctionImage1 = (android.widget.ImageView) bindings[13];
        this.subTitle = (android.widget.TextView) bindings[10];
        this.title = (android.widget.TextView) bindings[9];
        this.upperInstructions = (android.widget.RelativeLayout) bindings[8];
        // Tags the root with this binding, so a later lookup of the binding for the root view
        // returns this instance.
        setRootTag(root);
        // Replaces the all-ones starting value of mDirtyFlags with 0x8 and schedules the first
        // bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 is one of the two bits that executeBindings tests with mask 0x9, so the
                // fragment values are applied again even when setFragment was never called.
                mDirtyFlags = 0x8L;
        }
        // The included next button keeps its own dirty state, so it has to be invalidated
        // separately.
        onBoardNextButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reports pending work if any bit is set here or if the included binding still has
            // work of its own.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (onBoardNextButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only ids 33, 61 and 17 are handled. Any other id leaves every field unchanged and
        // returns false, which tells the caller that this layout does not declare the variable.
        if (33 == variableId) {
            setFragment((OnBoardingM329SecondHandSelectFragment) variable);
        }
        else   if (61 == variableId) {
            setProvider((WatchModelProvider) variable);
        }
        else   if (17 == variableId) {
            setContext((Context) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFragment(@Nullable OnBoardingM329SecondHandSelectFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // Bit 0x1 falls inside the 0x9 mask, because 0x1 & 0x9 = 0x1, which is nonzero. The
            // next executeBindings therefore reads the new fragment's progress and rewires the
            // listeners.
            mDirtyFlags |= 0x1L;
        }
        // Notifies any listeners for id 33 first, then schedules the rebind that will apply the
        // new fragment.
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Nullable
    public OnBoardingM329SecondHandSelectFragment getFragment() {
        return mFragment;
    }

    public void setProvider(@Nullable WatchModelProvider Provider) {
        // Only stores the value. executeBindings never reads mProvider, so no dirty bit is set and
        // no rebind is requested.
        this.mProvider = Provider;
    }
    @Nullable
    public WatchModelProvider getProvider() {
        return mProvider;
    }

    public void setContext(@Nullable Context Context) {
        // Only stores the value. Like the provider, it sets no dirty bit and triggers no rebind.
        this.mContext = Context;
    }
    @Nullable
    public Context getContext() {
        return mContext;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int fragmentProgress = 0;
        android.view.View.OnClickListener fragmentOnExtensionClickedAndroidViewViewOnClickListener = null;
        synchronized(this) {
            // The flags are copied and cleared together under the lock. A setter that runs during
            // this bind therefore sets fresh bits and causes another pass, and its change is not
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnClickListenerImpl fragmentOnExtensionClickedAndroidViewViewOnClickListenerJavaLangObjectNull = null;
        com.belretec.activity.comm.m372.onboarding.m329.OnBoardingM329SecondHandSelectFragment fragment = mFragment;

        // With a null fragment both locals keep their defaults, so the progress bar is set to 0
        // and every extension view's listener is cleared to null.
        if ((dirtyFlags & 0x9L) != 0) {



                if (fragment != null) {
                    // read fragment.getProgress()
                    fragmentProgress = fragment.getProgress();
                }
                if (fragment != null) {
                    // reuse the cached listener, creating it on first use
                    fragmentOnExtensionClickedAndroidViewViewOnClickListenerJavaLangObjectNull = mFragmentOnExtensionClickedAndroidViewViewOnClickListener;

                    // One OnClickListenerImpl is created for each binding and then reused.
                    // setValue only points it at the current fragment, so a rebind does not
                    // allocate a new listener.
                    fragmentOnExtensionClickedAndroidViewViewOnClickListenerJavaLangObjectNull = (fragmentOnExtensionClickedAndroidViewViewOnClickListenerJavaLangObjectNull == null) ? (mFragmentOnExtensionClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : fragmentOnExtensionClickedAndroidViewViewOnClickListenerJavaLangObjectNull;
                    fragmentOnExtensionClickedAndroidViewViewOnClickListener = fragmentOnExtensionClickedAndroidViewViewOnClickListenerJavaLangObjectNull.setValue(fragment);
                }
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // Applies the values worked out above. The included button receives the same fragment,
            // which may be null.
            this.onBoardNextButton.setFragment(fragment);
            this.progressBar.setProgress(fragmentProgress);
            this.radioExtensionDate.setOnClickListener(fragmentOnExtensionClickedAndroidViewViewOnClickListener);
            this.radioExtensionDistance.setOnClickListener(fragmentOnExtensionClickedAndroidViewViewOnClickListener);
            this.radioExtensionSeconds.setOnClickListener(fragmentOnExtensionClickedAndroidViewViewOnClickListener);
            this.radioExtensionSteps.setOnClickListener(fragmentOnExtensionClickedAndroidViewViewOnClickListener);
            this.radioExtensionTimezone.setOnClickListener(fragmentOnExtensionClickedAndroidViewViewOnClickListener);
        }
        // Runs the included binding's pending work after this binding's own work, whether or not
        // any local bits were set.
        executeBindingsOn(onBoardNextButton);
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private OnBoardingM329SecondHandSelectFragment value;
        /**
         * Returns null for a null fragment, so the caller installs no listener. Otherwise it
         * returns this, so the caller can take the result in the same expression.
         */
        public OnClickListenerImpl setValue(OnBoardingM329SecondHandSelectFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards each click on any of the five extension views to the fragment, passing
            // along the view that was clicked.
            this.value.onExtensionClicked(arg0); 
        }
    }
    @NonNull
    public static FragmentOnBoardM329SecondHandSelectBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default binding component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardM329SecondHandSelectBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding class for it, and the result
        // is cast back to this type.
        return (FragmentOnBoardM329SecondHandSelectBinding)android.databinding.DataBindingUtil.<FragmentOnBoardM329SecondHandSelectBinding>inflate(inflater, com.belretec.activity.comm.m372.R.layout.fragment_on_board_m329_second_hand_select, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentOnBoardM329SecondHandSelectBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardM329SecondHandSelectBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through the tag check in bind.
        return bind(inflater.inflate(com.belretec.activity.comm.m372.R.layout.fragment_on_board_m329_second_hand_select, null, false), bindingComponent);
    }
    @NonNull
    public static FragmentOnBoardM329SecondHandSelectBinding bind(@NonNull android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentOnBoardM329SecondHandSelectBinding bind(@NonNull android.view.View view, @NonNull android.databinding.DataBindingComponent bindingComponent) {
        // Only a view tagged with this layout's _0 name is accepted. Any other view, including one
        // with a null tag, makes this throw a RuntimeException that shows the tag it found.
        if (!"layout/fragment_on_board_m329_second_hand_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardM329SecondHandSelectBinding(bindingComponent, view);
    }
}
