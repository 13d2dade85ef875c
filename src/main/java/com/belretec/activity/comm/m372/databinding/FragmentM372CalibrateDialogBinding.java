/*
 * Connects a calibration dialog layout to three inputs: a displayed time string, a dialog
 * fragment, and the current calibration page. Each setter stores its value, sets one dirty bit,
 * notifies observers and requests a rebind. executeBindings then copies the pending bits and
 * clears them under a lock. It reapplies only the view groups whose bits are set: the page picks
 * which sections and sketches are shown, the fragment supplies the progress value and the two
 * click handlers, and the time fills one text view. Instances come from the static inflate and
 * bind methods, which check the root view's tag before constructing.
 */
package com.belretec.activity.comm.m372.databinding;

import android.content.Context;
import android.view.View;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.admin.M372CalibrateDialogFragment;
import com.belretec.activity.comm.m372.onboarding.m372.OnBoardingM372Calibration;

public class FragmentM372CalibrateDialogBinding extends android.databinding.ViewDataBinding  {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the layout ids of views that take no bound expression to their fixed slots (11 to 20)
     * in the array that mapBindings returns.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.upperInstructions, 11);
        sViewsWithIds.put(R.id.title, 12);
        sViewsWithIds.put(R.id.subTitle, 13);
        sViewsWithIds.put(R.id.contents, 14);
        sViewsWithIds.put(R.id.crownPos2, 15);
        sViewsWithIds.put(R.id.crownPos1, 16);
        sViewsWithIds.put(R.id.activitySteps, 17);
        sViewsWithIds.put(R.id.activityDist, 18);
        sViewsWithIds.put(R.id.nextButtonImage, 19);
        sViewsWithIds.put(R.id.nextButtonText, 20);
    }
    // views
    public final android.widget.ImageView activityDist;
    public final android.widget.ImageView activitySteps;
    public final android.widget.LinearLayout contents;
    public final android.widget.ImageView crownPos1;
    public final android.widget.ImageView crownPos2;
    public final android.widget.LinearLayout currentTimeLayout;
    public final android.widget.LinearLayout helpLayout;
    /**
     * The four mboundView fields hold bound views that have no public id, so only this class
     * reaches them.
     */
    private final android.widget.LinearLayout mboundView0;
    private final android.widget.FrameLayout mboundView2;
    private final android.widget.FrameLayout mboundView5;
    private final android.widget.TextView mboundView8;
    public final android.widget.LinearLayout nextButton;
    public final android.widget.ImageView nextButtonImage;
    public final android.widget.TextView nextButtonText;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.ImageView set4thHandSketch;
    public final android.widget.ImageView setActivityAtAGlanceSketch;
    public final android.widget.ImageView setTimeSketch;
    public final android.widget.TextView subTitle;
    public final android.widget.TextView title;
    public final android.widget.RelativeLayout upperInstructions;
    // variables
    private Context mContext;
    /**
     * The fragment is read only at bind time, so a later change to its progress shows only after
     * setFragment or invalidateAll runs again.
     */
    private M372CalibrateDialogFragment mFragment;
    private OnBoardingM372Calibration.Page mPage;
    private CharSequence mTime;
    // listeners
    private com.belretec.activity.comm.m372.databinding.FragmentM372CalibrateDialogBinding.OnClickListenerImpl mFragmentOn4thHelpClickedAndroidViewViewOnClickListener;
    private com.belretec.activity.comm.m372.databinding.FragmentM372CalibrateDialogBinding.OnClickListenerImpl1 mFragmentOnNextButtonClickedAndroidViewViewOnClickListener;
    // dirty flags, all set until the first bind
    private long mDirtyFlags = -1L;

    public FragmentM372CalibrateDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Slots 0 to 10 hold views that carry bound expressions, and slots 11 to 20 hold the views
        // listed in sViewsWithIds, 21 slots in all.
        final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
        this.activityDist = (android.widget.ImageView) bindings[18];
        this.activitySteps = (android.widget.ImageView) bindings[17];
        this.contents = (android.widget.LinearLayout) bindings[14];
        this.crownPos1 = (android.widget.ImageView) bindings[16];
        this.crownPos2 = (android.widget.ImageView) bindings[15];
        this.currentTimeLayout = (android.widget.LinearLayout) bindings[7];
        // The tags on the bound views are cleared once they are mapped, because only the root
        // keeps its binding tag through setRootTag below.
        this.currentTimeLayout.setTag(null);
        this.helpLayout = (android.widget.LinearLayout) bindings[9];
        this.helpLayout.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (android.widget.FrameLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.nextButton = (android.widget.LinearLayout) bindings[10];
        this.nextButton.setTag(null);
        this.nextButtonImage = (android.widget.ImageView) bindings[19];
        this.nextButtonText = (android.widget.TextView) bindings[20];
        this.progressBar = (android.widget.ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.set4thHandSketch = (android.widget.ImageView) bindings[3];
        this.set4thHandSketch.setTag(null);
        this.setActivityAtAGlanceSketch = (android.widget.ImageView) bindings[6];
        this.setActivityAtAGlanceSketch.setTag(null);
        this.setTimeSketch = (android.widget.ImageView) bindings[4];
        this.setTimeSketch.setTag(null);
        this.subTitle = (android.widget.TextView) bindings[13];
        this.title = (android.widget.TextView) bindings[12];
        this.upperInstructions = (android.widget.RelativeLayout) bindings[11];
        setRootTag(root);
        // Calling this last marks every group dirty, so the first executeBindings pass fills all
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 overlaps the masks 0x11, 0x12 and 0x14 used in executeBindings, so one
                // bit forces time, fragment and page work all together.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any setter call until executeBindings takes the flags and resets
            // them to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable by its numeric id to the matching typed setter, and these are the same ids
     * that the setters send to notifyPropertyChanged. An unknown id returns false and changes
     * nothing, and a value of the wrong type fails at the cast.
     */
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch(variableId) {
            case 17 :
                setContext((Context) variable);
                break;
            case 83 :
                setTime((CharSequence) variable);
                break;
            case 33 :
                setFragment((com.belretec.activity.comm.m372.admin.M372CalibrateDialogFragment) variable);
                break;
            case 55 :
                setPage((OnBoardingM372Calibration.Page) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setContext(Context context) {
        // Only stores the context: no dirty bit is set and no rebind is requested, because no
        // binding below reads it.
        this.mContext = context;
    }
    public Context getContext() {
        return mContext;
    }
    public void setTime(CharSequence time) {
        this.mTime = time;
        synchronized(this) {
            // The bit is set under the same lock that executeBindings uses to take and clear the
            // flags, so a concurrent set lands either in the current pass or in the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(83);
        super.requestRebind();
    }
    public CharSequence getTime() {
        return mTime;
    }
    public void setFragment(M372CalibrateDialogFragment fragment) {
        this.mFragment = fragment;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    public M372CalibrateDialogFragment getFragment() {
        return mFragment;
    }
    public void setPage(OnBoardingM372Calibration.Page page) {
        this.mPage = page;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(55);
        super.requestRebind();
    }
    public OnBoardingM372Calibration.Page getPage() {
        return mPage;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The superclass was given zero observed fields, so there is never a field change to
        // handle here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and reset in one locked step, so the rest of the pass works from a
        // fixed local copy while setters may mark new work.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.CharSequence time = mTime;
        com.belretec.activity.comm.m372.onboarding.m372.OnBoardingM372Calibration.Page page = mPage;
        boolean pageSET4THHANDEqualsPage = false;
        int currentTimeLayoutVISIBLEPageMk2SETACTIVITYTRACKINGInt8InteractionViewGONE = 0;
        com.belretec.activity.comm.m372.admin.M372CalibrateDialogFragment fragment = mFragment;
        int setActivityAtAGlanceSketchVISIBLEPageMk2ACTIVITYATAGLANCEInt0InteractionViewGONE = 0;
        int progressFragmentProgress = 0;
        int set4thHandSketchVISIBLEPageMk2SETTIMEInt0InteractionViewGONE = 0;
        android.view.View.OnClickListener fragmentOn4thHelpClickedAndroidViewViewOnClickListener = null;
        int helpLayoutVISIBLEPageMk2SET4THHANDInt0InteractionViewGONE = 0;
        android.view.View.OnClickListener fragmentOnNextButtonClickedAndroidViewViewOnClickListener = null;
        int mboundView2VISIBLEPageMk2PULLCROWNInt0InteractionViewGONE = 0;
        boolean pageACTIVITYATAGLANCEEqualsPage = false;
        boolean pageSETTIMEEqualsPage = false;
        boolean pageSETACTIVITYTRACKINGEqualsPage = false;
        boolean pagePULLCROWNEqualsPage = false;
        int mboundView5VISIBLEPageMk2SETACTIVITYTRACKINGInt8InteractionViewGONE = 0;
        int setTimeSketchVISIBLEPageMk2SET4THHANDInt0InteractionViewGONE = 0;

        // Mask 0x12 is fragment or invalidate. For example, setTime alone gives 0x1, and 0x1 &
        // 0x12 is 0, so progress and listeners are left as they are.
        if ((dirtyFlags & 0x12L) != 0) {



                // With a null fragment, progress stays 0 and both listeners stay null, so the
                // later step clears the click handlers and empties the bar.
                if (fragment != null) {
                    // read fragment.progress
                    progressFragmentProgress = fragment.getProgress();


                    if (mFragmentOn4thHelpClickedAndroidViewViewOnClickListener == null) {
                        mFragmentOn4thHelpClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    // setValue returns the reused listener rebound to this fragment. It would
                    // return null only for a null fragment, which this branch never passes.
                    fragmentOn4thHelpClickedAndroidViewViewOnClickListener = mFragmentOn4thHelpClickedAndroidViewViewOnClickListener.setValue(fragment);
                    if (mFragmentOnNextButtonClickedAndroidViewViewOnClickListener == null) {
                        mFragmentOnNextButtonClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                    }
                    fragmentOnNextButtonClickedAndroidViewViewOnClickListener = mFragmentOnNextButtonClickedAndroidViewViewOnClickListener.setValue(fragment);
                }
        }
        // Mask 0x14 is page or invalidate. For example, setPage alone gives 0x4, and 0x4 & 0x14 is
        // 4, so the visibilities below are recomputed. Each equals test is false when page is
        // null, so a null page hides every page-specific view.
        if ((dirtyFlags & 0x14L) != 0) {

                // read OnBoardingM372Calibration.Page.SET_4TH_HAND.equals(page)
                pageSET4THHANDEqualsPage = OnBoardingM372Calibration.Page.SET_4TH_HAND.equals(page);
                // read OnBoardingM372Calibration.Page.PULL_CROWN.equals(page)
                pagePULLCROWNEqualsPage = OnBoardingM372Calibration.Page.PULL_CROWN.equals(page);
                // read OnBoardingM372Calibration.Page.ACTIVITY_AT_A_GLANCE.equals(page)
                pageACTIVITYATAGLANCEEqualsPage = OnBoardingM372Calibration.Page.ACTIVITY_AT_A_GLANCE.equals(page);
                // read OnBoardingM372Calibration.Page.SET_ACTIVITY_TRACKING.equals(page)
                pageSETACTIVITYTRACKINGEqualsPage = OnBoardingM372Calibration.Page.SET_ACTIVITY_TRACKING.equals(page);
                // read OnBoardingM372Calibration.Page.SET_TIME.equals(page)
                pageSETTIMEEqualsPage = OnBoardingM372Calibration.Page.SET_TIME.equals(page);
            if((dirtyFlags & 0x14L) != 0) {
                if(pageSET4THHANDEqualsPage) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(pagePULLCROWNEqualsPage) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(pageACTIVITYATAGLANCEEqualsPage) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(pageSETACTIVITYTRACKINGEqualsPage) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x14L) != 0) {
                if(pageSETTIMEEqualsPage) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }


                // val currentTimeLayout.setVisibility(pageSETTIMEEqualsPage ? android.view.View.VISIBLE : android.view.View.GONE)
                currentTimeLayoutVISIBLEPageMk2SETACTIVITYTRACKINGInt8InteractionViewGONE = ((pageSETTIMEEqualsPage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // val helpLayout.setVisibility(pageSET4THHANDEqualsPage ? android.view.View.VISIBLE : android.view.View.GONE)
                helpLayoutVISIBLEPageMk2SET4THHANDInt0InteractionViewGONE = ((pageSET4THHANDEqualsPage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // val mboundView2.setVisibility(pagePULLCROWNEqualsPage ? android.view.View.VISIBLE : android.view.View.GONE)
                mboundView2VISIBLEPageMk2PULLCROWNInt0InteractionViewGONE = ((pagePULLCROWNEqualsPage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // val mboundView5.setVisibility(pageSETACTIVITYTRACKINGEqualsPage ? android.view.View.VISIBLE : android.view.View.GONE)
                mboundView5VISIBLEPageMk2SETACTIVITYTRACKINGInt8InteractionViewGONE = ((pageSETACTIVITYTRACKINGEqualsPage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // val set4thHandSketch.setVisibility(pageSET4THHANDEqualsPage ? android.view.View.VISIBLE : android.view.View.GONE)
                set4thHandSketchVISIBLEPageMk2SETTIMEInt0InteractionViewGONE = ((pageSET4THHANDEqualsPage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // val setActivityAtAGlanceSketch.setVisibility(pageACTIVITYATAGLANCEEqualsPage ? android.view.View.VISIBLE : android.view.View.GONE)
                setActivityAtAGlanceSketchVISIBLEPageMk2ACTIVITYATAGLANCEInt0InteractionViewGONE = ((pageACTIVITYATAGLANCEEqualsPage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // val setTimeSketch.setVisibility(pageSETTIMEEqualsPage ? android.view.View.VISIBLE : android.view.View.GONE)
                setTimeSketchVISIBLEPageMk2SET4THHANDInt0InteractionViewGONE = ((pageSETTIMEEqualsPage) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // A page change reapplies all seven visibilities together. Two views each follow SET_TIME
        // and SET_4TH_HAND, and one view each follows PULL_CROWN, SET_ACTIVITY_TRACKING and
        // ACTIVITY_AT_A_GLANCE.
        if ((dirtyFlags & 0x14L) != 0) {

            this.currentTimeLayout.setVisibility(currentTimeLayoutVISIBLEPageMk2SETACTIVITYTRACKINGInt8InteractionViewGONE);
            this.helpLayout.setVisibility(helpLayoutVISIBLEPageMk2SET4THHANDInt0InteractionViewGONE);
            this.mboundView2.setVisibility(mboundView2VISIBLEPageMk2PULLCROWNInt0InteractionViewGONE);
            this.mboundView5.setVisibility(mboundView5VISIBLEPageMk2SETACTIVITYTRACKINGInt8InteractionViewGONE);
            this.set4thHandSketch.setVisibility(set4thHandSketchVISIBLEPageMk2SETTIMEInt0InteractionViewGONE);
            this.setActivityAtAGlanceSketch.setVisibility(setActivityAtAGlanceSketchVISIBLEPageMk2ACTIVITYATAGLANCEInt0InteractionViewGONE);
            this.setTimeSketch.setVisibility(setTimeSketchVISIBLEPageMk2SET4THHANDInt0InteractionViewGONE);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            // Runs when the time or invalidate bit is set (mask 0x11). A null time is passed
            // straight to the adapter.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, time);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            this.helpLayout.setOnClickListener(fragmentOn4thHelpClickedAndroidViewViewOnClickListener);
            this.nextButton.setOnClickListener(fragmentOnNextButtonClickedAndroidViewViewOnClickListener);
            // The progress bar holds the value read from the fragment during this pass.
            this.progressBar.setProgress(progressFragmentProgress);
        }
    }
    /**
     * Forwards clicks on the help layout to the fragment it was last given.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private M372CalibrateDialogFragment value;
        public OnClickListenerImpl setValue(M372CalibrateDialogFragment value) {
            this.value = value;
            // Returning null for a null fragment lets the caller clear the view's listener in the
            // same expression.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // The value is not checked here, so a click relies on setValue having been given a
            // non-null fragment.
            this.value.on4thHelpClicked(arg0); 
        }
    }
    /**
     * Forwards clicks on the next button to the fragment it was last given.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private M372CalibrateDialogFragment value;
        public OnClickListenerImpl1 setValue(M372CalibrateDialogFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onNextButtonClicked(arg0); 
        }
    }
    public static FragmentM372CalibrateDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates through DataBindingUtil, which can attach the result to the given parent.
     */
    public static FragmentM372CalibrateDialogBinding inflate(android.view.LayoutInflater inflater, android.view.ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentM372CalibrateDialogBinding)android.databinding.DataBindingUtil.<FragmentM372CalibrateDialogBinding>inflate(inflater, com.belretec.activity.comm.m372.R.layout.fragment_m372_calibrate_dialog, root, attachToRoot, bindingComponent);
    }
    public static FragmentM372CalibrateDialogBinding inflate(android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentM372CalibrateDialogBinding inflate(android.view.LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and then binds, so the root's layout tag check in bind still
        // applies.
        return bind(inflater.inflate(com.belretec.activity.comm.m372.R.layout.fragment_m372_calibrate_dialog, null, false), bindingComponent);
    }
    public static FragmentM372CalibrateDialogBinding bind(android.view.View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentM372CalibrateDialogBinding bind(android.view.View view, android.databinding.DataBindingComponent bindingComponent) {
        // The root must carry this layout tag. A view from any other layout throws a
        // RuntimeException and no binding is created.
        if (!"layout/fragment_m372_calibrate_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentM372CalibrateDialogBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): time
        flag 1 (0x2L): fragment
        flag 2 (0x4L): page
        flag 4 (0x10L): null
    flag mapping end*/
}
