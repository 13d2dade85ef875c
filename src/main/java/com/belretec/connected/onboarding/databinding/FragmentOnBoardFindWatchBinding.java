/*
 * Binds the find-watch onboarding layout to five inputs (model name, foreign model name, brand, a
 * fragment and a display state) and pushes them into its views. Each setter stores its value, sets
 * one bit in mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits,
 * then updates only the views whose inputs changed. The fragment supplies the progress value and
 * is the target of the three click listeners, while the display state decides which panels are
 * visible and which label the next button shows. Instances come from the static inflate and bind
 * methods, and bind checks the root view tag before constructing one.
 */
package com.belretec.connected.onboarding.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.connected.onboarding.R;
import com.belretec.connected.onboarding.fragments.OnBoardingFindWatchFragment;

/**
 * Public final fields expose layout views for callers to use directly; the private variable fields
 * below are the binding inputs that executeBindings reads.
 */
public class FragmentOnBoardFindWatchBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout contents;
    public final ListView deviceInfoListView;
    public final ImageView foreignModelImage;
    public final TextView foreignModelMessage;
    public final Button getWatchNotFoundHelpButton;
    public final ProgressBar loadingProgress;
    public final ImageView nextButtonImage;
    public final TextView nextButtonText;
    public final RelativeLayout notFoundAdviceLayout;
    public final TextView notFoundAdviceMessage;
    public final ProgressBar progressBar;
    public final LinearLayout retryButton;
    public final LinearLayout setupForeignButton;
    public final TextView subTitle;
    public final TextView title;
    public final RelativeLayout upperInstructions;
    // variables
    private OnBoardingFindWatchFragment mFragment;
    private CharSequence mBrand;
    private OnBoardingFindWatchFragment.DisplayState mState;
    private CharSequence mForeignModelName;
    private CharSequence mModelName;
    // listeners
    private OnClickListenerImpl mFragmentOnHelpButtonClickedAndroidViewViewOnClickListener;
    /**
     * The listener objects are kept in fields so that executeBindings can point the same instance
     * at a new fragment instead of allocating one on each pass.
     */
    private OnClickListenerImpl1 mFragmentOnRetryButtonClickedAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mFragmentOnSetupForeignClickedAndroidViewViewOnClickListener;

    /**
     * Bit layout: 0x1 model name, 0x2 foreign model name, 0x4 brand, 0x8 fragment, 0x10 state,
     * 0x20 full refresh. The initial -1 sets every bit, but the constructor's invalidateAll
     * replaces it with 0x20. Bits from 0x40 upward appear only in the local copy inside
     * executeBindings.
     */
    private long mDirtyFlags = -1;
    /**
     * These views receive bound values but have no public field; each suffix is the view's index
     * in the bindings array.
     */
    private final LinearLayout mboundView0;
    private final TextView mboundView10;
    private final LinearLayout mboundView2;
    private final TextView mboundView3;
    private final RelativeLayout mboundView6;
    private final TextView mboundView8;

    static {
        sIncludes = null;
        // The slots listed here (14 to 21) are filled by id lookup; sIncludes stays null, so
        // mapBindings handles no included binding layouts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 14);
        sViewsWithIds.put(R.id.title, 15);
        sViewsWithIds.put(R.id.subTitle, 16);
        // This id comes from the com.belretec.connected R class, not the onboarding one.
        sViewsWithIds.put(com.belretec.connected.R.id.contents, 17);
        sViewsWithIds.put(R.id.deviceInfoListView, 18);
        sViewsWithIds.put(R.id.notFoundAdviceMessage, 19);
        sViewsWithIds.put(R.id.foreignModelImage, 20);
        sViewsWithIds.put(R.id.nextButtonImage, 21);
    }

    public FragmentOnBoardFindWatchBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // mapBindings walks the view tree and fills a 22-slot array, so every index used below
        // must stay under 22. Views found by id are not tag-cleared; every other slot gets
        // setTag(null) after being read.
        final Object[] bindings = mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds);
        this.contents = (FrameLayout) bindings[17];
        this.deviceInfoListView = (ListView) bindings[18];
        this.foreignModelImage = (ImageView) bindings[20];
        this.foreignModelMessage = (TextView) bindings[7];
        this.foreignModelMessage.setTag(null);
        this.getWatchNotFoundHelpButton = (Button) bindings[5];
        this.getWatchNotFoundHelpButton.setTag(null);
        this.loadingProgress = (ProgressBar) bindings[13];
        this.loadingProgress.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView6 = (RelativeLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.nextButtonImage = (ImageView) bindings[21];
        this.nextButtonText = (TextView) bindings[12];
        this.nextButtonText.setTag(null);
        this.notFoundAdviceLayout = (RelativeLayout) bindings[4];
        this.notFoundAdviceLayout.setTag(null);
        this.notFoundAdviceMessage = (TextView) bindings[19];
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.retryButton = (LinearLayout) bindings[11];
        this.retryButton.setTag(null);
        this.setupForeignButton = (LinearLayout) bindings[9];
        this.setupForeignButton.setTag(null);
        this.subTitle = (TextView) bindings[16];
        this.title = (TextView) bindings[15];
        this.upperInstructions = (RelativeLayout) bindings[14];
        // setRootTag ties the root view to this binding; invalidateAll then sets the full-refresh
        // bit so the first executeBindings fills every view, even though no setter has run yet.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigning instead of OR-ing works because 0x20 is part of every mask
                // executeBindings tests. For example, 0x25 & 0x20 is nonzero, so this single bit
                // reruns every block.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from any setter or invalidateAll until the next executeBindings clears the field.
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
        if (51 == variableId) {
            setModelName((CharSequence) variable);
        }
        else if (29 == variableId) {
            setForeignModelName((CharSequence) variable);
        }
        else if (5 == variableId) {
            setBrand((CharSequence) variable);
        }
        else if (33 == variableId) {
            setFragment((OnBoardingFindWatchFragment) variable);
        }
        else if (75 == variableId) {
            setState((OnBoardingFindWatchFragment.DisplayState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Every setter follows the same order: store the field, set its bit under the lock, notify the
     * property id, then request a rebind. The bit must be set before requestRebind so that the
     * scheduled pass sees it. The model-name bit 0x1 feeds the foreign-model message (mask 0x25)
     * and the next-button label (mask 0x31).
     */
    public void setModelName(CharSequence ModelName) {
        this.mModelName = ModelName;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }
    public CharSequence getModelName() {
        return mModelName;
    }
    /**
     * Bit 0x2 is tested only by mask 0x22, which covers the two text views showing this name.
     */
    public void setForeignModelName(CharSequence ForeignModelName) {
        this.mForeignModelName = ForeignModelName;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }
    public CharSequence getForeignModelName() {
        return mForeignModelName;
    }
    /**
     * Bit 0x4 reaches only the foreign-model message through mask 0x25.
     */
    public void setBrand(CharSequence Brand) {
        this.mBrand = Brand;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    public CharSequence getBrand() {
        return mBrand;
    }
    /**
     * Bit 0x8 reruns only the 0x28 block: the progress bar and the three click listeners.
     */
    public void setFragment(OnBoardingFindWatchFragment Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public OnBoardingFindWatchFragment getFragment() {
        return mFragment;
    }
    /**
     * Bit 0x10 lies inside masks 0x30 and 0x31, so a state change recomputes all visibilities and
     * the next-button label.
     */
    public void setState(OnBoardingFindWatchFragment.DisplayState State) {
        this.mState = State;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(75);
        super.requestRebind();
    }
    public OnBoardingFindWatchFragment.DisplayState getState() {
        return mState;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String foreignModelMessageAndroidStringOnBoardingMessageDifferentModelFoundBrandModelName = null;
        java.lang.CharSequence modelName = mModelName;
        int fragmentProgress = 0;
        int stateSCANDONEFOUNDEqualsStateViewVISIBLEViewGONE = 0;
        int stateSEARCHINGEqualsStateViewGONEViewVISIBLE = 0;
        int stateSEARCHINGEqualsStateViewVISIBLEViewGONE = 0;
        com.belretec.connected.onboarding.fragments.OnBoardingFindWatchFragment fragment = mFragment;
        java.lang.CharSequence foreignModelName = mForeignModelName;
        java.lang.CharSequence brand = mBrand;
        com.belretec.connected.onboarding.fragments.OnBoardingFindWatchFragment.DisplayState state = mState;
        boolean stateSCANDONEFOREIGNMODELEquals = false;
        android.view.View.OnClickListener fragmentOnHelpButtonClickedAndroidViewViewOnClickListener = null;
        int stateSCANDONEFOREIGNMODELEqualsStateViewVISIBLEViewGONE = 0;
        android.view.View.OnClickListener fragmentOnRetryButtonClickedAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener fragmentOnSetupForeignClickedAndroidViewViewOnClickListener = null;
        java.lang.String nextButtonTextAndroidStringButtonLabelSearchAgainModelName = null;
        java.lang.String stateSCANDONEFOREIGNMODELEqualsStateNextButtonTextAndroidStringButtonLabelSearchAgainModelNameNextButtonTextAndroidStringButtonLabelRetry = null;
        int stateSCANDONEFOUNDORSEARCHINGEqualsStateViewVISIBLEViewINVISIBLE = 0;
        int stateNOTFOUNDADVICEEqualsStateViewVISIBLEViewGONE = 0;
        boolean stateSCANDONEFOUNDEquals = false;
        boolean stateNOTFOUNDADVICEEquals = false;
        boolean stateSEARCHINGEquals = false;
        boolean stateSCANDONEFOUNDORSEARCHINGEquals = false;


        // Mask 0x25 means brand, model name or full refresh. The message is formatted from the
        // showing view's resources with brand and model name as arguments.
        if ((dirtyFlags & 0x25L) != 0) {
                    foreignModelMessageAndroidStringOnBoardingMessageDifferentModelFoundBrandModelName = foreignModelMessage.getResources().getString(R.string.on_boarding_message_different_model_found, brand, modelName);
        }
        if ((dirtyFlags & 0x28L) != 0) {



                // With a null fragment the listeners stay null and progress stays 0, so the 0x28
                // block below removes any earlier listeners and resets the progress bar to 0.
                if (fragment != null) {
                    // read fragment.getProgress()
                    fragmentProgress = fragment.getProgress();


                    // read (fragment)::onHelpButtonClicked
                    fragmentOnHelpButtonClickedAndroidViewViewOnClickListener = (((mFragmentOnHelpButtonClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnHelpButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mFragmentOnHelpButtonClickedAndroidViewViewOnClickListener).setValue(fragment));
                    // read (fragment)::onRetryButtonClicked
                    fragmentOnRetryButtonClickedAndroidViewViewOnClickListener = (((mFragmentOnRetryButtonClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnRetryButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mFragmentOnRetryButtonClickedAndroidViewViewOnClickListener).setValue(fragment));
                    // read (fragment)::onSetupForeignClicked
                    fragmentOnSetupForeignClickedAndroidViewViewOnClickListener = (((mFragmentOnSetupForeignClickedAndroidViewViewOnClickListener == null) ? (mFragmentOnSetupForeignClickedAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mFragmentOnSetupForeignClickedAndroidViewViewOnClickListener).setValue(fragment));
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {

                // State comparisons run only for a state change or a full refresh. Calling equals
                // on the enum constant keeps a null state from throwing; in that case every
                // comparison is false.
                if ((dirtyFlags & 0x30L) != 0) {
                        stateSCANDONEFOUNDEquals = OnBoardingFindWatchFragment.DisplayState.SCAN_DONE_FOUND.equals(state);
                        stateNOTFOUNDADVICEEquals = OnBoardingFindWatchFragment.DisplayState.NOT_FOUND_ADVICE.equals(state);
                        stateSEARCHINGEquals = OnBoardingFindWatchFragment.DisplayState.SEARCHING.equals(state);

                        if((dirtyFlags & 0x30L) != 0) {
                            // The bits OR-ed into the local dirtyFlags record which branch each
                            // comparison took. Bit 0x80000, set further down, is the one read
                            // later to decide whether to build the search-again label.
                            if(stateSCANDONEFOUNDEquals) {
                                    dirtyFlags |= 0x8000L;
                            }
                            else {
                                    dirtyFlags |= 0x4000L;
                            }
                        }
                        if((dirtyFlags & 0x30L) != 0) {
                            if(stateNOTFOUNDADVICEEquals) {
                                    dirtyFlags |= 0x200L;
                            }
                            else {
                                    dirtyFlags |= 0x100L;
                            }
                        }
                        if((dirtyFlags & 0x30L) != 0) {
                            if(stateSEARCHINGEquals) {
                                    dirtyFlags |= 0x80L;
                                    dirtyFlags |= 0x20000L;
                            }
                            else {
                                    dirtyFlags |= 0x40L;
                                    dirtyFlags |= 0x10000L;
                            }
                        }

                        stateSCANDONEFOUNDEqualsStateViewVISIBLEViewGONE = ((stateSCANDONEFOUNDEquals) ? (View.VISIBLE) : (View.GONE));
                        stateNOTFOUNDADVICEEqualsStateViewVISIBLEViewGONE = ((stateNOTFOUNDADVICEEquals) ? (View.VISIBLE) : (View.GONE));
                        stateSEARCHINGEqualsStateViewVISIBLEViewGONE = ((stateSEARCHINGEquals) ? (View.VISIBLE) : (View.GONE));
                        // SCAN_DONE_FOUND or SEARCHING keeps mboundView2 visible. Any other state,
                        // including null, makes it INVISIBLE rather than GONE, so it still takes
                        // up its space in the layout.
                        stateSCANDONEFOUNDORSEARCHINGEquals = (stateSCANDONEFOUNDEquals) || (stateSEARCHINGEquals);
                        // The retry button is shown in every state except SEARCHING, including a
                        // null state.
                        stateSEARCHINGEqualsStateViewGONEViewVISIBLE = ((stateSEARCHINGEquals) ? (View.GONE) : (View.VISIBLE));

                        if((dirtyFlags & 0x30L) != 0) {
                            if(stateSCANDONEFOUNDORSEARCHINGEquals) {
                                    dirtyFlags |= 0x800L;
                            }
                            else {
                                    dirtyFlags |= 0x400L;
                            }
                        }

                        stateSCANDONEFOUNDORSEARCHINGEqualsStateViewVISIBLEViewINVISIBLE = ((stateSCANDONEFOUNDORSEARCHINGEquals) ? (View.VISIBLE) : (View.INVISIBLE));
                }
                    // This comparison sits outside the 0x30 block so that a model-name-only change
                    // (bit 0x1) still knows whether the search-again label applies. Without it the
                    // flag would stay false, and the label would fall back to retry even in the
                    // foreign-model state.
                    stateSCANDONEFOREIGNMODELEquals = OnBoardingFindWatchFragment.DisplayState.SCAN_DONE_FOREIGN_MODEL.equals(state);

                    if((dirtyFlags & 0x30L) != 0) {
                        if(stateSCANDONEFOREIGNMODELEquals) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }
                    }
                    // Mask 0x31 includes the model name, so bit 0x80000 is set whenever the
                    // foreign-model label has to be rebuilt with a new model name.
                    if((dirtyFlags & 0x31L) != 0) {
                        if(stateSCANDONEFOREIGNMODELEquals) {
                                dirtyFlags |= 0x80000L;
                        }
                        else {
                                dirtyFlags |= 0x40000L;
                        }
                    }

                    if((dirtyFlags & 0x30L) != 0) {
                        stateSCANDONEFOREIGNMODELEqualsStateViewVISIBLEViewGONE = ((stateSCANDONEFOREIGNMODELEquals) ? (View.VISIBLE) : (View.GONE));
                    }
            }
        // the search-again label is only needed when a foreign model was found
        if ((dirtyFlags & 0x80000L) != 0) {
                // Formats the search-again label with the current model name. In any other state
                // this string stays null, and the choice below never uses it.
                nextButtonTextAndroidStringButtonLabelSearchAgainModelName = nextButtonText.getResources().getString(R.string.button_label_search_again, modelName);
        }
        if ((dirtyFlags & 0x31L) != 0) {
                // Example: state SCAN_DONE_FOREIGN_MODEL with model name M gives the search-again
                // label formatted with M; any other state, including null, gives the plain retry
                // label.
                stateSCANDONEFOREIGNMODELEqualsStateNextButtonTextAndroidStringButtonLabelSearchAgainModelNameNextButtonTextAndroidStringButtonLabelRetry = ((stateSCANDONEFOREIGNMODELEquals) ? (nextButtonTextAndroidStringButtonLabelSearchAgainModelName) : (nextButtonText.getResources().getString(R.string.button_label_retry)));
        }
        if ((dirtyFlags & 0x25L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.foreignModelMessage, foreignModelMessageAndroidStringOnBoardingMessageDifferentModelFoundBrandModelName);
        }
        // Runs for a fragment change or a full refresh; passing a null listener to
        // setOnClickListener clears the view's click handling.
        if ((dirtyFlags & 0x28L) != 0) {

            this.getWatchNotFoundHelpButton.setOnClickListener(fragmentOnHelpButtonClickedAndroidViewViewOnClickListener);
            this.progressBar.setProgress(fragmentProgress);
            this.retryButton.setOnClickListener(fragmentOnRetryButtonClickedAndroidViewViewOnClickListener);
            this.setupForeignButton.setOnClickListener(fragmentOnSetupForeignClickedAndroidViewViewOnClickListener);
        }
        // Example: SEARCHING shows loadingProgress and mboundView2 and hides mboundView3,
        // mboundView6, notFoundAdviceLayout and retryButton. SCAN_DONE_FOREIGN_MODEL shows
        // mboundView6 and retryButton, makes mboundView2 INVISIBLE and hides the rest.
        if ((dirtyFlags & 0x30L) != 0) {

            this.loadingProgress.setVisibility(stateSEARCHINGEqualsStateViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(stateSCANDONEFOUNDORSEARCHINGEqualsStateViewVISIBLEViewINVISIBLE);
            this.mboundView3.setVisibility(stateSCANDONEFOUNDEqualsStateViewVISIBLEViewGONE);
            this.mboundView6.setVisibility(stateSCANDONEFOREIGNMODELEqualsStateViewVISIBLEViewGONE);
            this.notFoundAdviceLayout.setVisibility(stateNOTFOUNDADVICEEqualsStateViewVISIBLEViewGONE);
            this.retryButton.setVisibility(stateSEARCHINGEqualsStateViewGONEViewVISIBLE);
        }
        // Both text views show the foreign model name as given; only that name or a full refresh
        // touches them.
        if ((dirtyFlags & 0x22L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView10, foreignModelName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, foreignModelName);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // Shares mask 0x31 with the label computation above, so the text is reset whenever the
            // state or the model name changes.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.nextButtonText, stateSCANDONEFOREIGNMODELEqualsStateNextButtonTextAndroidStringButtonLabelSearchAgainModelNameNextButtonTextAndroidStringButtonLabelRetry);
        }
    }
    /**
     * Overloads without a component use DataBindingUtil's default component. The attachToRoot
     * variants delegate to DataBindingUtil.inflate, while the parentless variants inflate with no
     * parent and then go through bind.
     */
    public static FragmentOnBoardFindWatchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardFindWatchBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentOnBoardFindWatchBinding)DataBindingUtil.<FragmentOnBoardFindWatchBinding>inflate(inflater, com.belretec.connected.onboarding.R.layout.fragment_on_board_find_watch, root, attachToRoot, bindingComponent);
    }
    public static FragmentOnBoardFindWatchBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentOnBoardFindWatchBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.belretec.connected.onboarding.R.layout.fragment_on_board_find_watch, null, false), bindingComponent);
    }
    public static FragmentOnBoardFindWatchBinding bind(android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Accepts only a view whose tag equals this layout's tag string; any other tag, including
     * null, throws RuntimeException with the tag in the message.
     */
    public static FragmentOnBoardFindWatchBinding bind(android.view.View view, DataBindingComponent bindingComponent) {
        if (!"layout/fragment_on_board_find_watch_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOnBoardFindWatchBinding(bindingComponent, view);
    }
    /**
     * Forwards clicks to the fragment's help handler. setValue returns null for a null fragment,
     * so the caller attaches no listener; otherwise it returns this same reused instance.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private OnBoardingFindWatchFragment value;
        public OnClickListenerImpl setValue(OnBoardingFindWatchFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onHelpButtonClicked(arg0); 
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, forwarding clicks to the fragment's retry handler.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private OnBoardingFindWatchFragment value;
        public OnClickListenerImpl1 setValue(OnBoardingFindWatchFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onRetryButtonClicked(arg0); 
        }
    }
    /**
     * Same pattern again, forwarding clicks to the fragment's handler for setting up a foreign
     * model.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private OnBoardingFindWatchFragment value;
        public OnClickListenerImpl2 setValue(OnBoardingFindWatchFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSetupForeignClicked(arg0); 
        }
    }
}
