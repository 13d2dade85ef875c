/*
 * Connects the calibration onboarding layout to its fragment, its current page and a time string.
 * The setters for time, fragment and page each store the value, set a dirty bit and request a
 * rebind. executeBindings later takes and clears those bits and updates only the views tied to
 * what changed. The page decides which sketches and panels are visible, the fragment supplies the
 * progress value, the help click handler and the included next button's fragment, and the time
 * fills a text view. The included next-button binding is invalidated, checked for pending work and
 * executed together with this one. Instances come from the static inflate and bind factories,
 * which accept only a view tagged for this layout.
 */
package com.belretec.activity.comm.m372.databinding;

import android.content.Context;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretec.activity.comm.m372.R;
import com.belretec.activity.comm.m372.onboarding.m372.OnBoardingM372Calibration;
import com.belretec.activity.comm.m372.onboarding.m372.OnBoardingM372Calibration.Page;
import com.belretec.activity.databinding.OnBoardNextButtonBinding;

public class FragmentOnBoardM372CalibrateBinding extends ViewDataBinding {
    /**
     * Declares the one included layout, the next button. It sits under the root view (index 0) and
     * fills slot 10 of the 20-slot array that the constructor builds.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 11 to 19 for views found by id rather than by binding tag. These
     * views get public fields, but executeBindings never updates them.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView activityDist;
    @NonNull
    public final ImageView activitySteps;
    @NonNull
    public final LinearLayout contents;
    @NonNull
    public final ImageView crownPos1;
    @NonNull
    public final ImageView crownPos2;
    @NonNull
    public final LinearLayout currentTimeLayout;
    @NonNull
    public final LinearLayout helpLayout;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final OnBoardNextButtonBinding mboundView01;
    @NonNull
    private final FrameLayout mboundView2;
    @NonNull
    private final FrameLayout mboundView5;
    @NonNull
    private final TextView mboundView8;
    @NonNull
    public final ImageView nextButtonImage;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final ImageView set4thHandSketch;
    @NonNull
    public final ImageView setActivityAtAGlanceSketch;
    @NonNull
    public final ImageView setTimeSketch;
    @NonNull
    public final TextView subTitle;
    @NonNull
    public final TextView title;
    @NonNull
    public final RelativeLayout upperInstructions;
    /**
     * Pending work as bits, read and written under synchronized(this): 0x1 time, 0x2 fragment, 0x4
     * page, 0x10 everything. For example, setTime followed by setPage leaves 0x5. The next pass
     * then updates the time text and the page visibilities but not the progress bar or the help
     * listener.
     */
    private long mDirtyFlags;
    @Nullable
    private Context mContext;
    @Nullable
    private OnBoardingM372Calibration mFragment;
    /**
     * Created on the first pass that has a fragment, then reused, with only its target fragment
     * swapped on later passes.
     */
    private OnClickListenerImpl mFragmentOn4thHelpClickedAndroidViewViewOnClickListener;
    @Nullable
    private Page mPage;
    @Nullable
    private CharSequence mTime;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(20);
        sIncludes.setIncludes(0, new String[] { "on_board_next_button", }, new int[] { 10,  }, new int[] { com.belretec.activity.comm.m372.R.layout.on_board_next_button,  });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.upperInstructions, 11);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.title, 12);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.subTitle, 13);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.contents, 14);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.crownPos2, 15);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.crownPos1, 16);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.activitySteps, 17);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.activityDist, 18);
        sViewsWithIds.put(com.belretec.activity.comm.m372.R.id.nextButtonImage, 19);
    }

    public FragmentOnBoardM372CalibrateBinding(@Nullable final DataBindingComponent bindingComponent,
                                               @NonNull final View root) {
        // The zero tells the base class that this binding observes no fields, which is why
        // onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Walks the view tree once and returns the views in slots: 0 to 9 by binding tag, 10 for
        // the included button binding, and 11 to 19 by the ids in sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 20, FragmentOnBoardM372CalibrateBinding.sIncludes, FragmentOnBoardM372CalibrateBinding.sViewsWithIds);
        this.activityDist = (ImageView) bindings[18];
        this.activitySteps = (ImageView) bindings[17];
        this.contents = (LinearLayout) bindings[14];
        this.crownPos1 = (ImageView) bindings[16];
        this.crownPos2 = (ImageView) bindings[15];
        this.currentTimeLayout = (LinearLayout) bindings[7];
        // Views captured by binding tag have that tag cleared. Views captured by id keep their
        // tags.
        this.currentTimeLayout.setTag(null);
        this.helpLayout = (LinearLayout) bindings[9];
        this.helpLayout.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (OnBoardNextButtonBinding) bindings[10];
        this.setContainedBinding(this.mboundView01);
        this.mboundView2 = (FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (FrameLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.nextButtonImage = (ImageView) bindings[19];
        this.progressBar = (ProgressBar) bindings[1];
        this.progressBar.setTag(null);
        this.set4thHandSketch = (ImageView) bindings[3];
        this.set4thHandSketch.setTag(null);
        this.setActivityAtAGlanceSketch = (ImageView) bindings[6];
        this.setActivityAtAGlanceSketch.setTag(null);
        this.setTimeSketch = (ImageView) bindings[4];
        this.setTimeSketch.setTag(null);
        this.subTitle = (TextView) bindings[13];
        this.title = (TextView) bindings[12];
        this.upperInstructions = (RelativeLayout) bindings[11];
        // Stores this binding on the root view so that it can be looked up from the view later.
        this.setRootTag(root);
        // Makes the first pass update every bound view, even before any variable is set.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is part of every mask tested in executeBindings, so the next pass refreshes the
            // time, the page visibilities and the fragment-driven views alike. The included
            // binding is invalidated as well, so its views are redone in the same pass.
            this.mDirtyFlags = 16L;
        }
        this.mboundView01.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work exists if this binding has dirty bits or if the included next button
            // has pending work of its own.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        if (this.mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        // Routes each variable id to its setter; each setter passes the same id to
        // notifyPropertyChanged. Unknown ids return false so the caller can tell the value was
        // ignored. A value of the wrong type throws ClassCastException at the cast.
        switch (variableId) {
            case 83: {
                this.setTime((CharSequence) variable);
                break;
            }
            case 33: {
                this.setFragment((OnBoardingM372Calibration) variable);
                break;
            }
            case 55: {
                this.setPage((Page) variable);
                break;
            }
            case 17: {
                this.setContext((Context) variable);
                break;
            }
            default: {
                variableSet = false;
                break;
            }
        }
        return variableSet;
    }

    /**
     * The time, fragment and page setters share one order: store the field, OR in the bit under
     * the lock, notify the property id, then request a rebind. Because of this order, the field is
     * already set when the pass reads it.
     */
    public void setTime(@Nullable final CharSequence Time) {
        this.mTime = Time;
        synchronized (this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(83);
        super.requestRebind();
    }

    @Nullable
    public CharSequence getTime() {
        return this.mTime;
    }

    public void setFragment(@Nullable final OnBoardingM372Calibration Fragment) {
        this.mFragment = Fragment;
        synchronized (this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(33);
        super.requestRebind();
    }

    @Nullable
    public OnBoardingM372Calibration getFragment() {
        return this.mFragment;
    }

    public void setPage(@Nullable final Page Page) {
        this.mPage = Page;
        synchronized (this) {
            this.mDirtyFlags |= 0x4L;
        }
        this.notifyPropertyChanged(55);
        super.requestRebind();
    }

    @Nullable
    public Page getPage() {
        return this.mPage;
    }

    /**
     * Stores the context only. It sets no dirty bit and requests no rebind, and executeBindings
     * never reads it.
     */
    public void setContext(@Nullable final Context Context) {
        this.mContext = Context;
    }

    @Nullable
    public Context getContext() {
        return this.mContext;
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        // Takes and clears the bits under the lock. A setter that runs during this pass then marks
        // work for the next pass instead of having its bit wiped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final CharSequence time = this.mTime;
        int progress = 0;
        View.OnClickListener fragmentOn4thHelpClickedAndroidViewViewOnClickListener = null;
        final OnBoardingM372Calibration fragment = this.mFragment;
        final Page page = this.mPage;
        int pageSET4THHANDEqualsPageViewVISIBLEViewGONE = 0;
        int pagePULLCROWNEqualsPageViewVISIBLEViewGONE = 0;
        int pageACTIVITYATAGLANCEEqualsPageViewVISIBLEViewGONE = 0;
        int pageSETACTIVITYTRACKINGEqualsPageViewVISIBLEViewGONE = 0;
        int pageSETTIMEEqualsPageViewVISIBLEViewGONE = 0;
        // Runs only when the fragment bit or the everything bit is set and a fragment is present.
        // With a null fragment, progress stays 0 and the listener stays null, so below the bar is
        // reset and the help click handler is removed.
        if ((dirtyFlags & 0x12L) != 0x0L && fragment != null) {
            progress = fragment.getProgress();
            OnClickListenerImpl impl;
            if (this.mFragmentOn4thHelpClickedAndroidViewViewOnClickListener == null) {
                impl = (this.mFragmentOn4thHelpClickedAndroidViewViewOnClickListener = new OnClickListenerImpl());
            } else {
                impl = this.mFragmentOn4thHelpClickedAndroidViewViewOnClickListener;
            }
            // For a non-null fragment, setValue returns the listener itself, so clicks on the help
            // layout reach that fragment's on4thHelpClicked.
            fragmentOn4thHelpClickedAndroidViewViewOnClickListener = impl.setValue(fragment);
        }
        if ((dirtyFlags & 0x14L) != 0x0L) {
            // The constant is on the left, so a null page gives false for every comparison instead
            // of throwing. Every page-specific view then becomes GONE.
            final boolean pageSET4THHANDEqualsPage = Page.SET_4TH_HAND.equals(page);
            final boolean pagePULLCROWNEqualsPage = Page.PULL_CROWN.equals(page);
            final boolean pageACTIVITYATAGLANCEEqualsPage = Page.ACTIVITY_AT_A_GLANCE.equals(page);
            final boolean pageSETACTIVITYTRACKINGEqualsPage = Page.SET_ACTIVITY_TRACKING.equals(page);
            final boolean pageSETTIMEEqualsPage = Page.SET_TIME.equals(page);
            if ((dirtyFlags & 0x14L) != 0x0L) {
                if (pageSET4THHANDEqualsPage) {
                    dirtyFlags |= 0x400L;
                }
                else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x14L) != 0x0L) {
                if (pagePULLCROWNEqualsPage) {
                    dirtyFlags |= 0x100L;
                }
                else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x14L) != 0x0L) {
                if (pageACTIVITYATAGLANCEEqualsPage) {
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x14L) != 0x0L) {
                if (pageSETACTIVITYTRACKINGEqualsPage) {
                    dirtyFlags |= 0x4000L;
                }
                else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x14L) != 0x0L) {
                if (pageSETTIMEEqualsPage) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }
            }
            // 0 is View.VISIBLE and 8 is View.GONE. For example, page SET_TIME gives 0 for the
            // current-time layout and the time sketch, and 8 for every other page-specific view.
            pageSET4THHANDEqualsPageViewVISIBLEViewGONE = (pageSET4THHANDEqualsPage ? 0 : 8);
            pagePULLCROWNEqualsPageViewVISIBLEViewGONE = (pagePULLCROWNEqualsPage ? 0 : 8);
            pageACTIVITYATAGLANCEEqualsPageViewVISIBLEViewGONE = (pageACTIVITYATAGLANCEEqualsPage ? 0 : 8);
            pageSETACTIVITYTRACKINGEqualsPageViewVISIBLEViewGONE = (pageSETACTIVITYTRACKINGEqualsPage ? 0 : 8);
            pageSETTIMEEqualsPageViewVISIBLEViewGONE = (pageSETTIMEEqualsPage ? 0 : 8);
        }
        if ((dirtyFlags & 0x14L) != 0x0L) {
            this.currentTimeLayout.setVisibility(pageSETTIMEEqualsPageViewVISIBLEViewGONE);
            // The help layout uses the same value as the fourth-hand sketch, so it shows only on
            // the SET_4TH_HAND page.
            this.helpLayout.setVisibility(pageSET4THHANDEqualsPageViewVISIBLEViewGONE);
            this.mboundView2.setVisibility(pagePULLCROWNEqualsPageViewVISIBLEViewGONE);
            this.mboundView5.setVisibility(pageSETACTIVITYTRACKINGEqualsPageViewVISIBLEViewGONE);
            this.set4thHandSketch.setVisibility(pageSET4THHANDEqualsPageViewVISIBLEViewGONE);
            this.setActivityAtAGlanceSketch.setVisibility(pageACTIVITYATAGLANCEEqualsPageViewVISIBLEViewGONE);
            this.setTimeSketch.setVisibility(pageSETTIMEEqualsPageViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x12L) != 0x0L) {
            this.helpLayout.setOnClickListener(fragmentOn4thHelpClickedAndroidViewViewOnClickListener);
            // Hands the fragment to the included button binding. Its views change only when that
            // binding's own pass runs at the end of this method.
            this.mboundView01.setFragment(fragment);
            this.progressBar.setProgress(progress);
        }
        if ((dirtyFlags & 0x11L) != 0x0L) {
            TextViewBindingAdapter.setText(this.mboundView8, time);
        }
        // Runs the included binding's pending work after this one's, so the fragment just passed
        // to it takes effect in the same pass.
        ViewDataBinding.executeBindingsOn(this.mboundView01);
    }

    @NonNull
    public static FragmentOnBoardM372CalibrateBinding inflate(@NonNull final LayoutInflater inflater,
                                                              @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentOnBoardM372CalibrateBinding inflate(@NonNull final LayoutInflater inflater,
                                                              @Nullable final ViewGroup root, final boolean attachToRoot,
                                                              @Nullable final DataBindingComponent bindingComponent) {
        // Lets DataBindingUtil inflate this layout, optionally attaching it to root, and create
        // the binding.
        return (FragmentOnBoardM372CalibrateBinding) DataBindingUtil.inflate(inflater, com.belretec.activity.comm.m372.R.layout.fragment_on_board_m372_calibrate, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentOnBoardM372CalibrateBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentOnBoardM372CalibrateBinding inflate(@NonNull final LayoutInflater inflater,
                                                              @Nullable final DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the same tag check applies.
        return bind(inflater.inflate(com.belretec.activity.comm.m372.R.layout.fragment_on_board_m372_calibrate, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentOnBoardM372CalibrateBinding bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentOnBoardM372CalibrateBinding bind(@NonNull final View view,
                                                           @Nullable final DataBindingComponent bindingComponent) {
        // Only a view whose tag equals this exact string is accepted. Any other tag, or no tag at
        // all, throws a RuntimeException that names the tag found.
        if ("layout/fragment_on_board_m372_calibrate_0".equals(view.getTag())) {
            return new FragmentOnBoardM372CalibrateBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * One listener is kept per binding and retargeted through setValue rather than recreated on
     * each pass.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener {
        private OnBoardingM372Calibration value;

        @Override
        public void onClick(View view) {
            // Calls the fragment last passed to setValue. Its only caller here, executeBindings,
            // passes a fragment only after checking that it is non-null.
            value.on4thHelpClicked(view);
        }

        public OnClickListenerImpl setValue(OnBoardingM372Calibration value) {
            this.value = value;
            // Returns null for a null fragment, so a caller can clear the click listener instead
            // of installing one that has no target.
            return value == null ? null : this;
        }
    }
}
